// Stand-in for the cocos2d-android engine: moves the target in a straight line to a position.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction
{
	protected CGPoint m_ptStart, m_ptEnd;

	protected CCMoveTo(float flDuration, CGPoint ptEnd)
	{
		super(flDuration);
		m_ptEnd = CGPoint.make(ptEnd.x, ptEnd.y);
	}

	public static CCMoveTo action(float flDuration, CGPoint ptEnd)
	{
		return new CCMoveTo(flDuration, ptEnd);
	}

	@Override
	public void startWithTarget(CCNode target)
	{
		super.startWithTarget(target);
		m_ptStart = target.getPosition();
	}

	@Override
	public void update(float t)
	{
		m_target.setPosition(m_ptStart.x + (m_ptEnd.x - m_ptStart.x) * t, m_ptStart.y + (m_ptEnd.y - m_ptStart.y) * t);
	}
}
