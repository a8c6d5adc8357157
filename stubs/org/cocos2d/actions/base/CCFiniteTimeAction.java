// Stand-in for the cocos2d-android engine: an action with a duration (0 for instant ones).
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction
{
	protected float m_flDuration;

	public float getDuration()
	{
		return m_flDuration;
	}
}
