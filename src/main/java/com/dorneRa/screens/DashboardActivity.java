package com.dorneRa.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.custom.SpeedArc;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ShowLogToast;
import com.dorneRa.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen without the map: the current speed on a dial and the speed box, a way to the map
 * when it is available, and the shared slide menu. Back asks whether to quit or go to the
 * background, and the answer reaches the handler as message 1 or 2.
 */
public class DashboardActivity extends AppCompatActivity implements
        SlideMenuInterface.OnSlideMenuItemClickListener {

    private static final String TAG = "DashboardActivity";

    private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    private LeftSlideMenu leftSlideMenu = null;
    private SpeedLimit speedlimit = null;
    private SpeedArc mSpeedArc;
    private TextView txtSpeed, txtSpeedUnit, txtViewMap;
    private Timer timerSpeed;

    /** Each map availability check (CobraApplication.checkCountryCode) shows or hides the way to the map. */
    private final BroadcastReceiver mapAvailabilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            txtViewMap.setVisibility(CobraApplication.sharedInstance().isMapAvailable.get() ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ReusedMethod.setLastActiveScreen(this, false);

        Toolbar toolbar = findViewById(R.id.toolbardevice);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.txtDashboard));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        leftSlideMenu = ((LeftSlideMenu) findViewById(R.id.btLeftSlideMenu));
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

        // The speed box and the dashboard speed views are bound by SpeedLimit.init("Dashboard").
        speedlimit = new SpeedLimit(this);
        speedlimit.init(this, "Dashboard");
        mSpeedArc = (SpeedArc) findViewById(R.id.speed_arc_layer);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed1);
        txtSpeedUnit = (TextView) findViewById(R.id.txtSpeedUnit1);
        AlertHelper.setmSpeedArc(mSpeedArc);
        AlertHelper.settxtSpeed(txtSpeed);
        AlertHelper.settxtSpeedUnit(txtSpeedUnit);

        txtViewMap = (TextView) findViewById(R.id.txtViewMap);
        txtViewMap.setVisibility(CobraApplication.sharedInstance().isMapAvailable.get() ? View.VISIBLE : View.GONE);
        txtViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        // Same refresh rate as the map screen: first after 3000 ms, then every 500 ms.
        timerSpeed = new Timer();
        timerSpeed.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                DashboardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSpeed();
                    }
                });
            }
        }, 3000, 500);
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).registerReceiver(mapAvailabilityReceiver,
                new IntentFilter(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name()));
    }

    private void refreshSpeed() {
        speedlimit.refreshspeedlimit(DashboardActivity.this);
        int speed = speedlimit.getCurrentSpeed(DashboardActivity.this);
        txtSpeed.setText(String.valueOf(speed));
        txtSpeedUnit.setText(PersistentStoreHelper.getSpeedUnits().toUpperCase());
        mSpeedArc.setMetricMode(!PersistentStoreHelper.getSpeedUnits().equals(getString(R.string.mph)));
        mSpeedArc.setSpeedData(speed, 0, 0);
    }

    /**
     * Brings back the map below this screen if there is one, else starts it.
     */
    private void openMap() {
        Intent intent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sliding menu display button event handler
     */
    public void onSlide(final View view) {
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        if (!leftSlideMenu.menuIsShown) {
            leftSlideMenu.show(true, this, 333, 9);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In case we are on slide menu, just hide and not exit
            if (leftSlideMenu != null && leftSlideMenu.menuIsShown) {
                leftSlideMenu.hide(true, this, 1);
                return true;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.exit_or_background));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    handler.sendEmptyMessage(1);
                }
            });
            builder.setNegativeButton(getString(R.string.background), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    handler.sendEmptyMessage(2);
                    NotificationsManager.showNotification(DashboardActivity.this);
                    dialog.cancel();
                }
            });
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles exit (1) and go-to-background (2) messages.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Logger.i(TAG, "CL: handleMessage = " + msg.what);
            switch (msg.what) {
                case 1:
                    Logger.d(TAG, "Exiting the application");
                    mainApp.exitFromApplication();
                    finishAndRemoveTask();
                    break;
                case 2:
                    Logger.d(TAG, "App going to background");
                    CobraLocationManager.getInstance().resetConserveBatteryWatchdog();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sliding menu, determines which page to display. The dashboard is a home screen, so it stays
     * below the screens it opens.
     */
    @Override
    public void onSlideMenuItemClick(final int menuNbr) {
        final Intent intent = new Intent();
        switch (menuNbr) {
            case R.id.item_get_direction:
                if (CobraApplication.sharedInstance().isMapAvailable.get()) {
                    Intent intentGo = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                    LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intentGo);
                } else {
                    ShowLogToast.ShowToast(CobraApplication.getAppContext(), getResources().getString(R.string.not_supported), 1);
                }
                break;
            case R.id.item_settings:
                intent.setClass(CobraApplication.getAppContext(), Preferences.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_devices:
                intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_about:
                intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_alert_history:
                intent.setClass(CobraApplication.getAppContext(), AlertHistory.class);
                startActivity(intent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_logout:
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFUser("");

                SharedPreferences settings = this.getSharedPreferences("FirstBootup", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("islogin", 0);
                editor.putInt("isskipped", 0);
                editor.commit();
                finish();
                Intent in = new Intent(this, IntroScreenActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
            case R.id.item_map:
                if (CobraApplication.sharedInstance().isMapAvailable.get()) {
                    openMap();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancel the notification posted when the app went to the background.
        NotificationsManager.cancelNotification(DashboardActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReusedMethod.setLastActiveScreen(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(mapAvailabilityReceiver);
        if (timerSpeed != null) {
            timerSpeed.cancel();
            timerSpeed.purge();
            timerSpeed = null;
        }
    }
}
