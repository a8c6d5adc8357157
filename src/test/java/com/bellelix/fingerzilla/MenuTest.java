/*
 * These tests launch the game and drive its main menu. Each test reaches one or more screens by a
 * button tap, a raw touch pair, a device key or a direct handler call. It then checks the scene
 * reached, the texts shown or the lines logged by the service stubs. Most tests finish with
 * backToMenu, which presses Back and checks that a fresh main menu has bounced into place. Sound
 * volumes, lifetime score and saved content live in static managers that carry across the steps of
 * one test.
 */
package com.bellelix.fingerzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Every main-menu button, key and handler reaches its screen, and Back returns to a new menu. */
public class MenuTest extends GameTest
{
	/**
	 * Walks the messages Robolectric captured under the tag, in logged order, and returns true at
	 * the first one that starts with the prefix.
	 */
	private static boolean logged(String strTag, String strPrefix)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(strTag))
			if (item.msg.startsWith(strPrefix))
				return true;
		return false;
	}

	/** Back, as the device key, then the new main menu with its buttons bounced in. */
	private void backToMenu()
	{
		// The key event goes straight to the activity's onKeyDown, as the hardware Back key would.
		m_act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The wait needs both conditions, so a menu scene whose check-in button has not yet been
		// added does not count.
		runUntil(() -> scene() instanceof MainMenuScene && button("title_check_in.png") != null, 5);
		run(3.5f);
		// After the extra 3.5 seconds the new-game button must sit at half of SCREEN_MINOR, within
		// half a pixel, so its bounce has finished.
		assertEquals(MainActivity.SCREEN_MINOR / 2, button("title_new_game.png").getPosition().x, 0.5f);
	}

	@Test
	public void newGameShowsTheChaptersBehindTheIndicator()
	{
		launch();
		org.cocos2d.types.CGPoint point = worldCentre(button("title_new_game.png"));
		touch(android.view.MotionEvent.ACTION_DOWN, point.x, point.y);
		touch(android.view.MotionEvent.ACTION_UP, point.x, point.y);
		// The dialog is showing right after release and is gone once ChapterScene is running.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		runUntil(() -> scene() instanceof ChapterScene, 5);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(logged("FZ", "Banner stopped"));
		// The second set is above the player's level: locked, and a tap does nothing.
		tap(buttonWord("Locked"));
		// A second later the scene is still ChapterScene, so the locked button led nowhere.
		run(1);
		assertTrue(scene() instanceof ChapterScene);
		backToMenu();
	}

	@Test
	public void optionsStepTheVolumesAndSaveThem()
	{
		launch();
		m_act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		runUntil(() -> scene() instanceof OptionsScene, 5);
		OptionsScene sceneOptions = (OptionsScene) scene();
		// Music starts at 0.2 so that three taps of button 2, at the 0.1 step seen on master (1 to
		// 0.9), bring it to exactly 0.
		SoundManager.musicSetVolume(0.2f);
		tap(sceneOptions.m_arrButtons.get(1));
		// Master is 1 after launch, so this shows that button 1 cannot raise it past 1.
		assertEquals(1f, SoundManager.getMasterVolume(), 0);
		tap(sceneOptions.m_arrButtons.get(0));
		// The lowered master is already in saved content, before any other button is tapped.
		assertEquals(0.9f, UtilityManager.getContentFloatForKey("FingerzillaVolumeMaster"), 0.0001f);
		for (int i = 0; i < 3; i++)
			tap(sceneOptions.m_arrButtons.get(2));
		assertEquals(0f, SoundManager.musicGetVolume(), 0);
		// The labels read after button 5 show master 0.9 and music 0 as whole percentages.
		tap(sceneOptions.m_arrButtons.get(5));
		assertTrue(texts().contains("Master Volume: 90%"));
		assertTrue(texts().contains("Music Volume: 0%"));
		// What was saved is what the next start reads.
		SoundManager.soundsSetVolume(0.3f);
		// init replaces the unsaved 0.3 with the stored effects volume, 0.1, and brings back the
		// saved music and master values.
		SoundManager.init();
		assertEquals(0f, SoundManager.musicGetVolume(), 0);
		assertEquals(0.1f, SoundManager.soundsGetVolume(), 0.0001f);
		assertEquals(0.9f, SoundManager.getMasterVolume(), 0.0001f);
		backToMenu();
	}

	@Test
	public void scoresAndAddOnsWaitForTheBubbleAndShowTheirNumbers()
	{
		launch();
		// A null active network makes the device look offline, so touchMoreGames shows the connect
		// message instead of changing scene.
		shadowOf((ConnectivityManager) m_act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((MainMenuScene) scene()).touchMoreGames(null);
		assertTrue(texts().contains("Please connect to the Internet to see our other games!"));
		// While the message is up, these taps leave the menu in place; 2.5 seconds later the
		// message is gone.
		tap(button("title_scores.png"));
		tap(button("title_addons.png"));
		run(1);
		assertTrue(scene() instanceof MainMenuScene);
		run(2.5f);
		assertFalse(texts().contains("Please connect to the Internet to see our other games!"));

		// 2500 lifetime points are level 2, titled Stomper, and the stats screen prints the score
		// with a thousands separator.
		MainActivity.incrementScoreForLifetime(2500);
		tap(button("title_scores.png"));
		runUntil(() -> scene() instanceof StatsScene, 5);
		assertTrue(texts().containsAll(java.util.List.of("Level:", "2", "Stomper", "2,500")));
		tap(buttonWord("Leaderboards"));
		// The leaderboard stub logs the call instead of opening a screen.
		assertTrue(logged("Heyzap", "showLeaderboards"));
		backToMenu();

		tap(button("title_addons.png"));
		runUntil(() -> scene() instanceof AddOnsMenuScene, 5);
		assertTrue(texts().containsAll(java.util.List.of("Tokens Earned:", "Time Extend Boosts:")));
		backToMenu();
	}

	@Test
	public void checkInLogoAndMoreGamesReachTheirTargets()
	{
		launch();
		tap(button("title_check_in.png"));
		assertTrue(logged("Heyzap", "checkin"));
		tap(button("inert_soap.png"));
		// Robolectric records the logo's VIEW intent for the studio page instead of starting it.
		Intent intent = shadowOf(m_act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://social.example/pages/sample-studio", intent.getDataString());
		((MainMenuScene) scene()).touchMoreGames(null);
		runUntil(() -> scene() instanceof MoreGamesScene, 5);
		backToMenu();
		// After the whole tour MainActivity still holds no game scene.
		assertNull(MainActivity.getGameScene());
	}
}
