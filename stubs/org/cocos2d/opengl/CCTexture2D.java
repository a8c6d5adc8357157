// Stand-in for the cocos2d-android engine: a texture. Nothing is uploaded; the asset image is
// decoded through BitmapFactory for its width and height.
package org.cocos2d.opengl;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cocos2d.utils.Assets;

public class CCTexture2D
{
	private static Bitmap.Config s_configDefault = Bitmap.Config.ARGB_8888;
	private final float m_flWidth, m_flHeight;

	// A missing or undecodable file throws RuntimeException.
	public CCTexture2D(String strAssetPath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = s_configDefault;
		try (InputStream in = Assets.getAsset(strAssetPath))
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) throw new IOException("not an image");
			m_flWidth = bitmap.getWidth();
			m_flHeight = bitmap.getHeight();
			bitmap.recycle();
		}
		catch (IOException e)
		{
			throw new RuntimeException("CCTexture2D: cannot read " + strAssetPath, e);
		}
	}

	public float getWidth()
	{
		return m_flWidth;
	}

	public float getHeight()
	{
		return m_flHeight;
	}

	public static Bitmap.Config defaultAlphaPixelFormat()
	{
		return s_configDefault;
	}

	public static void setDefaultAlphaPixelFormat(Bitmap.Config config)
	{
		s_configDefault = config;
	}
}
