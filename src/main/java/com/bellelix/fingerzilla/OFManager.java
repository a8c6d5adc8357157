/*
 * Provides a shared instance, created on first use, for leaderboard, score and achievement calls,
 * plus the string keys for its option dictionary. Only launchLeaderboards and the four-argument
 * setHighScore reach HeyzapLib; the other public calls do nothing or return fixed values (offline,
 * no user name, user ID "0"). The dashboard and login callbacks only write to the log. Whichever
 * of sharedOFManager or sharedOFManagerWithOptions runs first creates the instance, and options
 * passed after that are ignored.
 */
package com.bellelix.fingerzilla;

import android.util.Log;

import com.heyzap.sdk.HeyzapLib;

import java.util.Locale;

public class OFManager
{
    static final String OPTIONS_OF_KEY = "openfeint key";
    static final String OPTIONS_OF_SECRET = "openfeint secret";
    static final String OPTIONS_OF_ID = "openfeint id";
    static final String OPTIONS_OF_DISPLAYNAME = "openfeint displayname";

    static final String OPTIONS_OF_USE_GC = "openfeint use gamecenter";

    static final String OPTIONS_OF_WINDOW = "openfeint window";

    static final String OPTIONS_OF_LAUNCH_OPTIONS = "openfeint launch options";

    static final String OPTIONS_OF_HANDLER = "openfeint handler";

    /**
     * Creates the instance on first call through init, which passes null options on to
     * initWithOptions.
     */
    static OFManager sharedOFManager()
    {
        if (sgOFManager == null)
            sgOFManager = new OFManager();
        return sgOFManager;
    }
    
    /**
     * Options take effect only on the first call; once an instance exists it is returned and
     * dictOptions is dropped.
     */
    static OFManager sharedOFManagerWithOptions(Dictionary dictOptions)
    {
        if (sgOFManager == null)
            sgOFManager = new OFManager(dictOptions);
        return sgOFManager;
    }
    
    static boolean hasBeenCreated()
    {
        return (sgOFManager != null);
    }
   
    /**
     * Returns false whether or not the instance exists.
     */
    static boolean isOnline()
    {
        
        if (sgOFManager == null)
        {
        // If the OFManager hasn't been created yet,
        // the user is not connected.
        }
        return false;
    }
   
    static boolean isConnectedToInternet()
    {
        return false;
    }

    static OFManager sgOFManager = null;

    OFManager()
    {
        init();
    }

    OFManager(Dictionary dictOptions)
    {
        initWithOptions(dictOptions);
    }
    
    void init()
    {
        initWithOptions(null);
    }
    
    void initWithOptions(Dictionary dictOptions)
    {
    }
    
    public static void launchDashboard()
    {
    }
    
    public void launchLeaderboards()
    {
    	MainActivity activityThis = MainActivity.getMainActivity();
    	// The HeyzapLib call is posted to the activity's UI thread with runOnUiThread rather than
    	// made on the calling thread.
    	activityThis.runOnUiThread(new Runnable() 
    	{
			@Override
			public void run() {
				HeyzapLib.showLeaderboards(MainActivity.getMainActivity());
			}
    	});
    }
    
    public static void launchLeaderboard(String strBoard)
    {
    }
    
    public static void launchAchievements()
    {
    }

    public static void updateAchievement(String strAchievement, float flPercent)
    {
    }
    
    public static void attemptAchievement(String strAchievement)
    {
    }
    
    /**
     * Reports only when partial progress is allowed or the requirement is met. The percentage is
     * computed in float: 3 of 4 gives 75 and goes to updateAchievement. 1000 of 1000 gives 100,
     * which is above 99.9, and goes to attemptAchievement. 999 of 1000 gives exactly 99.9, which
     * is not above the threshold, so it stays a progress update.
     */
    public static void attemptAchievement(String strAchievement, int nValue, int nRequirement, boolean fAllowPartial)
    {
        if (fAllowPartial || (nValue >= nRequirement))
        {
            float flPercent = 100f * nValue / nRequirement;
            if (flPercent > 99.9f)
                attemptAchievement(strAchievement);
            else
                updateAchievement(strAchievement, flPercent);
        }
    }
    
    public void setHighScore(int nScore, String strDisplay, String strBoard, boolean fShowDialog)
    {
	    // Scores below 1 are not submitted. The score is formatted with Locale.US so its digits do
	    // not depend on the device locale.
	    if (nScore >= 1)
	    {
	    	String strScore = String.format(Locale.US, "%d", nScore);
	    	HeyzapLib.submitScore(MainActivity.getMainActivity(), strScore, strDisplay, strBoard, fShowDialog);
	    }
    }
    
    public void setHighScore(int nScore, String strBoard)
    {
        String strFormatted = UtilityManager.getFormattedNumber(nScore);
        // %S upper-cases the formatted number before " points" is appended; this overload always
        // submits with fShowDialog false.
        String strDisplay = String.format(Locale.US, "%S points", strFormatted);
        setHighScore(nScore, strDisplay, strBoard, false);
    }

    public static String getUserName()
    {
        return null;
    }
    
    /**
     * Returns the fixed string "0" rather than null, unlike getUserName.
     */
    public static String getUserID()
    {
        return "0";
    }

    /** Changing the default settings is not supported. */
    public static void setupGameFeedWithAdditionalSettings(Dictionary additionalSettings)
    {
        // Not supported
    }

    /** Turn the GameFeed on or off. */
    public static void setGameFeed(boolean fEnabled)
    {
        // Not supported
    }
   
    void dashboardWillAppear()
    {
        Log.d("OpenFeint", "OF - Dashboard will appear.");
    }
    
    void dashboardDidAppear()
    {
        Log.d("OpenFeint", "OF - Dashboard did appear.");
    }
    
    void dashboardWillDisappear()
    {
        Log.d("OpenFeint", "OF - Dashboard will disappear.");
    }
    
    void dashboardDidDisappear()
    {
        Log.d("OpenFeint", "OF - Dashboard did disappear.");
    }

    void offlineUserLoggedIn(String userId)
    {
        Log.d("OpenFeint", "OF-User logged in, but OFFLINE. UserId: " + userId);
    }

    void userLoggedIn(String userId)
    {
        Log.d("OpenFeint", "OF-User logged in. UserId: " + userId);
    }
}
