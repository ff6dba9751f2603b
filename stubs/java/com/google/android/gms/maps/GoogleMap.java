/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps). It draws no map
 * tiles: it keeps the map's state (camera, markers, polylines, ground overlays, style, traffic and
 * my-location flags, UI settings, listeners) and answers from it; the Projection is worked out
 * from the camera and the MapView's size.
 *
 * Camera moves (moveCamera, animateCamera) change the camera at once; as in Play services their
 * callbacks come afterwards on the main thread: camera-move-started (REASON_DEVELOPER_ANIMATION),
 * camera-move, the CancelableCallback's onFinish, then camera-idle. A move made before an earlier
 * one has reported cancels it (onCancel, camera-move-canceled).
 *
 * With no touch screen to tap, a host harness or test plays the user's part with performMapClick,
 * performMapLongClick and performMarkerClick, and reads what is on the map with getMarkers,
 * getPolylines, getGroundOverlays, getMapStyle, isTrafficEnabled and getInfoWindowView.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObjectHost;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();
    private int nextId;
    private CameraPosition camera;
    private MapStyleOptions mapStyle;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;

    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraIdleListener onCameraIdleListener;

    /** The camera move whose callbacks have not run yet, and its callback. */
    private Runnable pendingMove;
    private CancelableCallback pendingCallback;

    private final MapObjectHost host = new MapObjectHost() {
        public void remove(Object mapObject) {
            if (mapObject == infoWindowMarker) {
                hideInfoWindow(infoWindowMarker);
            }
            markers.remove(mapObject);
            polylines.remove(mapObject);
            groundOverlays.remove(mapObject);
        }

        /** Only one info window is open at a time; the adapter's view, or else its contents. */
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker)) {
                return;
            }
            View view = null;
            if (infoWindowAdapter != null) {
                view = infoWindowAdapter.getInfoWindow(marker);
                if (view == null) {
                    view = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (view != null && view.getParent() == null) {    // measured and laid out at its own size, as Play services does to draw it
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            infoWindowMarker = marker;
            infoWindowView = view;
        }

        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
        }

        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    };

    GoogleMap(MapView mapView, CameraPosition camera) {
        this.mapView = mapView;
        this.camera = clamp(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight(),
                mapView.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        changeCamera(update, callback);
    }

    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition next = clamp(update.move.apply(this));
        if (pendingMove != null) {
            mainHandler.removeCallbacks(pendingMove);
            CancelableCallback cancelled = pendingCallback;
            pendingMove = null;
            pendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
            if (onCameraMoveCanceledListener != null) {
                onCameraMoveCanceledListener.onCameraMoveCanceled();
            }
        }
        camera = next;
        pendingCallback = callback;
        pendingMove = new Runnable() {
            public void run() {
                pendingMove = null;
                pendingCallback = null;
                if (onCameraMoveStartedListener != null) {
                    onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                }
                if (onCameraMoveListener != null) {
                    onCameraMoveListener.onCameraMove();
                }
                if (callback != null) {
                    callback.onFinish();
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        };
        mainHandler.post(pendingMove);
    }

    private static CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return zoom == position.zoom ? position : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, "m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(host, "pl" + nextId++, options);
        polylines.add(polyline);
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(host, "go" + nextId++, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, polyline and ground overlay. */
    public void clear() {
        if (infoWindowMarker != null) {
            host.hideInfoWindow(infoWindowMarker);
        }
        markers.clear();
        polylines.clear();
        groundOverlays.clear();
    }

    /** False when the style is not a JSON array of styling rules; the map keeps its old style then. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** The user taps the map at point: an open info window closes, then the click listener runs. */
    public void performMapClick(LatLng point) {
        if (infoWindowMarker != null) {
            host.hideInfoWindow(infoWindowMarker);
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** The user presses the map at point for long. */
    public void performMapLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * The user taps marker. With no marker-click listener (none is set here) the map does as Play
     * services does: opens the marker's info window and moves the camera to the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            throw new IllegalArgumentException("marker is not shown on this map");
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(),
                camera.zoom, camera.tilt, camera.bearing)));
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<GroundOverlay>(groundOverlays);
    }

    /** The view the InfoWindowAdapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
