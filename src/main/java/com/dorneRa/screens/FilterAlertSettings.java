/*
 * Holds one show-alerts getter that always returns 90, ignoring the context.
 */
package com.dorneRa.screens;

import android.content.Context;

public class FilterAlertSettings {

    public FilterAlertSettings() {

    }

    public int get_show_alerts_value(Context context) {
        return 90;
    }
}
