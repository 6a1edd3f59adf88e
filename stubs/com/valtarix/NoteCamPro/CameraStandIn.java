/*
 * Each picture is drawn at the size from getParameters().getPictureSize() and compressed at JPEG
 * quality 90. Its EXIF tags are the make and model from Build, plus GPS tags only when a
 * "gps-latitude" parameter is set, in which case longitude and altitude must be set too.
 */
package com.valtarix.NoteCamPro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera hardware under Robolectric. Robolectric's ShadowCamera hands
 * the JPEG callback an empty array; this one encodes a picture of the chosen picture size (sky
 * over ground) into a real JPEG, with the EXIF GPS tags that the camera's parameters give, and
 * hands it on from the main looper, as the camera service does;
 * startPreview shows that scene on the preview display.
 * addCamera registers a camera with the focus and zoom parameters of a phone's camera, and a
 * flash on the back camera only.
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
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            parameters.set("flash-mode-values", "off,auto,on,torch");
        } else {
            parameters.remove("flash-mode-values");
            parameters.remove("flash-mode");
        }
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

    /** The scene in front of the lens: sky over ground. */
    static void drawScene(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(120, 170, 230));
        Paint ground = new Paint();
        ground.setColor(Color.rgb(70, 130, 60));
        canvas.drawRect(0, height * 0.6f, width, height, ground);
    }

    /** Shows one preview frame on the preview display, once it has a surface. */
    @Implementation
    protected void startPreview() {
        super.startPreview();
        SurfaceHolder display = getPreviewDisplay();
        Canvas canvas = display == null ? null : display.lockCanvas();
        if (canvas != null) {
            drawScene(canvas, canvas.getWidth(), canvas.getHeight());
            display.unlockCanvasAndPost(canvas);
        }
    }

    /** A JPEG as the camera writes it: the picture, with its EXIF GPS tags from the parameters. */
    static byte[] encode(Bitmap picture, Camera.Parameters parameters) throws IOException {
        File file = File.createTempFile("picture", ".jpg");
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
            exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
            if (parameters.get("gps-latitude") != null) {
                double latitude = Double.parseDouble(parameters.get("gps-latitude"));
                double longitude = Double.parseDouble(parameters.get("gps-longitude"));
                double altitude = Double.parseDouble(parameters.get("gps-altitude"));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(latitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude >= 0 ? "N" : "S");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(longitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude >= 0 ? "E" : "W");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(altitude) * 100) + "/100");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude >= 0 ? "0" : "1");
                exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, parameters.get("gps-processing-method"));
            }
            exif.saveAttributes();
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    /** Degrees as EXIF's degrees, minutes and seconds rationals, without the sign. */
    static String rational(double degrees) {
        double value = Math.abs(degrees);
        int whole = (int) value;
        double minutes = (value - whole) * 60;
        return whole + "/1," + (int) minutes + "/1," + Math.round((minutes - (int) minutes) * 60000) + "/1000";
    }

    /**
     * Unlike Android's camera, this one leaves the preview running after the picture and never
     * calls the raw callback. The shutter and JPEG callbacks run together in one task posted to
     * the main looper, not on the looper of the thread that opened the camera.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        drawScene(new Canvas(picture), size.width, size.height);
        byte[] data;
        try {
            data = encode(picture, getParameters());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
