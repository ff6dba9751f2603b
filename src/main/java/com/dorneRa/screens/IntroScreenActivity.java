/*
 * Shows a six-page image carousel with a main line and a sub line of text per page, followed by
 * login and register choices. A Timer fires every 2 seconds and posts a Runnable to a main-thread
 * Handler that advances the pager. The first touch on the pager cancels that timer for good. A
 * page listener keeps the text views and currentPage in step with the pager. Login and register
 * each start their activity and finish this one.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.R;
import com.dorneRa.adapter.SlidingImage_Adapter;
import com.dorneRa.custom.CirclePageIndicator;
import com.dorneRa.utils.ShowLogToast;

import java.util.Timer;
import java.util.TimerTask;

public class IntroScreenActivity extends Activity implements View.OnClickListener {

    private ViewPager mPager;
    /**
     * Index 0 is carousel_6 and is paired with carousel_main_6 and carousel_sub_6 at index 0 of
     * the text arrays; that first page uses the alternate sub-text view.
     */
    private Integer[] IMAGES = {R.drawable.carousel_6, R.drawable.carousel_1,
            R.drawable.carousel_2, R.drawable.carousel_3, R.drawable.carousel_4,
            R.drawable.carousel_5};
    /**
     * Both arrays are sized to match the six images and are filled in onCreate before init passes
     * them to the adapter.
     */
    private String[] MainText = new String[6];
    private String[] SubText = new String[6];
    private int currentPage = 0;
    private int NUM_PAGES = 0;
    private Timer swipeTimer;

    TextView tvMainText, tvSubText, tvSubTextForNew;
    LinearLayout llContinueWithoutLogin, llLogin, llRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalParameter.init = false;
        ExternalParameter.getserverURL();
        setContentView(R.layout.activity_intro_screen);

        // Initializing text for switcher

        MainText[0] = getResources().getString(R.string.carousel_main_6);
        MainText[1] = getResources().getString(R.string.carousel_main_1);
        MainText[2] = getResources().getString(R.string.carousel_main_2);
        MainText[3] = getResources().getString(R.string.carousel_main_3);
        MainText[4] = getResources().getString(R.string.carousel_main_4);
        MainText[5] = getResources().getString(R.string.carousel_main_5);

        SubText[0] = getResources().getString(R.string.carousel_sub_6);
        SubText[1] = getResources().getString(R.string.carousel_sub_1);
        SubText[2] = getResources().getString(R.string.carousel_sub_2);
        SubText[3] = getResources().getString(R.string.carousel_sub_3);
        SubText[4] = getResources().getString(R.string.carousel_sub_4);
        SubText[5] = getResources().getString(R.string.carousel_sub_5);

        // Initializing View Pager
        init();
        bindID();
    }

    private void bindID() {
        llContinueWithoutLogin = (LinearLayout) findViewById(R.id.llContinueWithoutLogin);
        tvMainText = (TextView) findViewById(R.id.tvMainText);
        tvSubText = (TextView) findViewById(R.id.tvSubText);
        tvSubTextForNew = (TextView) findViewById(R.id.tvSubTextForNew);
        llLogin = (LinearLayout) findViewById(R.id.llLogin);
        llRegister = (LinearLayout) findViewById(R.id.llRegister);

        llContinueWithoutLogin.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        llRegister.setOnClickListener(this);
    }

    private void init() {

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImage_Adapter(this, IMAGES, MainText, SubText));

        final CirclePageIndicator indicator =
                (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        // Converts 5 dp to pixels; for example, a density of 2.0 gives a radius of 10 px.
        final float density = getResources().getDisplayMetrics().density;

        //Set circle indicator radius
        indicator.setRadius(5 * density);

        NUM_PAGES = IMAGES.length;

        // Auto start of viewpager
        final Handler handler = new Handler();
        // currentPage wraps to 0 when it reaches NUM_PAGES. With 6 pages the pages shown are 0 to
        // 5, then 0 again, and the increment after the move sets the next target.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage, true);
                currentPage++;
            }
        };
        // The Timer thread cannot touch views, so each tick only posts Update to the Handler
        // created on the main thread. The first tick comes after 2000 ms and then every 2000 ms.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        }, 2000, 2000);

        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem from Update reaches here first, so the currentPage++ that follows
                // it sets up the next target.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

                // pos is the leftmost visible page while scrolling, so the text switches when that
                // index changes. Page 0 shows its sub text in tvSubTextForNew instead of
                // tvSubText.
                if (pos == 0) {
                    tvSubText.setVisibility(View.GONE);
                    tvSubTextForNew.setVisibility(View.VISIBLE);
                } else {
                    tvSubText.setVisibility(View.VISIBLE);
                    tvSubTextForNew.setVisibility(View.GONE);
                }

                tvMainText.setText(MainText[pos]);
                tvSubText.setText(SubText[pos]);
                tvSubTextForNew.setText(SubText[pos]);
            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A cancelled Timer cannot be scheduled again, so auto-advance stops for the life
                // of the activity. Returning false lets the pager still handle the swipe.
                swipeTimer.cancel();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer posts to the Handler after the activity is gone.
        // Cancelling an already cancelled Timer has no effect.
        swipeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llContinueWithoutLogin:

                // Continuing without login only shows a toast and stays on this screen.
                ShowLogToast.ShowToast(this, "Not Supported", Toast.LENGTH_LONG);
                break;

            case R.id.llLogin:

                // Starts login with a slide transition and then finishes, so Back does not return
                // to the carousel.
                startActivity(new Intent(CobraApplication.getAppContext(),LoginActivity.class));
                overridePendingTransition(R.anim.rightto, R.anim.left);
                finish();
                break;

            case R.id.llRegister:
                startActivity(new Intent(CobraApplication.getAppContext(), EmailRegistrationActivity.class));
                overridePendingTransition(R.anim.rightto, R.anim.left);
                finish();
                break;
        }
    }
}
