/*
 * Builds the game's title menu as a cocos2d scene. Each time the enter transition finishes,
 * onEnterTransitionDidFinish replaces the main layer and adds the title background, or a gradient
 * if it fails to load. It then calls bounceThoseButtons, either directly or after a pre-bounce
 * runnable finishes on a worker thread. bounceThoseButtons slides the buttons in from off-screen
 * left with staggered delays and raises a logo; when the logo's rise ends, postBounce starts
 * loading chapter textures in small steps. Touch handlers, named by string, switch to other scenes
 * with 0.5-second fades through black or hand off to the activity.
 */
package com.bellelix.fingerzilla;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.heyzap.sdk.HeyzapLib;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.ease.CCEaseBackOut;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class MainMenuScene extends PlacementScene
{
	/**
	 * Both hooks are single-use: each is set to null after it runs, so a hook set once affects
	 * only the next enter or the next end of the logo animation.
	 */
	void setPreBounce(Runnable r) {preBounceRunnable = r;}
	void setPostBounce(Runnable r) {postBounceRunnable = r;}
	private Runnable preBounceRunnable;
	private Runnable postBounceRunnable;

	/**
	 * Keeps the sprite's y and moves its x to the horizontal screen centre over 1 second with a
	 * bouncing ease, starting after flDelay seconds.
	 */
	void slideInFromLeft(C2DSprite sprTarget, float flDelay)
	{
		CGPoint pointDest = sprTarget.getPosition();
		pointDest.x = MainActivity.SCREEN_MINOR * 0.5f;
		CCFiniteTimeAction actionDelay = CCDelayTime.action_3(flDelay);
		CCFiniteTimeAction actionMoveTo = CCMoveTo.action(1, pointDest);
		CCFiniteTimeAction actionEaseIn = CCEaseBounceOut.action_3((CCIntervalAction) actionMoveTo);
		sprTarget.runAction(CCSequence.actions(actionDelay, actionEaseIn));
	}
	
	/**
	 * Mirror of slideInFromLeft: moves x to -190 times the device scale adjustment, past the left
	 * edge, with an overshooting back-out ease over 1 second.
	 */
	void slideAwayToLeft(C2DSprite sprTarget, float flDelay)
	{
		float flAspectX = MainActivity.getDeviceScaleAdjustment();
		CGPoint pointDest = sprTarget.getPosition();
		pointDest.x = -190f * flAspectX;
		CCFiniteTimeAction actionDelay = CCDelayTime.action_3(flDelay);
		CCFiniteTimeAction actionMoveTo = CCMoveTo.action(1, pointDest);
		CCFiniteTimeAction actionEaseIn = CCEaseBackOut.action_3((CCIntervalAction) actionMoveTo);
		sprTarget.runAction(CCSequence.actions(actionDelay, actionEaseIn));
	}

	/**
	 * Root layer for the menu content. It is recreated on every enter transition, and
	 * bounceThoseButtons adds to it, so it must exist before that call.
	 */
	CCLayer layMain;
	static boolean sfFirstTime = true;
	
	/**
	 * Called from onEnterTransitionDidFinish after layMain is rebuilt, so a fresh set of buttons
	 * is built on every re-entry. idSender is not used.
	 */
	public void bounceThoseButtons(Object idSender)
	{
		// Height kept clear for the bottom banner, scaled from 50 units on a 320-wide screen; a
		// 640-wide screen gives 100.
		float flAdViewHeight = MainActivity.SCREEN_MINOR * 50f / 320f;
		{
			MainActivity mainActivity = MainActivity.getMainActivity();
			mainActivity.startTapjoyBanner();
		}
		{
			Log.d("FZ", "MainMenuScene.bounceThoseButtons");

			{
					// Scale factors against a 640x960 design layout; on a 480x800 screen flScaleX
					// is 0.75 and flScaleY is about 0.833.
					float flScaleX = MainActivity.SCREEN_MINOR / 640f;
					float flScaleY = MainActivity.SCREEN_MAJOR / 960f;
					
					float cflButtonSpacing = 20f * flScaleY;
				//======================================================
				C2DButton buttonLaunch;
				// Every button starts at x = -140, left of the screen, and slideInFromLeft carries
				// it to the centre.
				float flX = -140;
				float flY;
				{
					
					buttonLaunch = new C2DButton("title_new_game.png");
					
					
					
					
					// The first button sits its own unscaled height plus 48 above mid-screen. Each
					// later button is placed one scaled button height plus cflButtonSpacing lower;
					// at a screen height of 960 that gap is 20.
					flY = MainActivity.SCREEN_MAJOR * 0.5f + buttonLaunch.getContentSize().height + 48;
					
					
					// The target string matches the name of a handler method in this class, so
					// renaming one without the other disconnects the button.
					buttonLaunch.addTouchTarget("touchNewGame", this);
					buttonLaunch.setPosition(flX, flY);
					layMain.addChild(buttonLaunch);
					
					// Scale button height by flScaleY
					flY -= (buttonLaunch.getContentSize().height * flScaleY + cflButtonSpacing);
					
					slideInFromLeft(buttonLaunch, 0.0f);
					buttonLaunch.setDefaultScale(flScaleY);
				}
				
				
				
				//======================================================
				C2DButton buttonOptions;
				{
					buttonOptions = new C2DButton("title_help_and_options.png");
					buttonOptions.addTouchTarget("touchOptions", this);
					buttonOptions.setPosition(flX, flY);
					layMain.addChild(buttonOptions);
					flY -= (buttonOptions.getContentSize().height * flScaleY + cflButtonSpacing);
					// Delays grow by 0.2 seconds per button (0, 0.2, 0.4, 0.6, 0.8), so the
					// buttons arrive one after another from the top down.
					slideInFromLeft(buttonOptions, 0.2f);
					buttonOptions.setDefaultScale(flScaleY);
				}
				
				//======================================================
				C2DButton buttonAddons;
				{
					buttonAddons = new C2DButton("title_addons.png");
					buttonAddons.addTouchTarget("touchAddons", this);
					buttonAddons.setPosition(flX, flY);
					layMain.addChild(buttonAddons);
					flY -= (buttonAddons.getContentSize().height * flScaleY + cflButtonSpacing);
					slideInFromLeft(buttonAddons, 0.4f);
					buttonAddons.setDefaultScale(flScaleY);
				}
				
				
				//======================================================
				C2DButton buttonStats;
				{
					buttonStats = new C2DButton("title_scores.png");
					buttonStats.addTouchTarget("touchStats", this);
					buttonStats.setPosition(flX, flY);
					layMain.addChild(buttonStats);
					flY -= (buttonStats.getContentSize().height * flScaleY + cflButtonSpacing);
					slideInFromLeft(buttonStats, 0.6f);
					buttonStats.setDefaultScale(flScaleY);
				}
				
				//======================================================
				C2DButton buttonCheckIn;
				{
					buttonCheckIn = new C2DButton("title_check_in.png");
					buttonCheckIn.addTouchTarget("touchCheckIn", this);
					buttonCheckIn.setPosition(flX, flY);
					layMain.addChild(buttonCheckIn);
					flY -= (buttonCheckIn.getContentSize().height * flScaleY + cflButtonSpacing);
					slideInFromLeft(buttonCheckIn, 0.8f);
					buttonCheckIn.setDefaultScale(flScaleY);
				}
				
				//======================================================
				{
					MainActivity activityThis = MainActivity.getMainActivity();
				    PackageManager manager = activityThis.getPackageManager();
				    // Fallback label used when the package lookup throws NameNotFoundException;
				    // otherwise the label is "v " plus the manifest versionName.
				    String strVersion = "v 1.0";
				    try {
				    	
				        PackageInfo info = manager.getPackageInfo(activityThis.getPackageName(), 0);
				        strVersion = "v " + info.versionName;
				    } catch (PackageManager.NameNotFoundException e) {}
					float flFontSize = 9.0f * flScaleX * 2;
					C2DText text = new C2DText(strVersion, "futura", flFontSize);
					// Centred horizontally and raised by the banner height so the banner does not
					// cover it.
					text.setPosition(CGPoint.ccp(MainActivity.SCREEN_MINOR * 0.5f, 10f * flScaleX * 2 + flAdViewHeight));
					layMain.addChild(text);
					Log.d("FZ", "MainMenuScene Added version text");
				}
				//======================================================
				{
					C2DButton buttonLogo = new C2DButton("inert_soap.png");
					// Anchored at its bottom-right corner, the logo starts 10% of the screen
					// height below the bottom edge and rises over 3 seconds to just above the
					// banner.
					buttonLogo.setAnchorPoint(1, 0);
					buttonLogo.setPosition(MainActivity.SCREEN_MINOR * 0.98f, MainActivity.SCREEN_MAJOR * -0.1f);
					layMain.addChild(buttonLogo);
					buttonLogo.addTouchTarget("touchLogo", this);
					
					float flDuration = 3;
					CCFiniteTimeAction animateMove = CCMoveTo.action(flDuration, CGPoint.ccp(MainActivity.SCREEN_MINOR * 0.98f, MainActivity.SCREEN_MAJOR * 0.01f + flAdViewHeight));
					// CCCallFunc calls postBounce by name once the move ends, so postBounce must
					// stay public and keep that exact name.
					CCFiniteTimeAction animateFunc = CCCallFunc.action(this, "postBounce");
					
					CCSequence animateSeq = CCSequence.actions(animateMove, animateFunc);
					buttonLogo.runAction(animateSeq);
					buttonLogo.setDefaultScale(flScaleX);
				}
			}
		}
	}
	
	/**
	 * Runs the post-bounce runnable, if any is left, once, clears it, then starts background
	 * texture preloading.
	 */
	public void postBounce()
	{
		// Cleared after running so a later logo animation does not run the hook again.
		if (postBounceRunnable != null) postBounceRunnable.run();
		postBounceRunnable = null;
		
		// Preload textures
		preLoadTextures(null);				
	}
	
	/**
	 * Runs one part of the activity's chapter texture task per call and, while parts remain, asks
	 * performSelector to call this method again in 0.5 seconds. The chain stops when the task is
	 * done, when the task is null, or when the scene is no longer running, so leaving the menu
	 * stops the loading before it finishes.
	 */
	public void preLoadTextures(Object arg)
	{
		if (isRunning())
		{
			MainActivity mainActivity = MainActivity.getMainActivity();
			MultiPartTask taskLoad = mainActivity.taskLoadChapterTextures;
			if (taskLoad != null && !taskLoad.isDone())
			{
				taskLoad.processNext();
				if (!taskLoad.isDone())
				{
					performSelector("preLoadTextures", null, 0.5f);
				}
			}
		}
	}
	
	@Override
	public void onEnterTransitionDidFinish()
	{
		Log.d("FZ", "MainMenuScene.onEnterTransitionDidFinish()");
		// A new layer is created on every enter transition, in place of the one before.
		if (layMain != null) removeChild(layMain, true);
		layMain = CCLayer.node_2();
		addChild(layMain, 1);
		
		//=============================================================
		Bitmap.Config oldFormat = CCTexture2D.defaultAlphaPixelFormat();
		// The title image is loaded as ARGB_8888. The previous default format is restored once the
		// sprite exists or fails to load, so later textures keep their own format.
		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_8888);
		
		// Registers the UI sprite sheet's frames in the shared cache before bounceThoseButtons
		// creates the buttons.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("textures/ui_0-hd.plist");
		
		try
		{
			//=============================================================
			C2DSprite bg;
			bg = new C2DSprite("textures/titlescreen-hd.png");
			CCTexture2D.setDefaultAlphaPixelFormat(oldFormat);
			
			
			// Anchored at top centre and placed at the top edge, so scaling grows the image
			// downward from the top of the screen.
			bg.setAnchorPoint(0.5f, 1.0f);
			bg.setPosition(MainActivity.SCREEN_MINOR * 0.5f, MainActivity.SCREEN_MAJOR);
			layMain.addChild(bg);

			float flScaleX = MainActivity.SCREEN_MINOR / bg.getContentSize().width;
			bg.setScale(flScaleX);
			
			float flScaleY = MainActivity.SCREEN_MAJOR / bg.getContentSize().height;
			bg.setScale(flScaleY);
		}
		catch (Exception e)
		{
			CCTexture2D.setDefaultAlphaPixelFormat(oldFormat);
			// Fall back to a sky gradient when the title image can't be loaded
			ccColor4B col0 = UtilityManager.getColorAs4B("FZskyDark");
			ccColor4B col1 = UtilityManager.getColorAs4B("FZskyLight");
			CCLayerGradient layBack = CCLayerGradient.layerWithColor(col0, col1);
			layMain.addChild(layBack, 0);
		}

		layMain.setIsTouchEnabled(true);
		
		// Run preBounceRunnable on a background thread, then bounce the buttons on the GL thread
		if (preBounceRunnable != null)
		{
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					// Runs on the worker thread and is cleared afterwards, so the next enter takes
					// the else branch unless setPreBounce is called again. bounceThoseButtons is
					// then queued on the OpenGL view's event queue, because it creates nodes and
					// actions that must be built on the GL thread.
					preBounceRunnable.run();
					preBounceRunnable = null;
					CCDirector.sharedDirector().getOpenGLView().queueEvent(new Runnable()
					{
						@Override
						public void run() {
							bounceThoseButtons(null);
							}
						});
				}
			};
			t.start();
		}
		else
		{
			bounceThoseButtons(null);
		}
	}
	
	public void touchLogo(Object idSender)
	{
		String urlLink = "http://social.example/pages/sample-studio";
		Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));

		MainActivity mainActivity = MainActivity.getMainActivity();
		mainActivity.startActivity(urlIntent); 
	}
	
	/**
	 * Does nothing while notificationsAreActive returns true; touchMoreGames and touchAddons use
	 * the same guard, but touchOptions and touchNewGame do not.
	 */
	public void touchStats(Object idSender)
	{
		if (!notificationsAreActive())
		{
			CCScene newScene = StatsScene.createStatsScene();
			CCScene scene = CCFadeTransition.transition(0.5f, newScene, ccColor3B.ccc3(0,0,0));
			CCDirector.sharedDirector().replaceScene(scene);
		}
	}
	
	public void touchCheckIn(Object idSender)
	{
		MainActivity activityThis = MainActivity.getMainActivity();
		
		HeyzapLib.checkin(activityThis);
	}
	
	
	public void touchMoreGames(Object idSender)
	{
		if (!notificationsAreActive())
		{
    		// With no network, only a bubble message is shown and the menu stays on screen.
    		if (!UtilityManager.isNetworkAvailable())
			{
    			TimedEventManager.addBubbleMessage("Please connect to the Internet to see our other games!", true);
			}
    		else
    		{
				CCScene newScene = new MoreGamesScene();
				CCScene scene = CCFadeTransition.transition(0.5f, newScene, ccColor3B.ccc3(0,0,0));
				CCDirector.sharedDirector().replaceScene(scene);
    		}
		}
	}

	public void touchCampaign(Object idSender)
	{
	}
	
	public void loadFinished()
	{
	}
	
	public MainMenuScene()
	{
	}
	
	/**
	 * Hands this scene and the method name loadChapterScene to the activity's activity indicator.
	 */
	public void touchNewGame(Object idSender)
	{
		MainActivity actMain = MainActivity.getMainActivity();
		actMain.showActivityIndicator(this, "loadChapterScene");
	}
	
	public void loadChapterScene()
	{
		// Stops the banner first; createChapterScene runs while the indicator is still showing,
		// and the indicator is stopped before the fade to the new scene begins.
		MainActivity.getMainActivity().stopTapjoyBanner();
		CCScene newScene = ChapterScene.createChapterScene();
		MainActivity.getMainActivity().stopActivityIndicator();
		CCScene scene = CCFadeTransition.transition(0.5f, newScene, ccColor3B.ccc3(0,0,0));
		CCDirector.sharedDirector().replaceScene(scene);
	}

	public void menu(Object idSender)
	{
		// Forwards to touchOptions with the same sender.
		touchOptions(idSender);
	}
	
	
	public void touchOptions(Object idSender)
	{
		CCScene newScene = OptionsScene.createOptionsScene();
		CCScene scene = CCFadeTransition.transition(0.5f, newScene, ccColor3B.ccc3(0,0,0));
		CCDirector.sharedDirector().replaceScene(scene);
	}
	
	public void touchAddons()
	{
		if (!notificationsAreActive())
		{
			MainActivity.getMainActivity().stopTapjoyBanner();
			CCScene newScene = AddOnsMenuScene.createAddOnsMenuScene();
			CCScene scene = CCFadeTransition.transition(0.5f, newScene, ccColor3B.ccc3(0,0,0));
			CCDirector.sharedDirector().replaceScene(scene);	
		}
	}
	
	public void touchGameCenter(Object idSender)
	{
	}
	
	public void touchTools(Object idSender)
	{
	}
	
	
	@Override
	public void cleanup()
	{
		super.cleanup();
	}
}
