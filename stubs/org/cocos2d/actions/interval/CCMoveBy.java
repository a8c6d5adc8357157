// Stand-in for the cocos2d-android engine: moves the target by a distance from where it starts.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo
{
	private final CGPoint m_ptDelta;

	private CCMoveBy(float flDuration, CGPoint ptDelta)
	{
		super(flDuration, ptDelta);
		m_ptDelta = CGPoint.make(ptDelta.x, ptDelta.y);
	}

	public static CCMoveBy action_3(float flDuration, CGPoint ptDelta)
	{
		return new CCMoveBy(flDuration, ptDelta);
	}

	@Override
	public void startWithTarget(CCNode target)
	{
		super.startWithTarget(target);
		m_ptEnd = CGPoint.ccpAdd(m_ptStart, m_ptDelta);
	}
}
