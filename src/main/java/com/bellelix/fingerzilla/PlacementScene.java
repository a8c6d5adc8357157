package com.bellelix.fingerzilla;

import android.util.Log;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

/**
 * Base of every screen: delayed calls by name, text lines, an alert panel.
 */
public class PlacementScene extends CCScene
{
	private CCLayer m_layAlert;

	/**
	 * Calls this.strSelector(arg), or this.strSelector() where it takes none, once after flDelay
	 * seconds (never before the next frame).
	 */
	public void performSelector(final String strSelector, final Object arg, float flDelay)
	{
		CCScheduler.sharedScheduler().schedule("fire", new Object()
		{
			public void fire(float dt)
			{
				CCScheduler.sharedScheduler().unschedule("fire", this);
				if (!UtilityManager.invokeSelector(PlacementScene.this, strSelector, arg))
					Log.e("FZ", "PlacementScene -- no method " + strSelector);
			}
		}, flDelay, false);
	}

	/**
	 * A left-aligned label and a right-aligned value on one line at flY. Returns the line height.
	 */
	public float addTextLine(String strLeft, String strRight, float flY, CCNode layer)
	{
		float flSize = 12f * MainActivity.SCREEN_MINOR / 320f;
		CCLabel labelLeft = CCLabel.makeLabel(strLeft, "serif", flSize);
		labelLeft.setAnchorPoint(0, 0.5f);
		labelLeft.setPosition(MainActivity.SCREEN_MINOR * 0.08f, flY);
		layer.addChild(labelLeft);
		CCLabel labelRight = CCLabel.makeLabel(strRight, "serif", flSize);
		labelRight.setAnchorPoint(1, 0.5f);
		labelRight.setPosition(MainActivity.SCREEN_MINOR * 0.92f, flY);
		layer.addChild(labelRight);
		return labelLeft.getContentSize().height;
	}

	/**
	 * A panel over the scene with a title, a message and a button that closes it. The five trailing
	 * parameters are unused.
	 */
	public void createAlertPanel(String strTitle, String strMessage, String strButton, Object o4, Object o5, Object o6, Object o7, Object o8)
	{
		closeAlertPanel(null);
		float flScale = MainActivity.SCREEN_MINOR / 320f;
		float flX = MainActivity.SCREEN_MINOR * 0.5f;
		float flY = MainActivity.SCREEN_MAJOR * 0.5f;
		CGSize sizePanel = CGSize.make(MainActivity.SCREEN_MINOR * 0.9f, MainActivity.SCREEN_MAJOR * 0.45f);
		m_layAlert = CCLayer.node_2();

		C2DSprite sprPanel = new C2DSprite("panel.png");
		sprPanel.setPosition(flX, flY);
		sprPanel.setScaleX(sizePanel.width / sprPanel.getContentSize().width);
		sprPanel.setScaleY(sizePanel.height / sprPanel.getContentSize().height);
		m_layAlert.addChild(sprPanel);

		CCLabel labelTitle = CCLabel.makeLabel(strTitle, "serif", 20 * flScale);
		labelTitle.setPosition(flX, flY + sizePanel.height * 0.36f);
		m_layAlert.addChild(labelTitle);

		CGSize sizeMessage = CGSize.make(sizePanel.width * 0.9f, sizePanel.height * 0.5f);
		CCLabel labelMessage = CCLabel.makeLabel(strMessage, sizeMessage, CCLabel.TextAlignment.CENTER, "serif", 14 * flScale);
		labelMessage.setPosition(flX, flY + sizePanel.height * 0.04f);
		m_layAlert.addChild(labelMessage);

		C2DButton button = new C2DButton("button.png");
		button.setPosition(flX, flY - sizePanel.height * 0.33f);
		button.setDefaultScale(MainActivity.SCREEN_MINOR / 640f);
		button.addTouchTarget("closeAlertPanel", this);
		m_layAlert.addChild(button);
		C2DText textButton = new C2DText(strButton, "serif", 16 * flScale);
		textButton.setPosition(flX, flY - sizePanel.height * 0.33f);
		m_layAlert.addChild(textButton);

		addChild(m_layAlert, 100);
	}

	public void closeAlertPanel(Object idSender)
	{
		if (m_layAlert != null)
		{
			m_layAlert.removeFromParentAndCleanup(true);
			m_layAlert = null;
		}
	}

	/** True while an alert panel or a bubble message shows; screens ignore taps then. */
	public boolean notificationsAreActive()
	{
		return m_layAlert != null || TimedEventManager.isBubbleActive();
	}
}
