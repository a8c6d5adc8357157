// Stand-in for the cocos2d-android engine: a window-sized layer of one colour (kept, not drawn).
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer
{
	private final ccColor4B m_color;

	protected CCColorLayer(ccColor4B color)
	{
		m_color = color;
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	public static CCColorLayer node(ccColor4B color)
	{
		return new CCColorLayer(color);
	}

	public ccColor4B getColor()
	{
		return m_color;
	}
}
