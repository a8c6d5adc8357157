// Stand-in for the cocos2d-android engine: an action that only lets its duration pass.
package org.cocos2d.actions.interval;

public class CCDelayTime extends CCIntervalAction
{
	private CCDelayTime(float flDuration)
	{
		super(flDuration);
	}

	public static CCDelayTime action_3(float flDuration)
	{
		return new CCDelayTime(flDuration);
	}

	@Override
	public void update(float t)
	{
		// Waiting is the whole action: the elapsed time is kept by CCIntervalAction.step.
	}
}
