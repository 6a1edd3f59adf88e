/*
 * Shows a live camera preview on a surface and configures the camera from settings held in the
 * shared GlobalVariable: picture size, flash, focus, zoom and rotation. The constructor and
 * reopenCamera run the same setup chain. chooseSize must fill pictureSizes before setPictureSize
 * and setSaveFontSize read it, and setupFlash must fill flashModes before applyFlashMode indexes
 * it, both through per-camera index arrays keyed by cameraId. takePhoto copies an optional GPS fix
 * into the camera parameters and starts a capture whose JPEG goes to SavePictureCallback.
 * autoFocusAt turns a touch point into focus and metering areas, and the SurfaceHolder callbacks
 * reattach and restart the preview when the surface appears or changes.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CameraPreview extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {
    private Activity activity;
    protected Camera camera;
    private Context context;
    /**
     * Natural device orientation from getDeviceDefaultOrientation: 2 for landscape, 1 otherwise.
     * getWindowOrientation uses it to pick its rotation table.
     */
    private int deviceOrientation;
    private GeotagSettings geotagSettings;
    PhotoSaver fullPreview;
    PreviewPanel previewPanel;
    /**
     * Screen rotation in degrees (0, 90 or 270) set by getWindowOrientation and read by
     * updateDisplayOrientation; it stays -1 until a known orientation mode is applied.
     */
    public int screenRotation = -1;
    public boolean captureRequested = false;
    /**
     * Rotation written into the picture parameters with setRotation, so the saved JPEG is tagged
     * for the screen orientation.
     */
    int displayRotation;
    /**
     * Rotation passed to setDisplayOrientation so the live preview appears upright.
     */
    int displayOrientation;
    ImageButton shutterButton;
    /**
     * Side of the focus square in camera area units, where the full frame spans 2000
     * (-1000..1000), so 300 covers 15% of each axis before scaling.
     */
    private static final int FOCUS_AREA_SIZE = 300;
    public int maxZoom;
    /**
     * Zoom ratios from getZoomRatios, indexed by zoom level, each the ratio times 100.
     */
    List zoomRatios;
    public boolean zoomSupported = false;
    public int zoomIndex = 0;
    /**
     * Last requested zoom level; it is updated even when setZoom rejects the value as out of
     * range.
     */
    public int targetZoom = 0;
    /**
     * Last applied zoom ratio, for example 1.5; it stays -1 until setZoom succeeds.
     */
    public float zoomRatio = -1.0f;
    Camera.ShutterCallback shutterCallback = new CameraShutterListener(this);
    Camera.PictureCallback rawCallback = new EmptyPictureCallback(this);
    Camera.PictureCallback jpegCallback = new SavePictureCallback(this);
    Resources resources;
    SurfaceHolder surfaceHolder;
    /**
     * Shared application object holding the per-camera settings this class reads and updates.
     */
    GlobalVariable app;

    public CameraPreview(Context context, Camera camera, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.camera = camera;
        this.resources = getResources();
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
        // Push-buffer surface type is required for camera preview on old platform versions; newer
        // versions set it automatically and ignore this call.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.app = (GlobalVariable) this.context.getApplicationContext();
        // Must be set before getWindowOrientation, which branches on it.
        this.deviceOrientation = getDeviceDefaultOrientation();
        // Locks the activity orientation, sets screenRotation and applies the display and picture
        // rotation.
        getWindowOrientation();
        // Fills app.pictureSizes and, when none is stored, a size index; setPictureSize and the
        // size lookup below depend on both.
        chooseSize(this.camera);
        setPictureSize();
        // setupFlash fills app.flashModes and the flash index that applyFlashMode then indexes.
        setupFlash(this.camera);
        applyFlashMode();
        setFocusMode();
        setupZoom();
        // A failure here is ignored; surfaceCreated attaches the holder and starts the preview
        // again once the surface exists.
        try {
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
        } catch (IOException e) {
        }
        android.hardware.Camera.Size size = this.app.pictureSizes[this.app.pictureSizeIndices[this.app.cameraId]];
        setSaveFontSize(size);
    }

    // Maps a normalized point to a square area in the camera's -1000..1000 coordinate space.
    private static Rect focusRect(float x, float y, float scale) {
        // Example: x = y = 0.5 with scale 1 gives areaSize 300, centre 0 and the rect (-150, -150,
        // 150, 150); scale 1.5 gives 450.
        int areaSize = Float.valueOf(FOCUS_AREA_SIZE * scale).intValue();
        int centerX = (int) (2000.0F * x - 1000.0F);
        int left = clampFocus(centerX - areaSize / 2);
        // The right and bottom edges are computed from the already clamped left and top. At x = 0
        // the left edge clamps to -1000 and the width stays 300, while at x = 1 the left edge is
        // 850 and the right edge clamps to 1000, narrowing the area to 150.
        int right = clampFocus(areaSize + left);
        int centerY = (int) (2000.0F * y - 1000.0F);
        int top = clampFocus(centerY - areaSize / 2);
        return new Rect(left, top, right, clampFocus(areaSize + top));
    }

    /**
     * Clamps to -1000..1000, the coordinate range of a Camera.Area.
     */
    private static int clampFocus(int value) {
        if (value > 1000) {
            value = 1000;
        } else if (value < -1000) {
            value = -1000;
        }
        return value;
    }

    /**
     * With no supported flash modes, it stores null and index -1, and applyFlashMode then does
     * nothing. Otherwise it copies the modes into app.flashModes.
     */
    private void setupFlash(Camera camera) {
        List supportedFlashModes = camera.getParameters().getSupportedFlashModes();
        if (supportedFlashModes == null) {
            this.app.flashModes = null;
            this.app.flashModeIndices[this.app.cameraId] = -1;
        } else {
            this.app.flashModes = new String[supportedFlashModes.size()];
            supportedFlashModes.toArray(this.app.flashModes);
            // An index already stored for this camera is kept unchanged.
            if (this.app.flashModeIndices[this.app.cameraId] != -1) {
            } else if (supportedFlashModes.size() > 1) {
                // With two or more modes, the default is the second entry in the order the device
                // reports them; with exactly one mode, it is that mode.
                this.app.flashModeIndices[this.app.cameraId] = 1;
            } else {
                this.app.flashModeIndices[this.app.cameraId] = 0;
            }
        }
    }

    // Without a stored choice, picks the largest size within 3 megapixels and maxPixelCount.
    private Camera.Size chooseSize(Camera camera) {
        // app.pictureSizes is rebuilt on every call from the current camera, even when a stored
        // index is reused.
        List supportedSizes = camera.getParameters().getSupportedPictureSizes();
        this.app.pictureSizes = new android.hardware.Camera.Size[supportedSizes.size()];
        supportedSizes.toArray(this.app.pictureSizes);
        // -1 means no size has been chosen for this camera yet.
        if (this.app.pictureSizeIndices[this.app.cameraId] == -1) {
            int i = -1;
            // 3145728 is 3 × 1024 × 1024 pixels, and the tests are strict, so 2048x1536 (3145728)
            // passes while 2592x1944 (5038848) is skipped. While maxPixelCount is at its -1
            // default, every size exceeds it and is skipped.
            for (int j = 0; j < this.app.pictureSizes.length; j++)
                if ((this.app.pictureSizes[j].width * this.app.pictureSizes[j].height > 3145728) ||
                        (this.app.pictureSizes[j].width * this.app.pictureSizes[j].height > this.app.maxPixelCount))
                    continue;
                else if ((i == -1) ||
                        (this.app.pictureSizes[j].width *
                                this.app.pictureSizes[j].height >
                                this.app.pictureSizes[i].width *
                                        this.app.pictureSizes[i].height))
                    i = j;
            // No size qualified, so the first listed size is used.
            if (i == -1) {
                i = 0;
            }
            this.app.pictureSizeIndices[this.app.cameraId] = i;
            return this.app.pictureSizes[i];
        }
        return this.app.pictureSizes[this.app.pictureSizeIndices[this.app.cameraId]];
    }

    /**
     * Computes both rotations from the sensor orientation and screenRotation, and treats the front
     * camera as mirrored. Example: back camera with orientation 90 and screenRotation 0 gives
     * displayRotation 90 and displayOrientation 90.
     */
    private void updateDisplayOrientation() {
        if (this.camera != null) {
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(app.cameraId, cameraInfo);
            boolean isMirror = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            int degrees = cameraInfo.orientation;
            // Adding 360 keeps the value non-negative before the modulo; for example, back camera
            // 90 with screenRotation 270 gives (90 + 360 - 270) % 360 = 180.
            if (isMirror)
                displayRotation = ((degrees + 360 + screenRotation) % 360);
            else
                displayRotation = ((degrees + 360 - screenRotation) % 360);
            if (isMirror) {
                displayOrientation = ((degrees + screenRotation) % 360);
                // Reverses the angle for the mirrored front preview; for example, orientation 270
                // with screenRotation 0 gives 270, then (360 - 270) % 360 = 90.
                displayOrientation = ((360 - displayOrientation) % 360);
            } else
                displayOrientation = ((degrees - screenRotation + 360) % 360);
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(displayRotation);
            // Sets the driver-specific "orientation" parameter to landscape for screen rotations 0
            // and 180, and to portrait for 90 and 270.
            if (screenRotation % 180 == 0)
                parameters.set("orientation", "landscape");
            else
                parameters.set("orientation", "portrait");
            camera.setParameters(parameters);
        }
    }

    /**
     * -1 re-applies the camera's current zoom level. Returns the new ratio, -10 for a level
     * outside 0..maxZoom and -9 when zoom is unsupported.
     */
    public final float setZoom(int zoom) {
        if (this.zoomSupported) {
            Camera.Parameters parameters = this.camera.getParameters();
            if (zoom == -1)
                targetZoom = parameters.getZoom();
            else
                targetZoom = zoom;
            if ((targetZoom >= 0) && (targetZoom <= maxZoom)) {
                parameters.setZoom(targetZoom);
                this.camera.setParameters(parameters);
                // Example: a zoomRatios entry of 150 gives 150 / 100.0 = 1.5.
                zoomRatio = (float) (((Integer) zoomRatios.get(targetZoom)).intValue() / 100.0);
                return zoomRatio;
            }
            return -10.0F;
        }
        return -9.0F;
    }

    /**
     * Prefers continuous-picture, then infinity, then auto. If none is supported, the camera's
     * current focus mode is left as it is.
     */
    private void setFocusMode() {
        Camera.Parameters parameters = this.camera.getParameters();
        List focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
            this.camera.setParameters(parameters);
        } else if (focusModes.contains("infinity")) {
            parameters.setFocusMode("infinity");
            this.camera.setParameters(parameters);
        } else if (focusModes.contains("auto")) {
            parameters.setFocusMode("auto");
            this.camera.setParameters(parameters);
        }
    }

    /**
     * After this, camera is null: autoFocusAt, supportsAutoFocus, restartPreview and
     * updateDisplayOrientation check for that, but the other camera calls here need an open
     * camera.
     */
    public final void release() {
        this.camera.release();
        this.camera = null;
    }

    /**
     * Stores the panel and shutter button in fields before capture, then writes GPS tags if there
     * is a fix and takes the picture.
     */
    public final void takePhoto(GeotagSettings geotagSettings, PhotoSaver fullPreview, ImageButton shutterButton) {
        this.geotagSettings = geotagSettings;
        this.fullPreview = fullPreview;
        this.shutterButton = shutterButton;
        this.captureRequested = true;
        if (this.geotagSettings.hasFix) {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setGpsLatitude(this.geotagSettings.currentLocation.getLatitude());
            parameters.setGpsLongitude(this.geotagSettings.currentLocation.getLongitude());
            parameters.setGpsProcessingMethod(this.geotagSettings.currentLocation.getProvider());
            // Altitude is written as 0 when the location has none.
            if (this.geotagSettings.currentLocation.hasAltitude())
                parameters.setGpsAltitude(this.geotagSettings.currentLocation.getAltitude());
            else
                parameters.setGpsAltitude(0.0D);
            // Location time is in milliseconds and the GPS timestamp takes seconds, so 5000 ms
            // becomes 5; a time of 0 writes no timestamp.
            if (this.geotagSettings.currentLocation.getTime() != 0L)
                parameters.setGpsTimestamp(this.geotagSettings.currentLocation.getTime() / 1000L);
            this.camera.setParameters(parameters);
        }
        // The shutter callback is passed only when playShutterSound is set; otherwise takePicture
        // gets null. The raw callback is always null.
        if (this.app.playShutterSound) {
            this.camera.takePicture(this.shutterCallback, null, this.jpegCallback);
        } else {
            this.camera.takePicture(null, null, this.jpegCallback);
        }
    }

    /**
     * Same as the PhotoSaver overload. The field for the other panel keeps whatever it held
     * before.
     */
    public final void takePhoto(GeotagSettings geotagSettings, PreviewPanel previewPanel, ImageButton shutterButton) {
        this.geotagSettings = geotagSettings;
        this.previewPanel = previewPanel;
        this.shutterButton = shutterButton;
        this.captureRequested = true;
        if (this.geotagSettings.hasFix) {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setGpsLatitude(this.geotagSettings.currentLocation.getLatitude());
            parameters.setGpsLongitude(this.geotagSettings.currentLocation.getLongitude());
            parameters.setGpsProcessingMethod(this.geotagSettings.currentLocation.getProvider());
            if (this.geotagSettings.currentLocation.hasAltitude())
                parameters.setGpsAltitude(this.geotagSettings.currentLocation.getAltitude());
            else
                parameters.setGpsAltitude(0.0D);
            if (this.geotagSettings.currentLocation.getTime() != 0L)
                parameters.setGpsTimestamp(this.geotagSettings.currentLocation.getTime() / 1000L);
            this.camera.setParameters(parameters);
        }
        if (this.app.playShutterSound) {
            this.camera.takePicture(this.shutterCallback, null, this.jpegCallback);
        } else {
            this.camera.takePicture(null, null, this.jpegCallback);
        }

    }

    /**
     * x and y are fractions 0..1 of the camera frame. Returns true when a focus request was
     * issued, not when focus succeeded, and false with no open camera.
     */
    public final boolean autoFocusAt(float x, float y) {
        if (this.camera != null) {
            // Cancels any focus run in progress so the new areas take effect.
            this.camera.cancelAutoFocus();
            Rect focusArea = focusRect(x, y, 1.0F);
            // The metering area is the same point at 1.5 times the size, so 450 units instead of
            // 300.
            Rect meteringArea = focusRect(x, y, 1.5F);
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFocusMode("auto");
            // Areas are set only when the device supports at least one focus or metering area;
            // otherwise auto focus uses the driver's default region.
            if (parameters.getMaxNumFocusAreas() > 0) {
                ArrayList focusAreas = new ArrayList();
                // 1000 is the highest weight a Camera.Area accepts.
                focusAreas.add(new Camera.Area(focusArea, 1000));
                parameters.setFocusAreas(focusAreas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                ArrayList meteringAreas = new ArrayList();
                meteringAreas.add(new Camera.Area(meteringArea, 1000));
                parameters.setMeteringAreas(meteringAreas);
            }
            this.camera.setParameters(parameters);
            // The result goes to onAutoFocus, which ignores it. The focus mode stays "auto" until
            // setFocusMode runs again.
            this.camera.autoFocus(this);
            return true;
        }
        return false;
    }

    /**
     * Requires chooseSize to have filled app.pictureSizes and the index for the current camera.
     */
    public final void setPictureSize() {
        Camera.Parameters parameters = this.camera.getParameters();
        Camera.Size size = this.app.pictureSizes[this.app.pictureSizeIndices[this.app.cameraId]];
        parameters.setPictureSize(size.width, size.height);
        this.camera.setParameters(parameters);
    }

    /**
     * Records zoom support, the maximum level and the ratios.
     */
    public final void setupZoom() {
        Camera.Parameters parameters = this.camera.getParameters();
        this.zoomSupported = parameters.isZoomSupported();
        if (this.zoomSupported) {
            this.maxZoom = parameters.getMaxZoom();
            this.zoomRatios = parameters.getZoomRatios();
            // -1 reads the camera's current level, so targetZoom and zoomRatio match the camera.
            setZoom(-1);
        }
    }

    /**
     * False when the camera is released or does not list "auto" focus.
     */
    public final boolean supportsAutoFocus() {
        if ((this.camera != null) &&
                (this.camera.getParameters().getSupportedFocusModes().contains("auto"))) {
            return true;
        }
        return false;
    }

    /**
     * Uses the index set by setupFlash; a null mode list means the camera has no flash modes and
     * nothing is set.
     */
    public final void applyFlashMode() {
        if (this.app.flashModes != null) {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFlashMode(this.app.flashModes[this.app.flashModeIndices[this.app.cameraId]]);
            this.camera.setParameters(parameters);
        }
    }

    /**
     * Releases the current camera and opens app.cameraId, then repeats the constructor's setup in
     * the same order.
     */
    public final void reopenCamera() {
        this.camera.release();
        this.camera = Camera.open(this.app.cameraId);
        // Rotation reuses the existing screenRotation rather than locking orientation again as the
        // constructor does.
        updateDisplayOrientation();
        chooseSize(this.camera);
        setPictureSize();
        setupFlash(this.camera);
        applyFlashMode();
        setFocusMode();
        setupZoom();
        setSaveFontSize(this.app.pictureSizes[this.app.pictureSizeIndices[this.app.cameraId]]);
        // The preview is attached but not started here; restartPreview or the surface callbacks
        // start it.
        try {
            this.camera.setPreviewDisplay(this.surfaceHolder);
        } catch (IOException e) {
            Toast.makeText(getContext(), this.resources.getString(R.string.ErrorMsg_CameraPreview), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rotation is applied while the preview is stopped, then the preview restarts.
     */
    public final void restartPreview() {
        if (this.camera != null) {
            this.camera.stopPreview();
            updateDisplayOrientation();
            this.camera.startPreview();
        }
    }

    // Returns 2 for devices whose natural orientation is landscape, else 1.
    public final int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        Configuration configuration = getResources().getConfiguration();
        // Rotation 0/180 with a landscape configuration, or 90/270 with a portrait one, means
        // the natural orientation is landscape.
        if ((((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) && (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) ||
                (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) && (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)))
            return 2;
        return 1;
    }

    /**
     * Locks the activity to app.screenOrientationMode (2 portrait, 1 landscape). On
     * landscape-natural devices, portrait uses screenRotation 270 and landscape 0; on other
     * devices, portrait uses 0 and landscape 90. Other mode values, or no camera, change nothing.
     */
    public final void getWindowOrientation() {
        if (this.camera != null)
            if (this.deviceOrientation == 2) {
                if (this.app.screenOrientationMode == 2) {
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    this.screenRotation = 270;
                    updateDisplayOrientation();
                } else if (this.app.screenOrientationMode == 1) {
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    this.screenRotation = 0;
                    updateDisplayOrientation();
                }
            } else if (this.app.screenOrientationMode == 2) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.screenRotation = 0;
                updateDisplayOrientation();
            } else if (this.app.screenOrientationMode == 1) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.screenRotation = 90;
                updateDisplayOrientation();
            }
    }

    /**
     * Auto focus results are ignored.
     */
    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
    }

    // Derives the text size for saved photos from the shorter side of the picture, at least 12.
    protected final void setSaveFontSize(android.hardware.Camera.Size size) {
        int shortSide;
        if (size.width > size.height)
            shortSide = size.height;
        else
            shortSide = size.width;
        // Integer arithmetic: a 2048x1536 picture gives (1536/4 - 24)/8 = 45, while 640x480 gives
        // (120 - 24)/8 = 12.
        int i = (shortSide / 4 - 24) / 8;

        // Small pictures such as 320x240 compute 4 and are raised to the minimum of 12.
        if (i <= 12) {
            this.app.fontSize = 12;
        } else {
            this.app.fontSize = i;
        }
    }


    /**
     * Restarts the preview on the holder after any size or format change.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing can be attached until the surface exists.
        if (this.surfaceHolder.getSurface() == null) {
            return;
        }
        // stopPreview errors are ignored because the preview may not be running yet.
        try {
            this.camera.stopPreview();
        } catch (Exception e) {
        }
        try {
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
        } catch (Exception e) {
        }
    }

    /**
     * Attaches the new surface and starts the preview; an IOException leaves the preview stopped.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();
        } catch (IOException e) {
        }
    }

    /**
     * The camera is not released here; that happens only through release or reopenCamera.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }


}
