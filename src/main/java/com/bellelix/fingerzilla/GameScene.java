/*
 * Builds and runs one mission. The constructor registers the scene with MainActivity, loads the
 * mission through Spawner and puts the map layer between a streaker layer behind and a foreground
 * layer in front. It adds each building on the map to collision and then builds the HUD. onEnter
 * starts Spawner and a per-frame updateGame, which advances GameLogic and the HUD until the game
 * is over; the end screen follows one second later. mapTouch turns a touch into hits and changes
 * the shared tallies in GameLogic. cleanup undoes the Spawner start and the registration.
 */
package com.bellelix.fingerzilla;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * The mission being played: streakers behind, the map, foreground streakers, HUD and tab bar.
 */
public class GameScene extends MapScene
{
	CCLayer layStreakers;
	CCLayer layForeground;
	C2DText textScore;
	C2DText textCountdown;

	public GameScene()
	{
		// Registered first, so GameLogic.update can reach this scene's map through
		// MainActivity.getGameScene.
		MainActivity.setGameScene(this);
		layStreakers = CCLayer.node_2();
		addChild(layStreakers, 0);
		layForeground = CCLayer.node_2();
		addChild(layForeground, 2);

		// Has to come before the map and the HUD, which read the map name from Spawner's startup
		// dictionary and the countdown from GameLogic.
		Spawner.loadMissionWithFile(DefsManager.getNameForSet(MainActivity.s_nSet, MainActivity.s_nMission));
		mMovableLayer = new MapLayer(Spawner.m_dictStartup.getString("map", null), false);
		addChild(mMovableLayer, 1);
		// Puts the map's top left (x 0, y 0, with the map drawn downward) at the screen's top
		// left, within the clamping of setMapPosition.
		setMapPosition(0, MainActivity.SCREEN_MAJOR);
		for (CCNode node : mMovableLayer.getChildren())
		{
			if (node instanceof Building)
			{
				mMovableLayer.addBuildingToCollision((Building)node);
			}
		}

		// HUD: score top left, time left top right
		ccColor3B colorText = UtilityManager.getColor(Spawner.m_strTextColor);
		// The font scales with screen width against 320. At 640 px it is 40, and each margin is
		// half that, 20.
		float flSize = 20.0f * MainActivity.SCREEN_MINOR / 320.0f;
		textScore = new C2DText("0", "futura", flSize);
		textScore.setAnchorPoint(0, 1);
		textScore.setPosition(flSize / 2, MainActivity.SCREEN_MAJOR - flSize / 2);
		textScore.setColor(colorText);
		addChild(textScore, 3);
		if (GameLogic.m_flInitialCountdown > 0)
		{
			textCountdown = new C2DText("", "futura", flSize);
			textCountdown.setAnchorPoint(1, 1);
			textCountdown.setPosition(MainActivity.SCREEN_MINOR - flSize / 2, MainActivity.SCREEN_MAJOR - flSize / 2);
			textCountdown.setColor(colorText);
			addChild(textCountdown, 3);
		}
		updateHUD();
	}

	// The mutation pack's tab bar along the bottom (display only)
	void initTabbar()
	{
		int nTabs = 4;
		float flWidth = MainActivity.SCREEN_MINOR / nTabs;
		for (int i = 0; i < nTabs; i++)
		{
			C2DSprite sprTab = new C2DSprite("tab.png");
			sprTab.setAnchorPoint(0.5f, 0);
			sprTab.setScale(flWidth / sprTab.getContentSize().width);
			sprTab.setPosition(flWidth * (i + 0.5f), 0);
			addChild(sprTab, 3);
		}
	}

	void updateHUD()
	{
		textScore.setString(MainActivity.getScoreString(GameLogic.m_nScore));
		if (textCountdown != null)
		{
			// Time left is clamped at 0 and rounded up. With 2.1 s left it shows 3, and it shows 0
			// only once the time has run out.
			float flLeft = Math.max(0, GameLogic.m_flInitialCountdown - Spawner.m_timeActive);
			textCountdown.setString(String.valueOf((int)Math.ceil(flLeft)));
		}
	}

	/**
	 * A touch on the map (GL coords): a live victim under it (flyers first) loses a hit and at 0
	 * is eaten; else the building under it drops a stage.
	 */
	void mapTouch(CGPoint location)
	{
		if (GameLogic.m_fGameOver)
		{
			return;
		}
		Person person = mMovableLayer.getPersonTouched(location, true);
		if (person == null)
		{
			person = mMovableLayer.getPersonTouched(location, false);
		}
		if (person != null)
		{
			// Each touch removes one hit. The victim is scored and removed only when its count
			// reaches 0, so one with 3 hits needs 3 touches.
			if (--person.m_nHitsToKill <= 0)
			{
				GameLogic.addConsume(person.getClass());
				GameLogic.m_nScore += person.m_nScore;
				SoundManager.playSound("squish");
				person.removeFromMap();
			}
			return;
		}

		Building building = mMovableLayer.getBuildingTouchedV2(location);
		// Rubble (stage 0), and missions that do not allow destroying, take no damage.
		if ((building == null) || !GameLogic.m_fCanDestroyBuildings || (building.getStage() < 1))
		{
			return;
		}
		building.setStage(building.getStage() - 1);
		// Each stage lost adds the building's score. A building three stages above rubble can pay
		// out three times.
		GameLogic.m_nScore += building.m_nScore;
		// This block runs on the first hit only. It counts a required building as damaged, sets it
		// alight, adds it to the fires and keeps the peak number of fires.
		if (!building.m_fDamaged)
		{
			building.m_fDamaged = true;
			if (building.m_fRequired)
			{
				GameLogic.m_nDamagedCount++;
			}
			building.setBurning(true);
			GameLogic.m_arrFires.add(building);
			GameLogic.m_nMaxActiveFires = Math.max(GameLogic.m_nMaxActiveFires, GameLogic.m_arrFires.size());
		}
		// At rubble the fire goes out and the building leaves the fire list. Required buildings
		// count toward the all-destroyed end. A one-stage building is added and removed in the
		// same touch.
		if (building.getStage() == 0)
		{
			if (building.m_fRequired)
			{
				GameLogic.m_nDestroyedCount++;
			}
			building.setBurning(false);
			GameLogic.m_arrFires.remove(building);
			SoundManager.playSound("building_destroyed");
		}
		else
		{
			SoundManager.playSound("building_hit");
		}
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		Spawner.startUpdates();
		schedule("updateGame");
	}

	public void updateGame(float flDeltaTime)
	{
		// Once the game is over, updates stop, so endGame is scheduled only once.
		if (GameLogic.m_fGameOver)
		{
			return;
		}
		GameLogic.update(flDeltaTime);
		updateHUD();
		if (GameLogic.m_fGameOver)
		{
			performSelector("endGame", null, 1.0f);
		}
	}

	public void endGame()
	{
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.5f, new EndGameScene(), ccColor3B.ccc3(0, 0, 0)));
	}

	public void back(Object snIgnore)
	{
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.5f,
				MissionScene.createMissionScene(MainActivity.getSet()), ccColor3B.ccc3(0, 0, 0)));
	}

	@Override
	public void cleanup()
	{
		// Stops Spawner, pairing with startUpdates in onEnter. Clearing the registration makes
		// GameLogic.update return early.
		Spawner.stopUpdates();
		MainActivity.setGameScene(null);
		super.cleanup();
	}
}
