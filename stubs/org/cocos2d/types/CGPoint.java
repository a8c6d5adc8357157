// Stand-in for the cocos2d-android engine: a 2D point with the engine's helpers.
package org.cocos2d.types;

public class CGPoint
{
	public float x, y;

	public static CGPoint make(float x, float y)
	{
		CGPoint pt = new CGPoint();
		pt.x = x;
		pt.y = y;
		return pt;
	}

	public static CGPoint ccp(float x, float y)
	{
		return make(x, y);
	}

	public static CGPoint zero()
	{
		return new CGPoint();
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b)
	{
		return make(a.x + b.x, a.y + b.y);
	}

	public static CGPoint ccpSub(CGPoint a, CGPoint b)
	{
		return make(a.x - b.x, a.y - b.y);
	}

	public static CGPoint ccpMult(CGPoint a, float s)
	{
		return make(a.x * s, a.y * s);
	}

	public static float ccpLength(CGPoint a)
	{
		return (float) Math.sqrt(a.x * a.x + a.y * a.y);
	}

	// "{x, y}"
	public static CGPoint fromString(String str)
	{
		String[] aParts = str.replaceAll("[{}\\s]", "").split(",");
		return make(Float.parseFloat(aParts[0]), Float.parseFloat(aParts[1]));
	}

	@Override
	public String toString()
	{
		return "{" + x + ", " + y + "}";
	}
}
