/*
 * Shows an About screen with the app version, a link to legal text, an account-deletion flow and
 * the shared slide-menu navigation. Deletion is asynchronous: the confirm dialog shows a spinner
 * and calls TLTServerHelper.deleteaccount, and the outcome comes back as a DELETE_ACCOUNT_SUCCESS
 * or DELETE_ACCOUNT_FAIL local broadcast caught by a receiver registered in onCreate and removed
 * in onDestroy. Success wipes stored login data and restarts at the intro screen in a fresh task,
 * while failure shows a toast. The back key either hides the open slide menu or asks whether to
 * quit or go to background, and the answer reaches the handler as message 1 or 2. The activity
 * finishes itself in onStop, so it never outlives being left.
 */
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
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

/**
 * Acts as its own slide-menu listener: onCreate passes this to leftSlideMenu.init, so a menu
 * selection comes back to onSlideMenuItemClick.
 */
public class AboutActivity extends AppCompatActivity implements
        SlideMenuInterface.OnSlideMenuItemClickListener
{
    private static final String TAG = "AboutActivity";
    
    private SharedPreferences mSettings;
    
    private ImageView aboutImageView;
    /**
     * One helper per activity instance; deleteaccount returns nothing used here, and its outcome
     * arrives only through the broadcasts handled by mReceiver.
     */
    TLTServerHelper tltServerHelper = new TLTServerHelper();
    /**
     * Set by registerReceiver during onCreate and nulled in onDestroy after unregistering; the
     * same instance must be kept so it can be unregistered.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Spinner made visible when a delete request starts and hidden by either broadcast outcome.
     */
    private ProgressBar pgstatus;

    
    // Context initialization.
    private final CobraApplication mainApp = (CobraApplication) CobraApplication
            .getAppContext();

    /**
     * Stays null until onCreate runs, which is why the key and refresh paths check it before use.
     */
    private LeftSlideMenu leftSlideMenu = null;
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // To remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, because Android rejects window feature requests
        // once content has been set.
        setContentView(R.layout.about);

        // The toolbar carries its own title view and back image; the default action bar title is
        // blanked below so only the custom title shows.
        Toolbar toolbar = findViewById(R.id.toolbardevice);
        CustomTextviewRobotoMedium toolbar_title = (CustomTextviewRobotoMedium) toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = (ImageView) toolbar.findViewById(R.id.toolbarBack);
        pgstatus=findViewById(R.id.pgstatus);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar_title.setText(getResources().getString(R.string.about));
        setSupportActionBar(toolbar);

        // Get the action bar
        ActionBar actionBar = getSupportActionBar();

        // Set the title
        actionBar.setTitle("");

        // Hide home as up
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);

        leftSlideMenu = ((LeftSlideMenu) findViewById(R.id.btLeftSlideMenu));
        // Registers this activity as the click listener, so items from R.menu.slidemain are
        // dispatched to onSlideMenuItemClick.
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));

        // Captures the detector connection text as of creation; onSlide refreshes it each time the
        // menu is opened.
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        CobraApplication.sharedInstance().isMapAvailable.get();
        String VersionName = "3.1.84";
        // The version name and code are fixed literals written into textView2 and textView3, not
        // read from the installed package at runtime.
        TextView editVersionName = (TextView) findViewById(R.id.textView2);
        editVersionName.setText(VersionName);
        
        Integer versionCode = 116;
        TextView editVersionCode = (TextView) findViewById(R.id.textView3);
        editVersionCode.setText(versionCode.toString());
        
        Button myTextView = (Button) findViewById(R.id.btn_legal);
        myTextView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(final View v)
            {
                final Intent intent = new Intent(AboutActivity.this,
                        LegalText.class);
                startActivity(intent);
            }
        });
        
        // Registered before the delete button gets its listener, so the receiver is already
        // listening before any delete request can be sent.
        registerReceiver();
        Button btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(v -> buildAlertMessageDeleteAccount());

        aboutImageView = findViewById(R.id.about_imageView);
        // A long press on the about image opens SimulationActivity; returning false reports the
        // long press to the view as not consumed.
        aboutImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent intent = new Intent(AboutActivity.this, SimulationActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * Called from the receiver on both outcomes; any exception is swallowed so the logout or toast
     * that follows still runs.
     */
    private void hideprogressbar() {
        try{
            pgstatus.setVisibility(View.GONE);
        }
        catch(Exception e)
        {

        }

    }

    /**
     * Called from the dialog's yes button just before the delete request is sent.
     */
    private void Showprogressbar() {

        try{
            pgstatus.setVisibility(View.VISIBLE);
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Not cancelable, so the user must choose: yes shows the spinner and starts deletion, no only
     * dismisses and leaves the account untouched.
     */
    private void buildAlertMessageDeleteAccount() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_account_dialogue_text));
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Showprogressbar();
                        tltServerHelper.deleteaccount();
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts whose action equals one of the two
     * enum names reach this receiver.
     */
    private void registerReceiver() {

        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The IntentFilter admits only the two actions, so the action is non-null here and
                // matches at most one of the checks below.
                String action = intent.getAction();
                if (action.equals(ConstantCodes.CobraInternalMessages.DELETE_ACCOUNT_SUCCESS.name())) {
                    hideprogressbar();
                    logout();
                }
                if (action.equals(ConstantCodes.CobraInternalMessages.DELETE_ACCOUNT_FAIL.name())) {
                    hideprogressbar();
                    networkErrortoast();
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.DELETE_ACCOUNT_SUCCESS.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages.DELETE_ACCOUNT_FAIL.name());
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);

    }

    /**
     * Shows the error_1 string for a failed deletion; any exception from building the toast is
     * ignored.
     */
    private void networkErrortoast() {

        try{
            Toast.makeText(this, this.getResources().getString(R.string.error_1), Toast.LENGTH_LONG).show();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Unregisters the delete-account receiver; LocalBroadcastManager.getInstance resolves to the
     * application context, so this reaches the same instance used when registering.
     */
    private void unregisterSpeedAlertReceiver() {
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(mReceiver);
        mReceiver=null;
    }

    /**
     * Clears the stored login state and sets the FirstBootup flags islogin and isskipped to 0;
     * commit writes them synchronously before the intro screen starts. CLEAR_TASK with NEW_TASK
     * drops the back stack, so back cannot return to signed-in screens.
     */
    private void logout() {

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
        Intent in = new Intent(AboutActivity.this, IntroScreenActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
    }

    /**
     * Sliding menu display button event handler <BR>
     * 
     * @param view
     *            view
     */
    public void onSlide(final View view)
    {
        // Refreshes the header on every open, so it shows the current detector connection status.
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

        // A tap while the menu is already shown does nothing.
        if (!leftSlideMenu.menuIsShown)
        {
            leftSlideMenu.show(true, this, 333, 9);
        }
    }
    
    /**
     * Redraws only when the menu is open and its header differs from the current connection text,
     * by hiding it, changing the text and showing it again; exceptions are ignored, leaving the
     * menu in whatever state it reached.
     */
    private void refreshSlideMenuTitles()
    {
        // Redraw the shown slide menu if the connection text has changed.
        String currentTitle = DetectorData.getConnectionText();
        if (leftSlideMenu != null && leftSlideMenu.menuIsShown)
        {
            if (!currentTitle.equals((String) leftSlideMenu.getHeaderText()))
            {
                try
                {
                    leftSlideMenu.hide(false, this, 1);
                    leftSlideMenu.setHeaderText(currentTitle);
                    leftSlideMenu.show(false, this, 1, 9);
                }
                catch (Exception e)
                {
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // If map is displayed go to super function, else ask to quit or go to background
        if (CobraApplication.sharedInstance().isMapAvailable.get())
        {
            // While a map is available, keys get default handling and the quit prompt is skipped.
            return super.onKeyDown(keyCode, event);
        }
        // Set true when the back key hid the slide menu or showed the quit prompt, so the key is
        // consumed here and does not reach super.onKeyDown.
        boolean result = false;
        
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            // In case we are on slide menu, just hide and not exit
                if (leftSlideMenu != null && leftSlideMenu.menuIsShown)
                {
                    leftSlideMenu.hide(true, this, 1);
                    result = true;
                    break;
                }

                // Prompting alertdialogbox//
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                // Cancelable, so dismissing the dialog neither quits nor moves the app to the
                // background.
                builder.setMessage(getString(R.string.exit_or_background));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.quit),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int id)
                            {
                                // Message 1 makes the handler exit the application.
                                handler.sendEmptyMessage(1);
                            }
                        });
                builder.setNegativeButton(getString(R.string.background),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int id)
                            {
                                // Message 2 sends the app to the home screen; the notification
                                // gives a way back, and onStart cancels it when this screen
                                // returns.
                                handler.sendEmptyMessage(2);
                                
                                // Show the notification bar.
                                NotificationsManager
                                        .showNotification(AboutActivity.this);
                                
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
                result = true;
                
                break;
            
            default:
                break;
        }
        if (result)
        {
            return result;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Handles exit (1) and go-to-background (2) messages.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        // The Handler is built without a Looper argument while the activity is constructed, so
        // messages are handled on that constructing thread.
        @Override
        public void handleMessage(final Message msg)
        {
            Logger.i(TAG, "CL: handleMessage = " + msg.what);
            switch (msg.what)
            {
                case 1:
                    Logger.d(TAG, "Exiting the application");
                    // After the application-level exit, finishAndRemoveTask also takes the task
                    // out of the recents list.
                    AboutActivity.this.mainApp.exitFromApplication();
                    finishAndRemoveTask();
                    break;
                
                case 2:
                    Logger.d(TAG, "App going to background");
                    // additionally, reset the conserve-battery-timer
                    CobraLocationManager.getInstance().resetConserveBatteryWatchdog();
                    
                    // An ACTION_MAIN intent with CATEGORY_HOME brings up the launcher; onStop then
                    // finishes this activity.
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
     * Sliding menu, determines which page to display <BR>
     * 
     * @param menuNbr
     *            id of the selected menu item
     */
    @Override
    public void onSlideMenuItemClick(final int menuNbr)
    {
        // Shared by the branches that only need a target class; the directions and logout branches
        // build their own intents.
        final Intent intent = new Intent();
        switch (menuNbr)
        {
            case R.id.item_get_direction:
                // Does not navigate: it broadcasts START_ADDRESS_SEARCH for whichever in-process
                // receiver handles it, and this screen stays open.
                Intent intentGo = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intentGo);
                break;
            case R.id.item_settings:
                // Finishes before starting the next screen so About is not left in the back stack.
                finish();
                // activity to call
                intent.setClass(CobraApplication.getAppContext(),
                        Preferences.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                
                break;
            
            case R.id.item_devices:
                finish();
                intent.setClass(CobraApplication.getAppContext(),
                        DeviceListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            
            case R.id.item_alert_history:
                intent.setClass(CobraApplication.getAppContext(),
                        AlertHistory.class);
                startActivity(intent);
                // Clears the alert-state preferences once the history screen is launched; this
                // branch does not call finish, but onStop still finishes About when it is covered.
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;

            // Repeats the same steps as logout(): clear credentials, reset the FirstBootup flags,
            // then restart at the intro screen in a new cleared task.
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

            // Replaces About with the map screen, using the same slide-in transition as the other
            // destinations.
            case R.id.item_map:
                finish();
                intent.setClass(CobraApplication.getAppContext(),
                        MapViewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
        }
    }
    
    @Override
    protected void onStart()
    {
        // Cancels the notification that the go-to-background choice posts, since the app is
        // visible again.
        super.onStart();
        
        // Cancel the notification.
        NotificationsManager.cancelNotification(AboutActivity.this);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();

        // Leaving the screen any way, including going home, destroys it; after onDestroy
        // unregisters the receiver, a late delete result is no longer handled here.
        finish();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Balances the registration made in onCreate so the receiver does not stay registered
        // after the activity is gone.
        unregisterSpeedAlertReceiver();
    }
}
