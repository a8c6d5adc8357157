package com.bellelix.fingerzilla;

import java.util.LinkedList;

/**
 * A queue of work items, each with its processor, handled one per processNext call.
 */
public class MultiPartTask
{
	public interface TaskProcessor
	{
		void process(Object item);
	}

	private final LinkedList<Object[]> m_arrParts = new LinkedList<Object[]>();

	public void add(Object item, TaskProcessor processor)
	{
		m_arrParts.add(new Object[] { item, processor });
	}

	public void processNext()
	{
		Object[] aPart = m_arrParts.poll();
		if (aPart != null)
			((TaskProcessor) aPart[1]).process(aPart[0]);
	}

	public boolean isDone()
	{
		return m_arrParts.isEmpty();
	}
}
