package com.bellelix.fingerzilla;

import java.util.ArrayList;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.utils.PlistParser;

/**
 * Holds static mission state. It copies a mission's "startup" settings into GameLogic and spawns
 * streaker sprites that cross the screen on per-entry timers.
 */
public class Spawner
{
	enum CLASS_TYPE 
	{
		CT_UNIT,
		CT_Plane,
	};

	class BaseEntry
	{
		float		flTime;
		int		    dwOperation;
		Dictionary	dictEntry;
	};

	static final String STREAKER_ENTRY_IMAGE         = "image";
	static final String STREAKER_ENTRY_SCALE         = "scale";
	static final String STREAKER_ENTRY_SCALE_DELTA   = "scale delta";
	static final String STREAKER_ENTRY_RECT          = "spawn rect";
	static final String STREAKER_ENTRY_VELOCITY      = "velocity";
	static final String STREAKER_ENTRY_FREQUENCY     = "frequency";
	static final String STREAKER_ENTRY_FREQUENCY_DELTA = "frequency delta";
	static final String STREAKER_ENTRY_FREQUENCY_GEN_1 = "gen1 frequency";
	static final String STREAKER_ENTRY_FREQUENCY_DELTA_GEN_1 = "gen1 frequency delta";
	static final String STREAKER_ENTRY_COUNT			= "count";
	static final String STREAKER_ENTRY_COUNT_GEN_1      = "gen1 count";
	static final String STREAKER_ENTRY_DISTANCE_CUE     = "distance cue";
	static final String STREAKER_ENTRY_NEAR            = "near";
	static final String STREAKER_ENTRY_FAR              = "far";
	static final String STREAKER_ENTRY_ZBONUS           = "z bonus";
	/**
	 * flTime counts down to the next spawn. An nStreakCount of -1 means unlimited, and 0 means the
	 * entry is finished.
	 */
	static class StreakerEntry
	{
		String strImage;
		CGRect rectSpawn;
		CGPoint vVelocity;
		Dictionary dictImage;
		float flFrequency;
		float flFrequencyDelta;
		int nStreakCount;

		// Frequency Holder
		float flTime;

		float flScale, flScaleDelta;
		boolean fDistanceCue, fNear, fFar;
		float flZBonus;
	};

	static ArrayList<StreakerEntry> m_arrStreakerEntries;		// Store a list of streaker entries.

	static boolean                  m_fPauseForTrigger;
	static float					m_timeActive, m_timeEnd;
	static String                   m_strTrigger;

	static Dictionary               m_dictStartup;

	static String                   m_strTextColor;
	static float                    m_flDistanceDivisor;
	static float					m_flScaleBase;				// Universal scale-up for visual items.

	/**
	 * The scheduler calls "update" on this object by name, so the method must stay public with one
	 * float parameter.
	 */
	static Object scheduleCallback = new Object() 
	{
		public void update(float deltaTime)
		{
			Spawner.update(deltaTime);
		}
	};

	static void init()
	{
		m_flScaleBase = 1.0f;
		m_flDistanceDivisor = 1.0f;
		
		reset();
	}

	static void startUpdates()
	{	
		// Fires about once per second rather than every frame, and starts unpaused.
		CCScheduler.sharedScheduler().schedule("update", scheduleCallback, 1.0f, false);
	}

	static void stopUpdates()
	{	
		CCScheduler.sharedScheduler().unschedule("update", scheduleCallback);
	}

	static boolean isDone()
	{
		return false;
	}

	static void reset()
	{
		m_timeActive = 0.0f;
		m_dictStartup = null;
	}

	static float sflTriggerTime = 0.0f;	
	static void updateStreakers(float flDeltaTime)
	{
		if (m_arrStreakerEntries != null && m_arrStreakerEntries.size() != 0)
		{
			for (StreakerEntry streakerEntry : m_arrStreakerEntries)
			{
				// Zero out when the streak count all happens.
				if (streakerEntry.nStreakCount != 0)
				{
					// Each spawn adds the next interval to the timer, keeping the overshoot, so the
					// loop below repeats while the time stays under 0.000001. An unlimited entry
					// with zero frequency and zero delta spawns once per update.
					streakerEntry.flTime -= flDeltaTime;
					// Loop in case the delta time covers several spawns.
					while (streakerEntry.flTime < 0.000001f && streakerEntry.nStreakCount != 0)
					{
						// Don't edit the rectSpawn.. take a copy.
						CGPoint pointSpawn = CGPoint.make(streakerEntry.rectSpawn.origin.x, streakerEntry.rectSpawn.origin.y);
						CGSize	sizeSpawn = streakerEntry.rectSpawn.size;

						pointSpawn.x += sizeSpawn.width * Math.random();
						pointSpawn.y += sizeSpawn.height * Math.random();

						final C2DSprite sprSpawn = (C2DSprite) DefsManager.createFromDefinition(streakerEntry.dictImage);	
						GameScene sceneGame = MainActivity.getGameScene();

						ccColor3B colorSpawn = GameLogic.m_colorSpawn;
						// Scale is drawn from [scale, scale + scale delta).
						float flScale = (float)(streakerEntry.flScale + Math.random() * streakerEntry.flScaleDelta);
						sprSpawn.setScale(flScale);
						
						if (streakerEntry.fDistanceCue)
						{
							// This is the ratio of this scale to the largest possible one, e.g.
							// scale 0.5, delta 0.5 and a roll of 0.75 give 0.75. Smaller sprites
							// therefore come out darker.
							float flDistanceCue = flScale / (streakerEntry.flScale + streakerEntry.flScaleDelta);
							sprSpawn.setColorChildren(true);
							if (streakerEntry.fNear)
							{ 
								// Each channel is lifted halfway to white before the cue scales
								// it, e.g. 200 becomes 227.
								ccColor3B colorLightTint = ccColor3B.ccc3(colorSpawn.r / 2 + 127, colorSpawn.g / 2 + 127, colorSpawn.b / 2 + 127);
								sprSpawn.setColor(ccColor3B.ccc3((int)(colorLightTint.r * flDistanceCue), (int)(colorLightTint.g * flDistanceCue), (int)(colorLightTint.b * flDistanceCue)));
							} 
							else
							{
								// Gotta do a half-scale multiply.
								sprSpawn.setColor(ccColor3B.ccc3((int)(colorSpawn.r * flDistanceCue / 2.0f), (int)(colorSpawn.g * flDistanceCue / 2.0f), (int)(colorSpawn.b * flDistanceCue / 2.0f)));
							}
						}

						// TODO - determine on the y-rect/screen-positon whether to have near or far?
						if (streakerEntry.fNear) 
						{
							// Larger sprites draw above smaller ones, e.g. scale 0.75 gives z 191.
							// Far sprites also add the z bonus.
							sceneGame.layForeground.addChild(sprSpawn, (int)(flScale * 255));
						} else 
						{
							sceneGame.layStreakers.addChild(sprSpawn, (int)(flScale * 255 + streakerEntry.flZBonus));
						}

						// The velocity below grows in proportion to scale, so "scale" must be
						// nonzero or it divides by zero.
						sprSpawn.setPosition(pointSpawn);

						// Velocity adjustments based on scale.
						CGPoint vVelocity = CGPoint.ccpMult(streakerEntry.vVelocity, 60.0f * (flScale / streakerEntry.flScale));
						// Have to handle directional 0s on velocity. If the velocity is 0 in one direction.. treat that as a skip on the compare.
						float flTimeX = Math.abs(MainActivity.SCREEN_MAJOR / vVelocity.x);
						if (Math.abs(vVelocity.x) < 0.000001f) flTimeX = 0.0f;
						float flTimeY = Math.abs(MainActivity.SCREEN_MINOR / vVelocity.y);
						if (Math.abs(vVelocity.y) < 0.000001f) flTimeY = 0.0f;
						// Each moving axis gives a time to cross the screen, e.g. 480 / 120 = 4
						// seconds, and the slower axis wins. If both components are zero, the time
						// is 0 and the sprite is removed at once.
						float flTime = Math.max(flTimeX, flTimeY);

						CGPoint vDelta = CGPoint.ccpMult(vVelocity, flTime);
						// The sprite keeps the same speed over three times the crossing distance,
						// and suicideC2DSprite then removes it.
						CCMoveBy animMove = CCMoveBy.action_3(3.0f * flTime, CGPoint.ccpMult(vDelta, 3.0f));
						CCCallFunc animDie = CCCallFunc.action(sprSpawn, "suicideC2DSprite");
						CCAction animSequence = CCSequence.actions(animMove, animDie);
						sprSpawn.runAction(animSequence);

						// Restart timers
						streakerEntry.flTime += (float)(streakerEntry.flFrequency + Math.random() * streakerEntry.flFrequencyDelta);

						// Unlimited entries stay at -1.
						if (streakerEntry.nStreakCount > 0)
						{
							streakerEntry.nStreakCount--;
						}
						else if (streakerEntry.flFrequency + streakerEntry.flFrequencyDelta <= 0.0f) break;
					}
				}
			}
		}
	}

	/**
	 * 100 divided by the distance divisor, e.g. 4 gives 25. A divisor near zero falls back to 100.
	 */
	static float getTimeToDistGCMult()
	{
		float flTimeToDistGCMult;
		if (m_flDistanceDivisor < 0.000001f)
		{
			flTimeToDistGCMult = 100.0f;
		}
		else
		{
			flTimeToDistGCMult = (100.0f / m_flDistanceDivisor);
		}
		return flTimeToDistGCMult;
	}

	static void update(float flDeltaTime) 
	{	
		// Deltas over two seconds are dropped entirely and are not added to the active time.
		if (flDeltaTime > 2.0f) return;

		m_timeActive += flDeltaTime;			

		updateStreakers(flDeltaTime);
	}

	/**
	 * Entries without "image" are skipped. Call this only through loadStreakers, which creates the
	 * list it appends to.
	 */
	static void parseStreakers(Dictionary dictStreakers)
	{
		// Definitions are authored for 320x480, so x scales by SCREEN_MINOR / 320 and y by
		// SCREEN_MAJOR / 480. For example, 480x800 gives 1.5 and about 1.67.
		float flScaleAdjustY = MainActivity.SCREEN_MAJOR / 480.0f;
		float flScaleAdjustX = MainActivity.SCREEN_MINOR / 320.0f;

		// "image"
		String strImage = dictStreakers.getString(STREAKER_ENTRY_IMAGE, null);
		if (strImage != null)
		{
			StreakerEntry streakerEntry = new StreakerEntry();

			streakerEntry.strImage = strImage;
			streakerEntry.dictImage = DefsManager.getDefByName(streakerEntry.strImage);

			// Get spawn rect, have to adjust screen size if only 320x480
			String strSpawn = dictStreakers.getString(STREAKER_ENTRY_RECT, null);
			streakerEntry.rectSpawn = CGRect.fromString(strSpawn);
			streakerEntry.rectSpawn = CGRect.make
			(
					streakerEntry.rectSpawn.origin.x * flScaleAdjustX,
					streakerEntry.rectSpawn.origin.y * flScaleAdjustY,
					streakerEntry.rectSpawn.size.width * flScaleAdjustX,
					streakerEntry.rectSpawn.size.height * flScaleAdjustY
			);

			// "velocity" NEEDS to have the SCREEN_MINOR scale applied for proper appearances!!!
			String strVelocity = dictStreakers.getString(STREAKER_ENTRY_VELOCITY, null);
			streakerEntry.vVelocity = CGPoint.fromString(strVelocity);
			// Both velocity components use the x factor.
			streakerEntry.vVelocity = CGPoint.ccpMult(streakerEntry.vVelocity, flScaleAdjustX);

			// "frequency" and "frequency delta"
			streakerEntry.flFrequency = dictStreakers.getFloat(STREAKER_ENTRY_FREQUENCY, 0.0f);
			streakerEntry.flFrequencyDelta = dictStreakers.getFloat(STREAKER_ENTRY_FREQUENCY_DELTA, 0.0f);
			streakerEntry.nStreakCount = dictStreakers.getInt(STREAKER_ENTRY_COUNT, 0);

			// scale and scale delta
			streakerEntry.flScale = dictStreakers.getFloat(STREAKER_ENTRY_SCALE, 0.0f);
			streakerEntry.flScaleDelta = dictStreakers.getFloat(STREAKER_ENTRY_SCALE_DELTA, 0.0f);

			// Generate the first time.
			streakerEntry.flTime = (float)(streakerEntry.flFrequency + Math.random() * streakerEntry.flFrequencyDelta);

			// A count below 1 means spawn without limit.
			if (streakerEntry.nStreakCount < 1) streakerEntry.nStreakCount = -1;

			// Set tints based on position.
			streakerEntry.fDistanceCue = dictStreakers.getBoolean(STREAKER_ENTRY_DISTANCE_CUE, false);
			streakerEntry.fNear = dictStreakers.getBoolean(STREAKER_ENTRY_NEAR, false);
			streakerEntry.fFar = dictStreakers.getBoolean(STREAKER_ENTRY_FAR, false);
			streakerEntry.flZBonus = dictStreakers.getFloat(STREAKER_ENTRY_ZBONUS, 0.0f);

			m_arrStreakerEntries.add(streakerEntry);
		}
	}

	static void loadStreakers(Object obStreakers)
	{
		if (m_arrStreakerEntries == null)
		{
			m_arrStreakerEntries = new ArrayList();
		}

		// "streakers" can be a dictionary or an array of dictionaries.
		if (obStreakers instanceof ArrayList)
		{
			@SuppressWarnings("unchecked")
			ArrayList<Dictionary> arrStreakers = (ArrayList<Dictionary>)obStreakers;

			for (Dictionary dictStreakers : arrStreakers)
			{
				parseStreakers(dictStreakers);
			}
		}
		else
		{
			// Anything that is not a list is cast to Dictionary.
			Dictionary dictStreakers = (Dictionary)obStreakers;

			parseStreakers(dictStreakers);
		}
	}

	static void setupVictims(Dictionary dictSetup)
	{
		GameLogic.m_nVictimsMax = dictSetup.getInt("victims max", 10);
		GameLogic.m_nVehiclesMax = dictSetup.getInt("vehicles max", 10);
		GameLogic.m_timeVehiclesDelay = dictSetup.getFloat("vehicles delay", 4.0f);
		Dictionary dictVehicleTable = dictSetup.getDictionary("vehicle table");
		GameLogic.setVehicleTable(dictVehicleTable);
		// TODO - Do we need to handl the case where this is empty @ runtime?
		GameLogic.m_nFlyingMax = dictSetup.getInt("flying max", 2);
		GameLogic.m_timeFlyingDelay = dictSetup.getFloat("flying delay", 8.0f);
		GameLogic.m_nSailingMax = dictSetup.getInt("sailing max", 2);
		GameLogic.m_timeSailingDelay = dictSetup.getFloat("sailing delay", 8.0f);
	}

	static void setupMission(Dictionary dictSetup)
	{
		GameLogic.m_colorSpawn = ccColor3B.ccc3(255, 255, 255);
		GameScene sceneGame = MainActivity.getGameScene();

		// Tint
		String strColorTint = dictSetup.getString("color tint", null);
		if (strColorTint != null)
		{
			GameLogic.m_colorSpawn = UtilityManager.getColor(strColorTint);
		}
		
		// Distance Divisor
		m_flDistanceDivisor = dictSetup.getFloat("distance divisor", 0.0f);
		// A divisor below 0.1, including a missing key, becomes 1.0.
		if (m_flDistanceDivisor < 0.1f) m_flDistanceDivisor = 1.0f;

		// Goal scores
		GameLogic.m_flWinScore      = dictSetup.getFloat("win score requirement", 0.0f);
		GameLogic.m_flWinDistance   = dictSetup.getFloat("win distance requirement", 0.0f);
		GameLogic.m_flInitialCountdown = dictSetup.getFloat("countdown", 0.0f);
		if (UtilityManager.getLimitedKeyCount("Fingerzilla_Boost_TimeExtend") > 0)
		{
			// The time-extend boost stretches the countdown by half, e.g. 60 becomes 90.
			GameLogic.m_flInitialCountdown *= 1.5f;
		}

		m_strTextColor = dictSetup.getString("text color", null);
		if (m_strTextColor == null) { m_strTextColor = "whitePure"; }
		
		// Universal mission scale factor.
		float flScale = dictSetup.getFloat("base visual scale", 0.0f);
		// Without a positive value, the base scale left by an earlier mission or by init stays in
		// place.
		if (flScale > 0.000001f)
		{
			m_flScaleBase = flScale;
		}

		// Setup the streaker objects.
		if (m_arrStreakerEntries != null)
		{
			// The list is cleared so that a mission without "streakers" leaves it null and spawns
			// none.
			m_arrStreakerEntries = null;
		} 
 
		// "streakers"
		ArrayList<Dictionary> arrStreakers;
		if ((arrStreakers = dictSetup.getDictionaryArray("streakers")) != null)
		{
			loadStreakers(arrStreakers);
		}

		// Music
		String strMusic = dictSetup.getString("music", null);
		if (strMusic != null) 
		{
			// A track of the same name that is already playing keeps playing.
			SoundManager.musicPlay(strMusic+".mp3");
		}

		// This is kind of key. The basic tweak is going to be the start state.
		boolean fIsRuined = dictSetup.getBoolean("isRuined", false);
		GameLogic.m_fRuined = fIsRuined;

		// ACHIEVEMENTS -- Determines whether an attempted "x mission" combo goes at the end of the game.
		String strCombo = dictSetup.getString("combo", null);
		if (strCombo != null)
		{
			GameLogic.setCombo(strCombo);
		}
		GameLogic.m_fEndOnAllDestroyed = dictSetup.getBoolean("end when buildings destroyed", true);
		// Bring up allowed units and the timers that go with it.
		setupVictims(dictSetup);

		GameLogic.m_fDoScoreBuildings = dictSetup.getBoolean("score buildings", true);
		
		GameLogic.m_fReduceReward = dictSetup.getBoolean("reduce reward", false);
		GameLogic.m_fCanDestroyBuildings = dictSetup.getBoolean("can destroy buildings", true);

		// The tab bar is only set up when the mutation pack is allowed.
		GameLogic.m_fUseMutationPack = dictSetup.getBoolean("allow mutation pack", true);	
		// The game scene must already exist when this flag is set.
		if (GameLogic.m_fUseMutationPack)
		{
			sceneGame.initTabbar();
		}
		
		// Names: Load in the names for usage within this mission.
		Dictionary dictNames = dictSetup.getDictionary("names");
		if (dictNames != null)
		{
			GameLogic.addBasicNames(dictNames);
		}

		GameLogic.m_fGameOver = false;
    }

	static void setTint(ccColor3B color)
	{
		GameLogic.m_colorSpawn = color;
	}

	// Loads the mission plist and routes its "startup" section to setupMission.
	static void loadMissionWithFile(String plist)
	{
		if (m_arrStreakerEntries != null)
		{
			m_arrStreakerEntries = null;
		}

		// GameLogic.reset runs before setupMission, so the mission settings are written after it.
		GameLogic.reset();

		String path = "missions/" + plist;
		Dictionary dictMission = new Dictionary(PlistParser.parse(path));

		Dictionary dictSetup = dictMission.getDictionary("startup");
		m_dictStartup = dictSetup;

		// After setup, only entries whose first timer came out under 0.000001 spawn on the
		// zero-time update below.
		setupMission(dictSetup);

		// Immediately call an update to get items onscreen.
		updateStreakers(0.0f);
	}
}
