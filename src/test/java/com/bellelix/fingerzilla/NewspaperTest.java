/*
 * Tests of the end-of-mission newspaper, EndGameScene. The first plays a real mission through
 * PlayTest's helpers and checks the page's texts, the stored best, lifetime and token values, and
 * the leaderboard submission. The second builds the scene directly over preset scores to check
 * reward division, level-up text, headline choice and the leaderboard's lower bound. heyzap()
 * lists the leaderboard stub's log messages in order, so a test can look for one line or compare
 * counts before and after a call.
 */
package com.bellelix.fingerzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The newspaper after a mission: results, records, leaderboards and the way back. */
public class NewspaperTest extends GameTest
{
	private static List<String> heyzap()
	{
		List<String> arrLogs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Heyzap"))
			arrLogs.add(item.msg);
		return arrLogs;
	}

	@Test
	public void thePlayedMissionIsReportedRecordedAndLeftByTheCorner()
	{
		launch();
		GameScene sceneGame = PlayTest.startMission("Downtown", "Picking Through the Ruins");
		PlayTest.smashAll(sceneGame);
		// The score is taken before the scene changes and is the figure every later check compares
		// against.
		int nScore = GameLogic.m_nScore;
		runUntil(() -> scene() instanceof EndGameScene, 5);
		EndGameScene sceneEnd = (EndGameScene) scene();

		List<String> arrTexts = texts();
		// The dateline must be today's date in the device's long date format.
		assertTrue(arrTexts.contains(DateFormat.getDateInstance(DateFormat.LONG).format(Calendar.getInstance().getTime())));
		assertTrue(arrTexts.contains("CITY IN RUINS!"));
		assertTrue(arrTexts.contains("Buildings Totally Destroyed:"));
		assertFalse(arrTexts.contains("Sailboats Sunk:"));
		// This mission's best is stored under set 0, mission 1, and equals the lifetime total
		// because it is the only score so far.
		assertEquals(nScore, MainActivity.getScoreForSet(0, 1));
		assertEquals(nScore, MainActivity.getScoreForLifetime());
		// The token pool gains one only when the score reaches 1000.
		assertEquals(nScore >= 1000 ? 1 : 0, (int) UtilityManager.getContentFloatForKey("FingerzillaTokensPool"));
		assertEquals(GameLogic.m_nDestroyedCount, MainActivity.getLifetimeAchievement("FZLifetimeBuildingsDestroy"));

		run(0.5f);
		// The whole log is the failure message, so a mismatch shows what was actually submitted.
		assertTrue(heyzap().toString(), heyzap().contains("submitScore " + nScore + " (" + MainActivity.getScoreString(nScore) + " points) to board WCU"));

		tap(button("newspaper_corner.png"));
		runUntil(() -> scene() instanceof MissionScene, 5);
		assertTrue(texts().contains("Best: " + MainActivity.getScoreString(nScore)));
	}

	@Test
	public void rewardsRecordsHeadlinesAndLevelsFollowTheirRules()
	{
		launch();
		// Set 0, mission 0 already has a best of 10000 and two counted runs, so this scene reports
		// the third run with a reduced reward.
		MainActivity.s_nSet = 0;
		MainActivity.s_nMission = 0;
		MainActivity.setScoreForSet(0, 0, 10000);
		MainActivity.incrementCountForSet(0, 0);
		MainActivity.incrementCountForSet(0, 0);
		GameLogic.reset();
		GameLogic.m_nScore = 9000;
		GameLogic.m_fReduceReward = true;
		EndGameScene sceneEnd = new EndGameScene();
		CCDirector.sharedDirector().replaceScene(sceneEnd);
		run(0.5f);

		// The third run's reward is divided by three; the better stored best stays.
		assertEquals(3000, MainActivity.getScoreForLifetime());
		assertEquals(10000, MainActivity.getScoreForSet(0, 0));
		// That crossed into level 1: its title and what it unlocks.
		assertTrue(texts().contains("Stomper"));
		assertTrue(texts().contains("Congratulations! You are now level 2 and can explore a new map!\u2028\u2028New: Harbor"));

		// Zero totals give the first headline; everything destroyed gives the last.
		assertEquals("Monster Yawns, City Shrugs", sceneEnd.getHeadlineForStyle("standard", 0));
		assertEquals("Traffic Flows Normally", sceneEnd.getHeadlineForStyle("vehicles", 0));
		GameLogic.m_nTotalBuildings = 4;
		GameLogic.m_nDamagedCount = 4;
		GameLogic.m_nDestroyedCount = 4;
		assertEquals("CITY IN RUINS!", sceneEnd.getHeadlineForStyle("standard", 0));
		// A style with no headlines gives the placeholder text.
		assertEquals("Placeholder", sceneEnd.getHeadlineForStyle("no such style", 0));

		// Scores below 1 never reach the leaderboard.
		int nSubmitted = heyzap().size();
		// setHighScore is called directly; each submission adds one log line, so an unchanged
		// count means nothing was sent.
		OFManager.sharedOFManager().setHighScore(0, "WCU");
		assertEquals(nSubmitted, heyzap().size());
		OFManager.sharedOFManager().setHighScore(1, "WCU");
		assertEquals(nSubmitted + 1, heyzap().size());
	}
}
