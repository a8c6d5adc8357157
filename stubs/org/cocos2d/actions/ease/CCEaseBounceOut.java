// Stand-in for the cocos2d-android engine: plays an interval action with a bounce at its end.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceOut extends CCEaseAction
{
	private CCEaseBounceOut(CCIntervalAction action)
	{
		super(action);
	}

	public static CCEaseBounceOut action_3(CCIntervalAction action)
	{
		return new CCEaseBounceOut(action);
	}

	// The usual bounce-out curve: 0 at 0, 1 at 1.
	@Override
	public void update(float t)
	{
		double d = t;
		// Four parabolas, each lower bounce a quarter the height of the one before
		double flLift = 0;
		if (d >= 2.5 / 2.75)
		{
			d -= 2.625 / 2.75;
			flLift = 0.984375;
		}
		else if (d >= 2 / 2.75)
		{
			d -= 2.25 / 2.75;
			flLift = 0.9375;
		}
		else if (d >= 1 / 2.75)
		{
			d -= 1.5 / 2.75;
			flLift = 0.75;
		}
		m_action.update((float) (7.5625 * d * d + flLift));
	}
}
