/*
 * Shows the terms-of-use screen. Accepting it opens the intro carousel with a first-launch extra,
 * stores a first-launch marker in the "FirstBootup" preferences and closes this screen. Before the
 * superclass creates the activity, onCreate installs a layout inflater factory that gives every
 * inflated Button the regular Roboto typeface.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.utils.Utility;

public class LegalDisclaimer extends AppCompatActivity{
    private Button mAccept;
    SharedPreferences.Editor editor;
    /**
     * Sets the content view here, so it runs after the font factory and super.onCreate are in
     * place.
     */
    private void initializeControl() {
        setContentView(R.layout.legal_disclaimer);
        mAccept = (Button) findViewById(R.id.bLDAccept);
        setToolbar();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = getSharedPreferences("FirstBootup", 0);
        editor = prefs.edit();
        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(CobraApplication.getAppContext(),IntroScreenActivity.class);
                mainIntent.putExtra("FIRST_TIME_LAUNCH",true);
                startActivity(mainIntent);
                // commit writes synchronously, so the marker is on disk before finish returns
                // control.
                editor.putInt("isthisfirstlaunch", 1);
                editor.commit();
                finish();
            }
        });
    }

    /**
     * The title goes into the custom toolbar view while the action bar title and home icon are
     * cleared, so only the custom title and back icon show. The back icon routes through
     * onBackPressed.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_legal);
        CustomTextviewRobotoMedium title = (CustomTextviewRobotoMedium) toolbar.findViewById(R.id.toolbar_title);
        ImageView backbtn = (ImageView) toolbar.findViewById(R.id.toolbarBack);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LegalDisclaimer.this.onBackPressed();
            }
        });

        title.setText(getResources().getString(R.string.terms_of_use));

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    /**
     * Clears the click listener, which holds a reference to this activity, and the button field.
     */
    private void nullifyResources() {
        mAccept.setOnClickListener(null);
        mAccept = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Typeface font = TypefaceManager.typeface_roboto_regular(this);
        // Installed before super.onCreate so it is in place before AppCompat tries to add its own
        // factory; a LayoutInflater accepts only one factory.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = Utility.tryInflate(name, context, attrs);
                // Only Button instances get the font; any other view is returned exactly as
                // tryInflate produced it.
                if (view instanceof Button) {
                    ((Button)view).setTypeface(font);
                }
                return view;
            }
        });
        super.onCreate(savedInstanceState);
        initializeControl();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nullifyResources();
        System.gc();
    }
}
