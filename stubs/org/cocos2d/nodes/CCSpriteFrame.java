// Stand-in for the cocos2d-android engine: a named rectangle of a texture.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

public class CCSpriteFrame
{
	private final CCTexture2D m_texture;
	private final CGRect m_rect;

	public CCSpriteFrame(CCTexture2D texture, CGRect rect)
	{
		m_texture = texture;
		m_rect = rect;
	}

	public CGRect getRect()
	{
		return m_rect;
	}

	public CCTexture2D getTexture()
	{
		return m_texture;
	}
}
