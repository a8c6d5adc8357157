/*
 * Builds a screen with two rows of text: the token total read from stored content and the number
 * of time-extend boosts held. Back fades to a fresh main menu.
 */
package com.bellelix.fingerzilla;

import org.cocos2d.layers.CCLayer;

/**
 * Shows the tokens earned and the time-extend boosts held.
 */
public class AddOnsMenuScene extends PlacementScene
{
	public static AddOnsMenuScene createAddOnsMenuScene()
	{
		return new AddOnsMenuScene();
	}

	AddOnsMenuScene()
	{
		CCLayer layMain = ChapterScene.makeLayer(this, "Add-ons");
		float flY = MainActivity.SCREEN_MAJOR * 0.8f;
		int nTokens = (int) UtilityManager.getContentFloatForKey("FingerzillaTokensPool");
		// The second row sits lower by 1.4 times the value addTextLine returns for the first row.
		flY -= addTextLine("Tokens Earned:", MainActivity.getScoreString(nTokens), flY, layMain) * 1.4f;
		int nBoosts = UtilityManager.getLimitedKeyCount("Fingerzilla_Boost_TimeExtend");
		addTextLine("Time Extend Boosts:", MainActivity.getScoreString(nBoosts), flY, layMain);
	}

	public void back(Object idSender)
	{
		ChapterScene.fadeTo(MainActivity.createMainMenuScene());
	}
}
