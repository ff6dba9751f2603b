package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorneRa.ThreatManager.ThreatDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void threatTitlesComeFromStrings() {
        assertEquals(CobraApplication.getAppContext().getString(R.string.speed_camera),
                ThreatDataManager.getThreatTitle(22, 0, 0));
    }

    @Test
    public void launcherStarts() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CobraMainActivity activity = Robolectric.buildActivity(CobraMainActivity.class, intent).setup().get();
        assertNotNull(activity);
    }
}
