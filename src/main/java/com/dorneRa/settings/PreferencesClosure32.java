/*
 * Click listener that dismisses the dialog it is invoked on, whatever button index arrives; the
 * Preferences argument is only stored in a field.
 */
package com.dorneRa.settings;

import android.content.DialogInterface;

class PreferencesClosure32
implements DialogInterface.OnClickListener
{

    final Preferences preferences;

    PreferencesClosure32(Preferences preferences)
    {
        super();
        this.preferences = preferences;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        dialog.dismiss();
    }
}
