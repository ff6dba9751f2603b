package com.dorneRa.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open (expand) or shut (collapse) by animating its height. The plain versions run
 * at a speed of 1dp per millisecond, for panels that open by themselves; the OnTouch versions
 * run in a fixed short time, so a panel follows the user's tap at once.
 */
public class ViewAnimationUtils {
    private static final long TOUCH_DURATION = 200;

    public static void expand(final View v) {
        startExpand(v, -1);
    }

    public static void collapse(final View v) {
        startCollapse(v, -1);
    }

    public static void expandOnTouch(final View v) {
        startExpand(v, TOUCH_DURATION);
    }

    public static void collapseOnTouch(final View v) {
        startCollapse(v, TOUCH_DURATION);
    }

    /**
     * Measures the view's wrap-content height, shows it at height 0 and grows it to that height.
     * A duration below 0 means the density-based speed.
     */
    private static void startExpand(final View v, long duration) {
        int parentWidth = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.clearAnimation();
        v.setVisibility(View.VISIBLE);
        // A view that is not on screen is never drawn, so its animation would never run.
        if (!v.isShown() || targetHeight == 0) {
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.requestLayout();
            return;
        }
        v.getLayoutParams().height = 1;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration >= 0 ? duration : dpDuration(v, targetHeight));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current height to 0, then hides it (GONE).
     */
    private static void startCollapse(final View v, long duration) {
        final int initialHeight = v.getMeasuredHeight();

        v.clearAnimation();
        if (!v.isShown() || initialHeight == 0) {
            v.setVisibility(View.GONE);
            return;
        }
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration >= 0 ? duration : dpDuration(v, initialHeight));
        v.startAnimation(a);
    }

    private static long dpDuration(View v, int heightPx) {
        return (long) (heightPx / v.getContext().getResources().getDisplayMetrics().density);
    }
}
