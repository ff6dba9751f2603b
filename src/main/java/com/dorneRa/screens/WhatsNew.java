/*
 * Shows a what's new screen once, whose OK button records in the "FirstBootup" preferences that
 * the first launch has passed. The button then opens the map screen when a map is available, or
 * the dashboard otherwise, and closes this screen. While the layout is built, the package version
 * name is read and only logged.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.utils.Logger;

public class WhatsNew extends Activity{

	private final String TAG = "WhatsNew";
	private Button mAccept;
	private TextView tvTitle;

	private void initializeControl(){
		setContentView(R.layout.whats_new);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if(tvTitle != null){
			try {
				// The version is read only when the title view exists, and a lookup failure is
				// printed and ignored.
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				Logger.i(TAG, version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		mAccept =(Button)findViewById(R.id.WhatsNewOK);
		mAccept.setOnClickListener(whatsNewOKClick);
	}
	
	View.OnClickListener whatsNewOKClick =  new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Mode 0 is private to this app; the flag is written with a synchronous commit before
			// navigating, so later startup checks see it.
			SharedPreferences pref = getSharedPreferences("FirstBootup", 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("isthisfirstlaunch", 1);
			editor.commit();
			Intent intent;
			// The shared map availability flag picks the next screen.
			boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
			if(isMapAvailable){				
				intent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
			}  
			else{
				intent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.rightto,R.anim.left);
			// Finishing prevents back from returning to this screen.
			finish();
		}
	};
	
	private void nullifyResources(){
		// Detaches the listener so the button no longer references this activity after it is
		// destroyed.
		mAccept.setOnClickListener(null);
		mAccept = null;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeControl();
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
		super.onDestroy();
		nullifyResources();
		System.gc();
	}

}
