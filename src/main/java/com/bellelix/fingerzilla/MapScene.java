package com.bellelix.fingerzilla;

/**
 * A scene holding a scrollable map layer.
 */
public class MapScene extends PlacementScene
{
	MapLayer mMovableLayer;

	/**
	 * Moves the map layer, clamped so the map (columns·64 wide, rows·16 tall downward from y 0)
	 * covers the screen; a map smaller than the screen sits at its top left.
	 */
	void setMapPosition(float flX, float flY)
	{
		MapCoord coordSize = mMovableLayer.getMapSize();
		float flWidth = coordSize.column * Tile.getBaseWidth();
		float flHeight = coordSize.row * Tile.getBaseHeight() / 2;
		flX = Math.min(Math.max(flX, MainActivity.SCREEN_MINOR - flWidth), 0);
		flY = Math.max(Math.min(flY, flHeight), MainActivity.SCREEN_MAJOR);
		mMovableLayer.setPosition(flX, flY);
	}
}
