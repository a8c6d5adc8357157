package com.bellelix.fingerzilla;

import java.util.ArrayList;

/**
 * A tile standing on the map that can be knocked down stage by stage. Stage 0 is rubble, the
 * last stage intact; path nodes have no stages and stay at 0.
 */
public class Building extends Tile
{
	ArrayList<String> m_arrStages;
	int m_nStage;
	boolean m_fRequired = true;
	boolean m_fDamaged;
	String m_strSubTag;
	int m_nScore;
	C2DSprite m_sprFire;

	public Building()
	{
		super();
	}

	// Larger rows draw in front; ground tiles sit at 0
	static int getZForCoord(MapCoord coord)
	{
		return coord.row + 1;
	}

	@Override
	public void initFromDefinition(Dictionary dict)
	{
		super.initFromDefinition(dict);
		m_arrStages = dict.getStringArray("stages");
		m_fRequired = dict.getBoolean("required", true);
		m_strSubTag = dict.getString("subtag", null);
		m_nScore = dict.getInt("score", 0);
		if (m_arrStages != null)
		{
			setStage(m_arrStages.size() - 1);
		}
	}

	int getStageCount()
	{
		return (m_arrStages == null) ? 0 : m_arrStages.size();
	}

	int getStage()
	{
		return m_nStage;
	}

	void setStage(int nStage)
	{
		m_nStage = nStage;
		if (m_arrStages != null)
		{
			setImage(m_arrStages.get(nStage));
		}
	}

	// Shows or removes the flames of a damaged building
	void setBurning(boolean fBurning)
	{
		if (fBurning && (m_sprFire == null))
		{
			m_sprFire = new C2DSprite("fire.png");
			m_sprFire.setAnchorPoint(0.5f, 0);
			m_sprFire.setPosition(getContentSize().width / 2, 0);
			addChild(m_sprFire);
		}
		else if (!fBurning && (m_sprFire != null))
		{
			m_sprFire.removeFromParentAndCleanup(true);
			m_sprFire = null;
		}
	}
}
