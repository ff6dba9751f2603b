/*
 * Thin wrapper over the ThreatStoreDBOpenHelper singleton for the threat lockout map: each method
 * forwards to the same-named helper call, and only the insert catches exceptions.
 */
package com.dorneRa.lockouthelper;

import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.model.CobraAlertLockedDB;

import java.util.List;

/**
 * Manager for the locked-out alerts stored in the threat lockout map
 */
public class CobraLockoutDBManager {

	public boolean existTHREAT_LOCKOUT_MAP(double latitude, double longitude) {
		return ThreatStoreDBOpenHelper.getInstance().existTHREAT_LOCKOUT_MAP(latitude, longitude);
	}

	public void saveTHREAT_LOCKOUT_MAP(CobraAlertLockedDB cobraAlertLockedDB){
		// Insert failures are printed and swallowed, so callers get no sign the row was not
		// stored.
		try {
			ThreatStoreDBOpenHelper.getInstance().insertTHREAT_LOCKOUT_MAP(cobraAlertLockedDB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTHREAT_LOCKOUT_MAP(){
		ThreatStoreDBOpenHelper.getInstance().deleteTHREAT_LOCKOUT_MAP();
	}

	public List<CobraAlertLockedDB> getTHREAT_LOCKOUT_MAP(){
		return ThreatStoreDBOpenHelper.getInstance().getTHREAT_LOCKOUT_MAP();
	}
}
