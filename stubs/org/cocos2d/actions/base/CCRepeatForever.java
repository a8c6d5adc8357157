// Stand-in for the cocos2d-android engine: restarts its inner action each time it ends.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction
{
	private final CCIntervalAction m_action;

	private CCRepeatForever(CCIntervalAction action)
	{
		m_action = action;
	}

	public static CCRepeatForever action(CCIntervalAction action)
	{
		return new CCRepeatForever(action);
	}

	@Override
	public void startWithTarget(CCNode target)
	{
		super.startWithTarget(target);
		m_action.startWithTarget(target);
	}

	@Override
	public boolean isDone()
	{
		return false;
	}

	@Override
	public void step(float dt)
	{
		m_action.step(dt);
		if (m_action.isDone())
		{
			// The restart drops any time that overran the inner action's end in this tick;
			// cocos2d's CCRepeatForever steps the restarted action by that surplus.
			m_action.startWithTarget(m_target);
		}
	}
}
