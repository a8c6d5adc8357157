// Stand-in for the cocos2d-android engine: a text label (no drawing). It keeps its text, font
// name and size; its content size is the given dimensions, else the measured text.
package org.cocos2d.nodes;

import android.graphics.Paint;

import org.cocos2d.types.CGSize;

public class CCLabel extends CCSprite
{
	public enum TextAlignment { LEFT, CENTER, RIGHT }

	private String m_strText;
	private final String m_strFont;
	private final float m_flFontSize;
	private final CGSize m_sizeDimensions;

	public static CCLabel makeLabel(String strText, String strFont, float flSize)
	{
		return new CCLabel(strText, null, TextAlignment.CENTER, strFont, flSize);
	}

	public static CCLabel makeLabel(String strText, CGSize sizeDimensions, TextAlignment align, String strFont, float flSize)
	{
		return new CCLabel(strText, sizeDimensions, align, strFont, flSize);
	}

	// Alignment only matters to a renderer, so it is not kept.
	protected CCLabel(String strText, CGSize sizeDimensions, TextAlignment align, String strFont, float flSize)
	{
		m_sizeDimensions = sizeDimensions;
		m_strFont = strFont;
		m_flFontSize = flSize;
		setString(strText);
	}

	public void setString(String strText)
	{
		m_strText = strText;
		if (m_sizeDimensions != null)
		{
			setContentSize(m_sizeDimensions);
		}
		else
		{
			Paint paint = new Paint();
			paint.setTextSize(m_flFontSize);
			setContentSize(paint.measureText(strText), m_flFontSize);
		}
	}

	public String getString()
	{
		return m_strText;
	}
}
