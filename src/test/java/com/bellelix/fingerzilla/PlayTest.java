package com.bellelix.fingerzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.bellelix.fingerzilla.Tile.TILE_FLAGS;

/** A mission played from New Game by taps and drags on the game's view. */
public class PlayTest extends GameTest
{
	/** From the main menu to the game of the given set and mission, through their buttons. */
	static GameScene startMission(String strSet, String strMission)
	{
		tap(button("title_new_game.png"));
		runUntil(() -> scene() instanceof ChapterScene, 5);
		tap(buttonWord(strSet));
		runUntil(() -> scene() instanceof MissionScene, 5);
		tap(buttonWord(strMission));
		runUntil(() -> scene() instanceof GameScene, 5);
		return (GameScene) scene();
	}

	/** Drags the map by (flDX, flDY) in steps, as a finger would. */
	static void drag(float flX, float flY, float flDX, float flDY)
	{
		touch(MotionEvent.ACTION_DOWN, flX, flY);
		for (int i = 1; i <= 10; i++)
		{
			touch(MotionEvent.ACTION_MOVE, flX + flDX * i / 10, flY + flDY * i / 10);
			run(0.016f);
		}
		touch(MotionEvent.ACTION_UP, flX + flDX, flY + flDY);
		run(1);
	}

	/** Scrolls the map until the point (layer coordinates) is on screen, then taps it. */
	static void tapOnMap(GameScene sceneGame, CGPoint pointMap)
	{
		CGPoint point = CGPoint.ccpAdd(sceneGame.mMovableLayer.getPosition(), pointMap);
		float flDX = MainActivity.SCREEN_MINOR / 2 - point.x, flDY = MainActivity.SCREEN_MAJOR / 2 - point.y;
		if (Math.abs(flDX) > MainActivity.SCREEN_MINOR / 3 || Math.abs(flDY) > MainActivity.SCREEN_MAJOR / 3)
			drag(MainActivity.SCREEN_MINOR / 2, MainActivity.SCREEN_MAJOR / 2, flDX, flDY);
		point = CGPoint.ccpAdd(sceneGame.mMovableLayer.getPosition(), pointMap);
		tapAt(point.x, point.y);
	}

	static ArrayList<Building> requiredBuildings(GameScene sceneGame)
	{
		ArrayList<Building> arrBuildings = new ArrayList<Building>();
		for (Building building : find(Building.class, sceneGame.mMovableLayer))
			if (building.m_fRequired)
				arrBuildings.add(building);
		return arrBuildings;
	}

	/** Knocks every required building of the map down to rubble; returns the stages knocked down. */
	static int smashAll(GameScene sceneGame)
	{
		int nStages = 0;
		for (Building building : requiredBuildings(sceneGame))
		{
			nStages += building.getStage();
			for (int i = 0; i < 10 && building.getStage() > 0; i++)
				tapOnMap(sceneGame, CGPoint.ccpAdd(building.getPosition(), CGPoint.make(0, 12)));
			assertEquals(0, building.getStage());
		}
		return nStages;
	}

	@Test
	public void aRuinedMissionIsPlayedToTheNewspaper()
	{
		launch();
		GameScene sceneGame = startMission("Downtown", "Picking Through the Ruins");
		assertTrue(GameLogic.m_fRuined);
		for (Building building : requiredBuildings(sceneGame))
			assertTrue(building.getStage() >= 1 && building.getStage() < building.getStageCount());

		// A drag scrolls the map; it stays clamped to the map's edges.
		CGPoint pointBefore = sceneGame.mMovableLayer.getPosition();
		drag(200, 200, -60, 40);
		assertTrue(sceneGame.mMovableLayer.getPosition().x < pointBefore.x);
		// A flick keeps the map sliding after the finger lifts.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 120, 90);
		touch(MotionEvent.ACTION_UP, 120, 90);
		CGPoint pointLifted = sceneGame.mMovableLayer.getPosition();
		run(0.5f);
		assertTrue(sceneGame.mMovableLayer.getPosition().x > pointLifted.x);
		drag(100, 100, 150, -150);
		drag(100, 100, 150, -150);
		assertEquals(0, sceneGame.mMovableLayer.getPosition().x, 0);
		assertEquals(MainActivity.SCREEN_MAJOR, sceneGame.mMovableLayer.getPosition().y, 0);

		// Victims walk from their start nodes; a tap on one eats it.
		runUntil(() -> !sceneGame.mMovableLayer.m_aPeople.isEmpty(), 5);
		run(2);
		Person person = sceneGame.mMovableLayer.m_aPeople.get(0);
		tapAt(worldCentre(person).x, worldCentre(person).y);
		assertEquals(1, GameLogic.getConsumeForClass(Person.class));
		assertNull(person.getParent());

		int nScoreBefore = GameLogic.m_nScore;
		int nStages = smashAll(sceneGame);
		assertEquals(nScoreBefore + nStages * 100, GameLogic.m_nScore, 50 * nStages);
		assertEquals(GameLogic.m_nTotalBuildings, GameLogic.m_nDestroyedCount);
		assertTrue(GameLogic.m_fGameOver);
		runUntil(() -> scene() instanceof EndGameScene, 5);
		assertTrue(texts().contains(MainActivity.getScoreString(MainActivity.getScoreForSet(0, 1))));
	}

	@Test
	public void harborVictimsSpawnAndFollowTheirGround()
	{
		launch();
		MainActivity.incrementScoreForLifetime(5000);
		GameScene sceneGame = startMission("Harbor", "Harbor Havoc");
		// The mission's startup settings: tint, text colour, music and the tab bar.
		assertEquals(222, GameLogic.m_colorSpawn.g);
		assertEquals(255, sceneGame.textScore.getColor().b);
		assertTrue(SoundManager.sMediaPlayer.isPlaying());
		assertEquals(4, find(C2DSprite.class, sceneGame).stream().filter(spr -> spr.getParent() == sceneGame).count());
		run(12);
		MapLayer layMap = sceneGame.mMovableLayer;
		assertTrue(GameLogic.getSpawnForClass(Vehicle.class) > 0 && GameLogic.getSpawnForClass(Flying.class) > 0 && GameLogic.getSpawnForClass(Sailing.class) > 0);
		assertTrue(GameLogic.countAlive(layMap, Sailing.class) <= GameLogic.m_nSailingMax);
		for (CCNode node : layMap.getChildren())
			if (node instanceof Vehicle || node instanceof Sailing)
			{
				MapCoord coord = layMap.getMapTileColumnAndRow(CGPoint.ccpAdd(node.getPosition(), CGPoint.make(0, 16)));
				TILE_FLAGS eGround = node instanceof Vehicle ? TILE_FLAGS.TF_ROAD : TILE_FLAGS.TF_WATER;
				assertTrue(node + " at " + coord, layMap.getGroundByCoord(coord).testFlag(eGround));
			}
		assertFalse(find(C2DSprite.class, sceneGame.layForeground).isEmpty());

		// An unlimited streaker without a frequency spawns once per update.
		Dictionary dictStreaker = new Dictionary();
		dictStreaker.put("image", "cloud");
		dictStreaker.put("spawn rect", "{{0, 380}, {10, 80}}");
		dictStreaker.put("velocity", "{1, 0}");
		dictStreaker.put("scale", 0.5);
		Spawner.loadStreakers(dictStreaker);
		int nStreakers = sceneGame.layStreakers.getChildren().size();
		Spawner.update(1);
		assertEquals(nStreakers + 1, sceneGame.layStreakers.getChildren().size());

		// A path node over a cell without ground is passed over.
		MapCoord coordFirst = layMap.m_arrAllPathNodes.get(0).getMapCoord();
		ReflectionHelpers.<Tile[][]>getField(layMap, "mGroundGrid")[coordFirst.column][coordFirst.row] = null;
		assertNotSame(layMap.m_arrAllPathNodes.get(0), layMap.getFirstPathNodeForFlag(TILE_FLAGS.TF_ROAD));
	}

	@Test
	public void aCountdownMissionEndsWhenItsTimeRunsOut()
	{
		launch();
		GameScene sceneGame = startMission("Downtown", "Downtown Rush Hour");
		assertEquals("60", sceneGame.textCountdown.getString());
		Spawner.m_timeActive = 58;
		run(1.2f);
		assertFalse(GameLogic.m_fGameOver);
		runUntil(() -> scene() instanceof EndGameScene, 4);
		// The spawner stops with the game.
		float flActive = Spawner.m_timeActive;
		run(3);
		assertEquals(flActive, Spawner.m_timeActive, 0);
	}
}
