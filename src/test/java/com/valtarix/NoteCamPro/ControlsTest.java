/*
 * Checks MainActivity's camera controls and gestures against Robolectric's camera shadow. Each
 * test starts the app with the cameras it needs, then acts through clicks, synthetic MotionEvents
 * dispatched to the activity, key events or direct orientation readings. It reads back the camera
 * parameters, the button icons and visibilities, and the activity's requested orientation. The
 * flash button ignores a tap within 300 ms of the last one, and other presses are spaced a second
 * apart, so the tests idle the looper's clock between taps. That idling also runs the delayed
 * hiding of the focus target and the zoom label.
 */
package com.valtarix.NoteCamPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppTest {
    /**
     * The parameters are fetched on every call, so each assertion sees the camera's current
     * settings.
     */
    Camera.Parameters camera() {
        return activity.cameraPreview.camera.getParameters();
    }

    int flashIcon() {
        // The resource id the drawable was created from, compared with the R.drawable ids.
        return shadowOf(activity.flashButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void flashButtonStepsThroughTheModesAndWraps() {
        start(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // A fresh start begins in flash mode auto.
        assertEquals("auto", camera().getFlashMode());
        assertEquals(R.drawable.flash_auto, flashIcon());
        // After auto the taps step through on, torch and off, then wrap back to auto; icons[i]
        // belongs to expected[i].
        String[] expected = {"on", "torch", "off", "auto"};
        int[] icons = {R.drawable.flash_on, R.drawable.flash_torch, R.drawable.flash_off, R.drawable.flash_auto};
        for (int i = 0; i < expected.length; i++) {
            // 300 ms between taps is enough for each tap to count.
            idle(300);
            activity.flashButton.performClick();
            assertEquals(expected[i], camera().getFlashMode());
            assertEquals(icons[i], flashIcon());
        }
        // A second tap within 300 ms is ignored.
        activity.flashButton.performClick();
        // Still auto, because that tap came at once after the wrap.
        assertEquals("auto", camera().getFlashMode());
    }

    @Test
    public void switchCameraOpensTheOtherAndItsFlashButtonHidesWithoutFlash() {
        start(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        assertEquals(View.VISIBLE, activity.switchCameraButton.getVisibility());
        // A second of clock before each switch lets the press count.
        idle(1000);
        activity.switchCameraButton.performClick();
        // Id 1 is the front camera, given the order of the facings passed to start.
        assertEquals(1, activity.app.cameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The newly opened camera is already previewing after the switch.
        assertTrue(((ShadowCamera) Shadow.extract(activity.cameraPreview.camera)).isPreviewing());
        // The front camera offers no flash, so the flash button is hidden but keeps its place.
        assertEquals(View.INVISIBLE, activity.flashButton.getVisibility());
        idle(1000);
        activity.switchCameraButton.performClick();
        assertEquals(0, activity.app.cameraId);
        assertEquals(View.VISIBLE, activity.flashButton.getVisibility());
    }

    @Test
    public void withOneCameraTheSwitchButtonStaysHidden() {
        start(Camera.CameraInfo.CAMERA_FACING_BACK);
        // With a single camera there is nothing to switch to, so the button stays invisible.
        assertEquals(View.INVISIBLE, activity.switchCameraButton.getVisibility());
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, so count is half its length; an odd last value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the index order: 0 for the first pair, 1 for the second.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0; meta and button state are 0, x and y precision are
        // 1, and the device, edge flags, source and flags are 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    void gesture(MotionEvent... events) {
        for (MotionEvent event : events) {
            // Dispatched through the activity, so each event reaches the views as a real touch
            // would.
            activity.dispatchTouchEvent(event);
        }
    }

    @Test
    public void tapFocusesThereAndTheTargetHidesAfterTwoSeconds() {
        start(Camera.CameraInfo.CAMERA_FACING_BACK);
        // The centre of the preview, which maps to the centre of the camera's area space.
        float x = activity.cameraPreview.getWidth() / 2f, y = activity.cameraPreview.getHeight() / 2f;
        gesture(touch(MotionEvent.ACTION_DOWN, x, y), touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(View.VISIBLE, activity.focusTarget.getVisibility());
        // The target is placed 24 px left of the tap point.
        assertEquals(x - 24, activity.focusTarget.getX(), 0.01);
        assertTrue(((ShadowCamera) Shadow.extract(activity.cameraPreview.camera)).hasRequestedAutoFocus());
        // Camera areas use -1000..1000 coordinates, so a centre tap gives a focus square from -150
        // to 150 and a metering square 1.5 times as wide, from -225 to 225.
        assertEquals(new Rect(-150, -150, 150, 150), camera().getFocusAreas().get(0).rect);
        assertEquals(new Rect(-225, -225, 225, 225), camera().getMeteringAreas().get(0).rect);
        // Two seconds of clock run the delayed hide of the target.
        idle(2000);
        assertEquals(View.INVISIBLE, activity.focusTarget.getVisibility());
    }

    @Test
    public void aMoveOfMoreThanFivePixelsIsNoTap() {
        start(Camera.CameraInfo.CAMERA_FACING_BACK);
        gesture(touch(MotionEvent.ACTION_DOWN, 100, 100), touch(MotionEvent.ACTION_MOVE, 104, 103), touch(MotionEvent.ACTION_UP, 104, 103));
        assertEquals(View.INVISIBLE, activity.focusTarget.getVisibility());
        assertFalse(((ShadowCamera) Shadow.extract(activity.cameraPreview.camera)).hasRequestedAutoFocus());
    }

    @Test
    public void pinchZoomsUpToTheMaximumAndBack() {
        start(Camera.CameraInfo.CAMERA_FACING_BACK);
        // ACTION_POINTER_DOWN with index 1 shifted into the action's pointer-index bits marks the
        // second finger going down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        gesture(touch(MotionEvent.ACTION_DOWN, 100, 200), touch(second, 100, 200, 200, 200),
                touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
        assertEquals(View.VISIBLE, activity.zoomText.getVisibility());
        assertEquals(2, camera().getZoom());
        assertEquals("⊕1.2x", activity.zoomText.getText().toString());
        // A 2000 px spread asks for more than the maximum, so zoom stops at 30, shown as 4.0x in
        // red.
        gesture(touch(MotionEvent.ACTION_MOVE, 0, 200, 2000, 200));
        assertEquals(30, camera().getZoom());
        assertEquals("⊕4.0x", activity.zoomText.getText().toString());
        assertEquals(Color.RED, activity.zoomText.getCurrentTextColor());
        // A 1000 px spread lands at step 15.
        gesture(touch(MotionEvent.ACTION_MOVE, 0, 200, 1000, 200));
        assertEquals(15, camera().getZoom());
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Lifting both fingers after a pinch is not taken as a tap, so the focus target stays
        // hidden.
        gesture(touch(secondUp, 0, 200, 1000, 200), touch(MotionEvent.ACTION_UP, 0, 200));
        assertEquals(View.INVISIBLE, activity.focusTarget.getVisibility());
        // Two seconds after the pinch the zoom label is gone and no longer takes layout space.
        idle(2000);
        assertEquals(View.GONE, activity.zoomText.getVisibility());
    }

    void assertExitsAfterSaving(Runnable action) {
        // Sets flash index 3 for camera 0 in memory only, so the exit path must persist it under
        // the _cid0 key.
        activity.app.flashModeIndices[0] = 3;
        assertExits(action);
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                .getInt("Camera_SupportedFlashModes_Spinner1_cid0", -1));
    }

    @Test
    public void exitButtonAndBackSaveTheSettingsAndEnd() {
        start(Camera.CameraInfo.CAMERA_FACING_BACK);
        idle(1000);
        // Child 2 of the root layout is taken as the exit button by position.
        assertExitsAfterSaving(() -> activity.rootLayout.getChildAt(2).performClick());
        // Spaces the back key a second after the exit button press.
        idle(1000);
        assertExitsAfterSaving(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    void turn(int angle, int readings) {
        for (int i = 0; i < readings; i++) {
            // Feeds identical readings straight to the listener instead of going through the
            // sensor.
            activity.orientationListener.onOrientationChanged(angle);
        }
    }

    @Test
    public void autoOrientationFollowsASteadySensorAngle() {
        // Orientation_No_Spinner set to 0 selects automatic orientation, read at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("Orientation_No_Spinner", 0).commit();
        start(Camera.CameraInfo.CAMERA_FACING_BACK);
        // Six equal readings are not enough: nothing is pending yet, and the seventh applies
        // reverse landscape with a preview rotation of 270.
        turn(95, 6);
        assertEquals(-1, activity.pendingOrientation);
        turn(95, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(270, activity.cameraPreview.screenRotation);
        // A direct half turn is never applied, and angles between the bands are dropped.
        turn(275, 7);
        turn(230, 7);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        // 0 is a quarter turn from landscape, so seven readings apply portrait.
        turn(0, 7);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void autoOrientationGoesOnAfterAQuickPhoto() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("Orientation_No_Spinner", 0).putInt("PreviewMode", 2).commit();
        start(Camera.CameraInfo.CAMERA_FACING_BACK);
        // A quick photo in mode 2 must leave orientation tracking running.
        shoot();
        turn(95, 7);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void otherOrientationModesIgnoreTheSensor() {
        start(Camera.CameraInfo.CAMERA_FACING_BACK);
        // No orientation preference is seeded, so the default mode is not automatic and sensor
        // readings change nothing.
        int requested = activity.getRequestedOrientation();
        turn(95, 7);
        assertEquals(requested, activity.getRequestedOrientation());
        assertEquals(-1, activity.pendingOrientation);
    }
}
