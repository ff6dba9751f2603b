/*
 * Click listener that closes a preference screen's dialog and then adds four checkbox preferences,
 * taken from the Preferences object's fields, to that screen.
 */
package com.dorneRa.settings;

import android.content.DialogInterface;
import android.preference.PreferenceScreen;

class PreferencesClosure34
implements DialogInterface.OnClickListener
{

    final Preferences preferences;
    final PreferenceScreen preferenceScreen;

    PreferencesClosure34(Preferences preferences, PreferenceScreen preferencescreen)
    {
        super();
        this.preferences = preferences;
        preferenceScreen = preferencescreen;
    }

    /**
     * The four fields are read when the click happens, so whichever preference objects they hold
     * then are added, not those present at construction.
     */
    public void onClick(DialogInterface dialog, int i)
    {
        preferenceScreen.getDialog().dismiss();
        preferenceScreen.addPreference(preferences.chkPreference_laser);
        preferenceScreen.addPreference(preferences.chkPreference_ka);
        preferenceScreen.addPreference(preferences.chkPreference_k);
        preferenceScreen.addPreference(preferences.chkPreference_x);
    }
}
