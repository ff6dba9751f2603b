/*
 * Draws a speedometer dial image with a coloured arc whose length follows the current speed, and
 * shows it as this ImageView's bitmap. setTheme loads the dial bitmap that matches the orientation
 * and rebuilds the image. setSpeedData clamps and stores speed and then rebuilds. setOverSpeedMode
 * switches state with a minimum hold time. Each rebuild paints the dial onto a fresh bitmap and
 * adds an arc whose sweep comes from the speed, scaled to a 140-unit range. The dial bitmap stays
 * null until setTheme first runs, so no image is produced before that call.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.Utility;

public class SpeedArc extends ImageView {

    private static final String TAG = "SpeedArc";
    // Arc colour theme: 0 green, 1 red, 2 yellow, 3 gray, 4 white-gray
    int arcColor = 3;
    /**
     * Stored with the same cap as speed, and only compared to detect changes; the arc length
     * depends on speed alone.
     */
    private float speedLimit = 0;
    private float speed = 0;

    private int underLimitColor = 0xff0f79d0;
    private int overLimitColor = 0xfffb2919;
    /**
     * Dial bitmap used as the base and size of every rebuilt image; it is null until setTheme
     * decodes it.
     */
    private Bitmap mBmpBg;
    private int mCutout = R.drawable.speedometer_dial;
    /**
     * Top of the arc scale in imperial mode; speeds and limits above it are clamped to it.
     */
    private static final double MAX_SPEED = 140.0;
    /**
     * Metric cap; metric speeds are also rescaled to the 140 range before the angle is computed.
     */
    private static final double MAX_SPEED_METRIC = 220.0;

    private static final double SPEED_TO_ARC = 0.38;
    private static final double SPEED_TO_ARC_METRIC = 0.8396945038167948;
    private boolean mMetricMode = false;
    private boolean mOverSpeedMode = false;
    /**
     * State in force after the last applied change; it tells entry into over-speed apart from
     * leaving it.
     */
    private boolean mOverSpeedModeOld = false;
    /**
     * Time in milliseconds when over-speed mode was last entered; it is the reference for the
     * minimum hold.
     */
    private long timerForOverSpeedMode = 0;


    public SpeedArc(Context context) {
        super(context);
        // Any locale country other than "US" starts in metric mode. buildImage only invalidates
        // here, because mBmpBg is still null.
        mMetricMode = !getResources().getConfiguration().locale.getCountry().equals("US");
        buildImage(3);
    }

    public SpeedArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMetricMode = !getResources().getConfiguration().locale.getCountry().equals("US");
        buildImage(3);
    }

    public SpeedArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMetricMode = !getResources().getConfiguration().locale.getCountry().equals("US");
        buildImage(3);
    }

    public void setTheme(int arcColor) {
        this.arcColor = arcColor;
        invalidate();
        // Portrait and landscape use different dial artwork, so the bitmap is decoded again on
        // every theme change.
        if (Utility.isPortraitOrientation(getContext())) {
            mCutout = R.drawable.speedometer_dial;
        } else
            mCutout = R.drawable.speedometer_dial_land;
        // The previous dial is recycled before it is replaced, which frees its pixel memory at
        // once.
        if (mBmpBg != null)
            mBmpBg.recycle();
        mBmpBg = BitmapFactory.decodeResource(getResources(), mCutout);
        buildImage(arcColor);
    }

    public void setOverSpeedMode(boolean over) {

        // Only a real change of state is acted on, so repeated calls with the same value do
        // nothing.
        if (mOverSpeedMode != over) {
            if (over && !mOverSpeedModeOld)
                timerForOverSpeedMode = System.currentTimeMillis();
            if (!over && mOverSpeedModeOld) {
                // keep the over-speed state for at least 5 seconds
                if((System.currentTimeMillis()-timerForOverSpeedMode)<5000)
                return;

            }
            mOverSpeedMode = over;
            // Any applied change reloads the dial and redraws with theme 3.
            setTheme(3);
            mOverSpeedModeOld = mOverSpeedMode;
        }
    }

    public void setMetricMode(boolean metricMode) {

        mMetricMode = metricMode;
    }

    public void setSpeedData(float speed, float speedLimit, int theme) {
        synchronized (this) {
            // The image is rebuilt only when speed or limit actually changes, so repeated
            // identical updates cost nothing.
            if (this.speedLimit != speedLimit || this.speed != speed) {
                // The cap depends on the unit mode. A speed of 150 is stored as 140 in imperial
                // mode and stays 150 in metric mode, where the cap is 220.
                if(!mMetricMode) {
                    if (speedLimit > MAX_SPEED) {
                        this.speedLimit = (float) MAX_SPEED;
                    } else {
                        this.speedLimit = speedLimit;
                    }

                    if (speed > MAX_SPEED) {
                        this.speed = (float) MAX_SPEED;
                    } else {
                        this.speed = speed;
                    }

                }else {
                    if (speedLimit > MAX_SPEED_METRIC) {
                        this.speedLimit = (float) MAX_SPEED_METRIC;
                    } else {
                        this.speedLimit = speedLimit;
                    }

                    if (speed > MAX_SPEED_METRIC) {
                        this.speed = (float) MAX_SPEED_METRIC;
                    } else {
                        this.speed = speed;
                    }
                }

                buildImage(arcColor);
            }
        }
    }

    /**
     * Builds a new bitmap from the dial and the speed arc and installs it as the view's image. It
     * returns early when no dial has been loaded.
     */
    private void buildImage(int arcColor) {
        invalidate();
        if (mBmpBg == null) {
            return;
        }

        if (mBmpBg.getWidth() < 0 || mBmpBg.getHeight() < 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(mBmpBg.getWidth(), mBmpBg.getHeight(), Bitmap.Config.ARGB_8888);

        // The bitmap currently shown is recycled before it is replaced; the new bitmap has already
        // been allocated above.
        BitmapDrawable mapDrawable = (BitmapDrawable) this.getDrawable();
        if (mapDrawable != null) {
            mapDrawable.getBitmap().recycle();
        }
        float px;
        // The arc stroke is thicker in landscape, following that orientation's dimension resource.
        if (Utility.isPortraitOrientation(getContext())) {
             px = getResources().getDimension(R.dimen._9sdp);
        }
        else {
             px = getResources().getDimension(R.dimen._10sdp);
        }
        Canvas canvas = new Canvas(bitmap);


        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // CLEAR makes the new bitmap fully transparent before the dial is copied on top of it.
        canvas.drawRect(0, 0, mBmpBg.getWidth(), mBmpBg.getHeight(), clearPaint);
        canvas.drawBitmap(mBmpBg, 0, 0, null);

        Paint paintGreen = new Paint();
        paintGreen.setStyle(Paint.Style.STROKE);
        paintGreen.setStrokeWidth(px);
        // Each sweep gradient is centred on the bitmap's bottom-right corner. With null positions
        // its five colours are spread evenly around the sweep.
        paintGreen.setShader(new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), getGreenGradientColor(), null));



        Paint paintRed = new Paint();
        paintRed.setStyle(Paint.Style.STROKE);
        paintRed.setStrokeWidth(px);
        paintRed.setShader(new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), getRedGradientColor(), null));

        Paint paintYellow = new Paint();
        paintYellow.setStyle(Paint.Style.STROKE);
        paintYellow.setStrokeWidth(px);
        paintYellow.setShader(new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), getYellowGradientColor(), null));


        Paint paintGray = new Paint();
        paintGray.setStyle(Paint.Style.STROKE);
        paintGray.setStrokeWidth(px);
        paintGray.setShader(new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), getGrayGradientColor(), null));

        Paint paintWhiteGray = new Paint();
        paintWhiteGray.setStyle(Paint.Style.STROKE);
        paintWhiteGray.setStrokeWidth(px);
        paintWhiteGray.setShader(new SweepGradient(mBmpBg.getWidth(), mBmpBg.getHeight(), getWhiteGrayGradientColor(), null));

        float size;
        if (Utility.isPortraitOrientation(getContext()))
             size = getResources().getDimension(R.dimen._22sdp);
        else
             size = getResources().getDimension(R.dimen._24sdp);
        // right and bottom are both taken from the width, so the arc's bounding box is a square
        // inset by size on every side.
        float right = canvas.getWidth() - size;
        float bottom = canvas.getWidth() - size;

        RectF rectF = new RectF(size, size, right, bottom);

        float nsp;
        synchronized (this) {
            // The speed is read under the same lock that setSpeedData writes it under.
            nsp = speed;
        }
        float start;
        // Canvas angles start at 3 o'clock and grow clockwise, so 120 starts the arc at lower left
        // in portrait and 176 starts it near 9 o'clock in landscape.
        if (Utility.isPortraitOrientation(getContext()))
            start = 120;
        else
            start = 176;

        float left;
        double multiplier;
        double lowerSpeedMultiplier;
        if (Utility.isPortraitOrientation(getContext())) {
            left = 10;
            multiplier = 1.5;
            lowerSpeedMultiplier = 1.53;
        }
        else {
            left = 0;
            multiplier = 0.94;
            lowerSpeedMultiplier = 0.94;
        }
            double angle;
        // Metric speed is mapped onto the 140 scale; for example, 110 km/h becomes 110 × 140 / 220
        // = 70.
        double arcSpeed = mMetricMode ? nsp * MAX_SPEED / MAX_SPEED_METRIC : nsp;
        // In portrait, 60 gives (60 + 10) × 1.53 = 107.1 degrees and 140 gives 150 × 1.5 = 225
        // degrees. In landscape, 140 gives 131.6 degrees.
        if (arcSpeed < 70) {
            angle = (arcSpeed + left) * lowerSpeedMultiplier;
        }
        else {
            angle = (arcSpeed + left) * multiplier;
        }

        float sweepAngle = (float) angle;
        if (sweepAngle < 0) {
            sweepAngle = 0;
        }

        // At zero speed only the dial is shown. An arcColor outside 0 to 4 also draws no arc.
        if (nsp > 0) {
            if (arcColor == 0) {
                canvas.drawArc(rectF, start, sweepAngle, false, paintGreen);
            }
            else if (arcColor == 1) {
                canvas.drawArc(rectF, start, sweepAngle, false, paintRed);
            }
            else if (arcColor == 3) {
                canvas.drawArc(rectF, start, sweepAngle, false, paintGray);
            }
            else if (arcColor == 2) {
                canvas.drawArc(rectF, start, sweepAngle, false, paintYellow);
            }
            else if (arcColor == 4) {
                canvas.drawArc(rectF, start, sweepAngle, false, paintWhiteGray);
            }
        }
        // Clearing the image first makes the view take the new bitmap, even if the drawable is the
        // same.
        setImageBitmap(null);
        setImageBitmap(bitmap);
        postInvalidate();
    }

    /**
     * Each gradient uses five colours: transparent, white, the theme's start and end colours, then
     * black. Colours are resolved through the application-wide context, not the view's context.
     */
    int[] getGreenGradientColor() {
        int[] gradientColors = {ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.speed_start), ContextCompat.getColor(CobraApplication.currentContext, R.color.speed_end), ContextCompat.getColor(CobraApplication.currentContext, R.color.black)};
        return gradientColors;
    }

    int[] getRedGradientColor() {
        int[] gradientColors = {ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.alertShown_speed_start), ContextCompat.getColor(CobraApplication.currentContext, R.color.alertShown_speed_end), ContextCompat.getColor(CobraApplication.currentContext, R.color.black)};
        return gradientColors;
    }

    int[] getYellowGradientColor() {
        int[] gradientColors = {ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.yellow_transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.yellow_dot), ContextCompat.getColor(CobraApplication.currentContext, R.color.black)};
        return gradientColors;
    }

    int[] getGrayGradientColor() {
        int[] gradientColors = {ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.gray_transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.gray), ContextCompat.getColor(CobraApplication.currentContext, R.color.black)};
        return gradientColors;
    }

    int[] getWhiteGrayGradientColor() {
        int[] gradientColors = {ContextCompat.getColor(CobraApplication.currentContext, R.color.transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white), ContextCompat.getColor(CobraApplication.currentContext, R.color.white_63_gray_transparent), ContextCompat.getColor(CobraApplication.currentContext, R.color.white_63_gray), ContextCompat.getColor(CobraApplication.currentContext, R.color.black)};
        return gradientColors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requesting another draw after every draw keeps the view redrawing continuously.
        invalidate();
    }

    protected void reDraw() {
        invalidate();
    }
}
