package com.bellelix.fingerzilla;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.types.ccColor4B;

/**
 * A colour layer running from a start colour (its colour) to an end colour.
 */
public class CCLayerGradient extends CCColorLayer
{
	final ccColor4B m_colorEnd;

	protected CCLayerGradient(ccColor4B colorStart, ccColor4B colorEnd)
	{
		super(colorStart);
		m_colorEnd = colorEnd;
	}

	static CCLayerGradient layerWithColor(ccColor4B colorStart, ccColor4B colorEnd)
	{
		return new CCLayerGradient(colorStart, colorEnd);
	}
}
