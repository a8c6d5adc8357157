/*
 * Queues text messages and shows them one at a time in a bubble over the running scene, each for
 * BUBBLE_TIME seconds. addBubbleMessage shows a message at once if no bubble is up; otherwise
 * hideBubble, fired by the scheduler, removes the current bubble and shows the next queued one. A
 * non-null s_nodeBubble marks a bubble on screen.
 */
package com.bellelix.fingerzilla;

import java.util.LinkedList;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGSize;

/**
 * Message bubbles on the running scene, one at a time for BUBBLE_TIME seconds each, in order.
 */
public class TimedEventManager
{
	static final float BUBBLE_TIME = 3f;

	/**
	 * Messages waiting to show; the shown one is already removed from here.
	 */
	private static final LinkedList<String> s_arrMessages = new LinkedList<String>();
	/**
	 * null while no bubble shows; isBubbleActive and addBubbleMessage test it.
	 */
	private static CCNode s_nodeBubble;

	// The scheduler calls hideBubble on this by name.
	private static final Object s_objTimer = new Object()
	{
		public void hideBubble(float dt)
		{
			// Unscheduled first so each bubble's timer fires once; showNextBubble schedules it
			// again for the next bubble.
			CCScheduler.sharedScheduler().unschedule("hideBubble", this);
			s_nodeBubble.removeFromParentAndCleanup(true);
			s_nodeBubble = null;
			if (!s_arrMessages.isEmpty())
				showNextBubble();
		}
	};

	/** fImmediate puts the message ahead of those waiting. */
	static void addBubbleMessage(String strText, boolean fImmediate)
	{
		if (fImmediate)
			s_arrMessages.addFirst(strText);
		else
			s_arrMessages.addLast(strText);
		// With a bubble up, the message just waits; hideBubble takes it later.
		if (s_nodeBubble == null)
			showNextBubble();
	}

	static boolean isBubbleActive()
	{
		return s_nodeBubble != null;
	}

	private static void showNextBubble()
	{
		// Both callers reach here only with at least one queued message.
		String strText = s_arrMessages.removeFirst();
		float flSize = 14f * MainActivity.SCREEN_MINOR / 320f;
		CGSize size = UtilityManager.getTextSize(strText, CGSize.make(MainActivity.SCREEN_MINOR * 0.8f, MainActivity.SCREEN_MAJOR), "serif", flSize);
		// Width is fixed at 80% so the label wraps at the same width the text was measured with.
		size.width = MainActivity.SCREEN_MINOR * 0.8f;
		s_nodeBubble = new CCNode();
		s_nodeBubble.setPosition(MainActivity.SCREEN_MINOR * 0.5f, MainActivity.SCREEN_MAJOR * 0.5f);
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("bubble.png");
		if (frame != null)
		{
			// The bubble is stretched to hold the text with a margin.
			CCSprite sprBubble = new CCSprite(frame);
			sprBubble.setScaleX(MainActivity.SCREEN_MINOR * 0.9f / frame.getRect().size.width);
			// Example at a 320-point minor side: flSize 14, two lines are 28 high, so the bubble
			// is stretched to 56.
			sprBubble.setScaleY((size.height + 2 * flSize) / frame.getRect().size.height);
			s_nodeBubble.addChild(sprBubble);
		}
		s_nodeBubble.addChild(CCLabel.makeLabel(strText, size, CCLabel.TextAlignment.CENTER, "serif", flSize));
		// Attached to whatever scene runs at that moment, above children of lower z.
		CCDirector.sharedDirector().getRunningScene().addChild(s_nodeBubble, 1000);
		CCScheduler.sharedScheduler().schedule("hideBubble", s_objTimer, BUBBLE_TIME, false);
	}
}
