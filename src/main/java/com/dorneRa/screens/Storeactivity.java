/*
 * Shows a store web page inside an embedded WebView under a custom toolbar whose back icon
 * finishes the screen. onCreate prepares the progress bar, calls initWebView to install the
 * clients, settings and touch filter, and only then loads the start page, so the first load
 * already reports progress and keeps link taps inside the view. Navigation stays in the same
 * WebView, the bar follows load progress and hides at completion, and touches with more than one
 * pointer are consumed so they never reach the page.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dorneRa.R;

public class Storeactivity extends AppCompatActivity {

    WebView wvtutorial = null;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the tutorialactivity layout, which supplies the wvtutorial WebView and
        // progressBar ids looked up below.
        setContentView(R.layout.tutorialactivity);




        wvtutorial = findViewById(R.id.wvtutorial);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.SkyBlue)));

        initWebView();
        wvtutorial.loadUrl("https://www.shop.example/");

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewActional = inflater.inflate(R.layout.settings_toolbar, null,false);
        TextView t =  viewActional.findViewById(R.id.toolbar);
        t.setText(getString(R.string.txtStore));
        ImageView m =  viewActional.findViewById(R.id.settings_info_icon);
        // The shared toolbar's info icon is hidden on this screen, leaving the title and the back
        // icon.
        m.setVisibility(View.GONE);
        // getSupportActionBar() returns null when the theme provides no action bar, so these calls
        // rely on the activity's theme having one.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(viewActional);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().getCustomView().findViewById(R.id.settings_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
    private void initWebView() {
        wvtutorial.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once progress reaches 100 the bar is hidden; it is shown again while a later
                // page loads.
                progressBar.setMax(100);
                // setMax is repeated on every callback so the scale stays 0 to 100; a report of 40
                // fills 40% of the bar and leaves it visible.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        wvtutorial.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Invalidating the options menu on start, finish and error makes the framework
                // rebuild it for each page change.
                invalidateOptionsMenu();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation in this WebView
                // instead of handing it to another app.
                wvtutorial.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                invalidateOptionsMenu();
            }
        });

        //Clear all cache
        wvtutorial.clearCache(true);
        // clearCache(true) deletes disk files as well as memory cache, and this runs before the
        // first load, so each launch refetches the page.
        wvtutorial.clearHistory();

        //Other web setting
        wvtutorial.getSettings().setJavaScriptEnabled(true);
        wvtutorial.setHorizontalScrollBarEnabled(false);

        //Swallow multi-touch gestures
        wvtutorial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event before the WebView sees a second pointer,
                // which blocks pinch zoom; single-pointer events return false and reach the page.
                if (event.getPointerCount() > 1) {
                    //Multi touch detected
                    return true;
                }
                switch (event.getAction()) {
                }
                return false;
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Default handling finishes the activity; it does not step back through WebView pages.
        super.onBackPressed();
    }

}
