/*
 * Shows a two-button subscription prompt whose title, message, button labels, snooze settings and
 * activation type all arrive as intent extras. The positive button passes a monthly or annual
 * activation type to SubscriptionManager's registration call, and for any other type opens
 * PurchaseSubscriptionActivity. The negative button snoozes the reminder through
 * SubscriptionReminderManager. Either button then closes the screen, as does the APP_EXIT local
 * broadcast, whose receiver is registered at the end of onCreate and removed in onDestroy.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionReminderManager;
import com.dorneRa.utils.ConstantCodes;

public class SubscriptionDialogsActivity extends Activity
{
    private String m_strTitle = null;
    private String m_strText = null;
    private String m_strPosText = null;
    private String m_strNegText = null;
    private String m_strActivationType = null;
    /**
     * Read with getInt, so a missing extra yields 0.
     */
    private int m_iSnoozeType;
    private int m_iSnoozeDuration;

    private TextView sdTitle = null;
    private TextView sdText = null;

    private Button mPositive;
    private Button mNegative;

    private CobraApplication mainApp = null;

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
        setContentView(R.layout.subscription_dialogs);

        // getExtras() is null when the starting intent carried none, so every launcher must supply
        // extras; absent string keys come back as null.
        m_strTitle = getIntent().getExtras().getString("title");
        m_strText = getIntent().getExtras().getString("text");
        m_strPosText = getIntent().getExtras().getString("postext");
        m_strNegText = getIntent().getExtras().getString("negtext");
        m_iSnoozeType = getIntent().getExtras().getInt("snoozetype");
        m_iSnoozeDuration = getIntent().getExtras().getInt("snoozeduration");
        // activation selects the positive button's action and must be non-null, because the click
        // handler calls equalsIgnoreCase on it.
        m_strActivationType = getIntent().getExtras().getString("activation");

        sdTitle = (TextView) findViewById(R.id.sdTitle);
        sdText = (TextView) findViewById(R.id.sdText);

        mPositive = (Button) findViewById(R.id.sdPositive);
        mNegative = (Button) findViewById(R.id.sdNegative);

        mPositive.setText(m_strPosText);
        mNegative.setText(m_strNegText);
        sdTitle.setText(m_strTitle);
        sdText.setText(m_strText);

        mPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Matching ignores case, so "Monthly" or "ANNUAL" take the registration path; any
                // other value, such as "expired", opens the purchase screen instead.
                if (m_strActivationType.equalsIgnoreCase("monthly") ||
                    m_strActivationType.equalsIgnoreCase("annual") )
                {
                    SubscriptionManager.registerSubscriptionIDwithTLTServerForActiveGoogleSubscription(m_strActivationType);

                }
                else
                {
                    Intent i = new Intent(CobraApplication.getAppContext(), PurchaseSubscriptionActivity.class);
                    // NEW_TASK is needed when starting from the application context;
                    // EXCLUDE_FROM_RECENTS keeps the purchase screen out of the recents list.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    CobraApplication.getAppContext().startActivity(i);
                }

                // Runs after either branch, so the prompt closes once the positive choice is
                // handled.
                finish();

            }
        });

        mNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the snooze type and duration exactly as received from the extras, 0 for
                // any that were missing.
                SubscriptionReminderManager.snoozeReminder(m_iSnoozeType, m_iSnoozeDuration);

                finish();
            }
        });

        mainApp = (CobraApplication) CobraApplication.getAppContext();

        //create filter for broadcast messages
        IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        //register intent name
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver,filter);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Matches the registration at the end of onCreate, which is also where mainApp is
        // assigned.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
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
