/*
 * Application subclass holding settings and camera state shared across the app's screens, reached
 * by casting getApplicationContext(). The fields are package-private and are read and written
 * directly. CameraPreview fills pictureSizes and flashModes for the open camera and keeps
 * per-camera choices in arrays indexed by cameraId. PreviewModeListener writes previewMode and
 * comments to preferences.
 */
package com.valtarix.NoteCamPro;

import android.app.Application;
import android.hardware.Camera;

public class GlobalVariable extends Application {
    int cameraCount;
    /**
     * Indexes the four-entry per-camera arrays, so it must be 0..3.
     */
    int cameraId;
    /** Camera id in use when the camera dialog opened; its Cancel puts it back. */
    int previousCameraId;
    int captureState;
    /**
     * Supported picture sizes of the open camera; chooseSize replaces it during every camera
     * setup.
     */
    Camera.Size[] pictureSizes;
    /**
     * Null when the open camera reports no flash modes.
     */
    String[] flashModes;
    int zoomLevel;
    int installVersionCode;
    /**
     * 0 standard, 1 full and 2 quick, as set by PreviewModeListener.
     */
    int previewMode = 0;
    boolean showComment = true;
    boolean keepLastComment = true;
    boolean showNoteLabel = true;
    /**
     * Eleven slots, of which PreviewModeListener saves entries 0..9.
     */
    String[] comments = new String[11];
    boolean showLatitude = true;
    boolean showLongitude = true;
    boolean showAltitude = true;
    boolean showAccuracy = true;
    boolean showDate = true;
    boolean showGps = true;
    boolean showSaveTime = true;
    int saveTimeFormat = 0;
    boolean useGpsTime = false;
    boolean saveOriginal = false;
    boolean txtLogPerPhoto = false;
    boolean txtLogPerDay = false;
    boolean txtLogPerMonth = false;
    boolean csvLogPerPhoto = false;
    boolean csvLogPerDay = false;
    boolean valueCsvLogPerPhoto = false;
    boolean valueCsvLogPerDay = false;
    boolean csvLogPerMonth = false;
    boolean valueCsvLogPerMonth = false;
    String storageDirectory = null;
    boolean centralPointShown = false;
    int centralPoint = 0;
    boolean playShutterSound = true;
    /**
     * Per-camera indices into pictureSizes and flashModes. Java starts the entries at 0, and
     * chooseSize and setupFlash pick a default only when an entry is -1.
     */
    int[] pictureSizeIndices = new int[4];
    int[] flashModeIndices = new int[4];
    int unitFormat = 0;
    int gpsFormat = 0;
    /**
     * 1 requests landscape and 2 portrait in getWindowOrientation; other values leave orientation
     * alone.
     */
    int screenOrientationMode = 1;
    /** Orientation mode when the orientation dialog opened. */
    int previousOrientationMode = 1;
    boolean rotationBugFix = false;
    boolean uploadRotationBug = true;
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    float offsetAngle = 0.0f;
    /**
     * Set by setSaveFontSize from the picture size, never below 12.
     */
    int fontSize = 12;
    int textColor = 0;
    int textTransparency = 11;
    int textStyle = 0;
    int textFontFamily = 0;
    int textSize = 5;
    int backgroundColor = 4;
    int backgroundTransparency = 128;
    int backgroundWidth = 5;
    int backgroundHeight = 0;
    int textOnCameraPreview = 0;
    int watermarkType = 0;
    int shutterMode = 4;
    int watermarkTransparency = 8;
    /** Watermark location, 0..8 in rows from the upper left. */
    int watermarkLocation = 8;
    String watermarkText = "Watermark";
    int watermarkTextColor = 0;
    int watermarkTextStyle = 0;
    int watermarkTextFontFamily = 0;
    int watermarkTextSize = 3;
    String lastPhotoPath = null;
    int providerState = 0;
    /**
     * Upper pixel limit for chooseSize; at -1, no size qualifies and index 0 is used.
     */
    int maxPixelCount = -1;
    float scale = 1.0f;
    float screenSize = 5.0f;
    int defaultFontSize = 12;
    int countDownTimer = 0;
    boolean keepCountDownStatus = false;
}
