/*
 * Starts the app. It measures the screen, attaches the director to a GL view, starts sound and
 * Spawner, queues two sprite sheets for later loading and runs the main menu, whose first showing
 * also loads definitions and sounds. Key presses and indicator callbacks are queued to the GL
 * thread and reach scenes by selector name. Static helpers give other classes the activity, the
 * live GameScene, the chosen set and mission, and tallies saved in SharedPreferences. The player
 * level is derived from the lifetime score. The ad methods only write to the log.
 */
package com.bellelix.fingerzilla;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.utils.PlistParser;

/**
 * The start: sets up the engine, sound and the first main menu. Also keeps every saved number
 * (SharedPreferences) and the player's level (levels.plist: {levels: [{score, title, unlocks}]}).
 */
public class MainActivity extends Activity
{
	/**
	 * The minor value is the shorter screen side and the major value the longer, whatever the
	 * orientation. Layout code uses minor as the width and major as the height.
	 */
	public static float SCREEN_MINOR, SCREEN_MAJOR;
	/**
	 * The chosen set and mission. GameScene loads the mission named by these.
	 */
	public static int s_nSet, s_nMission;

	private static MainActivity s_actMain;
	private static GameScene s_sceneGame;
	/**
	 * Parsed from levels.plist on first use and then kept.
	 */
	private static ArrayList<HashMap<String, Object>> s_arrLevels;

	/**
	 * The sheets are not loaded here. ChapterScene.createChapterScene finishes them before showing
	 * its list.
	 */
	MultiPartTask taskLoadChapterTextures;
	private CCGLSurfaceView m_viewGL;
	private ProgressDialog m_dlgProgress;
	private boolean m_fMusicWasPlaying;

	enum eAdPlacement
	{
		EAD_BOTTOM
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_actMain = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For example, 1920x1080 or 1080x1920 both give minor 1080 and major 1920.
		SCREEN_MINOR = Math.min(metrics.widthPixels, metrics.heightPixels);
		SCREEN_MAJOR = Math.max(metrics.widthPixels, metrics.heightPixels);

		m_viewGL = new CCGLSurfaceView(this);
		setContentView(m_viewGL);
		CCDirector.sharedDirector().attachInView(m_viewGL);

		SoundManager.init();
		Spawner.init();

		taskLoadChapterTextures = new MultiPartTask();
		// Adds the frames of the given plist to the shared cache, where C2DSprite.setImage looks
		// first.
		MultiPartTask.TaskProcessor sheetLoader = strPlist -> CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames((String) strPlist);
		taskLoadChapterTextures.add("textures/game_0-hd.plist", sheetLoader);
		taskLoadChapterTextures.add("textures/game_1-hd.plist", sheetLoader);

		MainMenuScene sceneMenu = createMainMenuScene();
		// First launch only: the menu runs this on a worker thread before its buttons come in.
		sceneMenu.setPreBounce(() ->
		{
			DefsManager.loadDefinitions();
			SoundManager.initSoundEffects();
			while (!SoundManager.taskLoadSounds.isDone())
				SoundManager.taskLoadSounds.processNext();
		});
		CCDirector.sharedDirector().runWithScene(sceneMenu);
	}

	/** The main menu as every screen that returns to it builds it: title music once the buttons stand. */
	static MainMenuScene createMainMenuScene()
	{
		MainMenuScene sceneMenu = new MainMenuScene();
		sceneMenu.setPostBounce(() -> SoundManager.musicPlay("title.mp3"));
		return sceneMenu;
	}

	/** Back calls the running scene's back(Object), Menu its menu(Object), where it has one. */
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent event)
	{
		// The Back key maps to "back" and the Menu key to "menu". Any other key gets the default
		// handling.
		final String strSelector = nKeyCode == KeyEvent.KEYCODE_BACK ? "back" : nKeyCode == KeyEvent.KEYCODE_MENU ? "menu" : null;
		if (strSelector == null)
			return super.onKeyDown(nKeyCode, event);
		// The call is queued to the GL view's thread, where the scenes run. Both keys return true,
		// whatever the scene does with them.
		m_viewGL.queueEvent(() -> UtilityManager.invokeSelector(CCDirector.sharedDirector().getRunningScene(), strSelector, null));
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		CCDirector.sharedDirector().pause();
		// Read before pausing, so onResume restarts the music only if it was playing. No player at
		// all counts as not playing.
		m_fMusicWasPlaying = SoundManager.sMediaPlayer != null && SoundManager.sMediaPlayer.isPlaying();
		SoundManager.pauseMusic();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CCDirector.sharedDirector().resume();
		if (m_fMusicWasPlaying)
			SoundManager.resumeMusic();
	}

	/** Shows a progress indicator, then calls target.strSelector() on the game thread. */
	void showActivityIndicator(final Object target, final String strSelector)
	{
		// A dialog that is already showing is kept, so repeated calls show only one dialog until
		// stopActivityIndicator dismisses it.
		if (m_dlgProgress == null)
			m_dlgProgress = ProgressDialog.show(this, null, "Loading...", true);
		m_viewGL.queueEvent(() -> UtilityManager.invokeSelector(target, strSelector, null));
	}

	void stopActivityIndicator()
	{
		if (m_dlgProgress != null)
		{
			m_dlgProgress.dismiss();
			m_dlgProgress = null;
		}
	}

	// No ad network is part of this build: the requests are only logged.
	void startAds(eAdPlacement ePlacement)
	{
		Log.d("FZ", "Ads requested at " + ePlacement);
	}

	void stopAds()
	{
		Log.d("FZ", "Ads stopped");
	}

	void startTapjoyBanner()
	{
		Log.d("FZ", "Banner requested");
	}

	void stopTapjoyBanner()
	{
		Log.d("FZ", "Banner stopped");
	}

	void showHeyzapAd()
	{
		Log.d("FZ", "Interstitial ad requested");
	}

	static MainActivity getMainActivity()
	{
		return s_actMain;
	}

	static GameScene getGameScene()
	{
		return s_sceneGame;
	}

	static void setGameScene(GameScene sceneGame)
	{
		s_sceneGame = sceneGame;
	}

	static int getSet()
	{
		return s_nSet;
	}

	static int getMission()
	{
		return s_nMission;
	}

	static float getDeviceScaleAdjustment()
	{
		return s_actMain.getResources().getDisplayMetrics().density;
	}

	static SharedPreferences getPrefs()
	{
		return s_actMain.getSharedPreferences("FingerzillaPrefs", MODE_PRIVATE);
	}

	static int getScoreForSet(int nSet, int nMission)
	{
		// Keys combine set and mission, so set 1, mission 2 reads "FZBest_1_2". A key never
		// written reads 0.
		return getLifetimeAchievement("FZBest_" + nSet + "_" + nMission);
	}

	static void setScoreForSet(int nSet, int nMission, int nScore)
	{
		// apply updates the preferences in memory at once and writes them to disk in the
		// background.
		getPrefs().edit().putInt("FZBest_" + nSet + "_" + nMission, nScore).apply();
	}

	static int getCountForSet(int nSet, int nMission)
	{
		return getLifetimeAchievement("FZCount_" + nSet + "_" + nMission);
	}

	static void incrementCountForSet(int nSet, int nMission)
	{
		adjustLifetimeAchievement("FZCount_" + nSet + "_" + nMission, 1);
	}

	static int getScoreForLifetime()
	{
		return getLifetimeAchievement("FZLifetimeScore");
	}

	static void incrementScoreForLifetime(int nScore)
	{
		adjustLifetimeAchievement("FZLifetimeScore", nScore);
	}

	static int getLifetimeAchievement(String strKey)
	{
		return getPrefs().getInt(strKey, 0);
	}

	static void adjustLifetimeAchievement(String strKey, int nDelta)
	{
		// Reads the value and then writes it back. A new key starts from 0, and 120 plus 30 stores
		// 150.
		getPrefs().edit().putInt(strKey, getLifetimeAchievement(strKey) + nDelta).apply();
	}

	/** Level n of levels.plist, or null past the last one. */
	@SuppressWarnings("unchecked")
	private static Dictionary getLevel(int nLevel)
	{
		if (s_arrLevels == null)
			s_arrLevels = (ArrayList<HashMap<String, Object>>) PlistParser.parse("levels.plist").get("levels");
		// Any index out of range, negative included, gives null, which ends the scans below. A
		// match is wrapped in a new Dictionary.
		return nLevel >= 0 && nLevel < s_arrLevels.size() ? new Dictionary(s_arrLevels.get(nLevel)) : null;
	}

	/** The highest level whose "score" the lifetime score reaches. */
	static int getLevelCurrent()
	{
		int nScore = getScoreForLifetime();
		int nLevel = 0;
		Dictionary dictLevel;
		// Walks every level until getLevel returns null and keeps the last index whose threshold
		// is met. With thresholds 0, 500 and 2000 and a lifetime score of 700, the result is 1. If
		// none is met, the result stays 0.
		for (int i = 0; (dictLevel = getLevel(i)) != null; i++)
		{
			if (dictLevel.getInt("score", 0) <= nScore)
				nLevel = i;
		}
		return nLevel;
	}

	static String getTitleForLevel(int nLevel)
	{
		Dictionary dictLevel = getLevel(nLevel);
		return dictLevel == null ? null : dictLevel.getString("title", null);
	}

	static String getUnlockItemsTitleForLevel(int nLevel)
	{
		Dictionary dictLevel = getLevel(nLevel);
		return dictLevel == null ? null : dictLevel.getString("unlocks", null);
	}

	/** A definition is unlocked when its "level" (default 0) is at most the current level. */
	static boolean isDefUnlocked(String strDefName)
	{
		Dictionary dictDef = DefsManager.getDefByName(strDefName);
		// An unknown definition counts as level 0, so it is unlocked at any level.
		return (dictDef == null ? 0 : dictDef.getInt("level", 0)) <= getLevelCurrent();
	}

	static String getScoreString(int nScore)
	{
		return UtilityManager.getFormattedNumber(nScore);
	}
}
