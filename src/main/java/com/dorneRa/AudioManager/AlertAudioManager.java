package com.dorneRa.AudioManager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

/**
 * Plays the app's sounds: single voice and tone clips from res/raw through one MediaPlayer, and
 * the looping alert beeps that a detector hands to the phone through SoundPoolManager. While
 * music is playing, a clip asks for transient audio focus so the music is ducked under it.
 */
public class AlertAudioManager {
    private static final String TAG = "AlertAudioManager";

    // instructions a detector sends with an alert that it wants the phone to sound
    private static final int INSTRUCTION_ABORT_AUDIO = 'A';
    private static final int INSTRUCTION_PLAY_BEEP = 'B';
    private static final int INSTRUCTION_PLAY_CHIME = 'C';
    private static final int INSTRUCTION_PLAY_MUTED_BEEP = 'M';
    private static final int INSTRUCTION_PLAY_VOICE = 'V';

    /**
     * True while a clip or an alert beep is sounding.
     */
    public static boolean PLAY_ALERT = false;

    private static MediaPlayer mMediaPlayer = null;
    private static int mCurrentPriority = 0;
    private static int mRepeatsLeft = 0;
    private static boolean mHasAudioFocus = false;
    // SoundPoolManager sound of the alert now looping, 0 when none
    private static int iCurrentAlert = 0;

    /**
     * Plays the raw clip rawResId once, then loop more times when loop is above 0. A clip still
     * playing is cut off, unless it was started with a higher priority.
     */
    public static synchronized void playSound(int priority, int rawResId, int loop) {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying() && mCurrentPriority > priority) {
            Logger.d(TAG, "playSound: higher priority clip playing");
            return;
        }
        releasePlayer();
        Context context = CobraApplication.getAppContext();
        MediaPlayer player;
        try {
            player = MediaPlayer.create(context, rawResId);
        } catch (Exception e) {
            Logger.e(TAG, "playSound: " + e.getMessage());
            player = null;
        }
        if (player == null) {
            Logger.e(TAG, "playSound: cannot play " + rawResId);
            return;
        }
        mMediaPlayer = player;
        mCurrentPriority = priority;
        mRepeatsLeft = loop > 0 ? loop : 0;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (AlertAudioManager.class) {
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    if (mRepeatsLeft > 0) {
                        mRepeatsLeft--;
                        mp.seekTo(0);
                        mp.start();
                    } else {
                        releasePlayer();
                    }
                }
            }
        });
        if (MusicPlayer.isMusicPlaying()) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mHasAudioFocus = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        PLAY_ALERT = true;
        player.start();
    }

    private static void releasePlayer() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentPriority = 0;
        mRepeatsLeft = 0;
        if (mHasAudioFocus) {
            AudioManager am = (AudioManager) CobraApplication.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
            mHasAudioFocus = false;
        }
        PLAY_ALERT = iCurrentAlert != 0;
    }

    /**
     * Sounds an alert on the phone as the detector instructs: a beep for the band and signal
     * strength (looping, at full or muted volume), a chime, the band's voice clip, or the end of
     * the alert sound. Detectors whose model number starts with "S" get an acknowledgement of the
     * instruction back.
     */
    public static synchronized void playAlertInstructionAndAcknowledge(int alertType, int strength,
            int instruction, String modelNum) {
        Logger.i(TAG, "alert " + alertType + " strength " + strength + " instruction " + instruction);
        switch (instruction) {
            case INSTRUCTION_ABORT_AUDIO:
                if (SoundPoolManager.isInstanceActive()) {
                    SoundPoolManager.getInstance().stopCurrentSound();
                }
                iCurrentAlert = 0;
                releasePlayer();
                break;
            case INSTRUCTION_PLAY_BEEP:
            case INSTRUCTION_PLAY_MUTED_BEEP: {
                int sound = getAlertSound(alertType, strength);
                if (sound != 0) {
                    PLAY_ALERT = true;
                    SoundPoolManager.getInstance().playSound(iCurrentAlert, sound, -1, instruction);
                    // SoundPoolManager stops the beep (clearing PLAY_ALERT) while a call is active
                    iCurrentAlert = PLAY_ALERT ? sound : 0;
                }
                break;
            }
            case INSTRUCTION_PLAY_CHIME:
                playSound(1, R.raw.chimetwo, -1);
                break;
            case INSTRUCTION_PLAY_VOICE: {
                int voice = getVoiceClip(alertType);
                if (voice != 0) {
                    playSound(1, voice, -1);
                }
                break;
            }
            default:
                break;
        }
        if (modelNum != null && modelNum.startsWith(ConstantCodes.iRADAR_S_SERIES)) {
            BTManager.getInstance().write(PacketProcessing.constructAcknowledgementModePacket(instruction));
        }
    }

    /**
     * SoundPoolManager sound for a band and a strength of 1 to 5 (also accepted as the digits '1'
     * to '5'); 0 for bands without a beep.
     */
    private static int getAlertSound(int alertType, int strength) {
        int level = strength >= '0' ? strength - '0' : strength;
        level = Math.max(1, Math.min(5, level)) - 1;
        switch (alertType) {
            case 'K':
            case 'k':
                return SoundPoolManager.K1_HASH_MAP_VALUE + level;
            case 'A':
                return SoundPoolManager.KA1_HASH_MAP_VALUE + level;
            case 'U':
                return SoundPoolManager.KU1_HASH_MAP_VALUE + level;
            case 'X':
                return SoundPoolManager.X1_HASH_MAP_VALUE + level;
            case 'e':
                return SoundPoolManager.EV_HASH_MAP_VALUE;
            case 'O':
                return SoundPoolManager.RH_HASH_MAP_VALUE;
            case 'V':
                return SoundPoolManager.VG2_HASH_MAP_VALUE;
            case 'L':
            case 'l':
            case 'S':
            case 'B':
            case 'G':
                return SoundPoolManager.LASER_HASH_MAP_VALUE;
            default:
                return 0;
        }
    }

    private static int getVoiceClip(int alertType) {
        switch (alertType) {
            case 'K':
            case 'k':
                return R.raw.k_band_alert;
            case 'A':
                return R.raw.ka_band_alert;
            case 'U':
                return R.raw.ku_band_alert;
            case 'X':
                return R.raw.x_band_alert;
            case 'L':
            case 'l':
            case 'S':
            case 'B':
            case 'G':
                return R.raw.laser_alert;
            case 'V':
                return R.raw.vg2_alert;
            case 's':
                return R.raw.strelka_alert;
            case 'r':
                return R.raw.robot_alert;
            case 'P':
                return R.raw.pop_alert;
            case 'O':
                return R.raw.road_hazard_ahead;
            case 'T':
                return R.raw.traffic_jam_ahead;
            default:
                return 0;
        }
    }

    /**
     * Stops every sound and frees the MediaPlayer and the SoundPool; called when the app exits.
     */
    public static synchronized void deallocateMemoryAndFinalize() {
        iCurrentAlert = 0;
        releasePlayer();
        if (SoundPoolManager.isInstanceActive()) {
            SoundPoolManager.getInstance().cleanup();
        }
        PLAY_ALERT = false;
    }
}
