/*
 * A label with its text centred, in the given font and size.
 */
package com.bellelix.fingerzilla;

import org.cocos2d.nodes.CCLabel;

/**
 * A one-line label.
 */
public class C2DText extends CCLabel
{
	public C2DText(String strText, String strFont, float flSize)
	{
		super(strText, null, TextAlignment.CENTER, strFont, flSize);
	}
}
