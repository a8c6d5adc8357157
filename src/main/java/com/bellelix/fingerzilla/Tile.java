package com.bellelix.fingerzilla;

import java.util.ArrayList;
import java.util.EnumSet;

import org.cocos2d.types.CGPoint;

/**
 * A ground cell of the map: image, flags from the definition and its place on the grid.
 */
public class Tile extends C2DSprite
{
	enum TILE_FLAGS
	{
		TF_NONE,
		TF_NODE,
		TF_NODE_END,
		TF_INVISIBLE,
		TF_NO_RUIN,
		TF_ROAD,
		TF_WATER,
	}

	static boolean s_fLowDef;

	EnumSet<TILE_FLAGS> m_setFlags = EnumSet.noneOf(TILE_FLAGS.class);
	MapCoord m_coord = MapCoord.makeUndefined();

	public Tile()
	{
		super();
	}

	static float getBaseWidth()
	{
		return 64;
	}

	static float getBaseHeight()
	{
		return 32;
	}

	static void setLowDef(boolean fLowDef)
	{
		s_fLowDef = fLowDef;
	}

	/**
	 * Bottom centre of a cell: odd rows sit half a tile right, each row half a tile lower. The
	 * inverse of MapLayer.getMapTileColumnAndRow.
	 */
	static CGPoint getPositionForCoord(MapCoord coord)
	{
		float flX = coord.column * getBaseWidth() + ((coord.row % 2 == 1) ? getBaseWidth() / 2 : 0);
		return CGPoint.make(flX, -coord.row * getBaseHeight() / 2);
	}

	boolean testFlag(TILE_FLAGS eFlag)
	{
		return m_setFlags.contains(eFlag);
	}

	void setMapCoord(MapCoord coord)
	{
		m_coord = MapCoord.make(coord);
		setPosition(getPositionForCoord(coord));
	}

	MapCoord getMapCoord()
	{
		return m_coord;
	}

	@Override
	public void initFromDefinition(Dictionary dict)
	{
		super.initFromDefinition(dict);
		ArrayList<String> aFlags = dict.getStringArray("flags");
		if (aFlags != null)
		{
			for (String strFlag : aFlags)
			{
				m_setFlags.add(TILE_FLAGS.valueOf(strFlag));
			}
		}
	}

	void initImageOnlyFromDefinition(Dictionary dict)
	{
		super.initFromDefinition(dict);
	}
}
