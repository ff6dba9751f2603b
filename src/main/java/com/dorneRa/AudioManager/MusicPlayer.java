/*
 * Queries and controls the device's music playback through static helpers that resolve services
 * from the application context. One helper reports whether music output is active. Another maps a
 * media key code to a text command and sends it as an ordered broadcast. A private helper looks up
 * the audio service by reflection and hands it a raw key event.
 */
package com.dorneRa.AudioManager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.Logger;

import java.lang.reflect.Method;

public class MusicPlayer {

	/**
	 * 
	 * This method is called to determine if music app is playing or not.
	 * 
	 * @return boolean
	 * 
	 */
	public static boolean isMusicPlaying() {

		AudioManager am;
		am = (AudioManager) (CobraApplication.getAppContext()
				.getSystemService(Context.AUDIO_SERVICE));

		Logger.i("", "CL: isMusicActive: " + am.isMusicActive());
		// The log line and the return value each call isMusicActive on their own, so they reflect
		// two separate reads of the playback state.
		return am.isMusicActive();
	}

	/**
	 * 
	 * This method broadcasts a toggle-pause, next or previous command to the music player.
	 * 
	 * @return boolean
	 * 
	 */
	public static boolean MusicControlAction(final int key_code) {

		long now = SystemClock.uptimeMillis();

		// Any key other than next/previous toggles play/pause
		String command = "togglepause";

		switch (key_code) {

		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			command = "togglepause";
			break;

		case KeyEvent.KEYCODE_MEDIA_NEXT:
			command = "next";
			break;

		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			command = "previous";
			break;
		}

		// The broadcast names no target component, so only receivers registered for this action
		// react. The method returns true whether or not any receiver acts on it.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", command);
		CobraApplication.getAppContext().sendOrderedBroadcast(i, null);
		return true;

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void handleMediaKeyEvent(KeyEvent keyEvent) {
		try {
			// Each step resolves a platform class or method by name at run time. Any reflective
			// failure, including a null service or interface, ends in the catch block, which only
			// prints the stack trace.
			Class serviceManagerClass = Class
					.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getDeclaredMethod(
					"checkService", String.class);
			IBinder retbinder = (IBinder) getService.invoke(null,
					Context.AUDIO_SERVICE);
			Class stubClass = Class.forName("android.media.IAudioService$Stub");
			Method asInterface = stubClass.getDeclaredMethod("asInterface",
					IBinder.class);
			Object audioService = asInterface.invoke(null, retbinder);
			Method dispatchMediaKeyEvent = Class.forName("android.media.IAudioService")
					.getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);
			dispatchMediaKeyEvent.invoke(audioService, keyEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
