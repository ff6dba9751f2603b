package com.dorneRa.ThreatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.map.MapJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The grid and threat store rules the threat jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ThreatRulesTest {

    @Before
    public void openStore() {
        MapJobsTest.freshProcess();
        ThreatStoreDBOpenHelper.getInstance().openThreatStoreDatabase();
    }

    /** A marked location duplicates a stored threat only when latitude and longitude both match. */
    @Test
    public void duplicateNeedsLatitudeAndLongitude() {
        assertTrue(ThreatGrid.isDuplicateLatLon(39.9612, -82.9988, 39.9614, -82.9986));
        assertFalse(ThreatGrid.isDuplicateLatLon(39.9612, -82.9988, 39.9700, -82.9988));
        assertFalse(ThreatGrid.isDuplicateLatLon(39.9612, -82.9988, 39.9612, -82.9900));
    }

    /** The latitude span of the box uses the km per degree of latitude there (111.1318 km at 45 degrees). */
    @Test
    public void gpsBoundsSpanTheLatitudeDegreeOfThePlace() {
        AreaBounds bounds = ThreatGrid.gpsBounds(45.0, 0.0, 111131.8);
        assertEquals(46.0, bounds.north, 1e-5);
        assertEquals(44.0, bounds.south, 1e-5);
    }

    /**
     * The store's box query tests the end point against the box too, and the caller's
     * condition holds for both tests: a radar report whose end lies in the box comes back, a speed
     * camera there does not when only reports are asked for.
     */
    @Test
    public void storedThreatsInTheBoxByEitherEndKeepTheCondition() {
        ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(new ArrayList<>(Arrays.asList(
                threat(5001, 64, 39.90, -82.90, 39.9612, -82.9988),
                threat(5002, 22, 39.90, -82.90, 39.9612, -82.9988))), null, null);
        AreaBounds box = ThreatGrid.gpsBounds(39.9612, -82.9988, 500);
        List<Integer> found = new ArrayList<>();
        for (ThreatObject t : ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(box, "threat", "threat_type=64")) {
            found.add(t.m_RecordID);
        }
        assertEquals(Arrays.asList(5001), found);
    }

    private static ThreatObject threat(int id, int type, double startLat, double startLon, double endLat, double endLon) {
        ThreatObject t = new ThreatObject();
        t.m_RecordID = id;
        t.m_ThreatType = type;
        t.m_ThreatQualifier1 = 1;
        t.m_ThreatQualifier2 = 1;
        t.m_ThreatVector.startLatitude = startLat;
        t.m_ThreatVector.startLongitude = startLon;
        t.m_ThreatVector.endLatitude = endLat;
        t.m_ThreatVector.endLongitude = endLon;
        return t;
    }
}
