// Stand-in for the cocos2d-android engine: plays an interval action overshooting its end a little
// before settling.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackOut extends CCEaseAction
{
	private CCEaseBackOut(CCIntervalAction action)
	{
		super(action);
	}

	public static CCEaseBackOut action_3(CCIntervalAction action)
	{
		return new CCEaseBackOut(action);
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
