package com.valtarix.NoteCamPro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera hardware under Robolectric. Robolectric's ShadowCamera hands
 * the JPEG callback an empty array; this one encodes a picture of the chosen picture size (sky
 * over ground) into a real JPEG and hands it on from the main looper, as the camera service does.
 * addCamera registers a camera with the flash, focus and zoom parameters of a phone's camera.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    @RealObject Camera realCamera;

    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("flash-mode-values", "off,auto,on,torch");
        parameters.set("focus-mode-values", "auto,continuous-picture,infinity");
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        StringBuilder ratios = new StringBuilder("100");
        for (int zoom = 1; zoom <= 30; zoom++) {
            ratios.append(',').append(100 + zoom * 10);
        }
        parameters.set("zoom-ratios", ratios.toString());
        parameters.set("zoom", "0");
        camera.setParameters(parameters);
        camera.release();
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(120, 170, 230));
        Paint ground = new Paint();
        ground.setColor(Color.rgb(70, 130, 60));
        canvas.drawRect(0, size.height * 0.6f, size.width, size.height, ground);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] data = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, realCamera);
            }
        });
    }
}
