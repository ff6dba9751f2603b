/*
 * Plays looping alert sounds from one shared SoundPool whose state lives entirely in static
 * fields. getInstance creates the singleton on first use and then builds the pool and loads every
 * clip, so initSounds must run before loadSounds, and both before any play call. playSound sets
 * loudness from the music stream level, scaled by mode and by call or media activity.
 * stopCurrentSound ends the alert run, and cleanup releases the pool. A counter of alerts in the
 * current run decides when media activity is sampled.
 */
package com.dorneRa.AudioManager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;

import java.util.HashMap;

class SoundPoolManager {
    //Map contains the mapping between alert and its integer id
    public static final Integer K1_HASH_MAP_VALUE = 1,
    		K2_HASH_MAP_VALUE = 2, K3_HASH_MAP_VALUE = 3, K4_HASH_MAP_VALUE = 4,
    		K5_HASH_MAP_VALUE = 5, KA1_HASH_MAP_VALUE = 6, KA2_HASH_MAP_VALUE = 7,
    		KA3_HASH_MAP_VALUE = 8, KA4_HASH_MAP_VALUE = 9, KA5_HASH_MAP_VALUE = 10,
    		KU1_HASH_MAP_VALUE = 11, KU2_HASH_MAP_VALUE = 12, KU3_HASH_MAP_VALUE = 13,
    		KU4_HASH_MAP_VALUE = 14, KU5_HASH_MAP_VALUE = 15, X1_HASH_MAP_VALUE = 16,
    		X2_HASH_MAP_VALUE = 17, X3_HASH_MAP_VALUE = 18, X4_HASH_MAP_VALUE = 19,
    		X5_HASH_MAP_VALUE = 20, EV_HASH_MAP_VALUE = 21, RR_HASH_MAP_VALUE = 22,
    		RH_HASH_MAP_VALUE = 23, VG2_HASH_MAP_VALUE = 24, LASER_HASH_MAP_VALUE = 25,
    		VOLTAGE_HASH_MAP_VALUE = 26, CHIME_TWO_HASH_MAP_VALUE = 27;


    /**
     * Maps each alert id to the sample id that SoundPool.load returned; play looks the sample up
     * here.
     */
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager mAudioManager;
    private static Context mContext;
    private static SoundPool mSoundPool = null;
    private static SoundPoolManager _instance = null;
	/**
	 * Only one stream plays at a time; SoundPool stops an existing stream to make room for a new
	 * one.
	 */
	private static final int MAX_SIMULTANEOUS_AUDIO_STREAMS = 1;
	/**
	 * Counts playSound calls since the last stop; the first call of a run records whether media
	 * was already active.
	 */
	private static int iAlertCount = 0;
	/**
	 * Holds -1 until a sound plays; play, setVolume and stop all act on this id.
	 */
	private static int currentPlayingStreamID = -1;
	private static boolean bMediaActiveOnAlertStart = false;
	
	/**
	 * Factors that scale the music stream level. For example, at volume 10 of 15 the level is
	 * 0.667, so quiet mode plays at 0.133 and the ducked case at 0.267.
	 */
	private final static float MUTED_VOLUME_FACTOR = 0.2F;
	private final static float SELF_DUCKED_VOLUME_FACTOR = 0.4F;
	

    private SoundPoolManager()
    {
    }


    public static SoundPoolManager getInstance()
    {
        // The first call builds the pool and loads all clips. Later calls return the same object
        // until cleanup sets it back to null.
        if (_instance == null)
        {
            _instance = new SoundPoolManager();
            SoundPoolManager.initSounds(CobraApplication.getAppContext());
            SoundPoolManager.loadSounds();
        }

        return _instance;
    }


    public static boolean isInstanceActive()
    {
        return (_instance != null);
    }


    public static void initSounds(Context theContext) {
          mContext = theContext;
          // Sounds play on the music stream, so the user's music volume drives alert loudness as
          // well.
          mSoundPool =  new SoundPool(MAX_SIMULTANEOUS_AUDIO_STREAMS, AudioManager.STREAM_MUSIC, 0);
          mSoundPoolMap = new HashMap<Integer, Integer>();
          mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
      }


      public static void loadSounds() {
    	  // Each load returns a sample id at once while decoding continues in the background. An
    	  // exception stops the remaining loads and is swallowed, so later keys stay unmapped.
    	  try {
    		  mSoundPoolMap.put(K1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k1, 1));
	    	  mSoundPoolMap.put(K2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k2, 1));
	    	  mSoundPoolMap.put(K3_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k3, 1));
	    	  mSoundPoolMap.put(K4_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k4, 1));
	    	  mSoundPoolMap.put(K5_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.k5, 1));
	    	  mSoundPoolMap.put(KA1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka1, 1));
	    	  mSoundPoolMap.put(KA2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka2, 1));
	    	  mSoundPoolMap.put(KA3_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka3, 1));
	    	  mSoundPoolMap.put(KA4_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka4, 1));
	    	  mSoundPoolMap.put(KA5_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ka5, 1));
	    	  mSoundPoolMap.put(KU1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku1, 1));
	    	  mSoundPoolMap.put(KU2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku2, 1));
	    	  mSoundPoolMap.put(KU3_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku3, 1));
	    	  mSoundPoolMap.put(KU4_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku4, 1));
	    	  mSoundPoolMap.put(KU5_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ku5, 1));
	    	  mSoundPoolMap.put(X1_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x1, 1));
	    	  mSoundPoolMap.put(X2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x2, 1));
	    	  mSoundPoolMap.put(X3_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x3, 1));
	    	  mSoundPoolMap.put(X4_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x4, 1));
	    	  mSoundPoolMap.put(X5_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.x5, 1));
	    	  mSoundPoolMap.put(EV_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.ev, 1));
	    	  mSoundPoolMap.put(RH_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.rh, 1));
	    	  mSoundPoolMap.put(RR_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.rr, 1));
	    	  mSoundPoolMap.put(VG2_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.vg2, 1));
	    	  mSoundPoolMap.put(LASER_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.laser, 1));
	    	  mSoundPoolMap.put(VOLTAGE_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.voltage, 1));
	    	  mSoundPoolMap.put(CHIME_TWO_HASH_MAP_VALUE, mSoundPool.load(mContext, R.raw.chimetwo, 1));
    	  }
    	  catch (Exception e) {
    		  // No implementation
    	  }
      }
      
      
      public static boolean isCallActive() {
    	  AudioManager am;
    	  am = ((AudioManager) CobraApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE));
    	  
    	  // Only MODE_IN_CALL counts as a call; every other audio mode returns false.
    	  if (am.getMode() == AudioManager.MODE_IN_CALL) {
    		  
    		  return true;
    	  } else {
    		  
    		  return false;
    	  }
      }
      
      
      public static boolean isMediaActive() {
    	  AudioManager am;
    	  am = ((AudioManager) CobraApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE));
    	  
    	  return am.isMusicActive();
      }

      
      public void addSound(int index, int soundID)
      {
          // HashMap.put replaces any sample already mapped to this index.
          mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
      }


      /**
       * Releases the pool and drops the singleton, so the next getInstance call builds a fresh
       * pool and map.
       */
      public void cleanup() {
    	  if (mSoundPool != null) {
    		mSoundPool.release();
    		mSoundPool = null;
    	  }

    	  if (mSoundPoolMap != null) {
    		  mSoundPoolMap.clear();
    	  }

    	  if (mAudioManager != null) {
    		  mAudioManager.unloadSoundEffects();
    	  }

          _instance = null;
      }

      
      public void pauseBeepsFromSoundPool() {
    	  // Pauses every active stream in the pool; resumeBeepsFromSoundPool resumes them with
    	  // autoResume.
    	  mSoundPool.autoPause();
      }
      
      
      public void playSound(int alertGroup, int iCurrentAlert, int loopCount, int iEscortState) {
    	  
    	  // Media state is sampled only on the first alert of a run. Ducking therefore applies
    	  // only when music was playing before the run began and is still playing.
    	  if (iAlertCount == 0) {
    		  bMediaActiveOnAlertStart = isMediaActive();
    	  }
    	  
    	  
          // Gives the level as a fraction of the stream maximum, between 0 and 1; for example,
          // level 5 of 15 gives 0.333.
          float streamVolume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

          // If the alert is unchanged, the looping stream is only set to a new level; a different
          // alert starts a new looping stream. A state other than 77 or 66 changes nothing.
          if (alertGroup == iCurrentAlert) {
     		 
	     		// Quiet mode
	     		if (iEscortState == 77) {
	     		  
		    	  setVolumeDueToBeepState(streamVolume * MUTED_VOLUME_FACTOR);
	     			
	     		// Alert mode
	     		} else if (iEscortState == 66) {
		    	  
	     			if (isCallActive())	{
	     				
	    		    setVolumeDueToBeepState(streamVolume * SELF_DUCKED_VOLUME_FACTOR);
	     			} else if (isMediaActive() && bMediaActiveOnAlertStart){
	     				
		    		setVolumeDueToBeepState(streamVolume * SELF_DUCKED_VOLUME_FACTOR); 
	     			} else {
	     				
		     		  setVolumeDueToBeepState(streamVolume);
	     			}
	     			
	     		}
     		  
     		  
          } else {
        	  
	     		// Quiet mode; sounds loop until stopped
	     		if (iEscortState == 77) {
		    	  
		    	  // A loop value of -1 repeats until stopped, and rate 1f plays at normal speed.
		    	  currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(iCurrentAlert), streamVolume * MUTED_VOLUME_FACTOR, streamVolume * MUTED_VOLUME_FACTOR, 1, -1, 1f);
		    	  
	     		// Alert mode
	     		} else if (iEscortState == 66) {
		    	  
	     			if (isCallActive())	 {
	     				
			    	  // Both channels use the ducked factor.
			    	  currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(iCurrentAlert), streamVolume * SELF_DUCKED_VOLUME_FACTOR, streamVolume * SELF_DUCKED_VOLUME_FACTOR, 1, -1, 1f);
	     			} else if (isMediaActive() && bMediaActiveOnAlertStart){
	     				
			    	  currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(iCurrentAlert), streamVolume * SELF_DUCKED_VOLUME_FACTOR, streamVolume * SELF_DUCKED_VOLUME_FACTOR, 1, -1, 1f);
	     			} else {
		    	  
			    	  // With no call and no media already playing, both channels use the full
			    	  // stream level.
			    	  currentPlayingStreamID = mSoundPool.play(mSoundPoolMap.get(iCurrentAlert), streamVolume, streamVolume, 1, -1, 1f);
	     			}
	     			
	     		}
       	  
        	  
          }

          // A call active on any alert after the first ends the alert sound and resets the count;
          // the count below then goes back to 1, so later alerts during the call stop too.
          if ((isCallActive()) && (iAlertCount > 0)) {
        	  
        	  stopCurrentSound();
          }

          // The count rises on every call, whatever the mode or outcome.
          iAlertCount++;
      }
      
      
      public void resumeBeepsFromSoundPool() {
    	  mSoundPool.autoResume();
      }


      public void setVolumeDueToBeepState(float volume) {
    	  // Acts on the stream id last returned by play; SoundPool ignores an id that no longer
    	  // plays.
    	  mSoundPool.setVolume(currentPlayingStreamID, volume, volume);
      }
      

      public void stopCurrentSound() {
    	  // Clears the shared play flag and resets the run state, so the next playSound samples
    	  // media activity again.
    	  AlertAudioManager.PLAY_ALERT = false;
    	  iAlertCount = 0;
    	  bMediaActiveOnAlertStart = false;
    	  
    	  mSoundPool.stop(currentPlayingStreamID);
      }
      
}
