/*
 * Screen of rows that each hand off to another app or page through implicit intents: social
 * profiles, a feedback email, the newsletter, a store rating and a text share. onCreate registers
 * every row with this activity, and onClick dispatches on the row's view id to one helper per row.
 * Page addresses come from socialurl.Companion. The Facebook link is chosen by getFacebookPageURL
 * from the installed app's version, with a web fallback.
 */
package com.dorneRa.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorneRa.Helper.socialurl;
import com.dorneRa.R;
import com.dorneRa.custom.CustomTextviewRobotoMedium;

public class SocialActivity extends AppCompatActivity implements View.OnClickListener  {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sociallayout);

        // These rows are local because they are only needed to register the click listener.
        LinearLayout lltwitter,llyoutube, llfacebook, llfeedback, llnewsletter, llrating, llshare;

        Toolbar toolbar = findViewById(R.id.toolbardevice);
        CustomTextviewRobotoMedium logo = toolbar.findViewById(R.id.toolbar_title);
        ImageView img_back_button=toolbar.findViewById(R.id.toolbarBack);
        img_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through onBackPressed, so it behaves the same as the system
                // back key.
                onBackPressed();
            }
        });
        logo.setText(getResources().getString(R.string.social));

        lltwitter = (LinearLayout) findViewById(R.id.lltwitter);
        llfacebook = (LinearLayout) findViewById(R.id.llfacebook);
        llfeedback = (LinearLayout) findViewById(R.id.llfeeedback);
        llnewsletter = (LinearLayout) findViewById(R.id.llnewsletter);
        llrating = (LinearLayout) findViewById(R.id.llrating);
        llshare = (LinearLayout) findViewById(R.id.llshare);
        llyoutube = (LinearLayout) findViewById(R.id.llyoutube);
        lltwitter.setOnClickListener(this);
        llyoutube.setOnClickListener(this);
        llfacebook.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llnewsletter.setOnClickListener(this);
        llrating.setOnClickListener(this);
        llshare.setOnClickListener(this);

    }



    @Override
    public void onClick(View view) {
        // Dispatches on the clicked row's id; any id not listed here is ignored.
        switch (view.getId()) {
            case R.id.lltwitter:
                String msg = getString(R.string.social_twitter);
                twittercall();

                break;
            case R.id.llyoutube:
                msg = getString(R.string.social_youtube);
               youtube();

                break;
            case R.id.llfacebook:
                msg = getString(R.string.social_facebook);
                fbcall();
                break;

            case R.id.llfeeedback:
                msg = getString(R.string.social_feedback);
                feedback(getString(R.string.social_mail_subject), getString(R.string.social_mail_body));
                break;

            case R.id.llnewsletter:
                msg = getString(R.string.social_newsletter);
                newsletter();
                break;

            case R.id.llrating:
                msg = getString(R.string.social_rating);
                rating();
                break;

            case R.id.llshare:
                msg = getString(R.string.social_share);
                share();
                break;

        }
    }

    void twittercall() {

        // No exception is caught here, so the link opens only if some app handles ACTION_VIEW for
        // it.
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(socialurl.Companion.getTwiTTER_URL()));
        startActivity(viewIntent);
    }

    void youtube() {

        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(socialurl.Companion.getYOUTUBE_URL()));
        startActivity(viewIntent);
    }

    void fbcall() {
        try {
            // If starting the app link fails, the catch opens the plain web link from the string
            // resources instead.
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(getFacebookPageURL(this)));
            startActivity(viewIntent);
        }
        catch(Exception e)
        {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.social_facebook_link)));
            startActivity(viewIntent);
        }
    }

    void feedback(String subject, String body) {
        Intent emailIntent = new Intent("android.intent.action.VIEW");
        // Subject and body are placed into the mailto query exactly as passed in, so a mail app
        // can prefill both fields.
        Uri data = Uri.parse("mailto:feedback@support.example?subject=" + subject + "&body=" + body);
        emailIntent.setData(data);
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // No email app installed: nothing opens.
        }
    }

    void newsletter() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(socialurl.Companion.getNEWS_LATER()));
        startActivity(intent);
    }

    void rating() {
        // The market scheme opens the store app's page for this package id. The flags open that
        // page as its own task, kept out of history.
        Uri uri = Uri.parse("market://details?id=" + "com.escort.androidui.root");
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Used when no app handles the market scheme: the same package page is opened on the
            // store's website.
            startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "com.escort.androidui.root")));
        }
    }

    void share() {

        // ACTION_SEND with text/plain lets the user pick any app that accepts shared text. The
        // message embeds the store page address.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        String text = "Hey check out my app at: http://play.google.com/store/apps/details?id=" + "com.escort.androidui.root";
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.setType("text/plain");
        startActivity(i);
    }

    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + socialurl.Companion.getFACEBOOK_URL();
            } else {
                return "fb://page/" + socialurl.Companion.getFACEBOOK_PAGE_ID();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return socialurl.Companion.getFACEBOOK_URL(); //normal web url
        }
    }


}
