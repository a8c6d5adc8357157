// Stand-in for the cocos2d-android engine: a fade between scenes. Nothing is drawn; once entered
// it waits its duration, then has the director replace it with the incoming scene.
package org.cocos2d.transitions;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.ccColor3B;

public class CCFadeTransition extends CCScene
{
	private final float m_flDuration;
	private final CCScene m_sceneIn;

	private CCFadeTransition(float flDuration, CCScene sceneIn)
	{
		m_flDuration = flDuration;
		m_sceneIn = sceneIn;
	}

	// The fade colour only matters to a renderer.
	public static CCFadeTransition transition(float flDuration, CCScene scene, ccColor3B color)
	{
		return new CCFadeTransition(flDuration, scene);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		Object objFinish = new Object()
		{
			public void finish()
			{
				CCDirector.sharedDirector().replaceScene(m_sceneIn);
			}
		};
		runAction(CCSequence.actions(CCDelayTime.action_3(m_flDuration), CCCallFunc.action(objFinish, "finish")));
	}
}
