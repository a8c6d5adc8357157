// Stand-in for the cocos2d-android engine: a node showing a texture or a sprite frame (no drawing;
// it keeps the image, its size and the tint).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode
{
	private CCTexture2D m_texture;
	private CCSpriteFrame m_frame;
	private ccColor3B m_color = ccColor3B.ccc3(255, 255, 255);

	public CCSprite()
	{
		m_ptAnchor.x = 0.5f;
		m_ptAnchor.y = 0.5f;
	}

	// A missing file throws RuntimeException.
	public CCSprite(String strAssetPath)
	{
		this();
		setTexture(new CCTexture2D(strAssetPath));
	}

	public CCSprite(CCSpriteFrame frame)
	{
		this();
		setDisplayFrame(frame);
	}

	public void setDisplayFrame(CCSpriteFrame frame)
	{
		m_frame = frame;
		m_texture = frame.getTexture();
		setContentSize(frame.getRect().size);
	}

	public CCSpriteFrame displayedFrame()
	{
		return m_frame;
	}

	public void setTexture(CCTexture2D texture)
	{
		m_texture = texture;
		setContentSize(texture.getWidth(), texture.getHeight());
	}

	public CCTexture2D getTexture()
	{
		return m_texture;
	}

	public void setColor(ccColor3B color)
	{
		m_color = color;
	}

	public ccColor3B getColor()
	{
		return m_color;
	}
}
