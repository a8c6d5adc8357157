/*
 * A sprite whose image comes from the shared frame cache when it holds a frame of that name, and
 * otherwise from a texture made from that name. Definitions pick the image through their "image"
 * key. An opt-in flag passes colour changes on to child sprites.
 */
package com.bellelix.fingerzilla;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.ccColor3B;

/**
 * A sprite shown from a cached sprite frame, or else from an image file in the assets.
 */
public class C2DSprite extends CCSprite implements DefsManager.CreateableFromDefinition
{
	/**
	 * When true, setColor also recolours the direct child sprites. Their own children keep their
	 * colours.
	 */
	private boolean m_fColorChildren;

	public C2DSprite()
	{
	}

	public C2DSprite(String strName)
	{
		setImage(strName);
	}

	public void initFromDefinition(Dictionary dict)
	{
		String strImage = dict.getString("image", null);
		if (strImage != null)
			setImage(strImage);
	}

	// A missing frame and file throws (CCTexture2D).
	void setImage(String strName)
	{
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(strName);
		if (frame != null)
			setDisplayFrame(frame);
		else
			setTexture(new CCTexture2D(strName));
	}

	void setColorChildren(boolean fColorChildren)
	{
		m_fColorChildren = fColorChildren;
	}

	@Override
	public void setColor(ccColor3B color)
	{
		super.setColor(color);
		if (m_fColorChildren)
		{
			for (CCNode node : getChildren())
			{
				if (node instanceof CCSprite)
					((CCSprite) node).setColor(color);
			}
		}
	}

	public void suicideC2DSprite()
	{
		// Removes it from its parent, with cleanup of its actions and scheduled selectors.
		removeFromParentAndCleanup(true);
	}
}
