/*
 * Checks photo capture end to end and what ends up on storage. Each test first seeds the
 * UserDefault preferences (preview mode, a stored note, and the original copy and log switches),
 * because the app reads them at launch. fixAtAlexanderplatz then registers a geocoder place and a
 * GPS fix and waits until the overlay shows it. shoot presses the shutter, and the mode picks the
 * path: 0 opens the PreviewPanel dialog, 1 opens PhotoSaver's editable dialog, and 2 saves at
 * once. The saved helpers look in the first month folder under the storage directory. The asserts
 * compare stamped and original pixels, read EXIF and read the text and CSV logs.
 */
package com.valtarix.NoteCamPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest extends AppTest {
    /**
     * Keys of the boolean preferences for the original copy and for the text, CSV and second CSV
     * logs per photo, day and month; startInMode sets every one.
     */
    static final String[] LOG_FLAGS = {"OrigionalFile_CheckBox1", "TxtFile_Photo_CheckBox", "TxtFile_Day_CheckBox",
            "TxtFile_Month_CheckBox", "CSVFile_Photo_CheckBox", "CSVFile_Day_CheckBox", "CSVFile_Month_CheckBox",
            "CSVFile2_Photo_CheckBox", "CSVFile2_Day_CheckBox", "CSVFile2_Month_CheckBox"};

    /** Starts the app in the given preview mode with the original copy and every log switched on but these. */
    void startInMode(int previewMode, String... unticked) {
        // Comment0 seeds the note "Gate 3", which the logs carry whenever the user leaves the note
        // unchanged.
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("PreviewMode", previewMode)
                .putString("Comment0", "Gate 3");
        for (String flag : LOG_FLAGS) {
            // A flag is true unless it is named in unticked, so passing only
            // "OrigionalFile_CheckBox1" turns off the original copy alone.
            prefs.putBoolean(flag, !Arrays.asList(unticked).contains(flag));
        }
        // commit writes synchronously, so the values are in place before start creates the
        // activity.
        prefs.commit();
        start();
    }

    void fixAtAlexanderplatz() throws InterruptedException {
        Address place = new Address(Locale.US);
        place.setLatitude(52.5219);
        place.setLongitude(13.4132);
        place.setThoroughfare("Alexanderplatz");
        place.setLocality("Berlin");
        place.setPostalCode("10178");
        place.setCountryName("Germany");
        place.setAddressLine(0, "Alexanderplatz 1, 10178 Berlin");
        GeocoderStandIn.addPlace(place);
        StartApp.fix(52.5219, 13.4132, 100);
        StartApp.fix(52.5219, 13.4132, 100);
        await(() -> "52.5219".equals(activity.surfaceView.readoutLines[0])); // the overlay draws the fix's readout
    }

    File[] saved() {
        File folder = new File(activity.app.storageDirectory);
        // Only the first month directory is read, so this assumes a single month folder exists.
        File[] months = folder.listFiles(File::isDirectory);
        // No storage folder or no month folder gives an empty array, which lets tests assert that
        // nothing was saved.
        return months == null || months.length == 0 ? new File[0] : months[0].listFiles();
    }

    File savedFile(String suffix) {
        for (File file : saved()) {
            // The name must be eight digits, an underscore, six digits and then the suffix, so
            // "\\.jpg" matches the stamped photo but neither its _Original copy nor the day and
            // month logs.
            if (file.getName().matches("\\d{8}_\\d{6}" + suffix)) {
                return file;
            }
        }
        // The failure lists the folder's files to show what was saved instead.
        throw new AssertionError("no *" + suffix + " in " + Arrays.toString(saved()));
    }

    static String read(File file) throws Exception {
        // Decoded as UTF-8 because the text log starts each entry with ■.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    void assertSavedWithFix(String note) throws Exception {
        File photo = savedFile("\\.jpg");
        Bitmap stamped = BitmapFactory.decodeFile(photo.getPath());
        Bitmap original = BitmapFactory.decodeFile(savedFile("_Original\\.jpg").getPath());
        // An equal width shows that the stamped photo keeps the original's size.
        assertEquals(original.getWidth(), stamped.getWidth());
        // The stamp's box lies over the ground at the lower left; the original has bare ground there.
        int x = 12, y = stamped.getHeight() - 8;
        // The stamp must raise the red channel by more than 40 there, a margin well above JPEG
        // noise.
        assertTrue(Color.red(stamped.getPixel(x, y)) > Color.red(original.getPixel(x, y)) + 40);
        ExifInterface exif = new ExifInterface(photo.getPath());
        float[] latLong = new float[2];
        // getLatLong returns false when the GPS tags are missing.
        assertTrue(exif.getLatLong(latLong));
        assertEquals(52.5219, latLong[0], 0.0001);
        assertEquals(13.4132, latLong[1], 0.0001);
        // The thumbnail file lies in the storage directory itself, not in the month folder.
        assertTrue(new File(activity.app.storageDirectory, ".thumbnail.png").isFile());
        String text = read(savedFile("\\.txt"));
        // Elevation 60.49 m and the WGS84 altitude of 100.0 m are separate lines; the 4.87 m
        // accuracy is printed rounded as 4.9.
        assertTrue(text, text.startsWith("■ " + photo.getName() + "\nLatitude: 52.5219\nLongitude: 13.4132\n"
                + "Elevation: 60.49 m\nAltitude (WGS84): 100.0 m\nAccuracy: 4.9 m\n"));
        assertTrue(text, text.contains("Address: Alexanderplatz 1, 10178 Berlin\nNote: " + note + "\n"));
        // The first CSV keeps the units, while the _val CSV holds the same fields as bare numbers.
        assertTrue(read(savedFile("\\.csv")).contains("\"" + photo.getName() + "\",\"52.5219\",\"13.4132\",\"60.49 m\",\"100.0 m\",\"4.9 m\","));
        assertTrue(read(savedFile("_val\\.csv")).contains("\"" + photo.getName() + "\",\"52.5219\",\"13.4132\",\"60.49\",\"100.0\",\"4.9\",\""));
        // The day is the first eight characters of the photo name and the month the first six;
        // they name the shared logs.
        String day = photo.getName().substring(0, 8), month = day.substring(0, 6);
        for (String log : new String[] {day + ".txt", month + ".txt", day + ".csv", month + ".csv", day + "_val.csv", month + "_val.csv"}) {
            assertTrue(log, new File(photo.getParentFile(), log).isFile());
        }
        // lastPhotoPath points at the stamped photo, not at the original.
        assertEquals(photo.getPath(), activity.app.lastPhotoPath);
        assertNotNull(activity.thumbnailButton.getDrawable());
        assertAltitudeAndScanned(photo);
    }

    /** The photo's EXIF holds the fix's altitude, and the media store gets the photo and its original. */
    void assertAltitudeAndScanned(File photo) throws Exception {
        ExifInterface exif = new ExifInterface(photo.getPath());
        // 100.0 is the altitude of the fix; a ref of "0" means above sea level in EXIF.
        assertEquals(100.0, exif.getAttributeDouble(ExifInterface.TAG_GPS_ALTITUDE, -1), 0.001);
        assertEquals("0", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
        MediaStoreStandIn store = (MediaStoreStandIn) activity.getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY).getLocalContentProvider();
        List<String> both = Arrays.asList(photo.getPath(), savedFile("_Original\\.jpg").getPath());
        // The scan can finish on another thread, so the test waits first and then asserts,
        // printing the list on failure.
        await(() -> store.scanned.containsAll(both));
        assertTrue(store.scanned.toString(), store.scanned.containsAll(both));
    }

    @Test
    public void standardModeShowsTheReadoutAndOkSavesEverything() throws Exception {
        startInMode(0);
        fixAtAlexanderplatz();
        shoot();
        PreviewPanel panel = activity.shotModeController;
        // In mode 0 the shutter leads to the panel's dialog rather than to a direct save.
        assertTrue(panel.dialog.isShowing());
        assertEquals("52.5219", panel.latitudeView.getText().toString());
        assertEquals("13.4132", panel.longitudeView.getText().toString());
        assertEquals("60.49", panel.altitudeView.getText().toString());
        assertEquals("4.9", panel.accuracyView.getText().toString());
        assertFalse(panel.timeView.getText().toString().isEmpty());
        // The note spinner lists the geocoder's address lines; picking one fills the note.
        List<Object> items = itemsOf(panel.noteSpinner);
        assertTrue(items.toString(), items.contains("Alexanderplatz 1, 10178 Berlin"));
        // The idle lets any posted selection callback run before the note is read.
        panel.noteSpinner.setSelection(items.indexOf("Alexanderplatz 1, 10178 Berlin"));
        idle(0);
        assertEquals("Alexanderplatz 1, 10178 Berlin", panel.noteEdit.getText().toString());
        panel.noteEdit.setText("Gate 4");
        // okButton1 saves with the note as edited here.
        panel.okButton1.performClick();
        assertFalse(panel.dialog.isShowing());
        assertSavedWithFix("Gate 4");
        // The note just used goes to the front of comments, which pushes the seeded "Gate 3" to
        // second place.
        assertEquals(Arrays.asList("Gate 4", "Gate 3"), Arrays.asList(activity.app.comments).subList(0, 2));

        // The thumbnail button scans the last photo and asks a viewer to show it.
        activity.thumbnailButton.performClick();
        List<Intent> started = new java.util.ArrayList<>();
        // Drains the started-activity queue and keeps only VIEW intents; because await stops once
        // started is non-empty, at most one is collected.
        await(() -> {
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals(1, started.size());
        assertEquals("image/*", started.get(0).getType());
        // The viewer gets a media store content URI, not a file path.
        assertTrue(started.get(0).getData().toString().startsWith("content://media/external/images/media/"));
    }

    static List<Object> itemsOf(android.widget.Spinner spinner) {
        // Reads every item through the spinner's adapter positions, from 0 to getCount() - 1.
        return java.util.stream.IntStream.range(0, spinner.getCount()).mapToObj(spinner::getItemAtPosition).collect(Collectors.toList());
    }

    @Test
    public void standardModeCancelSavesNothing() throws Exception {
        startInMode(0);
        fixAtAlexanderplatz();
        shoot();
        // Cancelling closes the panel and writes nothing; "NoPhotoYet" is the path value held
        // before any photo is saved.
        activity.shotModeController.cancelButton2.performClick();
        assertFalse(activity.shotModeController.dialog.isShowing());
        assertEquals(0, saved().length);
        assertEquals("NoPhotoYet", activity.app.lastPhotoPath);
    }

    @Test
    public void quickModeSavesAtOnceFromTheVolumeKey() throws Exception {
        startInMode(2);
        fixAtAlexanderplatz();
        idle(1000);
        // Volume up acts as the shutter; in mode 2 no dialog opens and the stored note is used.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle(500);
        assertFalse(activity.shotModeController.dialog.isShowing());
        assertSavedWithFix("Gate 3");
    }

    /** The GPS date and time stamps that EXIF takes for this fix: UTC, whatever the device's zone. */
    static void assertGpsStampsInUtc(Location fix, ExifInterface exif) {
        // EXIF keeps the date as yyyy:MM:dd and the time as HH:mm:ss; joined with a space they
        // match this UTC format of the fix time.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(utc.format(fix.getTime()), exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) + " "
                + exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
    }

    @Test
    public void eachQuickPhotoGetsTheExifOfItsOwnFix() throws Exception {
        // Only the preview mode is seeded, so the other settings keep the app's defaults.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("PreviewMode", 2).commit();
        start();
        TimeZone zone = TimeZone.getDefault();
        // Tokyo lies far from UTC, so a stamp written in local time would differ; the default zone
        // is JVM-wide and is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            float[] latLong = new float[2];
            for (double latitude : new double[] {52.5, 48.8}) {
                // The second fix has no altitude, so its photo gets none.
                Location fix = latitude == 52.5 ? StartApp.fix(latitude, 13.4, 100) : OverlayTest.fix(latitude, 13.4, System.currentTimeMillis());
                // The fix is simulated once more, on top of whatever the helper delivered.
                shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
                // Waits until the overlay's first line reads this latitude, such as "52.5", so the
                // shot uses this fix and not the previous one.
                await(() -> String.valueOf(latitude).equals(activity.surfaceView.readoutLines[0]));
                shoot();
                ExifInterface exif = new ExifInterface(activity.app.lastPhotoPath);
                assertTrue(exif.getLatLong(latLong));
                assertEquals(latitude, latLong[0], 0.0001);
                // Only the first fix has an altitude, so only its photo gets an altitude ref.
                assertEquals(latitude == 52.5 ? "0" : null, exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
                assertGpsStampsInUtc(fix, exif);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsReportedAndNotTakenAsTheLastPhoto() throws Exception {
        startInMode(2);
        // Storage is unmounted after a normal launch, so only the photo write fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shoot();
        assertEquals(activity.getString(R.string.ErrorMsg_StorageFile), ShadowToast.getTextOfLatestToast());
        assertEquals("NoPhotoYet", activity.app.lastPhotoPath);
    }

    @Test
    public void fullModeWritesTheEditedValuesAndStampsOnlyTickedFields() throws Exception {
        startInMode(1);
        fixAtAlexanderplatz();
        shoot();
        PhotoSaver saver = activity.otherModeController;
        // Mode 1 opens PhotoSaver's dialog, whose fields start from the fix and can be edited.
        assertTrue(saver.dialog.isShowing());
        assertEquals("52.5219", saver.latitudeEditText.getText().toString());
        assertEquals("60.49", saver.altitudeEditText.getText().toString());
        saver.latitudeEditText.setText("52.5");
        // The click leaves the accuracy field disabled, and by the end of the save showAccuracy is
        // false.
        saver.accuracyCheckBox.performClick();
        assertFalse(saver.accuracyEditText.isEnabled());
        saver.okButton2.performClick();
        assertFalse(saver.dialog.isShowing());
        File photo = savedFile("\\.jpg");
        float[] latLong = new float[2];
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(latLong));
        assertEquals(52.5, latLong[0], 0.0001);
        // The log takes the edited 52.5, not the fix's 52.5219.
        assertTrue(read(savedFile("\\.txt")).contains("Latitude: 52.5\n"));
        // Six stamp lines would raise the box above row 145 of the 240-row picture; five leave it below.
        Bitmap stamped = BitmapFactory.decodeFile(photo.getPath());
        Bitmap original = BitmapFactory.decodeFile(savedFile("_Original\\.jpg").getPath());
        // Row 145 must match the original within 12 in red, allowing for JPEG noise, while row 160
        // inside the box must be clearly redder.
        assertEquals(Color.red(original.getPixel(9, 145)), Color.red(stamped.getPixel(9, 145)), 12);
        assertTrue(Color.red(stamped.getPixel(9, 160)) > Color.red(original.getPixel(9, 160)) + 40);
        assertFalse(activity.app.showAccuracy);
        assertAltitudeAndScanned(photo);
    }

    @Test
    public void fullModeWithoutTheOriginalTakesTheTagsFromTheFixInUtc() throws Exception {
        // With the original copy switched off, the EXIF tags must still come from the fix.
        startInMode(1, "OrigionalFile_CheckBox1");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Location fix = StartApp.fix(52.5219, 13.4132, 100);
            StartApp.fix(52.5219, 13.4132, 100);
            shoot();
            // Saves the dialog's values without editing them.
            activity.otherModeController.okButton2.performClick();
            ExifInterface exif = new ExifInterface(savedFile("\\.jpg").getPath());
            assertEquals(100.0, exif.getAttributeDouble(ExifInterface.TAG_GPS_ALTITUDE, -1), 0.001);
            assertGpsStampsInUtc(fix, exif);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutAFixThePhotoAndLogsHaveNoCoordinates() throws Exception {
        startInMode(0);
        // No fix is sent before the shot, so the panel has no coordinates to show.
        shoot();
        PreviewPanel panel = activity.shotModeController;
        assertEquals("", panel.latitudeView.getText().toString());
        // -99999 is the altitude the panel holds when there is no fix.
        assertEquals(-99999, panel.altitude, 0);
        panel.okButton2.performClick();
        File photo = savedFile("\\.jpg");
        assertFalse(new ExifInterface(photo.getPath()).getLatLong(new float[2]));
        String text = read(savedFile("\\.txt"));
        assertFalse(text, text.contains("Latitude"));
        assertTrue(text, text.contains("Note: Gate 3\n"));
        String time = panel.timeView.getText().toString();
        // Without a fix the five number fields are empty strings, followed by the shown time, an
        // empty address and the note; endsWith checks that this is the last row.
        assertTrue(read(savedFile("\\.csv")).endsWith("\"" + photo.getName() + "\",\"\",\"\",\"\",\"\",\"\",\"" + time + "\",\"\",\"Gate 3\"\n"));
        assertTrue(read(savedFile("_val\\.csv")).contains("\"" + photo.getName() + "\",\"\",\"\",\"\",\"\",\"\",\""));
    }

    @Test
    public void dayLogsKeepOneHeaderAndEscapeTheNote() throws Exception {
        startInMode(0);
        fixAtAlexanderplatz();
        // The second note holds quotes and a newline to test how the logs escape them.
        for (String note : new String[] {"first", "say \"cheese\"\nthen go"}) {
            shoot();
            activity.shotModeController.noteEdit.setText(note);
            activity.shotModeController.okButton1.performClick();
        }
        String day = savedFile("\\.jpg").getName().substring(0, 8);
        List<String> csv = Files.readAllLines(new File(savedFile("\\.jpg").getParentFile(), day + ".csv").toPath());
        // One header and two rows: the header line is written only once for the day file.
        assertEquals(3, csv.size());
        assertEquals("\"File name\",\"Latitude\",\"Longitude\",\"Elevation\",\"Altitude (WGS84)\",\"Accuracy\",\"Time\",\"Address\",\"Note\"", csv.get(0));
        // Quotes are doubled and the newline turns into a tab, so the row stays on one line.
        assertTrue(csv.get(2), csv.get(2).endsWith(",\"say \"\"cheese\"\"\tthen go\""));
        String text = read(new File(savedFile("\\.jpg").getParentFile(), day + ".txt"));
        // Each entry starts with "■ ", so two photos split into three pieces.
        assertEquals(2, text.split("■ ").length - 1);
    }
}
