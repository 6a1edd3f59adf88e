package com.valtarix.NoteCamPro;

import android.app.Application;
import android.hardware.Camera;

/**
 * Process-wide camera and overlay state. Other classes cast getApplicationContext() to this type,
 * so it must be the application class.
 */
public class GlobalVariable extends Application {
    int cameraCount;
    int cameraId;
    /** Camera id in use when the camera dialog opened; its Cancel puts it back. */
    int previewQuality;
    int captureState;
    Camera.Size[] pictureSizes;
    String[] flashModes;
    int zoomLevel;
    int exposureCompensation;
    int previewMode = 0;
    boolean showShutterFeedback = true;
    boolean useTimestamp = true;
    boolean showNoteLabel = true;
    /**
     * Eleven slots exist, but PreviewModeListener persists only slots 0 to 9.
     */
    String[] comments = new String[11];
    boolean showGrid = true;
    boolean showLevel = true;
    boolean showLocation = true;
    boolean showUnit = true;
    boolean showDate = true;
    boolean showGps = true;
    boolean showCommentLine = true;
    int commentPosition = 0;
    boolean flipImage = false;
    boolean mirrorImage = false;
    boolean lockExposure = false;
    boolean lockFocus = false;
    boolean useHdr = false;
    boolean nightMode = false;
    boolean enableFlash = false;
    boolean keepScreenOn = false;
    boolean fullscreen = false;
    boolean autoRotate = false;
    boolean invertColor = false;
    String fontName = null;
    boolean boldText = false;
    int fontStyle = 0;
    boolean playShutterSound = true;
    /**
     * Both index arrays are indexed by cameraId, so cameraId must stay below 4. chooseSize and
     * setupFlash treat -1 as "no stored choice".
     */
    int[] pictureSizeIndices = new int[4];
    int[] flashModeIndices = new int[4];
    int watermarkPosition = 0;
    int textPosition = 0;
    int screenOrientationMode = 1;
    /** Orientation mode when the orientation dialog opened. */
    int targetOrientation = 1;
    boolean useCustomSize = false;
    boolean useAutoFocus = true;
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    float offsetAngle = 0.0f;
    int fontSize = 12;
    int textAlign = 0;
    int maxLineLength = 11;
    int margin = 0;
    int padding = 0;
    int lineSpacing = 5;
    int shadowRadius = 4;
    int alpha = 128;
    int strokeWidth = 5;
    int shadowOffsetX = 0;
    int shadowOffsetY = 0;
    int shadowColorIndex = 0;
    int shutterMode = 4;
    int imageQuality = 8;
    /** Watermark location, 0..8 in rows from the upper left. */
    int jpegQuality = 8;
    String watermarkText = "Watermark";
    int dateFormat = 0;
    int timeFormat = 0;
    int gpsFormat = 0;
    int unitType = 3;
    String customText = null;
    int decimalPlaces = 0;
    /**
     * With the default -1 every size fails chooseSize's limit, so chooseSize falls back to index
     * 0.
     */
    int maxPixelCount = -1;
    float scale = 1.0f;
    float maxScale = 5.0f;
    int defaultFontSize = 12;
    int sortOrder = 0;
    boolean showHelp = false;
}
