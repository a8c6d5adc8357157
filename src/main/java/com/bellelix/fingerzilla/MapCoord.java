package com.bellelix.fingerzilla;

/**
 * A cell of the staggered map grid; column and row -1 mean undefined.
 */
public class MapCoord
{
	public int column;
	public int row;

	public MapCoord()
	{
	}

	static MapCoord make(int nColumn, int nRow)
	{
		MapCoord coord = new MapCoord();
		coord.column = nColumn;
		coord.row = nRow;
		return coord;
	}

	static MapCoord make(MapCoord coord)
	{
		return make(coord.column, coord.row);
	}

	static MapCoord makeUndefined()
	{
		return make(-1, -1);
	}

	boolean isUndefined()
	{
		return (column < 0) || (row < 0);
	}

	// Key for a pair of coords, e.g. the path cache
	static String makeNamedPair(MapCoord coordA, MapCoord coordB)
	{
		return coordA + ">" + coordB;
	}

	public String toString()
	{
		return "(" + column + ", " + row + ")";
	}
}
