/*
 * Dialog button listener tied to the settings activity given at construction; a click on any
 * button index only closes the dialog that raised it.
 */
package com.dorneRa.screens;

import android.content.DialogInterface;

/**
 *  A simple OnClickListener that dismisses the dialog.
 */
class IRadarSettingsActClosure7 implements DialogInterface.OnClickListener
{
    final iRadarSettingsAct activity;
    
    IRadarSettingsActClosure7(iRadarSettingsAct activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
    
}
