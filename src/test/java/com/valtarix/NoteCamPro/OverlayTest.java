/*
 * Checks the geotag overlay drawn over the camera preview: its readout box while it waits for a
 * fix and once it has one, how it stops taking fixes after the activity pauses, and the geoid
 * heights it looks up from the EGM96 grid. The geoid tests also cover the wrap at the longitude
 * seam and coordinates out of range. Each test launches the app with start() and reads the
 * overlay's last frame from the shadow of its surface view. The last test checks that the
 * expired-version dialog follows a StartApp fix with time 0, but not a fix sent through the
 * location manager's shadow.
 */
package com.valtarix.NoteCamPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends AppTest {
    @Before
    public void launch() {
        start();
    }

    Bitmap overlay() {
        // Returns the last frame the overlay drew, taken from the DisplaySurfaceStandIn shadow of
        // activity.surfaceView; tests poll it with await because frames arrive asynchronously.
        return ((DisplaySurfaceStandIn) Shadow.extract(activity.surfaceView)).frame();
    }

    @Test
    public void aFixIsDrawnOnTheOverlayUntilThePause() throws Exception {
        // Ten pixels above the bottom edge the row crosses the readout box; x 150 falls inside the
        // waiting box only, and x 130 falls inside both boxes.
        int bottom = overlay().getHeight() - 10;
        // The readout box is 200 wide while waiting for a fix and 135 wide with one.
        await(() -> Color.alpha(overlay().getPixel(150, bottom)) > 0);
        // OR-ing in full alpha compares only the colour channels, so a translucent white still
        // matches.
        assertEquals(Color.WHITE, overlay().getPixel(150, bottom) | 0xFF000000);
        // Two fixes are sent because the geoid height is worked out only from the second one, as
        // geoid() below shows.
        StartApp.fix(52.52, 13.40, 100);
        StartApp.fix(52.52, 13.40, 100);
        await(() -> Color.alpha(overlay().getPixel(150, bottom)) == 0);
        Bitmap fixed = overlay();
        assertEquals(0, Color.alpha(fixed.getPixel(150, bottom)));
        assertEquals(Color.WHITE, fixed.getPixel(130, bottom) | 0xFF000000);
        // Coordinates come back as shortest decimal text, so 13.40 reads as 13.4.
        assertArrayEquals(new String[] {"52.52", "13.4", null}, activity.surfaceView.readoutLines);
        assertEquals(39.53f, activity.surfaceView.geoidOffset, 0.01f);
        controller.pause();
        Thread.sleep(500); // a frame under way when the pause came is finished
        // Once paused, the overlay ignores new fixes: this later fix leaves the first readout line
        // at the earlier latitude.
        activity.surfaceView.setLocation(fix(48.8584, 2.2945, 1970));
        Thread.sleep(100);
        assertEquals("52.52", activity.surfaceView.readoutLines[0]);
        // The activity hands a fix that it hears of to the overlay as well.
        Location paris = fix(48.8584, 2.2945, 1971);
        activity.onLocationChanged(paris);
        assertSame(paris, activity.surfaceView.currentLocation);
    }

    static Location fix(double latitude, double longitude, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        return fix;
    }

    /** The geoid height that a new overlay works out from its second fix at this point. */
    float geoid(double latitude, double longitude) {
        GeotagSettings overlay = new GeotagSettings(activity, activity);
        overlay.setLocation(fix(latitude, longitude, 1));
        // -9999 is the value held before any geoid height exists; it falls well under the -200
        // threshold that means none.
        assertEquals(-9999f, overlay.geoidOffset, 0);
        overlay.setLocation(fix(latitude, longitude, 2));
        return overlay.geoidOffset;
    }

    @Test
    public void geoidHeightsComeFromTheEgm96Grid() {
        assertEquals(17.16f, geoid(0, 0), 0.01f);
        assertEquals(39.53f, geoid(52.52, 13.40), 0.01f);
        assertEquals(-32.77f, geoid(40.7, -74.0), 0.01f);
        assertEquals(13.61f, geoid(90, 0), 0.01f);
        assertEquals(-29.53f, geoid(-90, 0), 0.01f);
    }

    @Test
    public void theLastColumnWrapsToTheFirst() {
        // Longitudes -0.1 and 359.9 name the same point and give the same height; -0.0001 lies
        // almost on longitude 0 and gives 23.26, so interpolation runs across the seam between the
        // last and first grid columns.
        assertEquals(23.45f, geoid(10, -0.1), 0.01f);
        assertEquals(23.45f, geoid(10, 359.9), 0.01f);
        assertEquals(23.26f, geoid(10, -0.0001), 0.01f);
    }

    @Test
    public void coordinatesOutOfRangeGiveNoGeoidHeight() {
        // Readers take any value at or below -200 as "no geoid height".
        assertTrue(geoid(91, 0) <= -200);
        // A longitude of exactly 360 is rejected although 359.9 is accepted, and -361 is rejected
        // although small negative longitudes are accepted.
        assertTrue(geoid(10, 360) <= -200);
        assertTrue(geoid(10, -361) <= -200);
    }

    @Test
    public void theExpiryCheckOnAFixDateStaysInForce() {
        // Counts the dialogs already shown so the test can tell whether exactly one more appears.
        int shown = ShadowDialog.getShownDialogs().size();
        // A fix fed through the shadow location manager with this time adds no dialog.
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(fix(1, 1, 1546300800000L));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // StartApp.fix with a time of 0 brings up the expired-version alert, which must still be
        // showing.
        StartApp.fix(1, 1, 0);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.Msg_VersionExpired_Title),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
