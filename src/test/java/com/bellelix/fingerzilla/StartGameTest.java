package com.bellelix.fingerzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;

/** The start: MainActivity shows the main menu. `mvn -B test -Dtest=StartGameTest` prints it. */
public class StartGameTest extends GameTest
{
	@Test
	public void startShowsTheMainMenu()
	{
		launch();
		Log.d("FZ", "Main menu shows: " + find(C2DButton.class, scene()).size() + " buttons, texts " + texts());
		for (String strFrame : new String[] { "title_new_game.png", "title_help_and_options.png", "title_addons.png", "title_scores.png", "title_check_in.png" })
		{
			C2DButton button = button(strFrame);
			assertNotNull(strFrame, button);
			Log.d("FZ", "Main menu button " + strFrame + " at " + button.getPosition());
			assertEquals(MainActivity.SCREEN_MINOR / 2, button.getPosition().x, 0.5f);
		}
		assertTrue(texts().contains("v 1.0.3"));
		assertTrue(button("inert_soap.png").getPosition().y > 0);
		// Definitions and sounds came first; the title music follows the logo, then the game sheets preload.
		assertNotNull(DefsManager.getDefByName("house"));
		assertTrue(SoundManager.taskLoadSounds.isDone());
		assertTrue(SoundManager.sMediaPlayer.isPlaying());
		run(1);
		assertTrue(m_act.taskLoadChapterTextures.isDone());
		assertNotNull(org.cocos2d.nodes.CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("person.png"));
	}
}
