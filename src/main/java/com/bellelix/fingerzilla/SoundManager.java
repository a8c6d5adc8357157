/*
 * Plays looping background music through one MediaPlayer and short effects through a SoundPool,
 * scaling both by a shared master level. init must run first: it builds the player, pool and id
 * maps, restores the saved levels, and restarts any remembered music unless the director is
 * paused. initSoundEffects queues onto taskLoadSounds each file named by the "SoundEffect"
 * definitions, keyed by the name's hashCode. playSound turns a definition name into a file name,
 * and playSoundByFileName plays it if it was loaded. When a track completes, the listener replays
 * the current track.
 */
package com.bellelix.fingerzilla;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;

public class SoundManager {
	static				MediaPlayer		sMediaPlayer;
	private	static		SoundPool		mSoundPool;
	private static		AudioManager	mAudioManager;
	/**
	 * Maps a file name's hashCode to its SoundPool sample id, so two names with equal hashCodes
	 * share one entry.
	 */
	private static		HashMap			mSoundPoolMap;
	private static		HashMap			mStreamMap;		// Last stream id played, by the same keys.

	private static float	flVolumeFX, flVolumeMusic, flVolumeMaster;
	/**
	 * Name of the last music requested; it is kept even while the player is null so init can start
	 * it later.
	 */
	private static String	strCurrentMusic;
	static void init()
	{
		sMediaPlayer = new MediaPlayer();
		sMediaPlayer.setOnCompletionListener(new CompletionListener());

		mAudioManager = (AudioManager) MainActivity.getMainActivity().getSystemService(Context.AUDIO_SERVICE);
		// At most four effect streams sound at once, on the system stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
		mSoundPoolMap = new HashMap();
		mStreamMap = new HashMap();
	
		flVolumeFX = 1.0f;
		SoundManager.soundsSetVolume(UtilityManager.getContentFloatForKey("FingerzillaVolumeSFX"));
		// flVolumeMaster still holds its old value here (0.0 on a first run), so setMasterVolume
		// below reapplies the music level with the right master.
		SoundManager.musicSetVolume(UtilityManager.getContentFloatForKey("FingerzillaVolumeMusic"));
		if (UtilityManager.doesContentFloatExistForKey("FingerzillaVolumeMaster"))
		{
			SoundManager.setMasterVolume(UtilityManager.getContentFloatForKey("FingerzillaVolumeMaster"));
		}
		else
		{
			// With no saved master level the default is 1.0, which setMasterVolume also saves.
			SoundManager.setMasterVolume(1.0f);
		}
		
		
		// Restart the music if we have a current music and the director isn't paused.
		if ((strCurrentMusic != null) && CCDirector.sharedDirector().getIsPaused() == false)
		{
			musicPlay(strCurrentMusic);
		}
	}

	static void musicPlay(String strFileName)
	{
		if (strFileName != null) 
		{
			try
			{
				// No player yet: just remember the music for later.
				if (sMediaPlayer == null)
				{
					strCurrentMusic = strFileName;
					return;
				}
	
				// Ignore any reset & start calls for the same music that is already playing.
				if (strFileName.equals(strCurrentMusic) && sMediaPlayer.isPlaying() == true)
				{
					return;
				}
			
				// Save off to repeat the loop later from here -- or resume if needed.
				strCurrentMusic = strFileName;
				
				Activity act               = MainActivity.getMainActivity();	
				// The name is used as given, extension included, whereas addSound appends ".mp3"
				// itself.
				AssetFileDescriptor afd    = act.getResources().getAssets().openFd ("sounds/"+strFileName);
				FileDescriptor       fd    = afd.getFileDescriptor();
				
				Log.d("FZ", "SoundManager.musicPlay " + strFileName + " afd = "+afd+" fd = "+fd);
	
				// reset returns the player to idle so a new data source can be set whether it was
				// playing, paused or stopped.
				sMediaPlayer.reset();
				sMediaPlayer.setLooping(true);
				sMediaPlayer.setDataSource (fd, afd.getStartOffset(), afd.getLength());
				afd.close();
				sMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// If this throws an IOException the catch returns before start, but
				// strCurrentMusic already holds the new name.
				sMediaPlayer.prepare();
			}
			catch (IOException e)
			{
				Log.e("FZ", Log.getStackTraceString(e));
				e.printStackTrace();
				return;
			}
			
			sMediaPlayer.start();
		}
	}
	
	// Use this after a stop/pause and it will restart the current song.
	static void repeatMusicPlay()
	{
		// musicPlay skips a track only while it is still playing, so after a stop or completion
		// this reloads and starts it from the beginning.
		musicPlay(strCurrentMusic);
	}

	static class CompletionListener implements MediaPlayer.OnCompletionListener 
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			SoundManager.repeatMusicPlay();
		}
	}

	private static void addSound(String strSoundFile)
	{
		// The key is the bare name's hashCode, the same key playSoundByFileName looks up; for
		// example "clack" loads sounds/clack.mp3.
		int nHashId = strSoundFile.hashCode();

		if (!mSoundPoolMap.containsKey(nHashId))
		{
			Activity act = MainActivity.getMainActivity();	
		    AssetFileDescriptor afd = null;
			try {
				afd = act.getResources().getAssets().openFd ("sounds/"+strSoundFile+".mp3");
			} catch (IOException e) {
				Log.e("FZ", "Failed to load sound "+strSoundFile);
				e.printStackTrace();
				return;
			}
			Log.d("FZ", "SoundManager.addSound " + strSoundFile);
			FileDescriptor fd = afd.getFileDescriptor();
		    // load returns an id at once and decodes in the background, so playing before decoding
		    // finishes gives no sound.
		    int nSoundId = mSoundPool.load(fd, afd.getStartOffset(), afd.getLength(), 1);
		    try { afd.close(); } catch (IOException e) {}
		    // The map is filled only when the file opened, so a name that failed is tried again on
		    // the next add.
		    mSoundPoolMap.put(nHashId, nSoundId);
		} 
	} 

	// Batch-loads the sound effect files as a multi-part task.
	public static MultiPartTask taskLoadSounds;
	public static void initSoundEffects()
	{
		// Each call replaces the task, dropping whatever the previous one had queued.
		taskLoadSounds = new MultiPartTask();
		
		MultiPartTask.TaskProcessor soundLoader = new MultiPartTask.TaskProcessor()
			{
			@Override
			public void process(Object strSound)
			{
				SoundManager.addSound( strSound.toString() );
			}
			};
	
		taskLoadSounds.add("clack", soundLoader);
		
		Dictionary dictSoundDefs = DefsManager.getDefByClass("SoundEffect", null);
		for (String strKey : dictSoundDefs)
		{
			Object obSound = dictSoundDefs.getObject(strKey);
			// A definition value may be a list of names, one name, or a map whose "sound" entry is
			// either of those; other types queue nothing.
			if (obSound instanceof ArrayList)
			{
				ArrayList<String> aSound = (ArrayList<String>)obSound;
				for (String strSound : aSound)
				{
					taskLoadSounds.add(strSound, soundLoader);
				}
			}
			else if (obSound instanceof String)
			{
				String strSound = (String)obSound;
				taskLoadSounds.add(strSound, soundLoader);
			}
			else if (obSound instanceof HashMap)
			{
				HashMap dictSound = (HashMap)obSound;
				obSound = dictSound.get("sound");
				if (obSound instanceof ArrayList)
				{
					ArrayList<String> aSound = (ArrayList<String>)obSound;
					for (String strSound : aSound)
					{
						taskLoadSounds.add(strSound, soundLoader);
					}
				}
				else if (obSound instanceof String)
				{
					String strSound = (String)obSound;
					taskLoadSounds.add(strSound, soundLoader);
				}
			}
		}

		Log.d("FZ", "SoundManager.loadSounds end");
	}
	
	public static void playSound(String strSoundName)
	{
		Dictionary dictSoundDefs = DefsManager.getDefByClass("SoundEffect", null);
		Object obSound = dictSoundDefs.getObject(strSoundName);
		if (obSound == null)
		{
			Log.e("FZ", "Failed to find sound entry for sound "+strSoundName );
		}
		else if (obSound instanceof ArrayList)
		{
			ArrayList<String> aSound = (ArrayList<String>)obSound;
			// Math.random is in [0,1), so the index runs from 0 to size-1; with three names, 0.7
			// gives 2.1, which becomes index 2.
			int nIndex = (int)(Math.random() * aSound.size());
			String strSound = aSound.get(nIndex);
			playSoundByFileName(strSound);
		}
		else if (obSound instanceof String)
		{
			String strSound = (String)obSound;
			playSoundByFileName(strSound);
		}
		else if (obSound instanceof HashMap)
		{
			HashMap dictSound = (HashMap)obSound;
			obSound = dictSound.get("sound");
			if (obSound instanceof ArrayList)
			{
				ArrayList<String> aSound = (ArrayList<String>)obSound;
				int nIndex = (int)(Math.random() * aSound.size());
				String strSound = aSound.get(nIndex);
				playSoundByFileName(strSound);
			}
			else if (obSound instanceof String)
			{
				String strSound = (String)obSound;
				playSoundByFileName(strSound);
			}
			
		}
	}
	
	static void playSoundByFileName(String strSoundName)
	{
		int nHashId = strSoundName.hashCode();
		float speed = 1.0f;
		// Levels above 1.0 are only logged and still passed on to SoundPool.
		if (flVolumeFX > 1.0f || flVolumeMaster > 1.0f)
		{
			Log.e("FZ", "ERROR! VolumeFX is "+flVolumeFX + " and VolumeMaster is "+flVolumeMaster );
		}

		// For example, FX 0.8 times master 0.5 plays both channels at 0.4.
		float streamVolume = flVolumeFX * flVolumeMaster;
		Integer nSoundId = (Integer)mSoundPoolMap.get(nHashId);
		if (nSoundId != null)
		{
			// Priority 1, no loop, normal rate; the new stream id replaces any earlier one for
			// this name, so stopSound reaches only the latest.
			mStreamMap.put(nHashId, mSoundPool.play(nSoundId.intValue(), streamVolume, streamVolume, 1, 0, speed));
		}
	}
	
	/**
	 * The key must be the hashCode of the file name given to playSoundByFileName, not of the
	 * definition name.
	 */
	public static void stopSound(int nHashId)
	{
		Integer nStreamId = (Integer)mStreamMap.get(nHashId);
		if (nStreamId != null) mSoundPool.stop(nStreamId.intValue());
	}  

	public static void cleanup()
	{
		// The pool is null afterwards, so init must run again before effects can play.
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mStreamMap.clear();
		mAudioManager.unloadSoundEffects();
	}

	public static void musicSetVolume(float flPercent)
	{
		flVolumeMusic = flPercent;

		// Need to get the AM.
		if (SoundManager.mAudioManager != null)
		{
			int nMaxVolume = SoundManager.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// This sets the device's music stream level; for example max 15, music 0.8 and master
			// 0.5 give 6.0, truncated to 6.
			SoundManager.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(nMaxVolume * flVolumeMusic * flVolumeMaster), 0); 
		} 
	}

	public static void soundsSetVolume(float flPercent)
	{
		// Effects only take up the new level at their next play.
		flVolumeFX = flPercent;
		// When do we need to apply the amount to current working sounds?
	}
	
	public static float musicGetVolume()
	{
		return flVolumeMusic;
	}

	public static float soundsGetVolume()
	{
		return flVolumeFX;
	}
	
	public static void stopMusic()
	{
		if (sMediaPlayer != null)
		{
			// A stopped player needs the prepare done in musicPlay, so restart it with
			// repeatMusicPlay rather than resumeMusic.
			sMediaPlayer.stop();
		}
	}
	
	public static void pauseMusic() 
	{
		 if ( sMediaPlayer != null)
		 {
			 if (sMediaPlayer.isPlaying())
			 {
				 sMediaPlayer.pause();
			 }
		 }
	}	
	
	public static void resumeMusic() 
	{
		 if ( sMediaPlayer != null)
		 {
			 if (!sMediaPlayer.isPlaying())
			 {
				 sMediaPlayer.start();
			 }
		 }
	}
	
	public static void setMasterVolume(float flValue)
	{
		// Only the master level is saved here, and it is stored after both levels have been
		// reapplied.
		flVolumeMaster = flValue; // Add this to set and save both.
		musicSetVolume(musicGetVolume());
		soundsSetVolume(soundsGetVolume());
		UtilityManager.setContentFloatForKey("FingerzillaVolumeMaster", flValue);
	}

	public static float getMasterVolume()
	{
		return flVolumeMaster;
	}
}
