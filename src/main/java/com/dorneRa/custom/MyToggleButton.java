/*
 * Pushes a detector setting to the connected device when the user toggles the button, then gives
 * audio feedback. The button's content description is matched against the
 * CommunicationProtocol.DetectorSettings constant names. The new on/off code is sent one of two
 * ways: through RadarSettingsManager band enables, or as a menu-mode packet written via BTManager.
 * Either way it is also saved with PersistentStoreHelper. Afterwards a sound plays if the stored
 * voice mode matches the voice_phone string; otherwise, while connected and with no menu packet
 * sent, a command-mode packet is written.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.RadarBandEnable;
import com.dorneRa.settings.RadarSettingsManager;

/**
 * The content description given to each instance must equal a DetectorSettings constant name, or
 * toggling stores and sends no setting.
 */
public class MyToggleButton extends ToggleButton {

	public MyToggleButton(Context context) {
		super(context);
	}

	public MyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Delegates to ToggleButton only, so checking the button from code neither stores nor sends
	 * anything; that work happens only in toggle().
	 */
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}

	@Override
	public void toggle() {
		int valueForLED;
		boolean bandPermission = false;
		// Becomes true once a menu-mode packet is written, which suppresses the command-mode
		// packet at the end.
		boolean isSentBT = false;

		if(BTData.isDeviceConnected() && !DetectorData.isCDRModel()) {
			// The state is flipped before isChecked() is read, so valueForLED describes the new
			// state: an unchecked button that is toggled gives 111.
			super.toggle();

			// 111 = setting on, 102 = setting off
			if (isChecked()) {
				valueForLED = 111;
			} else {
				valueForLED = 102;
			}

			// To find which Detector settings is pressed
			for (CommunicationProtocol.DetectorSettings detectorSettings : CommunicationProtocol.DetectorSettings
					.values()) {
				// Every constant is checked; each one whose name equals the content description is
				// sent and stored.
				if (detectorSettings.name().equals(
						getContentDescription())) {
					// Escort devices: apply the band change through the radar settings
					if ((BTData.getBtDevice() != null) && BTData.isEscortDevice())
					{
						// bandPermission is true for 111 and false for 102.
						if (valueForLED != 102) {
							bandPermission = true;
						} else {
							bandPermission = false;
						}
						if (getContentDescription().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name())) {
							BandRadarEscort("X_BAND", bandPermission);
						}
						if (getContentDescription().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name())) {
							BandRadarEscort("K_BAND", bandPermission);
						}
						// A single KA button drives both KA_BAND and KA_BAND_SUPERWIDE, so the two
						// enables move together.
						if (getContentDescription().equals(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())) {
							BandRadarEscort("KA_BAND", bandPermission);
							BandRadarEscort("KA_BAND_SUPERWIDE", bandPermission);
						}
					} else {
						// Construct byte array for this detector setting in
						// menu mode
						byte[] menuModePacket = PacketProcessing
								.constructMenuModePacket(
										detectorSettings.getSetting(),
										valueForLED);
						// write action
						BTManager.getInstance().write(
								menuModePacket);

						if(detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SMART_POWER.name())
						{
							CobraApplication.getAppContext().getString(R.string.smart_power);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_AUTO_MUTE.name())
						{
							CobraApplication.getAppContext().getString(R.string.auto_mute);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())
						{
							CobraApplication.getAppContext().getString(R.string.quiet_drive);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_X_BAND.name())
						{
							CobraApplication.getAppContext().getString(R.string.x_band_settings);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_K_BAND.name())
						{
							CobraApplication.getAppContext().getString(R.string.k_band_settings);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())
						{
							CobraApplication.getAppContext().getString(R.string.ka_band_settings);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KA_BAND.name())
						{
							CobraApplication.getAppContext().getString(R.string.ka_band_settings);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_KU_BAND.name())
						{
							CobraApplication.getAppContext().getString(R.string.ku_alert);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name())
						{
							CobraApplication.getAppContext().getString(R.string.pop_alert);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_POP.name())
						{
							CobraApplication.getAppContext().getString(R.string.pop_alert);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_SAFETY_ALERT.name())
						{
							CobraApplication.getAppContext().getString(R.string.safety_alert_settings);
						}
						else if (detectorSettings.name() == CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOLTAGE_WARNING.name())
						{
							CobraApplication.getAppContext().getString(R.string.low_voltage_settings);
						}


						// Marks that the setting already reached the device, so the command-mode
						// packet below is skipped.
						isSentBT = true;
					}

					// Stored on both paths, so later getDetectorSetting reads, such as the grid
					// adapter's, reflect this toggle.
					PersistentStoreHelper.setDetectorSetting(detectorSettings.name(),valueForLED);
				}
			}
		}else {
			valueForLED = 32;
		}
		// The voice-mode comparison ignores case; when it matches, a sound is played and no
		// command-mode packet is sent.
		if (PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
		{
			// A stored voice-mode value of 118 selects spoken clips; any other value selects
			// tones.
			if (PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 118) {
				// Only 111 plays the "on" sound; both 102 and the blocked-toggle value 32 play
				// "off".
				if (valueForLED == 111) {
					AlertAudioManager.playSound(1, R.raw.voice_on, -1);
				} else {
					AlertAudioManager.playSound(1, R.raw.voice_off, -1);
				}
			} else {
				if (valueForLED == 111) {
					AlertAudioManager.playSound(1, R.raw.tone_on, -1);
				} else {
					AlertAudioManager.playSound(1, R.raw.tone_off, -1);
				}
			}

		} else if (isSentBT == false) {
			// to send other button clicks in easymode to detector if phone or
			// tablet is configured for keypress
			// 80 - menu command for easy mode buttons
			if (BTData.isDeviceConnected()) {

				// Carries valueForLED, so a toggle blocked on a CDR model, with the device still
				// connected, sends 32 here.
				byte[] commandModePacket = PacketProcessing
						.constructCommandModePacket(
								80,
								valueForLED);
				// write action
				BTManager.getInstance().write(
						commandModePacket);

			}
		}

	}
	/**
	 * Scans the radar band enables and calls changeBandEnables for each non-null, supported entry
	 * whose type name equals BandName. It passes the array index i, so positions in
	 * getBandEnables() must line up with what changeBandEnables expects. Null or unsupported
	 * entries are skipped, and if no name matches, nothing changes.
	 */
	void BandRadarEscort(String BandName, boolean bandPermission) {
		RadarBandEnable[] bandEnableObjects = RadarSettingsManager.getInstance().getBandEnables();

		for (int i = 0; i < bandEnableObjects.length; i++) {
			RadarBandEnable bandEnableObj = bandEnableObjects[i];
			if (bandEnableObj != null && bandEnableObj.supported) {

				if (bandEnableObj.type.name().equals(BandName)) {
					RadarSettingsManager.getInstance().changeBandEnables(
							RadarService.mRadarService,
							i,
							bandPermission);
				}

			}

		}
	}
}
