// Stand-in for the cocos2d-android engine: the view the director attaches to. Nothing is drawn;
// touches go to CCTouchDispatcher and queued events run on the main looper (the game thread).
package org.cocos2d.opengl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.events.CCTouchDispatcher;

public class CCGLSurfaceView extends View
{
	public CCGLSurfaceView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		CCTouchDispatcher.sharedDispatcher().onTouchEvent(event);
		return true;
	}

	public void queueEvent(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
