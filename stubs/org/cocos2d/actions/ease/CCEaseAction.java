// Stand-in for the cocos2d-android engine: an interval action that plays another one along an
// easing curve.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCEaseAction extends CCIntervalAction
{
	protected final CCIntervalAction m_action;

	protected CCEaseAction(CCIntervalAction action)
	{
		super(action.getDuration());
		m_action = action;
	}

	@Override
	public void startWithTarget(CCNode target)
	{
		super.startWithTarget(target);
		m_action.startWithTarget(target);
	}

	@Override
	public void stop()
	{
		m_action.stop();
		super.stop();
	}
}
