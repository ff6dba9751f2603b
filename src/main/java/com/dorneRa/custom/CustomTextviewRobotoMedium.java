package com.dorneRa.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorneRa.Helper.TypefaceManager;

/**
 * TextView in the Roboto medium face (toolbar titles).
 */
public class CustomTextviewRobotoMedium extends TextView {

    public CustomTextviewRobotoMedium(Context context) {
        super(context);
        setTypeface(TypefaceManager.typeface_rooboto_medium(context));
    }

    public CustomTextviewRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceManager.typeface_rooboto_medium(context));
    }

    public CustomTextviewRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(TypefaceManager.typeface_rooboto_medium(context));
    }
}
