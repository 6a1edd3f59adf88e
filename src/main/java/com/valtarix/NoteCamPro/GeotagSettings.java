/*
 * Draws a transparent overlay made of a grid, a centre crosshair and a location readout that shows
 * coordinates, elevation or altitude, accuracy and fix time, or a GPS warning when there is no
 * fix. The constructor builds fixed paints from the application-wide GlobalVariable settings.
 * updatePaintVars and updateWatermarkVars then derive the readout paints, the scales and the
 * watermark paint or file from those settings. surfaceCreated starts a thread that runs run, which
 * redraws every frame from currentLocation, hasFix and geoidOffset while running is true.
 * setLocation writes those fields from the caller's side, and on later fixes it computes
 * geoidOffset once by bilinear interpolation over a raw-resource grid.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The view is both its own surface callback and the Runnable its drawing thread runs, so one
 * instance owns the holder, the paints and the location state that the thread reads.
 */
public final class GeotagSettings extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	/**
	 * run loops only while this is true; if it is false when the thread starts, run returns
	 * without drawing anything.
	 */
	boolean running = false;
	private SurfaceHolder surfaceHolder;
	private Context appContext;
	private Activity activity;
	private int viewHeight;
	private int viewWidth;
	private long frameTime;
	private long lastDrawTime;
	/**
	 * Application-wide settings object read throughout for sizes, colours, formats and the storage
	 * directory.
	 */
	GlobalVariable settings;
	SimpleDateFormat timeFormat;
	SimpleDateFormat dateFormat;
	protected Paint blackTextPaint;
	protected Paint whitePaint;
	protected Paint translucentWhitePaint;
	protected Paint grayPaint;
	/**
	 * Translucent gray used for the grid lines in run.
	 */
	protected Paint gridPaint;
	protected Paint darkGrayPaint;
	protected Paint redPaint;
	protected Paint yellowPaint;
	private String cachedText = null;
	private float unusedFraction = 0.125f;
	protected Location currentLocation;
	/**
	 * Stays false until the first setLocation call. Until then run draws a GPS warning instead of
	 * coordinates.
	 */
	protected boolean hasFix = false;
	/**
	 * Location compared against currentLocation each frame to detect a fix whose time has stopped
	 * changing.
	 */
	protected Location lastLocation;

	/**
	 * The application context must be a GlobalVariable, or the cast below throws
	 * ClassCastException. The fixed paints are built first because updatePaintVars copies
	 * blackTextPaint and translucentWhitePaint and resizes redPaint.
	 */
	public GeotagSettings(Context context, Activity activity) {
		super(context);
		setFocusable(true);
		appContext = context;
		this.activity = activity;
		surfaceHolder = getHolder();
		// A transparent format lets whatever lies under the view show through the overlay; each
		// frame clears to transparent before drawing.
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		setWillNotDraw(false);

		// Must be set before any paint, because every text size and stroke width below is scaled
		// by settings.scale.
		settings = (GlobalVariable) context.getApplicationContext();

		timeFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		blackTextPaint = new Paint();
		blackTextPaint.setAntiAlias(true);
		blackTextPaint.setColor(Color.BLACK);
		// Base text size, also used by the readout when textOnCameraPreview is not 1.
		blackTextPaint.setTextSize(settings.defaultFontSize * settings.scale);

		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);

		translucentWhitePaint = new Paint();
		translucentWhitePaint.setAntiAlias(true);
		translucentWhitePaint.setColor(Color.WHITE);
		translucentWhitePaint.setAlpha(128);

		grayPaint = new Paint();
		grayPaint.setAntiAlias(true);
		grayPaint.setColor(Color.GRAY);

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(Color.GRAY);
		gridPaint.setAlpha(64);

		darkGrayPaint = new Paint();
		darkGrayPaint.setAntiAlias(true);
		darkGrayPaint.setColor(Color.GRAY);
		darkGrayPaint.setAlpha(192);

		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setColor(Color.RED);
		redPaint.setTextSize(settings.defaultFontSize * settings.scale);
		redPaint.setStrokeWidth(settings.scale);

		yellowPaint = new Paint();
		yellowPaint.setAntiAlias(true);
		yellowPaint.setColor(Color.YELLOW);
		yellowPaint.setStrokeWidth(settings.scale);

		// Order matters here: updatePaintVars reads the paints created above, and
		// updateWatermarkVars needs settings ready.
		updatePaintVars();
		updateWatermarkVars();

	}

	/**
	 * Rebuilds the main and background paints from the settings and picks which pair the readout
	 * uses, so it must be called again after those settings change. The colors, fontStyles and
	 * fontFamilies tables are indexed straight by settings values; a null family entry makes
	 * Typeface.create use the default family.
	 */
	public final void updatePaintVars() {
		final int colors[] = { Color.BLACK, Color.DKGRAY, Color.GRAY,
				Color.LTGRAY, Color.WHITE, Color.RED, 0xFFFF4400,
				0xFFFF8800, 0xFFFFCC00, Color.YELLOW, 0xFF88FF00, Color.GREEN,
				Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA, 0xFFFF0088 };

		final int fontStyles[] = { Typeface.NORMAL, Typeface.BOLD,
				Typeface.ITALIC, Typeface.BOLD_ITALIC };

		final String fontFamilies[] = { null, "monospace",
				"serif", "sans-serif", "sans-serif-light",
				"sans-serif-condensed", "sans-serif-black", "sans-serif-thin",
				"sans-serif-medium" };

		// Example: textSize 5 and backgroundWidth 5 give 1.0 * 1.0 = 1.0; textSize 3 gives a
		// text scale of 1.2. Values above 15 make the scale negative.
		combinedTextScale = (float) ((15 - settings.textSize) * 0.1 * (15 - settings.backgroundWidth) * 0.1);
		// Height-only scale used for readout line spacing; combinedTextScale also shrinks width by
		// backgroundWidth.
		textScale = (float) ((15 - settings.textSize) * 0.1);

		mainTextPaint = new Paint();
		mainTextPaint.setAntiAlias(true);
		// The settings values used as array indices must stay within range: textColor and
		// backgroundColor 0..16, textFontFamily 0..8, textStyle 0..3. Otherwise an
		// ArrayIndexOutOfBoundsException is thrown.
		mainTextPaint.setColor(colors[settings.textColor]);
		// textTransparency 0..10 maps linearly to alpha 0..255; for example, 4 gives (int) 102.0 =
		// 102.
		mainTextPaint.setAlpha((int) (settings.textTransparency * 25.5));
		mainTextPaint.setTextSize(settings.defaultFontSize * settings.scale
				* textScale);

		// A font file in the storageDirectory directory overrides the family and style choice, with
		// font.otf taking precedence over font.ttf.
		File sdOTF = new File(settings.storageDirectory + "/font.otf");
		File sdTTF = new File(settings.storageDirectory + "/font.ttf");
		if (sdOTF.exists() == true) {
			Typeface font = Typeface.createFromFile(sdOTF);
			if (font == null) {
				Toast.makeText(appContext, "font.otf error", Toast.LENGTH_LONG)
						.show();
			} else {
				mainTextPaint.setTypeface(font);
			}
		} else if (sdTTF.exists() == true) {
			Typeface font = Typeface.createFromFile(sdTTF);
			if (font == null) {
				Toast.makeText(appContext, "font.ttf error", Toast.LENGTH_LONG)
						.show();
			} else {
				mainTextPaint.setTypeface(font);
			}
		} else {
			mainTextPaint.setTypeface(Typeface.create(
					fontFamilies[settings.textFontFamily], fontStyles[settings.textStyle]));
		}

		secondaryTextPaint = new Paint();
		secondaryTextPaint.setColor(colors[settings.backgroundColor]);
		secondaryTextPaint.setAlpha((int) (settings.backgroundTransparency * 25.5));

		// Only mode 1 styles the readout with the user's colours and scales its box. Any other
		// value uses black text on a half-transparent white box at scale 1.0, and run still draws
		// the readout for mode 0.
		if (settings.textOnCameraPreview == 1) {
			readoutPaint = new Paint(mainTextPaint);
			readoutBoxPaint = new Paint(secondaryTextPaint);

			verticalScale = textScale;
			horizontalScale = combinedTextScale;
		} else {
			readoutPaint = new Paint(blackTextPaint);
			readoutBoxPaint = new Paint(translucentWhitePaint);

			verticalScale = 1.0f;
			horizontalScale = 1.0f;
		}

		// The warning and stale-fix marker text grows with the readout in mode 1 so it stays in
		// proportion to the box.
		if (settings.textOnCameraPreview == 1) {
			redPaint.setTextSize(settings.defaultFontSize * settings.scale
					* verticalScale);
		} else {
			redPaint.setTextSize(settings.defaultFontSize * settings.scale);
		}

	}

	/**
	 * (15 - textSize) * 0.1, so the default 5 gives 1.0 and smaller settings give larger text.
	 */
	public float textScale;
	public float combinedTextScale;
	/**
	 * Paint that run uses for every readout text line; it is a copy, so later edits to
	 * mainTextPaint do not affect it until updatePaintVars runs again.
	 */
	public Paint readoutPaint;
	public Paint readoutBoxPaint;
	/**
	 * Multiplies the readout box height and line offsets in run.
	 */
	public float verticalScale;
	/**
	 * Multiplies the readout box width in run.
	 */
	public float horizontalScale;
	public Paint mainTextPaint;
	public Paint secondaryTextPaint;

	/**
	 * watermarkType 0 leaves the watermark paint untouched. Type 1 builds a text paint from the
	 * watermark settings. Any other type builds an alpha-only paint and makes sure watermark.png
	 * exists in the storage directory.
	 */
	public final void updateWatermarkVars() {
		if (settings.watermarkType != 0) {
			if (settings.watermarkType == 1) {
				final int colors[] = { Color.BLACK, Color.DKGRAY, Color.GRAY,
						Color.LTGRAY, Color.WHITE, Color.RED, 0xFFFF4400,
						0xFFFF8800, 0xFFFFCC00, Color.YELLOW, 0xFF88FF00,
						Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8800FF,
						Color.MAGENTA, 0xFFFF0088 };

				final int fontStyles[] = { Typeface.NORMAL, Typeface.BOLD,
						Typeface.ITALIC, Typeface.BOLD_ITALIC };

				final String fontFamilies[] = { null,
						"monospace", "serif",
						"sans-serif", "sans-serif-light",
						"sans-serif-condensed", "sans-serif-black",
						"sans-serif-thin", "sans-serif-medium" };

				// Small settings step by quarters and large ones by whole units. For example, 0
				// gives 0.25, 3 gives 1.0, 7 gives 2.0, 8 gives 3.0 and 10 gives 5.0, so the scale
				// never decreases as the setting grows.
				if (settings.watermarkTextSize < 8) {
					watermarkTextScale = (float) ((settings.watermarkTextSize + 1) * 0.25);
				} else {
					watermarkTextScale = settings.watermarkTextSize - 5;
				}

				watermarkPaint = new Paint();
				watermarkPaint.setAntiAlias(true);
				watermarkPaint.setColor(colors[settings.watermarkTextColor]);
				// watermarkTransparency 0..9 maps to alpha 25..255.
				watermarkPaint.setAlpha((int) ((settings.watermarkTransparency + 1) * 25.5));
				// Sized from settings.fontSize rather than defaultFontSize * scale like the
				// readout paints.
				watermarkPaint.setTextSize(settings.fontSize
						* watermarkTextScale);
				watermarkPaint
						.setTypeface(Typeface.create(
								fontFamilies[settings.watermarkTextFontFamily],
								fontStyles[settings.watermarkTextStyle]));
				// A negative watermarkLocation gives a negative remainder and so falls through to RIGHT.
				if (settings.watermarkLocation % 3 == 0) {
					watermarkPaint.setTextAlign(Paint.Align.LEFT);
				} else if (settings.watermarkLocation % 3 == 1) {
					watermarkPaint.setTextAlign(Paint.Align.CENTER);
				} else {
					watermarkPaint.setTextAlign(Paint.Align.RIGHT);
				}
			} else {
				// Image watermarks only need the alpha from this paint; colour and text settings
				// are ignored.
				watermarkPaint = new Paint();
				watermarkPaint.setAlpha((int) ((settings.watermarkTransparency + 1) * 25.5));

				final File watermark = new File(settings.storageDirectory
						+ "/watermark.png");
				// The bundled watermark image is copied out only when no file exists yet, so a
				// user-supplied watermark.png is kept. A copy that fails is deleted, so the next
				// try copies it again.
				if (watermark.exists() == false) {
					final InputStream inputStream = appContext.getResources()
							.openRawResource(R.raw.watermark);
					try {
						final OutputStream outputStream = new FileOutputStream(
								watermark);
						final byte[] buf = new byte[1024];
						int len;
						try {
							// Copies in 1 KB chunks until read returns -1 at the end of the
							// resource.
							while ((len = inputStream.read(buf)) > 0) {
								outputStream.write(buf, 0, len);
							}
							inputStream.close();
							outputStream.close();
						} catch (IOException e) {
							watermark.delete();
						}
					} catch (FileNotFoundException e) {
						// Do nothing.
					}
				}
			}
		}
	}

	public float watermarkTextScale;
	public Paint watermarkPaint;

	/**
	 * Drawing loop for the surface thread. Each pass locks the canvas, clears it, draws the grid
	 * and crosshair, then the readout or a warning, and posts the canvas. Holding the holder's
	 * lock keeps the frame consistent with other code that synchronizes on the same holder.
	 */
	@Override
	public final void run() {
		// The loop ends as soon as running turns false; the frame already in progress still
		// finishes and is posted.
		while (running && surfaceHolder != null) {
			android.graphics.Canvas canvas = null;
			try {
				// No canvas can be locked while the surface is not valid, so the pass is skipped
				// and the loop tries again.
				if (!surfaceHolder.getSurface().isValid()) {
					continue;
				}
				canvas = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder) {
					if (canvas != null) {
						// Size is read from the canvas on every frame, so a resized surface is
						// handled without surfaceChanged doing anything.
						viewWidth = canvas.getWidth();
						viewHeight = canvas.getHeight();

						// CLEAR wipes the previous frame to fully transparent pixels, unlike
						// drawing a transparent colour over it.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

						// Five horizontal lines divide the height into sixths. With a height of
						// 1200 they fall at y = 200, 400, 600, 800 and 1000.
						canvas.drawLine(0, viewHeight / 6, viewWidth,
								viewHeight / 6, gridPaint);
						canvas.drawLine(0, 2 * viewHeight / 6, viewWidth,
								2 * viewHeight / 6, gridPaint);
						canvas.drawLine(0, 3 * viewHeight / 6, viewWidth,
								3 * viewHeight / 6, gridPaint);
						canvas.drawLine(0, 4 * viewHeight / 6, viewWidth,
								4 * viewHeight / 6, gridPaint);
						canvas.drawLine(0, 5 * viewHeight / 6, viewWidth,
								5 * viewHeight / 6, gridPaint);
						// Nine vertical lines at the odd eighteenths sit halfway between ninths of
						// the width. With a width of 1080 they fall at x = 60, 180, 300 and so on
						// up to 1020, 120 pixels apart.
						canvas.drawLine(viewWidth / 18, 0, viewWidth / 18,
								viewHeight, gridPaint);
						canvas.drawLine(3 * viewWidth / 18, 0, 3 * viewWidth
								/ 18, viewHeight, gridPaint);
						canvas.drawLine(5 * viewWidth / 18, 0, 5 * viewWidth
								/ 18, viewHeight, gridPaint);
						canvas.drawLine(7 * viewWidth / 18, 0, 7 * viewWidth
								/ 18, viewHeight, gridPaint);
						canvas.drawLine(9 * viewWidth / 18, 0, 9 * viewWidth
								/ 18, viewHeight, gridPaint);
						canvas.drawLine(11 * viewWidth / 18, 0, 11 * viewWidth
								/ 18, viewHeight, gridPaint);
						canvas.drawLine(13 * viewWidth / 18, 0, 13 * viewWidth
								/ 18, viewHeight, gridPaint);
						canvas.drawLine(15 * viewWidth / 18, 0, 15 * viewWidth
								/ 18, viewHeight, gridPaint);
						canvas.drawLine(17 * viewWidth / 18, 0, 17 * viewWidth
								/ 18, viewHeight, gridPaint);

						// The crosshair is a red horizontal and vertical bar 20 * scale long
						// through the centre. Each red bar has a yellow line one scale unit to
						// each side, so it stays visible on light and dark backgrounds.
						canvas.drawLine(viewWidth / 2 - 10 * settings.scale,
								viewHeight / 2 - settings.scale,
								viewWidth / 2 + 10 * settings.scale, viewHeight
										/ 2 - settings.scale, yellowPaint);
						canvas.drawLine(viewWidth / 2 - 10 * settings.scale,
								viewHeight / 2 + settings.scale, viewWidth / 2
										+ 10 * settings.scale, viewHeight / 2
										+ settings.scale, yellowPaint);
						canvas.drawLine(viewWidth / 2 - 10 * settings.scale,
								viewHeight / 2, viewWidth / 2 + 10 * settings.scale,
								viewHeight / 2, redPaint);

						canvas.drawLine(viewWidth / 2 - settings.scale, viewHeight
								/ 2 - 10 * settings.scale, viewWidth / 2
								- settings.scale, viewHeight / 2 + 10
								* settings.scale, yellowPaint);
						canvas.drawLine(viewWidth / 2 + settings.scale, viewHeight
								/ 2 - 10 * settings.scale, viewWidth / 2
								+ settings.scale, viewHeight / 2 + 10
								* settings.scale, yellowPaint);
						canvas.drawLine(viewWidth / 2, viewHeight / 2 - 10
								* settings.scale, viewWidth / 2, viewHeight / 2
								+ 10 * settings.scale, redPaint);

						// The readout and box are drawn only for textOnCameraPreview 0 or 1. Higher
						// values show nothing but the GPS-closed warning.
						if (settings.textOnCameraPreview < 2) {
							// The box is 82 * scale * verticalScale tall and rests 8 pixels above
							// the bottom. It is 135 units wide for the coordinate readout, or 200
							// units wide for the longer waiting or not-open message.
							if (hasFix) {
								canvas.drawRect(8, viewHeight - 82 * settings.scale
										* verticalScale, 8 + 135 * settings.scale
										* horizontalScale, viewHeight - 8,
										readoutBoxPaint);
							} else {
								canvas.drawRect(8, viewHeight - 82 * settings.scale
										* verticalScale, 8 + 200 * settings.scale
										* horizontalScale, viewHeight - 8,
										readoutBoxPaint);
							}

							if (hasFix) {
								// gpsFormat 6 shows a UTM zone, easting and northing computed here
								// from latitude and longitude with the series constants below.
								if (settings.gpsFormat == 6) {
									final double latitude = currentLocation
											.getLatitude();
									final double longitude = currentLocation
											.getLongitude();
									// Six-degree zones counted from 180 degrees west. For example,
									// longitude -75 gives floor(-12.5 + 31) = 18, and longitude 0
									// gives zone 31.
									final int zoneNumber = (int) Math
											.floor(longitude / 6 + 31);
									// Character code for the latitude band, picked in eight-degree
									// steps and appended to the zone number. Codes up to 77 are
									// the southern bands, which get the false northing added
									// below.
									int letterDesignator;
									if (latitude < -72) {
										letterDesignator = 67;
									} else if (latitude < -64) {
										letterDesignator = 68;
									} else if (latitude < -56) {
										letterDesignator = 69;
									} else if (latitude < -48) {
										letterDesignator = 70;
									} else if (latitude < -40) {
										letterDesignator = 71;
									} else if (latitude < -32) {
										letterDesignator = 72;
									} else if (latitude < -24) {
										letterDesignator = 74;
									} else if (latitude < -16) {
										letterDesignator = 75;
									} else if (latitude < -8) {
										letterDesignator = 76;
									} else if (latitude < 0) {
										letterDesignator = 77;
									} else if (latitude < 8) {
										letterDesignator = 78;
									} else if (latitude < 16) {
										letterDesignator = 80;
									} else if (latitude < 24) {
										letterDesignator = 81;
									} else if (latitude < 32) {
										letterDesignator = 82;
									} else if (latitude < 40) {
										letterDesignator = 83;
									} else if (latitude < 48) {
										letterDesignator = 84;
									} else if (latitude < 56) {
										letterDesignator = 85;
									} else if (latitude < 64) {
										letterDesignator = 86;
									} else if (latitude < 72) {
										letterDesignator = 87;
									} else {
										letterDesignator = 88;
									}
									// Latitude in radians and longitude offset from the zone's central meridian
									final double latRad = Math.PI * latitude / 180;
									// (zoneNumber * 6 - 183) is the zone's central meridian in
									// degrees; zone 31 gives 3, so a longitude of 4 degrees gives
									// a deltaLon of 1 degree in radians.
									final double deltaLon = Math.PI * longitude / 180
											- (zoneNumber * 6 - 183) * Math.PI / 180;
									final double sin2Lat = Math.sin(2 * latitude
											* Math.PI / 180);
									final double cosLat = Math.cos(latRad);
									final double cosLatSquared = Math.pow(cosLat, 2);
									// Inverse hyperbolic tangent of cosLat * sin(deltaLon), which
									// grows with distance east or west of the central meridian and
									// is zero on it.
									final double xi = 0.5 * Math.log((1 + cosLat
											* Math.sin(deltaLon))
											/ (1 - cosLat * Math.sin(deltaLon)));
									// Scaled distance from the central meridian plus a 500000
									// false easting, so positions west of the meridian stay
									// positive. The result is rounded to centimetres by the *100,
									// round, *0.01 steps.
									double easting = Math
											.round((xi * 0.9996 * 6.39959362E06
													/ Math.pow(1 + Math.pow(0.0820944379, 2)
															* cosLatSquared, 0.5)
													* (1 + Math.pow(0.0820944379, 2) / 2
															* Math.pow(xi, 2)
															* cosLatSquared / 3)
													+ 500000) * 100) * 0.01;
									// Latitude shift caused by the distance from the central
									// meridian, turned into a length with the same scale factor
									// and radius-of-curvature term used for the easting.
									final double meridianOffset = (Math.atan(Math
											.tan(latRad) / Math.cos(deltaLon)) - latRad)
											* 0.9996
											* 6.399593625E06
											/ Math.sqrt(1 + 0.006739496742
													* cosLatSquared);
									final double northingCorrection = (Math.pow(xi, 2)
											* 0.003369748371 * cosLatSquared + 1)
											* meridianOffset;
									// sigma, arcA, arcB and arcC are the terms of a meridian arc
									// length series in latitude, combined into the northing below.
									final double sigma = latRad + sin2Lat / 2;
									final double arcA = latRad - 0.005054622556
											* sigma + 4.258201531e-05
											* (3 * sigma + sin2Lat * cosLatSquared)
											/ 4;
									final double arcB = 5 * (3 * sigma + sin2Lat
											* cosLatSquared) / 4;
									final double arcC = sin2Lat * cosLatSquared;
									// Meridian arc length to this latitude plus the off-meridian
									// correction; the result is negative south of the equator
									// until the offset below is applied.
									double northing = (arcA - (cosLatSquared * arcC + arcB)
											* 1.674057895e-07 / 3)
											* 6.3970337875500005E06
											+ northingCorrection;
									// Southern bands add 10000000 so northings stay positive,
									// measured from a false origin south of the equator.
									if (letterDesignator <= 77) {
										northing = northing + 10000000;
									}
									northing = Math.round(100 * northing) * 0.01;
									// readoutLines is a field reused across frames. Slot 0 holds
									// the zone label and slots 1 and 2 hold easting and northing
									// truncated to whole units.
									readoutLines[0] = zoneNumber
											+ String.valueOf((char) letterDesignator);
									readoutLines[1] = String.valueOf((int) easting);
									readoutLines[2] = String.valueOf((int) northing);
									canvas.drawText(
											getResources().getString(
													R.string.UTM_Zone_s)
													+ ": " + readoutLines[0], 10,
											viewHeight
													- 10
													- (60 * settings.scale * verticalScale),
											readoutPaint);
									canvas.drawText(
											getResources().getString(
													R.string.UTM_LatLon_s)
													+ " "
													+ readoutLines[1]
													+ "mE "
													+ readoutLines[2] + "mN", 10,
											viewHeight
													- 10
													- (45 * settings.scale * verticalScale),
											readoutPaint);
								} else {
									final double latitude = currentLocation
											.getLatitude();
									final double longitude = currentLocation
											.getLongitude();
									// gpsFormat selects the format: 0 decimal degrees, 1 and 2
									// signed degree-minutes and degree-minutes-seconds, 3 to 5 the
									// same with N/S/E/W suffixes. Any other value leaves
									// readoutLines as the previous frame set them, or null before
									// any.
									if (settings.gpsFormat == 0) {
										// Decimal degrees rounded to six places, for example
										// 51.5007291 becomes 51.500729.
										readoutLines[0] = String
												.valueOf(Math.round(latitude * 1000000) / 1000000.);
										readoutLines[1] = String
												.valueOf(Math.round(longitude * 1000000) / 1000000.);
									} else if (settings.gpsFormat == 1) {
										// The sign is written separately because the degree part
										// comes from Math.abs of the truncated value. A latitude
										// of -0.5 would otherwise lose its minus sign, since (int)
										// -0.5 is 0.
										if (latitude >= 0) {
											readoutLines[0] = "";
										} else {
											readoutLines[0] = "-";
										}
										// Casting to int truncates toward zero, so whole degrees
										// are correct for negative values too. For example,
										// -33.8688 gives 33 here and a fraction of 0.8688.
										readoutLines[0] += Math.abs((int) latitude)
												+ "\u00B0";
										// The fractional degrees become minutes shown to three
										// places. For example, 0.8688 * 60 = 52.128, which gives
										// -33°52.128′.
										final double outLat = Math.abs(latitude
												- (int) latitude) * 60;
										readoutLines[0] += Math
												.round(outLat * 1000) / 1000.0f
												+ "\u2032";
										if (longitude >= 0) {
											readoutLines[1] = "";
										} else {
											readoutLines[1] = "-";
										}
										readoutLines[1] += Math.abs((int) longitude)
												+ "\u00B0";
										final double outLon = Math.abs(longitude
												- (int) longitude) * 60;
										readoutLines[1] += Math
												.round(outLon * 1000) / 1000.0f
												+ "\u2032";
									} else if (settings.gpsFormat == 2) {
										if (latitude >= 0) {
											readoutLines[0] = "";
										} else {
											readoutLines[0] = "-";
										}
										readoutLines[0] += Math.abs((int) latitude)
												+ "\u00B0";
										final double outLat = Math.abs(latitude
												- (int) latitude) * 60;
										readoutLines[0] += (int) outLat + "\u2032";
										// The leftover minute fraction becomes rounded whole
										// seconds. For example, 52.128′ gives 52′ and round(7.68)
										// = 8″. A value near 59.5 seconds rounds to 60 and is not
										// carried into the minutes.
										readoutLines[0] += Math.round(60
												* (outLat - (int) outLat))
												+ "\u2033";
										if (longitude >= 0) {
											readoutLines[1] = "";
										} else {
											readoutLines[1] = "-";
										}
										readoutLines[1] += Math.abs((int) longitude)
												+ "\u00B0";
										final double outLon = Math.abs(longitude
												- (int) longitude) * 60;
										readoutLines[1] += (int) outLon + "\u2032";
										readoutLines[1] += Math.round(60
												* (outLon - (int) outLon))
												+ "\u2033";
									} else if (settings.gpsFormat == 3) {
										// Format 3 shows the full unrounded absolute value with a
										// hemisphere letter instead of a sign.
										readoutLines[0] = Math.abs(latitude)
												+ "\u00B0";
										if (latitude >= 0) {
											readoutLines[0] += "N";
										} else {
											readoutLines[0] += "S";
										}
										readoutLines[1] = Math.abs(longitude)
												+ "\u00B0";
										if (longitude >= 0) {
											readoutLines[1] += "E";
										} else {
											readoutLines[1] += "W";
										}
									} else if (settings.gpsFormat == 4) {
										readoutLines[0] = Math.abs((int) latitude)
												+ "\u00B0";
										final double outLat = Math.abs(latitude
												- (int) latitude) * 60;
										readoutLines[0] += Math
												.round(outLat * 1000) / 1000.0f
												+ "\u2032";
										if (latitude >= 0) {
											readoutLines[0] += "N";
										} else {
											readoutLines[0] += "S";
										}
										readoutLines[1] = Math.abs((int) longitude)
												+ "\u00B0";
										final double outLon = Math.abs(longitude
												- (int) longitude) * 60;
										readoutLines[1] += Math
												.round(outLon * 1000) / 1000.0f
												+ "\u2032";
										if (longitude >= 0) {
											readoutLines[1] += "E";
										} else {
											readoutLines[1] += "W";
										}
									} else if (settings.gpsFormat == 5) {
										readoutLines[0] = Math.abs((int) latitude)
												+ "\u00B0";
										final double outLat = Math.abs(latitude
												- (int) latitude) * 60;
										readoutLines[0] += (int) outLat + "\u2032";
										readoutLines[0] += Math.round(60
												* (outLat - (int) outLat))
												+ "\u2033";
										if (latitude >= 0) {
											readoutLines[0] += "N";
										} else {
											readoutLines[0] += "S";
										}
										readoutLines[1] = Math.abs((int) longitude)
												+ "\u00B0";
										final double outLon = Math.abs(longitude
												- (int) longitude) * 60;
										readoutLines[1] += (int) outLon + "\u2032";
										readoutLines[1] += Math.round(60
												* (outLon - (int) outLon))
												+ "\u2033";
										if (longitude >= 0) {
											readoutLines[1] += "E";
										} else {
											readoutLines[1] += "W";
										}
									}
									// Latitude and longitude sit on the top two rows, 60 and 45
									// units above the baseline. Altitude, accuracy and time fill
									// 30, 15 and 0.
									canvas.drawText(
											getResources().getString(
													R.string.Latitude_s)
													+ ": " + readoutLines[0], 10,
											viewHeight
													- 10
													- (60 * settings.scale * verticalScale),
											readoutPaint);
									canvas.drawText(
											getResources().getString(
													R.string.Longitude_s)
													+ ": " + readoutLines[1], 10,
											viewHeight
													- 10
													- (45 * settings.scale * verticalScale),
											readoutPaint);
								}
								// An altitude of exactly zero is treated as no altitude and leaves
								// that row blank.
								if (currentLocation.hasAltitude()
										&& currentLocation.getAltitude() != 0) {
									// unitFormat 0 shows metres; any other value converts
									// to feet by dividing by 0.3048. A usable geoid offset turns
									// GPS altitude into elevation; otherwise raw altitude is
									// shown.
									if (settings.unitFormat == 0) {
										// geoidOffset is above -200 only when setLocation computed
										// a usable value. All its markers (-9999 not yet computed,
										// -9996 coordinates out of range, -9997 result outside
										// ±200, -9998 read failure) fall below -200, so raw
										// altitude is shown instead.
										if (geoidOffset > -200) {
											canvas.drawText(
													getResources()
															.getString(
																	R.string.Elevation_s)
															+ ": "
															+ Math.round(100 * (currentLocation
																	.getAltitude() - geoidOffset)) / 100.
															+ "m",
													10,
													viewHeight
															- 10
															- (30 * settings.scale * verticalScale),
													readoutPaint);
										} else {
											canvas.drawText(
													getResources().getString(
															R.string.Altitude_s)
															+ ": "
															+ Math.round(100 * currentLocation
																	.getAltitude()) / 100.
															+ "m",
													10,
													viewHeight
															- 10
															- (30 * settings.scale * verticalScale),
													readoutPaint);
										}
									} else {
										if (geoidOffset > -200) {
											canvas.drawText(
													getResources()
															.getString(
																	R.string.Elevation_s)
															+ ": "
															+ Math.round(100 * (currentLocation
																	.getAltitude() - geoidOffset)
																	/ 0.3048) / 100.
															+ "ft",
													10,
													viewHeight
															- 10
															- (30 * settings.scale * verticalScale),
													readoutPaint);
										} else {
											canvas.drawText(
													getResources().getString(
															R.string.Altitude_s)
															+ ": "
															+ Math.round(100 * currentLocation
																	.getAltitude()
																	/ 0.3048) / 100.
															+ "ft",
													10,
													viewHeight
															- 10
															- (30 * settings.scale * verticalScale),
													readoutPaint);
										}
									}
								}
								// Accuracy is rounded to two decimals in the same unit as
								// altitude. For example, 4.5 m becomes 14.76 ft.
								if (currentLocation.hasAccuracy()) {
									if (settings.unitFormat == 0) {
										canvas.drawText(
												getResources().getString(
														R.string.Accuracy_s)
														+ ": "
														+ Math.round(100 * currentLocation
																.getAccuracy()) / 100.
														+ "m",
												10,
												viewHeight
														- 10
														- (15 * settings.scale * verticalScale),
												readoutPaint);
									} else {
										canvas.drawText(
												getResources().getString(
														R.string.Accuracy_s)
														+ ": "
														+ Math.round(100 * currentLocation
																.getAccuracy()
																/ 0.3048) / 100.
														+ "ft",
												10,
												viewHeight
														- 10
														- (15 * settings.scale * verticalScale),
												readoutPaint);
									}
								}
								// A zero fix time is skipped; otherwise the fix time is formatted
								// as HH:mm:ss in the device's default time zone.
								if (currentLocation.getTime() != 0) {
									canvas.drawText(
											getResources().getString(
													R.string.Time_s)
													+ ": "
													+ timeFormat
															.format(new Date(
																	currentLocation
																			.getTime())),
											10, viewHeight - 10, readoutPaint);
								}
								// syncCount, reset by every setLocation call, counts frames in
								// which the fix time has not changed. After more than 100 such
								// frames a red asterisk marks the fix as stale. Once the time
								// differs, lastLocation catches up and counting resumes from the
								// current count.
								if (currentLocation.getTime() == lastLocation
										.getTime()) {
									if (syncCount > 100) {
										canvas.drawText("*", 5, viewHeight - 10,
												redPaint);
									} else {
										syncCount++;
									}
								} else {
									lastLocation = currentLocation;
								}
							} else if (settings.providerState == -1) {
								canvas.drawText(
										getResources().getString(
												R.string.GPS_Unopen2), 10,
										viewHeight - 10, redPaint);
							} else {
								canvas.drawText(
										getResources().getString(
												R.string.GPS_Waiting), 10,
										viewHeight - 10, redPaint);
							}
						} else if (settings.providerState == -1) {
							// Modes 2 and above draw no readout, but a GPS provider that is not
							// open is still reported.
							canvas.drawText(
									getResources().getString(
											R.string.GPS_Unopen2), 10,
									viewHeight - 10, redPaint);
						}
						// Recorded only when a canvas was drawn.
						lastDrawTime = this.frameTime;
					}
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (canvas != null) {
					// Posting in finally releases the locked canvas even if drawing threw, so the
					// next lockCanvas can succeed.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}

		}

	}

	/**
	 * Formatted coordinate strings shared across frames. Slot 2 is only filled by the UTM format.
	 */
	public String readoutLines[] = new String[3];
	/**
	 * -9999 means not yet computed. setLocation replaces it once, either with an interpolated
	 * offset or with another marker value, and never recomputes it afterwards.
	 */
	float geoidOffset = -9999;

	/**
	 * Called with each new fix. It stores the fix and clears the stale-fix counter that run reads.
	 * The first call only seeds lastLocation, and the geoid lookup runs on the first call made
	 * after hasFix is already true.
	 */
	public final void setLocation(Location newLocation) {
		if (hasFix == false) {
			lastLocation = newLocation;
		} else if (geoidOffset == -9999) {
			try {
				double longitude = newLocation.getLongitude();
				double latitude = newLocation.getLatitude();
				// The grid columns run over longitudes 0 to 360, so western longitudes are shifted
				// up. For example, -75.3 becomes 284.7.
				if (longitude < 0) {
					longitude = longitude + 360;
				}
				// Only latitude or longitude values outside their ranges reach this branch, and
				// they mark the offset as unavailable rather than reading past the grid.
				if (longitude < 0 || longitude >= 360 || latitude < -90
						|| latitude > 90) {
					geoidOffset = -9996;
				} else {
					double a, b, c, d;
					int i, j, k;
					double l, m;

					// Row index in quarter-degree steps counted south from latitude 90. For
					// example, latitude 45.1 gives (44.9 / 0.25) = 179.6, so row 179.
					i = (int) ((90 - latitude) / 0.25);
					// At latitude -90 the row would be 720, so it is held at 719, keeping 719 and
					// 720 as the pair of rows read.
					if (latitude <= -90) {
						i = 719;
					}
					// Column index in quarter-degree steps east from longitude 0, with k as the
					// next column. For example, 284.7 gives column 1138 and k 1139.
					j = (int) (longitude / 0.25);
					k = j + 1;
					// The last column has no east neighbour, so it wraps to column 0, which leaves
					// k below j and selects the second read order.
					if (longitude >= 359.75) {
						j = 1439;
						k = 0;
					}
					// l and m are the latitude and longitude of the grid point at row i, column j.
					// For the example, l = 45.25 and m = 284.5.
					l = 90 - i * 0.25;
					m = j * 0.25;

					final DataInputStream elevoffs = new DataInputStream(
							new BufferedInputStream(appContext.getResources()
									.openRawResource(R.raw.elevoffs)));

					// Each row is 1440 two-byte values, or 2880 bytes. After reading two values,
					// skipping 2876 bytes lands on the same column in the next row. a and b come
					// from row i, c and d from row i+1, and b and d come from the eastern column.
					if (j < k) {
						elevoffs.skip((i * 1440 + j) * 2);
						a = elevoffs.readShort() / 100.;
						b = elevoffs.readShort() / 100.;
						elevoffs.skip(2876);
						c = elevoffs.readShort() / 100.;
						d = elevoffs.readShort() / 100.;
					} else {
						// In the wrap case, column 0 is read first as b. Skipping 2876 then lands
						// on column 1439 of the same row for a. The next pair is d at column 0 and
						// c at column 1439 of row i+1, so a, b, c and d keep the same corners as
						// in the other branch.
						elevoffs.skip(i * 1440 * 2);
						b = elevoffs.readShort() / 100.;
						elevoffs.skip(2876);
						a = elevoffs.readShort() / 100.;
						d = elevoffs.readShort() / 100.;
						elevoffs.skip(2876);
						c = elevoffs.readShort() / 100.;
					}

					elevoffs.close();

					// Bilinear interpolation between the four surrounding grid points
					final double dx = (longitude - m) / 0.25;
					// dx and dy are fractions from 0 to 1 toward the east and south neighbours.
					// For the example, dx = 0.2 / 0.25 = 0.8 and dy = 0.15 / 0.25 = 0.6, so d gets
					// weight 0.48 and a gets 0.08.
					final double dy = (l - latitude) / 0.25;
					geoidOffset = (float) (d * (dx * dy) + c * ((1 - dx) * dy)
							+ (1 - dy) * dx * b + (1 - dx) * (1 - dy) * a);
				}

				// Results beyond ±200 are replaced by a marker, so run falls back to raw altitude.
				if (geoidOffset > 200 || geoidOffset < -200) {
					geoidOffset = -9997;
				}
			} catch (IOException e) {
				// A failed read of the grid resource stores its own marker, and the lookup is not
				// retried.
				geoidOffset = -9998;
			}
		}
		// These three writes are what run observes. The new fix becomes current, coordinates are
		// shown from now on, and the stale-fix count restarts.
		currentLocation = newLocation;
		hasFix = true;
		syncCount = 0;
	}

	/**
	 * Frames counted by run while the fix time stays unchanged; reset to zero by each setLocation
	 * call.
	 */
	private long syncCount;

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	/**
	 * A new drawing thread is started each time the surface is created.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		new Thread(this).start();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {

	}

}
