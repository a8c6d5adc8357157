// Stand-in for the cocos2d-android engine: plays an interval action overshooting its end a little
// before settling.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCEaseBackOut extends CCIntervalAction
{
	private final CCIntervalAction m_action;

	private CCEaseBackOut(CCIntervalAction action)
	{
		super(action.getDuration());
		m_action = action;
	}

	public static CCEaseBackOut action_3(CCIntervalAction action)
	{
		return new CCEaseBackOut(action);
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

	// The usual back-out curve with overshoot 1.70158: 0 at 0, 1 at 1.
	@Override
	public void update(float t)
	{
		double flOvershoot = 1.70158;
		double d = t - 1;
		m_action.update((float) (d * d * ((flOvershoot + 1) * d + flOvershoot) + 1));
	}
}
