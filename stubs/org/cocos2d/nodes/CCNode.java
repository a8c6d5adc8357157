// Stand-in for the cocos2d-android engine: the scene-graph node (no drawing), with children kept
// in z order, position/anchor/size/scale, actions and timers run by CCScheduler.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode
{
	protected CGPoint position_ = CGPoint.zero();
	CGPoint m_ptAnchor = CGPoint.zero();
	CGSize m_sizeContent = CGSize.make(0, 0);
	private float m_flScaleX = 1, m_flScaleY = 1;
	/**
	 * Stored but read by nothing, as no node is drawn; in the engine an invisible node and its
	 * children are skipped when drawing.
	 */
	private boolean m_fVisible = true;
	private boolean m_fRunning;
	private int m_nZOrder;
	private CCNode m_nodeParent;
	private final ArrayList<CCNode> m_arrChildren = new ArrayList<CCNode>();

	public void addChild(CCNode child)
	{
		addChild(child, 0);
	}

	// Kept sorted by z; equal z keeps the order of adding.
	public void addChild(CCNode child, int z)
	{
		// No check that the child has no parent yet, which the engine asserts; here a node added
		// twice ends up in two child lists.
		int nIndex = m_arrChildren.size();
		while (nIndex > 0 && m_arrChildren.get(nIndex - 1).m_nZOrder > z)
		{
			nIndex--;
		}
		child.m_nZOrder = z;
		child.m_nodeParent = this;
		m_arrChildren.add(nIndex, child);
		if (m_fRunning) child.onEnter();
	}

	public void removeChild(CCNode child, boolean fCleanup)
	{
		if (!m_arrChildren.contains(child)) return;
		if (child.m_fRunning) child.onExit();
		if (fCleanup) child.cleanup();
		m_arrChildren.remove(child);
		child.m_nodeParent = null;
	}

	public void removeFromParentAndCleanup(boolean fCleanup)
	{
		if (m_nodeParent != null) m_nodeParent.removeChild(this, fCleanup);
	}

	public List<CCNode> getChildren()
	{
		return m_arrChildren;
	}

	public CCNode getParent()
	{
		return m_nodeParent;
	}

	public boolean isRunning()
	{
		return m_fRunning;
	}

	public void setPosition(CGPoint pt)
	{
		setPosition(pt.x, pt.y);
	}

	public void setPosition(float x, float y)
	{
		position_ = CGPoint.make(x, y);
	}

	public CGPoint getPosition()
	{
		return CGPoint.make(position_.x, position_.y);
	}

	public void setAnchorPoint(float x, float y)
	{
		m_ptAnchor = CGPoint.make(x, y);
	}

	public void setAnchorPoint(CGPoint pt)
	{
		setAnchorPoint(pt.x, pt.y);
	}

	public void setContentSize(float w, float h)
	{
		m_sizeContent = CGSize.make(w, h);
	}

	public void setContentSize(CGSize size)
	{
		setContentSize(size.width, size.height);
	}

	public CGSize getContentSize()
	{
		return CGSize.make(m_sizeContent.width, m_sizeContent.height);
	}

	public void setScale(float s)
	{
		m_flScaleX = s;
		m_flScaleY = s;
	}

	public float getScale()
	{
		return m_flScaleX;
	}

	public void setScaleX(float s)
	{
		m_flScaleX = s;
	}

	public void setScaleY(float s)
	{
		m_flScaleY = s;
	}

	public void setVisible(boolean fVisible)
	{
		m_fVisible = fVisible;
	}

	public int getZOrder()
	{
		return m_nZOrder;
	}

	// In the parent's space.
	public CGRect getBoundingBox()
	{
		float flW = m_sizeContent.width * m_flScaleX, flH = m_sizeContent.height * m_flScaleY;
		return CGRect.make(position_.x - m_ptAnchor.x * flW, position_.y - m_ptAnchor.y * flH, flW, flH);
	}

	// Undoes every ancestor's transform, then this node's: its lower-left corner maps to 0,0.
	public CGPoint convertToNodeSpace(CGPoint ptWorld)
	{
		CGPoint pt = (m_nodeParent != null) ? m_nodeParent.convertToNodeSpace(ptWorld) : ptWorld;
		// Only position, scale and anchor are undone; the stub has no rotation or skew, which the
		// engine's transform also includes.
		return CGPoint.make((pt.x - position_.x) / m_flScaleX + m_ptAnchor.x * m_sizeContent.width,
			(pt.y - position_.y) / m_flScaleY + m_ptAnchor.y * m_sizeContent.height);
	}

	public CCAction runAction(CCAction action)
	{
		action.startWithTarget(this);
		CCScheduler.sharedScheduler().addAction(action, this, !m_fRunning);
		return action;
	}

	public void stopAllActions()
	{
		CCScheduler.sharedScheduler().removeAllActions(this);
	}

	// Calls this.selector(float dt) every frame while running.
	public void schedule(String selector)
	{
		CCScheduler.sharedScheduler().schedule(selector, this, 0, !m_fRunning);
	}

	public void unschedule(String selector)
	{
		CCScheduler.sharedScheduler().unschedule(selector, this);
	}

	public void onEnter()
	{
		m_fRunning = true;
		for (CCNode child : new ArrayList<CCNode>(m_arrChildren))
		{
			child.onEnter();
		}
		CCScheduler.sharedScheduler().resumeTarget(this);
	}

	public void onEnterTransitionDidFinish()
	{
		for (CCNode child : new ArrayList<CCNode>(m_arrChildren))
		{
			child.onEnterTransitionDidFinish();
		}
	}

	public void onExit()
	{
		for (CCNode child : new ArrayList<CCNode>(m_arrChildren))
		{
			child.onExit();
		}
		m_fRunning = false;
		CCScheduler.sharedScheduler().pauseTarget(this);
	}

	public void cleanup()
	{
		stopAllActions();
		CCScheduler.sharedScheduler().unscheduleAllSelectors(this);
		for (CCNode child : new ArrayList<CCNode>(m_arrChildren))
		{
			child.cleanup();
		}
	}
}
