package com.dorneRa;

import static org.junit.Assert.assertEquals;

import com.dorneRa.ThreatManager.ThreatDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void threatTitlesComeFromStrings() {
        assertEquals(CobraApplication.getAppContext().getString(R.string.speed_camera),
                ThreatDataManager.getThreatTitle(22, 0, 0));
    }
}
