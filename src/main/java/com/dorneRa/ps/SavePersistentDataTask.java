/*
 * Saves one setting or a batch of settings to a named shared-preferences file on a background
 * thread, then tells local listeners about some of the changes. The preference name given to the
 * constructor picks the storage mode in onPreExecute, which branch in doInBackground writes which
 * keys, and which broadcast onPostExecute sends. onPreExecute runs on the UI thread and creates
 * the editor, doInBackground fills and commits it on the worker, and onPostExecute returns to the
 * UI thread. Detector-setting saves share a static timestamp that limits full refresh broadcasts
 * to one per 3000 ms across all task instances.
 */
package com.dorneRa.ps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Asynchronous task for saving data to shared preferences
 */
public class SavePersistentDataTask extends AsyncTask<Object, Void, Void> {
	private static final String TAG = "SavePersistentDataTask";
	
	// an object for holding the shared preference
	private SharedPreferences m_Preference = null;
	
	/**
	 * Created in onPreExecute and filled in doInBackground, so execute must run the pre step
	 * first; a task built but never executed has a null editor.
	 */
	private SharedPreferences.Editor m_PreferenceEditor = null;

	// name of the preference (derived via a parameter in the task ctor)
	private String m_strPreferenceName;

	// set when the saved mixed info setting differs from the stored one
	private boolean mMixInfoChanged = false;

	/**
	 * Holds the SystemClock.elapsedRealtime value of the last full detector refresh broadcast. It
	 * is static, so every task instance shares one throttle window. Starting at 0 means the first
	 * detector save after process start broadcasts whenever more than 3000 ms have passed since
	 * boot.
	 */
	private static AtomicLong lastAllSettingsRefreshBroadcast = new AtomicLong(0);

	/**
	 * Task ctor
	 * 
	 * @param strPreferenceName name of the preference file to save to
	 * 
	 */
	public SavePersistentDataTask(String strPreferenceName) {
		// The name is compared against fixed strings in each callback; a name matching no branch
		// still commits, but with no changes.
		m_strPreferenceName = strPreferenceName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		if (Logger.isDebug()) {
			Logger.d(TAG, "onPreExecute");
		}

		// Every file except the detector settings is opened with MODE_MULTI_PROCESS; the detector
		// settings use MODE_PRIVATE.
		if (!m_strPreferenceName.equals("DetectorSettings")){
			m_Preference = CobraApplication.getAppContext().getSharedPreferences(
					m_strPreferenceName, Context.MODE_MULTI_PROCESS);
		}
		else {
			m_Preference = CobraApplication.getAppContext().getSharedPreferences(
					m_strPreferenceName, Context.MODE_PRIVATE);
		}

		// Locks the preferences object that the detector branch also locks while writing and
		// committing.
		synchronized (m_Preference) {
			m_PreferenceEditor = m_Preference.edit();
		}

		super.onPreExecute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Void doInBackground(Object... params) {
		try {
			if (Logger.isDebug()) {
				Logger.d(TAG, "doInBackground " + m_strPreferenceName);
			}

			// name the worker thread
			Thread.currentThread().setName("PersistentStoreHelper Save Setting");

			// Convention for most branches: params[0] is the key or selector and params[1] the
			// value. A wrong type or a short array throws inside the try, so the commit is skipped
			// and puts already made stay uncommitted in this editor.
			if (m_strPreferenceName.equals("SubRemInfo")) {
				m_PreferenceEditor.putInt("SubRemSnoozeType",
						((Integer) params[0]).intValue());
				m_PreferenceEditor.putInt("SubRemSnoozeDuration",
						((Integer) params[1]).intValue());
				// The timestamp is the wall-clock time of the save, not a caller value.
				m_PreferenceEditor.putLong("SubRemSnoozeTimestamp",
						System.currentTimeMillis());
			} else if (m_strPreferenceName.equals("SubStatesInfo")) {
				// The caller supplies both the key and the int value.
				m_PreferenceEditor.putInt((String) params[0], ((Integer) params[1]).intValue());
			} else if (m_strPreferenceName.equals("SubTimeInfo")) {
				// Only these two keys are accepted; any other params[0] writes nothing.
				if(params[0].equals("PaidSubGooglePurchaseTime")){
					m_PreferenceEditor.putLong("PaidSubGooglePurchaseTime",
							((Long) params[1]));
				} else if(params[0].equals("SubPurchaseRemainDays")){
					m_PreferenceEditor.putLong("SubPurchaseRemainDays",
							((Long) params[1]));
				}
			} else if (m_strPreferenceName.equals("BtTimeInfo")) {
				// params[0] is ignored here; the key is fixed and only params[1] is read.
				m_PreferenceEditor.putLong("BtConnectedTime",
						((Long) params[1]).longValue());
				if (Logger.isDebug()) {
					Logger.d("", "CL: setBTConnectTimeStamp = " + ((Long) params[1]).longValue());
				}
			} else if (m_strPreferenceName.equals("Registration")) {
				m_PreferenceEditor.putString((String) params[0],
						(String) params[1]);
			} else if (m_strPreferenceName.equals("TrafficOn")) {
				m_PreferenceEditor.putBoolean("TrafficDisplayState",
						((Boolean) params[1]).booleanValue());
			} else if (m_strPreferenceName.equals("MusicControlOn")) {
				m_PreferenceEditor.putBoolean(
						"MusicControlDisplayState",
						((Boolean) params[1]).booleanValue());
			}  else if (m_strPreferenceName.equals("NonDetectorSettings")) {
				// With "ALL_SETTINGS", params[1] is an int array indexed by enum ordinal, and it
				// needs at least as many entries as the enum has values. For example, the constant
				// with ordinal 3 is stored under its own name with array[3].
				if(params[0].equals("ALL_SETTINGS")){
					for (ConstantCodes.NonDetectorSettings setting : ConstantCodes.NonDetectorSettings.values()) {
						m_PreferenceEditor.putInt(setting.name(), ((int[])params[1])[setting.ordinal()]);
					}
				} else {
					m_PreferenceEditor.putInt((String)params[0], ((Integer)params[1]).intValue());
				}
			}
			else if (m_strPreferenceName.equals("DetectorSettings")){

				// The lock covers the puts, the old-value read and the commit, so two detector
				// saves cannot interleave their writes.
				synchronized (m_Preference) {
					if (params[0].equals("ALL_SETTINGS")) {
						for (CommunicationProtocol.DetectorSettings setting : CommunicationProtocol.DetectorSettings.values()) {
							if (Logger.isDebug()) {
								Logger.d(TAG, "Saving detector setting " + setting + ((int[]) params[1])[setting.ordinal()]);
							}
							m_PreferenceEditor.putInt(setting.name(), ((int[]) params[1])[setting.ordinal()]);

							// The city-mode value is stored like every other setting, and is also
							// handed to the helper as the last selection when it is one of the
							// four listed values.
							if (setting.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE)) {
								int selectedMode = ((int[]) params[1])[setting.ordinal()];
								// only these city mode values are remembered as the last selection
								if (selectedMode == 120 ||
										selectedMode == 107 ||
										selectedMode == 97 ||
										selectedMode == 109) {
									DetailedCityModeHelper.setLastSelectedCityMode(selectedMode);
								}
							} else if (setting.equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO)) {

								// verify if the setting is changed, if changed send broadcast later
								int oldValue = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
								// The old value is read before this editor commits, so it is still
								// the previously stored value. The flag is used by onPostExecute
								// only when the full refresh broadcast is throttled.
								if (oldValue != ((int[]) params[1])[setting.ordinal()]) {
									mMixInfoChanged = true;
								}

								if (Logger.isDebug()) {
									Logger.d(TAG, "CL: DIR_MOB_IRAD_MIX_INFO old value = " + oldValue);
								}
							}
						}
					} else {
						// Single detector setting: params[0] is the setting name and params[1] an
						// Integer; the mixed-info check is not done on this path.
						m_PreferenceEditor.putInt((String) params[0], ((Integer) params[1]).intValue());
					}
					m_PreferenceEditor.commit();
				}

			} else if (m_strPreferenceName.equals("CAR_FINDER_ROUTE_MODE_PREF")) {
				if(params[0].equals("CAR_FINDER_ROUTE_MODE")){
					m_PreferenceEditor.putBoolean("CAR_FINDER_ROUTE_MODE",
							((Boolean) params[1]).booleanValue());
				} else if(params[0].equals("CAR_LATITUDE_KEY")){
					m_PreferenceEditor.putString("CAR_LATITUDE_KEY",
							((String) params[1]));
				}
				else if(params[0].equals("CAR_LONGITUDE_KEY")){
					m_PreferenceEditor.putString("CAR_LONGITUDE_KEY",
							((String) params[1]));
				}
			} else if (m_strPreferenceName.equals("SpeedPreference")) {
				if(params[0].equals("SpeedValue")){
					m_PreferenceEditor.putInt("SpeedValue",
							((Integer) params[1]).intValue());
				} else if(params[0].equals("SpeedUnit")){
					m_PreferenceEditor.putString("SpeedUnit",
							((String) params[1]));
				}
			} else if (m_strPreferenceName.equals("SpeedBasedMutePreference")) {
				if(params[0].equals("SpeedBasedMuteSpeedValue")){
					m_PreferenceEditor.putInt("SpeedBasedMuteSpeedValue",
							((Integer) params[1]).intValue());
				} else if(params[0].equals("SpeedBasedMuteSpeedUnit")){
					m_PreferenceEditor.putString("SpeedBasedMuteSpeedUnit",
							((String) params[1]));
				}
			} else if (m_strPreferenceName.equals("AutoCityHwSpeedPreference")) {
				if(params[0].equals("AutoCityHwSpeedValue")){
					m_PreferenceEditor.putInt("AutoCityHwSpeedValue",
							((Integer) params[1]).intValue());
				} else if(params[0].equals("AutoCityHwSpeedUnit")){
					m_PreferenceEditor.putString("AutoCityHwSpeedUnit",
							((String) params[1]));
				}
			} else if (m_strPreferenceName.equals("VoicePreference")) {
				// As with the traffic and music entries, the key is fixed and only params[1] is
				// read.
				m_PreferenceEditor.putString("VoiceSettingValue",
						(String) params[1]);
			} else if (m_strPreferenceName.equals("BT_DISCONN_LOCATION_PREF")) {
				if(params[0].equals("BT_DISCONN_TIMESTAMP_KEY")){
					m_PreferenceEditor.putString("BT_DISCONN_TIMESTAMP_KEY",
							((String) params[1]));
				} else if(params[0].equals("BT_DISCONN_LATITUDE_KEY")){
					m_PreferenceEditor.putString("BT_DISCONN_LATITUDE_KEY",
							((String) params[1]));
				}
				else if(params[0].equals("BT_DISCONN_LONGITUDE_KEY")){
					m_PreferenceEditor.putString("BT_DISCONN_LONGITUDE_KEY",
							((String) params[1]));
				}
			} else if(m_strPreferenceName.equals("EMAIL_PREFERENCE")){
				if(params[0].equals("EMAIL_KEY")){
					m_PreferenceEditor.putString("EMAIL_KEY" , (String) params[1]);
				}
				else if(params[0].equals("PASSWORD_KEY")){
					m_PreferenceEditor.putString("PASSWORD_KEY" , (String) params[1]);
				}
				else if(params[0].equals("FIRST_NAME_KEY")){
					m_PreferenceEditor.putString("FIRST_NAME_KEY" , (String) params[1]);
				}
				else if(params[0].equals("LAST_NAME_KEY")){
					m_PreferenceEditor.putString("LAST_NAME_KEY" , (String) params[1]);
				}
				else if(params[0].equals("AID_KEY")){
					m_PreferenceEditor.putString("AID_KEY" , (String) params[1]);
				}
				else if(params[0].equals("RCV_UPDATES_KEY")){
					// The Boolean and Integer values in these branches are unboxed, so a null
					// params[1] throws and the commit below is skipped.
					m_PreferenceEditor.putBoolean("RCV_UPDATES_KEY" , (Boolean) params[1]);
				}
				else if(params[0].equals("DATA_SUBMITTED_KEY")){
					m_PreferenceEditor.putBoolean("DATA_SUBMITTED_KEY" , (Boolean) params[1]);
				}
				else if(params[0].equals("LAST_CITY_MODE_KEY")){
					m_PreferenceEditor.putInt("LAST_CITY_MODE_KEY" , (Integer) params[1]);
				}
				else if (params[0].equals("LOGIN_DATA_SUBMITTED_KEY")) {
					m_PreferenceEditor.putBoolean("LOGIN_DATA_SUBMITTED_KEY", (Boolean) params[1]);
				}
				else if (params[0].equals("IS_SUBSCRIBE_FOR_UPDATE")) {
					m_PreferenceEditor.putBoolean("IS_SUBSCRIBE_FOR_UPDATE", (Boolean) params[1]);
				}

			}
			else if(m_strPreferenceName.equals("ApplicationVersion")){
				if(params[0].equals("ApplicationVersionKey")){
					m_PreferenceEditor.putInt("ApplicationVersionKey" , (Integer) params[1]);
				}
			}
			else if(m_strPreferenceName.equals("FIRST_LAST_NAME_KEY")){

				if(params[0].equals("FIRST_LAST_NAME_KEY")){
					m_PreferenceEditor.putString("FIRST_LAST_NAME_KEY" , (String) params[1]);
				}
			}
			else if(m_strPreferenceName.equals("FLURRY_PREFERENCE")){

				if(params[0].equals("FLURRY_PREFERENCE")){
					m_PreferenceEditor.putString("FLURRY_PREFERENCE" , (String) params[1]);
				}
			}


			Logger.d(TAG, "Committing");


			m_PreferenceEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		if (Logger.isDebug()) {
			Logger.d(TAG, "onPostExecute");
		}

		super.onPostExecute(result);

		if (m_strPreferenceName == "DetectorSettings") {
			// after saving the detector settings notify the listeners,
			// at most one refresh broadcast within 3 seconds

			if ((SystemClock.elapsedRealtime() - lastAllSettingsRefreshBroadcast.get()) > 3000) {
				lastAllSettingsRefreshBroadcast.set(SystemClock.elapsedRealtime());

				Intent newRadarSettingsIntent =
						new Intent(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
				LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext())
						.sendBroadcast(newRadarSettingsIntent);

			} else {

				// When a full refresh is throttled, a changed mixed-info value still gets its own
				// notice; when the full refresh is sent, no separate mixed-info broadcast goes
				// out.
				if(mMixInfoChanged){
					Intent mixInfoChangedIntent =
							new Intent(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name());
							LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(mixInfoChangedIntent);
					mMixInfoChanged = false;
				}
			}

		} else if (m_strPreferenceName == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLUME.name()) {
			// The volume broadcast carries no extras; receivers must read the stored value
			// themselves.
			Intent volumeIntent = new Intent(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
			LocalBroadcastManager.getInstance((CobraApplication) CobraApplication.getAppContext())
					.sendBroadcast(volumeIntent);
		}
	}

}
