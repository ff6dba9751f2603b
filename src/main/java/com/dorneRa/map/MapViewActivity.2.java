package com.dorneRa.map;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.mapdata.RouteDraw;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.CombineAlertScreens;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.GPSAlertScreens;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.dorneRa.utils.ViewAnimationUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback,
        OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {

    enum RouteStatus {
        NOROUTE,
        ROUTE,
        ROUTEOVERVIEW,
    }

    RouteStatus routeStatus = RouteStatus.NOROUTE;
    View alert = null;
    LinearLayout singalalert = null;

    LinearLayout dualalert = null;
    LinearLayout llbtconnectionstatus = null;
    CircleOptions circle;
    Handler overlapLiveAlertsHandler;
    Runnable overlapLiveAlertsRunnable = new Runnable() {
        @Override
        public void run() {
            // Allows shared-pin alerts again once the delay after a radar alert has passed.
            isShouldSharedAlertShow = true;

        }
    };
    private RelativeLayout speedLayout;
    private SpeedLimit speedlimit = null;

    static LinearLayout expand;
    private long lastLocUpdateTime = 0;

    private TextView txtmodelname = null;


    public static AtomicBoolean isMapOnScreen = new AtomicBoolean(false);

    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: adding 0.5 before the int cast truncates, so 10dp at
        // density 2.625 gives 26.25 + 0.5 = 26, and at 2.75 gives 27.5 + 0.5 = 28.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    private static boolean isNorthUpLocked = false;

    public static GoogleMap map = null;
    static Marker bouncemarker = null;

    public static void setScrollMode(boolean isScrollable) {
        isScrollableState = isScrollable;
        setFollowMeButtonImage();
    }

    /**
     * Scroll mode takes priority over the north-up state.
     */
    private static void setFollowMeButtonImage() {
        if (isScrollableState) {
            imgBtnFollowMe.setBackground(bgScrollModeBtn);
        } else {
            if (isNorthUpLocked) {
                imgBtnFollowMe.setBackground(bgFollowMeBtn);
            } else {
                imgBtnFollowMe.setBackground(bgNorthUpLockedBtn);
            }
        }
    }

    private static ImageButton imgBtnFollowMe = null;
    private static Drawable bgFollowMeBtn = null;
    private static Drawable bgNorthUpLockedBtn = null;
    private static Drawable bgScrollModeBtn = null;

    private static boolean isScrollableState = false;
    private View include_directMsgBox;
    private static boolean isShouldSharedAlertShow = true;

    /**
     * Rasterises the vector at its intrinsic size. A drawable with no intrinsic size (-1 or 0)
     * makes createBitmap throw.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    // Stores the alert display state ("init" or "finish") in the alert preferences
    void initAndFinishAlert(Context context, String state) {
        // apply writes asynchronously; the value may not be on disk yet when this returns.
        Utility.getAlertStatePreference(context).edit().putString("ALERT_INITIAL", state).apply();
    }

    public void mute() {
        try {
            Alertscreens.mute();
        } catch (final Exception ignore) {

        }
    }

    public void lockButtonPress() {
        // alertType 0 means there is no live radar alert, so there is nothing to lock or unlock.
        if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 0) {
            return; // this would "silently" ignore the press if no new alert
        }
        // ConstantCodes.lockedoutNew picks the direction. When it is false, a lockout is
        // requested; when it is true, an unlock is requested and the minimized flag is cleared.
        if (!ConstantCodes.lockedoutNew) {
            if (Logger.isDebug())
                Logger.d("Lockoutcheck", "lockButtonPress  sendLockoutRequest");
            Logger.d("Toast", "TOAST_IMAGE_LOCKED");
            toastAlertAction(1, getResources().getString(R.string.toast_locked));
            RadarService.mRadarService.sendLockoutRequest(false);

        } else {
            if (Logger.isDebug())
                Logger.d("Lockoutcheck", "lockButtonPress  sendUnlockRequest");
            Logger.d("Toast", "TOAST_IMAGE_UNLOCKED");
            toastAlertAction(2, getResources().getString(R.string.toast_unlocked));
            ConstantCodes.minimizedNew = false;
            RadarService.mRadarService.sendUnlockRequest(false);
        }

        // The local lockout flag is flipped after the request is sent, whichever direction it
        // went, so the alert screens redraw with the new state.
        AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout = !AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout;
        Alertscreens.lockoutUiUpdate();
        CombineAlertScreens.lockoutUiUpdate();
    }

    /**
     * All branches run inside one try whose catch ignores every exception, so a malformed intent
     * or a view that is not yet set up fails silently for that message.
     */
    private final BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP.name())) {
                        double[] location = intent.getDoubleArrayExtra("GUI_MAP_CAR_FINDER_EXTRA");
                        // Index 0 is passed as the first and index 1 as the second argument of
                        // setParkingLocation. A missing extra throws and is swallowed by the outer
                        // catch.
                        Logger.d("MapViewActivity", "GUI_MAP_CAR_FINDER_DROP (" + location[0] + ", " + location[1] + ")");

                        // Set the parking location
                        setParkingLocation(location[0], location[1]);
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name())) {
                        placeCarFinderMarkerFromPreferences();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name())) {
                        removeCarFinderMarker();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_REFRESH_STATIC_ROUTE.name())) {

                        // Without a static route, fall back to NOROUTE and hide the directions view
                        if (!RoutingState.isStaticRouteAvailable()) {
                            routeStatus = RouteStatus.NOROUTE;
                            include_directMsgBox.setVisibility(View.GONE);
                        }
                        addStaticRouteToMap();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                            || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                            || action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                        //sync with the bluetooth connection status on the map top and alerts ribbon

                        refreshLeftSlideMenuTitle();
                        setBluetoothIcon();




                    } else if (action.equals(ConstantCodes.CobraInternalMessages.BT_UPDATE_BATTERY.name())) {

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name())
                            || action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS.name())) {

                        //dismiss the getting directions progress dialog
                        RouteDraw.hideGettingDirectionsDialog();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_STARTED.name())) {
                        //show the getting directions progress dialog
                        // only while the map is on screen
                        if (isMapOnScreen.get()) {
                            RouteDraw.showGettingDirectionsDialog(MapViewActivity.this);
                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name())) {
                        Logger.d("MapViewActivity", "Open the directions address input screen");
                        Intent i = new Intent("AddressSearch");
                        startActivityForResult(i, 223);
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.MUSIC_CONTROLS_REFRESH.name())) {

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name())) {

                        Location loc = intent.getParcelableExtra("GPS_LOCATION_EXTRA");
                        Logger.d("MapViewActivity", "GPS_LOCATION_UPDATE " + loc);

                        if (loc != null) {

                            // A latitude or longitude of exactly 0 is treated as no fix and
                            // skipped, and nothing is drawn before the map exists.
                            if (map != null && loc.getLatitude() != 0 && loc.getLongitude() != 0) {
                                final Date now = new Date();

                                // limit update rate to 1 per sec
                                if (now.getTime() - lastLocUpdateTime > 1000) {
                                    locationHasChanged(loc);
                                    lastLocUpdateTime = now.getTime();
                                }
                            }
                        }

                        if (bouncemarker != null) {
                            try {
                                // The bounce marker's tag holds the ThreatObject it stands for.
                                // The marker is taken off the map once its threat type setting is
                                // switched off, and that check runs on every location broadcast,
                                // throttled or not.
                                ThreatObject threatObject = ((ThreatObject) bouncemarker.getTag());
                                if (ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)) {

                                } else {
                                    bouncemarker.remove();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Log.e("MapViewActivity", "onReceive: RADAR_ZONE_CHANGED");
                            updateUIWithNewRadarZoneTheme(intent);
                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
                        MapViewActivity.this.finish();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name())) {

                        Bundle extra = intent.getExtras();

                        Location loc = CobraLocationManager.getInstance().getCurrentLocation();
                        if (loc != null) {
                            int threatId = 0;
                            // With no extras, threatId is passed as 0.
                            if (extra != null)
                                threatId = extra.getInt(ConstantCodes.AlertParameters.THREAT_ID.name());

                            updateThreatMarkers(loc.getLatitude(), loc.getLongitude(), threatId);
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name())) {
                        Log.e("MapViewActivity", "AreaPushThreatquery Result GUI_MAP_AREATHREAT_DB_UPDATED");
                        Bundle extra = intent.getExtras();

                        Location loc = CobraLocationManager.getInstance().getCurrentLocation();
                        if (loc != null) {
                            if (extra != null) {
                                ArrayList<Integer> mThreatAddList = extra.getIntegerArrayList(ConstantCodes.AlertParameters.THREAT_ADD_LIST.name());
                                ArrayList<Integer> mThreatUpdateList = extra.getIntegerArrayList(ConstantCodes.AlertParameters.THREAT_UPDATE_LIST.name());
                                ArrayList<Integer> mThreatDeleteList = extra.getIntegerArrayList(ConstantCodes.AlertParameters.THREAT_DELETE_LIST.name());
                                updateThreatMarkers(mThreatAddList, mThreatUpdateList, mThreatDeleteList);
                            }

                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name())) {

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CONTENT_UPDATED.name())) {
                        // recreate rebuilds the whole activity so newly updated map content is
                        // loaded.
                        MapViewActivity.this.recreate();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.THREAT_UPDATE.name())) {
                        boolean isVote = intent.getBooleanExtra("user_vote", false);
                        if (isVote) {
                            GPSAlertScreens.setrealclick();
                            Alertscreens.setrealclick();
                        } else {
                            GPSAlertScreens.setfalseclick();
                            Alertscreens.setfalseclick();
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
                        // When the map becomes unavailable, this screen closes and the dashboard
                        // opens with a slide animation.
                        if (CobraApplication.sharedInstance().isMapAvailable.get() == false) {
                            Intent in = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
                            MapViewActivity.this.finish();
                            startActivity(in);
                            MapViewActivity.this.overridePendingTransition(R.anim.rightto, R.anim.left);
                        }
                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_ADD.name())) {
                        int proximityAlertRingSetting = PersistentStoreHelper.
                                getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PROXIMITY_RING_SETTING.name());
                        ThreatObject threatObject = null;
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            ObjectWrapperForBinder wrapper = (ObjectWrapperForBinder) bundle.getBinder("object_value");
                            threatObject = (ThreatObject) wrapper.getData();
                        }
                        // The bounce marker is placed only when the proximity ring setting equals
                        // this value and the user has this threat type turned on. If there is no
                        // bundle, threatObject stays null and the threat-setting check throws into
                        // the outer catch.
                        if (proximityAlertRingSetting == 111) {
                            if (ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)) {
                                BounceLBAToMap(threatObject);
                            }
                        }
                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext()))
                        {

                        circle = null;
                        stopbounce();
                        // expand's tag records which alert layout is showing: 0 for a GPS alert, 1
                        // for a radar alert, 2 for a dual alert. It is set in the ALERT_UPDATE,
                        // GPS_ALERT_UPDATE and DUAL_ALERT_UPDATE branches before the layout is
                        // initialised. If the tag was never set, the cast throws and the
                        // surrounding catch swallows it.
                        if ((int) expand.getTag() == 0) {
                            GPSAlertScreens.finishalert(CobraApplication.getAppContext(), expand);
                            initAndFinishAlert(context, "finish");

                        } else if ((int) expand.getTag() == 2) {
                            CombineAlertScreens.finishalert(CobraApplication.getAppContext(), expand, 0);
                            initAndFinishAlert(context, "finish");
                        }
                        }

                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name())) {
                        speedlimit.refreshspeedlimit(context);
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.PERMISSION_DENIED.name())) {

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.PERMISSION_ASK.name())) {
                        // A request is made only when both coarse and fine location are missing;
                        // having either one is enough.
                        if (!RuntimePermissionHelper.getInstance(MapViewActivity.this).isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION)
                                && !RuntimePermissionHelper.getInstance(MapViewActivity.this).isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            RuntimePermissionHelper.getInstance(MapViewActivity.this).requestPermissionsIfDenied();
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.ALERT_UPDATE.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Logger.d("alertscreen", " Mapview ALERT_UPDATE");
                            layoutdec(1);
                            // The tag must be set before initalert, so the finish handlers can
                            // later choose the matching layout.
                            expand.setTag(1);

                            //recent radar alert sent then no need to show shared pin alert
                            isShouldSharedAlertShow = false;


                            Alertscreens.initalert(intent, alert, CobraApplication.getAppContext(), expand, getResources().getConfiguration().orientation);
                            initAndFinishAlert(context, "init");

                            savealertIntent(intent, 1);

                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Logger.d("alertscreen", " Mapview FINISH_RADAR_ALERT_DISPLAY");
                            speedLayout.setVisibility(View.VISIBLE);
                            // Only the layout whose tag matches is finished. A GPS alert (tag 0)
                            // is not closed here; only the LBA finish message closes it.
                            if ((int) expand.getTag() == 1) {

                                Alertscreens.finishalert(CobraApplication.getAppContext(), expand);
                                initAndFinishAlert(context, "finish");


                            } else if ((int) expand.getTag() == 2) {
                                CombineAlertScreens.finishalert(CobraApplication.getAppContext(), expand, 1);
                                initAndFinishAlert(context, "finish");
                            }

                            // Shared-pin alerts stay suppressed for 2 seconds after a radar alert
                            // ends, so a live alert that overlaps it does not pop up at once.
                            overlapLiveAlertsHandler.postDelayed(overlapLiveAlertsRunnable, 2000);
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            GPSAlertScreens.updateLba(intent);
                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Logger.d("ALERTBROADCAST", "MAP_GPS_ALERT_UPDATE");
                            layoutdec(1);
                            expand.setTag(0);
                            GPSAlertScreens.initgpsalert(intent, alert, CobraApplication.getAppContext(), expand, getResources().getConfiguration().orientation);
                            initAndFinishAlert(context, "init");
                            savealertIntent(intent, 0);
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.DUAL_ALERT_UPDATE.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Logger.d("ALERTBROADCAST", "MAP_DUAL_ALERT_UPDATE");

                            layoutdec(2);
                            expand.setTag(2);

                            CombineAlertScreens.initalert(intent, alert, CobraApplication.getAppContext(), expand, getResources().getConfiguration().orientation);
                            initAndFinishAlert(context, "init");

                            savealertIntent(intent, 2);
                        }
                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_REMOVE.name())) {
                        stopbounce();
                        Log.e("MapViewActivity", "onReceive: LBA_PROXIMITY_ALERT_REMOVE");
                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.SET_SPEED_To_ZERO.name())) {
                        ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext());
                    }
                }
            } catch (Exception ignored) {

            }
        }
    };

    void hidealertviews() {


        dualalert.setVisibility(View.GONE);
        singalalert.setVisibility(View.GONE);
        View land = findViewById(R.id.alertland);
        // Landscape alert views are looked up on every call; they are not kept in fields.
        View dualland = findViewById(R.id.dualalertland);
        land.setVisibility(View.GONE);
        dualland.setVisibility(View.GONE);

    }

    void expandnew() {


        // If the panel is collapsed, alert views are hidden and the connection header is shown
        // before expanding. If it is open, it collapses only when no portrait or landscape alert
        // view is visible.
        if (expand.getVisibility() != View.VISIBLE) {
            hidealertviews();
            llbtconnectionstatus.setVisibility(View.VISIBLE);
            txtmodelname.setVisibility(View.VISIBLE);
            setheadertext(DetectorData.getConnectionText());
            ViewAnimationUtils.expand(expand);

        } else {
            if (dualalert.getVisibility() != View.VISIBLE && singalalert.getVisibility() != View.VISIBLE && findViewById(R.id.alertland).getVisibility() != View.VISIBLE && findViewById(R.id.dualalertland).getVisibility() != View.VISIBLE) {
                // The outer else means expand is already visible here, so only the collapse path
                // is reached.
                if (expand.getVisibility() == View.VISIBLE) {
                    ViewAnimationUtils.collapse(expand);
                } else {
                    hidealertviews();
                    ViewAnimationUtils.expand(expand);
                }

            }
        }
    }


}
