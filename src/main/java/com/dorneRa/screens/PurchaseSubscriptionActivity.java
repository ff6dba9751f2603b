/*
 * Offers a free trial and monthly or annual subscriptions. The trial button reads the trial state
 * from SubscriptionStateMachine and either reports an active or used trial or asks
 * SubscriptionManager to register a new one. The two subscription buttons start a purchase through
 * InAppPurchaseHelper with plan argument 0 or 1. The screen closes on Done or on an APP_EXIT local
 * broadcast, and it calls WakeLockManager and the application's foreground and background marks as
 * it resumes and pauses.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;

/**
 * This activity is responsible for showing UI for all three types of subscription.
 *
 */
public class PurchaseSubscriptionActivity extends Activity {
	private final String TAG = "PurchaseSubscription";

	private Button btnFreeTrial = null;
	private Button btnMonthlySubscription = null;
	private Button btnAnnualSubscription = null;
	private Button btnDone = null;

	private CobraApplication mainApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchasesubscription);

		mainApp = (CobraApplication) CobraApplication.getAppContext();

		// Get the button reference
		btnFreeTrial = (Button) findViewById(R.id.btnFreeTrial);

		// Attach the onClick listener
		btnFreeTrial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int activeTrialType = SubscriptionStateMachine.getTrialSubscriptionTLTObjectState();
				// State 3 is reported as a trial that is already running and 6 as one already
				// used. Every other state, any unknown value included, registers a new trial.
				if(activeTrialType == 3)
				{
					// User is currently using the trial
					Toast.makeText(CobraApplication.getAppContext(),
							"Your Free Trial is currently active on this device",
							Toast.LENGTH_LONG).show();
				}
				else if (activeTrialType == 6)
				{
					// Trial has already been used up
					Toast.makeText(CobraApplication.getAppContext(),
							"Your Free Trial has already been used for this device",
							Toast.LENGTH_LONG).show();
				}
				else // Otherwise register a new trial
				{
					SubscriptionManager.getInstance().registerTrialIDWithTLTServer();
				}
			}
		});

		// Get the button reference
		btnMonthlySubscription = (Button) findViewById(R.id.btnMonthlySubscription);

		// Attach the onClick listener
		btnMonthlySubscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The monthly button passes 0 and the annual button 1 as the last argument.
					// Any exception is only logged at info level, so the user sees no message when
					// the purchase cannot start.
					InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServer(
							PurchaseSubscriptionActivity.this,
							0);
				} catch (Exception ex) {
					Logger.i(TAG, "CL: MonthlySubscription Click = " + ex.getMessage());
				}
			}
		});

		// Get the button reference
		btnAnnualSubscription = (Button) findViewById(R.id.btnAnnualSubscription);

		// Attach the onClick listener
		btnAnnualSubscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServer(
							PurchaseSubscriptionActivity.this,
							1);
				} catch (Exception ex) {
					Logger.i(TAG, "CL: AnnualSubscription Click = " + ex.getMessage());
				}
			}
		});

		// Get the button reference
		btnDone = (Button) findViewById(R.id.btnDoneStoreInfo);

		// Attach the onClick listener
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PurchaseSubscriptionActivity.this.finish();
			}
		});

		// Only APP_EXIT is registered, which is why mReceiver finishes on any intent it gets.
		IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());

		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate, so a later APP_EXIT cannot reach a destroyed
		// activity.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.purchaseSubscriptionRootView);

		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key case only breaks, so back is handled by the default implementation.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mainApp is assigned in onCreate, which always runs before onPause, so this check only
		// guards against a null application context.
		if(( mainApp != null)) {
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// registerDisableAutoLock here and unRegisterDisableAutoLock in onPause are balanced
		// across each foreground period, together with the foreground and background marks.
		if(( mainApp != null)) {
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
