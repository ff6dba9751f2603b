/*
 * Gives a view inside a map info window a pressed look and reports a click shortly after the press
 * begins. On ACTION_DOWN the view shows the pressed background and a runnable is scheduled 150 ms
 * later; when it runs it restores the normal background and calls onClickConfirmed. ACTION_CANCEL
 * before then removes the pending runnable and restores the background, so no click is reported.
 * Each background change is followed by showInfoWindow on the marker, if one was set, to redraw
 * the window.
 */
package com.dorneRa.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.Marker;

/**
 * A simple callback used in the InfoWindowAdapter.
 * Responds to touch events by changing the background and then dispatching a confirmed click event after a short delay.
 * After implementing a subclass, make sure to call setMarker() to give it the associated marker.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private static final String TAG = "OnInfoWindowElemTouchListener";
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    /**
     * new Handler() binds to the creating thread's Looper, so the listener must be built on a
     * thread that has one.
     */
    private final Handler handler = new Handler();
    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        if (Logger.isDebug())
            Logger.d(TAG, "OnInfoWindowElemTouchListener");
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        Logger.d(TAG, "setMarker");
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        Logger.e(TAG, "onTouch" + vv.getId());

        // Only down and cancel are handled; ACTION_UP does nothing, so the click fires on the
        // timer alone.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                Logger.e(TAG, "onTouch: MotionEvent.ACTION_DOWN");
                startPress();
                // startPress has removed any earlier pending runnable, so at most one is queued at
                // a time.
                handler.postDelayed(confirmClickRunnable, 150);
                break;

            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
        }

        // Returning true claims the whole gesture, so this view keeps receiving its events.
        return true;
    }

    private void startPress() {
        if (Logger.isDebug())
            Logger.d(TAG, "startPress");
        // A repeated down while already pressed changes nothing and reschedules no new runnable.
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawablePressed);
            if (marker != null)
                marker.showInfoWindow();
        }
    }

    /**
     * Returns true only when a press was active, which lets the runnable tell a live press from
     * one already ended by cancel.
     */
    private boolean endPress() {
        Logger.d(TAG, "endPress");
        if (pressed) {
            this.pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawableNormal);
            if (marker != null)
                marker.showInfoWindow();
            return true;
        } else
            return false;
    }

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            Logger.d(TAG, "run");
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /**
     * This is called after a successful click
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
