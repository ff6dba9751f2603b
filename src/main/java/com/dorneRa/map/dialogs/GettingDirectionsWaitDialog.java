/*
 * Progress dialog shown while directions are fetched. After onCreate it listens on the local
 * broadcast bus for the app-exit message and dismisses itself when that arrives. Its dismiss
 * listener unregisters the receiver, so the receiver stays registered only from onCreate until the
 * dialog is dismissed.
 */
package com.dorneRa.map.dialogs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class GettingDirectionsWaitDialog extends AlertDialog {

  private final String TAG = "GettingDirectionsWaitDialog";
  CobraApplication mainApp;
  AtomicBoolean isShowing = new AtomicBoolean(false);
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      dismiss();
    }
  };

  public GettingDirectionsWaitDialog(Context context) {
    super(context);
    mainApp = (CobraApplication) CobraApplication.getAppContext();
    isShowing.set(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    Logger.i(TAG, "onCreate");

    setContentView(R.layout.get_directions_progress);

    IntentFilter intentFilter = null;
    intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());

    // Registered through the application context rather than the dialog, so it has to be
    // unregistered explicitly; the dismiss listener below does that.
    LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);

    this.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
      }
    });
  }
}
