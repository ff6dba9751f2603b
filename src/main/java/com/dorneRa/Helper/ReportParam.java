/*
 * Mutable pair of a marker drawable and a title; the fields are public, so direct access and the
 * getters and setters change the same values.
 */
package com.dorneRa.Helper;

import android.graphics.drawable.Drawable;

public class ReportParam  {
    public Drawable markerIcon;
    public String title;
public ReportParam(Drawable aMarkerIcon,String aTitle){
     markerIcon = aMarkerIcon;
     title =aTitle;
 }

    public Drawable getMarkerIcon() {
        return markerIcon;
    }

    public void setMarkerIcon(Drawable markerIcon) {
        this.markerIcon = markerIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
