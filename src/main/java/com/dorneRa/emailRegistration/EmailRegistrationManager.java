/*
 * Validates registration, login and email input into integer result codes, records submitted
 * credentials in PersistentStoreHelper, and forwards registration, login, account-update,
 * user-information and forgot-password requests to the TLTServerHelper singleton. Each collect
 * method clears its submitted flag first. It then stores the values and calls the matching submit
 * method, which sends only while that same flag is false.
 */
package com.dorneRa.emailRegistration;

import android.util.Patterns;

import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

public class EmailRegistrationManager
{
    private static EmailRegistrationManager _instance = null;
    private String TAG = "EmailRegistrationManager";

    public static EmailRegistrationManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new EmailRegistrationManager();
        }
        return _instance;
    }

    /**
     * Checks run in a fixed order and the first failure decides the code: first name, last name,
     * email, password, confirmation, then equality. So an empty first name with a bad email yields
     * FIRST_NAME_FAILED, "abc12" as password gives PASSWORD_FAILED, and two valid but different
     * passwords give -1. A null argument that reaches its check throws on length().
     */
    public int validateUserData(String email, String password, String passwordConfirm, String firstName, String lastName) {
        int result = ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult();
        if(firstName.length() == 0) {
            result = ConstantCodes.EmailValidationResult.FIRST_NAME_FAILED.getResult();
        }
        else if(lastName.length() == 0) {
            result = ConstantCodes.EmailValidationResult.LAST_NAME_FAILED.getResult();
        }
        else if(email.length()<=2 || !emailIsValid(email) ) {
            result = ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
        }
        else if(password.length() == 0 || password.length()<6) {
            result = ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult();
        }
        else if(passwordConfirm.length() ==0 || passwordConfirm.length()<6) {
            result = ConstantCodes.EmailValidationResult.CONFIRM_PASSWORD.getResult();
        }
        else if(!password.equals(passwordConfirm)) {
            // passwords do not match
            result = -1;
        }
        return result;
    }

    /**
     * Only presence is checked, email before password, with no format or length rule, so "x" and
     * "1" pass with PASSWORD_VALID.
     */
    public int validateLoginUserData(String email, String password) {
        int result = ConstantCodes.EmailValidationResult.PASSWORD_VALID.getResult();
        if(email==null || email.length() == 0 ) {
            result = ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
        }
        else if(password==null || password.length() == 0) {
            result = ConstantCodes.EmailValidationResult.PASSWORD_FAILED.getResult();
        }

        return result;
    }

    /**
     * An empty string returns -1, kept apart from EMAIL_FAILED, which covers 1- or 2-character
     * strings and pattern failures such as "user@".
     */
    public int validateEmail(String email)
    {
        int result = ConstantCodes.EmailValidationResult.EMAIL_VALID.getResult();

        if (email.length()==0)
        {
            // empty email
            result = -1;
        }
        else if(email.length()<=2 || ( !emailIsValid(email) ) )
        {
            result = ConstantCodes.EmailValidationResult.EMAIL_FAILED.getResult();
        }

        return result;
    }

    /**
     * Clearing the user-data flag first lets the gate in submitCollectedRegistrationUserData pass,
     * so the registration query follows the stored values.
     */
    public void collectRegistrationResult(String email, String password, String username, String last_name, String aid, Boolean enableEmails)
    {
        PersistentStoreHelper.setUserDataSubmited(false);
        Logger.d("setSubmittedEmail", "Emailregistration "+ email);
        PersistentStoreHelper.setSubmittedEmail(email);
        PersistentStoreHelper.setLoginSubmittedPassword(password);
        PersistentStoreHelper.setAID(aid);
        PersistentStoreHelper.setSubmittedRcvUpdatesOption(enableEmails);
        submitCollectedRegistrationUserData(email, password, username, last_name, aid, enableEmails);
    }

    /**
     * Also fills LoginActivity's static credentials, which submitAccountUpdateData reuses, and
     * clears the login flag so submitLoginCollectedUserData sends the query.
     */
    public void collectLoginResult(String email, String password, String aid)
    {
        PersistentStoreHelper.setLoginDataSubmitted(false);
        Logger.d("setSubmittedEmail", "Emailregistration 1 "+ email);
        PersistentStoreHelper.setSubmittedEmail(email);
        PersistentStoreHelper.setLoginSubmittedPassword(password);
        PersistentStoreHelper.setAID(aid);
        LoginActivity.username = email;
        LoginActivity.password = password;
        Logger.i("TLTServerHelper", "collectLoginResult"+email);
        submitLoginCollectedUserData( email, password);

    }

    /**
     * Shares the user-data flag with registration, so nothing is sent once that flag is true.
     */
    public void submitCollectedUserData(String pin, String carYear, String aid, Boolean enableEmails)
    {
        if (!PersistentStoreHelper.getUserDataSubmited())
        {
            TLTServerHelper.getInstance().UserInformationQuery(aid, pin, carYear, enableEmails);
        }
    }

    public void submitCollectedRegistrationUserData(String email, String password, String username, String last_name, String aid, Boolean enableEmails)
    {
        if (!PersistentStoreHelper.getUserDataSubmited())
        {
            TLTServerHelper.getInstance().UserRegistrationQuery(email, password, username, last_name, aid, enableEmails);
        }
    }

    public void submitAccountUpdateData(boolean enableEmails)
    {

        // If either static credential is null, both are reloaded from the persistent store before
        // the update query.
        if(LoginActivity.username==null || LoginActivity.password==null){
            LoginActivity.username = PersistentStoreHelper.getSubmittedEmail();
            LoginActivity.password = PersistentStoreHelper.getLoginSubmittedPassword();
        }

        TLTServerHelper.getInstance().MyAccountUpdateQuery( enableEmails);
    }

   public void submitLoginCollectedUserData(String email, String password)
    {
        if (!PersistentStoreHelper.getLoginDataSubmitted())
        {
            TLTServerHelper.getInstance().UserLoginQuery(email, password);
        }
    }

    public void submitForgotPasswordData(String email)
    {
        TLTServerHelper.getInstance().ForgotPasswordQuery(email+":0");
    }

    private boolean emailIsValid(String email)
    {
        // The whole string must match Android's EMAIL_ADDRESS pattern, not just a part of it.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
