/*
 * These tests check what the game's start sets up in the sound and definition managers, and how
 * those managers then answer calls. Saved preferences written before launch must come back as
 * volumes. Effect loads and music opens are counted through FZ log lines collected by logs(), and
 * effect playback is read from the Robolectric sound pool shadow through plays(). Definitions are
 * looked up by name, by name hash, by class and by group, and the lookups are checked against each
 * other. The last test builds the downtown map twice, before and after a large lifetime score, to
 * show a locked building falling back until its level is reached.
 */
package com.bellelix.fingerzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Sound and definitions as the game's start sets them up. */
public class SoundDefsTest extends GameTest
{
	/**
	 * Collects, for each FZ message that starts with the prefix, the text after the prefix, so
	 * loaded and opened names can be compared directly.
	 */
	private static List<String> logs(String strPrefix)
	{
		List<String> arrFound = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FZ"))
			if (item.msg.startsWith(strPrefix))
				arrFound.add(item.msg.substring(strPrefix.length()));
		return arrFound;
	}

	private static List<ShadowSoundPool.Playback> plays()
	{
		// Reads SoundManager's private pool by reflection, then the shadow's record of each played
		// sound with its volumes.
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
	}

	@Test
	public void volumesAndEffectsLoadAtTheStart()
	{
		// Music and effects volumes are written before launch so that the start must read them;
		// master is not written, so it comes up at 1 and is then stored.
		RuntimeEnvironment.getApplication().getSharedPreferences("FingerzillaPrefs", 0).edit()
			.putFloat("FingerzillaVolumeMusic", 0.5f).putFloat("FingerzillaVolumeSFX", 0.25f).commit();
		launch();
		assertEquals(1f, SoundManager.getMasterVolume(), 0);
		assertEquals(1f, UtilityManager.getContentFloatForKey("FingerzillaVolumeMaster"), 0);
		assertEquals(0.5f, SoundManager.musicGetVolume(), 0);

		// Every effect of the three forms loads once, "clack" first.
		List<String> arrLoaded = logs("SoundManager.addSound ");
		assertEquals("clack", arrLoaded.get(0));
		// A name loaded twice would make the set smaller than the list.
		assertEquals(new HashSet<String>(arrLoaded).size(), arrLoaded.size());
		assertEquals(new HashSet<String>(List.of("clack", "squish", "collapse", "crunch1", "crunch2")), new HashSet<String>(arrLoaded));

		// Effects play at effects x master volume; a list plays one of its files; an unknown name plays nothing.
		SoundManager.setMasterVolume(0.5f);
		SoundManager.playSound("squish");
		SoundManager.playSound("building_hit");
		SoundManager.playSound("building_destroyed");
		SoundManager.playSound("no_such_sound");
		// Three plays: squish, plus one file from each of the two lists, and none for the unknown
		// name.
		assertEquals(3, plays().size());
		// Worked: 0.25 effects volume times 0.5 master gives 0.125.
		assertEquals(0.125f, plays().get(0).leftVolume, 0.0001f);
		assertEquals(1, logs("Failed to find sound entry for sound no_such_sound").size());
		// Stopping an effect that has no stream does nothing.
		SoundManager.stopSound("no_such_sound".hashCode());
	}

	@Test
	public void musicLoopsKeepsItsTrackAndFollowsTheApp()
	{
		launch();
		assertTrue(SoundManager.sMediaPlayer.isPlaying());
		assertTrue(SoundManager.sMediaPlayer.isLooping());
		int nOpened = logs("SoundManager.musicPlay ").size();
		SoundManager.musicPlay("title.mp3");
		// Asking again for the track that is already playing opens nothing new, while a different
		// track logs one more open.
		assertEquals(nOpened, logs("SoundManager.musicPlay ").size());
		SoundManager.musicPlay("city.mp3");
		assertEquals(nOpened + 1, logs("SoundManager.musicPlay ").size());

		// Pausing the activity controller pauses both the music and the cocos2d director, and
		// resuming restarts the music.
		m_controller.pause();
		assertFalse(SoundManager.sMediaPlayer.isPlaying());
		assertTrue(CCDirectorPaused());
		m_controller.resume();
		assertTrue(SoundManager.sMediaPlayer.isPlaying());

		// A track that can't be opened doesn't start the paused one.
		SoundManager.pauseMusic();
		SoundManager.musicPlay("no_such_track.mp3");
		assertFalse(SoundManager.sMediaPlayer.isPlaying());
	}

	private static boolean CCDirectorPaused()
	{
		return org.cocos2d.nodes.CCDirector.sharedDirector().getIsPaused();
	}

	@Test
	public void definitionsAreFoundByNameHashAndGroup()
	{
		launch();
		Dictionary dictHouse = DefsManager.getDefByName("house");
		// Lookup by name and lookup by the name's hash return the same stages object, so both
		// reach one stored definition.
		assertSame(dictHouse.getObject("stages"), DefsManager.getDefByHash(NSStringHash.getStringHash("house")).getObject("stages"));
		assertSame(Building.class, DefsManager.getClassByDef(dictHouse));
		assertTrue(DefsManager.getDefsOfClass("Vehicle", false).containsAll(List.of("car", "truck")));
		assertNull(DefsManager.getDefsOfClass("NoSuchGroup", false));

		// A random alternate: the original and each alternate both come up.
		HashSet<String> setPicked = new HashSet<String>();
		// Over 200 random picks, the test expects both tower and its alternate, house, to appear.
		for (int i = 0; i < 200; i++)
			setPicked.add(DefsManager.getNameByDef(DefsManager.getRandomAltDef(DefsManager.getDefByName("tower"))));
		assertEquals(new HashSet<String>(List.of("tower", "house")), setPicked);

		// The set list stops at the first missing set file; missions are named from one.
		assertEquals(2, DefsManager.getArrayOfAllSets().size());
		// Sets are counted from zero, but mission file names start at one, so set 1, mission 0 is
		// set2_mission1.plist.
		assertEquals("set2_mission1.plist", DefsManager.getNameForSet(1, 0));
		assertNull(DefsManager.getDefinitionForSet(0, 5));
	}

	@Test
	public void lockedBuildingsFallBackUntilTheirLevel()
	{
		launch();
		// Ruined mode is switched off before either map is built.
		GameLogic.m_fRuined = false;
		MapCoord coordPalace = MapCoord.make(10, 12);
		// With no lifetime score, the building at column 10, row 12 is one of two lower-scored
		// fallbacks, worth 150 or 100.
		int nScore = new MapLayer("downtown.map", false).getBuildingByCoord(coordPalace).m_nScore;
		assertTrue(nScore == 150 || nScore == 100);
		MainActivity.incrementScoreForLifetime(50000);
		// After 50000 more lifetime points, the same cell holds the building worth 300.
		assertEquals(300, new MapLayer("downtown.map", false).getBuildingByCoord(coordPalace).m_nScore);
	}
}
