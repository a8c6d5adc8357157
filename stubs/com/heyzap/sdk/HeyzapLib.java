// Stand-in for the Heyzap social/leaderboard SDK: no network service here, so each call logs
// what it was given.
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib
{
	public static void checkin(Context context)
	{
		Log.i("Heyzap", "checkin from " + context.getPackageName());
	}

	public static void showLeaderboards(Context context)
	{
		Log.i("Heyzap", "showLeaderboards from " + context.getPackageName());
	}

	public static void submitScore(Context context, String strScore, String strDisplay, String strBoard, boolean fShowDialog)
	{
		Log.i("Heyzap", "submitScore " + strScore + " (" + strDisplay + ") to board " + strBoard + (fShowDialog ? ", with dialog" : ""));
	}
}
