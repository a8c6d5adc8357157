/*
 * Builds a menu of one set's missions, stacking a button and a best-score line for each one down
 * the screen. The button list is filled in mission order, so a button's index is its mission
 * number. touchMission stores that index, then asks the activity indicator to call startGame by
 * name, which builds the game scene and fades to it.
 */
package com.bellelix.fingerzilla;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;

/**
 * Lists the missions of one set with their best scores; touching one starts the game.
 */
public class MissionScene extends PlacementScene
{
	/**
	 * Index i holds mission i's button; touchMission depends on this order.
	 */
	ArrayList<C2DButton> m_arrButtons = new ArrayList<C2DButton>();

	public static MissionScene createMissionScene(int nSet)
	{
		return new MissionScene(nSet);
	}

	MissionScene(int nSet)
	{
		CCLayer layMain = ChapterScene.makeLayer(this, "Choose a Mission");
		float flScale = ChapterScene.getScreenScale();
		float flY = MainActivity.SCREEN_MAJOR * 0.78f;
		// Missions count up from 0 and stop at the first index with no definition.
		for (int m = 0; DefsManager.getDefinitionForSet(nSet, m) != null; m++)
		{
			String strTitle = DefsManager.getMissionTitle(DefsManager.getNameForSet(nSet, m));
			C2DButton button = ChapterScene.addButton(layMain, strTitle, MainActivity.SCREEN_MINOR * 0.5f, flY, "touchMission", this);
			m_arrButtons.add(button);
			float flHalf = button.getContentSize().height * flScale * 0.5f;
			String strBest = "Best: " + MainActivity.getScoreString(MainActivity.getScoreForSet(nSet, m));
			C2DText textBest = new C2DText(strBest, "serif", 24 * flScale);
			textBest.setPosition(MainActivity.SCREEN_MINOR * 0.5f, flY - flHalf - 16 * flScale);
			layMain.addChild(textBest);
			// Example at scale 1 with a 40-point button: flHalf is 20, the best line sits 36 below
			// the button's centre, and the next button goes 86 lower.
			flY -= flHalf * 2.5f + 36 * flScale;
		}
	}

	public void touchMission(Object idSender)
	{
		MainActivity.s_nMission = m_arrButtons.indexOf(idSender);
		// The game scene is not built here but in startGame, after the indicator is up.
		MainActivity.getMainActivity().showActivityIndicator(this, "startGame");
	}

	public void startGame()
	{
		GameScene sceneGame = new GameScene();
		// The indicator is stopped only after the game scene is constructed.
		MainActivity.getMainActivity().stopActivityIndicator();
		ChapterScene.fadeTo(sceneGame);
	}

	public void back(Object idSender)
	{
		ChapterScene.fadeTo(ChapterScene.createChapterScene());
	}
}
