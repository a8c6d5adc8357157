/*
 * Checks the map rules against a launched game: A* paths against breadth-first step counts, the
 * NSString hash on fixed values, coordinate and touch lookups, mission end conditions and weighted
 * picking. Map tests launch the game first so definitions are loaded, then build a MapLayer
 * directly. Tests set GameLogic's static fields themselves before checking them.
 */
package com.bellelix.fingerzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.bellelix.fingerzilla.Tile.TILE_FLAGS;

/** The rules the map rests on: hashes, coordinates, collision and paths. */
public class MapRulesTest extends GameTest
{
	private MapLayer loadMap(String strMap)
	{
		launch();
		// Cleared before the map is built, as the launched game may have left it set.
		GameLogic.m_fRuined = false;
		return new MapLayer(strMap, false);
	}

	/** Shortest step count by breadth-first search over the map's own neighbour rule. */
	private static int shortest(MapLayer layMap, MapCoord coordA, MapCoord coordB)
	{
		// Distances keyed by the coordinate's text; breadth-first order makes the first distance
		// stored for a cell its shortest.
		HashMap<String, Integer> mapDist = new HashMap<String, Integer>();
		ArrayDeque<MapCoord> queue = new ArrayDeque<MapCoord>();
		mapDist.put(coordA.toString(), 0);
		queue.add(coordA);
		while (!queue.isEmpty())
		{
			MapCoord coord = queue.poll();
			for (MapCoord coordNext : layMap.getAdjacentEmptyGroundTiles(coord, false, false, TILE_FLAGS.TF_NONE))
				if (mapDist.putIfAbsent(coordNext.toString(), mapDist.get(coord.toString()) + 1) == null)
					queue.add(coordNext);
		}
		// If B is never reached, get gives null and unboxing it to int throws.
		return mapDist.get(coordB.toString());
	}

	@Test
	public void pathAroundAWallIsAShortestOne()
	{
		MapLayer layMap = loadMap("ruins.map");
		Building[][] aGrid = ReflectionHelpers.getField(layMap, "mBuildingGrid");
		// Stage-2 houses go straight into the grid at column 4, rows 14 to 22, blocking the direct
		// way between A and B.
		int[][] aWall = { {4, 14}, {4, 15}, {4, 16}, {4, 17}, {4, 18}, {4, 19}, {4, 20}, {4, 21}, {4, 22} };
		for (int[] aCell : aWall)
		{
			Building wall = (Building) DefsManager.createFromDefinition(DefsManager.getDefByName("house"));
			wall.setStage(2);
			aGrid[aCell[0]][aCell[1]] = wall;
		}
		MapCoord coordA = MapCoord.make(1, 18), coordB = MapCoord.make(8, 18);
		ArrayList<MapCoord> arrPath = layMap.pathFromCoordA(coordA, coordB, false, TILE_FLAGS.TF_NONE);
		// A path longer than the breadth-first count, as from a needless detour round the wall,
		// fails here.
		assertEquals(shortest(layMap, coordA, coordB), arrPath.size());
	}

	@Test
	public void namesHashAsNSStringDoes()
	{
		// Empty: length 0 hashes nothing, and 0 + (0 << 0) is 0.
		assertEquals(0, NSStringHash.getStringHash(""));
		// "a": 1 × 257 + 97 = 354, then 354 + (354 << 1) = 1062.
		assertEquals(1062, NSStringHash.getStringHash("a"));
		assertEquals(-817920315, NSStringHash.getStringHash("grass"));
		assertEquals(1295209932, NSStringHash.getStringHash("node_water_end"));
		StringBuilder strLong = new StringBuilder();
		// 120 characters exceed 96, so three 32-character windows are hashed, starting at 0, 44
		// and 88.
		for (int i = 0; i < 120; i++)
			strLong.append((char) ('a' + i % 26));
		assertEquals(-1076847748, NSStringHash.getStringHash(strLong.toString()));
	}

	@Test
	public void coordinatesAndTouchesFindTheirTileAndBuilding()
	{
		MapLayer layMap = loadMap("downtown.map");
		// A tile's centre (half a tile above its bottom-centre position) maps back to its coordinate.
		for (MapCoord coord : new MapCoord[] { MapCoord.make(0, 0), MapCoord.make(3, 4), MapCoord.make(3, 5), MapCoord.make(11, 39) })
		{
			CGPoint point = Tile.getPositionForCoord(coord);
			point.y += Tile.getBaseHeight() / 2;
			assertEquals(coord.toString(), layMap.getMapTileColumnAndRow(point).toString());
			// The tile found by point must be the very object found by coordinate.
			assertSame(layMap.getGroundByCoord(coord), layMap.getGround(point));
		}
		// Below the last row there is no ground.
		assertEquals(null, layMap.getGround(Tile.getPositionForCoord(MapCoord.make(5, 41))));

		// A touch finds the building standing there; where two overlap, the one in front wins.
		Building house = layMap.getBuildingByCoord(MapCoord.make(2, 12));
		// The house must be in collision before a touch can find it.
		layMap.addBuildingToCollision(house);
		assertSame(house, layMap.getBuildingTouchedV2(CGPoint.make(128, -182)));
		Building front = (Building) DefsManager.createFromDefinition(DefsManager.getDefByName("house"));
		front.setStage(2);
		front.setAnchorPoint(0.5f, 0);
		front.setMapCoord(MapCoord.make(2, 14));
		layMap.addChild(front, Building.getZForCoord(front.getMapCoord()));
		layMap.addBuildingToCollision(front);
		assertSame(front, layMap.getBuildingTouchedV2(CGPoint.make(128, -182)));
		// A point far to the right of both houses hits nothing.
		assertEquals(null, layMap.getBuildingTouchedV2(CGPoint.make(700, -182)));

		// Path nodes are found by index, with and without a tag.
		assertSame(layMap.m_arrAllPathNodes.get(0), layMap.getPathNode(0, null));
		// The first road-tagged node exists in this map.
		assertNotNull(layMap.getPathNode(0, "road"));

		// A cell without a ground tile is no neighbour for a search by ground flag.
		MapCoord coordRoad = layMap.getPathNode(0, "road").getMapCoord();
		ArrayList<MapCoord> arrNear = layMap.getAdjacentEmptyGroundTiles(coordRoad, false, true, TILE_FLAGS.TF_ROAD);
		Tile[][] aGround = ReflectionHelpers.getField(layMap, "mGroundGrid");
		aGround[arrNear.get(0).column][arrNear.get(0).row] = null;
		// Clearing one neighbour's ground tile must drop exactly one cell from the list.
		assertEquals(arrNear.size() - 1, layMap.getAdjacentEmptyGroundTiles(coordRoad, false, true, TILE_FLAGS.TF_ROAD).size());
	}

	@Test
	public void missionsEndOnTheirConditions()
	{
		GameLogic.reset();
		GameLogic.m_flInitialCountdown = 60;
		GameLogic.m_fEndOnAllDestroyed = true;
		GameLogic.m_flWinScore = 0;
		GameLogic.m_flWinDistance = 0;
		assertFalse(GameLogic.isGameOver(59.9f, 100));
		// With a countdown of 60, a first argument of 60 ends the game and 59.9 does not.
		assertTrue(GameLogic.isGameOver(60, 100));
		GameLogic.m_flInitialCountdown = 0;
		// A countdown of 0 sets no time limit, even at 1000.
		assertFalse(GameLogic.isGameOver(1000, 100));

		GameLogic.m_nTotalBuildings = 3;
		GameLogic.m_nDestroyedCount = 2;
		assertFalse(GameLogic.isGameOver(0, 100));
		GameLogic.m_nDestroyedCount = 3;
		// With the flag on, ending needs all 3 buildings destroyed; 2 of 3 is not enough.
		assertTrue(GameLogic.isGameOver(0, 100));
		GameLogic.m_fEndOnAllDestroyed = false;
		// With the flag off, destroying everything does not end the game.
		assertFalse(GameLogic.isGameOver(0, 100));

		GameLogic.m_flWinScore = 3000;
		GameLogic.m_nScore = 2999;
		assertFalse(GameLogic.isGameOver(0, 100));
		GameLogic.m_nScore = 3000;
		// The score rule ends the game at exactly the win score, not one below it.
		assertTrue(GameLogic.isGameOver(0, 100));

		GameLogic.m_nScore = 0;
		GameLogic.m_flWinDistance = 500;
		assertFalse(GameLogic.isGameOver(4.9f, 100));
		// With a win distance of 500 and 100 as second argument, 5 ends the game and 4.9 does not.
		assertTrue(GameLogic.isGameOver(5, 100));
	}

	@Test
	public void vehiclesArePickedByTheirWeights()
	{
		Dictionary dictTable = new Dictionary();
		dictTable.put("car", 3);
		dictTable.put("truck", 1);
		dictTable.put("bus", 0);
		HashMap<String, Integer> mapPicked = new HashMap<String, Integer>();
		for (int i = 0; i < 1000; i++)
			mapPicked.merge(GameLogic.pickWeighted(dictTable, i / 1000.0), 1, Integer::sum);
		assertEquals(750, (int) mapPicked.get("car"));
		assertEquals(250, (int) mapPicked.get("truck"));
		assertEquals(null, mapPicked.get("bus"));
		// A null table picks nothing.
		assertEquals(null, GameLogic.pickWeighted(null, 0.5));
	}
}
