package com.dorneRa.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a screen's view tree so its drawables and views can be collected: used when an activity
 * is destroyed or rebuilds its layout on a configuration change.
 */
public class MemoryCleanup {
    private static final String TAG = "MemoryCleanup";

    /**
     * Unbinds every view under the view with rootViewId; a missing root does nothing.
     */
    public static void unbinreferences(Activity activity, int rootViewId) {
        try {
            View rootView = activity.findViewById(rootViewId);
            if (rootView != null) {
                unbindViewReferences(rootView);
                if (rootView instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) rootView);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "unbinreferences: " + e.getMessage());
        }
    }

    private static void unbindViewGroupReferences(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            unbindViewReferences(child);
            if (child instanceof ViewGroup) {
                unbindViewGroupReferences((ViewGroup) child);
            }
        }
        // An AdapterView does not support removeAllViews; its adapter owns the children.
        if (!(viewGroup instanceof AdapterView)) {
            viewGroup.removeAllViews();
        }
    }

    /**
     * Drops the listeners and drawable callbacks that keep the activity reachable from a view.
     */
    private static void unbindViewReferences(View view) {
        try {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        } catch (Exception e) {
            // some views (AdapterView) refuse a click listener
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
    }
}
