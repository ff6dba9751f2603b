/*
 * Builds and updates the on-screen parts of a live alert. getLiveAlertInfo turns a detector status
 * code into a label, icon, button text, hint, alert group and level. setbanddirection, the two
 * volume-bar builders, lockoutUiUpdate and the mute helpers then apply such values to views the
 * caller passes in. Almost every visual choice depends on getlockedout(), which reads the last
 * active radar alert held by AlertDisplayScreenSelector, so that alert must exist before any of
 * these methods run. The static sound fields are shared state that other code reads and writes
 * through plain accessors, and validateLockedoutAlerts matches a threat's start point against
 * stored locked-out positions by distance.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.builder.RadarAlertsBuilder;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.model.RadarAlertLockedDB;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.List;

public class LiveAlertHelper {

    static int seconds = ConstantCodes.milliseconds*10;
    /**
     * Direction codes compared against the direction argument of setbanddirection. Codes 3, 4 and
     * 5 all draw the same side arrow, 6 draws the four-way icon, 0 and 7 show no arrow at all, and
     * any other value falls to that method's default branch.
     */
    public final static byte NO_ARROW1 = 0;
    public final static byte UP_ARROW = 1;
    public final static byte DOWN_ARROW = 2;
    public final static byte SIDE_UP_ARROW = 3;
    public final static byte SIDE_DOWN_ARROW = 4;
    public final static byte SIDE_ARROW = 5;
    public final static byte FOUR_WAYS = 6;
    public final static byte NO_ARROW_SUPPORTED = 7;
    /**
     * Static state shared by every caller through the getters and setters below. None of the
     * accessors validate or lock, so the last write always wins.
     */
    public static long threatsoundtype = 0;
    public static long threatqualifier1 = 0;
    public static long prevsoundtime = 0;
    /**
     * Inclusive loop bounds for both volume-bar builders, so each call creates six bars with
     * indices 0 through 5.
     */
    static int volumeMin = 0;
    static int volumeMax = 5;
    /**
     * Values for the type argument of lockoutUiUpdate. DUAL selects the dual-layout child views
     * and any other value selects the single ones, but only SINGLE sends the final refresh to
     * Alertscreens.
     */
    static int DUAL = 1;
    static int SINGLE = 0;

   static String TAG = "LiveAlert";

    public static long getThreatsoundtype() {
        return threatsoundtype;
    }

    public static void setThreatsoundtype(long threatsoundtype) {
        LiveAlertHelper.threatsoundtype = threatsoundtype;
    }

    public static long getThreatqualifier1() {
        return threatqualifier1;
    }

    public static void setThreatqualifier1(long threatqualifier1) {
        LiveAlertHelper.threatqualifier1 = threatqualifier1;
    }

    public static long getPrevsoundtime() {
        return prevsoundtime;
    }

    public static void setPrevsoundtime(long prevsoundtime) {
        LiveAlertHelper.prevsoundtime = prevsoundtime;
    }

    /**
     * Builds the display bundle for one status code and returns it as a ButtonTags.LiveAlertInfo.
     * A code with no case, or one whose case only logs, returns the defaults: label "NA", a null
     * drawable, the verify button text, the negative hint, level 0 and group 66. Each icon is
     * chosen through getlockedout(), so the same code yields a grey or lock icon while the last
     * active alert is locked out and a coloured one otherwise.
     */
    public static ButtonTags.LiveAlertInfo getLiveAlertInfo(int statusCode, Context context) {
        Drawable drawable = null;
        String labelText = "NA";
        String button_text = context.getResources().getString(R.string.alert_verify);
        String hint = context.getResources().getString(R.string.alert_verify_negative);
        // Stays 0 unless a radar-type case sets it, for example 65 gives 2, 75 gives 1 and 115
        // gives 8. Code 88 and the laser cases leave it at 0.
        int level = 0;
        // 69 for laser alerts, 66 for all other alerts
        int alertGroup = 66;

        // When DetectorData.isiRadOther() is true, code 73 is rewritten to 76 before the switch.
        // Both branches return the same laser label, four-way icon, toast_locked hint and group
        // 69, so the rewrite changes only which lines are logged.
        if (DetectorData.isiRadOther() && statusCode == 73)
            statusCode = 76;

        // Radar-type cases share one pattern: grey radar icon when locked out, red-and-white
        // otherwise, and cop_spotted as the button text. Laser cases (81, 66, 71, 74, 73, 76)
        // instead use the four-way icon or its lock variant and set alertGroup to 69.
        switch (statusCode) {
            case 86:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.vg2_alert));
                labelText = context.getString(R.string.vg2_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 6;
                break;
            case 65:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.ka_alert));
                labelText = context.getString(R.string.ka_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 2;
                break;
            case 75:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.k_alert));
                labelText = context.getString(R.string.k_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.toast_locked);
                level = 1;
                break;
            case 85:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.ku_alert));
                labelText = context.getString(R.string.ku_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 3;
                break;
            // Unlike the other radar cases, this one sets no level, so it returns 0. Its hint is
            // toast_locked, the same as code 75.
            case 88:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.x_alert));
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                labelText = context.getString(R.string.x_alert);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.toast_locked);
                break;
            case 80:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.pop_alert));
                labelText = context.getString(R.string.pop_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 5;
                break;
            case 81:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_STALKER_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                labelText = context.getString(R.string.laser_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_fourways_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_fourways);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.toast_locked);
                alertGroup = 69;
                break;
            case 66:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_PROLASER_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_PROLASER_ALERT");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                labelText = context.getString(R.string.laser_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_fourways_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_fourways);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.toast_locked);
                alertGroup = 69;
                break;
            case 71:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_PROLASER_III_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_PROLASER_III_ALERT");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                labelText = context.getString(R.string.laser_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_fourways_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_fourways);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.toast_locked);
                alertGroup = 69;
                break;
            case 74:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_ULTRALATE_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_ULTRALATE_ALERT");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                labelText = context.getString(R.string.laser_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_fourways_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_fourways);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.toast_locked);
                alertGroup = 69;
                break;
            case 73:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_2020_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_2020_ALERT");
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                labelText = context.getString(R.string.laser_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_fourways_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_fourways);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.toast_locked);
                alertGroup = 69;
                break;
            // Only logs, so the defaults are returned: label "NA" and a null drawable. Codes 77,
            // 82, 87, 79, 69 and 98 behave the same way, and 98 still returns "NA" even though it
            // logs a spector label.
            case 83:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_LISD_LASER_ALERT setBackgroundResource = R.drawable.laser_g");
                break;
            case 76:
                Logger.i(TAG, "CL: txtAlertTitle.setText = DIR_IRAD_MOB_SPEED_LASER_ALERT");
                labelText = context.getString(R.string.laser_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_fourways_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_fourways);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.toast_locked);
                alertGroup = 69;
                break;
            case 115:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_STRELKA_ALERT setBackgroundResource = R.drawable.laser_g");
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.strelka_alert));
                labelText = context.getString(R.string.strelka_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 8;
                break;
            // statusCode is an int, so the negative cases match only when the caller passes a
            // negative value, such as a signed Java byte widened to int. Code -120 returns exactly
            // what 115 returns.
            case -120:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.strelka_alert));
                labelText = context.getString(R.string.strelka_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 8;
                break;

            case -117:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.gatso_alert));
                labelText = context.getString(R.string.gatso_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 11;
                break;
            case -118:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.multa_ct_alert));
                labelText = context.getString(R.string.multa_ct_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 10;
                break;
            case -119:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.multa_cd_alert));
                labelText = context.getString(R.string.multa_cd_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 9;
                break;
            case 114:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.robot_alert));
                labelText = context.getString(R.string.robot_alert);
                drawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey) : AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_red_white);
                button_text = context.getResources().getString(R.string.cop_spotted);
                hint = context.getResources().getString(R.string.alert_verify_negative);
                level = 7;
                break;
            case 77:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_AMATA_ALERT setBackgroundResource = R.drawable.laser_g");
                break;
            case 82:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_TRAIN_APPROACHING_ALERT setBackgroundResource = R.drawable.rr_green");
                break;
            case 87:
                Logger.i(TAG, "CL: DIR_IRAD_MOB_VOLTAGE_WARNING_ALERT setBackgroundResource = R.drawable.vw_r");
                break;
            case 79:
                Logger.i(TAG, "CL: setBackgroundResource = (R.drawable.rh_green");
                break;
            case 69:
                Logger.i(TAG, "CL: setBackgroundResource = R.drawable.ev_g");
                break;
            case 98:
                Logger.i(TAG, "CL: txtAlertTitle.setText = " + context.getString(R.string.spector_alert));
                break;
            default:
                Logger.i(TAG, "CL: default case");
                break;
        }
        // Argument order is label, icon, button text, hint, group, level.
        return new ButtonTags.LiveAlertInfo(labelText, drawable, button_text, hint, alertGroup, level);
    }

    /**
     * Shows the band icon and the direction arrow with its caption inside llvotebutton. It first
     * makes ivAlert, llvotebutton and mTextView visible. It then either stops early when the
     * UartService flag is off, or picks an arrow drawable, caption, visibility and layout weight
     * from the direction code and applies them in the block at the end. The drawable argument is
     * shown in ivAlert only on the early-return path and in the NO_ARROW_SUPPORTED case.
     */
    static void setbanddirection(Drawable drawable, Context context, LinearLayout llvotebutton, ImageView ivAlert, TextView mTextView, int direction, String labelText) {
        ivAlert.setVisibility(View.VISIBLE);
        llvotebutton.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        // Holds a View visibility constant (GONE or VISIBLE), not a resource id; it is later
        // passed straight to setVisibility.
        int arrowId = View.GONE;
        String bandDirection = context.getResources().getString(R.string.alert_ahead);
        Drawable direcrionDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_up);

        // llvotebutton must contain views with these three ids, because the branches below call
        // methods on them without null checks.
        ImageView ivAlertPosition = (ImageView) llvotebutton.findViewById(R.id.ivarrowpos);
        LinearLayout arrowsinner = (LinearLayout) llvotebutton.findViewById(R.id.llarrowsinner);
        TextView tvAlertPosition = (TextView) llvotebutton.findViewById(R.id.tvradaralertpos);
        // Set only by the two no-arrow cases while the alert is not locked out, and it makes the
        // method skip the final block entirely. In those same cases with a lockout, it stays
        // false, so the block runs and ends up showing a lock icon in ivAlert.
        boolean bandError = false;
        // With the flag off, no direction is shown at all: the arrow area is hidden and ivAlert
        // simply shows the band drawable.
        if (!UartService.isIsEscortflag()) {
            llvotebutton.setVisibility(View.GONE);
            ivAlert.setImageDrawable(drawable);
            return;
        }
        // Default weight for the inner arrow row. FOUR_WAYS raises it to 1 because it also hides
        // the caption that would otherwise share the row.
        float layoutWeight = 0.6f;

        switch (direction) {
            // Hides the whole direction area and shows the band drawable in ivAlert instead.
            case NO_ARROW_SUPPORTED:
                llvotebutton.setVisibility(View.GONE);
                ivAlert.setImageDrawable(drawable);

                if (getlockedout())
                    arrowId = View.GONE;
                else
                    bandError = true;
                break;
            // Unlike the case above, ivAlert becomes INVISIBLE rather than showing an icon, so it
            // keeps its layout space but draws nothing.
            case NO_ARROW1:
                llvotebutton.setVisibility(View.GONE);
                ivAlert.setVisibility(View.INVISIBLE);

                if (getlockedout())
                    arrowId = View.GONE;
                else
                    bandError = true;
                break;
            case UP_ARROW:
                direcrionDrawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_up_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_up);
                bandDirection = context.getResources().getString(R.string.alert_ahead);
                arrowId = View.VISIBLE;
                break;
            case DOWN_ARROW:
                direcrionDrawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_down_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_down);
                bandDirection = context.getResources().getString(R.string.alert_behind);
                arrowId = View.VISIBLE;
                break;
            // All three side codes collapse to the same side arrow and alert_side caption.
            case SIDE_UP_ARROW:
            case SIDE_DOWN_ARROW:
            case SIDE_ARROW:
                direcrionDrawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_side_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_side);
                bandDirection = context.getResources().getString(R.string.alert_side);
                arrowId = View.VISIBLE;
                break;
            // Hides the caption view here. The final block still sets its text but does not make
            // it visible again.
            case FOUR_WAYS:
                direcrionDrawable = getlockedout() ? AppCompatResources.getDrawable(context, R.drawable.ic_fourways_lock) : AppCompatResources.getDrawable(context, R.drawable.ic_fourways);
                tvAlertPosition.setVisibility(View.GONE);
                arrowId = View.VISIBLE;
                layoutWeight = 1;
                break;
            // Values outside 0 to 7 keep arrowId GONE with bandError false. The block below
            // therefore hides both the arrow and ivAlert while still writing the ahead caption.
            default:
                break;
        }
        // Applies the chosen arrow, caption and weight, then hides ivAlert because the arrow takes
        // its place. If the alert is locked out, the order is reversed: ivAlert returns with a
        // lock icon, and the arrow and caption are hidden.
        if (!bandError) {
            ivAlertPosition.setVisibility(arrowId);
            tvAlertPosition.setText(bandDirection);
            ivAlertPosition.setImageDrawable(direcrionDrawable);
            // The cast requires arrowsinner to sit inside a LinearLayout. The params object is
            // changed in place and then set back so that the view lays itself out again with the
            // new weight.
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) arrowsinner.getLayoutParams();
            linearLayoutParams.weight = layoutWeight;
            arrowsinner.setLayoutParams(linearLayoutParams);
            ivAlert.setVisibility(View.GONE);
            if (getlockedout()) {
                ivAlert.setVisibility(View.VISIBLE);
                ivAlertPosition.setVisibility(View.GONE);
                tvAlertPosition.setVisibility(View.GONE);
                // The lock icon is picked by comparing labelText with the localized laser_alert
                // string, ignoring case. The caller must therefore pass the label exactly as
                // getLiveAlertInfo produced it, or a laser alert will get the radar lock icon.
                if (labelText.equalsIgnoreCase(context.getString(R.string.laser_alert)))
                    ivAlert.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_fourways_lock));
                else
                    ivAlert.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_alert_radar_grey));
            }
        }
    }

    /**
     * Replaces the contents of query with six bars that step up in height, filling the first value
     * bars. Bar i is filled when i < value, so a value of 3 fills bars 0, 1 and 2 and greys out 3
     * to 5. Bar 5 gets height 0 and so occupies no vertical space. All sizes go through
     * convertDpToPixel with the application-wide current context rather than the context argument,
     * which is used only for inflation.
     */
    public static void setVolumeUI(int value, LinearLayout query, Context context, boolean mIsLockedOut, int alertbgcolor) {
        int height = 0;
        int margintop = 0;
        int marginright = 4;

        Log.e("SetVolume", "" + value);
        try {

            // A value of 0 is raised to 1, so at least bar 0 is always filled.
            if (value == 0)
                value = 1;

            // Clearing first makes repeated calls replace the bars instead of appending six more
            // each time.
            query.removeAllViews();
            for (int i = volumeMin; i <= volumeMax; i++) {
                // Inflated with a null parent, so the LayoutParams built below are the only ones
                // each bar has.
                View viewBar = LayoutInflater.from(context).inflate(R.layout.row_volume_view, null);

                // Heights grow from 22 dp to 35 dp while top margins shrink from 32 dp to 19 dp.
                // With bottom gravity, each bar's top edge rises step by step. At 320 dpi (factor
                // 2), bar 0 becomes 44 px tall with a 64 px top margin.
                switch (i) {
                    case 0:
                        height = LiveAlertHelper.convertDpToPixel(22, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(32, CobraApplication.currentContext);
                        break;

                    case 1:
                        height = LiveAlertHelper.convertDpToPixel(25, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(29, CobraApplication.currentContext);
                        break;
                    case 2:
                        height = LiveAlertHelper.convertDpToPixel(29, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(26, CobraApplication.currentContext);
                        break;
                    case 3:
                        height = LiveAlertHelper.convertDpToPixel(32, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(22, CobraApplication.currentContext);
                        break;
                    case 4:
                        height = LiveAlertHelper.convertDpToPixel(35, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(19, CobraApplication.currentContext);
                        break;
                    default:
                        height = 0;
                        margintop = 0;
                        break;

                }

                // Every bar is 5 dp wide with a 4 dp right margin, which sets the gap between
                // bars.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LiveAlertHelper.convertDpToPixel(5, CobraApplication.currentContext), height
                );
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, margintop, LiveAlertHelper.convertDpToPixel(marginright, CobraApplication.currentContext), 0);
                viewBar.setLayoutParams(layoutParams);

                // When the UartService flag is off, a value equal to a digit character code, for
                // example 51 for '3', becomes that digit. Because value is rewritten inside the
                // loop, the conversion happens on the first bar, and later passes see 1 to 5,
                // which matches no case.
                if (!UartService.isIsEscortflag()) {
                    switch (value) {
                        case '1':
                            value = 1;
                            break;
                        case '2':
                            value = 2;
                            break;
                        case '3':
                            value = 3;
                            break;
                        case '4':
                            value = 4;
                            break;
                        case '5':
                            value = 5;
                            break;
                        default:
                            break;
                    }
                }

                // Locked out: filled bars are white and the rest gray. Otherwise filled bars are
                // white only when alertbgcolor is 1 and yellow for any other value, with the rest
                // gray.
                if (mIsLockedOut) {
                    if (i < value)
                        viewBar.setBackgroundResource(R.drawable.tools_white_background);
                    else
                        viewBar.setBackgroundResource(R.drawable.tools_volume_bg_gray);
                } else {
                    if (i < value) {
                        if (alertbgcolor == 1)
                            viewBar.setBackgroundResource(R.drawable.tools_volume_bg_white);
                        else
                            viewBar.setBackgroundResource(R.drawable.ic_volume_yellow);
                    } else
                        viewBar.setBackgroundResource(R.drawable.tools_volume_bg_gray);
                }
                query.addView(viewBar);
            }

        }catch (Exception e)
        {

        }

    }

    /**
     * Same fill rule as setVolumeUI, including the 0-to-1 raise and the digit-character
     * conversion, but with thinner bars: 2 dp wide, 7 dp to 15 dp tall, and a 3 dp gap. isHistory
     * decides whether the stepped top margins are applied.
     */
    public static void setVolumeUIAlertHistory(int value, LinearLayout query, Context context, boolean mIsLockedOut, int alertbgcolor, boolean isHistory) {
        int height = 0;
        int margintop = 0;
        int marginright = 3;

        Log.e("SetVolume", "" + value);
        try {

            if (value == 0)
                value = 1;

            query.removeAllViews();
            for (int i = volumeMin; i <= volumeMax; i++) {
                View viewBar = LayoutInflater.from(context).inflate(R.layout.row_volume_view, null);


                // Top margins repeat the setVolumeUI values (32 dp to 19 dp), but they only take
                // effect when isHistory is true.
                switch (i) {
                    case 0:
                        height = LiveAlertHelper.convertDpToPixel(7, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(32, CobraApplication.currentContext);
                        break;

                    case 1:
                        height = LiveAlertHelper.convertDpToPixel(9, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(29, CobraApplication.currentContext);
                        break;
                    case 2:
                        height = LiveAlertHelper.convertDpToPixel(11, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(26, CobraApplication.currentContext);
                        break;
                    case 3:
                        height = LiveAlertHelper.convertDpToPixel(13, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(22, CobraApplication.currentContext);
                        break;
                    case 4:
                        height = LiveAlertHelper.convertDpToPixel(15, CobraApplication.currentContext);
                        margintop = LiveAlertHelper.convertDpToPixel(19, CobraApplication.currentContext);
                        break;
                    default:
                        height = 0;
                        margintop = 0;
                        break;

                }


                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LiveAlertHelper.convertDpToPixel(2, CobraApplication.currentContext), height
                );
                layoutParams.gravity = Gravity.BOTTOM;
                // With isHistory false, only the right margin is set and the top margin stays 0.
                // The bars then differ only in height, bottom-aligned in query.
                if (isHistory) {
                    layoutParams.setMargins(0, margintop, LiveAlertHelper.convertDpToPixel(marginright, CobraApplication.currentContext), 0);
                } else {
                    layoutParams.rightMargin = LiveAlertHelper.convertDpToPixel(marginright, CobraApplication.currentContext);
                }
                viewBar.setLayoutParams(layoutParams);

                if (!UartService.isIsEscortflag()) {
                    switch (value) {
                        case '1':
                            value = 1;
                            break;
                        case '2':
                            value = 2;
                            break;
                        case '3':
                            value = 3;
                            break;
                        case '4':
                            value = 4;
                            break;
                        case '5':
                            value = 5;
                            break;
                        default:
                            break;
                    }
                }

                if (mIsLockedOut) {
                    if (i < value)
                        viewBar.setBackgroundResource(R.drawable.tools_white_background);
                    else
                        viewBar.setBackgroundResource(R.drawable.tools_volume_bg_gray);
                } else {
                    if (i < value) {
                        if (alertbgcolor == 1) {
                            viewBar.setBackgroundResource(R.drawable.tools_volume_bg_white);
                        } else
                            viewBar.setBackgroundResource(R.drawable.ic_volume_yellow);
                    } else
                        viewBar.setBackgroundResource(R.drawable.tools_volume_bg_gray);
                }
                query.addView(viewBar);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Scales dp by densityDpi / 160 and truncates toward zero with the int cast. At 480 dpi, 5 dp
     * gives 15 px. At 213 dpi, 5 dp gives 6.656, which becomes 6.
     */
    public static int convertDpToPixel(float dp, Context context) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Switches the mute control and the lock button between the locked and unlocked look according
     * to getlockedout(), then asks the matching screen class to refresh its lockout UI. The type
     * argument only chooses which pair of child ids is looked up in llvotebutton and which screen
     * class is called.
     */
    public static void lockoutUiUpdate(LinearLayout ll_mute, LinearLayout llvotebutton, Context context, int type) {
        ImageView lockedout;
        TextView lock;
        if (type == DUAL) {
            lockedout = (ImageView) llvotebutton.findViewById(R.id.ivduallivenotthere);
            lock = (TextView) llvotebutton.findViewById(R.id.tvduallivenotverify);
        } else {
            lockedout = (ImageView) llvotebutton.findViewById(R.id.ivsinglenotverify);
            lock = (TextView) llvotebutton.findViewById(R.id.tvnotverify);
        }

        if (getlockedout()) {
            Logger.d("Locked out", "set Mute");
            ll_mute.setVisibility(View.INVISIBLE);
            // Only the image is null-checked. The text view must exist in llvotebutton for the
            // chosen type, or setText fails.
            if (lockedout != null)
                lockedout.setImageDrawable(context.getDrawable(R.drawable.ic_unlock));
            lock.setText(context.getResources().getString(R.string.toast_unlock));
            changeDrawable(llvotebutton, context.getDrawable(R.drawable.lockedout));
            ll_mute.setClickable(false);
        } else {
            Logger.d("Locked out", "reset Mute");
            // Unlocking clears the minimized flag on the last active radar alert before the mute
            // control is shown and made clickable again.
            AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized = false;
            ll_mute.setVisibility(View.VISIBLE);
            ll_mute.setClickable(true);
            if (lockedout != null)
                lockedout.setImageDrawable(context.getDrawable(R.drawable.ic_lokedout_live));
            lock.setText(context.getResources().getString(R.string.toast_locked));
            // Restores the muted label, icon and inner background first. Then the outer mute
            // container and the vote button get their normal backgrounds back.
            resetmute(ll_mute, context);
            changeDrawable(ll_mute, context.getDrawable(R.drawable.mutecorner));
            changeDrawable(llvotebutton, context.getDrawable(R.drawable.votebutton));
        }
        // Only type 0 goes to Alertscreens. DUAL and any other value go to CombineAlertScreens.
        if (type == SINGLE)
            Alertscreens.lockoutUI();
        else
            CombineAlertScreens.lockoutUI();
    }

    /**
     * Shows a short custom toast holding an icon and a text. The level is passed to setImageLevel,
     * so the icon shown depends on how the drawable in the toast layout reacts to levels.
     */
    static void toastAlertAction(int level, String text, Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_alert_action,
                null, false);
        ImageView ivIcon = (ImageView) layout.findViewById(R.id.image);
        TextView tvTitle = (TextView) layout.findViewById(R.id.text);
        ivIcon.setImageLevel(level);
        tvTitle.setText(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centred on screen and shifted 50 px down.
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }

    /**
     * A failure in setBackground is printed and goes no further, leaving the view with its
     * previous background.
     */
    static void changeDrawable(View view, Drawable drawable) {
        try {
            view.setBackground(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the mute control into its muted look: alert_muted label, muted icon and the gray inner
     * corner. ll_mute must contain the ivmute, tvmute and llradaralertmuteinner children.
     */
    static void setmute(LinearLayout ll_mute, Context context) {
        ImageView ivmute = (ImageView) ll_mute.findViewById(R.id.ivmute);
        TextView tvMute = (TextView) ll_mute.findViewById(R.id.tvmute);
        tvMute.setText(context.getString(R.string.alert_muted));
        ivmute.setImageDrawable(context.getDrawable(R.drawable.ic_muted));
        changeDrawable((LinearLayout) ll_mute.findViewById(R.id.llradaralertmuteinner), context.getDrawable(R.drawable.mutecornergray));
    }


    /**
     * Exact inverse of setmute, restoring the mute label, the mute icon and the normal inner
     * corner background.
     */
    static void resetmute(LinearLayout ll_mute, Context context) {
        ImageView ivmute = (ImageView) ll_mute.findViewById(R.id.ivmute);
        TextView tvMute = (TextView) ll_mute.findViewById(R.id.tvmute);
        tvMute.setText(context.getString(R.string.alert_mute));
        ivmute.setImageDrawable(context.getDrawable(R.drawable.ic_mute));
        changeDrawable((LinearLayout) ll_mute.findViewById(R.id.llradaralertmuteinner), context.getDrawable(R.drawable.mutecorner));

    }

    /**
     * Reports the lockout flag of the last active radar alert, but only when its alertType is
     * non-zero; an alertType of 0 always counts as not locked. getLastActiveRadarAlert() must
     * return an object here, because its fields are read without a check.
     */
    public static boolean getlockedout() {
        if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0) {
            return AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout;
        }

        return false;
    }

    /**
     * Runs the locked-out check off the main thread: it loads every stored locked-out alert and
     * tests the current radar zone's threat against them. The Boolean result is delivered to
     * onPostExecute on the main thread.
     */
    private static class Islocekd extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean islocked = false;
            // A new builder is created for each run, and the database read happens inside the try,
            // so a failed read leaves the result false.
            RadarAlertsBuilder radarAlertsBuilder = new RadarAlertsBuilder();
            try {
                List<RadarAlertLockedDB> list = radarAlertsBuilder.getRadarAlertsLocked();
                ThreatObject threatLoc = RadarZoneData.getCurrentRadarZoneThreatObject();
                islocked = validateLockedoutAlerts(threatLoc, list);
            } catch (Exception e) {
                // Any exception from loading or matching is printed, and the task returns false.
                e.printStackTrace();
            }
            return islocked;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }

    /**
     * Returns true when at least one stored locked-out position lies within 804.672 m of the
     * threat's start point. The device location only gates the check: a null location or an empty
     * list returns false, but distances are measured from the threat start, not from the device.
     * For example, a stored point 500 m away makes the result true, and one 900 m away leaves it
     * false.
     */
    public static boolean validateLockedoutAlerts(ThreatObject threatLoc, List<RadarAlertLockedDB> list) {

        Location mylocation = CobraLocationManager.getInstance().getCurrentLocation();
        boolean islocked = false;
        if (mylocation != null) {
            // The loop has no early exit, so every entry is measured. The outcome is the same as
            // stopping at the first match.
            for (RadarAlertLockedDB radarAlertLockedDB : list) {
                // Three slots, because distanceBetween also writes the initial and final bearings
                // after the distance in metres at index 0.
                float[] result = new float[3];
                Location.distanceBetween(radarAlertLockedDB.latitude,
                        radarAlertLockedDB.longitude, threatLoc.m_ThreatVector.startLatitude,
                        threatLoc.m_ThreatVector.startLongitude, result);
                // within half a mile (in meters) of a locked-out alert
                if (result[0] <= 804.672F) {
                    islocked = true;
                }
            }
        }
        return islocked;
    }


}
