/*
 * Keeps one screen-bright wake lock, built once inside a lazily created singleton from the
 * application context's PowerManager. registerDisableAutoLock acquires it only when the stored
 * DISABLE_AUTOLOCK_SETTING value equals 111 and the lock is not already held.
 * unRegisterDisableAutoLock releases it only if held, so repeated calls never stack acquisitions.
 */
package com.dorneRa.powerManager;

import android.content.Context;
import android.os.PowerManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;

public class WakeLockManager {

    private static WakeLockManager _instance;
    private PowerManager.WakeLock wl = null;
    private PowerManager pm = null;

    private WakeLockManager() {
        pm = (PowerManager) CobraApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE resets the user activity timer on release, so the screen stays lit a
        // little longer after unRegisterDisableAutoLock.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DoNotDimScreen");
    }

    public static WakeLockManager getInstance() {
        if (_instance == null) {
            _instance = new WakeLockManager();
        }
        return _instance;
    }

    public void registerDisableAutoLock() {
        if(PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.DISABLE_AUTOLOCK_SETTING.name()) == 111 )
        {
            if(wl != null && !wl.isHeld())
                wl.acquire();
        }
    }

    public void unRegisterDisableAutoLock() {
        if(wl != null && wl.isHeld())
            wl.release();
    }



}
