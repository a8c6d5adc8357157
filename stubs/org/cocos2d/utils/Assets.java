// Stand-in for the cocos2d-android engine: opens an asset through the director's activity.
package org.cocos2d.utils;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;

public class Assets
{
	public static InputStream getAsset(String strAssetPath) throws IOException
	{
		return CCDirector.sharedDirector().getActivity().getAssets().open(strAssetPath);
	}
}
