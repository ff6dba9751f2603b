/*
 * Runs a background loop that sends periodic radar zone threat updates while a detector is
 * connected over Bluetooth and reports display capability. Each pass checks a send timestamp
 * shared with LBAThreatDetectorRecord and whether a radar or LBA alert screen is showing. If the
 * check passes, it calls sendUpdateMessage, then sleeps 100 ms. sendUpdateMessage reads the zone
 * type, qualifiers and threat object from RadarZoneData and computes the distance to the threat
 * from the current location. It then builds either an Escort packet with bearing and heading, or a
 * plain alert-mode packet that it writes through BTManager.
 */
package com.dorneRa.bluetooth.protocol;

import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

public class SendThreatPeriodicUpdatesAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SendThreatPeriodicUpdatesAsyncTask";
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Set true at the start of each run and cleared once a message reaches the voice-mode step, so
     * only that first message carries a voice-mode byte and later ones carry 0x00.
     */
    private boolean firstTimeSendingMessage;

    @Override
    protected Void doInBackground(Void... arg0) {
        Thread.currentThread().setName("SendThreatPeriodicUpdatesAsyncTask");
        firstTimeSendingMessage = true;
        Logger.i(TAG, "SendThreatPeriodicUpdatesAsyncTask Started");
        // The loop ends when the link drops, display capability is lost or the task is cancelled;
        // cancel(true) also interrupts the sleep, and the next isCancelled() check exits.
        while (BTData.isDeviceConnected() &&  DetectorData.getDisplayCapability() && !isCancelled()) {
            // An update goes out only when more than 100 ms separate now from the last send
            // recorded by LBAThreatDetectorRecord, and never while a radar or LBA alert display is
            // up.
            if (Math.abs(SystemClock.elapsedRealtime() - LBAThreatDetectorRecord.lastBTSendDate.get()) > 100
                    && !AlertDisplayScreenSelector.getInstance().isRadarOrLbaAlertDisplayUp()) {
                sendUpdateMessage();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt is only logged, so the loop keeps running unless its condition has
                // become false.
                Logger.i(TAG, "doInBackground thread interrupted, stopping periodic updates.");
            }
        }

        return null;
    }

    private void sendUpdateMessage() {
        try {
            // Check the Threat type and radarzone type
            int packet_rzType = 0x00;
            int threat_type = RadarZoneData.getCurrentRadarZoneType();
            int packet_threat_type = RadarZoneData.getCurrentNonNoneRadarZoneType();

            if (packet_threat_type == 0)
                Logger.i(TAG, "THREAT_NONE threat type");

            int packet_threat_band = RadarZoneData.getCurrentNonNoneQualifier1();

            int channel = RadarZoneData.getCurrentRadarZoneThreatObject().m_c1;

            ThreatObject currentRadarZoneThreatObject = RadarZoneData.getCurrentRadarZoneThreatObject();
            // Maps zone types to packet zone codes: 66 and 69 give 0x02, 67 gives 0x01, 68 gives
            // 0x03, and any other type leaves 0x00, which still sends this message but then
            // cancels the task.
            switch (threat_type) {
                case 66:
                case 69:
                    packet_rzType = 0x02;
                    break;
                case 67:
                    // CDR and CB radio models get no update for this zone type
                    if (!DetectorData.isCDRModel() && !DetectorData.isCBRadioModel()) {
                        packet_rzType = 0x01;
                        break;
                    }
                    // Returning here skips the send and leaves firstTimeSendingMessage set, so the
                    // voice-mode byte waits for the next message that is sent.
                    return;
                case 68:
                    packet_rzType = 0x03;
                    break;
            }


            byte packet_Voice_Mode = 0x00;
            if (firstTimeSendingMessage) {
                firstTimeSendingMessage = false;

                 String voiceMode = PersistentStoreHelper.getVoiceModeSetting();
                 String speedComparison = CobraApplication.getAppContext().getString(R.string.voice_auto);
                int valueVoiceModeIrad = (int) PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());

                // The voice byte is 0x56 only when the stored voice mode equals the voice_auto
                // string and the IRAD voice setting equals 118; otherwise it is 0x43.
                if ((voiceMode.equals(speedComparison)) && (valueVoiceModeIrad == 118)) {
                    packet_Voice_Mode = 0x56;
                } else {
                    packet_Voice_Mode = 0x43;
                }
            }

            int packet_distance = 0;
            double meterDistance = 0;
            // Without a threat object the distance stays 0; otherwise it is truncated to whole
            // metres, so 152.9 m becomes 152, and also stored in the shared metersToLBAThreat.
            if (currentRadarZoneThreatObject != null) {
                Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
                meterDistance = ThreatGrid.calculateDistance
                    (currentRadarZoneThreatObject.m_ThreatVector.endLatitude, currentRadarZoneThreatObject.m_ThreatVector.endLongitude, currentLocation.getLatitude(),  currentLocation.getLongitude());
                CobraLocationManager.metersToLBAThreat = meterDistance;
                 packet_distance = (int) meterDistance;
            }


            if (BTData.isEscortDevice()) {
                Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
                double tempDistance = ThreatGrid.calculateDistance(currentRadarZoneThreatObject.m_ThreatVector.endLatitude, currentRadarZoneThreatObject.m_ThreatVector.endLongitude, currentLocation.getLatitude(), currentLocation.getLongitude());
                // An end point of exactly 0,0 is treated as no position, forcing the distance to
                // 0.
                if(currentRadarZoneThreatObject.m_ThreatVector.endLatitude==0 && currentRadarZoneThreatObject.m_ThreatVector.endLongitude==0){
                    tempDistance=0;
                }
                int distance = (int) tempDistance;

                CobraLocationManager.metersToLBAThreat = tempDistance;
                Logger.d("Rdistance","distance "+CobraLocationManager.metersToLBAThreat+"lat "+currentRadarZoneThreatObject.m_ThreatVector.endLatitude+"lon "+currentRadarZoneThreatObject.m_ThreatVector.endLongitude);

                Location locationR = new Location("Destination");
                locationR.setLatitude(RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.endLatitude);
                locationR.setLongitude(RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatVector.endLongitude);
                // The bearing from the current fix to the threat end point, together with the
                // current travel bearing, goes to headingCalculation to produce the camera angle.
                float bearing = currentLocation.bearingTo(locationR);
                int cameraAngle = (int) currentLocation.getBearing();
                Log.d("CameraAngle Heading", (int) bearing + " " + cameraAngle);
                cameraAngle = PacketProcessing.headingCalculation(cameraAngle, (int) bearing, "escort");
                // Feet are computed from the already truncated metres, so 152 m times
                // METERS_TO_FEET is cast back down to an int.
                PacketProcessing.constructAlertModePacketEscort(65, packet_threat_type, packet_threat_band
                    , currentRadarZoneThreatObject.m_ThreatQualifier2, packet_rzType, packet_Voice_Mode, (int) bearing, cameraAngle
                    , (int) (distance * ConstantCodes.METERS_TO_FEET), channel, currentRadarZoneThreatObject.m_ThreatVector.startLatitude
                    , currentRadarZoneThreatObject.m_ThreatVector.startLongitude
                    , currentRadarZoneThreatObject.m_Threatfrequency
                    , currentRadarZoneThreatObject.ls);
            } else {
                Logger.d("detectorage","age"+channel);
                // The plain packet sends 0 for bearing and heading and the distance in whole
                // metres.
                final byte[] messageSend = PacketProcessing.constructAlertModePacket(65
                    , packet_threat_type, packet_threat_band, currentRadarZoneThreatObject.m_ThreatQualifier2, packet_rzType
                    , packet_Voice_Mode, 0, 0, packet_distance, channel);
                Logger.d(TAG, "CL: Send update LBA alert");
                BTManager.getInstance().write(messageSend);
            }
            // A zone code of 0 means the zone type was outside 66 to 69, so the loop ends after
            // this message.
            if (packet_rzType == 0) {
                SendThreatPeriodicUpdatesAsyncTask.this.cancel(true);
            }
        } catch(Exception ignored) {}
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        Logger.i(TAG, "onProgressUpdate");
    }
}
