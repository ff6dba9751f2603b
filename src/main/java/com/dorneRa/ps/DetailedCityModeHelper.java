/*
 * Changes the detector's DIR_MOB_IRAD_CITY_MODE setting. Most paths build a menu-mode packet with
 * an integer code, write it through BTManager, and store the same code with PersistentStoreHelper;
 * setCityMode can skip the send. The button variants also repaint left, middle and right
 * backgrounds so exactly one looks selected. Speed-driven methods pick among 67, 77 and 72, or
 * between 67 and 72 against a stored threshold. Two pieces of state tie the methods together: the
 * stored detector setting, which the speed methods read back before changing anything, and the
 * static lastSelectedCityMode, which setCityModeToLastSaved replays.
 */
package com.dorneRa.ps;

import android.location.Location;
import android.widget.Button;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class DetailedCityModeHelper {
    private static final String TAG = "DetailedCityModeHelper";
    /**
     * Starts at 0, a value setCityModeToLastSaved does not recognise, so it applies the 109 path.
     * Only the X family and setSensitivityAuto(boolean) write it; the highway, setCityMode and
     * setAutoCityHW methods leave it alone.
     */
    private static AtomicInteger lastSelectedCityMode = new AtomicInteger(0);
    /**
     * Used only by getInstance; every other member is static and needs no instance.
     */
    private static DetailedCityModeHelper _instance = null;

    /**
     * @return the lastSelectedCityMode
     */
    public static int getLastSelectedCityMode() {
        return lastSelectedCityMode.get();
    }

    /**
     * @param mode the lastSelectedCityMode to set
     */
    public static void setLastSelectedCityMode(int mode) {
        lastSelectedCityMode.set(mode);
    }

    private DetailedCityModeHelper() {

    }

    /**
     * Sends and stores 72 without touching lastSelectedCityMode. Because 72 is also the high band
     * of the auto-sensitivity methods, setSensitivityAuto(int, int) keeps adjusting the setting
     * after this call.
     */
    public static void setAUTOHighwaymode(Button leftbutton, Button rightButton) {
        Logger.i(TAG,"setAUTOHighwaymode");
        leftbutton.setBackgroundResource(R.drawable.left_off);
        rightButton.setBackgroundResource(R.drawable.right_on);
        byte [] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72);
        BTManager.getInstance().write(packet);
        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 72);
    }

    /**
     * Same as setAUTOHighwaymode but with 104. That code is outside the 67/77/72 set, so
     * setSensitivityAuto(int, int) makes no further changes while it is stored.
     */
    public static void setHighwaymode(Button leftbutton, Button rightButton) {
        Logger.i(TAG,"setHighwaymode");
        leftbutton.setBackgroundResource(R.drawable.left_off);
        rightButton.setBackgroundResource(R.drawable.right_on);
        byte [] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 104);
        BTManager.getInstance().write(packet);
        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 104);
    }

    /**
     * Stores 120 before deciding whether to send, so with sendPacket false only the local setting
     * changes and the detector is not told. lastSelectedCityMode is not updated here, unlike
     * setCityModeX.
     */
    public static void setCityMode(boolean sendPacket) {
        Logger.i(TAG,"setCityMode");
        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 120);
        if(sendPacket)
        {
            byte [] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 120);
            BTManager.getInstance().write(packet);
        }
    }

    //CityModeX
    public static void setCityModeX(Button leftbutton, Button middlespace1, Button middlespace2, Button rightbutton) {
        Logger.i(TAG,"setCityModeX");
        // Only the left button shows as on; the work of sending, storing and recording is left to
        // the no-argument overload so both entry points stay identical.
        leftbutton.setBackgroundResource(R.drawable.left_on);
        middlespace1.setBackgroundResource(R.drawable.middle_off);
        middlespace2.setBackgroundResource(R.drawable.middle_off);
        rightbutton.setBackgroundResource(R.drawable.right_off);

        setCityModeX();
    }

    /**
     * Sends before storing; if write throws, neither the stored setting nor lastSelectedCityMode
     * changes.
     */
    public static void setCityModeX() {
        Logger.d(TAG,"setCityModeX (sans buttons)");

        //set the city mode in DetectorSetting
        byte [] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 120);
        BTManager.getInstance().write(packet);
        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 120);

        // Recording 120 here lets setCityModeToLastSaved restore this choice later.
        setLastSelectedCityMode(120); 
    }

    /**
     * Lights the first middle button and sends, stores and records 107.
     */
    public static void setCityModeXandK(Button leftbutton, Button middlespace1, Button middlespace2, Button rightbutton) {
        Logger.i(TAG,"setCityModeXandK");
        leftbutton.setBackgroundResource(R.drawable.left_off);
        middlespace1.setBackgroundResource(R.drawable.middle_on);
        middlespace2.setBackgroundResource(R.drawable.middle_off);
        rightbutton.setBackgroundResource(R.drawable.right_off);

		//set the city mode in DetectorSetting
        byte [] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 107);
        BTManager.getInstance().write(packet);
        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 107);

        setLastSelectedCityMode(107); 
    }

    /**
     * Lights the second middle button and sends, stores and records 97.
     */
    public static void setCityModeXandKandKa(Button leftbutton, Button middlespace1, Button middlespace2, Button rightbutton) {
        Logger.i(TAG,"setCityModeXandKandKa");
        leftbutton.setBackgroundResource(R.drawable.left_off);
        middlespace1.setBackgroundResource(R.drawable.middle_off);
        middlespace2.setBackgroundResource(R.drawable.middle_on);
        rightbutton.setBackgroundResource(R.drawable.right_off);

		//set the city mode in DetectorSetting
        byte [] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 97);
        BTManager.getInstance().write(packet);
        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 97);
        
        setLastSelectedCityMode(97);
    }

    /**
     * Lights the right button and sends, stores and records 109.
     */
    public static void setCityModeMax(Button leftbutton, Button middlespace1, Button middlespace2, Button rightbutton) {
        Logger.i(TAG,"setCityModeMax");
        leftbutton.setBackgroundResource(R.drawable.left_off);
        middlespace1.setBackgroundResource(R.drawable.middle_off);
        middlespace2.setBackgroundResource(R.drawable.middle_off);
        rightbutton.setBackgroundResource(R.drawable.right_on);

		//set the city mode in DetectorSetting
		byte [] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 109);
	    BTManager.getInstance().write(packet);                                                                              
	    PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 109);
        
        setLastSelectedCityMode(109);
    }

    /*
     * get&apply last saved city mode
     * city mode variable saved based on last city mode set by user intentionally
     */
    public static void setCityModeToLastSaved(Button leftbutton, Button middlespace1, Button middlespace2, Button rightbutton){
        // Reads only the in-memory value, not the stored detector setting. Example: after
        // setCityModeXandK it is 107 and the X + K path is re-run; after setSensitivityAuto
        // recorded 77, no branch matches and the Max path runs.
        int lastSavedCityMode = getLastSelectedCityMode();

        Logger.i(TAG,"last saved "+Integer.toString(lastSavedCityMode));
        Logger.i(TAG,"last saved as char "+(char)lastSavedCityMode);

    	if(lastSavedCityMode == 109)
    	{
    		Logger.i(TAG,"last saved city mode MAX");
    		setCityModeMax(leftbutton,  middlespace1, middlespace2, rightbutton);
    	}
    	else if(lastSavedCityMode == 120)
    	{
    		Logger.i(TAG,"last saved city mode X");
    		setCityModeX(leftbutton,  middlespace1, middlespace2, rightbutton);
    	}
    	else if(lastSavedCityMode == 97)
    	{
    		Logger.i(TAG,"last saved city mode X + K + Ka");
    		setCityModeXandKandKa(leftbutton,  middlespace1, middlespace2, rightbutton);
    	}
    	else if(lastSavedCityMode == 107)
    	{
    		Logger.i(TAG,"last saved city mode X + K");
    		setCityModeXandK(leftbutton,  middlespace1, middlespace2, rightbutton);
    	}
    	else
    	{
    		// Any code other than 109, 120, 97 or 107, including the initial 0 and the auto codes
    		// 67, 77 and 72, lands here.
    		Logger.i(TAG,"last saved city mode MAX (unknown");
    		setCityModeMax(leftbutton,  middlespace1, middlespace2, rightbutton);
    	}
	}

	/**
	 * Compares the location's speed, truncated to an int, directly with the stored threshold:
	 * below it sends and stores 67 and returns 1, otherwise 72 and returns 0. Example: speed 12.9
	 * becomes 12; with a threshold of 15 this sends 67 and returns 1. If getCurrentLocation
	 * returns null, getSpeed throws, since nothing here catches it.
	 */
	public static int setAutoCityHW() {
		int returnValue = 0;
		Location loc = CobraLocationManager.getInstance().getCurrentLocation();
		// The int cast drops the fraction, so 14.99 counts as 14 and stays below a threshold of
		// 15.
		int speed = (int) loc.getSpeed();
		if (speed < PersistentStoreHelper.getAutoCityHWSpeedValue()) {
			byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67);
			BTManager.getInstance().write(packet);
			PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
					67);
			returnValue = 1;
		} else {
			byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72);
			BTManager.getInstance().write(packet);
			PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
					72);
		}
		return returnValue;
	}

	/**
	 * Returns 1 for the low and medium bands and 0 for high; if a lookup throws, the exception is
	 * logged and 1 is returned with nothing sent.
	 */
	public static int setSensitivityAuto(boolean isFromAlert) {
		int returnValue = 1;
		int lSpeedMph = 0;
		try {
			Location location = CobraLocationManager.getInstance().getCurrentLocation();
			// Bands after conversion: up to 25 mph gives 67, 26 to 50 gives 77, above 50 gives 72.
			// Example: 30 mph takes the medium branch and sends 77.
			lSpeedMph = LocationBasedUtilityMethods.getSpeedInMPH(location.getSpeed());
			if ((lSpeedMph <= 25)) // slow mode
			{
				Logger.d(TAG, "CL: auto :Low");
				byte[] packet;
				// isFromAlert only chooses which constructMenuModePacket overload builds the
				// packet; the code, the stored value and the recorded value are the same either
				// way.
				if (!isFromAlert) {
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE
							.getSetting(), 67);
				} else {
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE
							.getSetting(), 67, true);
				}
				BTManager.getInstance().write(packet);
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
						67);
				setLastSelectedCityMode(67);
			} else if ((lSpeedMph > 25) && (lSpeedMph <= 50)) // medium moded
			{
				Logger.d(TAG, "CL: auto :Medium");
				byte[] packet;
				if (!isFromAlert) {
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE
							.getSetting(), 77);
				} else {
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE
							.getSetting(), 77, true);
				}
				BTManager.getInstance().write(packet);
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
						77);
				setLastSelectedCityMode(77);
			} else // high mode
			{
				// the high mode reports 0, even when sending fails
				returnValue = 0;
				Logger.d(TAG, "CL: auto :High");
				byte[] packet;
				if (!isFromAlert) {
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE
							.getSetting(), 72);
				} else {
					packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE
							.getSetting(), 72, true);
				}
				BTManager.getInstance().write(packet);
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
						72);
				setLastSelectedCityMode(72);
			}
		} catch (Exception e) {
			Logger.d(TAG, "CL: auto : sensitivity not applied " + e);
		}
		return returnValue;
	}

	/**
	 * Adjusts an auto setting as speed changes, with different cut-offs for rising and falling
	 * speed. Rising uses 25 and 50, falling uses 20 and 45, and equal speeds change nothing.
	 * Example: at 23 mph, rising from 20 selects 67, but falling from 30 selects 77, so the band
	 * does not flicker around one boundary.
	 */
	public static void setSensitivityAuto(int lSpeedMph, int previousSpeedMph) {
		Logger.d(TAG, "CL: In auto Speed measure currentspeed " + lSpeedMph + ": previousspeed :"
				+ previousSpeedMph);
		// Reading the stored code first lets the guard below and each branch skip work when the
		// detector already has the target code.
		int lastSensitivity = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE
				.name());
		// If currently we are not in auto we would not update the sensitivity
		// level
		if (!((lastSensitivity == 72) || (lastSensitivity == 67) || (lastSensitivity == 77))) {
			return;
		}

		// When isStrictiRAD returns false the method does nothing, even with an auto code stored.
		if (DetectorData.isStrictiRAD()) {
			if (lSpeedMph > previousSpeedMph) {
				if ((lSpeedMph <= 25)) {
					// slow mode
					if (lastSensitivity != 67) {
						Logger.d(TAG, "CL: In auto Speed measure : Low <=25");
						byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings
								.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67, true);
						BTManager.getInstance().write(packet);
						PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
								67);
						setLastSelectedCityMode(67);
					}
				} else if ((lSpeedMph > 25) && (lSpeedMph <= 50)) {
					// medium moded
					if (lastSensitivity != 77) {
						Logger.d(TAG, "CL: In auto Speed measure : medium <=50");
						byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings
								.DIR_MOB_IRAD_CITY_MODE.getSetting(), 77, true);
						BTManager.getInstance().write(packet);
						PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
								77);
						setLastSelectedCityMode(77);
					}
				} else {
					// high mode
					if (lastSensitivity != 72) {
						Logger.d(TAG, "CL: In auto Speed measure : High >50");
						byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings
								.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72, true);
						BTManager.getInstance().write(packet);
						PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
								72);
						setLastSelectedCityMode(72);
					}
				}
			} else if (lSpeedMph < previousSpeedMph) {
				// Falling speed uses lower cut-offs, so a drop to 22 mph keeps 77 where a rise to
				// 22 would give 67.
				if ((lSpeedMph <= 20)) {
					// slow mode
					if (lastSensitivity != 67) {
						Logger.d(TAG, "CL: In auto Speed measure : Low < 20");
						byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings
								.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67, true);
						BTManager.getInstance().write(packet);
						PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
								67);
						setLastSelectedCityMode(67);
					}
				} else if ((lSpeedMph > 20) && (lSpeedMph <= 45)) {
					// medium moded
					if (lastSensitivity != 77) {
						Logger.d(TAG, "CL: In auto Speed measure : Less than 45 and More than 20 = Medium ");
						byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings
								.DIR_MOB_IRAD_CITY_MODE.getSetting(), 77, true);
						BTManager.getInstance().write(packet);
						PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
								77);
						setLastSelectedCityMode(77);
					}
				} else {
					// Reached when falling speed is still above 45, such as a drop from 60 to 50,
					// which keeps or restores 72.
					if (lastSensitivity != 72) {
						Logger.d(TAG, "CL: In auto Speed measure : High <45");
						byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings
								.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72, true);
						BTManager.getInstance().write(packet);
						PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
								72);
						setLastSelectedCityMode(72);
					}
				}
			}
		}
	}

	/**
	 * Switches only between 67 and 72: below the stored threshold a stored 72 becomes 67, at or
	 * above it a stored 67 becomes 72, and any other code is left as it is. Example: threshold 30,
	 * stored 72, speed 29 sends and stores 67. lastSelectedCityMode is not updated.
	 */
	public static void setAutoCityHW(int speed) {
		int speedThreshold = PersistentStoreHelper.getAutoCityHWSpeedValue();
		int lastSensitivity = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
		if (speed < speedThreshold) {
			if (lastSensitivity == 72) {
				byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 67, true);
				BTManager.getInstance().write(packet);
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
						67);
			}
		} else {
			if (lastSensitivity == 67) {
				byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 72, true);
				BTManager.getInstance().write(packet);
				PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(),
						72);
			}
		}
	}
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterward.
	 */
	public   DetailedCityModeHelper getInstance(){
		if(_instance == null){
			_instance = new DetailedCityModeHelper();
		}
		return _instance;
	}
}
