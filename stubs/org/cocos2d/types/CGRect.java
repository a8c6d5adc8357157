// Stand-in for the cocos2d-android engine: a rectangle of origin and size.
package org.cocos2d.types;

public class CGRect
{
	public CGPoint origin;
	public CGSize size;

	public static CGRect make(float x, float y, float w, float h)
	{
		CGRect rect = new CGRect();
		rect.origin = CGPoint.make(x, y);
		rect.size = CGSize.make(w, h);
		return rect;
	}

	// "{{x, y}, {w, h}}"
	public static CGRect fromString(String str)
	{
		String[] aParts = str.replaceAll("[{}\\s]", "").split(",");
		return make(Float.parseFloat(aParts[0]), Float.parseFloat(aParts[1]), Float.parseFloat(aParts[2]), Float.parseFloat(aParts[3]));
	}

	// Points on the edges count as inside.
	public static boolean containsPoint(CGRect rect, CGPoint pt)
	{
		return pt.x >= rect.origin.x && pt.x <= rect.origin.x + rect.size.width
			&& pt.y >= rect.origin.y && pt.y <= rect.origin.y + rect.size.height;
	}
}
