/*
 * Button that, when inflated from XML, sets the Roboto medium typeface and black text; the
 * code-only constructor keeps the platform default look.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;

public class ColoredButtonIradar extends Button {
    private boolean isRed = true;

    public ColoredButtonIradar(Context context) {
        super(context);
    }

    public ColoredButtonIradar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(this, context, attrs);

    }

    public ColoredButtonIradar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    /**
     * Static so it can style any TextView, not only this button; the attrs argument is passed in
     * but not read.
     */
    public static void setCustomFont(TextView tv, Context ctx, AttributeSet attrs) {

        tv.setTypeface(TypefaceManager.typeface_rooboto_medium(ctx));
        tv.setTextColor(ContextCompat.getColor(ctx, R.color.black));

    }
}
