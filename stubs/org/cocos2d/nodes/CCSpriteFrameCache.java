// Stand-in for the cocos2d-android engine: sprite frames by name, read from frames plists
// ({frames: {name: {frame: "{{x, y}, {w, h}}"}}, metadata: {textureFileName}}).
package org.cocos2d.nodes;

import java.util.HashMap;
import java.util.Map;

import android.util.Log;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.utils.PlistParser;

public class CCSpriteFrameCache
{
	private static CCSpriteFrameCache s_cache;
	private final HashMap<String, CCSpriteFrame> m_dictFrames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache()
	{
		if (s_cache == null) s_cache = new CCSpriteFrameCache();
		return s_cache;
	}

	@SuppressWarnings("unchecked")
	public void addSpriteFrames(String strPlist)
	{
		HashMap<String, Object> dictPlist = PlistParser.parse(strPlist);
		if (dictPlist == null)
		{
			Log.e("FZ", "CCSpriteFrameCache: no frames plist " + strPlist);
			return;
		}
		// The texture file sits in the plist's folder.
		String strTexture = (String) ((HashMap<String, Object>) dictPlist.get("metadata")).get("textureFileName");
		int nSlash = strPlist.lastIndexOf('/');
		CCTexture2D texture = new CCTexture2D(strPlist.substring(0, nSlash + 1) + strTexture);
		HashMap<String, Object> dictFrames = (HashMap<String, Object>) dictPlist.get("frames");
		for (Map.Entry<String, Object> entry : dictFrames.entrySet())
		{
			String strRect = (String) ((HashMap<String, Object>) entry.getValue()).get("frame");
			m_dictFrames.put(entry.getKey(), new CCSpriteFrame(texture, CGRect.fromString(strRect)));
		}
	}

	// null if unknown.
	public CCSpriteFrame getSpriteFrame(String strName)
	{
		return m_dictFrames.get(strName);
	}
}
