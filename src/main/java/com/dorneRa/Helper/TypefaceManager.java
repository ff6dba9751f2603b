package com.dorneRa.Helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces. The app ships no font files, so these are the platform's faces of the same
 * weight (Roboto on Android).
 */
public class TypefaceManager {
    private static Typeface regular, bold, medium;

    public static synchronized Typeface typeface_roboto_regular(Context context) {
        if (regular == null) {
            regular = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return regular;
    }

    public static synchronized Typeface typeface_bold(Context context) {
        if (bold == null) {
            bold = Typeface.create("sans-serif", Typeface.BOLD);
        }
        return bold;
    }

    public static synchronized Typeface typeface_rooboto_medium(Context context) {
        if (medium == null) {
            medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return medium;
    }

    /**
     * The list text face; the platform's regular face stands in for it.
     */
    public static Typeface typeface_sfuitext_regular(Context context) {
        return typeface_roboto_regular(context);
    }
}
