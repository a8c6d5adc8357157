// Stand-in for the cocos2d-android engine: an action spread over its duration; each step hands
// update() the done fraction t in 0..1.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction extends CCFiniteTimeAction
{
	protected float m_flElapsed;

	protected CCIntervalAction(float flDuration)
	{
		m_flDuration = flDuration;
	}

	@Override
	public void startWithTarget(CCNode target)
	{
		super.startWithTarget(target);
		m_flElapsed = 0;
	}

	@Override
	public boolean isDone()
	{
		return m_flElapsed >= m_flDuration;
	}

	@Override
	public void step(float dt)
	{
		m_flElapsed += dt;
		update(m_flDuration <= 0 ? 1 : Math.min(1, m_flElapsed / m_flDuration));
	}

	public abstract void update(float t);
}
