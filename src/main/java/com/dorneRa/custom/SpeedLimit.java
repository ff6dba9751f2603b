/*
 * Shows the posted speed limit and the vehicle's current speed in a box inflated into an
 * activity's layout, marks over-speed, and plays an over-speed sound. init(Activity, String) must
 * run first: it picks the parent layout by screen name, inflates and binds the box, and adds it.
 * refreshspeedlimit is then called repeatedly. It reads the limit and location from
 * CobraLocationManager, converts units, fills the texts and passes the result to overSpeedLimit,
 * which sets the red state. Timestamps kept between calls decide when to request one GPS update,
 * clear alerts after a long silence, or broadcast the location. Static flags are shared by every
 * instance.
 */
package com.dorneRa.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

/**
 * Shows no content of its own: the visible box is the separately inflated view that init(Activity,
 * String) adds to the activity's layout, so an instance works as the controller of that box.
 */
public class SpeedLimit extends LinearLayout {

    /**
     * Static copy of the latest latched over-speed state from overSpeedLimit, shared by all
     * instances and read through isOverSpeeded().
     */
    public static boolean isOverSpeed;

    public static boolean isOverSpeedMode;
    String TAG = "SpeedLimit";
    /**
     * Stamped each time overSpeedLimit decides to announce. This happens before the locale,
     * preference and PLAY_ALERT checks, which may still suppress the sound.
     */
    public static long reportOverSpeedSoundTime;
    public static final String SPEED_UNKNOWN = "--";
    /**
     * Arms the next announcement. It is set when the limit plus buffer changes or the speed falls
     * well below it, and cleared as soon as an announcement is attempted.
     */
    protected static boolean isOverspeedSound;
    /**
     * Latched over-speed state for this instance; once set, only the release test in
     * overSpeedLimit clears it.
     */
    protected boolean mOverspeed;
    /**
     * Limit plus buffer at the last announcement, in the display unit; it is compared with each
     * new limit to re-arm the sound.
     */
    public static long lastSpeedLimit;
    /**
     * True when the speed is over the bare limit with no buffer. It drives the box's selected
     * background and the dashboard colours, separately from mOverspeed.
     */
    protected boolean mIsOverspeedForGlowingRedBits;
    private ImageView thumbnail, icon;
    private TextView description;
    private TextView header;
    private TextView speedUnit;
    private Activity act;
    private View view;
    private ViewGroup content;
    private FrameLayout parent;
    protected TextView mSpeedlimitTitle;
    protected TextView mCurrentSpeedText;
    protected TextView mCurrentLimitText;
    protected View mSpeedBox;
    protected LinearLayout mllCurrentSpeed;
    /**
     * With both release levels at 0, a latched over-speed is released at the same
     * limit-plus-buffer threshold that set it, so there is no gap between setting and releasing.
     */
    public static final double OVER_SPEED_RELEASE_LEVEL_METRIC = 0;
    public static final double OVER_SPEED_RELEASE_LEVEL_IMPERIAL = 0;
    /**
     * True when the last rounded speed was above 0; left unchanged when no location is known.
     */
    public static boolean isVehicleMoving;
    /**
     * Bound only for the Dashboard screen. On other screens they stay null, and the null check on
     * txtSpeed_dashBord skips the recolouring.
     */
    private SpeedArc mSpeedArc_dashBord;
    private TextView txtSpeed_dashBord, txtSpeedUnit_dashBord;

    /**
     * -1 means not yet measured; getStatusbarHeight fills it once.
     */
    private int statusHeight = -1;
    /**
     * Set only when the over-speed sound is actually played.
     */
    protected static boolean overSpeedLimitSoundPlayed;

    public SpeedLimit(Context context) {
        super(context);
        init(context);
    }

    public SpeedLimit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeedLimit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static boolean isOverSpeeded() {
        Logger.e("isOverSpeed", "isOverSpeeded: " + isOverSpeed);
        return isOverSpeed;

    }

    /**
     * Inflates a detached copy of the box with no parent; init(Activity, String) discards it and
     * inflates a new one.
     */
    private void init(Context context) {
        LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflator.inflate(R.layout.speedlimit, null);
    }

    /**
     * Must run before the other public methods, which use the views bound here. The parent is
     * looked up by id in the activity, so the screen name must match a layout that contains it, or
     * addView fails on null. Unknown names fall back to the dashboard layout with the current
     * speed row shown.
     */
    public RelativeLayout init(Activity act, String screenname) {
        this.act = act;
        RelativeLayout mainlayout;
        view = null;
        switch (screenname) {
            case "Mapview":
                mainlayout = act.findViewById(R.id.mapRelativeLayout);
                view = act.getLayoutInflater().inflate(R.layout.speedlimit, mainlayout, false);
                break;
            case "SpeedLimitpurchase":
                mainlayout = act.findViewById(R.id.rvSpeedData);
                view = act.getLayoutInflater().inflate(R.layout.speedlimit, mainlayout, false);
                break;
            case "Dashboard":
                mainlayout = act.findViewById(R.id.dashboardrel);
                txtSpeed_dashBord = act.findViewById(R.id.txtSpeed1);
                txtSpeedUnit_dashBord = act.findViewById(R.id.txtSpeedUnit1);
                mSpeedArc_dashBord = act.findViewById(R.id.speed_arc_layer);
                view = act.getLayoutInflater().inflate(R.layout.speedlimit, mainlayout, false);
                break;
            default:
                mainlayout = act.findViewById(R.id.dashboardrel);
                view = act.getLayoutInflater().inflate(R.layout.speedlimit, mainlayout, false);
                break;
        }
        mSpeedBox = view.findViewById(R.id.speed_box);
        mllCurrentSpeed = view.findViewById(R.id.llCurrentSpeed);

        // Only the map screen and the default case show the current speed row. The purchase screen
        // also drops the selector background, so it cannot show the red selected state.
        switch (screenname) {
            case "Mapview":
                mllCurrentSpeed.setVisibility(View.VISIBLE);
                mSpeedBox.setBackground(this.getResources().getDrawable(R.drawable.speed_background_selector));
                break;
            case "SpeedLimitpurchase":
                mllCurrentSpeed.setVisibility(View.GONE);
                mSpeedBox.setBackground(null);
                break;
            case "Dashboard":
                mllCurrentSpeed.setVisibility(View.GONE);
                mSpeedBox.setBackground(this.getResources().getDrawable(R.drawable.speed_background_selector));
                break;
            default:
                mllCurrentSpeed.setVisibility(View.VISIBLE);
                mSpeedBox.setBackground(this.getResources().getDrawable(R.drawable.speed_background_selector));
                break;
        }

        mCurrentSpeedText = view.findViewById(R.id.txtspeedval);
        mCurrentLimitText = view.findViewById(R.id.txtspeedlimitval);
        mSpeedlimitTitle = view.findViewById(R.id.txtspeedlimit);
        // Overrides whatever title the layout holds.
        mSpeedlimitTitle.setText("SPEED");
        speedUnit = view.findViewById(R.id.txtspeedunit);
        setSpeedUnitText();

        mSpeedBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the purchase screen only while subscriptionConditions() is false; when it
                // is true, a tap does nothing.
                if (!(new SubscriptionCondition().subscriptionConditions())) {
                    act.startActivity(new Intent(CobraApplication.getAppContext(), SpeedLimitActivity.class));
                }
            }
        });


        // Adds a new box on each call, so calling init twice on one activity leaves two boxes.
        mainlayout.addView(view);
        return mainlayout;
    }


    /**
     * Walks the view tree depth first and clears the background of every SurfaceView it finds;
     * other views are left untouched.
     */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Saved by refreshspeedlimit so that clearmessage can pass it to Alertscreens.finishalert.
     */
    private Context context;

    /**
     * Runs one update cycle. Any exception, such as a limit string that is not a whole number,
     * ends the cycle silently at the outer catch, leaving texts and timestamps partly updated.
     */
    public void refreshspeedlimit(Context context1) {
        try {
            context = context1;
            String actspeedlimit = CobraLocationManager.getInstance().getSpeedLimit();
            String speedval;
            String average;

            int speedlimit;
            int speedLimitval = 0;
            double conversionFactor_mph2kmph = 1.60934;
            double conversionFactor_kmph2mph = ConstantCodes.KPH2MPH;

            // The limit is converted only when its source unit differs from the user's unit, and
            // is then truncated. Example: source MPH, limit "65", user KPH gives 65 × 1.60934 =
            // 104.6, shown as 104. Source KPH with user MPH multiplies by KPH2MPH instead.
            if (!actspeedlimit.equals(SPEED_UNKNOWN)) {
                int KPHspeed = Integer.valueOf(actspeedlimit);
                double processedSpeedLimit = Double.parseDouble(actspeedlimit);
                if (CobraLocationManager.getSpeedUnit().equalsIgnoreCase("MPH") && !(PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph)))) {
                    processedSpeedLimit = (double) KPHspeed * conversionFactor_mph2kmph;
                }
                if (CobraLocationManager.getSpeedUnit().equalsIgnoreCase("KPH") && PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph))) {
                    processedSpeedLimit = processedSpeedLimit * conversionFactor_kmph2mph;
                }
                //convert speed limit to the unit selected by the user
                speedLimitval = (int) processedSpeedLimit;
            }

            CobraLocationManager manager = CobraLocationManager.getInstance();
            //current location, used for the current speed
            Location curloc = manager.getCurrentLocation();
            // The current speed uses the unit from PersistentStoreHelper and is rounded; with no
            // location it is 0.
            if (curloc != null) {
                if ((PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph)))) {
                    isImperial = true;
                    speedlimit = (int) Math
                            .round(curloc.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
                    setSpeedUnitText();
                } else {
                    isImperial = false;
                    speedlimit = (int) Math
                            .round(curloc.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_KPH);
                    setSpeedUnitText();
                }

                if (speedlimit > 0) {
                    isVehicleMoving = true;
                } else {
                    isVehicleMoving = false;
                }

            } else {
                speedlimit = 0;
            }
            Logger.d("SpeedIndicator", "Set Current Location Speed " + speedlimit);
            speedval = speedlimit + "";
            setText(mCurrentSpeedText, speedval);
            boolean subscriptionConditions = new SubscriptionCondition().subscriptionConditions();

            Logger.d("speedLimit", "speedLimitval-->" + speedLimitval + "CurrentSpeedval-->" + speedlimit);

            // Math.abs keeps the elapsed times positive if the clock moves back. lastcleartime,
            // lastsenttime and lastGpsCall start at 0, so on the first cycle their elapsed times
            // are huge and their thresholds pass at once.
            long LastSpeedsince = Math.abs(System.currentTimeMillis() - ConstantCodes.timeOflastLocationReceived);
            long LastclearLastannouncesince = Math.abs(System.currentTimeMillis() - lastcleartime);
            long LastsentLastannouncesince = Math.abs(System.currentTimeMillis() - lastsenttime);
            long LastgetGpssince = Math.abs(System.currentTimeMillis() - lastGpsCall);
            long Lastspeedlimitsincelastsent = Math.abs(System.currentTimeMillis() - ConstantCodes.timeOflastSpeedlimitsent);
            long l = System.currentTimeMillis();
            boolean speedLimitsent = false;
            boolean blankspeedlimit = false;

            if (subscriptionConditions) {

                // A limit of 0 becomes "--", which overSpeedLimit treats as unknown, clearing the
                // red glow.
                if (speedLimitval == 0) {
                    average = "--";
                } else {
                    average = String.valueOf(speedLimitval);
                }
                setText(mCurrentLimitText, average);
                overSpeedLimit(speedlimit, average, curloc);

                // Only one branch runs per cycle, in this order. First, ask for a single GPS fix
                // when the last fix and the last request are both old and no request is pending.
                // Else, once a request is pending and fixes, clears and requests are all older
                // than the idle delay, blank the limit. Else consider sending.
                if (LastSpeedsince > ConstantCodes.SPEEDLIMITDELAYFORGPSCALL && LastgetGpssince > ConstantCodes.SPEEDLIMITDELAYFORGPSCALL && ConstantCodes.ISGPSCALL == false) {
                    //no recent gps value: request a single update from the gps service
                    try {
                        Logger.d(ConstantCodes.SPEEDLIMITTAG, "GPS CALL IF USER IDEAL 8 SECONDS");
                        lastGpsCall = l;
                        // Marks a request as pending, so this branch does not repeat, and the
                        // blanking branch below needs this flag set. This class never clears it.
                        ConstantCodes.ISGPSCALL = true;
                        manager.startGPSSingleUpdate();
                    } catch (Exception w) {
                    }

                } else if (LastSpeedsince > ConstantCodes.SPEEDLIMITDELAYFORIDLE && LastclearLastannouncesince > ConstantCodes.SPEEDLIMITDELAYFORIDLE && LastgetGpssince > ConstantCodes.SPEEDLIMITDELAYFORIDLE && ConstantCodes.ISGPSCALL) {
                    //still no gps value after the single update: clear the speed limit box
                    lastcleartime = l;
                    // Makes the broadcast below fire even though no new limit is being sent.
                    blankspeedlimit = true;
                    CobraLocationManager.setStreetInfo(null, null, null, "", false);
                    clearmessage();
                    CobraLocationManager.lastSpeedLimitUpdate = null;
                    Logger.d(ConstantCodes.SPEEDLIMITTAG, "GPS NOT FOUND");
                } else {
                    //send only when a location is known and the last send is old enough
                    if (curloc != null && Lastspeedlimitsincelastsent > ConstantCodes.SPEEDLIMITDELAY && LastsentLastannouncesince > ConstantCodes.SPEEDLIMITDELAY && UartService.isIsEscortflag()) {
                        // Only lastsenttime is stamped here;
                        // ConstantCodes.timeOflastSpeedlimitsent, also checked above, is not
                        // changed in this class.
                        lastsenttime = l;
                        speedLimitsent = true;
                        Logger.d(ConstantCodes.SPEEDLIMITTAG, "SEND SPEED LIMIT");
                    }
                }

                // Broadcasts only while BTManager reports state 3 and the escort flag is set.
                // Otherwise the send or blank decision is dropped, although its timestamp is
                // already stored.
                if (BTManager.getState() == 3) {
                    if ((speedLimitsent || blankspeedlimit) && UartService.isIsEscortflag()) {
                        //if any of one the conditon satisfies then send it

                        Intent mIntent = new Intent("com.dorneRa.GPS.Speed_Limit");
                        // After blanking, curloc may be null, so the Location extra can be null.
                        mIntent.putExtra("Location", curloc);
                        CobraApplication.getAppContext().sendBroadcast(mIntent);

                    } else {
                        Logger.d("timeOflastSpeedlimitsent", "ignored 1");
                    }
                }
            } else {
                // Without a subscription the limit always shows "--" and overSpeedLimit is not
                // called, so the red state keeps its last value. Alerts are still cleared after
                // the idle delay.
                setText(mCurrentLimitText, SPEED_UNKNOWN);
                if (LastSpeedsince > ConstantCodes.SPEEDLIMITDELAYFORIDLE && LastclearLastannouncesince > ConstantCodes.SPEEDLIMITDELAYFORIDLE) {
                    lastcleartime = l;
                    clearmessage();
                    Logger.d(ConstantCodes.SPEEDLIMITTAG, "location condition");
                }
            }

        } catch (Exception ex) {

        }

    }

    private boolean isImperial = false;

    /**
     * Shows the box only for US or Canada locales, and shows the current speed row again only on
     * MapViewActivity. Elsewhere both are hidden, and in China a long toast also reports the
     * coordinates when a location is known. Errors, such as a call made before init(Activity,
     * String), are swallowed.
     */
    public void hideShowSpeedLimit() {
        // condition check for hide speedlimit
        try {
            if (Utility.IsUSorCanadaLocale()) {

                if (act instanceof MapViewActivity) {
                    mllCurrentSpeed.setVisibility(View.VISIBLE);
                }
                mSpeedBox.setVisibility(View.VISIBLE);

            } else {
                if (Utility.IsChina()) {
                    Location location = CobraLocationManager.getInstance().getCurrentLocation();
                    if (location != null) {
                        String l = ("We support map feature in US & Canada only Lat " + location.getLatitude() + "Lon " + location.getLongitude());
                        Toast.makeText(CobraApplication.getAppContext(), l, Toast.LENGTH_LONG).show();
                    }
                }
                mllCurrentSpeed.setVisibility(View.GONE);
                mSpeedBox.setVisibility(View.GONE);

            }
        } catch (Exception e) {

        }

    }


    /**
     * curSpeedLimit carries the current speed and av the limit text, both in the display unit. The
     * buffer is an index stored in preferences and mapped through R.array.overspeed_values. A
     * non-numeric value gives -1, which skips the over-speed tests and clears the red glow.
     */
    void overSpeedLimit(int curSpeedLimit, String av, Location loc) {

        int overspeedBuffer;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
        try {
            overspeedBuffer = Integer.parseInt(preferences.getString(getResources()
                    .getString(R.string.key_preference_speed_limits), "0"));

            String[] values = getResources().getStringArray(R.array.overspeed_values);
            overspeedBuffer = Integer.parseInt(values[overspeedBuffer]);
            Logger.d("SpeedBuffer", "" + overspeedBuffer);

        } catch (NumberFormatException nfe) {
            overspeedBuffer = -1;
        }

        if (!av.equals(SPEED_UNKNOWN)) {
            boolean isOverSpeeding = false;

            if (overspeedBuffer != -1 && loc != null) {
                if (overspeedBuffer != -1 && loc != null) {
                    if (!av.equals(SPEED_UNKNOWN)) {

                        double CurrentspeeddBl = Double.valueOf((double) curSpeedLimit);
                        double speedlimitdl = Double.valueOf(av);
                        double overspeedbufferdl = Double.valueOf((double) overspeedBuffer);

                        // Example: with limit 55 and buffer 5, a speed of 61 is over (61 > 60) and
                        // a speed of 60 is not.
                        if (CurrentspeeddBl > speedlimitdl + overspeedbufferdl) {
                            isOverSpeeding = true;
                        } else {
                            isOverSpeeding = false;
                        }

                        // Once latched, mOverspeed stays true until the speed is at or below the
                        // limit plus buffer, minus the release level for the current unit. While
                        // not latched, it simply follows this cycle's result.
                        if (mOverspeed) {
                            if (!isOverSpeeding) {
                                if (isImperial) {
                                    if (CurrentspeeddBl <= speedlimitdl + overspeedbufferdl - OVER_SPEED_RELEASE_LEVEL_IMPERIAL) {
                                        mOverspeed = false;
                                    }
                                } else {
                                    if (CurrentspeeddBl <= speedlimitdl + overspeedbufferdl - OVER_SPEED_RELEASE_LEVEL_METRIC) {
                                        mOverspeed = false;
                                    }

                                }

                            }

                        } else {
                            mOverspeed = isOverSpeeding;
                        }

                        isOverSpeed = mOverspeed;

                        //Check condition for over speed sound
                        long speedLimitBL = (long) curSpeedLimit;
                        // Re-arms the sound. Example: limit 55, buffer 5, stored 60. While the
                        // limit stays 55, only falling to 55 or below (60 − 5) re-arms it. A new
                        // limit such as 65 re-arms at once, because 70 differs from 60.
                        long speedLimitBL2 = lastSpeedLimit;
                        if (speedLimitBL <= speedLimitBL2 - 5 && Integer.parseInt(av) == (speedLimitBL2 - overspeedBuffer) && !isOverspeedSound) {
                            isOverspeedSound = true;
                        } else if (lastSpeedLimit != Integer.valueOf(av) + overspeedBuffer) {
                            isOverspeedSound = true;
                        }

                        // Announces only when latched and armed, so one over-speed episode plays
                        // at most once until it is re-armed.
                        if (mOverspeed && isOverspeedSound) {
                            isOverspeedSound = false;

                            reportOverSpeedSoundTime = System.currentTimeMillis();
                            lastSpeedLimit = Integer.valueOf(av) + overspeedBuffer;
                            Logger.d("SpeedLimitSound", "lastspeedLimit" + lastSpeedLimit + " Play Sound ");

                            // Tests the raw stored preference, which is the array index rather
                            // than the looked-up buffer, so index 0 mutes the sound; PLAY_ALERT
                            // also suppresses it.
                            double sample1 = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getResources().getString(R.string.key_preference_speed_limits), "0"));
                            Double localDouble = sample1;
                            if (localDouble > 0 && Utility.IsUSorCanadaLocale() && !AlertAudioManager.PLAY_ALERT) {
                                AlertAudioManager.playSound(1, R.raw.overspeedlimit, -1);
                                overSpeedLimitSoundPlayed = true;
                            }
                        }

                    } else {
                        mOverspeed = false;
                        overSpeedLimitSoundPlayed = false;

                    }

                    // The red glow uses the bare limit with no buffer, so it can show before
                    // mOverspeed sets. Example: with limit 55 and buffer 5, a speed of 58 glows
                    // but is not over-speed.
                    if (curSpeedLimit > Double.valueOf(av)) {
                        isOverSpeeding = true;
                    } else {
                        isOverSpeeding = false;
                    }

                    mIsOverspeedForGlowingRedBits = isOverSpeeding;


                }


            } else {
                mIsOverspeedForGlowingRedBits = false;
            }

            // Dashboard text is recoloured only when it was bound for the Dashboard screen; the
            // box's selector shows the red state through setSelected.
            if (txtSpeed_dashBord != null)
                updateDashboardColor(mIsOverspeedForGlowingRedBits);
            mSpeedBox.setSelected(mIsOverspeedForGlowingRedBits);
        } else {
            // An unknown limit clears the red glow but leaves mOverspeed and isOverSpeed as they
            // were.
            mIsOverspeedForGlowingRedBits = false;
            mSpeedBox.setSelected(mIsOverspeedForGlowingRedBits);
            if (txtSpeed_dashBord != null)
                updateDashboardColor(mIsOverspeedForGlowingRedBits);
        }


    }


    /**
     * Null-safe setter, because a text view may not be bound.
     */
    protected void setText(TextView txtView, String strValue) {

        if (txtView != null) {
            txtView.setText(strValue);
        }

    }


    /**
     * Measures the top of the window's visible frame once and caches it in statusHeight. Later
     * calls keep the cached value, and any error leaves it at -1.
     */
    private void getStatusbarHeight() {
        try {

            if (statusHeight == -1) {
                Rect rectangle = new Rect();
                Window window = act.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                statusHeight = rectangle.top;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Recomputes the current speed as refreshspeedlimit does, rounding m/s into the stored unit,
     * and returns 0 without a location. It also updates isImperial and the unit text, but not
     * isVehicleMoving.
     */
    public int getCurrentSpeed(Context context1) {

        CobraLocationManager manager = CobraLocationManager.getInstance();
        Location curloc = manager.getCurrentLocation();
        int speedlimit = 0;

        if (curloc != null) {
            if ((PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph)))) {
                isImperial = true;
                speedlimit = (int) Math
                        .round(curloc.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
                setSpeedUnitText();
            } else {
                isImperial = false;
                speedlimit = (int) Math
                        .round(curloc.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_KPH);
                setSpeedUnitText();
            }
        }


        Logger.e(TAG, "getCurrentSpeed: " + speedlimit);

        return speedlimit;

    }

    /**
     * Per-instance times of the last blanking, send and GPS request.
     */
    long lastcleartime = 0;
    long lastsenttime = 0;
    long lastGpsCall = 0;

    /**
     * Reads the key_enable_mph preference, which defaults to MPH, not
     * PersistentStoreHelper.getSpeedUnits(), which the speed values use. It needs speedUnit bound
     * by init(Activity, String).
     */
    private void setSpeedUnitText() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
        if (preferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_mph), true)) {
            speedUnit.setText(CobraApplication.getAppContext().getString(R.string.mph).toUpperCase());
        } else {
            speedUnit.setText(CobraApplication.getAppContext().getString(R.string.kph).toUpperCase());
        }
    }

    /**
     * An active radar zone takes precedence: it is removed, its alert screen is closed with the
     * context saved by refreshspeedlimit, and a clear packet is sent. Pending LBA alerts are
     * finished only when no radar zone is active.
     */
    private void clearmessage() {

        if (RadarZoneData.getCurrentRadarZone().m_ThreatType != 0) {
            RadarZoneData.getInstance().removeRadarZone();
            Alertscreens.finishalert(context, null);
            PacketProcessing.clearmessage("Speed limit 1");

        } else if (CobraLocationManager.lbaActiveAlertsSentToDevice != null || AlertHelper.getCurrentThreadId() != 0) {
            CobraLocationManager.getInstance().finishLBAAlert();

        }

    }


    /**
     * Uses red text and arc theme 1 when over the bare limit, and white text, a grey unit and
     * theme 4 otherwise. Errors are printed, not thrown.
     */
    private void updateDashboardColor(boolean isChanged) {
        try {
            if (isChanged) {
                txtSpeed_dashBord.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.Redalert));
                txtSpeedUnit_dashBord.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.Redalert));
                mSpeedArc_dashBord.setTheme(1);
            } else {
                txtSpeed_dashBord.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.white));
                txtSpeedUnit_dashBord.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.white_63_gray));
                mSpeedArc_dashBord.setTheme(4);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

}
