// Stand-in for the cocos2d-android engine: the scheduler. Each tick it calls the timers
// (target.selector(float dt) by reflection) and steps the running actions.
package org.cocos2d.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCScheduler
{
	// A timer (method set) or an action (action set) of one target.
	private static class Entry
	{
		Object target;
		String strSelector;
		Method method;
		float flInterval, flElapsed;
		CCAction action;
		boolean fPaused, fRemoved;
	}

	private static CCScheduler s_scheduler;
	private final ArrayList<Entry> m_arrEntries = new ArrayList<Entry>();

	public static CCScheduler sharedScheduler()
	{
		if (s_scheduler == null) s_scheduler = new CCScheduler();
		return s_scheduler;
	}

	// Interval 0 calls every tick; dt is the time since the last call.
	public void schedule(String selector, Object target, float flInterval, boolean fPaused)
	{
		for (Entry entry : m_arrEntries)
		{
			if (entry.action == null && entry.target == target && entry.strSelector.equals(selector))
			{
				entry.flInterval = flInterval;
				return;
			}
		}
		Entry entry = new Entry();
		entry.target = target;
		entry.strSelector = selector;
		entry.flInterval = flInterval;
		entry.fPaused = fPaused;
		try
		{
			entry.method = target.getClass().getMethod(selector, float.class);
			// Anonymous classes are not public, so their public methods still need this.
			entry.method.setAccessible(true);
		}
		catch (NoSuchMethodException e)
		{
			throw new RuntimeException("CCScheduler: no " + selector + "(float)", e);
		}
		m_arrEntries.add(entry);
	}

	public void unschedule(String selector, Object target)
	{
		remove(target, selector, false);
	}

	public void unscheduleAllSelectors(Object target)
	{
		remove(target, null, false);
	}

	public void pauseTarget(Object target)
	{
		setPaused(target, true);
	}

	public void resumeTarget(Object target)
	{
		setPaused(target, false);
	}

	public void addAction(CCAction action, CCNode target, boolean fPaused)
	{
		Entry entry = new Entry();
		entry.target = target;
		entry.action = action;
		entry.fPaused = fPaused;
		m_arrEntries.add(entry);
	}

	public void removeAllActions(CCNode target)
	{
		remove(target, null, true);
	}

	public void tick(float dt)
	{
		for (Entry entry : new ArrayList<Entry>(m_arrEntries))
		{
			if (entry.action == null && !entry.fPaused && !entry.fRemoved)
			{
				entry.flElapsed += dt;
				if (entry.flElapsed >= entry.flInterval)
				{
					float flElapsed = entry.flElapsed;
					entry.flElapsed = 0;
					try
					{
						entry.method.invoke(entry.target, flElapsed);
					}
					catch (ReflectiveOperationException e)
					{
						throw new RuntimeException(entry.strSelector, e instanceof InvocationTargetException ? e.getCause() : e);
					}
				}
			}
		}
		for (Entry entry : new ArrayList<Entry>(m_arrEntries))
		{
			if (entry.action != null && !entry.fPaused && !entry.fRemoved)
			{
				entry.action.step(dt);
				if (entry.action.isDone())
				{
					entry.action.stop();
					entry.fRemoved = true;
					m_arrEntries.remove(entry);
				}
			}
		}
	}

	// Timers of the target (one selector, or all when null) or all its actions.
	private void remove(Object target, String selector, boolean fActions)
	{
		for (Iterator<Entry> it = m_arrEntries.iterator(); it.hasNext();)
		{
			Entry entry = it.next();
			if (entry.target == target && (entry.action != null) == fActions
				&& (selector == null || selector.equals(entry.strSelector)))
			{
				entry.fRemoved = true;
				it.remove();
			}
		}
	}

	private void setPaused(Object target, boolean fPaused)
	{
		for (Entry entry : m_arrEntries)
		{
			if (entry.target == target) entry.fPaused = fPaused;
		}
	}
}
