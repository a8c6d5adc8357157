/*
 * Shows a fixed list of game names as text lines, each 70 scaled points below the last, starting
 * at 78% of the major side.
 */
package com.bellelix.fingerzilla;

import org.cocos2d.layers.CCLayer;

/**
 * Names the studio's other games.
 */
public class MoreGamesScene extends PlacementScene
{
	static final String[] s_aGames = { "Tile Tumble", "Pocket Orchard", "Lantern Lane" };

	public MoreGamesScene()
	{
		CCLayer layMain = ChapterScene.makeLayer(this, "More Games");
		float flScale = ChapterScene.getScreenScale();
		float flY = MainActivity.SCREEN_MAJOR * 0.78f;
		for (String strGame : s_aGames)
		{
			C2DText text = new C2DText(strGame, "serif", 36 * flScale);
			text.setPosition(MainActivity.SCREEN_MINOR * 0.5f, flY);
			layMain.addChild(text);
			flY -= 70 * flScale;
		}
	}

	public void back(Object idSender)
	{
		ChapterScene.fadeTo(MainActivity.createMainMenuScene());
	}
}
