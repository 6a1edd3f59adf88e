package com.valtarix.NoteCamPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric, doing the host's part only: a device with its id, a back and a
 * front camera, a GPS receiver, a media player and store, and mounted storage, and a user who taps
 * Allow on the permission request. It prints the screen's views and the dialogs showing, and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** Launches MainActivity as a user who allows every permission it asks for. */
    static ActivityController<MainActivity> launch() {
        // Camera id 0 faces back and id 1 faces front, because the varargs position becomes the
        // id.
        return launch(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** The same, on a device with cameras facing these ways. */
    static ActivityController<MainActivity> launch(int... facings) {
        // The array position is the camera id, so the order of facings decides which camera is 0;
        // an empty array registers no camera.
        for (int id = 0; id < facings.length; id++) {
            CameraStandIn.addCamera(id, facings[id]);
        }
        // The default state and every app-specific external files volume are marked mounted, so a
        // storage check on either kind of path sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File volume : RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
        }
        MediaStoreStandIn.install();
        // Stored before the activity is created, so a read of the device id during create already
        // finds a value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1b7d4e6a80");
        // The media player plays the app's beep (150 ms).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // create, start and resume run in order; a permission request made in this pass is
        // recorded by the shadow instead of showing a dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // Only the last request is answered; null means the activity asked for nothing and the
        // grant steps are skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            // The permission dialog covers the activity while the user taps Allow.
            controller.pause();
            // Granting at the application shadow first means permission checks made from the
            // callback or later already see the grant.
            shadowOf(controller.get().getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The result reuses the request's own code and permission order, so the activity can
            // match it to what it asked for.
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            controller.resume();
        }
        // visible attaches and lays out the window, which gives the views the sizes used by the
        // screenshot and by the touch coordinates in other tests.
        controller.visible();
        // Runs whatever start-up posted to the main looper before the controller is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The device's GPS receiver reports a fix. */
    static Location fix(double latitude, double longitude, double altitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        // 4.87 m accuracy is what the capture tests expect the app to show rounded as 4.9.
        fix.setAccuracy(4.87f);
        // The wall-clock time of the fix is what the EXIF GPS date and time stamps are later
        // compared against.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix to listeners registered with this manager and records
        // it as the last known location.
        shadowOf(manager).simulateLocation(fix);
        // Listener work posted to the main looper runs here, before the fix is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return fix;
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The same position is reported twice, as the capture tests also do before they wait for
        // the readout.
        fix(52.52, 13.40, 100);
        fix(52.52, 13.40, 100);
        // The overlay thread draws the fix, then posts its frame.
        for (int wait = 0; wait < 250 && activity.surfaceView.readoutLines[0] == null; wait++) {
            Thread.sleep(20);
        }
        // A short real sleep after the readout appears gives the overlay thread time to post the
        // frame it has drawn.
        Thread.sleep(50);
        View screen = activity.getWindow().getDecorView();
        print(screen, "");
        // The bitmap takes the decor view's laid-out size, which is non-zero only because launch
        // made the window visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Composed as the display does: the preview's surface under the window, the overlay's
        // surface (on top by setZOrderOnTop) over it, then the dialogs' windows.
        drawSurface(canvas, activity.cameraPreview);
        // The window's views draw over the preview frame; where they are transparent the frame
        // shows through.
        activity.rootLayout.draw(canvas);
        drawSurface(canvas, activity.surfaceView);
        // getShownDialogs keeps every dialog that was ever shown, so isShowing leaves only those
        // still open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("Dialog showing:");
                print(window, "  ");
                // save and restore undo each translate, so the next dialog is again placed from
                // the bitmap's origin.
                canvas.save();
                // Centres the dialog window: with a 1080-wide bitmap and a 600-wide window the
                // left edge is (1080 - 600) / 2 = 240.
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // A relative path resolves against the working directory; if no target folder exists
        // there, FileOutputStream throws and the test fails.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        // Pausing ends the run so that the overlay thread stops.
        controller.pause();
    }

    /** Draws the last frame of a SurfaceView's surface where the view lies in the window. */
    static void drawSurface(Canvas canvas, SurfaceView view) {
        // getLocationInWindow fills x into index 0 and y into index 1.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The view's shadow must be a DisplaySurfaceStandIn or this cast throws.
        Bitmap frame = ((DisplaySurfaceStandIn) Shadow.extract(view)).frame();
        // frame is null when nothing has been posted to the surface; then nothing is drawn for it.
        if (frame != null) {
            canvas.drawBitmap(frame, location[0], location[1], null);
        }
    }

    /**
     * Prints depth-first, two spaces deeper per level; a hidden non-text view is skipped with its
     * whole subtree, while a hidden TextView still prints, marked (hidden), so its text shows in
     * the log.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE && !(view instanceof TextView)) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
