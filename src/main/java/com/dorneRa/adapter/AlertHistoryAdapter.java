/*
 * Binds a list of alert-history entries, a mix of date headers and alert rows, to a RecyclerView
 * and handles what a user can do with each row. onBindViewHolder picks the holder by each model's
 * type, and item rows go through alertHistoryRow, which fills the text, chooses the badge and
 * icon, tags the controls with the row's position and primary key, and attaches click listeners.
 * The "not there" and vote-up listeners read that tag back, check the network and a 24-hour window
 * on ThreatLevelDecayTime, then update AlertHistoryDb and report through TLTServerHelper. The list
 * and context are static and shared by every instance. dialog stores an alert's coordinates and
 * icon in fields that onMapReady and addLBAToMap read once the map loads.
 */
package com.dorneRa.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.AlertIcons;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.alertHistoryCmd;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.model.AlertHistoryModel;
import com.dorneRa.screens.AlertGpsHelper;
import com.dorneRa.screens.AlertactivitysubActivity;
import com.dorneRa.screens.ButtonTags;
import com.dorneRa.screens.LiveAlertHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.ShowLogToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AlertHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnMapReadyCallback
{
    /**
     * Static, so the constructor of the most recently created adapter decides which list every
     * instance reads and removes from.
     */
    private static ArrayList<AlertHistoryModel> alerthistorydata = new ArrayList<>();
    /**
     * Z-index given to the threat marker in addLBAToMap.
     */
    protected final static float ZINDEX_1 = 1.0f;
    /**
     * Camera zoom that onMapReady applies when centring on the threat.
     */
    public static final float INITIAL_ZOOM = 16f;
    /**
     * These view-type values equal the model's type field, so getItemViewType and onBindViewHolder
     * can switch on the same numbers.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private Drawable threatIcon;
    private static AlertHistoryAdapter available;
    private static String TAG = "Alert History Adapter";
    private static String TAG1 = "AlertHistory";
    /**
     * Keys of the tag map built in alertHistoryRow and read back by the click listeners.
     */
    private static final String POSITION = "POSITION";
    private static final String PRIMARYKEY = "PRIMARYKEY";
    /**
     * Display mode passed to AlertIcons for ordinary rows; alerthistoryalertMap (2) is used
     * instead for user-reported rows and for the dialog marker.
     */
    public static int AlertHistorylist = 0;
    static Context context;
    public static int prevthreattype = 0;
    public static AlertHistoryModel reportedmodel = null;
    public static boolean livepolicespotted = false;
    public static int alerthistoryalertScreen = 1;
    public static int alerthistoryalertMap = 2;

    /**
     * invisible holds GONE, so hidden views also give up their space in the row layout.
     */
    int visible = View.VISIBLE;
    int invisible = View.GONE;

    /**
     * Delay in milliseconds between a "not there" tap and the row leaving the list.
     */
    long Threesecond = 3000;
    /**
     * Row positions waiting for removal; several taps within the delay collect here and are
     * removed together by one delayed task.
     */
    List<Integer> deletedid = new ArrayList<>();
    private long lastdeletedtime = 0;

    /**
     * 86,400,000 ms; the product fits in an int before being widened to long.
     */
    private long TWENTYFOURHOURSMILLIS = 24 * 60 * 60 * 1000;
    /**
     * Filled by dialog and read later by onMapReady and addLBAToMap.
     */
    private double threatLat = 0.00;
    private double threatLong = 0.00;

    /**
     * The caller's list object itself is kept, so removals made by the "not there" handler change
     * that same list.
     */
    public AlertHistoryAdapter(ArrayList<AlertHistoryModel> Data, Context context)
    {
        this.alerthistorydata = Data;
        this.context = context;
        available = this;
    }

    /**
     * Returns null for any view type other than header or item, such as the -1 that
     * getItemViewType gives for an unknown model type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        ViewGroup v;
        switch (viewType)
        {
            case TYPE_HEADER:
                v = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.alerthistory_header, parent, false);
                alertHistoryHeader vh1 = new alertHistoryHeader(v);
                return vh1;

            case TYPE_ITEM:
                v = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.alerthistory_row, parent, false);
                alertHistoryRow vh = new alertHistoryRow(v);
                return vh;
        }
        return null;
    }

    /**
     * Switches on the model's type, so the cast is correct only while getItemViewType created the
     * matching holder for this position. Any exception, including a bad ThreatLevelDecayTime
     * string, is caught and printed, leaving the holder showing what it showed before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {

            final AlertHistoryModel AlertHistoryModel = alerthistorydata.get(position);

            switch (AlertHistoryModel.type)
            {

                case TYPE_HEADER:
                    alertHistoryHeader Vholder = (alertHistoryHeader) holder;
                    Vholder.txtheader.setText(AlertHistoryModel.getDate());
                    break;

                case TYPE_ITEM:
                    alertHistoryRow vholder = (alertHistoryRow) holder;
                    alertHistoryRow(vholder, AlertHistoryModel, position);
                    break;

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Fills the text first, then sets badge, icon, tags and layout, so later steps can overwrite
     * the threat name that fillAlertHistoryRow wrote.
     */
    public void alertHistoryRow(final alertHistoryRow vholder, final AlertHistoryModel alerthistoryModel, final int position)
    {
        fillAlertHistoryRow(vholder, alerthistoryModel);

        // Only one badge is shown: 0 is the detector badge, 1 and 3 the shared badge, 2 the user
        // badge; feedback is hidden in every case. Other values leave whatever a recycled holder
        // had.
        switch (alerthistoryModel.verificationtype)
        {
            case 0:
                vholder.alertHistoryVerifiedDetector.setVisibility(visible);
                vholder.alertHistorySharedAlert.setVisibility(invisible);
                vholder.alertHistoryUserVerified.setVisibility(invisible);
                vholder.alertHistoryFeedback.setVisibility(invisible);
                break;
            case 1:
                vholder.alertHistorySharedAlert.setVisibility(visible);
                vholder.alertHistoryVerifiedDetector.setVisibility(invisible);
                vholder.alertHistoryUserVerified.setVisibility(invisible);
                vholder.alertHistoryFeedback.setVisibility(invisible);
                break;
            case 2:
                vholder.alertHistoryUserVerified.setVisibility(visible);
                vholder.alertHistorySharedAlert.setVisibility(invisible);
                vholder.alertHistoryVerifiedDetector.setVisibility(invisible);
                vholder.alertHistoryFeedback.setVisibility(invisible);
                break;
            case 3:
                vholder.alertHistorySharedAlert.setVisibility(visible);
                vholder.alertHistoryVerifiedDetector.setVisibility(invisible);
                vholder.alertHistoryUserVerified.setVisibility(invisible);
                vholder.alertHistoryFeedback.setVisibility(invisible);
                break;
        }
        // User-reported rows take both their title and a map-mode icon from the alert's type and
        // qualifiers; other rows get the list-mode icon and keep the title from
        // fillAlertHistoryRow.
        if (alerthistoryModel.threat_name.equals(context.getResources().getString(R.string.User_Reported)))
        {
            ButtonTags.GpsAlertInfo useralertinfo = AlertGpsHelper.getUserAlertData(alerthistoryModel.threat_type, context, alerthistoryModel.threat_qualifier1,
                    alerthistoryModel.threat_qualifier2, alerthistoryModel.threatCategory);
            vholder.txtthreatname.setText((String) useralertinfo.first());
            ButtonTags.LiveAlertInfo iconInfo = AlertIcons.getAlertIcons(alerthistoryModel.threat_type, context, alerthistoryModel.threatCategory,
                    alerthistoryalertMap, alerthistoryModel.threat_qualifier1, alerthistoryModel.threat_qualifier2);
            Drawable drawable = (Drawable) iconInfo.getDrawable();
            vholder.ic_history_alert_image.setImageDrawable(drawable);

        }
        else
        {
            ButtonTags.LiveAlertInfo iconInfo = liveAlertInfo(alerthistoryModel.threat_type, alerthistoryModel.threatCategory, alerthistoryModel.threat_qualifier1,
                    alerthistoryModel.threat_qualifier2);
            Drawable drawable = (Drawable) iconInfo.getDrawable();
            vholder.ic_history_alert_image.setImageDrawable(drawable);

        }
        // One map, shared by four views, records the adapter position at bind time and the
        // database key, so listeners can find the model and the stored record.
        HashMap history_hash = new HashMap();
        history_hash.put(POSITION, position);
        history_hash.put(PRIMARYKEY, alerthistoryModel.primaryId);
        vholder.llhistorynotethere.setTag(history_hash);
        vholder.llhistoryvoteup.setTag(history_hash);
        vholder.alertHistoryFeedback.setTag(history_hash);
        vholder.ic_history_alert_image.setTag(history_hash);
        vholder.txtdetectorname.setText(context.getString(R.string.radar_model) + " " + alerthistoryModel.getModelname());
        vholder.txtshareduser.setText(alerthistoryModel.username);

        // verificationsubtype 3 selects the shared-alert layout; any other value selects the
        // live-alert layout.
        if (alerthistoryModel.verificationsubtype == 3)
        {
            sharedalert(vholder, alerthistoryModel);
        }
        else
        {
            livealert(vholder, alerthistoryModel);
        }
        // The decay time is stored as a string, and a non-numeric value throws here. Because the
        // difference is absolute, a time in the future also counts; for example, 25 hours away
        // gives 90,000,000 ms, which is over the limit, so both labels turn to the map_btn colour.
        long ThreatLevelDecayTime = Long.valueOf(alerthistoryModel.ThreatLevelDecayTime);
        long difference = Math.abs(System.currentTimeMillis() - ThreatLevelDecayTime);
        if (difference > TWENTYFOURHOURSMILLIS)
        {
            vholder.tvduallivenotverify.setTextColor(context.getResources().getColor(R.color.map_btn));
            vholder.tvveverifyalerthistory.setTextColor(context.getResources().getColor(R.color.map_btn));
        }
        else
        {
            // Restores the colours captured in the holder's constructor so a recycled holder does
            // not keep the expired colour.
            vholder.tvduallivenotverify.setTextColor(vholder.notverifydefaultcolor);
            vholder.tvveverifyalerthistory.setTextColor(vholder.verifydefaultcolor);
        }
        // Listeners are reattached on every bind; they read position and key from the view tag at
        // click time, not from this call.
        handleclickevent(vholder);
    }

    /**
     * Looks up the icon in the ordinary list display mode (AlertHistorylist).
     */
    public ButtonTags.LiveAlertInfo liveAlertInfo(int threat_type, int ThreatCategory, int threatthreat_qualifier1, int threatthreat_qualifier2)
    {
        return AlertIcons.getAlertIcons(threat_type, context, ThreatCategory, AlertHistorylist, threatthreat_qualifier1, threatthreat_qualifier2);
    }

    /**
     * Attaches the three row actions: open details from the icon, "not there", and vote-up.
     */
    public void handleclickevent(alertHistoryRow vholder)
    {

        vholder.ic_history_alert_image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                HashMap hashMap = (HashMap) view.getTag();
                int position = (int) hashMap.get(POSITION);
                AlertHistoryModel model = alerthistorydata.get(position);
                Bundle alert = new Bundle();
                // The tapped model is handed to AlertactivitysubActivity as a binder entry under
                // the key object_value.
                alert.putBinder("object_value", new ObjectWrapperForBinder(model));
                Intent intent = new Intent(context, AlertactivitysubActivity.class);
                intent.putExtras(alert);
                context.startActivity(intent);

            }
        });
        vholder.llhistorynotethere.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a network nothing is deleted, queued or reported; only a toast appears.
                if (!NetworkHelper.isNetworkAvailable())
                {
                    networkErrortoast();
                    return;
                }
                HashMap hashMap = (HashMap) view.getTag();
                // id holds the same row position; it is the value queued in deletedid.
                int id = (int) hashMap.get(POSITION);
                int position = (int) hashMap.get(POSITION);

                // Primary key of the stored record, used for the database delete.
                int key = (int) hashMap.get(PRIMARYKEY);
                Logger.d(TAG, "Not There " + position);
                AlertHistoryDb alertHistoryDb = new AlertHistoryDb();
                // Created on the click thread, so the delayed removal runs on that thread's
                // looper.
                Handler handler = new Handler();
                // The stored record is deleted only once the age check below passes, so an alert
                // older than 24 hours stays in storage and on screen.
                AlertHistoryModel model = alerthistorydata.get(position);
                long ThreatLevelDecayTime = Long.valueOf(model.ThreatLevelDecayTime);
                long difference = Math.abs(System.currentTimeMillis() - ThreatLevelDecayTime);
                if (difference > TWENTYFOURHOURSMILLIS)
                {
                    ShowLogToast.ShowToast(context, context.getString(R.string.twentyfourhours), 0);
                }
                else
                {
                    // The stored record goes at once, while the on-screen row stays for the delay
                    // with the feedback view showing.
                    alertHistoryDb.deletealerthistoryifvoted(key);
                    // A second tap on the same row within the delay does not queue its position
                    // twice.
                    if (!deletedid.contains(id))
                    {
                        deletedid.add(id);
                    }
                    vholder.alertHistoryFeedback.setVisibility(visible);
                    // Reports with direction 65 and feedback 0, using the alert's stored position,
                    // bearing, frequency and signal strength.
                    apicallalert(model.threatLat, model.threatLng, 65, model.threatid, 0, (int) model.bearing, model.frequency, model.signalStrength);

                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // Remove from the highest index down so earlier removals don't shift later ones
                            Collections.sort(deletedid);
                            Collections.reverse(deletedid);
                            // For example, queued positions [2, 5] become [5, 2]: row 5 goes
                            // first, then row 2.
                            for (int i = 0; i < deletedid.size(); i++)
                            {
                                try
                                {
                                    int index = (int) deletedid.get(i);
                                    // A position that no longer exists throws; the catch logs it
                                    // and the loop goes on with the rest.
                                    alerthistorydata.remove(index);

                                    notifyItemRemoved(index);
                                    // Rebinding every row from the removed index on refreshes
                                    // their tags, so later taps read their new positions.
                                    notifyItemRangeChanged(index, alerthistorydata.size());

                                }
                                catch (Exception e)
                                {

                                    Logger.d("Error", e.toString());
                                }
                            }
                            deletedid.clear();

                        }
                    }, Threesecond);
                }
            }
        });

        // Vote-up confirms an alert; it reports to the server unless a queued command takes its
        // place, and it rewrites the row's verification type.
        vholder.llhistoryvoteup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!NetworkHelper.isNetworkAvailable())
                {
                    networkErrortoast();
                    return;
                }

                HashMap hashMap = (HashMap) view.getTag();
                int position = (int) hashMap.get(POSITION);
                int key = (int) hashMap.get(PRIMARYKEY);

                AlertHistoryModel model = alerthistorydata.get(position);
                int threatid = model.threatid;
                int threat_type = model.threat_type;
                double Latitude = model.threatLat;
                double Longitude = model.threatLng;
                double bearing = model.bearing;
                float frequency = model.frequency;
                long ThreatLevelDecayTime = Long.valueOf(model.ThreatLevelDecayTime);
                int signalStrength = model.signalStrength;
                String streetname = model.threat_name;
                int verificationtype = model.verificationtype;
                // summaryreport becomes the row's new verificationtype: 2 shows the user badge,
                // while the 0 set for shared alerts below shows the detector badge.
                int userfeedback = 1;
                boolean shouldreport = true;
                int summaryreport = 2;
                AlertHistoryDb alertHistoryDb = new AlertHistoryDb();
                Logger.d(TAG, "Cop Spotted " + key);
                CobraLocationManager.getInstance().getCurrentLocation();
                int direction = 65;

                // Shared alerts (verificationtype 1) without a server threat id either queue a
                // command or fall back to reporting with threat_qualifier1 as the id.
                if (verificationtype == 1)
                {
                    summaryreport = 0;
                    if (model.threatid == 0)
                    {

                        // When TLTServerHelper reports a command for this type and qualifier, the
                        // vote goes into the database's command queue instead, and shouldreport
                        // stops the direct report.
                        if (TLTServerHelper.cmdavailable(model.threat_type, model.threat_qualifier1))
                        {
                            Logger.d(TAG1, "Command Available in TLTqueue");
                            // Latitude and longitude pass through
                            // alertHistoryDb.fourprecisionvalue before being queued.
                            alertHistoryCmd alertHistoryCmd = new alertHistoryCmd(alertHistoryDb.fourprecisionvalue(Latitude), alertHistoryDb.fourprecisionvalue(Longitude), model.threat_type, threatid, userfeedback, (int) bearing, frequency, signalStrength, model.threat_qualifier1, false);
                            alertHistoryDb.m_TLTCmdQueue.add(alertHistoryCmd);
                            shouldreport = false;
                        }
                        else
                        {

                            Logger.d(TAG1, "Command not Available in TLTqueue");

                            threatid = model.threat_qualifier1;
                            // Only threat_type 66 changes the reported direction, from 65 to 68.
                            if (model.threat_type == 66)
                            {
                                direction = 68;
                            }
                        }
                    }
                    else
                    {
                        Logger.d(TAG1, "ThreatId Available" + model.threatid);
                    }
                }

                long difference = Math.abs(System.currentTimeMillis() - ThreatLevelDecayTime);
                if (difference > TWENTYFOURHOURSMILLIS)
                {
                    ShowLogToast.ShowToast(context, context.getString(R.string.twentyfourhours), 0);
                }
                else
                {

                    if (shouldreport)
                    {
                        apicallalert(Latitude, Longitude, direction, threatid, userfeedback, (int) bearing, frequency, signalStrength);
                    }
                    // Database, model and display are updated together; notifyDataSetChanged
                    // rebinds every row so the new badge shows.
                    alertHistoryDb.updatealerthistoryifvoted(key, summaryreport);
                    model.setVerificationtype(summaryreport);
                    notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Sends one threat-vector report, passing the same latitude and longitude as both coordinate
     * pairs, plus fixed values and the "Android" label.
     */
    public void apicallalert(double Latitude, double Longitude, int direction, int threatid, int userfeedback, int bearing, float frequency, int signalStrength)
    {
        TLTServerHelper.getInstance().ThreatVectorReport(Latitude, Longitude, Latitude, Longitude, direction, threatid, userfeedback, 0, bearing, 1, 2, frequency, signalStrength, "Android");

    }

    /**
     * Writes the text common to every alert row; visibility of the frequency and volume views is
     * left to livealert and sharedalert.
     */
    public void fillAlertHistoryRow(alertHistoryRow vholder, AlertHistoryModel alerthistoryModel)
    {


        context.getString(R.string.live);
        vholder.txtthreatname.setText(alerthistoryModel.threat_name);
        vholder.txttime.setText(alerthistoryModel.date_time);
        vholder.txtstreetname.setText(alerthistoryModel.streetname);
        // Frequency is stored in MHz and shown in GHz with three decimals, so 24150 becomes
        // "24.150 GHz". Every row sets its own frequency text, while livealert and sharedalert
        // control whether it is visible.
        float freqhistorycheck = alerthistoryModel.frequency / 1000;
        // String.format follows the default locale, so the decimal separator may be a comma.
        String showfreq = String.format("%.3f", freqhistorycheck) + " " + "GHz";
        vholder.txtAlertFreq.setText(showfreq);

        // Replaces the plain name set above with the name followed by the radar-detected text.
        vholder.txtthreatname.setText(alerthistoryModel.threat_name + " " + context.getString(R.string.radar_detected));

        // Scales signal strength to a 0–5 level, treating 31 as full and rounding up: 16 gives
        // 16/31*5 ≈ 2.58, so 3; 31 gives 5; 0 gives 0.
        int signalstrength = (int) Math.ceil(((double) alerthistoryModel.signalStrength / 31) * 5);
        LiveAlertHelper.setVolumeUIAlertHistory(signalstrength, vholder.llVolumeData, context, false, 1, true);
    }

    /**
     * The coordinates and icon go into adapter fields because this adapter is the map callback, so
     * the map shows whichever alert was passed here most recently by the time onMapReady runs.
     */
    public void dialog(Context context, String configs, AlertHistoryModel alerthistoryModel)
    {
        threatLat = alerthistoryModel.threatLat;
        threatLong = alerthistoryModel.threatLng;
        threatIcon = (Drawable) AlertIcons.getAlertIcons(alerthistoryModel.threat_type, context, alerthistoryModel.threatCategory,
                alerthistoryalertMap, alerthistoryModel.threat_qualifier1, alerthistoryModel.threat_qualifier2).getDrawable();
        final Dialog dialog = new Dialog(context);

        // A window feature has to be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerthistory_dialog);


        ImageView imgpopclose = (ImageView) dialog.findViewById(R.id.imgclose);
        dialog.show();

        MapView mapView = (MapView) dialog.findViewById(R.id.mapViewalerthistory);
        // Maps initialisation runs before the MapView is created and its map requested.
        MapsInitializer.initialize(context);
        // The dialog's own saved state is handed to the MapView lifecycle; the map then centres on
        // threatLat and threatLong, which are the fields of this adapter, set above from the alert.
        Bundle state = dialog.onSaveInstanceState();
        mapView.onCreate(state);
        mapView.onResume();
        mapView.getMapAsync(this::onMapReady);
        // Closing the popup through cancel also dismisses it, so this listener ends the MapView
        // lifecycle on every close path.
        dialog.setOnDismissListener(d ->
        {
            mapView.onPause();
            mapView.onDestroy();
        });

        imgpopclose.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                dialog.cancel();
            }
        });

    }

    @Override
    public int getItemCount()
    {

        // A null list shows as empty.
        return alerthistorydata == null ? 0 : alerthistorydata.size();
    }

    /**
     * Any model type other than 0 or 1 yields -1.
     */
    @Override
    public int getItemViewType(int position)
    {

        int itemtype = alerthistorydata.get(position).type;

        switch (itemtype)
        {

            case 0:
                return TYPE_HEADER;

            case 1:
                return TYPE_ITEM;
        }


        return -1;

    }

    /**
     * Looks up every row view once; it is an inner class, so each holder refers back to its
     * adapter.
     */
    public class alertHistoryRow extends RecyclerView.ViewHolder
    {
        ImageView ic_history_alert_image;
        TextView txtthreatname;
        TextView txttime;
        TextView txtstreetname, txtshareduser;
        TextView txtAlertFreq;
        TextView txtsharedfreq;
        TextView tvveverifyalerthistory;
        TextView tvduallivenotverify;
        ImageView imgvoteupalerthistory;
        TextView txtdetectorname;
        LinearLayout llhistorynotethere;
        LinearLayout llhistoryvoteup;
        LinearLayout llVolumeData, llpolicespotted;
        LinearLayout alertHistoryFeedback, alertHistoryVerifiedDetector, alertHistorySharedAlert, alertHistoryUserVerified;
        TextView list_header;
        ImageView ivlocationalerttopalerthistory;
        ColorStateList notverifydefaultcolor, verifydefaultcolor;


        public alertHistoryRow(View itemView)
        {
            super(itemView);
            ic_history_alert_image = (ImageView) itemView.findViewById(R.id.ic_history_alert_image);
            txtthreatname = (TextView) itemView.findViewById(R.id.txtthreatname);
            txttime = (TextView) itemView.findViewById(R.id.txttime);
            txtstreetname = (TextView) itemView.findViewById(R.id.txtstreetname);
            txtAlertFreq = (TextView) itemView.findViewById(R.id.txtfrequency);
            txtdetectorname = (TextView) itemView.findViewById(R.id.txtdetectorname);
            llhistorynotethere = (LinearLayout) itemView.findViewById(R.id.llhistorynotethere);
            llhistoryvoteup = (LinearLayout) itemView.findViewById(R.id.llhistoryvoteup);
            llVolumeData = (LinearLayout) itemView.findViewById(R.id.llVolumeData);

            alertHistoryFeedback = (LinearLayout) itemView.findViewById(R.id.alerthistoryfeedback);
            alertHistoryVerifiedDetector = (LinearLayout) itemView.findViewById(R.id.alerthistoryverifieddetector);
            alertHistorySharedAlert = (LinearLayout) itemView.findViewById(R.id.alerthistorysharedalert);
            alertHistoryUserVerified = (LinearLayout) itemView.findViewById(R.id.alerthistoryuserverified);
            ivlocationalerttopalerthistory = (ImageView) itemView.findViewById(R.id.ivlocationalerttopalerthistory);
            txtshareduser = (TextView) itemView.findViewById(R.id.txtshareduser);
            imgvoteupalerthistory = (ImageView) itemView.findViewById(R.id.imgvoteupalerthistory);
            tvveverifyalerthistory = (TextView) itemView.findViewById(R.id.tvveverifyalerthistory);
            llpolicespotted = (LinearLayout) itemView.findViewById(R.id.llpolicespotted);
            tvduallivenotverify = (TextView) itemView.findViewById(R.id.tvduallivenotverify);
            txtsharedfreq = (TextView) itemView.findViewById(R.id.txtsharedfreq);
            // Taken before any bind can recolour the labels, these default colours are what
            // alertHistoryRow restores for alerts within 24 hours.
            notverifydefaultcolor = tvduallivenotverify.getTextColors();
            verifydefaultcolor = tvveverifyalerthistory.getTextColors();


        }
    }

    /**
     * Holder for date header rows, which show only the header text.
     */
    public static class alertHistoryHeader extends RecyclerView.ViewHolder
    {
        TextView txtheader;
        public alertHistoryHeader(View v)
        {
            super(v);
            txtheader = (TextView) v.findViewById(R.id.txtheader);
        }
    }

    /**
     * Shared layout: hides detector frequency and volume, shows the location icon, the "not there"
     * button and the shared frequency, and splits width 1.5 to 0.5 between the vote-up and
     * police-spotted areas.
     */
    public void sharedalert(alertHistoryRow vholder, AlertHistoryModel alerthistoryModel)
    {
        vholder.txtAlertFreq.setVisibility(invisible);
        vholder.llVolumeData.setVisibility(invisible);
        vholder.ivlocationalerttopalerthistory.setVisibility(visible);
        vholder.llhistorynotethere.setVisibility(visible);
        vholder.txtsharedfreq.setVisibility(visible);

        vholder.tvveverifyalerthistory.setText(context.getString(R.string.alert_verify));
        vholder.imgvoteupalerthistory.setImageDrawable(context.getDrawable(R.drawable.ic_dual_up));
        LinearLayout.LayoutParams upvotelayoutParams = (LinearLayout.LayoutParams) vholder.llhistoryvoteup.getLayoutParams();
        upvotelayoutParams.weight = 1.5f;
        LinearLayout.LayoutParams copspottedlayoutParams = (LinearLayout.LayoutParams) vholder.llpolicespotted.getLayoutParams();
        copspottedlayoutParams.weight = 0.5f;

    }

    /**
     * Live layout: hides "not there", widens vote-up to weight 3 with a right margin, and shows
     * frequency and volume only for alerts that are not laser alerts and have a non-zero
     * frequency.
     */
    public void livealert(alertHistoryRow vholder, AlertHistoryModel alerthistoryModel)
    {
        vholder.llhistorynotethere.setVisibility(invisible);
        vholder.ivlocationalerttopalerthistory.setVisibility(invisible);
        vholder.txtsharedfreq.setVisibility(invisible);
        LinearLayout.LayoutParams upvotelayoutParams = (LinearLayout.LayoutParams) vholder.llhistoryvoteup.getLayoutParams();
        upvotelayoutParams.weight = 3;
        upvotelayoutParams.rightMargin = (int) (context.getResources().getDimension(R.dimen._4sdp));
        LinearLayout.LayoutParams copspottedlayoutParams = (LinearLayout.LayoutParams) vholder.llpolicespotted.getLayoutParams();
        copspottedlayoutParams.weight = 0.5f;

        if (alerthistoryModel.threat_name.equalsIgnoreCase(context.getString(R.string.laser_alert)))
        {
            vholder.llVolumeData.setVisibility(invisible);
            vholder.txtAlertFreq.setVisibility(invisible);

        }
        else if (alerthistoryModel.frequency == 0)
        {
            vholder.llVolumeData.setVisibility(invisible);
            vholder.txtAlertFreq.setVisibility(invisible);

        }

        else
        {
            vholder.llVolumeData.setVisibility(visible);
            vholder.txtAlertFreq.setVisibility(visible);
        }

    }

    /**
     * Centres on the coordinates dialog stored, at INITIAL_ZOOM, then adds the marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {


        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .zoom(INITIAL_ZOOM)
                .target(new LatLng(threatLat, threatLong))
                .build()));
        addLBAToMap(googleMap);


    }

    /**
     * Anchoring at (0.5, 1) puts the icon's bottom centre on the threat position. Any failure
     * building or adding the marker is swallowed, so the map still shows without it.
     */
    private void addLBAToMap(GoogleMap googleMap)
    {
        try
        {
            final BitmapDescriptor icon = ReusedMethod.getMarkerIconFromDrawable(threatIcon);
            final LatLng latlng = new LatLng(threatLat, threatLong);
            final MarkerOptions markerOptions = new MarkerOptions().icon(icon).zIndex(ZINDEX_1).position(latlng);
            markerOptions.anchor(0.5f, 1);
            googleMap.addMarker(markerOptions);
        }
        catch (final Exception ignored)
        {
        }
    }

    /**
     * Long toast for a missing network; any exception while showing it is swallowed.
     */
    private void networkErrortoast()
    {
        try
        {
            Toast.makeText(context, context.getString(R.string.no_network_error_1), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {

        }
    }
}
