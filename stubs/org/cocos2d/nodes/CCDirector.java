// Stand-in for the cocos2d-android engine: the director. It keeps the view and the running
// scene, swaps scenes, and runs the frame clock: a main-looper Handler that every 16 ms ticks
// CCScheduler with the real elapsed time.
package org.cocos2d.nodes;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector
{
	private static CCDirector s_director;

	private CCGLSurfaceView m_view;
	private CCScene m_sceneRunning, m_sceneNext;
	private boolean m_fPaused;
	private long m_lLastFrame;
	private Handler m_handler;
	private final Runnable m_runFrame = this::frame;

	public static CCDirector sharedDirector()
	{
		if (s_director == null) s_director = new CCDirector();
		return s_director;
	}

	public void attachInView(CCGLSurfaceView view)
	{
		m_view = view;
		if (m_handler != null) m_handler.removeCallbacks(m_runFrame);
		m_handler = new Handler(Looper.getMainLooper());
		m_lLastFrame = SystemClock.uptimeMillis();
		m_handler.postDelayed(m_runFrame, 16);
	}

	private void frame()
	{
		long lNow = SystemClock.uptimeMillis();
		float dt = (lNow - m_lLastFrame) / 1000f;
		m_lLastFrame = lNow;
		if (!m_fPaused)
		{
			if (m_sceneNext != null) setScene(m_sceneNext);
			CCScheduler.sharedScheduler().tick(dt);
		}
		m_handler.postDelayed(m_runFrame, 16);
	}

	public CCGLSurfaceView getOpenGLView()
	{
		return m_view;
	}

	public Activity getActivity()
	{
		return (Activity) m_view.getContext();
	}

	// The view's size once laid out, else the display's.
	public CGSize winSize()
	{
		if (m_view != null && m_view.getWidth() > 0 && m_view.getHeight() > 0)
		{
			return CGSize.make(m_view.getWidth(), m_view.getHeight());
		}
		DisplayMetrics metrics = (m_view != null ? m_view.getResources() : Resources.getSystem()).getDisplayMetrics();
		return CGSize.make(metrics.widthPixels, metrics.heightPixels);
	}

	public void runWithScene(CCScene scene)
	{
		setScene(scene);
	}

	// The old scene (if any) exits and is cleaned up, then the new one enters.
	private void setScene(CCScene scene)
	{
		CCScene sceneOld = m_sceneRunning;
		m_sceneRunning = scene;
		m_sceneNext = null;
		if (sceneOld != null)
		{
			sceneOld.onExit();
			sceneOld.cleanup();
		}
		scene.onEnter();
		scene.onEnterTransitionDidFinish();
	}

	// The swap happens at the start of the next frame.
	public void replaceScene(CCScene scene)
	{
		m_sceneNext = scene;
	}

	public CCScene getRunningScene()
	{
		return m_sceneRunning;
	}

	public void convertToGL(float x, float y, CGPoint ptOut)
	{
		ptOut.x = x;
		ptOut.y = winSize().height - y;
	}

	public boolean getIsPaused()
	{
		return m_fPaused;
	}

	public void pause()
	{
		m_fPaused = true;
	}

	public void resume()
	{
		m_fPaused = false;
	}
}
