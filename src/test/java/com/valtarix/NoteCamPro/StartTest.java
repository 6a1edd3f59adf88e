/*
 * Checks how the main activity starts. With every permission granted it builds the camera screen
 * with its preview, overlay and buttons, and GPS updates follow pause and resume. A camera that
 * cannot be opened ends the app with a toast, and a permission rationale leads to a request whose
 * refusal shows a dialog that cannot be dismissed and exits. The last two tests build the activity
 * directly with Robolectric instead of start(), so they control the permissions and the camera
 * shadow themselves.
 */
package com.valtarix.NoteCamPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void grantedPermissionsBuildTheCameraScreen() {
        start();
        FrameLayout root = activity.rootLayout;
        assertNotNull(root);
        // The preview is the first child of the frame layout, so the overlay draws on top of it.
        assertTrue(root.getChildAt(0) instanceof CameraPreview);
        assertTrue(root.getChildAt(1) instanceof GeotagSettings);
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
        assertEquals(View.VISIBLE, activity.switchCameraButton.getVisibility());
        assertEquals(View.VISIBLE, activity.flashButton.getVisibility());
        // The focus target is hidden at start while the three buttons show.
        assertEquals(View.INVISIBLE, activity.focusTarget.getVisibility());
        // The expiry check stays in force over the screen.
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Msg_VersionExpired_Title), shadowOf(expired).getTitle().toString());
        assertTrue(expired.isShowing());
        // Location updates stop while the screen is away and start again when it comes back.
        ShadowLocationManager location = shadowOf(activity.getSystemService(LocationManager.class));
        // One GPS request while resumed; pausing removes it and resuming registers it again, so
        // requests do not pile up.
        assertEquals(1, location.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        controller.pause();
        assertEquals(0, location.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        controller.resume();
        assertEquals(1, location.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    /** A camera that another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class CameraInUse extends CameraStandIn {
        @Implementation
        protected static Camera open(int id) {
            // Every open fails, so the first start cannot get a camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void aCameraThatCannotBeOpenedEndsTheAppOnItsFirstStart() {
        // All four permissions are granted first so start-up goes on to opening the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.ErrorMsg_NoCamera), ShadowToast.getTextOfLatestToast());
        // Runs the rest of the lifecycle so the finished activity is torn down.
        controller.pause().stop().destroy();
    }

    @Test
    public void theRationaleAsksAndARefusalShowsTheDialogThatExits() {
        // Only the camera asks for a rationale, so the message names just the camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This app needs access to: camera", shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's work run so the permission request is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The request still asks for all four permissions, not only the camera.
        assertEquals(4, asked.length);
        // One denial among the four results is enough to bring up the denied dialog.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The result is delivered by hand with request code 124.
        activity.onRequestPermissionsResult(124, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denied.isShowing());
        assertEquals(activity.getString(R.string.Msg_Permission_Denied_Title), shadowOf(denied).getTitle().toString());
        // The dialog cannot be cancelled, so its button is the only way on.
        assertFalse(shadowOf(denied).isCancelable());
        // The camera screen is never built after a refusal.
        assertEquals(null, activity.rootLayout);
        // assertExits checks that pressing the button ends the app.
        assertExits(() -> {
            denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }
}
