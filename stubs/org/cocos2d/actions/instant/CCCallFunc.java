// Stand-in for the cocos2d-android engine: an instant action calling target.selector() once.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCFiniteTimeAction
{
	private final Object m_objTarget;
	private final String m_strSelector;
	private boolean m_fDone;

	private CCCallFunc(Object target, String selector)
	{
		m_objTarget = target;
		m_strSelector = selector;
	}

	public static CCCallFunc action(Object target, String selector)
	{
		return new CCCallFunc(target, selector);
	}

	@Override
	public void startWithTarget(CCNode target)
	{
		super.startWithTarget(target);
		m_fDone = false;
	}

	@Override
	public boolean isDone()
	{
		return m_fDone;
	}

	@Override
	public void step(float dt)
	{
		if (m_fDone) return;
		m_fDone = true;
		try
		{
			Method method = m_objTarget.getClass().getMethod(m_strSelector);
			// Anonymous classes are not public, so their public methods still need this.
			method.setAccessible(true);
			method.invoke(m_objTarget);
		}
		catch (ReflectiveOperationException e)
		{
			// A failed or unknown call throws here, where the engine's CCCallFunc only prints the
			// stack trace.
			throw new RuntimeException(m_strSelector, e instanceof InvocationTargetException ? e.getCause() : e);
		}
	}
}
