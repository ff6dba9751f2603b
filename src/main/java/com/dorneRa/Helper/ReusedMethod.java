package com.dorneRa.Helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * Small helpers shared by several screens: the last active screen flag, the running-service check
 * and drawable to bitmap / map marker conversions.
 */
public class ReusedMethod {

    /**
     * True when the map was the last screen shown (FirstBootup "islastmap"); false until set.
     */
    public static boolean getLastActiveScreen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Appswitch.FIRST_BOOTUP, Context.MODE_PRIVATE);
        return prefs.getBoolean(Appswitch.ISLASTMAP, false);
    }

    public static void setLastActiveScreen(Context context, boolean isMap) {
        SharedPreferences prefs = context.getSharedPreferences(Appswitch.FIRST_BOOTUP, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(Appswitch.ISLASTMAP, isMap).apply();
    }

    /**
     * True when a service of this class is running in the app.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) CobraApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A map marker icon drawn from the drawable at its intrinsic size.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        return BitmapDescriptorFactory.fromBitmap(drawableToBitmap(drawable));
    }

    /**
     * A map marker icon drawn from a (vector) drawable resource.
     */
    public static BitmapDescriptor bitmapDescriptorFromVectorNew(Context context, int vectorResId) {
        return BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(context, vectorResId));
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        return drawableToBitmap(drawable);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the drawable filled with color. The drawable is mutated first, so other users of the
     * same resource keep their colour; of a layered drawable (shape over shadow) only the top
     * layer is coloured.
     */
    public static Drawable setDrawbleColor(Context context, int color, Drawable drawable) {
        Drawable colored = drawable.mutate();
        Drawable target = colored;
        if (colored instanceof LayerDrawable && ((LayerDrawable) colored).getNumberOfLayers() > 0) {
            LayerDrawable layers = (LayerDrawable) colored;
            target = layers.getDrawable(layers.getNumberOfLayers() - 1);
        }
        if (target instanceof GradientDrawable) {
            ((GradientDrawable) target).setColor(color);
        } else {
            target.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        return colored;
    }
}
