package com.dorneRa.screens;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.RegistrationManager;

/**
 * New account by e-mail. The request goes through EmailRegistrationManager, and the answer comes
 * back as a REGISTRATION_RESULT local broadcast with the boolean extra "isRegister".
 */
public class EmailRegistrationActivity extends AppCompatActivity {

    EditText etRegEmail, etRegPassword, etRegConfirmPassword, etRegFirstName, etRegLastName;
    CheckBox cbEnableEmails;
    TextView tvRegFailed;
    ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_registration);
        setToolbar();

        etRegEmail = (EditText) findViewById(R.id.etRegEmail);
        etRegPassword = (EditText) findViewById(R.id.etRegPassword);
        etRegConfirmPassword = (EditText) findViewById(R.id.etRegConfirmPassword);
        etRegFirstName = (EditText) findViewById(R.id.etRegFirstName);
        etRegLastName = (EditText) findViewById(R.id.etRegLastName);
        cbEnableEmails = (CheckBox) findViewById(R.id.cbEnableEmails);
        tvRegFailed = (TextView) findViewById(R.id.tvRegFailed);

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setText(getResources().getString(R.string.register).toUpperCase());
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        IntentFilter localFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.REGISTRATION_RESULT.name());
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).registerReceiver(registrationReceiver, localFilter);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        TextView tv_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = (ImageView) toolbar.findViewById(R.id.toolbarBack);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_title.setText(getResources().getString(R.string.register_title));

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    void submitRegistration() {
        String email = etRegEmail.getText().toString().trim();
        String pwd = etRegPassword.getText().toString();
        String confirm = etRegConfirmPassword.getText().toString();
        String first = etRegFirstName.getText().toString().trim();
        String last = etRegLastName.getText().toString().trim();

        int result = EmailRegistrationManager.getInstance().validateUserData(email, pwd, confirm, first, last);

        if (result == ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult()) {
            tvRegFailed.setVisibility(View.GONE);

            dialog = new ProgressDialog(this, 2);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            EmailRegistrationManager.getInstance().collectRegistrationResult(email, pwd, first, last,
                    RegistrationManager.getAID(), cbEnableEmails.isChecked());
        } else if (result == ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) {
            showError(getString(R.string.emailFailed));
        } else if (result == ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult()
                || result == ConstantCodes.EmailValidationResult.CONFIRM_PASSWORD.getResult()) {
            showError(getString(R.string.passwordFailed));
        } else if (result == -1) {
            showError(getString(R.string.passwordsDiffer));
        } else {
            // first or last name missing
            showError(getString(R.string.SubscriptionCheckFields));
        }
    }

    private void showError(String text) {
        tvRegFailed.setText(text);
        tvRegFailed.setVisibility(View.VISIBLE);
    }

    private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConstantCodes.CobraInternalMessages.REGISTRATION_RESULT.name().equals(intent.getAction()))
                return;

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (intent.getBooleanExtra("isRegister", false)) {
                LoginActivity.goHomeSignedIn(EmailRegistrationActivity.this);
            } else {
                showError(getString(R.string.registrationFailed));
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The intro screen finished itself when it opened this one, so Back returns to it.
        startActivity(new Intent(CobraApplication.getAppContext(), IntroScreenActivity.class));
        overridePendingTransition(R.anim.leftto, R.anim.right);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(registrationReceiver);
    }
}
