// Stand-in for the cocos2d-android engine: hands the view's touch events to every registered
// delegate, lower priority number first.
package org.cocos2d.events;

import java.util.ArrayList;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

public class CCTouchDispatcher
{
	private static CCTouchDispatcher s_dispatcher;
	private final ArrayList<CCTouchDelegateProtocol> m_arrDelegates = new ArrayList<CCTouchDelegateProtocol>();
	private final ArrayList<Integer> m_arrPriorities = new ArrayList<Integer>();

	public static CCTouchDispatcher sharedDispatcher()
	{
		if (s_dispatcher == null) s_dispatcher = new CCTouchDispatcher();
		return s_dispatcher;
	}

	// No duplicates; equal priorities keep the order of adding.
	public void addDelegate(CCTouchDelegateProtocol delegate, int nPriority)
	{
		if (m_arrDelegates.contains(delegate)) return;
		int nIndex = m_arrDelegates.size();
		while (nIndex > 0 && m_arrPriorities.get(nIndex - 1) > nPriority)
		{
			nIndex--;
		}
		m_arrDelegates.add(nIndex, delegate);
		m_arrPriorities.add(nIndex, nPriority);
	}

	public void removeDelegate(CCTouchDelegateProtocol delegate)
	{
		int nIndex = m_arrDelegates.indexOf(delegate);
		if (nIndex >= 0)
		{
			m_arrDelegates.remove(nIndex);
			m_arrPriorities.remove(nIndex);
		}
	}

	// Every delegate gets the event; true when one of them took it.
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean fTaken = false;
		for (CCTouchDelegateProtocol delegate : new ArrayList<CCTouchDelegateProtocol>(m_arrDelegates))
		{
			// One removed by an earlier delegate of this event gets no more.
			if (!m_arrDelegates.contains(delegate)) continue;
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					fTaken |= delegate.ccTouchesBegan(event);
					break;
				case MotionEvent.ACTION_MOVE:
					fTaken |= delegate.ccTouchesMoved(event);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					fTaken |= delegate.ccTouchesEnded(event);
					break;
				case MotionEvent.ACTION_CANCEL:
					fTaken |= delegate.ccTouchesCancelled(event);
					break;
			}
		}
		return fTaken;
	}
}
