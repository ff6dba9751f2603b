/*
 * Shows the stored alert history as a list grouped by day, or a placeholder image and a dialog
 * when subscriptionConditions() returns false. onCreate calls deletesevendaysdata on
 * AlertHistoryDb and then reads its dataavailable cursor. fetchdata turns the cursor rows into
 * header and item models in alerthistorydata. initview then hands that list to an
 * AlertHistoryAdapter and sets up the toolbar and slide menu. fetchdata must run before initview
 * so the adapter is built on the filled list. The cursor is closed once it has been read. Slide
 * menu clicks come back through onSlideMenuItemClick, which moves to another screen or logs out.
 */
package com.dorneRa.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.R;
import com.dorneRa.adapter.AlertHistoryAdapter;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.model.AlertHistoryModel;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.timeHelper;

import java.util.ArrayList;

public class AlertHistory extends AppCompatActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {
    /**
     * View-type values stored on each AlertHistoryModel by fetchdata. TYPE_HEADER marks a date row
     * and TYPE_ITEM marks an alert row, so the adapter can tell them apart.
     */
    public int TYPE_HEADER = 0;
    public int TYPE_ITEM = 1;
    private RecyclerView rv_alert_history;
    private ImageView imgalerthistorywithoutsub;
    private TextView nohistorydata;
    private LeftSlideMenu leftSlideMenu = null;
    private ArrayList<AlertHistoryModel> alerthistorydata = new ArrayList<>();
    /**
     * Date of the last header added by fetchdata. It starts as "Na", so the first row opens a
     * header unless its formatted date is "Na" itself. It is never reset, so a later call to
     * fetchdata would carry on from the last date seen and append to the same list.
     */
    private String prevdate = "Na";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_history);
        rv_alert_history = findViewById(R.id.rv_alert_history);
        imgalerthistorywithoutsub = findViewById(R.id.imgalerthistorywithoutsub);
        nohistorydata = findViewById(R.id.nohistorydata);
        SubscriptionCondition subscriptionCondition = new SubscriptionCondition();
        AlertHistoryDb alertHistoryDb = new AlertHistoryDb();
        // The deletion runs before the query, so whatever deletesevendaysdata removes is already
        // gone when dataavailable builds the cursor.
        alertHistoryDb.deletesevendaysdata();
        Cursor cursor = alertHistoryDb.dataavailable();
        // With a subscription the list is shown, switching to the nohistorydata text when the
        // cursor has no rows. Without one, the list is hidden behind imgalerthistorywithoutsub and
        // the dialog is opened.
        if (subscriptionCondition.subscriptionConditions()) {
            imgalerthistorywithoutsub.setVisibility(View.GONE);
            rv_alert_history.setVisibility(View.VISIBLE);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    rv_alert_history.setVisibility(View.GONE);
                    nohistorydata.setVisibility(View.VISIBLE);
                }
            }
        } else {
            dialog(AlertHistory.this, R.string.txtAlertHistory, getString(R.string.feature_notavailable));
            imgalerthistorywithoutsub.setVisibility(View.VISIBLE);
            rv_alert_history.setVisibility(View.GONE);

        }

        // Rows are read whatever the subscription result, so alerthistorydata is filled even when
        // the list is hidden. The cursor is closed right after reading, before initview builds the
        // adapter on the list.
        if (cursor.getCount() > 0) {
            fetchdata(cursor);
        }
        cursor.close();
        initview();
    }

    @Override
    public void onSlideMenuItemClick(int itemId) {
        // Shared by the map, settings and about cases. Each of them finishes this screen first,
        // then starts its target with the rightto/left animation pair. The get_direction case only
        // sends a local broadcast and leaves this screen open.
        Intent intent = new Intent();
        switch (itemId) {
            case R.id.item_map:
                finish();
                intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
                startActivity(intent);
                AlertHistory.this.overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_get_direction:
                Intent intent1 = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent1);
                break;
            case R.id.item_logout:
                // Logout clears the stored login fields and resets the islogin and isskipped flags
                // in the FirstBootup preferences. commit writes them synchronously, before the
                // intro screen starts.
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFUser("");
                SharedPreferences firstBootUp = this.getSharedPreferences("FirstBootup", 0);
                SharedPreferences.Editor fbe = firstBootUp.edit();
                fbe.putInt("islogin", 0);
                fbe.putInt("isskipped", 0);
                fbe.commit();
                finish();
                Intent intent2 = new Intent(AlertHistory.this, IntroScreenActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the current task, so pressing back on
                // the intro screen does not return into the app's earlier screens.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent2);
                break;
            case R.id.item_settings:
                finish();
                intent.setClass(CobraApplication.getAppContext(), Preferences.class);
                startActivity(intent);
                AlertHistory.this.overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_about:
                finish();
                intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                startActivity(intent);
                AlertHistory.this.overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
        }
    }

    /**
     * Called at the end of onCreate, after fetchdata, so the adapter receives the already filled
     * list. Nothing in this class changes the list afterwards.
     */
    public void initview() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AlertHistory.this, RecyclerView.VERTICAL, false);
        rv_alert_history.setLayoutManager(layoutManager);

        //Setting the data in Adapter of recyclerview
        AlertHistoryAdapter alertHistoryAdapter = new AlertHistoryAdapter(AlertHistory.this.alerthistorydata, AlertHistory.this);
        rv_alert_history.setAdapter(alertHistoryAdapter);

        Toolbar toolbar = findViewById(R.id.toolbardevice);

        final CustomTextviewRobotoMedium toolbar_title =
                toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = toolbar.findViewById(R.id.toolbarBack);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertHistory.this.onBackPressed();
            }
        });
        // The title goes into the custom toolbar_title view. That is why the action bar's own
        // title is blanked and its home icons are turned off after setSupportActionBar.
        toolbar_title.setText(AlertHistory.this.getResources().getString(R.string.txtAlertHistory));
        (AlertHistory.this).setSupportActionBar(toolbar);

        (AlertHistory.this).getSupportActionBar().setTitle("");
        (AlertHistory.this).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        (AlertHistory.this).getSupportActionBar().setDisplayShowHomeEnabled(false);

        NotificationsManager.cancelNotification(AlertHistory.this);

        leftSlideMenu = findViewById(R.id.btLeftSlideMenu);
        // The header text is taken from DetectorData when the menu is set up, and again each time
        // onSlide opens it.
        leftSlideMenu.init(AlertHistory.this, R.menu.slidemain, AlertHistory.this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
    }

    /**
     * Re-reads the connection text on every call so the menu header stays current. The menu is
     * shown only while menuIsShown is false, so repeated calls do not open it twice.
     */
    public void onSlide(View view) {
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        if (!leftSlideMenu.menuIsShown) {
            leftSlideMenu.show(true, this, 333, 3);
        }
    }

    /***
     * Reads the alert history rows from the cursor into the list used by the Recyclerview adapter, inserting a header item whenever the date changes.
     */
    public void fetchdata(Cursor alerthistoryLogCursor) {
        // Rows are grouped only when equal dates are next to each other, so the cursor's order
        // decides the grouping. For example, dates D1, D1, D2 give header D1, item, item, header
        // D2, item, while D1, D2, D1 give three headers. Column 14 supplies both the grouping date
        // and ThreatLevelDecayTime.
        while (alerthistoryLogCursor.moveToNext()) {
            String Alertdate = timeHelper.convertSimpleDayFormat(alerthistoryLogCursor.getString(14));
            if (!prevdate.equals(Alertdate)) {
                AlertHistoryModel alertHistoryModelheaderonly = new AlertHistoryModel();
                alertHistoryModelheaderonly.setDate(Alertdate);
                alertHistoryModelheaderonly.setType(TYPE_HEADER);
                alerthistorydata.add(alertHistoryModelheaderonly);
                prevdate = Alertdate;
            }

            AlertHistoryModel alertHistoryModel = new AlertHistoryModel();
            // Columns are read by position, 0 to 20, so this mapping must match the column order
            // of the cursor returned by dataavailable.
            alertHistoryModel.setPrimaryId(alerthistoryLogCursor.getInt(0));
            alertHistoryModel.setThreatid(alerthistoryLogCursor.getInt(1));
            alertHistoryModel.setThreat_type(alerthistoryLogCursor.getInt(2));
            alertHistoryModel.setThreat_name(alerthistoryLogCursor.getString(3));
            alertHistoryModel.setThreatCategory(alerthistoryLogCursor.getInt(4));
            alertHistoryModel.setThreat_qualifier1(alerthistoryLogCursor.getInt(5));
            alertHistoryModel.setThreat_qualifier2(alerthistoryLogCursor.getInt(6));
            alertHistoryModel.setFrequency(alerthistoryLogCursor.getInt(7));
            alertHistoryModel.setSignalStrength(alerthistoryLogCursor.getInt(8));
            alertHistoryModel.setThreatLat(alerthistoryLogCursor.getDouble(9));
            alertHistoryModel.setThreatLng(alerthistoryLogCursor.getDouble(10));
            alertHistoryModel.setBearing(alerthistoryLogCursor.getDouble(11));
            alertHistoryModel.setStreetname(alerthistoryLogCursor.getString(12));
            alertHistoryModel.setDate_time(alerthistoryLogCursor.getString(13));
            alertHistoryModel.setThreatLevelDecayTime(alerthistoryLogCursor.getString(14));
            alertHistoryModel.setUsername(alerthistoryLogCursor.getString(15));
            alertHistoryModel.setGmapthumbnail(alerthistoryLogCursor.getString(16));
            alertHistoryModel.setVerificationtype(alerthistoryLogCursor.getInt(17));
            alertHistoryModel.setVerificationsubtype(alerthistoryLogCursor.getInt(18));
            alertHistoryModel.setModelname(alerthistoryLogCursor.getString(19));
            alertHistoryModel.setSerialnumber(alerthistoryLogCursor.getString(20));
            // Each item also carries its formatted day, the same value as the header above it.
            alertHistoryModel.setDate(Alertdate);
            alertHistoryModel.setType(TYPE_ITEM);
            alerthistorydata.add(alertHistoryModel);
        }
    }

    /**
     * Builds a dialog with no title and a transparent window background from the
     * qr_code_response_dialog layout. It relabels the close button to manage_subscription and
     * fills in the given title resource and text.
     */
    public void dialog(Context context, int title, String dialogDetails) {
        final Dialog dialog = new Dialog(AlertHistory.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.qr_code_response_dialog);
        final TextView btn_ok = dialog.findViewById(R.id.btn_close);
        btn_ok.setText(R.string.manage_subscription);
        btn_ok.setGravity(Gravity.CENTER);
        final TextView dialogTitle = dialog.findViewById(R.id.tvDialogTitle);
        dialogTitle.setGravity(Gravity.CENTER);
        final TextView dialogDetailsText = dialog.findViewById(R.id.tvDialogDetails);
        dialogTitle.setText(title);
        dialogDetailsText.setText(dialogDetails);
        dialog.show();
        // The button dismisses the dialog, finishes this screen and opens SpeedLimitActivity, so
        // back from there does not return to the history.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AlertHistory.this.finish();
                startActivity(new Intent(CobraApplication.getAppContext(), SpeedLimitActivity.class));
            }
        });
    }

    /**
     * onPause and onResume only forward to the superclass; no state is saved or restored.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
