/*
 * Lets the user request a password reset for an email address. The submit button runs
 * submitForgotPW, which validates the address through EmailRegistrationManager, shows a spinner
 * and sends the request. The reply comes back only as a local FORGOTPW_RESULT broadcast, which
 * localBluetoothReceiver handles by closing the spinner and then either leaving the screen or
 * showing an error in tvFPFailed. The red error state (red text, red starred hint, visible failure
 * label) is shared by the submit path, the text watcher and the save/restore pair. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.dorneRa.screens;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.avacata.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.custom.CustomFontTextView;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    /**
     * Bundle keys written by onSaveInstanceState and read back by initEditTexts, so the error
     * display survives the activity being recreated.
     */
    private static final String EmailWrongKey = "EmailWrongKey";
    private static final String SubscriptTvTextKey = "SubscriptTvTextKey";
    private static final String EmailNoTextKey = "EmailNoTextKey";

    EditText etforgotPWEmail;
    CustomFontTextView tvFPFailed;
    private TextView tvSubscriptToCobra;
    /**
     * When true, the next beforeTextChanged only clears this flag and does not reset the text
     * color or hide the failure label, so one text change after a restore leaves the red state in
     * place.
     */
    boolean EmailwasJustSetRed = false;
    int redColor;
    Button btnSubmit;
    ProgressDialog dialog = null;
    /**
     * Set true by the first text change after a failure is shown, and reset to false by
     * submitForgotPW whenever it shows the email failure message.
     */
    boolean etEmailEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The factory is set before super.onCreate because a LayoutInflater accepts only one
        // factory and AppCompat installs its own during super.onCreate.
        final Typeface fontmedium = TypefaceManager.typeface_rooboto_medium(this);
        // Apply the medium font to inflated buttons and edit texts
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Views other than Button and EditText are returned unchanged; a null result lets
                // the inflater create the view itself.
                View v = Utility.tryInflate(name, context, attrs);
                if (v instanceof Button)
                    ((Button) v).setTypeface(fontmedium);
                if (v instanceof EditText)
                    ((EditText) v).setTypeface(fontmedium);

                return v;
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        bindIDs();
        setToolbar();
        initEditTexts(savedInstanceState);
        // Registered before any submit can happen, so the reply to a request cannot arrive
        // unheard. It uses the same application-context manager that onDestroy unregisters from.
        IntentFilter localFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.FORGOTPW_RESULT.name());
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).registerReceiver(localBluetoothReceiver, localFilter);

        Log.e("DevLog", "" + localFilter.getAction(0));
        tvSubscriptToCobra = (TextView) findViewById(R.id.tvSubscriptToCobra);
        tvSubscriptToCobra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support link opens in whichever app handles ACTION_VIEW for that URL.
                String url = getResources().getString(R.string.support_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    private void bindIDs() {
        etforgotPWEmail = (EditText) findViewById(R.id.etforgotPWEmail);
        tvFPFailed = (CustomFontTextView) findViewById(R.id.tvFPFailed);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // The label is upper-cased in code rather than taken from the resource as written.
        btnSubmit.setText(getResources().getString(R.string.button_submit).toUpperCase());
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForgotPW();

            }
        });
    }

    private void setToolbar() {
        // redColor is cached here and read by submitForgotPW, so setToolbar has to run before the
        // first submit.
        redColor = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.my_toolbar);
        CustomTextviewRobotoMedium tv_title = (CustomTextviewRobotoMedium) toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = (ImageView) toolbar.findViewById(R.id.toolbarBack);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_title.setText(getResources().getString(R.string.forgotPasswordTitle));

        setSupportActionBar(toolbar);
        // The default title and home icon are cleared so only the custom toolbar_title text and
        // the back image show.
        getSupportActionBar().setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

    }

    void submitForgotPW() {

        try {
            // Any failure while hiding the keyboard is ignored so validation still runs.
            AppHelper.hideKeyboard();
        } catch (Exception e) {

        }

        // The code is compared against EMAIL_VALID, -1 and EMAIL_FAILED. A valid result still
        // continues into the -1 / else checks below.
        int validEmaielResult = EmailRegistrationManager.getInstance().validateEmail(etforgotPWEmail.getText().toString());
        if (validEmaielResult == ConstantCodes.EmailValidationResult.EMAIL_VALID.getResult()) {
            tvFPFailed.setVisibility(View.GONE);
            // The spinner cannot be dismissed by touching outside it; only the broadcast receiver
            // closes it.
            dialog = new ProgressDialog(this, 2);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog != null)
                dialog.show();

            // The outcome of this request is handled only in localBluetoothReceiver.
            EmailRegistrationManager.getInstance().submitForgotPasswordData(etforgotPWEmail.getText().toString());
        }

        // A result of -1 gets the required-field treatment: a red "*" hint and the
        // SubscriptionCheckFields message. Every other result falls to the else branch.
        if (validEmaielResult == -1) {
            EmailwasJustSetRed = false;
            etforgotPWEmail.setHint("*" + getResources().getString(R.string.email));
            etforgotPWEmail.setHintTextColor(redColor);
            tvFPFailed.setText(getString(R.string.SubscriptionCheckFields));
            tvFPFailed.setVisibility(View.VISIBLE);
        } else {
            // Example: submitting "abc" with an EMAIL_FAILED result turns the text red, shows
            // emailFailed and clears etEmailEdited. Typing one character then restores white text,
            // hides the label and sets etEmailEdited again. An empty field gets the red starred
            // hint instead of red text.
            if ((etEmailEdited == false) || validEmaielResult == ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) {
                etEmailEdited = false;
                if (etforgotPWEmail.getText().length() > 0)
                    etforgotPWEmail.setTextColor(redColor);
                else {
                    EmailwasJustSetRed = false;
                    etforgotPWEmail.setHint("*" + getResources().getString(R.string.email));
                    etforgotPWEmail.setHintTextColor(redColor);
                }
                tvFPFailed.setText(getString(R.string.emailFailed));
                tvFPFailed.setVisibility(View.VISIBLE);
            }

        }
    }

    private void initEditTexts(final Bundle savedInstanceState) {

        // The touch listener re-enables focus. Returning false lets normal touch handling, such as
        // cursor placement and the keyboard, continue.
        etforgotPWEmail.clearFocus();
        etforgotPWEmail.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                etforgotPWEmail.setFocusable(true);
                etforgotPWEmail.setFocusableInTouchMode(true);
                return false;
            }
        });
        etforgotPWEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // White is the normal text color. Any edit clears the error look unless a restore
                // just set the text red.
                if (EmailwasJustSetRed == false) {
                    etforgotPWEmail.setTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.White));
                    tvFPFailed.setVisibility(View.GONE);
                } else
                    EmailwasJustSetRed = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the first edit after a failure hides the label and marks the field edited.
                if (etEmailEdited == false) {
                    etEmailEdited = true;
                    tvFPFailed.setVisibility(View.GONE);
                }
                //back to normal color
                if (editable.length() > 0) {
                    etforgotPWEmail.setHintTextColor(ContextCompat.getColor(CobraApplication.currentContext, R.color.LightGrey));
                    etforgotPWEmail.setHint(getResources().getString(R.string.email));
                }
            }
        });

        // Each key mirrors what onSaveInstanceState wrote: failure label text, red empty-field
        // hint, or red entered text.
        if (savedInstanceState != null) {
            int red = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);

            if (savedInstanceState.containsKey(SubscriptTvTextKey)) {
                tvFPFailed.setText(savedInstanceState.getCharSequence(SubscriptTvTextKey));
                tvFPFailed.setVisibility(View.VISIBLE);
            }

            // The red hint is only re-applied if the field is empty at this point in onCreate.
            if (savedInstanceState.containsKey(EmailNoTextKey)) {
                if (etforgotPWEmail.getText().toString().length() == 0) {
                    etforgotPWEmail.setHint("*" + getResources().getString(R.string.email));
                    etforgotPWEmail.setHintTextColor(red);
                }
            }

            // Setting the flag makes the next beforeTextChanged keep this red color instead of
            // resetting it to white.
            if (savedInstanceState.containsKey(EmailWrongKey)) {
                if (etforgotPWEmail.getText().toString().length() >= 0) {
                    EmailwasJustSetRed = true;
                    etforgotPWEmail.setTextColor(red);
                }

            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        int red = ContextCompat.getColor(CobraApplication.currentContext, R.color.Red);

        // Only a visible label is saved, so on restore it is always shown.
        if (tvFPFailed.getVisibility() == View.VISIBLE)
            outState.putCharSequence(SubscriptTvTextKey, tvFPFailed.getText());

        // At most one of the two flags is saved. Red text with content takes priority; otherwise a
        // red hint is recorded. Both checks compare exact color ints against Red.
        if (etforgotPWEmail.getText().length() > 0 && etforgotPWEmail.getCurrentTextColor() == red) {
            outState.putBoolean(EmailWrongKey, true);
        } else if (etforgotPWEmail.getCurrentHintTextColor() == red)
            outState.putBoolean(EmailNoTextKey, true);


        super.onSaveInstanceState(outState);
    }

    /**
     * Handles the reset reply. A missing "result" extra only closes the spinner, and an empty
     * string shows no_network_error. JSON with "result":"true" shows a toast, clears the field and
     * closes the screen. Any other result shows element 1 of the "error" array; for example,
     * {"result":"false","error":[3,"Unknown email"]} shows "Unknown email".
     */
    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String broadcastType = intent.getAction();
            if (broadcastType.equals(ConstantCodes.CobraInternalMessages.FORGOTPW_RESULT.name())) {

                // The spinner is closed first, so it goes away whatever the response contains.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                String response = null;

                if (intent.hasExtra("result")) {
                    response = intent.getStringExtra("result");
                }

                if (response != null) {
                    if (!response.equals("")) {

                        try {
                            JSONObject res = new JSONObject(response);
                            String result = null;
                            if (res.has("result"))
                                result = res.getString("result");
                            if (result != null) {
                                if (result.equals("true")) {
                                    Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.passwordReset), Toast.LENGTH_LONG).show();
                                    tvFPFailed.setVisibility(View.GONE);
                                    etforgotPWEmail.setText("");
                                    // Leaving here goes through the overridden onBackPressed, so
                                    // the screen closes with the slide animation.
                                    onBackPressed();
                                } else {
                                    JSONArray error = res.getJSONArray("error");
                                    String errorString = error.getString(1);
                                    tvFPFailed.setText(errorString);
                                    // The flag is cleared so the next edit resets the text color
                                    // and hides this message.
                                    EmailwasJustSetRed = false;
                                    tvFPFailed.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        tvFPFailed.setText(getResources().getString(R.string.no_network_error));
                        EmailwasJustSetRed = false;
                        tvFPFailed.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing uses the leftto/right animations instead
        // of the default one.
        overridePendingTransition(R.anim.leftto, R.anim.right);
        finish();

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same application-context manager used in onCreate, so the receiver
        // stops getting broadcasts once the activity is gone.
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(localBluetoothReceiver);
        super.onDestroy();
    }
}
