/*
 * Settings screen that turns location simulation and mock-location on or off. It stores the two
 * flags "simulation_on" and "MOCKLOCATION_ON" in the default shared preferences, and it starts and
 * stops simulation on LocationDriverService. onCreate makes sure the service is running, restores
 * the controls from the stored flags and wires listeners that write the flags at once. The OK
 * button then re-reads both controls, saves them, stops any running simulation and restarts it
 * only when simulation is enabled. A debug-only switch copies the threat database file to external
 * storage.
 */
package com.dorneRa.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.map.LocationDriverService;
import com.dorneRa.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class SimulationActivity extends AppCompatActivity {

	private SwitchCompat chicagoSwitchCompat;
	private SwitchCompat exportdb;
	private CheckBox allowMocklocation;

	private SharedPreferences mSettings;
	private Button okButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The service is started here so the handlers below can reach it through
		// getLocationDriverService(). The running check skips a start request while the service is
		// already up.
		if (ReusedMethod.isMyServiceRunning(LocationDriverService.class) == false) {
			Logger.d("Services", "LocationDriverService");
			Intent driverServiceIntent = new Intent(CobraApplication.getAppContext(), LocationDriverService.class);
			CobraApplication.getAppContext().startService(driverServiceIntent);
		}

		setContentView(R.layout.simulation);

		Toolbar toolbar = findViewById(R.id.toolbardevice);
		CustomTextviewRobotoMedium logo = toolbar.findViewById(R.id.toolbar_title);
		ImageView img_back_button=toolbar.findViewById(R.id.toolbarBack);
		img_back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		logo.setText(getResources().getString(R.string.simulate_location));
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		chicagoSwitchCompat = (SwitchCompat) findViewById(R.id.chicago_switch);
		exportdb = (SwitchCompat) findViewById(R.id.exportdb);
		allowMocklocation = (CheckBox) findViewById(R.id.mocklocation);
		exportdb.setVisibility(View.VISIBLE);
		chicagoSwitchCompat.setSwitchTypeface(TypefaceManager.typeface_roboto_regular(this));

		// The simulation switch mirrors the stored flag, which is false if it was never saved.
		if (mSettings.getBoolean("simulation_on",false)){
			chicagoSwitchCompat.setChecked(true);
		} else {
			chicagoSwitchCompat.setChecked(false);
		}

		// The mock-location box shows its stored value only while simulation is on. Otherwise it
		// is forced unchecked, whatever MOCKLOCATION_ON holds.
		if (mSettings.getBoolean("simulation_on",false)==false){
			allowMocklocation.setChecked(false);
		} else {
			allowMocklocation.setChecked(mSettings.getBoolean("MOCKLOCATION_ON",false));
		}

		// The export runs only in debug builds, as reported by Logger.isDebug(), and only when the
		// switch turns on. Turning it off does nothing, and turning it on again repeats the copy.
		exportdb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (Logger.isDebug() == true) {
					if (isChecked) {
						exportDB();
					}
				}
			}
		});
		// This call also writes MOCKLOCATION_ON equal to the simulation flag, so the stored flag is
		// written again right after to match what the box shows.
		setAllowMocklocationvisiblity(mSettings.getBoolean("simulation_on",false));
		mSettings.edit().putBoolean("MOCKLOCATION_ON", allowMocklocation.isChecked()).apply();
		// Toggling simulation saves the flag at once and shows or hides the mock-location box.
		// Switching it off also stops a running simulation immediately, without waiting for OK.
		chicagoSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setAllowMocklocationvisiblity(isChecked);
				if (!isChecked)
					LocationDriverService.getLocationDriverService().stopSimulation();
				mSettings.edit().putBoolean("simulation_on", isChecked).apply();
			}
		});

		allowMocklocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// mocklocation settings
				mSettings.edit().putBoolean("MOCKLOCATION_ON", isChecked).apply();
			}
		});


		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both controls are read again so the stored flags match what is on screen,
				// whichever listeners fired before.
				boolean simulationeneabeld = chicagoSwitchCompat.isChecked();
				boolean mocklocation = allowMocklocation.isChecked();
				mSettings.edit().putBoolean("simulation_on", simulationeneabeld).apply();
				mSettings.edit().putBoolean("simulation_on", simulationeneabeld).apply();
				mSettings.edit().putBoolean("MOCKLOCATION_ON", mocklocation).apply();

				// Any running simulation is stopped first, so an enabled simulation always
				// restarts from a fresh start rather than continuing.
				LocationDriverService.getLocationDriverService().stopSimulation();

				// A restart happens only if the service reports shutdown after the stop. When
				// simulation is disabled, MOCKLOCATION_ON is forced to false regardless of the
				// checkbox.
				if (simulationeneabeld){
					if(LocationDriverService.getLocationDriverService().isShutdown()){
						LocationDriverService.getLocationDriverService().startSimulation();
					}
				}
				else{
						mSettings.edit().putBoolean("MOCKLOCATION_ON", simulationeneabeld).apply();
						LocationDriverService.getLocationDriverService().stopSimulation();
				}
				finish();
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (CobraApplication.sharedInstance().isMapAvailable.get()) {
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Clears the app's notification each time this screen becomes visible.
		NotificationsManager.cancelNotification(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing in onStop closes the screen whenever it leaves view, for example when the user
		// goes home. Only values already written by the listeners survive; OK's restart logic does
		// not run.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Copies the database file byte for byte with FileChannel.transferFrom, from under the data
	 * directory to the root of external storage as threatstore20.db, replacing any earlier copy.
	 * Nothing happens and no toast appears if external storage is not writable. Any exception,
	 * such as a missing source file, shows the failure toast.
	 */
	private void exportDB() {

		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				String  currentDBPath = "//data//com.escort.androidui.root//databases//threatstore20";
				String backupDBPath  = "threatstore20.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				try (FileChannel src = new FileInputStream(currentDB).getChannel();
					 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
					dst.transferFrom(src, 0, src.size());
				}
				Toast.makeText(getApplicationContext(), "Backup Successful!", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), "Backup Failed!", Toast.LENGTH_SHORT).show();

		}
	}


	/**
	 * Besides changing visibility, this stores MOCKLOCATION_ON equal to visible, so showing the
	 * box sets the mock flag and hiding it clears it. GONE also removes the box from the layout
	 * space.
	 */
	public void setAllowMocklocationvisiblity(boolean visible){
		mSettings.edit().putBoolean("MOCKLOCATION_ON", visible).apply();
		if (visible){
			allowMocklocation.setVisibility(View.VISIBLE);
		} else {
			allowMocklocation.setVisibility(View.GONE);
		}

	}

}
