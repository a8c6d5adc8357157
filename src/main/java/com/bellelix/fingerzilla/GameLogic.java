package com.bellelix.fingerzilla;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.types.ccColor3B;

import com.bellelix.fingerzilla.MapLayer.ENodeType;
import com.bellelix.fingerzilla.Tile.TILE_FLAGS;

/**
 * Static state of the mission being played: settings from Spawner, tallies, spawning of victims
 * and the end conditions.
 */
class GameLogic
{
	static ccColor3B m_colorSpawn = ccColor3B.ccc3(255, 255, 255);
	static boolean m_fRuined, m_fGameOver, m_fEndOnAllDestroyed, m_fDoScoreBuildings;
	static boolean m_fReduceReward, m_fCanDestroyBuildings, m_fUseMutationPack;
	static float m_flWinScore, m_flWinDistance, m_flInitialCountdown;

	static int m_nVictimsMax, m_nVehiclesMax, m_nFlyingMax, m_nSailingMax;
	static float m_timeVehiclesDelay, m_timeFlyingDelay, m_timeSailingDelay;
	static float s_timeVehicles, s_timeFlying, s_timeSailing;
	static Dictionary m_dictVehicleTable;
	static String m_strCombo;
	static Dictionary m_dictNames = new Dictionary();

	static int m_nScore, m_nDestroyedCount, m_nDamagedCount, m_nTotalBuildings;
	static int m_nMaxPeopleFleeing, m_nMaxActiveFires;
	// Buildings damaged and not yet destroyed
	static ArrayList<Building> m_arrFires = new ArrayList<Building>();
	static HashMap<Class, Integer> s_mapConsume = new HashMap<Class, Integer>();
	static HashMap<Class, Integer> s_mapSpawn = new HashMap<Class, Integer>();

	static void reset()
	{
		m_nScore = 0;
		m_nDestroyedCount = 0;
		m_nDamagedCount = 0;
		m_nTotalBuildings = 0;
		m_nMaxPeopleFleeing = 0;
		m_nMaxActiveFires = 0;
		s_timeVehicles = s_timeFlying = s_timeSailing = 0;
		m_arrFires.clear();
		s_mapConsume.clear();
		s_mapSpawn.clear();
		m_strCombo = null;
		m_dictNames = new Dictionary();
		m_fGameOver = false;
	}

	static void setVehicleTable(Dictionary dictTable)
	{
		m_dictVehicleTable = dictTable;
	}

	static void setCombo(String strCombo)
	{
		m_strCombo = strCombo;
	}

	static void addBasicNames(Dictionary dictNames)
	{
		m_dictNames.addEntries(dictNames);
	}

	static int getConsumeForClass(Class c)
	{
		Integer nCount = s_mapConsume.get(c);
		return (nCount == null) ? 0 : nCount;
	}

	static int getSpawnForClass(Class c)
	{
		Integer nCount = s_mapSpawn.get(c);
		return (nCount == null) ? 0 : nCount;
	}

	static void addConsume(Class c)
	{
		s_mapConsume.put(c, getConsumeForClass(c) + 1);
	}

	/**
	 * Name picked from a table of name → weight: flRoll (0 ≤ roll < 1) times the total weight
	 * falls into one name's share, in the table's iteration order. Null for no table or no weight.
	 */
	static String pickWeighted(Dictionary dictWeights, double flRoll)
	{
		if (dictWeights == null)
		{
			return null;
		}
		double flTotal = 0;
		for (String strName : dictWeights)
		{
			flTotal += dictWeights.getDouble(strName, 0);
		}
		double flLeft = flRoll * flTotal;
		String strLastPick = null;
		for (String strName : dictWeights)
		{
			double flWeight = dictWeights.getDouble(strName, 0);
			if (flWeight > 0)
			{
				strLastPick = strName;
				if (flLeft < flWeight)
				{
					break;
				}
				flLeft -= flWeight;
			}
		}
		return strLastPick;
	}

	static String pickRandom(List<String> arrNames)
	{
		if ((arrNames == null) || arrNames.isEmpty())
		{
			return null;
		}
		return arrNames.get((int)(Math.random() * arrNames.size()));
	}

	/**
	 * Over when the countdown runs out, every required building is destroyed (if that ends the
	 * mission), the win score is reached or the win distance (time · multiplier) is reached.
	 */
	static boolean isGameOver(float flTimeActive, float flDistMult)
	{
		return ((m_flInitialCountdown > 0) && (flTimeActive >= m_flInitialCountdown))
			|| (m_fEndOnAllDestroyed && (m_nTotalBuildings > 0) && (m_nDestroyedCount >= m_nTotalBuildings))
			|| ((m_flWinScore > 0) && (m_nScore >= m_flWinScore))
			|| ((m_flWinDistance > 0) && (flTimeActive * flDistMult >= m_flWinDistance));
	}

	static int countAlive(MapLayer layMap, Class c)
	{
		int nCount = 0;
		for (ArrayList<Person> arrList : new ArrayList[] { layMap.m_aPeople, layMap.m_aFlying })
		{
			for (Person person : arrList)
			{
				if ((person.getClass() == c) && (person.m_nHitsToKill > 0))
				{
					nCount++;
				}
			}
		}
		return nCount;
	}

	/**
	 * Puts a victim of that definition on a random start node of its "path" tag, heading for a
	 * random end node of that tag: along the A* path over its "ground", or straight when flying.
	 */
	static boolean spawnVictim(MapLayer layMap, String strDef)
	{
		Dictionary dictDef = (strDef == null) ? null : DefsManager.getDefByName(strDef);
		if (dictDef == null)
		{
			return false;
		}
		String strPath = dictDef.getString("path", null);
		if ((strPath != null) && (layMap.m_dictCanPath.getBuildingArray(strPath) == null))
		{
			return false;
		}
		Building nodeStart = layMap.getRandomPathNodeOfType(strPath, ENodeType.ENT_START);
		Building nodeEnd = layMap.getRandomPathNodeOfType(strPath, ENodeType.ENT_END);
		if ((nodeStart == null) || (nodeEnd == null))
		{
			return false;
		}
		ArrayList<MapCoord> arrPath;
		if (Flying.class.equals(DefsManager.getClassByDef(dictDef)))
		{
			arrPath = new ArrayList<MapCoord>(1);
			arrPath.add(nodeEnd.getMapCoord());
		}
		else
		{
			String strGround = dictDef.getString("ground", null);
			TILE_FLAGS eGround = (strGround == null) ? TILE_FLAGS.TF_NONE : TILE_FLAGS.valueOf(strGround);
			arrPath = layMap.pathFromNodeA(nodeStart, nodeEnd, false, eGround);
			if ((arrPath == null) || arrPath.isEmpty())
			{
				return false;
			}
		}
		Person person = (Person)DefsManager.createFromDefinition(dictDef);
		if (person == null)
		{
			return false;
		}
		person.setScale(Spawner.m_flScaleBase);
		layMap.addPerson(person, nodeStart.getMapCoord());
		person.walkPath(arrPath);
		s_mapSpawn.put(person.getClass(), getSpawnForClass(person.getClass()) + 1);
		return true;
	}

	// Spawns once the timer has reached the delay and fewer than nMax live; returns the new timer
	static float spawnTimed(MapLayer layMap, Class c, int nMax, float flTimer, float flDelay, String strDef)
	{
		if ((flTimer >= flDelay) && (countAlive(layMap, c) < nMax) && spawnVictim(layMap, strDef))
		{
			return 0;
		}
		return flTimer;
	}

	// The game update, each frame while playing
	static void update(float flDeltaTime)
	{
		GameScene sceneGame = MainActivity.getGameScene();
		if (m_fGameOver || (sceneGame == null))
		{
			return;
		}
		MapLayer layMap = sceneGame.mMovableLayer;

		spawnTimed(layMap, Person.class, m_nVictimsMax, 0, 0, pickRandom(DefsManager.getDefsOfClass("Person", false)));
		m_nMaxPeopleFleeing = Math.max(m_nMaxPeopleFleeing, countAlive(layMap, Person.class));
		s_timeVehicles = spawnTimed(layMap, Vehicle.class, m_nVehiclesMax, s_timeVehicles + flDeltaTime,
				m_timeVehiclesDelay, pickWeighted(m_dictVehicleTable, Math.random()));
		s_timeFlying = spawnTimed(layMap, Flying.class, m_nFlyingMax, s_timeFlying + flDeltaTime,
				m_timeFlyingDelay, pickRandom(DefsManager.getDefsOfClass("Flying", false)));
		s_timeSailing = spawnTimed(layMap, Sailing.class, m_nSailingMax, s_timeSailing + flDeltaTime,
				m_timeSailingDelay, pickRandom(DefsManager.getDefsOfClass("Sailing", false)));

		m_fGameOver = isGameOver(Spawner.m_timeActive, Spawner.getTimeToDistGCMult());
	}
}
