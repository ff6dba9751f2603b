/*
 * Keeps process-wide routing state for two map features: a parked-car marker and a user-chosen
 * static route destination, each with a LatLng, a reverse-geocoded address string and a list of
 * route points. Every member is static, so map screens and broadcast handlers share the same
 * fields; some accessors are synchronized and the rest are not. Changes reach the map through
 * local broadcasts (car-finder drop and remove, static route refresh), not direct calls. Radar
 * Bluetooth connect and disconnect events affect the stored car position only after
 * initLocalBroadcastListener has registered its receiver, and persistent storage uses 0.0
 * coordinates to mean no position.
 */
package com.dorneRa.map.mapdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ShowLogToast;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class RoutingState {
    private static final String TAG = "RoutingState (PFG)";

    /**
     * Sentinel text used as the no-address value for both the parked car and the static
     * destination. isStaticRouteValid compares against it with equals, so any reset of an address
     * field must assign exactly this string.
     */
    public static final String defaultCarLocationAddress = CobraApplication.getAppContext().getResources().getString(R.string.location_unknown);
    /**
     * A single Geocoder built at class load with the device locale and reused by every
     * reverseGeocode call.
     */
    private static final Geocoder geocoder = new Geocoder(CobraApplication.getAppContext(), Locale.getDefault());

    /**
     * Null means no parked car is held in memory; getParkedCarLocation may fill it lazily from
     * persistent storage.
     */
    public static LatLng mParkedCarLocation = null;
    public static String mParkedCarLocationAddress = defaultCarLocationAddress; // reverse geocoded address of parked car location
    /**
     * Route points toward the parked car, cleared when the car-finder marker is set to not
     * dropped.
     */
    public static ArrayList<LatLng> carFinderRouteGeoPointList = new ArrayList<LatLng>();

    public static LatLng mStaticRouteDestination = null;
    public static String mStaticRouteDestinationAddress = defaultCarLocationAddress;
    public static ArrayList<LatLng> staticRouteGeoPointList = new ArrayList<LatLng>();
    /**
     * True while the static destination pin is shown; isStaticRouteValid uses it to choose which
     * consistency rule to apply.
     */
    public static AtomicBoolean isStaticRouteDisplayed = new AtomicBoolean(false);

    static CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();
    /**
     * In-memory mirror of the persisted dropped flag; isCarFinderDropped reloads it from storage
     * on every call, so storage decides the value.
     */
    private static AtomicBoolean isCarFinderMarkerDropped = new AtomicBoolean(false);

    /**
     * A pair counts as valid only when both parts are nonzero, matching the 0.0 written to storage
     * when the car position is cleared. For example, (0.0, 12.5) gives false.
     */
    public static Boolean isLatLonValid(double latitude, double longitude){
    	boolean validLatLon = (latitude != 0 && longitude != 0);
		return validLatLon;
    }

    /**
     * Turns a position into up to two address lines joined by a newline. It falls back to the
     * unknown-address text when the position is null, the geocoder finds nothing, or the lookup
     * throws IOException. The Geocoder call is synchronous, so the calling thread waits for it.
     */
    public static String reverseGeocode(LatLng position){
        Logger.d(TAG, "getCarLocationReverseGeocodedNewAddress");
        String condensedAddress = defaultCarLocationAddress;

        // Abort if a position hasn't been set, yet
        if (position == null){
            if (Logger.isDebug()){ Logger.d(TAG, "LatLng position is null; returning unknown address");}
            return condensedAddress;
        }

        try {
            List<Address> addresses;
            // Asks for at most two matches, but only the first is used.
            addresses = geocoder.getFromLocation(position.latitude, position.longitude, 2);
            if(addresses.size()>0)
            {
                Address finalAddress = addresses.get(0);
                // When the Address has fewer lines, getAddressLine returns null and concatenation
                // writes the text "null", which the final replace removes. For example, "1 Main
                // St" with no second line ends up as "1 Main St\n".
                condensedAddress = finalAddress.getAddressLine(0) + "\n" + finalAddress.getAddressLine(1);
                Logger.d(TAG, "Address:" + finalAddress.toString());
            }
        } catch (IOException e) {
            Logger.e(TAG, "Exception; car location was: " + position.toString());
            e.printStackTrace();
        }

        if (Logger.isDebug()) Logger.d(TAG, "Geocoded address is " + condensedAddress);

        // Strip "null" left by missing address lines
        return condensedAddress.replace("null", "");
    }

    /**
     * Registers an anonymous local receiver for radar Bluetooth connect and disconnect. On connect
     * it clears the stored disconnect point and asks the map to remove the car marker. On
     * disconnect it saves the current fix as the disconnect point, and when auto car finder is on
     * it also saves the fix as the car position and requests a marker drop. Each call registers
     * another receiver.
     */
    public static void initLocalBroadcastListener(){
        BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Switch on what type (BT connection or disconnection) and then handle appropriately.
                String message = intent.getAction();
                Logger.d(TAG, "RoutingState received message:" + message);

                if (message.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())){
                    removeCarFinderAutomatically();
                }
                else if(message.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())){
                        LatLng position = currentUserPosition();
                        // Without a location fix, nothing is stored and no marker is dropped on
                        // disconnect.
                        if(position != null){
                            PersistentStoreHelper.setBTDisconnectLatitude(position.latitude);
                            PersistentStoreHelper.setBTDisconnectLongitude(position.longitude);
                            if(isAutoCarFinderEnabled()){
                                PersistentStoreHelper.setCarLatitude(position.latitude);
                                PersistentStoreHelper.setCarLongitude(position.longitude);
                                addCarFinderAutomatically();
                            }
                        }
                }
            }
        };
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        myFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBroadcastReceiver, myFilter);
    }

    /**
     * Clears the in-memory car position and address, and writes 0.0 to both stored coordinates,
     * the value isLatLonValid rejects.
     */
    public static void removeParkedCarLocation(){

        mParkedCarLocation = null;
        mParkedCarLocationAddress = defaultCarLocationAddress;
        PersistentStoreHelper.setCarLatitude(0.0);
        PersistentStoreHelper.setCarLongitude(0.0);
    }

    public static Boolean isCarLocationAvailable(){
        return mParkedCarLocation != null;
    }

    /**
     * Resets the stored disconnect point to 0.0, then sends the remove request only if a car
     * position is held in memory.
     */
    public static void removeCarFinderAutomatically(){
        PersistentStoreHelper.setBTDisconnectLatitude(0.0);
        PersistentStoreHelper.setBTDisconnectLongitude(0.0);

        if (isCarLocationAvailable()) {
            Intent broadcast = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name());
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(broadcast);
        }
    }

    /**
     * Sends a drop request that carries the current fix as a two-element double array, latitude
     * first, or shows a toast when auto car finder is off. Any exception is logged and swallowed,
     * so a failure leaves no marker and no toast.
     */
    public static void addCarFinderAutomatically() {
        try{
            if (Logger.isDebug()){Logger.d(TAG, "addCarFinderAutomatically");}
			if(isAutoCarFinderEnabled()) {

				Intent broadcast = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP.name());
				// If there is no fix, position is null and the toString call throws. The catch
				// below logs it, and no marker is dropped.
				LatLng position = currentUserPosition();
				Logger.d(TAG, "Current location is " + position.toString());
				double[] dd = {position.latitude, position.longitude};
				broadcast.putExtra("GUI_MAP_CAR_FINDER_EXTRA", dd);
				LocalBroadcastManager.getInstance(mainApp).sendBroadcast(broadcast);
			} else {
				ShowLogToast.ShowToast(mainApp.getApplicationContext(), "Please on Car Finder setting on from Setting -> Car Finder", Toast.LENGTH_LONG);
			}
        }catch(Exception e){
            Logger.e(TAG, "addCarFinderAutomatically failed: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Reloads the dropped flag from persistent storage and caches it in the atomic before
     * returning it.
     */
    public static boolean isCarFinderDropped(){
        isCarFinderMarkerDropped.set(PersistentStoreHelper.getCarFinderMarkerDropped());
        return isCarFinderMarkerDropped.get();
    }

    /**
     * Auto car finder counts as on only when the stored setting equals exactly 111; any other
     * value means off.
     */
    public static boolean isAutoCarFinderEnabled(){
        return PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name()) == 111;
    }

    /**
     * Persists the marker-dropped flag. Passing false also clears the car route points and the
     * parked car position, both in memory and in storage. Passing true changes only the flag and
     * leaves the position as it is.
     */
    public static void setCarFinderMarkerDropped(boolean isCarLocationAvailable){
        if (Logger.isDebug()){Logger.d(TAG, "setCarFinderLocationAvailable to " + isCarLocationAvailable);}

        isCarFinderMarkerDropped.set(isCarLocationAvailable);
        PersistentStoreHelper.setCarFinderMarkerDropped(isCarLocationAvailable);

        if (!isCarLocationAvailable){ // if the car location is being reset, also clear the route array
            carFinderRouteGeoPointList.clear();

            removeParkedCarLocation();
        }
    }

    //###########################################################
    //*****************Parked Car Locations **********************
    //###########################################################
    public synchronized static LatLng getParkedCarLocation(){
        // Loads the position from storage when none is held and auto car finder is on. If storage
        // holds the cleared 0.0 pair, this returns a non-null LatLng(0,0), which isLatLonValid
        // rejects.
        if((mParkedCarLocation == null) && isAutoCarFinderEnabled()){
            mParkedCarLocation = new LatLng(PersistentStoreHelper.getCarLatitude(), PersistentStoreHelper.getCarLongitude());
        }
        return mParkedCarLocation;
    }

    /**
     * Stores the position and reverse-geocodes it at once, so the geocoder lookup runs while the
     * class lock is held. A null position resets the address to the unknown text.
     */
    public synchronized static void setParkedCarLocation(LatLng parkedCarLocation) {
        mParkedCarLocation = parkedCarLocation;
        mParkedCarLocationAddress = reverseGeocode(mParkedCarLocation);
    }

    //##############################################################
    //********************Static Route Locations ********************
    //##############################################################
    public synchronized static void resetStaticRouteFields(){
        // Returns all four static route fields to the state that isStaticRouteValid expects when
        // no pin is shown.
        mStaticRouteDestination = null;
        mStaticRouteDestinationAddress = defaultCarLocationAddress;
        staticRouteGeoPointList.clear();
        isStaticRouteDisplayed.set(false);
    }

    /**
     * Checks that the fields agree with the displayed flag. When the pin is shown, the
     * destination, a real address and at least one route point must all be present. When it is
     * hidden, all must be at their empty defaults. A half-set state returns false, for example the
     * flag hidden but a leftover route point.
     */
    public static boolean isStaticRouteValid(){
        boolean result = false;

        // if destination pin is on the map, check fields for non-null values
        if (isStaticRouteDisplayed.get()){
            result = (mStaticRouteDestination != null && !mStaticRouteDestinationAddress.equals(defaultCarLocationAddress) && !staticRouteGeoPointList.isEmpty());
        }
        // else, pin is not on map; validate fields for null or unknown address
        else {
            result = (mStaticRouteDestination == null && mStaticRouteDestinationAddress.equals(defaultCarLocationAddress) && staticRouteGeoPointList.isEmpty());
        }

        return result;
    }

    /**
     * Returns nothing: it reverse-geocodes a copy of the current destination and stores the result
     * in mStaticRouteDestinationAddress. With no destination, the address becomes the unknown
     * text.
     */
    public static void getStaticRouteDestinationAddress() {
        Logger.d(TAG, "getDestinationReverseGeocodedNewAddress");
        mStaticRouteDestinationAddress = reverseGeocode(createCustomDestinationGeoPoint());
    }

    /**
     * A non-null destination is stored, marked as shown and refreshed on the map. Null only clears
     * the destination and leaves the flag to the caller, as disableStaticRoute does.
     */
    public static void onStaticRouteDestinationChanged(LatLng newDestination) {
        if (Logger.isDebug()){ Logger.d(TAG, "onStaticRouteDestinationChanged"); }

        setStaticRouteDestination(newDestination);

        if (newDestination != null){
            enableStaticRoute();
        }
    }

    private synchronized static void setStaticRouteDestination(LatLng newDestination){
        mStaticRouteDestination = newDestination;
    }

    //##################################################################
    //********************Common Static Route and Car Finder Locations********************
    //##################################################################
    public static LatLng currentUserPosition() {
        // Returns null when the location manager has no current location.
        // addCarFinderAutomatically and newLocationIsFarAway dereference the result inside catch
        // blocks.
        Location loc = CobraLocationManager.getInstance().getCurrentLocation();
        if(loc!=null)
            return new LatLng(loc.getLatitude(), loc.getLongitude());
        else
            return null;
    }

    /**
     * Returns a new LatLng with the destination's coordinates instead of the field itself, or null
     * when no destination is set.
     */
    public static LatLng createCustomDestinationGeoPoint() {
        LatLng customLatLng = null;
        if (mStaticRouteDestination != null){
            customLatLng = new LatLng(mStaticRouteDestination.latitude, mStaticRouteDestination.longitude);
        }
        return customLatLng;
    }

    public static boolean isStaticRouteAvailable(){
        return isStaticRouteDisplayed.get();
    }

    /**
     * Clears the flag, destination, address and route points, then broadcasts a refresh.
     * Afterwards isStaticRouteValid holds for the hidden case.
     */
    public static void disableStaticRoute() {
        Logger.d(TAG, "disableStaticRoute");
        isStaticRouteDisplayed.set(false);
        onStaticRouteDestinationChanged(null);
        mStaticRouteDestinationAddress = defaultCarLocationAddress;
        staticRouteGeoPointList.clear();
        refreshStaticRouteOnMap();
    }

    /**
     * Does the same as disableStaticRoute, then shows a short toast centered and offset 100 pixels
     * on the y axis.
     */
    public static void disableStaticRouteWithMessage(){
        disableStaticRoute();
        Context applicationContext = CobraApplication.getAppContext();
        Toast t = Toast.makeText(applicationContext, applicationContext.getString(R.string.REMOVE_DESTINATION_DIALOG_TOAST), Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 100);
        t.show();
    }

    /**
     * Sets the flag before broadcasting, so isStaticRouteAvailable already returns true to
     * anything that reacts to the refresh.
     */
    public static void enableStaticRoute() {
        Logger.d(TAG, "enableStaticRoute");
        isStaticRouteDisplayed.set(true);
        refreshStaticRouteOnMap();
    }

    /**
     * Sends a bare refresh intent with no extras.
     */
    public static void refreshStaticRouteOnMap() {
        Intent broadcast = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_REFRESH_STATIC_ROUTE.name());
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(broadcast);
    }
}
