/*
 * Turns one location-based threat into alert packets for the connected detector: countdown updates
 * while the driver approaches, and a close packet when the alert ends. Each send reads the current
 * location and maps the app threat code to a detector alert byte. It then works out the bearing to
 * the threat, the heading, the audio level and the threat age in minutes. Finally it either hands
 * the values to the Escort packet builder or writes a Cobra packet through BTManager. The static
 * mTonePlayed flag is shared by every record, so the tone level is sent once until a close packet
 * clears it. lastBTSendDate lets the periodic display task stay quiet while alerts are being
 * written.
 */
package com.dorneRa.bluetooth.protocol;

import android.location.Location;
import android.os.SystemClock;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class LBAThreatDetectorRecord {

    private double mDistanceToThreat;
    private double mThreatObjectLatitude;
    private double mThreatObjectLongitude;
    private int mZone;
    /**
     * mRecordid is set only by the full constructor; the short constructor leaves it 0.
     */
    private int mThreatType, mRecordid;
    private long m_DateTime;
    /**
     * Countdown step: one tenth of the alert distance given to the full constructor, so ten steps
     * cover it. The short constructor leaves it 0, which turns the countdown off.
     */
    private int mDistance;
    /**
     * Countdown count, starting at 10 and capped at 10; on BLE devices it is sent as the zone.
     */
    private int mCount;
    /**
     * Passed through unchanged to every Escort packet.
     */
    private int tageEscort;
    /**
     * Elapsed-realtime stamp of the last alert write, shared by all records.
     * SendScreenPeriodicUpdatesAsyncTask reads it to hold back display updates while alerts are
     * recent.
     */
    public static AtomicLong lastBTSendDate=new AtomicLong();
    /**
     * Last Location object used by the countdown sender; receiving the same object again ends that
     * call early.
     */
    Location prevlocationsent=null;

    private static String TAG = "LBAThreatDetectorRecord";
    /**
     * Static, so one played tone covers all records until a close packet resets it.
     */
    private static boolean mTonePlayed = false;

    private boolean mIsDriveHd = false;
    private boolean mIsCBRadio = false;
    private int mThreatqualifier1;
    private int mThreatqualifier2;
    /**
     * Location frequency value handed through to Escort packets.
     */
    private int lsval;

    /**
     * Short form: qualifiers, record id, distance and count stay 0, so
     * sendAlertStartInfoToDetector(int) skips the countdown step.
     */
    public LBAThreatDetectorRecord(int threatType, int zone, double threatObjectLatitude, double threatObjectLongitude, long dateTime) {
		Logger.i(TAG, "Construct with threat type: " + Integer.toString(threatType));
		mThreatType = threatType;
        mZone = zone;
        mThreatObjectLatitude = threatObjectLatitude;
        mThreatObjectLongitude = threatObjectLongitude;
        m_DateTime = dateTime;
    }

    public LBAThreatDetectorRecord(int idRec,int threatType,int threatqualifier1,int threatqualifier2, int zone, double threatObjectLatitude, double threatObjectLongitude,int distance, long dateTime,int loc_freq,int TagEscort) {
        Logger.i(TAG, "Construct with threat type: " + Integer.toString(threatType));
        mRecordid = idRec;
        mThreatType = threatType;
        mThreatqualifier1 = threatqualifier1;
        mThreatqualifier2 = threatqualifier2;
        mZone = zone;
        mThreatObjectLatitude = threatObjectLatitude;
        mThreatObjectLongitude = threatObjectLongitude;
        m_DateTime = dateTime;
        // Example: a distance of 1000 gives a step of 100, so the count drops by one for each 100
        // units travelled toward the threat.
        mDistance = distance/10;
        mCount = 10;
        // Device kind is captured once here; mIsDriveHd later decides whether countdown sends
        // stamp lastBTSendDate.
        mIsDriveHd = BTData.isDriveHdDevice();
        mIsCBRadio = BTData.isCBRadioDevice();
        lsval=loc_freq;
        tageEscort=TagEscort;
    }

    /**
     * Changing the type after construction changes the alert byte that later sends choose.
     */
    public void setmThreatType(int mThreatType) {
        this.mThreatType = mThreatType;
    }

    /**
     * Sends a single start packet with no countdown and no tone tracking. The distance is
     * recomputed from the coordinates, and mThreatType's qualifiers are not rewritten.
     */
    @Deprecated
    public void sendAlertStartInfoToDetector()
    {
        Logger.i(TAG, "CL: sendAlertStartInfoToDetector for non-9200");
        byte threatType =0;
        int zone=0, audioLevel='C';

        // set the source location
        Location src = new Location("Destination");
        // Precondition: a current location must exist, since it is read here without a null check.
        Location current = CobraLocationManager.getInstance().getCurrentLocation();
        src.setLatitude(current.getLatitude());
        src.setLongitude(current.getLongitude());
        float bearing = current.getBearing();
        // A bearing of exactly 0 is treated as 360; the wrap below turns it back into 0 for the
        // packet.
        if(0.0f == bearing)
            bearing = 360.0f;
        src.setBearing(bearing);

        // Maps the app threat code to the detector alert byte. Unlisted codes, and code 28 on
        // non-Escort devices, leave threatType at 0, so nothing is sent.
        switch (mThreatType)
        {
            case 64:
            case 999:
                threatType = 0x44;
                zone = 3;
                break;
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                if(BTData.isEscortDevice())
                    threatType = 0x02;
                else
                    threatType = 0x48;
                zone = mZone;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                threatType = 0x43;
                zone = mZone;
                break;
            case 10:
            case 11:
            case 13:
                threatType = 0x4D;
                zone = mZone;
                break;
            case 15:
                BTData.isEscortDevice();
            case 22:
                BTData.isEscortDevice();
                if(BTData.isEscortDevice())
                    threatType = 0x02;
                else
                    threatType = 0x48;
                zone = mZone;
                break;
            case 28:
                if(BTData.isEscortDevice())
                {
                    threatType = 0x01;
                    zone = mZone;
                }
                break;
            case 29:
                threatType = 0x09;
                zone = mZone;
                break;
            case 30:
                threatType = 0x0B;
                zone = mZone;
                break;
            case 31:
                threatType = 0x05;
                zone = mZone;
                break;
            case 32:
                threatType = 0x06;
                zone = mZone;
                break;
        }


        if (threatType != 0) {

                int angleToCamera;
                Location dest = new Location("Destination");
                dest.setLatitude(mThreatObjectLatitude);
                dest.setLongitude(mThreatObjectLongitude);

                // Location.bearingTo gives degrees from -180 to 180; the checks below move the
                // result into 0..359, so -45 becomes 315.
                angleToCamera = (int) src.bearingTo(dest);

            int heading = (int) src.getBearing();

            if (angleToCamera >= 360)
                angleToCamera -= 360;

            if (heading >= 360)
                heading -= 360;

            if(angleToCamera < 0)
                angleToCamera += 360;

            if (heading < 0)
                heading += 360;

            int vdsSettings = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());

            // Any voice-mode value other than 116 selects audio level 0x56; 116 keeps the initial
            // 'C'.
            if (vdsSettings != 116) {
                audioLevel = 0x56;
            }

            long threatAgeTime = 0;
            if (m_DateTime > 0) {
                // Age in whole minutes: a threat stamped 150000 ms ago gives 2.
                threatAgeTime = new Date().getTime() - m_DateTime;
                threatAgeTime = threatAgeTime / 60000;
            }

            int dist=0;
            // A zero latitude or longitude is taken as no position, which leaves the distance at
            // 0.
            if((mThreatObjectLatitude!=0) && (mThreatObjectLongitude!=0)) {
                dist = (int) ThreatGrid.calculateDistance(mThreatObjectLatitude, mThreatObjectLongitude, current.getLatitude(), current.getLongitude());
            }
            byte[] alertPacket = PacketProcessing.constructAlertModePacket(threatType, mThreatType,mThreatqualifier1,mThreatqualifier2, zone, audioLevel, angleToCamera, heading, dist, threatAgeTime);
            BTManager.getInstance().write(alertPacket);
            // Stamped after the write, so the periodic display task waits a full timer period
            // before its next update.
            lastBTSendDate.set(SystemClock.elapsedRealtime());
            if (threatType == 0) {
                Logger.i(TAG, "Sent LBA alert: " + Integer.toString(threatType) + " " + (char) threatType + "\nZone is :" + Integer.toString(zone) + "\nAudio is :" + Integer.toString(audioLevel) + (char) audioLevel + ".\n Angle to camera is:" + Integer.toString(angleToCamera) + "\nHeading is:" + Integer.toString(heading));
            } else {
                Logger.i(TAG, "Sent LBA alert");
            }
        }


    }


    /**
     * Sends one countdown update for this threat. Any exception is caught and logged.
     */
    public void sendAlertStartInfoToDetector(int currDistanceToThreat)
    {

        // Any exception ends the call with a log line, so a failed send never reaches the caller.
        try {
            Logger.i(TAG, "CL: sendAlertStartInfoToDetector3() currDistanceToThreat = " + currDistanceToThreat);

            // Read once per call; on BLE devices most cases below leave zone at 0 until the count
            // is written into it later.
            boolean isBleDevice = BTManager.isBleDevice();
            
            byte threatType = 0;
            int zone = 0, audioLevel = 0;
            // set the source location
            Location src = new Location("Destination");
            Location current = CobraLocationManager.getInstance().getCurrentLocation();
            src.setLatitude(current.getLatitude());
            src.setLongitude(current.getLongitude());
            if(prevlocationsent!=null)
            {
                Logger.d("displaylocationduplicate", "Currentlatlon "+ current.getLatitude()+" "+current.getLongitude() +"prevLocation "+prevlocationsent.getLatitude()+" "+prevlocationsent.getLongitude());
            }
            // Reference comparison: if the location manager returns the same Location object as in
            // the previous call on this record, the update is skipped without sending.
            if(prevlocationsent==current)
            {
                Logger.d("displaylocationduplicate","return");
                return;
            }
            // Stored before anything is sent, so a call that later throws still treats this
            // location as sent.
            prevlocationsent=current;
            float bearing = current.getBearing();
            if(0.0f == bearing)
                bearing = 360.0f;
            src.setBearing(bearing);

            // Callers may pass 0 to have the distance recomputed from the threat coordinates.
            // Missing coordinates or a computed distance of 0 keep it at 0.
            if (currDistanceToThreat ==0){
                double  cameraLatittude  = mThreatObjectLatitude;
                double cameraLongitiude  = mThreatObjectLongitude;
                //to calculate alert counting distance
                if(cameraLatittude != 0 && cameraLongitiude != 0) {
                    int distance = (int) ThreatGrid.calculateDistance(mThreatObjectLatitude, mThreatObjectLongitude, current.getLatitude(), current.getLongitude());
                    if(distance > 0){
                        currDistanceToThreat = distance;
                    }
                }
            }
            // Calculate the count of the countdown
            if (mDistance != 0)
            {
                int tmpCount = mCount;
                // Moves the count toward distance divided by step. With a step of 100, count 10 at
                // distance 850 gives 10 - (1000-850)/100 = 9; then at 700, 9 - (900-700)/100 = 7.
                // If the distance grows past step times count, the quotient is negative and the
                // count rises, and the cap below keeps it at no more than 10.
                tmpCount -= (int) (((mDistance*tmpCount)-currDistanceToThreat)/mDistance);
                mCount = tmpCount;
                if(mCount > 10){
                    mCount = 10;
                }
            }

            // Unlike the close mapping, zones are set only for non-BLE devices, and Escort devices
            // get no zone for the group from 1 to 24.
            switch(mThreatType)
            {
                case 64:
                    threatType = 0x44;
                    if(!isBleDevice) zone = mZone;
                    break;
                case 999:
                    threatType = 0x44;
                    if(!isBleDevice) zone = 3;
                    break;
                case 1:
                case 2:
                case 3:
                case 15:
                case 16:
                case 22:
                case 24:
                    if(!BTData.isEscortDevice())
                    {
                        // Non-Escort devices use qualifier1 to tell type 24 (1) and type 22 (2)
                        // apart.
                        if (mThreatType == 24)
                            mThreatqualifier1 = 1;
                        else if (mThreatType == 22)
                            mThreatqualifier1 = 2;
                        if(!isBleDevice) zone = mZone;
                    }
                    // Escort devices also get 0x48 here, with qualifier1 and zone left as they
                    // were.
                    threatType = 0x48;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 12:
                case 14:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                case 25:
                case 26:
                case 27:
                    threatType = 0x43;
                    if(!isBleDevice) zone = mZone;
                    break;
                // On Escort devices, code 28 sends 0x01. Otherwise it falls through to the
                // 10/11/13 group, where the same check then yields 0x4D.
                case 28:
                    if(BTData.isEscortDevice())
                    {
                        threatType = 0x01;
                        break;
                    }
                case 10:
                case 11:
                case 13:
                    if(BTData.isEscortDevice())
                    {
                        threatType = 0x01;
                    }
                    else
                    {
                        threatType = 0x4D;
                        if(!isBleDevice) zone = mZone;
                    }
                    break;
                // Zone is set here even for BLE devices, but the BLE step below overwrites it.
                case 29:
                    zone = mZone;
                    threatType = 0x09;
                    break;
                case 30:
                    zone = mZone;
                    threatType = 0x0B;
                    break;
                case 31:
                    zone = mZone;
                    threatType = 0x05;
                    break;
                case 32:
                    zone = mZone;
                    threatType = 0x06;
                    break;
            }


            // BLE devices carry the countdown count in the zone field
            if(isBleDevice){
                // Both branches give mCount, so on BLE the zone is the count.
                zone = (mCount != 10) ? mCount : 10;
            }

            if (threatType != 0) {

                Location dest = new Location("Destination");
                dest.setLatitude(mThreatObjectLatitude);
                dest.setLongitude(mThreatObjectLongitude);

                // Priority for the Escort packet is 0 in every call of this method.
                int pri=0;

                int angleToCamera = (int) src.bearingTo(dest);


                int heading = (int) src.getBearing();

                // Audio level is non-zero only on the first send after a close; later countdown
                // sends carry 0, so the tone is not repeated.
                if (!mTonePlayed) {

                    audioLevel = 0x43;

                    int vdsSettings = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());

                    if (vdsSettings != 116) {
                        audioLevel = 0x56;
                    }

                    mTonePlayed = true;
                }


                long threatAgeTime = 0;
                if(m_DateTime>0) {
                    threatAgeTime = new Date().getTime() - m_DateTime;
                    threatAgeTime = threatAgeTime/60000;
                }

                // The Escort branch passes the bearing without wrapping it and scales the distance
                // by METERS_TO_FEET. It writes nothing to BTManager itself.
                if(BTData.isEscortDevice())
                {
                    int calheading=PacketProcessing.headingCalculation(heading,angleToCamera,"escort");
                    PacketProcessing.constructAlertModePacketEscort(threatType, mThreatType,mThreatqualifier1,mThreatqualifier2, zone, audioLevel,  angleToCamera, calheading, (int)(currDistanceToThreat*ConstantCodes.METERS_TO_FEET), tageEscort,mThreatObjectLatitude,mThreatObjectLongitude,pri,lsval);
                }
                else
                {
                    if (angleToCamera >= 360)
                        angleToCamera -= 360;

                    if(angleToCamera < 0)
                        angleToCamera += 360;
                    // writing code for <AlertMode><Alert>
                   int calheading=PacketProcessing.headingCalculation(heading,angleToCamera,"cobra");
                    Logger.i(TAG, "Sent LBA alert "+threatType+" ttype "+mThreatType+" q1 "+mThreatqualifier1+" q2 "+mThreatqualifier2+" info1 "+zone+" alertInfo2 "+audioLevel+" cangle "+angleToCamera+" heading  "+calheading+" threatAge  "+threatAgeTime);
                    // The Cobra packet carries the raw distance, the wrapped bearing and the age
                    // in minutes, and is written straight to the Bluetooth link.
                    byte[] alertPacket = PacketProcessing.constructAlertModePacket(threatType, mThreatType,mThreatqualifier1,mThreatqualifier2, zone, audioLevel, angleToCamera, calheading, currDistanceToThreat, threatAgeTime);
                    BTManager.getInstance().write(alertPacket);
                }
                    Logger.e(TAG,"alert packet write");

                 // DriveHD detectors do not push back the periodic display timer, so display
                 // updates keep running between alerts.
                 if(!mIsDriveHd)
                 {
                     lastBTSendDate.set(SystemClock.elapsedRealtime());
                 }

                if (threatType == 0) {
                    Logger.i(TAG, "Sent LBA alert: " + Integer.toString(threatType) + " " + (char) threatType + "\nZone is :" + Integer.toString(zone) + "\nAudio is :" + Integer.toString(audioLevel) + (char) audioLevel + ".\n Angle to camera is:" + Integer.toString(angleToCamera) + "\nHeading is:" + Integer.toString(heading));
                } else {
                    Logger.i(TAG, "Sent LBA alert");
                }
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "sendAlertStartInfoToDetector(int) failed: " + e);
        }



    }



    /**
     * Ends the alert on the detector. It also resets the tone flag, so the next alert plays its tone
     * again.
     */
    public void sendAlertCloseInfoToDetector()
    {
        Logger.e(TAG, "CL: sendAlertCloseInfoToDetector !!!");
        
        byte threatType =0;
        int audioLevel=0;
        // set the source location
        Location src = new Location("Destination");
        Location current = CobraLocationManager.getInstance().getCurrentLocation();
        src.setLatitude(current.getLatitude());
        src.setLongitude(current.getLongitude());
        float bearing = current.getBearing();
        if(0.0f == bearing)
            bearing = 360.0f;
        src.setBearing(bearing);

        // Close mapping: codes 10, 11, 13 and 28 send 0x4D on every device. Types 24 and 22
        // rewrite qualifier1 on every device, unlike the countdown method.
        switch(mThreatType)
        {
            case 64:
            case 999:
                threatType = 0x44;
                break;
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                // qualifier1 stays rewritten after this call, so a later countdown send on this
                // record sees 1 or 2 as well.
                if (mThreatType == 24)
                    mThreatqualifier1 = 1;
                else if (mThreatType == 22)
                    mThreatqualifier1 = 2;
                threatType = 0x48;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                threatType = 0x43;
                break;
            case 10:
            case 11:
            case 13:
            case 28:
                threatType = 0x4D;
                break;
            case 29:
                threatType = 0x09;
                break;
            case 30:
                threatType = 0x0B;
                break;
            case 31:
                threatType = 0x05;
                break;
            case 32:
                threatType = 0x06;
                break;
        }


        if (threatType != 0) {

            int angleToCamera = 0;
            Location dest = new Location("Destination");
            dest.setLatitude(mThreatObjectLatitude);
            dest.setLongitude(mThreatObjectLongitude);

            angleToCamera = (int) src.bearingTo(dest);
            

            int heading = (int) src.getBearing();

            if (angleToCamera >= 360)
                angleToCamera -= 360;

            if (heading >= 360)
                heading -= 360;

            if(angleToCamera < 0)
                angleToCamera += 360;

            if (heading < 0)
                heading += 360;

            // If no tone has been played since the last close, the close packet carries the tone
            // level itself; otherwise its audio is 0.
            if (!mTonePlayed) {

                audioLevel = 0x43;

                int vdsSettings = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name());

                if (vdsSettings != 116) {
                    audioLevel = 0x56;
                }

                mTonePlayed = true;
            }
            else
            {
                audioLevel = 0;
            }



            long threatAgeTime = 0;
            if(m_DateTime>0) {
                threatAgeTime = new Date().getTime() - m_DateTime;
                threatAgeTime = threatAgeTime/60000;
            }

            // Close packets send zone, distance and priority as 0; the Cobra form also sends an
            // age of 0.
            if(BTData.isEscortDevice())
            {
                PacketProcessing.constructAlertModePacketEscort(threatType, mThreatType,mThreatqualifier1,mThreatqualifier2, 0, audioLevel,  angleToCamera, heading,0, tageEscort,mThreatObjectLatitude,mThreatObjectLongitude,0,lsval);
            }
            else
            {
                byte[] alertPacket = PacketProcessing.constructAlertModePacket(threatType, mThreatType,mThreatqualifier1,mThreatqualifier2, 0, audioLevel, angleToCamera, heading, 0, 0L);
                BTManager.getInstance().write(alertPacket);
            }

            Logger.i(TAG, "Sent finish LBA alert" + "alertType " + threatType);
            // Reached only when a packet was built; an unmapped type leaves the flag as it was.
            mTonePlayed = false;
        }

    }

    public int getThreatType() {
        return mThreatType;
    }

    public double getThreatLatitude(){
        return mThreatObjectLatitude;
    }

    public double getThreatLongitude(){
        return mThreatObjectLongitude;
    }
    /**
     * Returns the int record id widened to double.
     */
    public double getrecordid(){
        return mRecordid;
    }

}
