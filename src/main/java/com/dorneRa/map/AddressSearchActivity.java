/*
 * Lets the user pick a destination through the Google Places full-screen autocomplete and returns
 * the address text to the calling activity as the "payload" extra with RESULT_OK. Picked places
 * are kept as a JSON array of up to 10 entries under "lastPlaces" in this activity's private
 * preferences and listed through AdpLastPlaces. The static ConstantCodes.ROUTE_PLACES is cleared
 * on create and set to the place last added to that history. The search button falls back on it
 * when no place was picked here.
 */
package com.dorneRa.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.adapter.AdpLastPlaces;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.model.Places;
import com.dorneRa.screens.WarningActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.Utility;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides an ability to search for address place
 */
public class AddressSearchActivity extends AppCompatActivity {
    private final String TAG = "AddressSearchActivity";
    private Button searchBtn;
    private TextView txtAddress;
    /**
     * Request code for the autocomplete screen, matched in onActivityResult.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    private CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    /**
     * Place from the latest successful autocomplete result; null until one arrives, and unchanged
     * when the user cancels.
     */
    private Place myPlace;

    private SharedPreferences spSettings;

    private ArrayList<Places> alSearchedPlaces =new ArrayList<>();
    private RecyclerView rvPSearchedPlace;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
        setContentView(R.layout.get_directions_layout);
        Toolbar mToolbar = findViewById(R.id.toolbargetdirections);
        CustomTextviewRobotoMedium mTitle = mToolbar.findViewById(R.id.toolbar_title);
        ImageView mBtnBack = mToolbar.findViewById(R.id.toolbarBack);
        rvPSearchedPlace = findViewById(R.id.rvPSearchedPlace);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "Back button pressed");
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mTitle.setText(getResources().getString(R.string.GET_DIRECTIONS));
        // With both cleared, the search button proceeds only after a pick here or once
        // ROUTE_PLACES is set again.
        ConstantCodes.ROUTE_PLACES=null;
        myPlace=null;
        initialize();
        // With isNew false this only loads the saved history and binds the adapter; nothing is
        // written.
        addNewPlace(false,null);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvPSearchedPlace.setLayoutManager(mLayoutManager1);
        openAlertHint();
    }

    private void openAlertHint(){
        // Any exception while showing the hint or saving its flag is ignored and the screen opens
        // anyway.
        try {
            spSettings   = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());

            // The key is written right after the dialog is shown, so it appears once; while the
            // key is absent getBoolean returns its default false, so the second test passes
            // whenever the first does.
            if(!spSettings.contains(getString(R.string.key_is_first_time_search)) &&
                    !spSettings.getBoolean(getString(R.string.key_is_first_time_search), false)) {
                Utility.showAlertDialog(this, getString(R.string.address_search_alert_title_attention),
                        getString(R.string.address_search_alert_message_get_direction),
                        getString(R.string.address_search_alert_fbtn_ok), "");

                SharedPreferences.Editor editSharedPrefs = spSettings.edit();
                editSharedPrefs.putBoolean(getString(R.string.key_is_first_time_search), true);
                editSharedPrefs.apply();
                editSharedPrefs.commit();
            }
        }catch (Exception e){

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");

        if (mainApp != null) {
            mainApp.setAppInForeground();
        }
        hideSoftKeyboard();

    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    protected void onPause() {
        Logger.i(TAG, "onPause");

        super.onPause();

        if (mainApp != null) {
            mainApp.setAppInBackground();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        super.onDestroy();
    }




    /**
     * Sets up the address field and the search button
     */
    private void initialize() {
        txtAddress = (TextView) this.findViewById(R.id.txtAddress);
        // Tapping the address field opens the autocomplete screen, whose result arrives in
        // onActivityResult; if Play services is missing or needs repair a toast is shown instead.
        txtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(AddressSearchActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException| GooglePlayServicesNotAvailableException e) {
                    Logger.e(TAG, "Place autocomplete unavailable: " + e.getMessage());
                    Toast.makeText(AddressSearchActivity.this, "Google Play services unavailable", Toast.LENGTH_LONG).show();
                }
            }
        });

        searchBtn = (Button) this.findViewById(R.id.btngetdirections);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh pick is added to history, which also sets ROUTE_PLACES, before
                // searching; with no pick but ROUTE_PLACES set, history is only reloaded and the
                // current field text is returned; otherwise the user is asked to choose.
                if(myPlace!=null){
                    addNewPlace(true,myPlace);
                    performSearch();
                }else if(ConstantCodes.ROUTE_PLACES!=null){
                    addNewPlace(false, myPlace);
                    performSearch();
                }else{
                    Toast.makeText(AddressSearchActivity.this, "Please select destination area", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Offline, a warning screen opens and this activity stays; online, the field text, not the
     * Place, goes back as "payload". An exception sets result code 2 and leaves the activity open.
     */
    public void performSearch() {
        Logger.i(TAG, "peformSearch");

        if (!NetworkHelper.isOnline()) {
            WarningActivity.launch(this, ConstantCodes.ADDRESS_SEARCH_NO_INTERNET_ERROR);
            return;
        }
        try {
            String address = txtAddress.getText().toString();
            Intent data = new Intent();
            data.putExtra("payload", address);
            setResult(RESULT_OK, data);
            finish();

        } catch (Exception e) {
            setResult(2);
            e.printStackTrace();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_ERROR are handled; on cancel myPlace keeps any earlier pick.
        if(requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                // Appending "" turns the place name, a CharSequence, into a String.
                setAddressText(place.getName()+"");
                myPlace=place;
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i(TAG, status.getStatusMessage()+"  "+status.getStatus());
            }
        }

    }

    public void setAddressText(String text) {
        txtAddress.setText(text);
    }


    /**
     * When isNew is true, place must be non-null. The history is read, the new place merged and
     * saved, and alSearchedPlaces rebuilt; a JSONException is printed and the adapter is still
     * bound with whatever the list holds.
     */
    private void addNewPlace(boolean isNew,Place place) {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        try {
            JSONArray jsonArray = getJSONarray(pref);
            if(isNew){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("latitude", place.getLatLng().latitude);
                jsonObject.put("longitude", place.getLatLng().longitude);
                jsonObject.put("name", place.getName());
                jsonObject.put("address", place.getAddress());
                jsonObject.put("id", place.getId());
                jsonArray=checkISExist(jsonObject,jsonArray);
                setJSONarray(jsonArray,pref);
            }
            alSearchedPlaces.clear();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
                Places mPlaces=getPlacesObj(jsonObject1);
                alSearchedPlaces.add(mPlaces);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout searchedLin =(LinearLayout)findViewById(R.id.isDirectionLin);
        // The history container is hidden when there is no history.
        if(alSearchedPlaces.size()==0) {
            searchedLin.setVisibility(View.GONE);
        }
            AdpLastPlaces adpLastPlaces=new AdpLastPlaces(this,alSearchedPlaces);
            rvPSearchedPlace.setAdapter(adpLastPlaces);
    }

    /**
     * Removes the first entry whose latitude and longitude both equal the new one, then appends
     * the new entry, so re-picking moves a place to the end: [A, B, C] plus B gives [A, C, B].
     * Breaking after one removal keeps the index loop valid.
     */
    private JSONArray checkISExist(JSONObject jsonObject1, JSONArray jsonArray) throws JSONException {

        for (int i=0;i<jsonArray.length();i++) {
            JSONObject object = jsonArray.getJSONObject(i);

            if (object.get("latitude").equals(jsonObject1.get("latitude")) && object.get("longitude").equals(jsonObject1.get("longitude"))) {
                jsonArray.remove(i);
                break;
            }
        }
        ConstantCodes.ROUTE_PLACES=getPlacesObj(jsonObject1);
        jsonArray.put(jsonObject1);
        return jsonArray;
    }


    /**
     * Missing keys give NaN for coordinates and an empty string for text fields, through optDouble
     * and optString.
     */
    private Places getPlacesObj(JSONObject jsonObject) {
        Places mPlaces=new Places();
        mPlaces.setLatitude(jsonObject.optDouble("latitude"));
        mPlaces.setLongitude(jsonObject.optDouble("longitude"));
        mPlaces.setId(jsonObject.optString("id"));
        mPlaces.setName(jsonObject.optString("name"));
        mPlaces.setAddress(jsonObject.optString("address"));
        Log.e("places name",mPlaces.getName());
        Log.e("places address",mPlaces.getAddress());
        return mPlaces;
    }

    /**
     * Returns an empty array when the key is absent or holds an empty string; malformed JSON
     * throws JSONException to the caller.
     */
    private JSONArray getJSONarray(SharedPreferences pref ) throws JSONException {
        JSONArray jsonArray=new JSONArray();
        if (pref.contains("lastPlaces")) {
            String jsonString = pref.getString("lastPlaces", "");

            if (!jsonString.equalsIgnoreCase("")) {
                jsonArray = new JSONArray(jsonString);
            }
        }
        return jsonArray;
    }
    private void setJSONarray(JSONArray jsonArray,SharedPreferences pref ) throws JSONException {
        SharedPreferences.Editor editor=pref.edit();
        // Only the oldest entry at index 0 is dropped, once, which is enough because each call
        // appends at most one: 10 stored plus a new one is 11, trimmed to 10.
        if(jsonArray.length()>10){
            jsonArray.remove(0);
        }
        editor.putString("lastPlaces", jsonArray.toString());
        editor.apply();
        editor.commit();
    }
}
