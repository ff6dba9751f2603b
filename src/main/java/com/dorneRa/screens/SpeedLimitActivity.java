/*
 * Runs the subscription screen: it shows purchase plans, starts an in-app purchase for the chosen
 * plan, and lets the user activate a subscription by scanning a QR code. onCreate binds the views,
 * draws the first panel state and registers local broadcast receivers. Replies from the server
 * helper and the Bluetooth layer then arrive as broadcasts and drive updateTheUI, checkState and
 * the QR flow. A scan result goes to QrValidate, its QR_VALIDATE reply goes through QrResult, and
 * a success subscribes with the returned day count. A later QR_REDEEMPTION_CALL broadcast sends
 * QrRedeem, and its QR_REDEEM reply ends in a result dialog. The visible panel is chosen from
 * subscription entries held in the SUBSCRIPTION_NEW shared preferences.
 */
package com.dorneRa.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import static com.dorneRa.utils.ConstantCodes.SUBSCRIPTION_NEW;
import static com.dorneRa.utils.ConstantCodes.SUBSCRIPTION_TYPE;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.NETWORK_ERROR;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.QR_REDEEM;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.QR_REDEEMPTION_CALL;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.QR_VALIDATE;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD;
import static com.dorneRa.utils.ConstantCodes.CobraInternalMessages.SUBSCRIPTION_RESPONSE_RECEIVED;

public class SpeedLimitActivity extends AppCompatActivity {

	public static final String TAG = "InAppActivity";
	public static final String TAG1 = "QRCODE ";
	/**
	 * Spinner shown while a scanned code is being validated. It stays null until the first scanner
	 * result, so dissmissdialog swallows the exception that dismissing it earlier would raise.
	 */
	ProgressDialog progressDoalog;

	/**
	 * Situation of the screen; checkState picks a value from Bluetooth pairing and subscription
	 * status and stores it in mState.
	 */
	public enum State {
		IS_PAIRED,
		HAS_SUBSCRIPTION,
		CONNECTED_UNDER_30,
		CONNECTED_OVER_30,
		NO_SUBSCRIPTION,
		OVER_30_USERS_REPORT,
		UNDER_30_USERS_REPORT,
		UNKNOWN
	}

	public enum EmailDialogId {
		MONTHLY,
		ANNUAL,
		ACTIVATE
	}

	/**
	 * Receiver for every action this screen reacts to. registerReceiver creates it and onDestroy
	 * unregisters it from the local broadcast manager.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Receiver registered for SPEED_LIMIT_UPDATE in onCreate; it logs the action and does nothing
	 * else.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.d(TAG, "onRecieve " + intent.getAction());

		}

	};

	private Button btSubscribe;
	/**
	 * llsubscribe holds the purchase options and llsubscribedinapp shows an active subscription
	 * with its expiry; updateTheUI always hides llsubscribeddetector. Tapping qrscanner opens the
	 * barcode scanner.
	 */
	LinearLayout llsubscribe, llsubscribeddetector, qrscanner, llsubscribedinapp;
	RadioGroup rgsubscribe;
	RadioButton rbMonthly,rbYearly;
	private TextView tvstore, tvexpirydate;

	/**
	 * Last scanned code, kept across server calls because the validate, Subscribe and redeem
	 * requests all send this same value.
	 */
	String qrCodeVal = null;
	/**
	 * Starts as UNKNOWN and keeps its previous value whenever checkState matches none of its
	 * branches.
	 */
	private SpeedLimitActivity.State mState = SpeedLimitActivity.State.UNKNOWN;
	private CobraApplication mainApp = null;
	/**
	 * Request code for the scanner activity; onActivityResult uses it to tell a scan result apart
	 * from billing results.
	 */
	private int QRACT = 300;
	/**
	 * Tells QrResult and processQrscannerresult whether a reply belongs to the validate call (0)
	 * or the redeem call (1).
	 */
	private int QRVALIDATE = 0, QRREDEEM = 1;

	/**
	 * Read once when the activity object is built, so onCreate and checkState see that snapshot
	 * rather than a fresh status.
	 */
	private boolean mHasSubscription = SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Typeface font = TypefaceManager.typeface_roboto_regular(this);
		// The factory is set before super.onCreate because a LayoutInflater takes only one
		// factory, and the support library installs its own during onCreate.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// Every Button the helper returns gets the regular font; any other view is
				// returned unchanged.
				View view = Utility.tryInflate(name, context, attrs);
				if (view instanceof Button) {
					Button btn = (Button) view;
					btn.setTypeface(font);
				}
				return view;
			}
		});

		super.onCreate(savedInstanceState);
		Logger.d(TAG, "CL: onCreate ");

		// Remaining-day extras from the launching intent are looked at only when the subscription
		// flag was set at construction.
		if (mHasSubscription) {

			getRemainingDaysFromIntent();

		}

		setContentView(R.layout.activity_subscription);
		//ToolBar
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Custom toolbar view with the screen title; its back icon closes the activity.
		View v = inflator.inflate(R.layout.qrscantoolbar, null);
		TextView tv = (TextView) v.findViewById(R.id.toolbar);
		tv.setText(getString(R.string.subscription));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		View backIcon = getSupportActionBar().getCustomView().findViewById(R.id.settings_back_icon);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		llsubscribe = (LinearLayout) findViewById(R.id.llsubscribe);
		qrscanner = (LinearLayout) findViewById(R.id.qrscanner);
		qrscanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner result comes back to onActivityResult under QRACT.
				Intent i = new Intent(CobraApplication.getAppContext(), BarcodeScanner.class);
				startActivityForResult(i, QRACT);
			}
		});

		llsubscribedinapp = (LinearLayout) findViewById(R.id.llsubscribedinapp);
		llsubscribeddetector = (LinearLayout) findViewById(R.id.llsubscribeddetector);
		btSubscribe = (Button) findViewById(R.id.btSubscribe);
		rgsubscribe = (RadioGroup) findViewById(R.id.rgsubscribe);
		tvexpirydate = (TextView) findViewById(R.id.tvexpirydate);
		tvstore = (TextView) findViewById(R.id.tvstore);
		rbMonthly = (RadioButton) findViewById(R.id.rbMonthly);
		rbYearly = (RadioButton) findViewById(R.id.rbYearly);

		// Called only after every view above has been found, because updateTheUI changes their
		// text and visibility.
		updateTheUI();

		// updateTheUI reads the radio button labels from default preferences keyed by product id,
		// and falls back to the fixed month or year strings when no value is stored.
		InAppPurchaseHelper.getInstance().storeProductPrice();

		btSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no radio button checked the id is -1, no case matches, and the tap does
				// nothing.
				switch(rgsubscribe.getCheckedRadioButtonId()) {
					case R.id.rbYearly:
						handleSubscriptionNew("com.escort.androidui.root.elyear002");
						break;
					case R.id.rbMonthly:
						handleSubscriptionNew("com.escort.androidui.root.elmon002");
						break;
				}
			}
		});

		// Highlight the word "Store" (and the character before it) in the store link text
		Pattern p1 = Pattern.compile("Store");
		// The span starts one character before the match, so the word must not open the string.
		// Example: in "Visit Store" the match is 6..11, so the span 5..11 colours " Store".
		Matcher m1 = p1.matcher(getString(R.string.inapp_text5));
		if (m1.find()) {
			String s4 = getString(R.string.inapp_text5);
			SpannableStringBuilder str = new SpannableStringBuilder(s4);
			str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.SkyBlue)),
					m1.start() - 1, m1.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvstore.setText(str);
		} else {
			tvstore.setText(getString(R.string.inapp_text5));
		}

		// Tapping the store text opens Storeactivity with a slide-in transition.
		tvstore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CobraApplication.getAppContext(), Storeactivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.rightto, R.anim.left);
			}
		});

		// Registers mReceiver for the Bluetooth, subscription, QR and network-error actions listed
		// in registerReceiver.
		registerReceiver();

		InAppPurchaseHelper.getInstance();
		IntentFilter mIntentFilter = new IntentFilter(SPEED_LIMIT_UPDATE.name());
		LocalBroadcastManager.getInstance(this.mainApp).registerReceiver(this.broadcastReceiver, mIntentFilter);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// The state check runs on every start, so the panel matches the current pairing and
		// subscription status when the user returns.
		checkState();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The auto-lock setting and the foreground flag are touched only when mainApp is set;
		// onResume does the mirror steps in reverse.
		if (mainApp != null) {
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mainApp != null) {
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
		}
		// A subscription check is requested on every resume.
		TLTServerHelper.getInstance().SubscriptionCheckNew();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters through the application context, the same context registerReceiver used, so
		// the receiver instance is matched.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
		InAppPurchaseHelper.getInstance().closeBillingConnection();
		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d(TAG, "CL: onSaveInstanceState ");
	}

	/**
	 * Every listed product id starts the same purchase call with this activity; any other id is
	 * ignored. The id must not be null, because a switch on a null String throws.
	 */
	private void handleSubscriptionNew(String id){

		switch (id){
			case "com.escort.androidui.root.elmon002":
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, id);
				break;

			case "com.escort.androidui.root.elyear002":
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, id);
				break;

			case "cobra.threatcenter.annual.subscription":
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, id);
				break;

			case "cobra.threatcenter.monthly.subscription":
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, id);
				break;

			case "escort.item.virtualdetector.monthly.test":
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, id);
				break;

			case "escort.item.virtualdetector.yearly.test":
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, id);
				break;

			case "escort.item.speedlimit.monthly.test":
				Logger.d(TAG, "CL: Call InAppPurchaseHelper for Monthly now");
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, id);
				break;

			case "escort.item.speedlimit.yearly.test":
				InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, id);
				break;
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled, with a string resource as the title and free text
	 * as the detail. Only its close button dismisses it.
	 */
	public void dialog(Context context, int msg1, String msg2) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.qr_code_response_dialog);
		dialog.setCancelable(false);
		final TextView dialogButtonClose = (TextView) dialog.findViewById(R.id.btn_close);
		TextView dialogtext = (TextView) dialog.findViewById(R.id.tvDialogTitle);
		TextView dialogtext1 = (TextView) dialog.findViewById(R.id.tvDialogDetails);
		dialogtext.setText(msg1);
		dialogtext1.setText(msg2);
		dialog.show();
		dialogButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any exception here, such as a scan result with no extras, is caught and discarded, and
		// no message is shown.
		try {
			// Only a successful scan starts validation. A cancelled scan or any other request code
			// goes to the billing helper.
			if (requestCode == QRACT && resultCode == RESULT_OK) {

				progressDoalog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
				progressDoalog.setMessage(getResources().getString(R.string.qr_server_validation));
				progressDoalog.setTitle(getResources().getString(R.string.qr_code));
				progressDoalog.setCancelable(false);
				progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				// The extra is read before the spinner is shown. If data has no extras, the
				// exception fires before show and no spinner is left on screen.
				qrCodeVal = data.getExtras().getString("Scannedval");
				progressDoalog.show();
				Logger.d(TAG1, "QrScanvalue  " + qrCodeVal);
				// Sends the stored email and the scanned code for validation; the reply arrives as
				// a QR_VALIDATE broadcast.
				TLTServerHelper.getInstance().QrValidate(PersistentStoreHelper.getSubmittedEmail(),qrCodeVal, "dsat", 0);
			} else if (!InAppPurchaseHelper.getInstance().HandleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Logger.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}catch (Exception e){

		}
	}

	/**
	 * Reads the product id from the clicked view's tag; a view with no tag gives a null id.
	 */
	public void actionBtn1Month(View v) {
		String productID = (String) v.getTag();
		handleSubscriptionNew(productID);
	}

	public void actionBtnBack(View v) {

		onBackPressed();

	}

	/**
	 * Chooses which panel is visible from the stored subscription types and fills in the plan
	 * labels and the expiry text.
	 */
	private void updateTheUI() {

		// Radio button labels show the stored product price, falling back to the default text
		rbMonthly.setText(PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getString("com.escort.androidui.root.elmon002", CobraApplication.getAppContext().getString(R.string.inapp_1month)));
		rbYearly.setText(PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getString("com.escort.androidui.root.elyear002", CobraApplication.getAppContext().getString(R.string.inapp_12months)));

		SharedPreferences settings = CobraApplication.getAppContext().getSharedPreferences(SUBSCRIPTION_NEW, 0);
		// The set is null when no type has been stored. Calling contains on it then throws, and
		// the catch at the end shows the purchase panel.
		Set<String> mseetings = settings.getStringSet(SUBSCRIPTION_TYPE, null);
		SimpleDateFormat SubscriptionFormat;
		try {
			// Pattern gives a short month name, a two-digit day, a dot and a four-digit year,
			// using the default locale.
			SubscriptionFormat = new SimpleDateFormat("MMM dd.yyyy");
		} catch (Exception e) {
			return;
		}

		try {
			// Combined case: the monthlyDET entry together with any one of the other three types
			// shows a single expiry, the one from monthlyDET.
			if (mseetings.contains("monthlyDET") && (mseetings.contains("monthlySLVD") || mseetings.contains("annualSLVD") || mseetings.contains("QRsubscription"))) {

				llsubscribedinapp.setVisibility(LinearLayout.VISIBLE);
				llsubscribe.setVisibility(LinearLayout.GONE);
				llsubscribeddetector.setVisibility(View.GONE);

				// The stored text must be something Date(String) can parse. If it cannot, the
				// exception jumps to the catch, which shows the purchase panel.
				Date tempDate = new Date(settings.getString("monthlyDET", ""));
				// Puts the formatted date in place of the literal placeholder in the string
				// resource.
				tvexpirydate.setText(getString(R.string.inapp_textSubscribed2).replace("MMM DD.YYYY", SubscriptionFormat.format(tempDate)));

			} else {

				// Each entry sets all three panels and the expiry text again, so the last entry
				// visited wins. An empty set leaves the layout's default visibility.
				for (String id : mseetings) {

					// Maps the stored type name to a case number 0 to 3; any unknown name becomes
					// -1.
					int type;
					switch (id) {
						case "monthlySLVD":
							type = 0;
							break;

						case "annualSLVD":
							type = 1;
							break;

						case "monthlyDET":
							type = 2;
							break;

						case "QRsubscription":
							type = 3;
							break;

						default:
							type = -1;
							break;
					}
					switch (type) {
						case 0:

							llsubscribedinapp.setVisibility(LinearLayout.VISIBLE);
							llsubscribe.setVisibility(LinearLayout.GONE);
							llsubscribeddetector.setVisibility(View.GONE);
							tvexpirydate.setText(getString(R.string.inappexpire) + "\n" + SubscriptionExpirydate("monthlySLVD"));
							break;

						case 1:

							llsubscribedinapp.setVisibility(LinearLayout.VISIBLE);
							llsubscribe.setVisibility(LinearLayout.GONE);
							llsubscribeddetector.setVisibility(View.GONE);
							tvexpirydate.setText(getString(R.string.inappexpire) + "\n" + SubscriptionExpirydate("annualSLVD"));
							break;

						case 2:

							llsubscribedinapp.setVisibility(LinearLayout.VISIBLE);
							llsubscribe.setVisibility(LinearLayout.GONE);
							llsubscribeddetector.setVisibility(View.GONE);
							tvexpirydate.setText(getString(R.string.inappexpire) + "\n" + SubscriptionExpirydate("monthlyDET"));
							break;

						case 3:
							llsubscribedinapp.setVisibility(LinearLayout.VISIBLE);
							llsubscribe.setVisibility(LinearLayout.GONE);
							llsubscribeddetector.setVisibility(View.GONE);
							tvexpirydate.setText(getString(R.string.inappexpire) + "\n" + SubscriptionExpirydate("QRsubscription"));
							break;


						// An unknown type shows the purchase panel, but a known type visited later
						// in the loop overrides it.
						default:
							llsubscribedinapp.setVisibility(LinearLayout.GONE);
							llsubscribe.setVisibility(LinearLayout.VISIBLE);
							llsubscribeddetector.setVisibility(View.GONE);

							break;
					}

				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "updateTheUI: " + e.getMessage());
			llsubscribedinapp.setVisibility(LinearLayout.GONE);
			llsubscribe.setVisibility(LinearLayout.VISIBLE);
			llsubscribeddetector.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the stored text for the given type, or an empty string when there is no entry; it
	 * returns null only if reading the preferences throws.
	 */
	private String SubscriptionExpirydate(String type) {

		String date = null;

		try {

			SharedPreferences settings = CobraApplication.getAppContext().getSharedPreferences(SUBSCRIPTION_NEW, 0);

			date = settings.getString(type, "");

		} catch (Exception e) {
		}

		return date;
	}


	/**
	 * Swallows the exception raised when the spinner was never created.
	 */
	private void dissmissdialog() {

		try {
			progressDoalog.dismiss();
		} catch (Exception e) {

		}

	}

	/**
	 * Handles a validate or redeem reply. The result extra is a JSON string with "result",
	 * "subscriptions" and "message" keys. Example: {"result":"0","subscriptions":{"dsat":30}}
	 * gives date 30 and calls processQrscannerresult("0", 30, null, API).
	 */
	private void QrResult(Intent intent, int API) {

		// For redeem the spinner is closed at once. For validate it is closed only on failure,
		// because a successful validation goes on to Subscribe.
		if(API == QRREDEEM){
			dissmissdialog();
		}

		String result = null, message = null;

		if (intent.hasExtra("result")) {
			result = intent.getStringExtra("result");
		}
		Logger.d(TAG1, "API RESPONSE  " + API + " " + result);
		if (result != null) {
			Logger.d("QRResponse", result);
			// An empty result string is ignored: there is no dialog or toast, and during
			// validation the spinner stays up.
			if (!result.equals("")) {
				try {
					JSONObject jresponse = new JSONObject(result);
					JSONObject jsonsubscription = null;
					String response = null;

					int date = 0;
					if (jresponse.has("result")) {
						response = jresponse.getString("result");
					}

					if (jresponse.has("subscriptions")) {
						jsonsubscription = jresponse.getJSONObject("subscriptions");
					}
					if (jresponse.has("message")) {
						message = jresponse.getString("message");
					}

					// A reply without a "result" key makes this equals call throw, and the catch
					// shows the network error toast. A "0" reply also needs the subscriptions
					// object.
					if (response.equals("0")) {
						date = jsonsubscription.getInt("dsat");
					}

					if (response != null) {

						processQrscannerresult(response, date, message, API);
					}
				} catch (Exception e) {
					if(API == QRVALIDATE){
						dissmissdialog();
					}

					networkErrortoast();

				}
			}
		} else {

			// A broadcast with no result extra is treated as a network failure.
			if(API == QRVALIDATE){
				dissmissdialog();
			}

			if (result == null) {
				networkErrortoast();
			}
		}
	}

	/**
	 * Sends the redeem request with the stored email and the code kept from the scan; the reply
	 * arrives as QR_REDEEM.
	 */
	private void QrRedeemcall() {

		TLTServerHelper.getInstance().QrRedeem(PersistentStoreHelper.getSubmittedEmail(),qrCodeVal, "dsat", 0);

	}

	/**
	 * Turns a server result code into the next step. "0" on validate subscribes with the day
	 * count, and "0" on redeem shows the success dialog. "-2" uses the redeemed title; "-1", "-3"
	 * and any other code use the error title with the server's message.
	 */
	void processQrscannerresult(String response, int date, String message, int API) {
		String msg = null;

		if (API == QRREDEEM) {
			progressDoalog.cancel();
		}

		switch (response) {
			case "0":
				if (API == QRVALIDATE) {
					TLTServerHelper.getInstance().Subscribe("QRsubscription", date, qrCodeVal);
				} else if (API == QRREDEEM) {
					// The day count is formatted into the success string through the resource's
					// own format argument.
					msg = String.format(getString(R.string.qr_server_success, date));
					dialog(getApplicationContext(), R.string.qr_server_success_title, msg);


				}

				break;

			case "-1":
				dissmissdialog();
				dialog(getApplicationContext(), R.string.qr_server_subscription_Error, message);

				break;

			case "-3":
				dissmissdialog();
				dialog(getApplicationContext(), R.string.qr_server_subscription_Error, message);

				break;

			case "-2":
				dissmissdialog();
				dialog(getApplicationContext(), R.string.qr_server_redeemed_title, message);

				break;

			default:
				dissmissdialog();
				dialog(getApplicationContext(), R.string.qr_server_subscription_Error, message);

				break;
		}
	}

	private void registerReceiver() {

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				// All the Bluetooth actions simply re-run the state check, which also redraws the
				// panels.
				if (action.equals(BT_RADAR_CONNECTED.name())) {
					checkState();
				} else if (action.equals(BT_RADAR_DISCONNECTED.name())) {
					checkState();
				} else if (action.equals(BT_DEVICE_INFO_UPDATE.name())) {
					checkState();
				}  else if (action.equals(SUBSCRIPTION_REMAINING_DAYS_RCVD.name())) {
					getDaysFromIntent(intent);
					checkState();
					updateTheUI();

				} else if (action.equals(SUBSCRIPTION_RESPONSE_RECEIVED.name())) {
					updateTheUI();
				} else if (action.equals(QR_VALIDATE.name())) {
					QrResult(intent, QRVALIDATE);
				} else if (action.equals(QR_REDEEM.name())) {
					QrResult(intent, QRREDEEM);
				} else if (action.equals(NETWORK_ERROR.name())) {
					dissmissdialog();
					networkErrortoast();
				} else if (action.equals(QR_REDEEMPTION_CALL.name())) {
					// A redeem request is sent only after this broadcast arrives, never straight
					// after validation.
					QrRedeemcall();
				}

			}

		};

		// The filter must list every action handled above, or that action never reaches the
		// receiver.
		IntentFilter mIntentFilter = new IntentFilter(BT_RADAR_CONNECTED.name());
		mIntentFilter.addAction(BT_RADAR_DISCONNECTED.name());
		mIntentFilter.addAction(BT_DEVICE_INFO_UPDATE.name());
		mIntentFilter.addAction(SUBSCRIPTION_REMAINING_DAYS_RCVD.name());
		mIntentFilter.addAction(SUBSCRIPTION_RESPONSE_RECEIVED.name());
		mIntentFilter.addAction(QR_VALIDATE.name());
		mIntentFilter.addAction(QR_REDEEM.name());
		mIntentFilter.addAction(QR_REDEEMPTION_CALL.name());
		mIntentFilter.addAction(NETWORK_ERROR.name());
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);

	}

	/**
	 * Shows a long toast about the network error; an exception while showing it is discarded.
	 */
	private void networkErrortoast() {
		try {

			Logger.d(TAG1, "networkErrortoast");
			Toast.makeText(this, getResources().getString(R.string.no_network_error_1), Toast.LENGTH_LONG).show();

		} catch (Exception e) {

		}
	}

	/**
	 * Branches are checked in priority order. A connected device that carries an automatic
	 * subscription wins first, then the subscription flag while the subscription has not expired,
	 * then a device never paired together with an expired subscription. When none match, mState
	 * keeps its previous value.
	 */
	private void checkState() {


		// A stored Bluetooth connect timestamp of zero means no device has ever connected.
		boolean wasEverPaired = PersistentStoreHelper.getBTConnectTimeStamp() != 0;
		boolean isSubscriptionExpired = SubscriptionManager.isPaidSubscriptionGoogleStateExpired();

		boolean isPaired = BTData.isDeviceWithAutomaticSubscriptionConnected();

		if (isPaired) {

			mState = State.IS_PAIRED;

		} else if (mHasSubscription && !isSubscriptionExpired) {

			mState = State.HAS_SUBSCRIPTION;

		}
		else if (!wasEverPaired && isSubscriptionExpired) {

			mState = State.NO_SUBSCRIPTION;

		}


		Logger.d(TAG, "CL: isPaired (with device with auto-subscription) = " + isPaired);
		Logger.d(TAG, "CL: isPaired = " + BTData.isDeviceConnected());

		Logger.d(TAG, "CL: hasSubscription = " + mHasSubscription);
		Logger.d(TAG, "CL: wasEverPaired = " + wasEverPaired);
		Logger.d(TAG, "CL: isUnknownSubscription = " + SubscriptionManager.isPaidSubscriptionGoogleUnknown());
		Logger.d(TAG, "CL: isNoneSubscription = " + SubscriptionManager.isPaidSubscriptionGoogleNone());

		Logger.d(TAG, "CL: mState = " + mState);

		// The panels are redrawn on every call, whatever state was chosen.
		updateTheUI();
	}

	private void getDaysFromIntent(Intent intent) {

		if (intent == null) {
			return;
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

	}

	private void getRemainingDaysFromIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

	}

}
