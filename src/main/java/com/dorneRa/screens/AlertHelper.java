/*
 * Keeps, in static fields, the views and flags that the alert screens share, and drives the colour
 * of the alert footer bar and expand button through an alert's life. Screens must register views
 * through the setters before anything else. startalertbars or startalertbarsAge then paint the
 * bars red or yellow and set isAlertShowing, and startlockoutbar paints them gray. finishalertbars
 * or finishalert schedule finishrun, which two seconds later restores map button visibility,
 * paints the bars green-lime and clears isAlertShowing. The class also builds bold spannable
 * distance text, toggles the mute, traffic and navigate frames by orientation and screen, and
 * writes text to a debug view.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.avacata.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.bluetooth.RadarAdapter;
import com.dorneRa.custom.CustomTypefacespan;
import com.dorneRa.custom.SpeedArc;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ViewAnimationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlertHelper {
    /**
     * Set by the screens; a value of 2 makes the visibility methods below hide the map action
     * frames.
     */
    static int orientationval;
    /**
     * True from the moment a start method colours the bars until finishrun restores them.
     */
    public static boolean isAlertShowing = false;

    public static boolean isLiveverifyreport() {
        return liveverifyreport;
    }

    public static void setLiveverifyreport(boolean liveverifyreport) {
        AlertHelper.liveverifyreport = liveverifyreport;
    }

    public static boolean isLivenotverifyreport() {
        return livenotverifyreport;
    }

    public static void setLivenotverifyreport(boolean livenotverifyreport) {
        AlertHelper.livenotverifyreport = livenotverifyreport;
    }

    public static boolean isVerifyreport() {
        return verifyreport;
    }

    public static void setVerifyreport(boolean verifyreport) {
        AlertHelper.verifyreport = verifyreport;
    }

    public static boolean isNotverifyreport() {
        return notverifyreport;
    }

    public static void setNotverifyreport(boolean notverifyreport) {
        AlertHelper.notverifyreport = notverifyreport;
    }

    public static boolean isMutebutton() {
        return mutebutton;
    }

    public static void setMutebutton(boolean mutebutton) {
        AlertHelper.mutebutton = mutebutton;
    }

    public static int getAlerttype() {
        return alerttype;
    }

    public static void setAlerttype(int alerttype) {
        AlertHelper.alerttype = alerttype;
    }

    public static LinearLayout getLlradaralertmute() {
        return llradaralertmute;
    }

    public static void setLlradaralertmute(LinearLayout llradaralertmute) {
        AlertHelper.llradaralertmute = llradaralertmute;
    }
    static FrameLayout fLFollowme;

    public static void setfLFollowme(FrameLayout fLFollowme) {
        AlertHelper.fLFollowme = fLFollowme;
    }

    public static LatLng getMapcenter() {
        return mapcenter;
    }

    public static void setMapcenter(LatLng mapcenter) {
        AlertHelper.mapcenter = mapcenter;
    }

    public static TextView getTxtDebugMap() {
        return txtDebugMap;
    }

    public static void setTxtDebugMap(TextView txtDebugMap) {
        AlertHelper.txtDebugMap = txtDebugMap;
    }

    static TextView txtDebugMap;
    static LatLng mapcenter;
    static int SCREEN = -1, alerttype = 0;
    /**
     * -1 means no thread id; resetcurrentId returns both ids to it.
     */
    static int currentThreadId = -1, cancelThreadId = -1;
    public static void setOrientation(int orien_val) {
        orientationval = orien_val;
    }

    public static int getOrientation() {
        return orientationval;
    }

    /**
     * Replaced on each finishalertbars call, so finishrun and finishhandler act on the most recent
     * handler.
     */
    static Handler handlerfinish = new Handler();

    static FrameLayout flmuteView;

    static FrameLayout flmuteViewbtnnavigate;

    public static void setFlmuteView(FrameLayout flmuteView) {
        AlertHelper.flmuteView = flmuteView;
    }

    public static void setFlmuteViewbtnnavigate(FrameLayout flmuteViewbtnnavigate) {
        AlertHelper.flmuteViewbtnnavigate = flmuteViewbtnnavigate;
    }

    static FrameLayout fltrafficView;
    public static void setFltrafficView(FrameLayout fltrafficView) {
        AlertHelper.fltrafficView = fltrafficView;
    }

    /**
     * resetbuttonstate clears all five flags, while resetLbaButtonstate and resetLiveButtonstate
     * each clear only one pair.
     */
    static boolean verifyreport = false, notverifyreport = false, liveverifyreport = false, livenotverifyreport = false, mutebutton = false;

    protected static final int SINGLE = 1;


    /**
     * Kept so stopbounce can remove this marker from the map.
     */
    static Marker bouncemarker = null;

    public static void setBouncemarker(Marker bouncemarker) {
        AlertHelper.bouncemarker = bouncemarker;
    }

    public static void setSCREEN(int SCREEN) {
        AlertHelper.SCREEN = SCREEN;
    }

    static List<ThreatObject> mMarkerArray = new ArrayList<>();

    static LinearLayout expand = null;
     static boolean isCloseThreat = false;

    public static int getCurrentThreadId() {
        return currentThreadId;
    }

    public static void setCurrentThreadId(int currentThreadId) {
        AlertHelper.currentThreadId = currentThreadId;
    }

    public static int getCancelThreadId() {
        return cancelThreadId;
    }

    public static void setCancelThreadId(int cancelThreadId) {
        AlertHelper.cancelThreadId = cancelThreadId;
    }



    public static boolean isIsCloseThreat() {
        return isCloseThreat;
    }

    public static void setIsCloseThreat(boolean isCloseThreat) {
        AlertHelper.isCloseThreat = isCloseThreat;
        Logger.d("isCloseThreat", "isCloseThreat"+ AlertHelper.isCloseThreat);
    }

    /**
     * Collapses only when an expand layout has been registered.
     */
    public static void collapseonnotthere(){
        if(expand!=null)
        ViewAnimationUtils.collapseOnTouch(expand);
    }


    /**
     * Returns both thread ids to -1 and clears the close-threat flag in one call.
     */
    public static void resetcurrentId() {
        setCurrentThreadId(-1);
        setCancelThreadId(-1);
        setIsCloseThreat(false);
    }

    public static void resetLbaButtonstate(){
        setNotverifyreport(false);
        setVerifyreport(false);
    }

    public static void resetLiveButtonstate(){
        setLivenotverifyreport(false);
        setLiveverifyreport(false);
    }

    public static LinearLayout getExpand() {
        return expand;
    }

    public static void setExpand(LinearLayout expand) {
        AlertHelper.expand = expand;
    }

    /**
     * Hides the model-name text inside the message background unconditionally; alertview is not
     * read.
     */
    public static void validateMessageCenter(LinearLayout llrMessageBg, View alertview) {
        TextView txtMessageCenter = (TextView) llrMessageBg.findViewById(R.id.txtmodelname);
            txtMessageCenter.setVisibility(View.GONE);

    }

    /**
     * Sets the viewshape drawable as background and then tints it. With a null view or a missing
     * resource, the exception is swallowed and nothing changes.
     */
    public static void colorBars(Context context, View v, int color) {
        try {
            Drawable mDrawableSubtitle = context.getResources().getDrawable(R.drawable.viewshape);
            v.setBackground(mDrawableSubtitle);
            DrawableCompat.setTint(mDrawableSubtitle, ContextCompat.getColor(context, color));
        } catch (Exception e) {
        }
    }

    static LinearLayout llradaralertmute;
    static float alertFrequency = 0.0f;

    /**
     * Calling this again within two seconds cancels the earlier finish and restarts the wait,
     * because pending work is cleared before the new post.
     */
    public static void finishalertbars(){

        // Pending work on the old handler is cleared before a new Handler replaces it, so
        // finishhandler can cancel every queued finish.
        finishhandler();
        handlerfinish = new Handler();
        resetbuttonstate();
        handlerfinish.postDelayed(
    finishrun,2000);
    }
        /**
         * Clears all report flags and the mute flag together.
         */
        public static void resetbuttonstate() {
            setVerifyreport(false);
            setNotverifyreport(false);
            setMutebutton(false);
            setLivenotverifyreport(false);
            setLiveverifyreport(false);
        }
    public static float getFrequency() {
        return alertFrequency;
    }

    public static void setFrequency(float frequency) {
        alertFrequency = frequency;
    }

    /**
     * Clears anything still queued on the handler, then restores map button visibility. A failure
     * there is printed and does not stop the bars from turning green-lime or isAlertShowing from
     * being cleared.
     */
    static Runnable finishrun = new Runnable() {
        @Override
        public void run() {
            handlerfinish.removeCallbacksAndMessages(null);
            {
                try {

                    hideShowMapActionButtonsorientation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                        colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.GreenLime);
                        colorBars(CobraApplication.getAppContext(), btnexpand, R.color.GreenLime);
                isAlertShowing = false;

            }
        }
    };


    /**
     * Cancels a queued finishrun along with every other pending callback and message on the
     * current handler.
     */
    public static void finishhandler(){
        if (handlerfinish != null) {
            handlerfinish.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Paints the bars gray without touching isAlertShowing.
     */
    public static void startlockoutbar(){

                colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.gray);
                colorBars(CobraApplication.getAppContext(), btnexpand, R.color.gray);
    }

    /**
     * This does not cancel a pending finishrun, so a finish queued earlier still turns the bars
     * green two seconds after it was scheduled.
     */
    public static void startalertbars(boolean isyellow) {

                if (isyellow) {
                    colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.yellow_dot);
                    colorBars(CobraApplication.getAppContext(), btnexpand, R.color.yellow_dot);
                } else {
                    colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.Redalert);
                    colorBars(CobraApplication.getAppContext(), btnexpand, R.color.Redalert);
                }
        isAlertShowing = true;
    }

    /**
     * 0 gives yellow and any other value red. The parameter shadows the static alerttype field,
     * which stays unchanged.
     */
    public static void startalertbarsAge(int alerttype) {
        if (alerttype == 0) {
            //yellow
            colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.yellow_dot);
            colorBars(CobraApplication.getAppContext(), btnexpand, R.color.yellow_dot);
        } else {
            //red colour code
            colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.Redalert);
            colorBars(CobraApplication.getAppContext(), btnexpand, R.color.Redalert);
        }
        isAlertShowing = true;
    }
    public static void setBtnexpand(Button btnexpand) {
        AlertHelper.btnexpand = btnexpand;
    }

    public static void setAlertfooterbar(View alertfooterbar) {
        AlertHelper.alertfooterbar = alertfooterbar;
    }

    static View alertfooterbar;
    static Button btnexpand;
    public static void setmSpeedArc(SpeedArc mSpeedArc) {
        AlertHelper.mSpeedArc = mSpeedArc;
    }

    public static void settxtSpeed(TextView txtSpeed) {
        AlertHelper.txtSpeed = txtSpeed;}

    public static void settxtSpeedUnit(TextView txtSpeedUnit) {
        AlertHelper.txtSpeedUnit = txtSpeedUnit;
    }

    static SpeedArc mSpeedArc;
    static TextView txtSpeed,txtSpeedUnit;


    /**
     * Collapses the info-distance panel if it is visible, and shows the navigate mute frame when
     * AppHelper.appavailable() returns non-null. The bar finish is scheduled afterwards in every
     * case, even when the collapse throws.
     */
    static void finishalert(LinearLayout infodistance) {

        try {
            if (infodistance.getVisibility() == View.VISIBLE) {
                Logger.d("alertscreen", "collapse");
                ViewAnimationUtils.collapse(infodistance);
                if (AppHelper.appavailable() != null)
                    flmuteViewbtnnavigate.setVisibility(View.VISIBLE);
                }

        } catch (Exception e) {
            Logger.d("alertscreen", e.toString());
            e.printStackTrace();
        }
            finishalertbars();
    }

    /**
     * Styles the whole number in bold, e.g. 120 becomes "120" with one bold span over all three
     * characters.
     */
    static SpannableString distance(Context context,int threat_distance) {
        String dist = Integer.toString(threat_distance);
        SpannableString mTextToDisplay = new SpannableString(dist);

        CustomTypefacespan typeface = new CustomTypefacespan(TypefaceManager.typeface_bold(context));

        mTextToDisplay.setSpan(typeface, 0, mTextToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mTextToDisplay;
    }


    /**
     * Same bold styling as distance, applied to a ready-made string such as a number joined with
     * its metre unit.
     */
    static SpannableString distancemeter(Context context,String dist) {
        SpannableString mTextToDisplay = new SpannableString(dist);

        CustomTypefacespan typeface = new CustomTypefacespan(TypefaceManager.typeface_bold(context));

        mTextToDisplay.setSpan(typeface, 0, mTextToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mTextToDisplay;
    }

    /**
     * Bold plus the alert distance colour, both covering the whole unit text.
     */
    static SpannableString distanceunit(Context context,String unit) {
        SpannableString mTextToDisplay = new SpannableString(unit);

        CustomTypefacespan typeface = new CustomTypefacespan(TypefaceManager.typeface_bold(context));

        mTextToDisplay.setSpan(typeface, 0, mTextToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextToDisplay.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.alert_distance_color)), 0, mTextToDisplay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mTextToDisplay;
    }
    /**
     * Bold plus white, used for the "now" label.
     */
    static SpannableString nowspannable(Context context,String unit) {
        SpannableString mTextToDisplay = new SpannableString(unit);

        CustomTypefacespan typeface = new CustomTypefacespan(TypefaceManager.typeface_bold(context));

        mTextToDisplay.setSpan(typeface, 0, mTextToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextToDisplay.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, mTextToDisplay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mTextToDisplay;
    }

    /**
     * Does nothing until the traffic frame is registered. With an orientation value of 2 it hides
     * the traffic and mute frames; otherwise it shows both.
     */
    public static void hideShowMapActionButtonsorientation() {
        try {
            if (fltrafficView!=null) {
                if (orientationval == 2) {
                    fltrafficView.setVisibility(View.GONE);
                    flmuteView.setVisibility(View.GONE);
                }
                else {
                        fltrafficView.setVisibility(View.VISIBLE);
                        flmuteView.setVisibility(View.VISIBLE);
                  }
            }
        } catch (Exception e) {
        }
    }
    /**
     * With orientation 2 the navigate frame is hidden, and the orientation method hides traffic
     * and mute. Otherwise screen 1 shows only the mute frame and leaves the navigate frame as it
     * was. Any other screen hides all three frames. Exceptions, for example from an unregistered
     * frame, are ignored.
     */
    public static void hideShowMapActionButtons(int screen) {

        try {
        if(fltrafficView!=null){
            if (orientationval == 2) {
                flmuteViewbtnnavigate.setVisibility(View.GONE);
                hideShowMapActionButtonsorientation();
            }
        else {
            if (screen == 1) {
                flmuteView.setVisibility(View.VISIBLE);
                fltrafficView.setVisibility(View.GONE);
            }
            else
            {
                flmuteView.setVisibility(View.GONE);
                fltrafficView.setVisibility(View.GONE);
                flmuteViewbtnnavigate.setVisibility(View.GONE);
            }
        }
        }}
        catch (Exception e){}
    }

    /**
     * Removes the marker from the map and drops the reference, so a second call does nothing.
     */
    static void stopbounce() {
      if(AlertHelper.bouncemarker!=null)
      {
          AlertHelper.bouncemarker.remove();
          AlertHelper.bouncemarker = null;
          AlertHelper.setBouncemarker(null);
      }

    }

    /**
     * Safe to call from any thread, because the text update is posted to the main looper.
     * Location.getSpeed is in metres per second and is shown multiplied by 2.24, so 10 m/s appears
     * as about 22.4. Failures, such as an unset debug view, go to the location log instead of
     * being thrown.
     */
    public static void setTxtDebugMessage(Location location) {
        final Location loc = location;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String msg = "Lat " + loc.getLatitude() + "\n"
                            + "Lon " + loc.getLongitude() + "\n"
                            + "Provider " + loc.getProvider() + "\n"
                            + "Speed  " + (loc.getSpeed() * 2.24f) + "\n"
                            + "Accuracy  " + loc.getAccuracy() + "\n"
                            + "Altitude  " + loc.getAltitude() + "\n"
                            + "Bearing  " + loc.getBearing();
                    txtDebugMap.setText(msg);

                } catch (Exception e) {
                    RadarAdapter.WriteLocationLog("Error " + e.getMessage());

                }
            }
        });

    }

    /**
     * Writes the whole JSON response into the debug view only while ExternalParameter.automation
     * is set; exceptions are ignored.
     */
    public static void debug(JSONObject response){
        try {
            if (ExternalParameter.automation)
            {
                txtDebugMap.setText(response.toString());


            }
        }catch (Exception e){

        }
    }
}
