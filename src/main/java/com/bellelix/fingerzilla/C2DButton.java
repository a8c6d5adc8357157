/*
 * A sprite that listens for touches only between onEnter and onExit, when it adds and removes
 * itself with the shared touch dispatcher. A touch that begins inside marks it as touched and, if
 * shrinking is on, scales it to 90% of its default scale. Moves and the end of the touch are then
 * handled only while it stays marked. The end restores the scale and calls the target only if the
 * touch also ends inside.
 */
package com.bellelix.fingerzilla;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * A sprite that takes touches while running: one that begins and ends on it calls
 * target.selector(button), or target.selector() where that is the only form.
 */
public class C2DButton extends C2DSprite implements CCTouchDelegateProtocol
{
	/**
	 * Set by addTouchTarget. With no target the button still tracks its touches, but nothing is
	 * called.
	 */
	private String m_strSelector;
	private Object m_objTarget;
	private boolean m_fShrinkOnTouch = true;
	private boolean m_fTouched;
	/**
	 * Release restores this scale, and a press scales to 0.9 times it. For example, a default of
	 * 0.5 shrinks to 0.45.
	 */
	private float m_flDefaultScale = 1f;

	public C2DButton(String strFrame)
	{
		super(strFrame);
	}

	void addTouchTarget(String strSelector, Object target)
	{
		m_strSelector = strSelector;
		m_objTarget = target;
	}

	void setShrinkOnTouch(boolean fShrink)
	{
		m_fShrinkOnTouch = fShrink;
	}

	void setDefaultScale(float flScale)
	{
		m_flDefaultScale = flScale;
		setScale(flScale);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
	}

	@Override
	public void onExit()
	{
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	/**
	 * The acting pointer's position is converted to GL coordinates and then to node space. That
	 * takes out position and scale, so the test is against the content rectangle from (0,0) to its
	 * size.
	 */
	private boolean isTouchInside(MotionEvent event)
	{
		int nIndex = event.getActionIndex();
		CGPoint point = new CGPoint();
		CCDirector.sharedDirector().convertToGL(event.getX(nIndex), event.getY(nIndex), point);
		point = convertToNodeSpace(point);
		CGSize size = getContentSize();
		return point.x >= 0 && point.y >= 0 && point.x <= size.width && point.y <= size.height;
	}

	private void release()
	{
		m_fTouched = false;
		if (m_fShrinkOnTouch)
			setScale(m_flDefaultScale);
	}

	public boolean ccTouchesBegan(MotionEvent event)
	{
		m_fTouched = isTouchInside(event);
		if (m_fTouched && m_fShrinkOnTouch)
			setScale(0.9f * m_flDefaultScale);
		return m_fTouched;
	}

	public boolean ccTouchesMoved(MotionEvent event)
	{
		return m_fTouched;
	}

	public boolean ccTouchesEnded(MotionEvent event)
	{
		if (!m_fTouched)
			return false;
		// Back to full size first, so the end is tested against the button as it stands.
		release();
		if (m_objTarget != null && isTouchInside(event))
			UtilityManager.invokeSelector(m_objTarget, m_strSelector, this);
		return true;
	}

	public boolean ccTouchesCancelled(MotionEvent event)
	{
		// A cancelled touch undoes the press but never calls the target.
		if (m_fTouched)
			release();
		return false;
	}
}
