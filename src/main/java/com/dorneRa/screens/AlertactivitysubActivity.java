/*
 * Shows one past alert. It unwraps an AlertHistoryModel passed through a binder in the launching
 * intent and fills the title, icon, name, street, frequency and signal bars from it. It also
 * places a marker for the alert on a MapView. onCreate stores the map icon and coordinates in
 * fields, because the map is drawn later in onMapReady, once getMapAsync delivers the GoogleMap.
 * The MapView gets its lifecycle calls forwarded by hand from the activity callbacks. The map
 * style follows the day or night preferences, falling back to Utility.isDay.
 */
package com.dorneRa.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.AlertIcons;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.R;
import com.dorneRa.adapter.AlertHistoryAdapter;
import com.dorneRa.model.AlertHistoryModel;
import com.dorneRa.utils.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

public class AlertactivitysubActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Zoom level used in onMapReady to centre the camera on the alert. ZINDEX_1 is the z-index
     * given to the marker.
     */
    public static final float INITIAL_ZOOM = 16;
    protected static final float ZINDEX_1 = 1;

    /**
     * Short names for the visibility values used below. invisible is GONE, so hidden views take no
     * layout space.
     */
    int visible = View.VISIBLE;
    int invisible = View.GONE;
    private Drawable threatIconMap;
    private Drawable threatIconAlertScreen;
    /**
     * Set from the model in onCreate and read later by onMapReady and addLBAToMap. They stay 0.0
     * until onCreate assigns them.
     */
    private double threatLat = 0.0d, threatLong = 0.0d;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerthistorysub);
        Intent i = getIntent();
        AlertHistoryModel alertHistoryModel = null;
        final Bundle receiveBundle = i.getExtras();
        // The extras must hold an ObjectWrapperForBinder under "object_value", and its data must
        // be an AlertHistoryModel, or these casts throw.
        ObjectWrapperForBinder bundleData = (ObjectWrapperForBinder) receiveBundle.getBinder("object_value");
        alertHistoryModel = (AlertHistoryModel) bundleData.getData();
        // The toolbar title joins the formatted day and the stored date_time text with one space
        // between them.
        setToolbar(alertHistoryModel.getDate() + " " + alertHistoryModel.getDate_time());

        if (alertHistoryModel != null) {
            ImageView ivalerttop = findViewById(R.id.ivradaralerttop);
            ImageView ivalert = findViewById(R.id.ivradaralert);
            TextView tvalertname = findViewById(R.id.tvradaralertname);
            TextView tvstreetname = findViewById(R.id.tvstreetname);
            TextView tvalertfreq = findViewById(R.id.tvradaralertfreq);
            LinearLayout llvolumeindicators = findViewById(R.id.llVolumeData);
            LinearLayout llalerttype = findViewById(R.id.alert);
            LinearLayout llmylocation = findViewById(R.id.myMapViewHolder);
            Button btnExpandMap = findViewById(R.id.btnexpandmap);
            View viewFooter = findViewById(R.id.alertfooterbarmap);
            // Category 0 colours the name, the footer bar and the expand button yellow. Every
            // other category uses red.
            if (alertHistoryModel.getThreatCategory() == 0) {
                tvalertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.yellow_dot));
                AlertHelper.colorBars(CobraApplication.getAppContext(), viewFooter, R.color.yellow_dot);
                AlertHelper.colorBars(CobraApplication.getAppContext(), btnExpandMap, R.color.yellow_dot);
            } else {
                tvalertname.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.Redalert));
                AlertHelper.colorBars(CobraApplication.getAppContext(), viewFooter, R.color.Redalert);
                AlertHelper.colorBars(CobraApplication.getAppContext(), btnExpandMap, R.color.Redalert);
            }
            // Alerts with verificationsubtype 3, alerts whose name matches laser_alert, and alerts
            // with frequency 0 get no frequency text or signal bars. Only subtype 3 shows the top
            // icon. In this branch the street name gets weight 2.8 to take the freed room, against
            // 2.2 otherwise.
            if (alertHistoryModel.verificationsubtype == 3 || alertHistoryModel.threat_name.equalsIgnoreCase(getString(R.string.laser_alert)) || alertHistoryModel.frequency == 0) {
                llvolumeindicators.setVisibility(invisible);
                if (alertHistoryModel.verificationsubtype == 3) {
                    ivalerttop.setVisibility(visible);
                } else ivalerttop.setVisibility(invisible);
                tvalertfreq.setVisibility(invisible);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvstreetname.getLayoutParams();
                layoutParams.weight = 2.8f;
            } else {
                llvolumeindicators.setVisibility(visible);
                tvalertfreq.setVisibility(visible);
                ivalerttop.setVisibility(invisible);
                float f = (float) (alertHistoryModel.frequency);
                // The frequency is divided by 1000 and shown with three decimals, so 24150 becomes
                // "24.150 GHz". String.format uses the default locale, so some locales show a
                // decimal comma.
                tvalertfreq.setText((String.format("%.3f", f / 1000) + " GHz"));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvstreetname.getLayoutParams();
                layoutParams.weight = 2.2f;
            }
            // User-reported alerts take their name and icon from AlertGpsHelper. All others take
            // the alert-screen icon from AlertIcons. For subtype 3 the name becomes shared_laser
            // for laser alerts, or shared_radar followed by the stored name.
            if (alertHistoryModel.threat_name.equals(getResources().getString(R.string.User_Reported))) {
                ButtonTags.GpsAlertInfo gpsAlertInfo = AlertGpsHelper.getUserAlertData(alertHistoryModel.getThreat_type(), this, alertHistoryModel.getThreat_qualifier1(), alertHistoryModel.getThreat_qualifier2(), alertHistoryModel.getThreatCategory());
                tvalertname.setText((String) gpsAlertInfo.first());
                ivalert.setImageResource((Integer) gpsAlertInfo.second());
            } else {
                ButtonTags.LiveAlertInfo liveAlertInfo = getAlert(alertHistoryModel.getThreat_type(), alertHistoryModel.getThreatCategory(), AlertHistoryAdapter.alerthistoryalertScreen, alertHistoryModel.getThreat_qualifier1(), alertHistoryModel.getThreat_qualifier2());
                Drawable threatIconAlertScreen = (Drawable) liveAlertInfo.getDrawable();
                if (alertHistoryModel.verificationsubtype == 3) {
                    if (alertHistoryModel.threat_name.equalsIgnoreCase(getString(R.string.laser_alert))) {
                        tvalertname.setText(getString(R.string.shared_laser));
                    } else {
                        tvalertname.setText(getString(R.string.shared_radar) + " " + alertHistoryModel.threat_name);
                    }
                } else
                    tvalertname.setText(alertHistoryModel.threat_name);
                ivalert.setImageDrawable(threatIconAlertScreen);

            }
            tvstreetname.setText(alertHistoryModel.getStreetname());

            // A second lookup with alerthistoryalertMap gives the map form of the icon. It is kept
            // in threatIconMap because the marker is only added once the map is ready.
            ButtonTags.LiveAlertInfo liveAlertInfo = getAlert(alertHistoryModel.getThreat_type(), alertHistoryModel.getThreatCategory(), AlertHistoryAdapter.alerthistoryalertMap, alertHistoryModel.getThreat_qualifier1(), alertHistoryModel.getThreat_qualifier2());
            threatIconMap = (Drawable) liveAlertInfo.getDrawable();

            threatLat = alertHistoryModel.getThreatLat();
            threatLong = alertHistoryModel.getThreatLng();
            // Fills llvolumeindicators from the stored signal strength. This runs in both branches
            // above, including when the bars were hidden.
            LiveAlertHelper.setVolumeUIAlertHistory(alertHistoryModel.getSignalStrength(), llvolumeindicators, this, false, 1, false);

            mapView = findViewById(R.id.mapViewalerthistory);
            // The MapView gets its lifecycle calls by hand here and in the activity callbacks.
            MapsInitializer.initialize(AlertactivitysubActivity.this);
            // The saved state is forwarded so the MapView can restore itself. getMapAsync then
            // calls onMapReady on this activity.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView is only assigned inside the model branch of onCreate, which is why every
        // forwarding call checks it for null.
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the superclass call, while onResume resumes it after.
        // onDestroy follows the same before-super order as onPause.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    /**
     * Looks up the icon info for an alert. Alerttype selects the screen or map form and is passed
     * as one of the AlertHistoryAdapter constants.
     */
    public ButtonTags.LiveAlertInfo getAlert(int threat_type, int threatcategory, int Alerttype, int qualifier1, int qualifier2) {

        return AlertIcons.getAlertIcons(threat_type, this, threatcategory, Alerttype, qualifier1, qualifier2);
    }

    /**
     * The text goes into the custom toolbar_title view, so the action bar's own title is blanked
     * and its home icons are turned off.
     */
    private void setToolbar(String s) {
        Toolbar toolbar = findViewById(R.id.toolbardevice);

        final TextView toolbar_title =
                toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = toolbar.findViewById(R.id.toolbarBack);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertactivitysubActivity.this.onBackPressed();
            }
        });
        toolbar_title.setText(s);
        (AlertactivitysubActivity.this).setSupportActionBar(toolbar);

        (AlertactivitysubActivity.this).getSupportActionBar().setTitle("");
        (AlertactivitysubActivity.this).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        (AlertactivitysubActivity.this).getSupportActionBar().setDisplayShowHomeEnabled(false);

    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Centres the camera on the stored threat position at INITIAL_ZOOM without animation, then
        // adds the marker and applies the style. The style choice is passed state false.
        final CameraPosition googlePosition = new CameraPosition.Builder()
                .zoom(INITIAL_ZOOM).target(new LatLng(threatLat, threatLong)).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(googlePosition));
        addLBAToMap(googleMap);
        managemapstyle(false, googleMap);
    }

    /**
     * A stored key_enable_auto entry, whatever its value, enables the manual choice, where
     * key_enable_day wins over key_enable_night. When neither is set, or key_enable_auto is
     * absent, autoMapMode decides.
     */
    void managemapstyle(boolean state, GoogleMap mMap) {
        if (mMap != null) {
            SharedPreferences temp = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
            if (temp.contains(getString(R.string.key_enable_auto))) {
                if (temp.getBoolean(getString(R.string.key_enable_day), false))
                    mMap.setMapStyle(new MapStyleOptions("[]")); //mode_day
                else if (temp.getBoolean(getString(R.string.key_enable_night), false))
                    mMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.night_style_json)));
                else autoMapMode(state, mMap);
            } else autoMapMode(state, mMap);
        }

    }

    /**
     * Utility.isDay chooses between the empty style array and the night JSON resource. Any
     * exception is printed and the map keeps its current style.
     */
    private void autoMapMode(boolean state, GoogleMap mMap) {
        try {
            if (Utility.isDay(state))
                mMap.setMapStyle(new MapStyleOptions("[]"));
            else
                mMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.night_style_json)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLBAToMap(@NonNull final GoogleMap mMap) {
        try {
            // The drawable chosen in onCreate is turned into a marker bitmap. The anchor (0.5, 1)
            // puts the bottom centre of the icon on the alert position.
            final BitmapDescriptor marker = (BitmapDescriptor) ReusedMethod.getMarkerIconFromDrawable(threatIconMap);
            final LatLng place = new LatLng(threatLat, threatLong);
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(marker)
                    .zIndex(ZINDEX_1)
                    .position(place);
            markerOptions.anchor(0.5f, 1);
            mMap.addMarker(markerOptions);
        } catch (Exception e) {
            // the marker is skipped if it cannot be created
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
