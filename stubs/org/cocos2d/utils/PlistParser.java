// Stand-in for the cocos2d-android engine: reads an XML plist asset through dd-plist into
// HashMap / ArrayList / String / Integer / Double / Boolean values.
package org.cocos2d.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

public class PlistParser
{
	// null when the file is missing, unreadable or not a dictionary at its root.
	public static HashMap<String, Object> parse(String strAssetPath)
	{
		try (InputStream in = Assets.getAsset(strAssetPath))
		{
			return parse(in);
		}
		catch (Exception e)
		{
			Log.w("FZ", "PlistParser: cannot read " + strAssetPath + ": " + e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> parse(InputStream in) throws Exception
	{
		Object obj = convert(PropertyListParser.parse(in));
		return (obj instanceof HashMap) ? (HashMap<String, Object>) obj : null;
	}

	private static Object convert(NSObject obj)
	{
		if (obj instanceof NSDictionary)
		{
			HashMap<String, Object> dict = new HashMap<String, Object>();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) obj).entrySet())
			{
				dict.put(entry.getKey(), convert(entry.getValue()));
			}
			return dict;
		}
		if (obj instanceof NSArray)
		{
			ArrayList<Object> arr = new ArrayList<Object>();
			for (NSObject item : ((NSArray) obj).getArray())
			{
				arr.add(convert(item));
			}
			return arr;
		}
		if (obj instanceof NSString)
		{
			return ((NSString) obj).getContent();
		}
		if (obj instanceof NSNumber)
		{
			NSNumber num = (NSNumber) obj;
			if (num.isBoolean())
			{
				return num.boolValue();
			}
			if (num.isInteger() && num.longValue() == (int) num.longValue())
			{
				return (int) num.longValue();
			}
			return num.doubleValue();
		}
		// Dates and data, which no asset here holds
		return obj.toJavaObject();
	}
}
