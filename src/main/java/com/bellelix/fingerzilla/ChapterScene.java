package com.bellelix.fingerzilla;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Lists the sets (chapters); a set above the player's level shows locked. Also holds the small
 * layout helpers every menu screen uses (design size 640 x 960, scaled to the screen).
 */
public class ChapterScene extends PlacementScene
{
	ArrayList<C2DButton> m_arrButtons = new ArrayList<C2DButton>();

	public static ChapterScene createChapterScene()
	{
		// Runs behind the activity indicator: finish loading the game sheets the menu preloads.
		MultiPartTask taskLoad = MainActivity.getMainActivity().taskLoadChapterTextures;
		while (taskLoad != null && !taskLoad.isDone())
			taskLoad.processNext();
		return new ChapterScene();
	}

	ChapterScene()
	{
		CCLayer layMain = makeLayer(this, "Choose a City");
		ArrayList<Dictionary> aSets = DefsManager.getArrayOfAllSets();
		float flY = MainActivity.SCREEN_MAJOR * 0.78f;
		for (int i = 0; i < aSets.size(); i++)
		{
			Dictionary dictSet = aSets.get(i);
			boolean fLocked = dictSet.getInt("level", 0) > MainActivity.getLevelCurrent();
			String strTitle = fLocked ? "Locked" : dictSet.getString("title", "Set " + (i + 1));
			C2DButton button = addButton(layMain, strTitle, MainActivity.SCREEN_MINOR * 0.5f, flY, fLocked ? null : "touchSet", this);
			if (fLocked)
				button.setColor(ccColor3B.ccc3(110, 110, 110));
			m_arrButtons.add(button);
			flY -= button.getContentSize().height * getScreenScale() * 1.25f;
		}
	}

	public void touchSet(Object idSender)
	{
		int nSet = m_arrButtons.indexOf(idSender);
		MainActivity.s_nSet = nSet;
		fadeTo(MissionScene.createMissionScene(nSet));
	}

	public void back(Object idSender)
	{
		fadeTo(MainActivity.createMainMenuScene());
	}

	//======================================================
	// Shared by the menu screens

	static float getScreenScale()
	{
		return MainActivity.SCREEN_MINOR / 640f;
	}

	static void fadeTo(CCScene newScene)
	{
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.5f, newScene, ccColor3B.ccc3(0, 0, 0)));
	}

	/** A sky layer on the scene with a heading at the top and a Back button (scene.back) at the bottom. */
	static CCLayer makeLayer(PlacementScene scene, String strHeading)
	{
		CCLayer layMain = CCLayerGradient.layerWithColor(UtilityManager.getColorAs4B("FZskyDark"), UtilityManager.getColorAs4B("FZskyLight"));
		scene.addChild(layMain, 1);
		C2DText textHeading = new C2DText(strHeading, "serif", 48 * getScreenScale());
		textHeading.setPosition(MainActivity.SCREEN_MINOR * 0.5f, MainActivity.SCREEN_MAJOR * 0.92f);
		layMain.addChild(textHeading);
		addButton(layMain, "Back", MainActivity.SCREEN_MINOR * 0.5f, MainActivity.SCREEN_MAJOR * 0.08f, "back", scene);
		return layMain;
	}

	/** A button on the generic frame with a word on it; a null selector leaves it inert. */
	static C2DButton addButton(CCNode layer, String strWord, float flX, float flY, String strSelector, Object target)
	{
		C2DButton button = new C2DButton("button.png");
		CGSize size = button.getContentSize();
		C2DText text = new C2DText(strWord, "serif", 30);
		text.setPosition(size.width * 0.5f, size.height * 0.5f);
		button.addChild(text);
		button.setPosition(flX, flY);
		button.setDefaultScale(getScreenScale());
		if (strSelector != null)
			button.addTouchTarget(strSelector, target);
		layer.addChild(button);
		return button;
	}
}
