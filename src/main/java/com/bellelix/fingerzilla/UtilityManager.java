package com.bellelix.fingerzilla;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.utils.PlistParser;

/**
 * Colours by name (colors.plist: name -> [r, g, b]), saved floats, number formatting, text
 * measuring, the network check and calling methods by name.
 */
public class UtilityManager
{
	private static HashMap<String, Object> s_dictColors;

	static ccColor3B getColor(String strName)
	{
		if (s_dictColors == null)
			s_dictColors = PlistParser.parse("colors.plist");
		ArrayList<?> aRGB = (ArrayList<?>) s_dictColors.get(strName);
		if (aRGB == null)
		{
			Log.e("FZ", "UtilityManager -- unknown color " + strName);
			return ccColor3B.ccc3(255, 255, 255);
		}
		return ccColor3B.ccc3(((Number) aRGB.get(0)).intValue(), ((Number) aRGB.get(1)).intValue(), ((Number) aRGB.get(2)).intValue());
	}

	static ccColor4B getColorAs4B(String strName)
	{
		ccColor3B color = getColor(strName);
		return ccColor4B.ccc4(color.r, color.g, color.b, 255);
	}

	static float getContentFloatForKey(String strKey)
	{
		return MainActivity.getPrefs().getFloat(strKey, 0f);
	}

	static void setContentFloatForKey(String strKey, float flValue)
	{
		MainActivity.getPrefs().edit().putFloat(strKey, flValue).apply();
	}

	static boolean doesContentFloatExistForKey(String strKey)
	{
		return MainActivity.getPrefs().contains(strKey);
	}

	static void adjustContentFloatForKey(String strKey, float flDelta)
	{
		setContentFloatForKey(strKey, getContentFloatForKey(strKey) + flDelta);
	}

	// Nothing in this build grants a limited key, so the count is 0 unless one was saved.
	static int getLimitedKeyCount(String strKey)
	{
		return MainActivity.getPrefs().getInt(strKey, 0);
	}

	static String getFormattedNumber(int nValue)
	{
		return String.format(Locale.US, "%,d", nValue);
	}

	/**
	 * The text word-wrapped to inset.width (line breaks kept): width of the widest line, capped at
	 * inset.width, and height = lines x size.
	 */
	static CGSize getTextSize(String strText, CGSize inset, String strFont, float flSize)
	{
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(strFont, Typeface.NORMAL));
		paint.setTextSize(flSize);
		float flSpace = paint.measureText(" ");
		float flWidest = 0;
		int nLines = 0;
		for (String strLine : strText.split("[\n\u2028]"))
		{
			float flLine = 0;
			nLines++;
			for (String strWord : strLine.split(" "))
			{
				float flWord = paint.measureText(strWord);
				float flTry = flLine > 0 ? flLine + flSpace + flWord : flWord;
				// A word that overflows a started line opens the next one.
				if (flLine > 0 && flTry > inset.width)
				{
					nLines++;
					flTry = flWord;
				}
				flLine = flTry;
				flWidest = Math.max(flWidest, flLine);
			}
		}
		return CGSize.make(Math.min(flWidest, inset.width), nLines * flSize);
	}

	static boolean isNetworkAvailable()
	{
		ConnectivityManager manager = (ConnectivityManager) MainActivity.getMainActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Calls the public target.strSelector(arg), or target.strSelector() where only that exists.
	 * Returns false when the target has neither.
	 */
	static boolean invokeSelector(Object target, String strSelector, Object arg)
	{
		Method methodFound = null;
		for (Method method : target.getClass().getMethods())
		{
			int nParams = method.getParameterCount();
			if (method.getName().equals(strSelector) && nParams < 2 && (methodFound == null || nParams == 1))
				methodFound = method;
		}
		if (methodFound == null)
			return false;
		try
		{
			methodFound.invoke(target, methodFound.getParameterCount() == 1 ? new Object[] { arg } : new Object[0]);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
		return true;
	}
}
