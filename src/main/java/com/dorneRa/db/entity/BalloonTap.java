/*
 * Callback for view touches and for opening an info screen with a title, id and message.
 */
package com.dorneRa.db.entity;

import android.view.MotionEvent;
import android.view.View;

public interface BalloonTap
{
    boolean onTouch(View view, MotionEvent motionEvent);

    void callInfoScreen(String title, int id, String message);
}
