/*
 * Builds the end-of-mission newspaper screen and records the run's results. The constructor reads
 * GameLogic's static tallies and uses them to save a best score, grant a token, and credit
 * lifetime score. It then draws a dated front page with headlines and a column of stat lines on
 * one white layer. Once the entry transition finishes, localDoOpenFeintSubmit runs a tenth of a
 * second later and reads the same statics again to post OFManager scores and achievements.
 * Touching the pulsing corner fades to a black holding scene, which shows an activity indicator
 * while the mission scene is built.
 */
package com.bellelix.fingerzilla;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.utils.PlistParser;

public class EndGameScene extends PlacementScene
{
	/**
	 * Parsed from headlines.plist and keyed by headline style; getHeadlineForStyle and the column
	 * text both read it, and cleanup drops it.
	 */
	Dictionary m_dictHeadlines;

	/**
	 * Opaque white layer that parents every piece of content, including the stat lines added
	 * through addTextLine.
	 */
	CCLayer layMain = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 255));

	public EndGameScene()
	{
		this.addChild(layMain, 1);

		float					flScaleAdjust = MainActivity.getDeviceScaleAdjustment();
		MainActivity			actMain = MainActivity.getMainActivity();

		// Bottom ads are started here and stopped in cleanup.
		actMain.startAds(MainActivity.eAdPlacement.EAD_BOTTOM);
 
		int nSet = MainActivity.getSet();
		int nMission = MainActivity.getMission();
		// This runs before the reward block below reads getCountForSet, so that read sees the
		// value after this call.
		MainActivity.incrementCountForSet(nSet, nMission);

		m_dictHeadlines = new Dictionary(PlistParser.parse("headlines.plist"));


		// The x and y scales are set independently, so the newspaper image stretches to fill the
		// screen whatever its aspect ratio; flScaleY is reused later to size the date font.
		C2DSprite							bg = new C2DSprite("textures/newspaper-hd.png");
		bg.setAnchorPoint(0.5f,0.5f);
		bg.setPosition(MainActivity.SCREEN_MINOR * 0.5f, MainActivity.SCREEN_MAJOR * 0.5f);
		CGSize size = bg.getContentSize();
		float	flScaleX,flScaleY;
		flScaleX = MainActivity.SCREEN_MINOR / size.width;
	    bg.setScaleX(flScaleX);
	    flScaleY = MainActivity.SCREEN_MAJOR / size.height;
	    bg.setScaleY(flScaleY);
	    layMain.addChild(bg);

	    layMain.setIsTouchEnabled(true);

		int nScore = GameLogic.m_nScore;
		int nDestroyedCount = GameLogic.m_nDestroyedCount;
		int nDamagedCount = GameLogic.m_nDamagedCount;
		int nPeopleEaten = GameLogic.getConsumeForClass(Person.class);
		int nCarsCrushed = GameLogic.getConsumeForClass(Vehicle.class);
		int nHelicoptersSwatted = GameLogic.getConsumeForClass(Flying.class);
		int nSailboatsSunk = GameLogic.getConsumeForClass(Sailing.class);
		int nMaxPeopleFleeing = GameLogic.m_nMaxPeopleFleeing;
		int nMaxActiveFires = GameLogic.m_nMaxActiveFires;
		int nTotalBuildings = GameLogic.m_nTotalBuildings;
		int nTotalCars = GameLogic.getSpawnForClass(Vehicle.class);
		int nTotalHelicopters = GameLogic.getSpawnForClass(Flying.class);
		int nTotalSailboats = GameLogic.getSpawnForClass(Sailing.class);

		{
			int nBest = MainActivity.getScoreForSet(nSet, nMission);
			// Strictly greater, so tying the stored best leaves it untouched.
			if(nScore > nBest)
			{
				Log.d("FZ", "Saving new best score of " + nScore);
				MainActivity.setScoreForSet(nSet, nMission, nScore);
			}

			// Any score of 1000 or more adds exactly one to the token pool, however high it goes.
			if(nScore >= 1000)
			{
				UtilityManager.adjustContentFloatForKey("FingerzillaTokensPool", 1);
			}
		}

		// Anchored by its top-right corner at the screen's top-right corner; the string
		// "touchCorner" is resolved by name, so renaming that method breaks the button.
		C2DButton buttonCorner = new C2DButton("newspaper_corner.png");
		buttonCorner.setAnchorPoint(1.0f, 1.0f);
		buttonCorner.setPosition(MainActivity.SCREEN_MINOR, MainActivity.SCREEN_MAJOR);
		buttonCorner.setShrinkOnTouch(false);
		buttonCorner.addTouchTarget("touchCorner", this);
		layMain.addChild(buttonCorner);

		float flTime = 0.5f;
		CCFiniteTimeAction scalesmall = CCScaleTo.action(flTime, 0.7f);
		CCFiniteTimeAction scalelarge = CCScaleTo.action(flTime, 1.0f);

		// Pulses between 70% and full size, half a second each way, until the scene is replaced.
		CCAction shrinksequence = CCRepeatForever.action(CCSequence.actions(scalesmall, scalelarge));
		buttonCorner.runAction(shrinksequence);

		ccColor3B ccGrey = UtilityManager.getColor("grey90");

		Date date = Calendar.getInstance().getTime();
		// Long date style in the device's default locale, printed at 27 points scaled by the
		// background's vertical stretch.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		String strDate = dateFormat.format(date);

		{
			String 			strFace = "serif";
			CCLabel 		labelDate = CCLabel.makeLabel(strDate, strFace, 27.0f * flScaleY);

			labelDate.setColor(ccGrey);
			layMain.addChild(labelDate);
			labelDate.setPosition(MainActivity.SCREEN_MINOR * 0.5f, MainActivity.SCREEN_MAJOR * 0.885f);

			// The level's startup container chooses which headline set to use, falling back to
			// "standard"; position 0 is the main headline, 1 and 2 the column heads.
			Dictionary dictSetup = DefsManager.getStartupContainerForCurrentLevel();
			String strStyle =dictSetup.getString("headline style","standard");
			String strHeadline = getHeadlineForStyle(strStyle, 0);

			// makeLabel sizes the font so the headline spans about 95% of the allowed width.
			CCLabel labelHead = makeLabel(strHeadline, MainActivity.SCREEN_MINOR * 0.95f, MainActivity.SCREEN_MAJOR);

			layMain.addChild(labelHead);
			labelHead.setPosition(MainActivity.SCREEN_MINOR * 0.5f, MainActivity.SCREEN_MAJOR * 0.815f);
			labelHead.setColor(ccGrey);
			labelHead.setAnchorPoint(0.5f,0.5f);

			// Column box sizes are written for a 320x480 reference screen and scaled to the real
			// one; for example, a 640x960 screen with adjustment 1 gives 280 wide by 120 high.
			float flColumnHeight = 60.0f * flScaleAdjust * MainActivity.SCREEN_MAJOR / 480.0f;
			float flColumnWidth = 140.0f * flScaleAdjust * MainActivity.SCREEN_MINOR / 320.0f;

			// left column
			strFace = "serif";
		    strHeadline = getHeadlineForStyle(strStyle, 1);
		    float flFontSize = 24;
			float flLineGap = 1.5f;
			CGSize sizeTemp = CGSize.make(flColumnWidth,flColumnHeight);
			sizeTemp.height *= flLineGap;
			CCLabel labelLeft = makeLabelWithinParams(strHeadline, flColumnWidth, flColumnHeight);
			layMain.addChild(labelLeft);
			labelLeft.setPosition(MainActivity.SCREEN_MINOR * 0.5f / 2, MainActivity.SCREEN_MAJOR * 0.19f);
			labelLeft.setColor(ccGrey);

			// The body box is an eighth of the screen height (0.75/6). Because it is anchored at
			// its top centre at 0.125 of the height, the text hangs down toward the bottom edge.
			sizeTemp.height = MainActivity.SCREEN_MAJOR * (0.75f/ 6.0f);

			flFontSize = 18.0f * flScaleX;
			ArrayList< String > arrStrings = m_dictHeadlines.getStringArray(strStyle);
			// The body text is the style's fourth string taken directly, so unlike the headings it
			// does not vary with how much was destroyed.
			strHeadline = arrStrings.get(3);
			labelLeft = CCLabel.makeLabel(strHeadline, sizeTemp,  CCLabel.TextAlignment.LEFT, strFace, flFontSize);
			layMain.addChild(labelLeft);
			labelLeft.setAnchorPoint(0.5f,1.0f);
			labelLeft.setPosition(MainActivity.SCREEN_MINOR * 0.25f, MainActivity.SCREEN_MAJOR * 0.125f);

			labelLeft.setColor(ccGrey);


			// right column
			strFace = "serif";
		    strHeadline = getHeadlineForStyle(strStyle, 2);
			flLineGap = 1.5f;
			sizeTemp = CGSize.make(flColumnWidth,flColumnHeight);
			sizeTemp.height *= flLineGap;
			CCLabel labelRight = makeLabelWithinParams(strHeadline, flColumnWidth, flColumnHeight);
			layMain.addChild(labelRight);
			labelRight.setPosition(MainActivity.SCREEN_MINOR * 0.75f, MainActivity.SCREEN_MAJOR * 0.195f);
			labelRight.setColor(ccGrey);

			sizeTemp.height = MainActivity.SCREEN_MAJOR * (0.75f/ 6.0f);
			flFontSize = 18.0f * flScaleX ;
			arrStrings = m_dictHeadlines.getStringArray(strStyle);
			// The right body text is the fifth string of the same style entry.
			strHeadline = arrStrings.get(4);
			labelRight = CCLabel.makeLabel(strHeadline, sizeTemp,  CCLabel.TextAlignment.LEFT, strFace, flFontSize);
			layMain.addChild(labelRight);
			labelRight.setAnchorPoint(0.5f,1.0f);
			labelRight.setPosition(MainActivity.SCREEN_MINOR * 0.75f, MainActivity.SCREEN_MAJOR * 0.13f);

			labelRight.setColor(ccGrey);
		}
		Log.d("FZ", "Printed headlines");

		float flStart,flY,flHeight;
		float flSpacing;

		// detail lines at the bottom
		flStart = MainActivity.SCREEN_MAJOR * 0.7f;
		flY = flStart;
		// A negative spacing makes each step 2 scaled units shorter than a line's height, packing
		// the rows slightly tighter.
		flSpacing = -2 * flScaleAdjust;

		String 	strValue = MainActivity.getScoreString(nScore);
		// Only this first call's returned height is kept; every later row steps down by the same
		// amount.
		flHeight = addTextLine("Damage Caused:", strValue, flY);
		flY -= flHeight + flSpacing;

		{
			// With reduced rewards, the score is divided by the completion count; for example,
			// 9000 points on a third completion credits 3000. Math.max keeps a zero count from
			// dividing by zero.
			int nReward = nScore;

			if(GameLogic.m_fReduceReward)
			{
				int nCompleted = Math.max(1, MainActivity.getCountForSet(nSet, nMission));

				nReward /= nCompleted;
			}
			// The level is sampled before and after crediting the reward, so the level-up alert
			// appears only when this reward pushed the level up.
			int nLevelOld = MainActivity.getLevelCurrent();
			MainActivity.incrementScoreForLifetime(nReward);
			int nLevelNew = MainActivity.getLevelCurrent();
			localCheckForAdvanceFromLevel(nLevelOld, nLevelNew);
		}

		// Buildings and Completeness
		int	nPercent = 0;
		// Integer percentage that truncates; for example, 7 of 20 buildings gives 700/20 = 35,
		// shown as "7 (35%)". With no buildings it stays 0.
		if(nTotalBuildings > 0)
			nPercent = (nDestroyedCount * 100) / nTotalBuildings;

		strValue = String.format("%d (%d%%)", nDestroyedCount, nPercent);
		// The building rows are drawn only when building scoring is on, but the lifetime building
		// tally below is adjusted either way.
		if(GameLogic.m_fDoScoreBuildings)
		{
			addTextLine("Buildings Totally Destroyed:", strValue, flY);
			flY -= flHeight + flSpacing;
		}

		MainActivity.adjustLifetimeAchievement("FZLifetimeBuildingsDestroy", nDestroyedCount);

		if(nTotalBuildings > 0)
			nPercent = (nDamagedCount * 100) / nTotalBuildings;
		else
			nPercent = 0;

		strValue = String.format("%d (%d%%)", nDamagedCount, nPercent);
		if(GameLogic.m_fDoScoreBuildings)
		{
			addTextLine("Buildings Damaged:", strValue, flY);
			flY -= flHeight + flSpacing;
		}

		// Uses the damaged percentage just computed, so this needs no building fully destroyed
		// while the damaged share reaches 100%.
		if(nDestroyedCount < 1 && nPercent > 99)
			OFManager.attemptAchievement("1060802", nScore, 50000, false);
		// An extra step with no row leaves a blank gap before the people group; the same is done
		// before the vehicle and fire groups.
		flY -= flHeight + flSpacing;

		//////////////////////////////////////////////
		// People Statistics

		strValue = String.format("%d", nMaxPeopleFleeing);
		addTextLine("Most Fleeing People:", strValue, flY);
		flY -= flHeight + flSpacing;

		strValue = String.format("%d", nPeopleEaten);
		addTextLine("People Eaten:", strValue, flY);

		MainActivity.adjustLifetimeAchievement("FZLifetimePeopleSquish", nPeopleEaten);
		flY -= flHeight + flSpacing;

		//////////////////////////////////////////////
		// Vehicle Statistics

		flY -= flHeight + flSpacing;
		// Same truncating percentage as for buildings, guarded against a zero spawn count.
		if(nTotalCars > 0)
			nPercent = (nCarsCrushed * 100) / nTotalCars;
		else
			nPercent = 0;

		strValue = String.format("%d (%d%%)", nCarsCrushed, nPercent);
		addTextLine("Cars Crushed:", strValue, flY);

		MainActivity.adjustLifetimeAchievement("FZLifetimeVehiclesSquish", nCarsCrushed);
		flY -= flHeight + flSpacing;

		if(nTotalHelicopters > 0)
			nPercent = (nHelicoptersSwatted * 100) / nTotalHelicopters;
		else
			nPercent = 0;

		strValue = String.format("%d (%d%%)", nHelicoptersSwatted, nPercent);
		addTextLine("Helicopters Swatted:", strValue, flY);

		MainActivity.adjustLifetimeAchievement("FZLifetimeFlyingSquish", nHelicoptersSwatted);
		flY -= flHeight + flSpacing;

		// The sailboat row and its lifetime tally exist only if any sailboat spawned, so on other
		// maps the fire group moves up one row.
		if(nTotalSailboats > 0)
		{
			nPercent = (nSailboatsSunk * 100) / nTotalSailboats;

			strValue = String.format("%d (%d%%)", nSailboatsSunk, nPercent);
			addTextLine("Sailboats Sunk:", strValue, flY);

			MainActivity.adjustLifetimeAchievement("FZLifetimeSailingSquish", nSailboatsSunk);
			flY -= flHeight + flSpacing;
		}
		//////////////////////////////////////////////
		// Fire Statistics

		flY -= flHeight + flSpacing;

		strValue = String.format("%d", nMaxActiveFires);
		addTextLine("Most Active Fires:", strValue, flY);
		flY -= flHeight + flSpacing;

		Log.d("FZ", "Printed details");

		MainActivity mainAct = MainActivity.getMainActivity();
		// The banner started here is stopped in touchCorner before the scene changes.
		mainAct.startTapjoyBanner();

	}

	/**
	 * Invoked by name through performSelector, so it reads GameLogic's statics well after
	 * construction; they must still hold this run's values when it fires. The parameter is
	 * ignored.
	 */
	public void localDoOpenFeintSubmit(Object snIgnore)
	{
		int nScore = GameLogic.m_nScore;
		int nDestroyedCount = GameLogic.m_nDestroyedCount;
		int nPeopleEaten = GameLogic.getConsumeForClass(Person.class);
		int nCarsCrushed = GameLogic.getConsumeForClass(Vehicle.class);
		int nHelicoptersSwatted = GameLogic.getConsumeForClass(Flying.class);
		int nBoatsSunk = GameLogic.getConsumeForClass(Sailing.class);

		int nLifetime = MainActivity.getScoreForLifetime();

		OFManager ofMan = OFManager.sharedOFManager();
		// The running lifetime score goes to one board, then to four tiered achievements, each
		// given the same total against a larger number.
		ofMan.setHighScore(nLifetime, "WCU");

		OFManager.attemptAchievement("192293", nLifetime, 250000, false);
		OFManager.attemptAchievement("192303", nLifetime, 1000000, false);
		OFManager.attemptAchievement("192313", nLifetime, 5000000, false);
		OFManager.attemptAchievement("192323", nLifetime, 25000000, false);

		String strFormatted = UtilityManager.getFormattedNumber(nDestroyedCount);
		// %S upper-cases the already formatted number before the label text is appended.
		String strDisplay = String.format(Locale.US, "%S buildings smashed", strFormatted);
		ofMan.setHighScore(nDestroyedCount, strDisplay, "WCe", true);

		// After each per-run board, the matching lifetime tally goes to its own board and, for
		// people, vehicles and flying, to seven tiers from 100 to 10000.
		nLifetime = MainActivity.getLifetimeAchievement("FZLifetimeBuildingsDestroy");
		ofMan.setHighScore(nLifetime, "WYu");

		strFormatted = UtilityManager.getFormattedNumber(nPeopleEaten);
		strDisplay = String.format(Locale.US, "%S people eaten", strFormatted);
		ofMan.setHighScore(nPeopleEaten, strDisplay, "WY3", true);

		nLifetime = MainActivity.getLifetimeAchievement("FZLifetimePeopleSquish");
		ofMan.setHighScore(nLifetime, "WY2");
		OFManager.attemptAchievement("185783", nLifetime, 100, false);
		OFManager.attemptAchievement("185793", nLifetime, 250, false);
		OFManager.attemptAchievement("185803", nLifetime, 500, false);
		OFManager.attemptAchievement("185813", nLifetime, 1000, false);
		OFManager.attemptAchievement("185823", nLifetime, 2500, false);
		OFManager.attemptAchievement("185833", nLifetime, 5000, false);
		OFManager.attemptAchievement("185843", nLifetime, 10000, false);

		strFormatted = UtilityManager.getFormattedNumber(nCarsCrushed);
		strDisplay = String.format(Locale.US, "%S cars crushed", strFormatted);
		ofMan.setHighScore(nCarsCrushed, strDisplay, "WYi", true);

		nLifetime = MainActivity.getLifetimeAchievement("FZLifetimeVehiclesSquish");
		ofMan.setHighScore(nLifetime, "WYk");
		OFManager.attemptAchievement("185853", nLifetime, 100, false);
		OFManager.attemptAchievement("185863", nLifetime, 250, false);
		OFManager.attemptAchievement("185873", nLifetime, 500, false);
		OFManager.attemptAchievement("185883", nLifetime, 1000, false);
		OFManager.attemptAchievement("185893", nLifetime, 2500, false);
		OFManager.attemptAchievement("185903", nLifetime, 5000, false);
		OFManager.attemptAchievement("185913", nLifetime, 10000, false);

		strFormatted = UtilityManager.getFormattedNumber(nHelicoptersSwatted);
		strDisplay = String.format(Locale.US, "%S copters swatted", strFormatted);
		ofMan.setHighScore(nHelicoptersSwatted, strDisplay, "WYz", true);

		nLifetime = MainActivity.getLifetimeAchievement("FZLifetimeFlyingSquish");
		ofMan.setHighScore(nLifetime, "WY4");
		OFManager.attemptAchievement("185923", nLifetime, 100, false);
		OFManager.attemptAchievement("185933", nLifetime, 250, false);
		OFManager.attemptAchievement("185943", nLifetime, 500, false);
		OFManager.attemptAchievement("185953", nLifetime, 1000, false);
		OFManager.attemptAchievement("185963", nLifetime, 2500, false);
		OFManager.attemptAchievement("185973", nLifetime, 5000, false);
		OFManager.attemptAchievement("185983", nLifetime, 10000, false);

		nLifetime = MainActivity.getLifetimeAchievement("FZLifetimeCombos");
		OFManager.attemptAchievement("192193", nLifetime, 100, false);
		OFManager.attemptAchievement("192213", nLifetime, 500, false);
		OFManager.attemptAchievement("192233", nLifetime, 2500, false);
		OFManager.attemptAchievement("192253", nLifetime, 10000, false);

		int nVictims = nPeopleEaten + nCarsCrushed + nHelicoptersSwatted + nBoatsSunk;
		// The two score achievements here are tried only when nothing at all was eaten, crushed,
		// swatted or sunk.
		if(nVictims < 1)
		{
			OFManager.attemptAchievement("1060782", nScore, 5000, false);
			OFManager.attemptAchievement("1060792", nScore, 25000, false);
		}

		int nSet = MainActivity.getSet();
		int nMission = MainActivity.getMission();

		// Only missions whose startup entry names a non-empty board post the raw score; the others
		// skip this submission.
		String strBoard = (String) DefsManager.getStartupEntryForSet(nSet, nMission, "OFBoard");
		if(strBoard != null && strBoard.length() > 0)
		{
			strFormatted = UtilityManager.getFormattedNumber(nScore);
			strDisplay = String.format(Locale.US, "%S points", strFormatted);
			ofMan.setHighScore(nScore, strDisplay, strBoard, true);
		}
	}

	@Override
	public void onEnterTransitionDidFinish()
	{
		// Deferred by a tenth of a second and looked up by method name, so the submission starts
		// only after the scene is fully on screen.
		performSelector("localDoOpenFeintSubmit", this, 1 / 10.0f);

		MainActivity.getMainActivity().showHeyzapAd();
	}

	/**
	 * Draws a label/value row at height flY on layMain and returns the row height the caller uses
	 * for spacing.
	 */
	float addTextLine(String strFirst, String strLast, float flY)
	{
		return addTextLine(strFirst, strLast, flY, layMain);
	}

	/**
	 * Chooses a headline by progress. It returns "Placeholder" when the style is missing, has
	 * fewer than three arrays, or the chosen array is empty. nPosition must be below the style's
	 * array count, because only a minimum of three is checked.
	 */
	String getHeadlineForStyle(String strStyle, int nPosition)
	{
		String strHeadline = "Placeholder";

		ArrayList<ArrayList<String> > arrStyle = (ArrayList <ArrayList <String> >) m_dictHeadlines.getObject(strStyle);

		if(arrStyle != null)
		{
			if(arrStyle.size() >= 3)
			{
				ArrayList<String> arrEntries = arrStyle.get(nPosition);

				int nRange = arrEntries.size() - 1;
				if(nRange >= 0)
				{
					float flPercent;
					// Each named style measures progress as consumed over spawned for its own
					// class; "people" and "zombies" share the same measure.
					if(strStyle.equals("vehicles"))
					{
						int nCarsCrushed = GameLogic.getConsumeForClass(Vehicle.class);
						int nTotalCars = GameLogic.getSpawnForClass(Vehicle.class);

						flPercent = ((float) nCarsCrushed) / nTotalCars;
					}
					else if(strStyle.equals("flying"))
					{
						int nHelicoptersSwatted = GameLogic.getConsumeForClass(Flying.class);
						int nTotalHelicopters = GameLogic.getSpawnForClass(Flying.class);

						flPercent = ((float) nHelicoptersSwatted) / nTotalHelicopters;
					}
					else if(strStyle.equals("sailing"))
					{
						int nSailboatsSunk = GameLogic.getConsumeForClass(Sailing.class);
						int nTotalSailboats = GameLogic.getSpawnForClass(Sailing.class);

						flPercent = ((float) nSailboatsSunk) / nTotalSailboats;
					}
					else if(strStyle.equals("people"))
					{
						int nPeopleEaten = GameLogic.getConsumeForClass(Person.class);
						int nTotalPeople = GameLogic.getSpawnForClass(Person.class);

						flPercent = ((float) nPeopleEaten) / nTotalPeople;
					}
					else if(strStyle.equals("zombies"))
					{
						int nPeopleEaten = GameLogic.getConsumeForClass(Person.class);
						int nTotalPeople = GameLogic.getSpawnForClass(Person.class);

						flPercent = ((float) nPeopleEaten) / nTotalPeople;
					}
					else
					{
						int nDestroyedCount = GameLogic.m_nDestroyedCount;
						int nDamagedCount = GameLogic.m_nDamagedCount;
						int nTotalBuildings = GameLogic.m_nTotalBuildings;

						// Buildings count double: a building that is both damaged and destroyed
						// adds 2. The divisor is twice the total, so a full wreck reaches 1.0.
						float flCompoundDamage = nDamagedCount + nDestroyedCount;
						flPercent = flCompoundDamage / (2 * nTotalBuildings);
					}

					// With 5 entries, range 4 and 12 of 20 consumed, this gives 0.6 * 4 = 2.4,
					// rounded to 2. A zero total makes the fraction NaN (rounds to 0) or infinite
					// (rounds to Integer.MAX_VALUE), and the clamp below pulls any index past the
					// end back to the last entry.
					int nIndex = Math.round(nRange * flPercent);
					if(nIndex >= (arrEntries.size()))
						nIndex = arrEntries.size() - 1;

					strHeadline = arrEntries.get(nIndex);
				}
			}
		}


		return strHeadline;
	}

	@Override
	public void cleanup()
	{
		// Stops the ads started in the constructor and resets GameLogic's statics before the
		// parent's cleanup runs.
		MainActivity actMain = MainActivity.getMainActivity();
		actMain.stopAds();

		GameLogic.reset();
		m_dictHeadlines = null;
		super.cleanup();
	}

	/**
	 * Back goes through the same path as touching the corner.
	 */
	public void back(Object snIgnore)
	{
		touchCorner(snIgnore);
	}

	public void touchCorner(Object snIgnore)
	{
		MainActivity mainAct = MainActivity.getMainActivity();
		mainAct.stopTapjoyBanner();

		CCScene newScene = new EndToMissionScene();

		// Fades through black over 0.25 s into the holding scene, whose own black layer keeps the
		// screen black until the mission scene is ready.
		CCScene scene = CCFadeTransition.transition(0.25f, newScene, ccColor3B.ccc3(0,0,0));
		CCDirector.sharedDirector().replaceScene(scene);
	}

	void localCheckForAdvanceFromLevel(int nLevelOld, int nLevelNew)
	{
		// Only a level gain shows the alert. The displayed number is one more than the stored
		// level, so stored levels start at zero.
		if(nLevelNew > nLevelOld)
		{
			String strTitle = MainActivity.getTitleForLevel(nLevelNew);

			if(strTitle == null)
				strTitle = "Level Up!";

			String strUnlock = MainActivity.getUnlockItemsTitleForLevel(nLevelNew);

			String strMessage = String.format("Congratulations! You are now level %d and can explore a new map!", (1 + nLevelNew));
			if(strUnlock != null)
			{
				if(!strUnlock.equals(""))
				{
					// Two Unicode line separators put a blank line before the unlock text; a null
					// or empty unlock title adds nothing.
					String strUnlockMessage = "\u2028\u2028New: "+ strUnlock;
					strMessage += strUnlockMessage;
				}
			}
			createAlertPanel(strTitle, strMessage, "Okay", null,  null, null, null, null);
		}
	}

 	/**
 	 * Measures the text in bold serif at 6 points and scales the size linearly to 95% of
 	 * flMaxWidth. For example, text 60 px wide with a 304 px limit becomes about 6 * 5.07 * 0.95 ≈
 	 * 28.9 points.
 	 */
 	protected CCLabel makeLabel(String strText, float flMaxWidth, float flMaxHeight)
	{
		CCLabel labelNew = null;
		String 				strFont = "serif";

		Typeface ttf = Typeface.create(strFont, Typeface.BOLD);

		float flFontSize = 6.0f;
		Paint p = new Paint();
		p.setTypeface(ttf);
		p.setTextSize(flFontSize);
		p.setAntiAlias(true);

		float flWidth = p.measureText(strText);

		float flRatio = flMaxWidth / flWidth;
		float flScale = 0.95f;
		flFontSize *= flRatio * flScale;
		p.setTextSize(flFontSize);
	
		CGSize size = CGSize.make(flMaxWidth, flMaxHeight);
		labelNew = CCLabel.makeLabel(strText, size, CCLabel.TextAlignment.CENTER, strFont, flFontSize);

		return labelNew;
	}
 	
 	/**
 	 * Starts at 16 points scaled by screen width over 320 and keeps shrinking until the wrapped
 	 * text fits both limits.
 	 */
 	protected CCLabel makeLabelWithinParams(String strText, float flMaxWidth, float flMaxHeight)
	{
		CCLabel labelNew = null;
		String 				strFont = "serif";
		float flFontSize = 16.0f* MainActivity.SCREEN_MINOR / 320.0f;

		CGSize inset = CGSize.make(flMaxWidth,flMaxHeight);
		CGSize size = UtilityManager.getTextSize(strText,inset, strFont, flFontSize);

		// shrink the font until the text fits the region
		while(size.width > flMaxWidth || size.height > flMaxHeight)
		{
			// The shrink is in proportion to how far the text overflows, by width or by height.
			flFontSize *= Math.min(flMaxWidth/size.width, flMaxHeight/size.height);
			// Measuring again is needed because re-wrapping at the smaller size does not shrink
			// the box exactly in proportion; the loop exits only once both width and height fit.
			size = UtilityManager.getTextSize(strText,inset, strFont, flFontSize);
		}

		labelNew = CCLabel.makeLabel(strText, inset, CCLabel.TextAlignment.CENTER, strFont, flFontSize);

		return labelNew;
	}

	/**
	 * Black holding scene shown between the newspaper and the mission scene; it builds the next
	 * scene only after its own fade-in has finished.
	 */
	public class EndToMissionScene extends PlacementScene
	{
		EndToMissionScene()
		{
			CCColorLayer layColor = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
			addChild(layColor);
		}

		@Override
		public void onEnterTransitionDidFinish()
		{
			// endScene and endScene2 are reached by method name, so renaming either one breaks the
			// chain.
			performSelector("endScene", null, 0.0f);
		}

		public void endScene()
		{
			// This scene and the name endScene2 are handed to the activity indicator, so the
			// mission scene is built with the indicator showing.
			MainActivity.getMainActivity().showActivityIndicator(this, "endScene2");
		}

		public void endScene2()
		{
			// A collection is requested before the mission scene for the current set is created;
			// the indicator is stopped only once that scene exists.
			System.gc();

			int set = MainActivity.getSet();
			CCScene newScene = MissionScene.createMissionScene(set);

			MainActivity.getMainActivity().stopActivityIndicator();

			CCScene scene = CCFadeTransition.transition(0.25f, newScene, ccColor3B.ccc3(0,0,0));
			CCDirector.sharedDirector().replaceScene(scene);
		}
	}

}
