// Stand-in for the cocos2d-android engine: scales the target to a scale.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction
{
	private final float m_flEnd;
	private float m_flStart;

	private CCScaleTo(float flDuration, float flScale)
	{
		super(flDuration);
		m_flEnd = flScale;
	}

	public static CCScaleTo action(float flDuration, float flScale)
	{
		return new CCScaleTo(flDuration, flScale);
	}

	@Override
	public void startWithTarget(CCNode target)
	{
		super.startWithTarget(target);
		// Starts from the X scale only and sets both axes alike, unlike the engine, which tweens X
		// and Y separately.
		m_flStart = target.getScale();
	}

	@Override
	public void update(float t)
	{
		m_target.setScale(m_flStart + (m_flEnd - m_flStart) * t);
	}
}
