package com.bellelix.fingerzilla;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: launches the game as Android would, drives its frame clock and touches its view.
 * Robolectric's MediaPlayer needs to know each track, so every source is given ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	ActivityController<MainActivity> m_controller;
	MainActivity m_act;

	@Before
	public void setUpHost()
	{
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Starts the game and runs it until the main menu's buttons stand. */
	MainActivity launch()
	{
		m_controller = Robolectric.buildActivity(MainActivity.class).setup();
		m_act = m_controller.get();
		runUntil(() -> scene() instanceof MainMenuScene && button("title_check_in.png") != null, 30);
		run(3.5f);
		return m_act;
	}

	/** Runs the game clock for flSeconds in frames of 16 ms. */
	static void run(float flSeconds)
	{
		for (int i = 0; i < flSeconds * 1000 / 16; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Runs frames until the condition holds, giving worker threads real time too. */
	static void runUntil(BooleanSupplier condition, float flMaxSeconds)
	{
		for (int i = 0; i < flMaxSeconds * 1000 / 16 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try
			{
				Thread.sleep(2);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not reached in " + flMaxSeconds + " s");
	}

	static CCNode scene()
	{
		return CCDirector.sharedDirector().getRunningScene();
	}

	static <T> List<T> find(Class<T> type, CCNode root)
	{
		List<T> arrFound = new ArrayList<T>();
		if (type.isInstance(root))
			arrFound.add(type.cast(root));
		for (CCNode child : new ArrayList<CCNode>(root.getChildren()))
			arrFound.addAll(find(type, child));
		return arrFound;
	}

	static List<String> texts()
	{
		List<String> arrTexts = new ArrayList<String>();
		for (CCLabel label : find(CCLabel.class, scene()))
			arrTexts.add(label.getString());
		return arrTexts;
	}

	/** The button of the running scene on that sprite frame, else null. */
	static C2DButton button(String strFrame)
	{
		for (C2DButton button : find(C2DButton.class, scene()))
			if (button.displayedFrame() == CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(strFrame))
				return button;
		return null;
	}

	/** The button of the running scene that carries the word strWord. */
	static C2DButton buttonWord(String strWord)
	{
		for (C2DButton button : find(C2DButton.class, scene()))
			for (C2DText text : find(C2DText.class, button))
				if (text.getString().equals(strWord))
					return button;
		return null;
	}

	/** The centre of the node's box on screen (GL); the layers and scenes above it are unscaled. */
	static CGPoint worldCentre(CCNode node)
	{
		CGRect rect = node.getBoundingBox();
		CGPoint point = CGPoint.make(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2);
		for (CCNode parent = node.getParent(); parent != null; parent = parent.getParent())
			point = CGPoint.ccpAdd(point, parent.getBoundingBox().origin);
		return point;
	}

	static void tap(CCNode node)
	{
		CGPoint point = worldCentre(node);
		tapAt(point.x, point.y);
	}

	/** A finger down and up at a screen (GL) point, delivered to the game's view. */
	static void tapAt(float flX, float flY)
	{
		touch(MotionEvent.ACTION_DOWN, flX, flY);
		touch(MotionEvent.ACTION_UP, flX, flY);
		run(0.05f);
	}

	static void touch(int nAction, float flX, float flY)
	{
		long lNow = SystemClock.uptimeMillis();
		float flViewY = CCDirector.sharedDirector().winSize().height - flY;
		MotionEvent event = MotionEvent.obtain(lNow, lNow, nAction, flX, flViewY, 0);
		CCDirector.sharedDirector().getOpenGLView().dispatchTouchEvent(event);
		event.recycle();
	}
}
