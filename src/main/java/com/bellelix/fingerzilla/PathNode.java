package com.bellelix.fingerzilla;

/**
 * A* scratch state of one map cell.
 */
class PathNode
{
	enum EPathState
	{
		EPS_UNSET,
		EPS_OPEN,
		EPS_CLOSED,
	}

	EPathState ePath = EPathState.EPS_UNSET;
	int nDistToTargetH;
	int nDistFromSourceG;
	int nWeightF;
	MapCoord coordParent;
}
