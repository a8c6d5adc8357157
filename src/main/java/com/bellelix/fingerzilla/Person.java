package com.bellelix.fingerzilla;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * A victim walking the map. Alive while m_nHitsToKill > 0; its class is what the tallies count.
 */
public class Person extends C2DSprite
{
	int m_nHitsToKill = 1;
	float m_flSpeed;
	int m_nScore;

	public Person()
	{
		super();
	}

	@Override
	public void initFromDefinition(Dictionary dict)
	{
		super.initFromDefinition(dict);
		m_nHitsToKill = dict.getInt("hits", 1);
		m_flSpeed = dict.getFloat("speed", 24.0f);
		m_nScore = dict.getInt("score", 0);
	}

	// Touch rect relative to the position
	CGRect getRectSquish()
	{
		CGRect rect = getBoundingBox();
		rect.origin = CGPoint.ccpSub(rect.origin, getPosition());
		return rect;
	}

	int getZOrderForCoord(MapCoord coord)
	{
		return Building.getZForCoord(coord);
	}

	void setMapCoord(MapCoord coord)
	{
		setPosition(Tile.getPositionForCoord(coord));
	}

	// Moves cell by cell at its speed, then leaves the map
	void walkPath(ArrayList<MapCoord> arrPath)
	{
		ArrayList<CCFiniteTimeAction> arrActions = new ArrayList<CCFiniteTimeAction>(arrPath.size() + 1);
		CGPoint ptFrom = getPosition();
		for (MapCoord coord : arrPath)
		{
			CGPoint ptTo = Tile.getPositionForCoord(coord);
			float flTime = CGPoint.ccpLength(CGPoint.ccpSub(ptTo, ptFrom)) / m_flSpeed;
			arrActions.add(CCMoveTo.action(flTime, ptTo));
			ptFrom = ptTo;
		}
		arrActions.add(CCCallFunc.action(this, "leaveMap"));
		CCFiniteTimeAction[] aRest = arrActions.subList(1, arrActions.size()).toArray(new CCFiniteTimeAction[0]);
		runAction(CCSequence.actions(arrActions.get(0), aRest));
	}

	public void leaveMap()
	{
		m_nHitsToKill = 0;
		removeFromMap();
	}

	// Out of the map layer's lists and off the map
	void removeFromMap()
	{
		MapLayer layMap = (MapLayer)getParent();
		layMap.m_aPeople.remove(this);
		layMap.m_aFlying.remove(this);
		removeFromParentAndCleanup(true);
	}
}
