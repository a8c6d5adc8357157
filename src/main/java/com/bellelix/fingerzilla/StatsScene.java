/*
 * Lays out the player's level counted from 1, title, lifetime score and five lifetime tallies as
 * label and value lines, with a leaderboards button below. back fades to the main menu.
 */
package com.bellelix.fingerzilla;

import org.cocos2d.layers.CCLayer;

/**
 * The player's level, lifetime score and lifetime tallies, with a button to the leaderboards.
 */
public class StatsScene extends PlacementScene
{
	static final String[] s_aNames = { "Buildings Destroyed:", "People Eaten:", "Cars Crushed:", "Helicopters Swatted:", "Sailboats Sunk:" };
	/**
	 * s_aKeys[i] is the saved tally shown under s_aNames[i]; both arrays need the same length and
	 * order.
	 */
	static final String[] s_aKeys = { "FZLifetimeBuildingsDestroy", "FZLifetimePeopleSquish", "FZLifetimeVehiclesSquish", "FZLifetimeFlyingSquish", "FZLifetimeSailingSquish" };

	public static StatsScene createStatsScene()
	{
		return new StatsScene();
	}

	StatsScene()
	{
		CCLayer layMain = ChapterScene.makeLayer(this, "Scores");
		int nLevel = MainActivity.getLevelCurrent();
		String strTitle = MainActivity.getTitleForLevel(nLevel);
		float flY = MainActivity.SCREEN_MAJOR * 0.8f;
		// Every later line steps down 1.4 times the first line's height.
		float flHeight = addTextLine("Level:", Integer.toString(nLevel + 1), flY, layMain) * 1.4f;
		flY -= flHeight;
		// A level with no title shows an empty value.
		addTextLine("Title:", strTitle == null ? "" : strTitle, flY, layMain);
		flY -= flHeight;
		addTextLine("Lifetime Score:", MainActivity.getScoreString(MainActivity.getScoreForLifetime()), flY, layMain);
		// A double step sets the tallies apart from the lines above.
		flY -= flHeight * 2;
		for (int i = 0; i < s_aKeys.length; i++)
		{
			addTextLine(s_aNames[i], MainActivity.getScoreString(MainActivity.getLifetimeAchievement(s_aKeys[i])), flY, layMain);
			flY -= flHeight;
		}
		ChapterScene.addButton(layMain, "Leaderboards", MainActivity.SCREEN_MINOR * 0.5f, MainActivity.SCREEN_MAJOR * 0.22f, "touchLeaderboards", this);
	}

	public void touchLeaderboards(Object idSender)
	{
		OFManager.sharedOFManager().launchLeaderboards();
	}

	public void back(Object idSender)
	{
		ChapterScene.fadeTo(MainActivity.createMainMenuScene());
	}
}
