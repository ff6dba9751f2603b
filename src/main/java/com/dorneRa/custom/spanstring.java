/*
 * Static helpers that wrap text in Android spans. setBoldSpan(String) emphasises a relative time
 * such as "5 min ago"; the other three apply one TypefaceManager typeface to the whole string
 * through CustomTypefacespan.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class spanstring {
    /**
     * Splits at the first "ago", even inside a word. Bold covers the text before the character
     * preceding "ago", and the colour covers that character through "ago". Example: in "5 min
     * ago", "ago" starts at 6, so 0–5 ("5 min") is bold and 5–9 (" ago") is coloured. At least one
     * character must precede "ago"; with no match the text is returned unstyled.
     */
    public static SpannableStringBuilder setBoldSpan(String date) {
        String pattern = "ago";
        // create a Pattern object
        Pattern r = Pattern.compile(pattern);
        // now create a matcher object
        Matcher m = r.matcher(date);
        if (m.find()) {
            SpannableStringBuilder builder = new SpannableStringBuilder(date);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, m.start() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.alert_distance_color)), m.start() - 1, m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        } else {
            return new SpannableStringBuilder(date);
        }
    }

    public static SpannableString setMediumSpan(Context context, String date) {
        SpannableString builder = new SpannableString(date);
        builder.setSpan(new CustomTypefacespan(TypefaceManager.typeface_rooboto_medium(context)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableString setregular(Context context, String date) {
        SpannableString builder = new SpannableString(date);
        builder.setSpan(new CustomTypefacespan(TypefaceManager.typeface_roboto_regular(context)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableString setBoldSpan(Context context, String date) {
        SpannableString builder = new SpannableString(date);
        builder.setSpan(new CustomTypefacespan(TypefaceManager.typeface_bold(context)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


}
