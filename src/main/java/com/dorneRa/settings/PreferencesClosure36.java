/*
 * Click listener that dismisses the AlertDialog given at construction rather than the dialog
 * passed to onClick, and ignores which button was pressed.
 */
package com.dorneRa.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

class PreferencesClosure36
implements DialogInterface.OnClickListener
{

    final Preferences preferences;
    final AlertDialog alert;

    PreferencesClosure36(Preferences preferences, AlertDialog alertdialog)
    {
        super();
        this.preferences = preferences;
        alert = alertdialog;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        alert.dismiss();
    }
}
