/*
 * Shows help lines, then three volume rows, each with a value text and a minus and a plus button.
 * A touch steps that row's volume by a tenth, saves it and refreshes the row's text. Buttons are
 * added two per row, minus first, so touchVolume gets row and direction from the button's index.
 * Row numbers 0, 1 and 2 index s_aNames and m_arrValues and pick the volume in getVolume alike.
 */
package com.bellelix.fingerzilla;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;

/**
 * Help text and - / + buttons for the master, music and effects volumes (0..1 in steps of 0.1).
 */
public class OptionsScene extends PlacementScene
{
	static final String[] s_aHelp = { "Tap buildings to knock them down.", "Tap people and vehicles to squish them.", "Wreck as much as you can!" };
	static final String[] s_aNames = { "Master", "Music", "Effects" };
	/**
	 * Six buttons in row order: index 2 × row is minus, 2 × row + 1 is plus.
	 */
	ArrayList<C2DButton> m_arrButtons = new ArrayList<C2DButton>();
	/**
	 * One value text per row, at the row's index.
	 */
	ArrayList<C2DText> m_arrValues = new ArrayList<C2DText>();

	public static OptionsScene createOptionsScene()
	{
		return new OptionsScene();
	}

	OptionsScene()
	{
		CCLayer layMain = ChapterScene.makeLayer(this, "Help & Options");
		float flScale = ChapterScene.getScreenScale();
		float flY = MainActivity.SCREEN_MAJOR * 0.84f;
		for (String strLine : s_aHelp)
		{
			C2DText text = new C2DText(strLine, "serif", 28 * flScale);
			text.setPosition(MainActivity.SCREEN_MINOR * 0.5f, flY);
			layMain.addChild(text);
			flY -= 40 * flScale;
		}
		for (int nRow = 0; nRow < 3; nRow++)
		{
			flY -= 50 * flScale;
			C2DText textValue = new C2DText(getValueString(nRow), "serif", 32 * flScale);
			textValue.setPosition(MainActivity.SCREEN_MINOR * 0.5f, flY);
			layMain.addChild(textValue);
			m_arrValues.add(textValue);
			// Created at y 0 and moved below once its height is known, so the row spacing can use
			// that height.
			C2DButton button = ChapterScene.addButton(layMain, "\u2212", MainActivity.SCREEN_MINOR * 0.27f, 0, "touchVolume", this);
			flY -= button.getContentSize().height * flScale * 0.5f + 30 * flScale;
			button.setPosition(MainActivity.SCREEN_MINOR * 0.27f, flY);
			m_arrButtons.add(button);
			m_arrButtons.add(ChapterScene.addButton(layMain, "+", MainActivity.SCREEN_MINOR * 0.73f, flY, "touchVolume", this));
			flY -= button.getContentSize().height * flScale * 0.5f;
		}
	}

	static float getVolume(int nRow)
	{
		// Row 0 is master, 1 is music, any other is effects.
		return nRow == 0 ? SoundManager.getMasterVolume() : nRow == 1 ? SoundManager.musicGetVolume() : SoundManager.soundsGetVolume();
	}

	static String getValueString(int nRow)
	{
		// Example: music at 0.7 reads "Music Volume: 70%".
		return s_aNames[nRow] + " Volume: " + Math.round(getVolume(nRow) * 100) + "%";
	}

	/** Buttons are kept in pairs per row: even is -, odd is +. */
	public void touchVolume(Object idSender)
	{
		int nIndex = m_arrButtons.indexOf(idSender);
		int nRow = nIndex / 2;
		// Counted in tenths so repeated steps don't drift.
		float flValue = Math.max(0, Math.min(10, Math.round(getVolume(nRow) * 10) + (nIndex % 2 == 0 ? -1 : 1))) / 10f;
		// The master volume is set but not written to preferences here; only music and effects are
		// saved.
		if (nRow == 0)
			SoundManager.setMasterVolume(flValue);
		else if (nRow == 1)
		{
			SoundManager.musicSetVolume(flValue);
			UtilityManager.setContentFloatForKey("FingerzillaVolumeMusic", flValue);
		}
		else
		{
			SoundManager.soundsSetVolume(flValue);
			UtilityManager.setContentFloatForKey("FingerzillaVolumeSFX", flValue);
		}
		// Only the touched row's text is rebuilt from the new volume.
		m_arrValues.get(nRow).setString(getValueString(nRow));
	}

	public void back(Object idSender)
	{
		ChapterScene.fadeTo(MainActivity.createMainMenuScene());
	}
}
