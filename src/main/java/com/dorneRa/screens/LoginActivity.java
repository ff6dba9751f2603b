package com.dorneRa.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.R;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.RegistrationManager;

/**
 * Login with e-mail and password. The request goes through EmailRegistrationManager, and the
 * answer comes back as a LOGIN_RESULT local broadcast whose "result" extra is null on a network
 * failure. Extras "username" and "password" (from CobraMainActivity) prefill and submit the form.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Last submitted credentials; EmailRegistrationManager reads them for account updates.
     */
    public static String username, password;

    EditText etLoginEmail, etLoginPassword;
    TextView tvLoginFailed;
    ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolbar();

        etLoginEmail = (EditText) findViewById(R.id.etLoginEmail);
        etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);
        tvLoginFailed = (TextView) findViewById(R.id.tvLoginFailed);

        ((CheckBox) findViewById(R.id.cbShowPassword)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etLoginPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                etLoginPassword.setSelection(etLoginPassword.getText().length());
            }
        });

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setText(getResources().getString(R.string.login).toUpperCase());
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        findViewById(R.id.tvForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CobraApplication.getAppContext(), ForgotPasswordActivity.class));
                overridePendingTransition(R.anim.rightto, R.anim.left);
            }
        });

        findViewById(R.id.tvRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CobraApplication.getAppContext(), EmailRegistrationActivity.class));
                overridePendingTransition(R.anim.rightto, R.anim.left);
                finish();
            }
        });

        IntentFilter localFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.LOGIN_RESULT.name());
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).registerReceiver(loginReceiver, localFilter);

        // Credentials handed over by the caller are filled in and submitted at once.
        String uname = getIntent().getStringExtra("username");
        String pwd = getIntent().getStringExtra("password");
        if (uname != null && uname.length() > 0 && pwd != null && pwd.length() > 0) {
            etLoginEmail.setText(uname);
            etLoginPassword.setText(pwd);
            submitLogin();
        }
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
        tv_title.setText(getResources().getString(R.string.login_title));

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    void submitLogin() {
        String email = etLoginEmail.getText().toString().trim();
        String pwd = etLoginPassword.getText().toString();

        int result = EmailRegistrationManager.getInstance().validateLoginUserData(email, pwd);
        // validateLoginUserData only checks for empty fields; the address format is checked as
        // on the forgot-password screen.
        if (result == ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult()
                && EmailRegistrationManager.getInstance().validateEmail(email) == ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) {
            result = ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
        }

        if (result == ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult()) {
            tvLoginFailed.setVisibility(View.GONE);
            username = email;
            password = pwd;

            dialog = new ProgressDialog(this, 2);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            EmailRegistrationManager.getInstance().collectLoginResult(email, pwd, RegistrationManager.getAID());
        } else if (result == ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult()) {
            if (email.length() == 0 && pwd.length() == 0)
                showError(getString(R.string.emailPasswordFailed));
            else
                showError(getString(R.string.emailFailed));
        } else if (result == ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult()) {
            showError(getString(R.string.passwordFailed));
        }
    }

    private void showError(String text) {
        tvLoginFailed.setText(text);
        tvLoginFailed.setVisibility(View.VISIBLE);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConstantCodes.CobraInternalMessages.LOGIN_RESULT.name().equals(intent.getAction()))
                return;

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String response = intent.getStringExtra("result");

            if (response == null) {
                showError(getString(R.string.no_network_error));
            } else if (response.contains("true")) {
                // Same test TLTServerHelper uses to accept the login.
                goHomeSignedIn(LoginActivity.this);
            } else {
                showError(getString(R.string.passwordFailedLogin));
            }
        }
    };

    /** Stores the signed-in flags and opens the home screen (the map when it is available). */
    static void goHomeSignedIn(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(CobraMainActivity.FIRST_BOOTUP, MODE_PRIVATE).edit();
        editor.putInt(CobraMainActivity.ISLOGIN, 1);
        editor.putInt(CobraMainActivity.ISSKIPPED, 0);
        editor.commit();

        Intent home;
        if (CobraApplication.sharedInstance().isMapAvailable.get()) {
            home = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
        } else {
            home = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
        }
        activity.startActivity(home);
        activity.overridePendingTransition(R.anim.rightto, R.anim.left);
        activity.finish();
    }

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
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(loginReceiver);
    }
}
