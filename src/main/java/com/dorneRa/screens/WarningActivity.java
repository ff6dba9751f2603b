/*
 * Shows a full-screen warning for address search and direction errors, with the error code read
 * from the launching intent selecting which texts stay visible. Any touch closes the screen. For
 * the no-GPS error, a tap on the background also opens the system location settings. A local
 * receiver registered in onCreate and removed in onDestroy closes the screen when the app exit
 * broadcast arrives.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.ConstantCodes;

public class WarningActivity extends Activity {

    TextView tvFirst;
    TextView tvSecond;
    TextView tvThird;
    TextView tvTap;
    private RelativeLayout bkLayout;      

    private CobraApplication mainApp = null;
    
    /**
     * Only the app exit action is registered, so any delivery here means the app is closing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contextLocal, Intent intent) {
        	finish();
        }
    };  
	
    /**
     * Starts an implicit intent whose action is the string "WarningActivity", so a matching intent
     * filter must resolve it to this activity.
     */
    public static void launch(Context context, int errorType) {
        Intent intent = new Intent("WarningActivity");
        intent.putExtra("error_type", errorType);
        context.startActivity(intent);
    }	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A missing extra falls back to the no-internet error, which keeps the layout's own texts.
		int errorType = intent.getIntExtra("error_type", ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR);
		initialize(errorType);
		// Must be set before onDestroy, which uses it to unregister the receiver.
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		IntentFilter filter = null;
		filter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);		
	}

	private void initialize(int errorType) {
		setContentView(R.layout.warning_activity);
		
		tvFirst = (TextView) findViewById(R.id.tvFirst);
		tvSecond = (TextView) findViewById(R.id.tvSecond);
		tvThird = (TextView) findViewById(R.id.tvThird);
		tvTap = (TextView) findViewById(R.id.tvTap);
		// Hidden up front for every error type; an unrecognised type therefore shows the layout
		// texts without the tap hint.
		tvTap.setVisibility(View.GONE);
		
	    // Only this branch looks up bkLayout and attaches a click handler, so it stays null for
	    // every other error type.
	    if(errorType == ConstantCodes.ADDRESS_SEARCH_NO_GPS_ERROR) {    	
	    	bkLayout = (RelativeLayout) findViewById(R.id.rlWarningBk);
	    	tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS);
	    	tvSecond.setText(R.string.GPS_NOT_ENABLED);
	    	tvThird.setVisibility(View.GONE);
	    	bkLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the system location settings so the user can enable GPS, then closes
					// the warning.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					 startActivity(intent);
					finish();
				}
			});
	    } else if (errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_GPS_ACCURACY_ERROR) {
	    	tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS);
	    	tvSecond.setText(R.string.GPS_NOT_ACCURATE);
	    	tvThird.setText(R.string.CHANGE_POSITION);
	    }else if (errorType == ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR) {
	    	// the layout's default texts are used for this error
	    } else if(errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_SERVER_NOT_RESPONDING_ERROR) {
	    	tvFirst.setText(R.string.CANNOT_PROVIDE_DIRECTIONS_AT_THIS_TIME);
	    	tvSecond.setVisibility(View.GONE);
	    	tvThird.setVisibility(View.GONE);
	    } else if (errorType == ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR) {
	    	tvFirst.setText(R.string.NO_RESULTS);
	    	tvSecond.setVisibility(View.GONE);
	    	tvThird.setVisibility(View.GONE);
	    	tvTap.setVisibility(View.GONE);
	    }				
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// finish only schedules the close, and the event is still passed on to the views, so the
		// no-GPS background click can still run.
		finish();
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before the superclass teardown, using the same application-context manager
		// it was registered with.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	

}
