// Stand-in for the cocos2d-android engine: runs actions one after another; its duration is
// the sum of theirs.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction
{
	private final CCFiniteTimeAction[] m_arrActions;
	private int m_nIndex;
	private boolean m_fCurrentStarted;
	private float m_flHandedOut, m_flCurrentElapsed;

	private CCSequence(CCFiniteTimeAction[] arrActions, float flDuration)
	{
		super(flDuration);
		m_arrActions = arrActions;
	}

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest)
	{
		CCFiniteTimeAction[] arrActions = new CCFiniteTimeAction[rest.length + 1];
		arrActions[0] = first;
		System.arraycopy(rest, 0, arrActions, 1, rest.length);
		float flDuration = 0;
		for (CCFiniteTimeAction action : arrActions)
		{
			flDuration += action.getDuration();
		}
		return new CCSequence(arrActions, flDuration);
	}

	@Override
	public void startWithTarget(CCNode target)
	{
		super.startWithTarget(target);
		m_nIndex = 0;
		m_fCurrentStarted = false;
		m_flHandedOut = 0;
	}

	// Hands the time since the last update to the actions in order; at t = 1 all of them finish.
	@Override
	public void update(float t)
	{
		float flLeft = (t >= 1) ? Float.MAX_VALUE : t * m_flDuration - m_flHandedOut;
		m_flHandedOut = t * m_flDuration;
		while (m_nIndex < m_arrActions.length)
		{
			CCFiniteTimeAction action = m_arrActions[m_nIndex];
			if (!m_fCurrentStarted)
			{
				action.startWithTarget(m_target);
				m_fCurrentStarted = true;
				m_flCurrentElapsed = 0;
			}
			float flRemain = action.getDuration() - m_flCurrentElapsed;
			if (flLeft < flRemain)
			{
				m_flCurrentElapsed += flLeft;
				action.step(flLeft);
				return;
			}
			flLeft -= flRemain;
			// A whole duration's step ends it exactly, whatever float rounding left over.
			action.step(action.getDuration());
			action.stop();
			m_nIndex++;
			m_fCurrentStarted = false;
		}
	}
}
