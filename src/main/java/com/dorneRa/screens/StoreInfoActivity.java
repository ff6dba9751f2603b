/*
 * Presents a screen whose buttons open a web page in the browser, hand off to
 * PurchaseSubscriptionActivity, or close the screen. The purchase button is wired only when
 * SubscriptionManager.isSubscriptionNeeded() is true at creation; otherwise it is hidden. The
 * activity also finishes when the APP_EXIT local broadcast arrives, registering that receiver in
 * onCreate and removing it in onDestroy. While resumed it asks WakeLockManager to disable
 * auto-lock and marks the application as foreground, and onPause reverses both.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

public class StoreInfoActivity extends Activity {

    private Button btnPurchaseInfo = null;

    private Button btnPurchaseSubscription = null;

    private Button btnDone = null;

    private CobraApplication mainApp = null;

    /**
     * Any intent matching the filter registered in onCreate finishes this screen; the intent's
     * contents are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            //kill ourselves
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_info);

        // mainApp is set here and read by onDestroy, onPause and onResume; the lifecycle hooks
        // skip their wake-lock and foreground work while it is still null.
        mainApp = (CobraApplication) CobraApplication.getAppContext();

        //get our components for showing content
        btnPurchaseInfo = (Button) findViewById(R.id.btnDevicePurchaseInfo);
        btnPurchaseInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //open the device info page in a browser
                String InfoURL = "https://www.vendor.example/products/detection-systems#device";
                Logger.i("STORE", InfoURL);
                // ACTION_VIEW with a web URI is resolved by the system to an app that handles
                // links; this screen stays open behind it.
                Intent web = new Intent(Intent.ACTION_VIEW);
                web.setData(Uri.parse(InfoURL));
                startActivity(web);
            }
        });

        btnDone = (Button) findViewById(R.id.btnDoneStoreInfo);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //kill ourselves
                finish();

            }
        });

        btnPurchaseSubscription = (Button) findViewById(R.id.btnPurchaseSubscription);

        // Evaluated once, in onCreate, so the button reflects the subscription state at the moment
        // the screen was built.
        if (SubscriptionManager.isSubscriptionNeeded()) {
            btnPurchaseSubscription.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(CobraApplication.getAppContext(), PurchaseSubscriptionActivity.class);
                    // Started from the application context, which is not an activity, so
                    // FLAG_ACTIVITY_NEW_TASK is required; this screen then finishes so Back does
                    // not return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CobraApplication.getAppContext().startActivity(i);
                    finish();
                }
            });
        } else {
            // GONE removes the button from layout, and disabling it keeps it from firing even if
            // made visible again.
            btnPurchaseSubscription.setEnabled(false);
            btnPurchaseSubscription.setVisibility(View.GONE);
        }

        //create filter for broadcast messages
        IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        //register intent name
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver,filter);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Pairs with registerReceiver in onCreate; without it the local broadcast manager would
        // keep holding this finished activity through mReceiver.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);

        MemoryCleanup.unbinreferences(this, R.id.storeInfoRootView);

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mainApp != null)
        {
            // Undoes the registerDisableAutoLock call made in onResume, so the two stay paired
            // across each pause and resume cycle.
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
            mainApp.setAppInBackground();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mainApp != null)
        {
            WakeLockManager.getInstance().registerDisableAutoLock();
            mainApp.setAppInForeground();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
