/*
 * Routes touches on a Google map view either to a shown marker info window or to gesture detection
 * before the map. When setMarkerWithInfoWindow has supplied a marker whose info window is shown,
 * each event is moved into the info window's own coordinates and offered to it first; the map gets
 * it only if the window does not consume it. Otherwise a scale detector and a gesture detector see
 * the event, and handleMotionEvent records where two fingers started and where they were when one
 * lifted. MyGestureDetector compares those stored positions to report two-finger swipes to the
 * listener. initialize must run before touches arrive, since it creates both detectors and sets
 * mapViewActivity.
 */
package com.dorneRa.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

public class EnhancedMapView extends MapView {
    private static final String TAG = "EnhancedMapView";
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    MapViewActivity mapViewActivity = null;
    /**
     * Gap in pixels between the marker's screen point and the bottom edge of the info window, used
     * when translating touches.
     */
    private int bottomOffsetPixels;
    private View infoWindow;
    private Marker marker;
    private ScaleGestureDetector scaleDetector;
    private boolean isScaling;
    private GestureDetectorCompat gDetector;
    private On2FingerSwipeListener swipeListener;
    /**
     * Positions of both fingers at the first ACTION_POINTER_UP of a two-finger gesture; onFling
     * compares them with the mFirst values.
     */
    private float mLastTouchX1 = 0;
    private float mLastTouchY1 = 0;
    private float mLastTouchX2 = 0;
    private float mLastTouchY2 = 0;
    /**
     * Positions of pointer indices 0 and 1 when the second finger went down.
     */
    private float mFirstTouchX1 = 0;
    private float mFirstTouchY1 = 0;
    private float mFirstTouchX2 = 0;
    private float mFirstTouchY2 = 0;
    /**
     * Id of the pointer at index 0 of the gesture's first down, set in onDown.
     */
    private int mActivePointerId;
    // Are two fingers active?
    private boolean m2Finger = false;

    public EnhancedMapView(Context context) {
        super(context);
    }

    public EnhancedMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EnhancedMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    public void setupCallout(int bottomOffsetPixels) {
        Logger.d(TAG, "init");
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        if (Logger.isDebug())
            Logger.d(TAG, "setMarkerWithInfoWindow");
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    /**
     * Logs only; holds no resources to release.
     */
    public void destroy() {
        Logger.i(TAG, "destroy");

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.d(TAG, "dispatchTouchEvent");
        boolean ret = false;
        try {
            // Every failure in this method, including the null detectors before initialize, lands
            // in the outer catch and reports the event as unhandled.
            if (marker != null && marker.isInfoWindowShown() && MapViewActivity.map != null && infoWindow != null) {
                Point markerPos = MapViewActivity.map.getProjection().toScreenLocation(marker.getPosition());
                MotionEvent infoEv = MotionEvent.obtain(ev);
                // The info window sits centred above the marker with its bottom bottomOffsetPixels
                // above it, so this shift subtracts its left and top edges. Example: marker at
                // (300, 500), window 200x100, offset 20 gives a shift of (-200, -380), so a touch
                // at (250, 400) reaches the window at (50, 20).
                infoEv.offsetLocation(-markerPos.x + infoWindow.getWidth() / 2, -markerPos.y
                        + infoWindow.getHeight() + bottomOffsetPixels);
                if (Logger.isDebug())
                    Logger.d(TAG, "Sending touch event to infoWindow " + infoWindow.toString());
                ret = infoWindow.dispatchTouchEvent(infoEv);
                // The copy from obtain must be recycled; the original event still goes to the map
                // below.
                infoEv.recycle();

                // The window did not take the touch, so the callout is reset and the map handles
                // it normally.
                if (!ret) {
                    BalloonCalloutManager.reset();
                    ret = super.dispatchTouchEvent(ev);
                }
            } else {
                // Let the ScaleGestureDetector inspect all events.
                scaleDetector.onTouchEvent(ev);

                // A consumed gesture, such as a two-finger fling that returns true, never reaches
                // the map, handleMotionEvent or showDirectionMsgBox.
                if (this.gDetector.onTouchEvent(ev)) {
                    return true;
                } else {
                    handleMotionEvent(ev);
                    mapViewActivity.showDirectionMsgBox();

                    try {
                        // An exception from the map's own dispatch is treated as handled.
                        ret = super.dispatchTouchEvent(ev);
                    } catch (Exception e) {
                        ret = true;
                    }
                }
            }

            Logger.d(TAG, "dispatchTouchEvent returning " + ret);
        } catch (Exception ignored) {

        }
        return ret;
    }

    /**
     * Keeps no state across gestures beyond the fields; ACTION_DOWN only clears isScaling.
     */
    private void handleMotionEvent(MotionEvent ev) {
        // Get the action that was done on this event.
        final int action = ev.getAction();
        Logger.i(TAG, "CL: MotionEvent = " + (action & MotionEvent.ACTION_MASK));

        // Check to see that an action was actually taken.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isScaling = false;

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Check to see that there are at least two pointers on the screen.
                if (ev.getPointerCount() > 1) {
                    // Only the change from one to two fingers records start positions; a third
                    // finger leaves them unchanged.
                    if (ev.getPointerCount() == 2) {
                        m2Finger = true;
                        Logger.i(TAG, "CL: m2Finger = true");

                        mFirstTouchX1 = ev.getX(0);
                        mFirstTouchY1 = ev.getY(0);
                        mFirstTouchX2 = ev.getX(1);
                        mFirstTouchY2 = ev.getY(1);

                        Logger.i(TAG, "CL: mFirstTouchX1 = " + mFirstTouchX1);
                        Logger.i(TAG, "CL: mFirstTouchY1 = " + mFirstTouchY1);
                        Logger.i(TAG, "CL: mFirstTouchX2 = " + mFirstTouchX2);
                        Logger.i(TAG, "CL: mFirstTouchY2 = " + mFirstTouchY2);
                    }
                }

            }

            break;

            case MotionEvent.ACTION_POINTER_UP: {
                if (m2Finger) {
                    Logger.i(TAG, "CL: ACTION_POINTER_UP");

                    // Index of the finger that is lifting, taken from the action's pointer-index
                    // bits.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    Logger.i(TAG, "CL: pointerIndex = " + pointerIndex);
                    Logger.i(TAG, "CL: pointerId = " + pointerId);

                    int newPointerIndex = pointerIndex;
                    if (pointerId != mActivePointerId) {
                        Logger.i(TAG, "CL: pointerId != mActivePointerId");
                        // Slot 1 gets the lifting finger when it is the one recorded in onDown,
                        // otherwise the other of indices 0 and 1; slot 2 gets the remaining index.
                        newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                    }
                    mLastTouchX1 = ev.getX(newPointerIndex);
                    mLastTouchY1 = ev.getY(newPointerIndex);
                    Logger.i(TAG, "CL: New mLastTouchX1 = " + mLastTouchX1);
                    Logger.i(TAG, "CL: New mLastTouchY1 = " + mLastTouchY1);

                    final int newPointerIndex2 = (newPointerIndex == 0 ? 1 : 0);
                    mLastTouchX2 = ev.getX(newPointerIndex2);
                    mLastTouchY2 = ev.getY(newPointerIndex2);
                    Logger.i(TAG, "CL: New mLastTouchX2 = " + mLastTouchX2);
                    Logger.i(TAG, "CL: New mLastTouchY2 = " + mLastTouchY2);
                }
            }
            break;
        }
    }

    /**
     * Both detectors use the application context; the scale callbacks feed isScaling, which
     * onScroll reads.
     */
    public void initialize(MapViewActivity mapViewActivity) {
        Logger.i(TAG, "initialize");
        this.mapViewActivity = mapViewActivity;
        this.gDetector = new GestureDetectorCompat(mainApp, new MyGestureDetector());
        scaleDetector = new ScaleGestureDetector(mainApp,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        isScaling = true;
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (Logger.isDebug()) {
                            Logger.d(TAG, "onScale");
                        }
                        isScaling = true;
                        // Returning false leaves the detector's reference span unchanged, so later
                        // scale factors stay relative to it.
                        return false;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        Logger.d(TAG, "onScaleEnd");
                        // A finished pinch is reported to the activity once per scale gesture.
                        EnhancedMapView.this.mapViewActivity.scaleGesture();
                    }
                });
    }

    /**
     * Must be set before any two-finger fling or scroll, because both call the listener without a
     * null check.
     */
    public void setOnSwipeListener(On2FingerSwipeListener listener) {
        this.swipeListener = listener;
    }

    public interface On2FingerSwipeListener {
        /**
         * true means left to right, false means right to left.
         */
        void onFling(boolean direction);

        void onScroll(boolean isSwiping);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final String TAG = "MyGestureDetector";
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            int action = e.getAction();
            Logger.i(TAG, "CL: MyGestureDetector onDown");
            Logger.i(TAG, "CL: MotionEvent = " + (action & MotionEvent.ACTION_MASK));
            // Each new gesture starts as single-finger and not scaling; returning false lets the
            // map receive the down event.
            m2Finger = false;
            mActivePointerId = e.getPointerId(0);
            isScaling = false;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Check movement along the Y-axis. If it exceeds SWIPE_MAX_OFF_PATH,
            // then dismiss the swipe.
            if (!m2Finger || e1 == null || e2 == null) {
                return super.onFling(e1, e2, velocityX, velocityY);
            } else {
                Logger.i(TAG, "CL: MyGestureDetector onFling");
                Logger.i(TAG, "CL: MyGestureDetector e1.getX() = " + e1.getX());
                Logger.i(TAG, "CL: MyGestureDetector e2.getX() = " + e2.getX());
                Logger.i(TAG, "CL: MyGestureDetector velocityX = " + velocityX);
                Logger.i(TAG, "CL: MyGestureDetector velocityY = " + velocityY);

            }
            // A vertical drift above 100 pixels for either finger cancels the swipe.
            if (Math.abs(mFirstTouchY1 - mLastTouchY1) > SWIPE_MAX_OFF_PATH
                    || Math.abs(mFirstTouchY2 - mLastTouchY2) > SWIPE_MAX_OFF_PATH) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            // Right to left swipe
            if (mFirstTouchX1 - mLastTouchX1 > SWIPE_MIN_DISTANCE && mFirstTouchX2 - mLastTouchX2 > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                Logger.i(TAG, "CL: move left");
                swipeListener.onFling(false);
            }
            // Left to right swipe
            else if (mLastTouchX1 - mFirstTouchX1 > SWIPE_MIN_DISTANCE
                    && mLastTouchX2 - mFirstTouchX2 > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                Logger.i(TAG, "CL: move leftto");
                swipeListener.onFling(true);
            }
            // Returns true even when neither direction matched, so dispatchTouchEvent consumes the
            // event.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll, single- or two-finger, turns scroll mode on.
            MapViewActivity.setScrollMode(true);
            if (Logger.isDebug()) {
                Logger.d(TAG, "onScroll " + "e1 = " + e1 + " e2 = " + e2 + " distanceX = " + distanceX + " distanceY = "
                        + distanceY);
            }
            // A one-finger drag pans the map, so following the user stops and, with a static route
            // available, route status switches to ROUTE.
            if (!m2Finger || e1 == null || e2 == null) {
                MapViewActivity.setFollowMeMode(false);
                if (RoutingState.isStaticRouteAvailable()) {
                    mapViewActivity.routeStatus = MapViewActivity.RouteStatus.ROUTE;
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            } else {
                // Make sure no scaling is taking place during this two finger scroll.
                if (isScaling) {
                    // This scroll was a scale, return without moving
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                // Check this was definitely using 2 fingers, otherwise return
                // super
                if (e2.getPointerCount() == 2) {
                    // Reports only while exactly two pointers are down; every branch returns the
                    // base listener's value.
                    swipeListener.onScroll(true);
                    return super.onScroll(e1, e2, distanceX, distanceY);
                } else {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            }
        }

    }

}
