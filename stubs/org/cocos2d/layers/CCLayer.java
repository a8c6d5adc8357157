// Stand-in for the cocos2d-android engine: a node that can take touches from CCTouchDispatcher
// while it runs.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

public class CCLayer extends CCNode implements CCTouchDelegateProtocol
{
	private boolean m_fTouchEnabled;

	public static CCLayer node_2()
	{
		return new CCLayer();
	}

	// Registers at once when running, else on onEnter.
	public void setIsTouchEnabled(boolean fEnabled)
	{
		if (m_fTouchEnabled == fEnabled) return;
		m_fTouchEnabled = fEnabled;
		if (!fEnabled) CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		else if (isRunning()) registerWithTouchDispatcher();
	}

	public void registerWithTouchDispatcher()
	{
		CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
	}

	@Override
	public void onEnter()
	{
		// Only touches are registered here; the stub has no accelerometer input, which the
		// engine's layer also offers.
		if (m_fTouchEnabled) registerWithTouchDispatcher();
		super.onEnter();
	}

	@Override
	public void onExit()
	{
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event)
	{
		return false;
	}
}
