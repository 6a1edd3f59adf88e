/*
 * Walks through each row of the settings screen, opened by row number with open(), changing its
 * controls, pressing OK or Cancel and checking what the app then does. Most tests end with
 * restart(), which blanks the changed fields in memory and launches a new activity, so the
 * asserted values can only have come from the preferences the dialog wrote. select() and tap()
 * drive spinners and the folder browser and run the main looper so listeners fire before the next
 * check. The storage tests also build folders, and a second volume with its own free-space
 * figures, under Robolectric's external storage.
 */
package com.valtarix.NoteCamPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    @Before
    public void launch() {
        start();
    }

    SharedPreferences prefs() {
        // UserDefault is the preferences file the settings are saved in; tests read it to see
        // whether OK or Cancel wrote a value.
        return activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
    }

    /**
     * Ends this run, lets the test blank the in-memory settings, and starts the app again, which
     * reads them back from the preferences.
     */
    GlobalVariable restart(java.util.function.Consumer<GlobalVariable> blank) {
        controller.pause();
        blank.accept(activity.app);
        // The consumer gets the old run's app; the new controller and activity then replace the
        // fields, so later calls in the test act on the new run.
        controller = StartApp.launch();
        activity = controller.get();
        return activity.app;
    }

    /** Picks a spinner item as a user does: the listener hears of it once the spinner is laid out. */
    static void select(Dialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position, false);
        // Without animation the selection is queued for layout; idle(0) runs the main looper so
        // the listener fires before the caller checks anything.
        idle(0);
    }

    static boolean checked(Dialog dialog, int box) {
        return ((CheckBox) dialog.findViewById(box)).isChecked();
    }

    @Test
    public void photoRow() {
        // Row 0 holds which readouts are stamped, the central point and the back camera's picture
        // size.
        Dialog dialog = open(0);
        assertTrue(dialog.isShowing());
        assertTrue(checked(dialog, R.id.Dlg_Latitude_CheckBox1));
        // The size spinner opens on the index stored for camera 0.
        assertEquals(activity.app.pictureSizeIndices[0], ((Spinner) dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1)).getSelectedItemPosition());
        dialog.findViewById(R.id.Dlg_Latitude_CheckBox1).performClick();
        select(dialog, R.id.Dlg_CentralPoint_Spinner1, 4);
        // Picking a central point leaves the picture size at 320 wide.
        assertEquals(320, activity.cameraPreview.camera.getParameters().getPictureSize().width);
        select(dialog, R.id.Dlg_Camera_SupportedSizes_Spinner1, 1);
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.app.showLatitude);
        // Size index 1 is the 640-wide entry.
        assertEquals(640, activity.cameraPreview.camera.getParameters().getPictureSize().width);
        // The default passed is true, so reading false proves OK wrote the key.
        assertFalse(prefs().getBoolean("Latitude_CheckBox1", true));
        // Each field is blanked to a value other than the chosen one, so a pass shows the
        // preferences restored it.
        GlobalVariable app = restart(blank -> {
            blank.showLatitude = true;
            blank.centralPoint = 0;
            blank.pictureSizeIndices[0] = 0;
        });
        assertFalse(app.showLatitude);
        assertEquals(4, app.centralPoint);
        assertEquals(1, app.pictureSizeIndices[0]);
    }

    @Test
    public void previewModeRowChangesTheCapturePath() {
        Dialog dialog = open(1);
        // Row 1 starts on standard preview; the comment entered here is stored in comments[0].
        assertEquals(R.id.Dlg_PreviewMode_Standard_RadioButton, ((RadioGroup) dialog.findViewById(R.id.Dlg_PreviewMode_RadioGroup)).getCheckedRadioButtonId());
        ((RadioGroup) dialog.findViewById(R.id.Dlg_PreviewMode_RadioGroup)).check(R.id.Dlg_PreviewMode_Full_RadioButton);
        ((EditText) dialog.findViewById(R.id.Dlg_Comment_EditText)).setText("Site A");
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        assertEquals(1, activity.app.previewMode);
        assertEquals("Site A", activity.app.comments[0]);
        // The settings panel is closed so shoot() acts on the camera screen.
        activity.dialogController.closeButton.performClick();
        shoot();
        // In full preview mode a shot goes to otherModeController, whose dialog is now showing.
        assertTrue(activity.otherModeController.dialog.isShowing());
        GlobalVariable app = restart(blank -> {
            blank.previewMode = 0;
            blank.comments[0] = null;
        });
        assertEquals(1, app.previewMode);
        assertEquals("Site A", app.comments[0]);
    }

    @Test
    public void cameraRowSwitchesCameraSizeFlashAndCountdown() {
        Dialog dialog = open(2);
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.Dlg_Camera_ID_Spinner1)).getSelectedItemPosition());
        // Flash index 3 is torch, applied to the open camera on OK.
        select(dialog, R.id.Dlg_Camera_SupportedFlashModes_Spinner1, 3);
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        assertEquals("torch", activity.cameraPreview.camera.getParameters().getFlashMode());
        dialog = open(2);
        // Changing the camera spinner opens that camera at once, before OK is pressed.
        select(dialog, R.id.Dlg_Camera_ID_Spinner1, 1);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera has no flash.
        assertFalse(dialog.findViewById(R.id.Dlg_Camera_SupportedFlashModes_Spinner1).isEnabled());
        select(dialog, R.id.Dlg_Camera_SupportedSizes_Spinner1, 1);
        // Countdown index 3 stores 3000 in countDownTimer.
        select(dialog, R.id.Dlg_Camera_CountDownTimer_Spinner1, 3);
        dialog.findViewById(R.id.Dlg_KeepCountDownStatus_CheckBox).performClick();
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        assertEquals(640, activity.cameraPreview.camera.getParameters().getPictureSize().width);
        assertEquals(3000, activity.app.countDownTimer);
        GlobalVariable app = restart(blank -> {
            blank.cameraId = 0;
            blank.countDownTimer = 0;
            // Size indices are kept per camera, so camera 1's choice lands in slot 1.
            blank.pictureSizeIndices[1] = 0;
        });
        assertEquals(1, app.cameraId);
        assertEquals(3000, app.countDownTimer);
        assertEquals(1, app.pictureSizeIndices[1]);
        // The new launch reopens the saved camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void cameraRowListsTheFourCamerasThatItKeepsSettingsFor() {
        // The first run is paused so start() can launch again with five cameras: back, front, then
        // three more back.
        controller.pause();
        int back = Camera.CameraInfo.CAMERA_FACING_BACK;
        start(back, Camera.CameraInfo.CAMERA_FACING_FRONT, back, back, back);
        Spinner ids = open(2).findViewById(R.id.Dlg_Camera_ID_Spinner1);
        // Only four entries are listed though five cameras exist, one per settings slot.
        assertEquals(4, ids.getCount());
        for (int i = 0; i < ids.getCount(); i++) {
            // Each drop-down row must build, including the front camera's.
            assertNotNull(ids.getAdapter().getDropDownView(i, null, ids));
        }
    }

    @Test
    public void cancelKeepsTheOldSettingsAndPutsTheOldCameraBack() {
        Dialog dialog = open(2);
        // Switching cameras in the dialog opens camera 1 straight away, so Cancel has to reopen
        // camera 0.
        select(dialog, R.id.Dlg_Camera_ID_Spinner1, 1);
        select(dialog, R.id.Dlg_Camera_CountDownTimer_Spinner1, 5);
        dialog.findViewById(R.id.Dlg_ButtonCancel).performClick();
        // Runs any work Cancel posted before the checks.
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals(0, activity.app.cameraId);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, activity.app.countDownTimer);
        dialog = open(0);
        dialog.findViewById(R.id.Dlg_Latitude_CheckBox1).performClick();
        dialog.findViewById(R.id.Dlg_ButtonCancel).performClick();
        assertTrue(activity.app.showLatitude);
        // The key still holds its default, so Cancel wrote nothing.
        assertTrue(prefs().getBoolean("Latitude_CheckBox1", true));
    }

    @Test
    public void textRowRestylesTheOverlay() {
        Dialog dialog = open(4);
        // Colour starts at index 0; index 5 is red and is applied to both the main text and
        // readout paints.
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.Dlg_Text_Color_Spinner)).getSelectedItemPosition());
        select(dialog, R.id.Dlg_Text_Color_Spinner, 5);
        select(dialog, R.id.Dlg_Text_CameraPreview_Spinner, 1);
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        assertEquals(Color.RED, activity.surfaceView.mainTextPaint.getColor() | 0xFF000000);
        assertEquals(Color.RED, activity.surfaceView.readoutPaint.getColor() | 0xFF000000);
        // Only textColor is blanked; the camera-preview text choice, index 1, is read back as
        // well.
        GlobalVariable app = restart(blank -> blank.textColor = 0);
        assertEquals(5, app.textColor);
        assertEquals(1, app.textOnCameraPreview);
    }

    @Test
    public void watermarkRowNeedsTextAndRestylesTheOverlay() {
        Dialog dialog = open(5);
        // The text field stays disabled until the text watermark type, index 1, is chosen.
        assertFalse(dialog.findViewById(R.id.Dlg_Watermark_Text_Content_EditText).isEnabled());
        select(dialog, R.id.Dlg_Watermark_Type_Spinner, 1);
        assertTrue(dialog.findViewById(R.id.Dlg_Watermark_Text_Content_EditText).isEnabled());
        EditText content = dialog.findViewById(R.id.Dlg_Watermark_Text_Content_EditText);
        content.setText("");
        // OK with empty text keeps the dialog open and sets the field's error instead of saving.
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ErrorMsg_Watermark_Text_Content), content.getError().toString());
        content.setText("ACME");
        // Location index 0 left-aligns the watermark paint.
        select(dialog, R.id.Dlg_Watermark_Location_Spinner, 0);
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Paint.Align.LEFT, activity.surfaceView.watermarkPaint.getTextAlign());
        GlobalVariable app = restart(blank -> {
            blank.watermarkType = 0;
            blank.watermarkText = null;
            blank.watermarkLocation = 8;
        });
        assertEquals(1, app.watermarkType);
        assertEquals("ACME", app.watermarkText);
        assertEquals(0, app.watermarkLocation);
    }

    @Test
    public void orientationRowStoresModeAndRotationFix() {
        Dialog dialog = open(6);
        // Orientation mode starts at index 1; index 2 requests portrait once the settings panel is
        // closed.
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.Dlg_Orientation_No_Spinner1)).getSelectedItemPosition());
        select(dialog, R.id.Dlg_Orientation_No_Spinner1, 2);
        dialog.findViewById(R.id.Dlg_Orientation_RotationBug_CheckBox1).performClick();
        // Ticking this box makes OK send a report, as ReportTest checks.
        dialog.findViewById(R.id.Dlg_UploadRotationBug_CheckBox).performClick();
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        activity.dialogController.closeButton.performClick();
        idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        GlobalVariable app = restart(blank -> {
            blank.screenOrientationMode = 1;
            blank.rotationBugFix = false;
        });
        assertEquals(2, app.screenOrientationMode);
        assertTrue(app.rotationBugFix);
        // The upload box was ticked yet reads false after the restart, unlike the rotation fix.
        assertFalse(app.uploadRotationBug);
    }

    @Test
    public void unitTypeRowSwitchesToFeet() {
        Dialog dialog = open(7);
        // Metric is the default; imperial stores unitFormat 1.
        assertTrue(((RadioButton) dialog.findViewById(R.id.UnitType_Metric_RadioButton)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.UnitType_Imperial_RadioButton)).setChecked(true);
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        assertEquals(1, activity.app.unitFormat);
        // The next photo shows the geoid-corrected altitude, 60.47 m, in feet.
        activity.dialogController.closeButton.performClick();
        // Two fixes give the overlay a geoid height, so the altitude can be corrected.
        StartApp.fix(52.52, 13.40, 100);
        StartApp.fix(52.52, 13.40, 100);
        shoot();
        // 60.47 m divided by 0.3048 m per foot gives 198.39.
        assertEquals("198.39", activity.shotModeController.altitudeView.getText().toString());
        assertEquals(1, restart(blank -> blank.unitFormat = 0).unitFormat);
    }

    @Test
    public void gpsFormatRowStoresTheFormat() {
        Dialog dialog = open(8);
        assertTrue(((RadioButton) dialog.findViewById(R.id.GPSCoordinates_Degree_RadioButton)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.GPSCoordinates_UTM1_RadioButton)).setChecked(true);
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        // The UTM1 button is stored as format 6, and survives the restart.
        assertEquals(6, activity.app.gpsFormat);
        assertEquals(6, restart(blank -> blank.gpsFormat = 0).gpsFormat);
    }

    @Test
    public void dateTimeRowStoresTheFormatAndGpsTime() {
        Dialog dialog = open(9);
        assertTrue(((RadioButton) dialog.findViewById(R.id.DateTime_MDYhm_RadioButton)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.DateTime_hms_RadioButton)).setChecked(true);
        // The hms button stores saveTimeFormat 6 and this box turns useGpsTime on; both are
        // checked only after the restart.
        dialog.findViewById(R.id.DateTime_UseGPSTime_CheckBox).performClick();
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        GlobalVariable app = restart(blank -> {
            blank.saveTimeFormat = 0;
            blank.useGpsTime = false;
        });
        assertEquals(6, app.saveTimeFormat);
        assertTrue(app.useGpsTime);
    }

    /** Taps the folder browser's row with this name and returns the browser dialog that follows. */
    static AlertDialog tap(AlertDialog browser, String row) {
        List<CharSequence> rows = Arrays.asList(shadowOf(browser).getItems());
        // The failure message lists the rows actually shown, which makes a missing folder easy to
        // spot.
        assertTrue(rows + " lacks " + row, rows.contains(row));
        shadowOf(browser).clickOnItem(rows.indexOf(row));
        idle(0);
        // Each tap replaces the browser with a new dialog, so the latest one shows the folder just
        // entered.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void storageRowPicksAFolderWithTheBrowserAndTheNextPhotoGoesThere() {
        File root = Environment.getExternalStorageDirectory();
        // The default folder must exist for the browser to open on it; Survey/Site1 is the folder
        // the test will pick.
        new File(root, "DCIM/NoteCam").mkdirs();
        File site = new File(root, "Survey/Site1");
        site.mkdirs();
        Dialog dialog = open(3);
        assertFalse(checked(dialog, R.id.Dlg_TxtFile_Photo_CheckBox));
        TextView path = dialog.findViewById(R.id.Dlg_StoragePath_TextView);
        // The path view shows the absolute folder with a trailing slash.
        assertEquals(root + "/DCIM/NoteCam/", path.getText().toString());
        dialog.findViewById(R.id.Dlg_TxtFile_Photo_CheckBox).performClick();
        dialog.findViewById(R.id.Dlg_StoragePath_Button).performClick();
        idle(0);
        AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
        // Browser titles are relative to the storage root.
        assertEquals("/DCIM/NoteCam/", shadowOf(browser).getTitle().toString());
        // Two steps up from the default folder reach the root.
        browser = tap(tap(browser, "../"), "../");
        assertEquals("/", shadowOf(browser).getTitle().toString());
        browser = tap(tap(browser, "Survey"), "Site1");
        assertEquals("/Survey/Site1/", shadowOf(browser).getTitle().toString());
        // The positive button takes the folder now shown and writes it into the path view.
        browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(site + "/", path.getText().toString());
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        // storageDirectory keeps the path without the trailing slash the view shows.
        assertEquals(site.getPath(), activity.app.storageDirectory);
        assertTrue(activity.app.txtLogPerPhoto);
        activity.dialogController.closeButton.performClick();
        shoot();
        // okButton1 saves the shot, which sets lastPhotoPath.
        activity.shotModeController.okButton1.performClick();
        assertTrue(activity.app.lastPhotoPath, activity.app.lastPhotoPath.startsWith(site.getPath() + "/"));
        // With a text log per photo, a .txt file of the same name sits beside the .jpg.
        assertTrue(new File(activity.app.lastPhotoPath.replace(".jpg", ".txt")).isFile());
        GlobalVariable app = restart(blank -> {
            blank.storageDirectory = null;
            blank.txtLogPerPhoto = false;
        });
        assertEquals(site.getPath(), app.storageDirectory);
        assertTrue(app.txtLogPerPhoto);
    }

    @Test
    public void theBrowserListsTheDevicesWhenThereIsASecondVolume() {
        // addExternalDir adds a second volume, whose app files folder is the second entry of
        // getExternalFilesDirs.
        File card = ShadowEnvironment.addExternalDir("sdcard1");
        File cardFiles = activity.getExternalFilesDirs(null)[1];
        ShadowEnvironment.setExternalStorageState(cardFiles, Environment.MEDIA_MOUNTED);
        // Figures are total, free and available blocks; at 4096 bytes a block, 1000000 blocks is
        // 3.81GB and 250000 is 0.95GB, and the card's 2000000 and 1000000 give 7.62GB and 3.81GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 250000);
        // The card's figures are registered under the second root FileBrowser reports, so the path
        // matches what it will query.
        ShadowStatFs.registerStats(FileBrowser.getStorageRoots(activity).get(1).toString(), 2000000, 1000000, 1000000);
        Dialog dialog = open(3);
        dialog.findViewById(R.id.Dlg_StoragePath_Button).performClick();
        idle(0);
        // With a second volume present, the browser offers a row that opens the device list.
        AlertDialog devices = tap(ShadowAlertDialog.getLatestAlertDialog(), "../ [Devices]");
        assertEquals(activity.getString(R.string.Setting_Storage_Device), shadowOf(devices).getTitle().toString());
        CharSequence[] rows = shadowOf(devices).getItems();
        assertEquals(2, rows.length);
        assertTrue(rows[0].toString(), rows[0].toString().startsWith("Internal storage\nFree: 0.95GB/3.81GB (24%)"));
        assertTrue(rows[1].toString(), rows[1].toString().startsWith("SD card\nFree: 3.81GB/7.62GB (50%)"));
        shadowOf(devices).clickOnItem(1);
        idle(0);
        // Picking the card makes its app files folder the browser's root and opens the browser
        // there.
        assertEquals(cardFiles, FileBrowser.sdCardRoot);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().endsWith(card.getName() + "/Android/data/com.valtarix.NoteCamPro/files/"));
    }
}
