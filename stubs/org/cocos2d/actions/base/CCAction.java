// Stand-in for the cocos2d-android engine: something a node runs over time, stepped by CCScheduler.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction
{
	protected CCNode m_target;

	public void startWithTarget(CCNode target)
	{
		m_target = target;
	}

	public void stop()
	{
		m_target = null;
	}

	public abstract boolean isDone();

	public abstract void step(float dt);

}
