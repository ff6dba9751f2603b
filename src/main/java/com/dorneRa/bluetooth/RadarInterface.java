package com.dorneRa.bluetooth;

/**
 * The detector commands that both the packet layer (RadarAdapter) and the service that owns the
 * link (RadarService) offer; RadarService passes each call on to its RadarAdapter.
 */
public interface RadarInterface {
    void init();

    void lockRequest();

    void unlockRequest();

    void settingsInformation(byte setting);

    void settingChange(byte setting, byte value);

    void settingsRequest();

    void bandEnablesSet(byte regularEnableLow, byte regularEnableHigh, byte regularLaserEnable,
            byte commEnableLow, byte commEnableHigh, byte commLaserEnable);

    void bandEnablesRequest();

    void bandEnablesSupported();

    void markedLocation(byte namechars1, byte namechars2, byte namechars3, byte namechars4,
            byte namechars5, byte namechars6, byte namechars7, byte namechars8, byte latitude1,
            byte latitude2, byte longitude1, byte longitude2, byte address);

    void modelInfoRequest();

    void markerEnablesRequest();

    void markerEnablesSet(byte markerType, byte markerEnable);

    void statusRequest();

    void markerEnablesSupported();

    void markerEnablesDefaults();

    void gpsEquippedRequest();

    void lockoutList(byte firstHigh, byte firstLow, byte secondHigh, byte secondLow, byte eighth);

    void displayLocation(byte threatType, int frequency, int signal, int blockage,
            boolean database);

    void versionRequest();

    void displayCapabilities();

    void displayClearLocation();

    void displayLength();

    void displayMessage(String message, byte alertIndex);

    void playTone(byte tone);

    void modelNumberResponseAcknowledge();

    void modelNumberResponseWithNumber(byte modelType, byte modelYearHigh, byte modelYearLow);

    void mute(boolean isEnabled);

    void updateApprovalAcknowledge();

    void updateApprovalAccept();

    void updateApprovalDecline();

    void bluetoothConnectionDelayRequest();

    void bluetoothConnectionDelaySet(int connectionDelay);

    void bluetoothSerialNumberRequest();

    void bluetoothProtocolUnlockRequest();

    void bluetoothProtocolUnlockStatus(byte unlockStatus);

    void bluetoothProtocolUnlockResponse(byte[] b);

    void sendSpeedLimitUpdate(byte[] speedLimitArray);

    void sendCurrentSpeedData(byte[] actualSpeedData);

    void sendOverSpeedLimitUpdate(byte overSpeedLimitValue);

    void flashErase();

    void radarEnableDisableSupported();

    void radarEnableDisableChange(byte data);
}
