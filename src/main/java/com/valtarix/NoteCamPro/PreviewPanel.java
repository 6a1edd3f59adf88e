/*
 * Turns one camera JPEG into a stamped photo plus side files. setPhoto derives every output path
 * from a single clock reading, fills the dialog's latitude, longitude, altitude, accuracy and time
 * views from the current fix, and then either shows the dialog or, when previewMode is 2, saves at
 * once. Both okListener and that auto-save branch run the same save sequence: saveOriginal, then
 * prepareExif if no tags were read, then the text, CSV and value CSV reports, then renderPhoto,
 * connectScanner and showThumbnail. The view texts are the shared source for what is drawn on the
 * image and written to the reports, and in gpsFormat 0 they also feed the GPS tags. The numeric
 * fields keep metres and degrees, with -99999 marking a missing value. renderPhoto consumes
 * jpegBytes and writes the file that saveExif then edits, so saveOriginal must run before it and
 * the EXIF fields must be filled first.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the media scanner client so that connectScanner can pass this object as the callback;
 * onMediaScannerConnected starts the scans and onScanCompleted closes the connection.
 */
public final class PreviewPanel
implements MediaScannerConnection.MediaScannerConnectionClient
{
	/**
	 * The dialog whose layout, title and colours the constructor sets up; the listeners dismiss it
	 * before saving or discarding.
	 */
	Dialog dialog;
	Context context;
	private Activity activity;
	Resources resources;
	/**
	 * Application object cast to GlobalVariable; it supplies every user option and the
	 * recent-comment array, and this class writes storageDirectory and lastPhotoPath back into it.
	 */
	GlobalVariable settings;
	/**
	 * Source of the fix (hasFix, currentLocation), the formatted readout strings, geoidOffset and
	 * the paints and scales used when stamping text.
	 */
	private GeotagSettings geotagSettings;
	/**
	 * Read for displayRotation and the zoom values, and its captureRequested flag is cleared after
	 * an auto-save.
	 */
	CameraPreview cameraPreview;

	/**
	 * Both OK buttons share one listener type and both Cancel buttons share another, so either
	 * button of a pair behaves the same.
	 */
	Button okButton1;
	Button okButton2;
	Button cancelButton1;
	Button cancelButton2;
	/**
	 * Its text is the note: it becomes the EXIF user comment, the last caption rows on the image
	 * and the Note field of every report.
	 */
	EditText noteEdit;
	/**
	 * Drop-down filled by populateAddressSpinner with geocoded address entries and recent comments
	 * that can be copied into the note.
	 */
	Spinner noteSpinner;
	TextView latitudeLabel;
	TextView longitudeLabel;
	/**
	 * In gpsFormat 6 latitudeView holds the UTM zone and longitudeView holds the easting and
	 * northing text; otherwise they hold the formatted latitude and longitude.
	 */
	TextView latitudeView;
	TextView longitudeView;
	TextView altitudeLabel;
	/**
	 * Shows elevation when a geoid offset is available and plain altitude otherwise, in metres or
	 * feet according to unitFormat; empty when the fix has no altitude.
	 */
	TextView altitudeView;
	/**
	 * Accuracy rounded to 0.1, in metres or converted to feet; empty without a fix.
	 */
	TextView accuracyView;
	/**
	 * Capture time, or GPS fix time, formatted by the pattern that saveTimeFormat selects.
	 */
	TextView timeView;
	
	/**
	 * Decoded (and possibly rotated) camera image; renderPhoto copies it into outputBitmap and
	 * recycles both once the files are written.
	 */
	Bitmap sourceBitmap;
	Bitmap outputBitmap;
	ImageButton thumbnailView;
	/**
	 * Camera JPEG handed to setPhoto. saveOriginal writes it out unchanged and renderPhoto decodes
	 * it and then sets it to null, so any use must come before renderPhoto.
	 */
	byte[] jpegBytes;
	/**
	 * Hold the rendered photo's size during drawing, then are overwritten with the thumbnail's
	 * size near the end of renderPhoto.
	 */
	int imageWidth;
	int imageHeight;

	/**
	 * Full path of the stamped JPEG; saveExif edits this file and the media scanner indexes it.
	 */
	String photoPath;
	/**
	 * One thumbnail file per storage directory, overwritten by every capture and read back by
	 * showThumbnail.
	 */
	String thumbnailPath;
	/**
	 * Created anew by each connectScanner call and used by the two scanner callbacks.
	 */
	private MediaScannerConnection mediaScanner;
	/**
	 * Geocoder result of up to five Address objects, or null when there is no network, the
	 * location is null or the lookup throws; reports use the first line of the first entry.
	 */
	List addresses = null;
	/**
	 * Number of address entries placed between the address header and the recent-comments header
	 * in the spinner list.
	 */
	int addressLineCount = 0;
	/**
	 * Path of the unmodified camera JPEG, written only when saveOriginal is enabled.
	 */
	String originalPhotoPath;
	
	/**
	 * Raw fix values in degrees and metres, kept apart from the display text; -99999 when there is
	 * no fix or no altitude.
	 */
	double latitude;
	double longitude;
	double altitude;
	/**
	 * Altitude minus geoidOffset, rounded to centimetres, or -99999 when either the altitude or a
	 * usable offset is missing.
	 */
	double elevation;
	double accuracy;
	/**
	 * Bare file name of the photo, used as the record heading in the text log and the first column
	 * of both CSV files.
	 */
	String photoFileName;
	/**
	 * Per-photo, per-day and per-month text logs; the per-photo file is overwritten, the other two
	 * are appended to.
	 */
	String timeTxtPath;
	String dayTxtPath;
	String monthTxtPath;
	/**
	 * Per-photo, per-day and per-month CSV files; each receives its header row only when it does
	 * not exist yet.
	 */
	String timeValueCsvPath;
	String dayValueCsvPath;
	String monthValueCsvPath;
	String timeCsvPath;
	String dayCsvPath;
	String monthCsvPath;
	/**
	 * Device time read in setPhoto just before the time view is filled; the value CSV writes it
	 * when GPS time is not used.
	 */
	long captureMillis;
	/**
	 * Fix time from the location, or 0 when there was no fix; 0 also makes every GPS-time test
	 * fall back to captureMillis.
	 */
	long gpsTimeMillis;
	
	/**
	 * True once loadExif or prepareExif has filled the tag fields; renderPhoto only calls
	 * saveExif, and writeTextReport only adds its EXIF section, when it is set.
	 */
	boolean exifLoaded = false;
	/**
	 * Written to the user comment tag only when non-empty.
	 */
	String userComment = "";
	/**
	 * Used as the user comment when the note box is empty.
	 */
	String defaultComment = "";
	/**
	 * EXIF tag values kept as the strings ExifInterface reads and writes; a null field means
	 * saveExif leaves that tag untouched.
	 */
	String exifDateTime = null;
	String flash = null;
	String focalLength = null;
	String gpsDateStamp = null;
	String gpsLatitude = null;
	String gpsLatitudeRef = null;
	String gpsLongitude = null;
	String gpsLongitudeRef = null;
	String gpsProcessingMethod = null;
	String gpsTimeStamp = null;
	String imageLength = null;
	String exifImageWidth = null;
	String make = null;
	String model = null;
	String orientation = null;
	String whiteBalance = null;
	String gpsAltitude = null;
	String gpsAltitudeRef = null;
	String fNumber = null;
	String exposureTime = null;
	String isoSpeed = null;
	String dateTimeDigitized = null;
	String subSecTime = null;
	String subSecTimeDigitized = null;
	String subSecTimeOriginal = null;
	
	  
	public PreviewPanel(Dialog dialog, Context context, GeotagSettings geotagSettings, CameraPreview cameraPreview, Activity act)
	{
		// グローバル変数
		this.dialog = dialog;
		this.context = context;
		this.geotagSettings = geotagSettings;
		this.cameraPreview = cameraPreview;
		this.activity = act;
		resources = context.getResources();
		// The application context must be a GlobalVariable, otherwise this cast throws
		// ClassCastException.
		settings = (GlobalVariable)context.getApplicationContext();
		
		// 各種設定を取得・表示する
		this.dialog.setTitle(resources.getString(R.string.Setting_Photo));
		// With cancelling off, the back key and touches outside do not close the dialog, so it
		// closes only through a dismiss call.
		this.dialog.setCancelable(false);
		// The content view has to be set before the findViewById calls below, because they look up
		// views inside this layout.
		this.dialog.setContentView(R.layout.preview_standard);
		this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
		//---------------------------------------------------------------------------
		//ボタンオブジェクト作成
		//---------------------------------------------------------------------------
		okButton1 = (Button)this.dialog.findViewById(R.id.Dlg_ButtonOK1);
		okButton2 = (Button)this.dialog.findViewById(R.id.Dlg_ButtonOK2);
		cancelButton1 = (Button)this.dialog.findViewById(R.id.Dlg_ButtonCancel1);
		cancelButton2 = (Button)this.dialog.findViewById(R.id.Dlg_ButtonCancel2);
		noteEdit = (EditText)this.dialog.findViewById(R.id.Dlg_Comment_EditText);
		noteSpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Comment_Spinner);
		latitudeLabel = (TextView)this.dialog.findViewById(R.id.Dlg_Latitude_TextView1);
		longitudeLabel = (TextView)this.dialog.findViewById(R.id.Dlg_Longitude_TextView1);
		latitudeView = (TextView)this.dialog.findViewById(R.id.Dlg_Latitude_TextView2);
		longitudeView = (TextView)this.dialog.findViewById(R.id.Dlg_Longitude_TextView2);
		altitudeLabel = (TextView)this.dialog.findViewById(R.id.Dlg_Altitude_TextView1);
		altitudeView = (TextView)this.dialog.findViewById(R.id.Dlg_Altitude_TextView2);
		accuracyView = (TextView)this.dialog.findViewById(R.id.Dlg_Accuracy_TextView2);
		timeView = (TextView)this.dialog.findViewById(R.id.Dlg_SaveTime_TextView2);

		// リスナー登録
		okButton1.setOnClickListener(new ApplyTextSettingsClickListener(this));
		okButton2.setOnClickListener(new ApplyTextSettingsClickListener(this));
		cancelButton1.setOnClickListener(new CancelTextSettingsClickListener(this));
		cancelButton2.setOnClickListener(new CancelTextSettingsClickListener(this));
		noteSpinner.setOnItemSelectedListener(new TextTemplateSpinnerListener(this));
	} // PreviewPanelコンストラクタ
	
	/**
	 * Converts decimal degrees into the EXIF degrees/minutes/seconds rational string, dropping the
	 * sign; callers pick the N/S or E/W reference themselves. Example: 35.125 gives 35/1, then
	 * 0.125*60 = 7.5 gives 7/1, then 0.5*60000 = 30000 gives 30000/1000.
	 */
	private static String toExifCoordinate(double coord_value)
	{
		double gpsValue = coord_value;
		// The sign is removed here because the hemisphere travels in the separate reference tag;
		// -35.125 yields the same string as 35.125.
		if( coord_value < 0 )
		gpsValue = -gpsValue;
		String gpsString = Integer.toString( (int)gpsValue ) + "/1,";
		gpsValue = (gpsValue % 1) * 60;
		gpsString += Integer.toString( (int)gpsValue ) + "/1,";
		// Seconds are kept in thousandths; the cast truncates rather than rounds, so anything
		// finer than a millisecond of arc is dropped.
		gpsValue = (gpsValue % 1) * 60000;
		gpsString += Integer.toString( (int)gpsValue ) + "/1000";
		return gpsString;
	} // toExifCoordinate

	/**
	 * Prepares text for a field that the caller wraps in double quotes: embedded quotes are
	 * doubled and newlines become tabs, so each record stays on one line. Example: a note of say
	 * "hi" plus a newline plus ok becomes say ""hi"" then a tab then ok.
	 */
	private static String escapeCsv(String src)
	{
		String dst = src.replace("\"", "\"\"");
		dst = dst.replace('\n', '\t');
		return dst;
	} // escapeCsv

	/**
	 * Reads the tags of the given file (the saved original) into the fields, so the camera's own
	 * tags can be copied onto the rendered photo. In gpsFormat 0 it then replaces latitude,
	 * longitude and altitude with the values shown in the views when they differ from the fix.
	 * Returns true only if the file could be opened and read; on IOException it returns false and
	 * the caller falls back to prepareExif.
	 */
	private boolean loadExif(String filename)
	{
		// コメントを読み込む
		if( noteEdit.getText().length() > 0 )
		{
			// The note gets the localized Note label as a prefix; the same text is built again in
			// prepareExif.
			userComment = resources.getString(R.string.Note) + ": " + noteEdit.getText();
		}
		else
		{
			userComment = this.defaultComment;
		}
		
		boolean result = false;
		try
		{
			// Opening the file parses its EXIF block; a missing or unreadable file throws
			// IOException and skips everything below.
			ExifInterface exriInterface = new ExifInterface(filename);
			exifDateTime = exriInterface.getAttribute(ExifInterface.TAG_DATETIME);
			flash = exriInterface.getAttribute(ExifInterface.TAG_FLASH);
			focalLength = exriInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
			// Altitude tags are read from the file only when the fix carries an altitude.
			// Otherwise the photo gets none.
			if( geotagSettings.hasFix && geotagSettings.currentLocation.hasAltitude() )
			{
				// GPS情報を更新する必要があれば Altitudeも更新
				gpsAltitude = exriInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
				gpsAltitudeRef = exriInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);				
			}
			else
			{
				gpsAltitude = null;
				gpsAltitudeRef = null;
			}
			gpsDateStamp = exriInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
			gpsLatitude = exriInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			gpsLatitudeRef = exriInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			gpsLongitude = exriInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			gpsLongitudeRef = exriInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			gpsProcessingMethod = exriInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
			gpsTimeStamp = exriInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
			imageLength = exriInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			exifImageWidth = exriInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			make = exriInterface.getAttribute(ExifInterface.TAG_MAKE);
			model = exriInterface.getAttribute(ExifInterface.TAG_MODEL);
			orientation = exriInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			whiteBalance = exriInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
			// These tag constants exist only from API 11, so older systems never read or write
			// exposure, aperture and ISO.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			{
				exposureTime = exriInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
				fNumber = exriInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
				isoSpeed = exriInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
			}
			// The digitized date and sub-second tags are only handled from API 23 here.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				dateTimeDigitized = exriInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
				subSecTime = exriInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME);
				subSecTimeDigitized = exriInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
				subSecTimeOriginal = exriInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL);
			}
			// Only in gpsFormat 0 are the readout views parsed as decimal degrees. In mode 6
			// they hold UTM text and are left alone.
			if( settings.gpsFormat == 0 )
			{
				// showLatitude, showLongitude and showAltitude also decide which lines renderPhoto stamps.
				// The EXIF values therefore follow the readout that appears on the image.
				if( settings.showLatitude && latitudeView.getText().length() > 0 )
				{
					// -9999.0 is an out-of-range marker: without a fix current_lat keeps it, and
					// if the view text does not parse expected_lat keeps it.
					double current_lat = -9999.0;
					double expected_lat = -9999.0;	
					if( geotagSettings.hasFix )
					{
						// Both sides are rounded to six decimals before comparing, so differences
						// below that precision do not count. Example: 35.1234567 becomes
						// 35123456.7, rounds to 35123457, and gives 35.123457.
						current_lat = Math.round(geotagSettings.currentLocation.getLatitude() * 1000000) / 1000000.0;
					}
					try
					{
						expected_lat = Math.round(Double.valueOf(latitudeView.getText().toString()) * 1000000) / 1000000.0;
					}
					catch(NumberFormatException ex)
					{}
					// The view value wins only when it parsed and differs from the fix; without a
					// fix any parsable view value therefore replaces the tag read from the file.
					if( current_lat != expected_lat && expected_lat != -9999.0 )
					{
						gpsLatitude = toExifCoordinate( expected_lat );
						if( expected_lat >= 0 )
						{
							gpsLatitudeRef = "N";
						}
						else
						{
							gpsLatitudeRef = "S";
						}
					}
				}
				// Same comparison and override as for latitude, with E for zero or positive values
				// and W for negative ones.
				if( settings.showLongitude && longitudeView.getText().length() > 0 )
				{
					double current_lon = -9999.0;
					double expected_lon = -9999.0;	
					if( geotagSettings.hasFix )
					{
						current_lon = Math.round(geotagSettings.currentLocation.getLongitude() * 1000000) / 1000000.0;
					}
					try
					{
						expected_lon = Math.round(Double.valueOf(longitudeView.getText().toString()) * 1000000) / 1000000.0;
					}
					catch(NumberFormatException ex)
					{}
					if( current_lon != expected_lon && expected_lon != -9999.0 )
					{
						gpsLongitude = toExifCoordinate( expected_lon );
						if( expected_lon >= 0 )
						{
							gpsLongitudeRef = "E";
						}
						else
						{
							gpsLongitudeRef = "W";
						}						
					}
				}
				// Uses the altitude field, not the view text, because the view may hold elevation
				// or feet; the value is stored as a decimal string that saveExif turns into a
				// rational.
				if( settings.showAltitude && altitudeView.getText().length() > 0 && altitude != -99999 )
				{
					if( altitude >= 0 )
					{
						// Example: altitude 12.34 gives "12.34" with reference 0, and -5.5 gives
						// "5.5" with reference 1; saveExif then writes 1234/100 and 550/100.
						gpsAltitude = "" + altitude;
						gpsAltitudeRef = "0";
					}
					else
					{
						gpsAltitude = "" + (-altitude);
						gpsAltitudeRef = "1";
					}
				}
			}
			// Reached only when no IOException was thrown.
			result = true;
		}
		catch (IOException ex) {}
		return result;
	} // loadExif
	
	/**
	 * Writes every non-null tag field into the given file, normally the freshly rendered photo,
	 * and rewrites the file with saveAttributes. Returns false when the file cannot be opened or
	 * written.
	 */
	private boolean saveExif(String filename)
	{
		boolean result = false;
		try
		{
			// The file must already exist, because ExifInterface edits the JPEG in place; this is
			// why renderPhoto calls it only after writing photoPath.
			ExifInterface exriInterface = new ExifInterface(filename);
			if( userComment.length() > 0 )
			{
				exriInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, userComment);
			}
			// Each tag is written only when its field is non-null, so tags the source never had
			// are left out of the new file.
			if( exifDateTime != null)
			{
				exriInterface.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
			}
			if( flash != null)
			{
				exriInterface.setAttribute(ExifInterface.TAG_FLASH, flash);
			}
			if( focalLength != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focalLength);
			}
			if( gpsAltitude != null )
			{
				// The tag takes a rational: a decimal altitude is written in centimetres over 100.
				exriInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, gpsAltitude.contains("/") ? gpsAltitude : Math.round(Double.parseDouble(gpsAltitude) * 100) + "/100");
			}
			if( gpsAltitudeRef != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gpsAltitudeRef);
			}
			if( gpsDateStamp != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateStamp);				
			}
			if( gpsLatitude != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
			}
			if( gpsLatitudeRef != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
			}
			if( gpsLongitude != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
			}
			if( gpsLongitudeRef != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
			}
			if( gpsProcessingMethod != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessingMethod);		
			}
			if( gpsTimeStamp != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeStamp);
			}
			if( imageLength != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, imageLength);
			}
			if( exifImageWidth != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exifImageWidth);
			}
			if( make != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_MAKE, make);
			}
			if( model != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_MODEL, model);
			}
			// The orientation tag is left off when rotationBugFix is set, because renderPhoto has
			// then already rotated the pixels. Copying the tag as well would make viewers rotate
			// the image a second time.
			if( orientation != null && !settings.rotationBugFix )
			{
				exriInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			}
			if( whiteBalance != null )
			{
				exriInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance);
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			{
				if( exposureTime != null )
				{
					exriInterface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exposureTime);
				}
				if( fNumber != null )
				{
					exriInterface.setAttribute(ExifInterface.TAG_F_NUMBER, fNumber);
				}
				if( isoSpeed != null )
				{
					exriInterface.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, isoSpeed);
				}
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				if( dateTimeDigitized != null )
				{
					exriInterface.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateTimeDigitized);
				}
				if( subSecTime != null )
				{
					exriInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME, subSecTime);
				}
				if( subSecTimeDigitized != null )
				{
					exriInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED, subSecTimeDigitized);
				}
				if( subSecTimeOriginal != null )
				{
					exriInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, subSecTimeOriginal);
				}
			}
			// Nothing reaches the file before this call; if it throws, none of the attributes set
			// above are saved.
			exriInterface.saveAttributes();
			result = true;
		}
		catch (IOException ex) {}
		// The caller in renderPhoto ignores this result, so a failed tag write leaves the photo
		// without the copied tags.
		return result;
	} // saveExif

	/**
	 * Builds the tag fields from the device clock, the current fix and Build when no original file
	 * was read. Camera-only tags such as flash or focal length are not set here, so they keep
	 * whatever values the fields already hold. Always returns true, which the callers store in
	 * exifLoaded.
	 */
	final boolean prepareExif()
	{
		// コメントを読み込む
		if( noteEdit.getText().length() > 0 )
		{
			userComment = resources.getString(R.string.Note) + ": " + noteEdit.getText();
		}
		else
		{
			userComment = this.defaultComment;
		}
		
		// 撮影日時
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		// The yyyy:MM:dd HH:mm:ss pattern is the EXIF date-time layout; both tags get the device
		// time at the moment this method runs.
		exifDateTime = formatter.format(Calendar.getInstance().getTime());
		dateTimeDigitized = formatter.format(Calendar.getInstance().getTime());

		// GPS情報
		if( geotagSettings.hasFix )
		{
			// Latitude and longitude are always taken from the fix first; the gpsFormat 0 block
			// below may then replace them with the view values.
			double gpsValue = geotagSettings.currentLocation.getLatitude();
			gpsLatitude = toExifCoordinate(gpsValue);
			if( gpsValue >= 0 )
			{
				gpsLatitudeRef = "N";
			}
			else
			{
				gpsLatitudeRef = "S";
			}
			gpsValue = geotagSettings.currentLocation.getLongitude();
			gpsLongitude = toExifCoordinate(gpsValue);
			if( gpsValue >= 0 )
			{
				gpsLongitudeRef = "E";
			}
			else
			{
				gpsLongitudeRef = "W";
			}
			// Same sign handling as in loadExif: the tag holds the magnitude and reference 1 marks
			// a value below sea level.
			if( geotagSettings.currentLocation.hasAltitude() )
			{
				double gpsValue2 = geotagSettings.currentLocation.getAltitude();
				if( gpsValue2 >= 0 )
				{
					gpsAltitude = "" + gpsValue2;
					gpsAltitudeRef = "0";
				}
				else
				{
					gpsAltitude = "" + (-gpsValue2);
					gpsAltitudeRef = "1";					
				}
			}
			else
			{
				// A fix without altitude gives the photo none.
				gpsAltitude = null;
				gpsAltitudeRef = null;
			}
			// The provider name of the location is stored as the processing method.
			gpsProcessingMethod = geotagSettings.currentLocation.getProvider();
			// A fix time of 0 means none was given, so the GPS date and time stamps stay unset.
			// The stamps are in UTC, as EXIF defines them.
			if( geotagSettings.currentLocation.getTime() != 0 )
			{
				SimpleDateFormat gpsSimpleDateStamp = new SimpleDateFormat("yyyy:MM:dd");
				gpsSimpleDateStamp.setTimeZone(TimeZone.getTimeZone("UTC"));
				gpsDateStamp = gpsSimpleDateStamp.format(geotagSettings.currentLocation.getTime());
				SimpleDateFormat gpsSimpleTimeStamp = new SimpleDateFormat("HH:mm:ss");
				gpsSimpleTimeStamp.setTimeZone(TimeZone.getTimeZone("UTC"));
				gpsTimeStamp = gpsSimpleTimeStamp.format(geotagSettings.currentLocation.getTime());
			}
		}
		// Same override of latitude, longitude and altitude by the view values as in loadExif, so
		// both paths to EXIF end with the values shown on the photo.
		if( settings.gpsFormat == 0 )
		{
			if( settings.showLatitude && latitudeView.getText().length() > 0 )
			{
				double current_lat = -9999.0;
				double expected_lat = -9999.0;	
				if( geotagSettings.hasFix )
				{
					current_lat = Math.round(geotagSettings.currentLocation.getLatitude() * 1000000) / 1000000.0;
				}
				try
				{
					expected_lat = Math.round(Double.valueOf(latitudeView.getText().toString()) * 1000000) / 1000000.0;
				}
				catch(NumberFormatException ex)
				{}
				if( current_lat != expected_lat && expected_lat != -9999.0 )
				{
					gpsLatitude = toExifCoordinate( expected_lat );
					if( expected_lat >= 0 )
					{
						gpsLatitudeRef = "N";
					}
					else
					{
						gpsLatitudeRef = "S";
					}
				}
			}
			if( settings.showLongitude && longitudeView.getText().length() > 0 )
			{
				double current_lon = -9999.0;
				double expected_lon = -9999.0;	
				if( geotagSettings.hasFix )
				{
					current_lon = Math.round(geotagSettings.currentLocation.getLongitude() * 1000000) / 1000000.0;
				}
				try
				{
					expected_lon = Math.round(Double.valueOf(longitudeView.getText().toString()) * 1000000) / 1000000.0;
				}
				catch(NumberFormatException ex)
				{}
				if( current_lon != expected_lon && expected_lon != -9999.0 )
				{
					gpsLongitude = toExifCoordinate( expected_lon );
					if( expected_lon >= 0 )
					{
						gpsLongitudeRef = "E";
					}
					else
					{
						gpsLongitudeRef = "W";
					}						
				}
			}
			if( settings.showAltitude && altitudeView.getText().length() > 0 && altitude != -99999 )
			{
				if( altitude >= 0 )
				{
					gpsAltitude = "" + altitude;
					gpsAltitudeRef = "0";
				}
				else
				{
					gpsAltitude = "" + (-altitude);
					gpsAltitudeRef = "1";
				}
			}
		}

		// その他設定
		make = Build.MANUFACTURER;
		// With no camera file to copy from, make and model are taken from the running device.
		model = Build.MODEL;
		
		// There is no failure path, so exifLoaded always becomes true when this method is used.
		return true;
	} // prepareExif

	/**
	 * Writes the camera JPEG untouched to the _Original path and then reads its tags back, so the
	 * rendered photo can inherit the camera's EXIF. Must run before renderPhoto, which clears
	 * jpegBytes.
	 */
	public final void saveOriginal()
	{
		try
		{
			// A write failure is swallowed; loadExif below then fails or reads a partial file, and
			// exifLoaded reflects that.
			FileOutputStream out = new FileOutputStream(originalPhotoPath);
			out.write(jpegBytes);
			out.close();
		}
		catch(IOException ex) {}
		// Reading the tags from the file just written is how the camera's own EXIF reaches the
		// fields; if it fails, the save sequence calls prepareExif instead.
		exifLoaded = loadExif(originalPhotoPath);
	} // saveOriginal

	/**
	 * Appends one human-readable record per photo: a heading with the file name, the readouts, the
	 * address, the note and, when tags were loaded, an EXIF section, closed by an empty line.
	 * lockType 0 creates or overwrites the per-photo file, 1 appends to the day file, and any
	 * other value appends to the month file.
	 */
	public final void writeTextReport(int lockType) throws IOException
	{
		BufferedWriter file;
		if( lockType == 0 )
			file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(timeTxtPath), "UTF-8"));
		else if( lockType == 1 )
			file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dayTxtPath, true), "UTF-8"));
		else
			file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(monthTxtPath, true), "UTF-8"));
		// Each record starts with a square mark and the photo file name, which separates records
		// in the appended day and month files.
		file.write("\u25a0 " + photoFileName + "\n");
		// In UTM mode one line carries the zone and the easting/northing text, followed by the
		// decimal latitude and longitude fields when they are not -99999.
		if( settings.gpsFormat == 6 )
		{
			if( latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0 )
			{
				file.write(resources.getString(R.string.UTM_Zone_s) + ": " + latitudeView.getText() + " " + longitudeView.getText() + "\n");
				if( latitude != -99999 )
					file.write(resources.getString(R.string.Latitude) + ": " + latitude + "\n");
				if( longitude != -99999 )
					file.write(resources.getString(R.string.Longitude) + ": " + longitude + "\n");
			}
		}
		else
		{
			// Otherwise the formatted view texts are written as they are shown.
			if( latitudeView.getText().length() > 0 )
			{
				file.write(resources.getString(R.string.Latitude) + ": " + latitudeView.getText() + "\n");
			}
			if( longitudeView.getText().length() > 0 )
			{
				file.write(resources.getString(R.string.Longitude) + ": " + longitudeView.getText() + "\n");
			}
		}
		// The elevation line appears only when geoidOffset is above -200, the same test setPhoto
		// uses to decide whether the view shows elevation; the WGS altitude always comes from the
		// metre field.
		if( altitudeView.getText().length() > 0 )
		{
			if( settings.unitFormat == 0 )
			{
				if( geotagSettings.geoidOffset > -200 )
				{
					file.write(resources.getString(R.string.Elevation) + ": " + altitudeView.getText() + " m" + "\n");
				}
				file.write(resources.getString(R.string.Altitude_WGS) + ": " + altitude + " m" + "\n");
			}
			else
			{
				if( geotagSettings.geoidOffset > -200 )
				{
					file.write(resources.getString(R.string.Elevation) + ": " + altitudeView.getText() + " ft" + "\n");
				}
				// Feet are metres divided by 0.3048 and rounded to hundredths: 100 m gives 32808.4
				// before rounding, then 32808, then 328.08 ft.
				file.write(resources.getString(R.string.Altitude_WGS) + ": " + Math.round(altitude*100/0.3048)/100.0 + " ft" + "\n");
			}
		}
		// The view already holds the value in the chosen unit, so only the unit suffix depends on
		// unitFormat.
		if( accuracyView.getText().length() > 0 )
		{
			if( settings.unitFormat == 0 )
			{
				file.write(resources.getString(R.string.Accuracy) + ": " + accuracyView.getText() + " m" + "\n");
			}
			else
			{
				file.write(resources.getString(R.string.Accuracy) + ": " + accuracyView.getText() + " ft" + "\n");
			}
		}
		if( timeView.getText().length() > 0 )
		{
			file.write(resources.getString(R.string.Time) + ": " + timeView.getText() + "\n");
		}
		// Only the first address line of the first geocoder result is written.
		if( addresses != null && !addresses.isEmpty() )
		{
			Address address = (Address)addresses.get(0);
			String addressText = address.getAddressLine(0);
			if( addressText != null )
			{
				file.write(resources.getString(R.string.Address) + ": " + addressText + "\n");
			}
		}
		// The note is written raw, so a multi-line note spans several lines of the log.
		if( noteEdit.getText().length() > 0 )
		{
			file.write(resources.getString(R.string.Note) + ": " + noteEdit.getText() + "\n");
		}
		// The EXIF section lists the tag fields as they were read or built, before saveExif writes
		// them.
		if( exifLoaded )
		{
			String exifText = "";
			if( flash != null )
			{
				exifText += "Exif(FLASH): ";
				// The flash tag is parsed as a decimal integer and looked up below.
				int flashValue = Integer.valueOf(flash);
				// Each known flash value maps to a readable description; any other value is
				// written as its number.
				switch( flashValue )
				{
				case 0x00:	exifText += "No Flash"; break;
				case 0x01:	exifText += "Fired"; break;
				case 0x05:	exifText += "Fired, Return not detected"; 	break;
				case 0x07:	exifText += "Fired, Return detected"; break;
				case 0x08:	exifText += "On, Did not fire"; break;
				case 0x09:	exifText += "On, Fired"; break;
				case 0x0D:	exifText += "On, Return not detected"; break;
				case 0x0F:	exifText += "On, Return detected"; break;
				case 0x10:	exifText += "Off, Did not fire"; break;
				case 0x14:	exifText += "Off, Did not fire, Return not detected"; break;
				case 0x18:	exifText += "Auto, Did not fire"; break;
				case 0x19:	exifText += "Auto, Fired"; break;
				case 0x1D:	exifText += "Auto, Fired, Return not detected"; break;
				case 0x1F:	exifText += "Auto, Fired, Return detected"; break;
				case 0x20:	exifText += "No flash function"; break;
				case 0x30:	exifText += "Off, No flash function"; break;
				case 0x41:	exifText += "Fired, Red-eye reduction"; break;
				case 0x45:	exifText += "Fired, Red-eye reduction, Return not detected"; break;
				case 0x47:	exifText += "Fired, Red-eye reduction, Return detected"; break;
				case 0x49:	exifText += "On, Red-eye reduction"; break;
				case 0x4D:	exifText += "On, Red-eye reduction, Return not detected"; break;
				case 0x4F:	exifText += "On, Red-eye reduction, Return detected"; break;
				case 0x50:	exifText += "Off, Red-eye reduction"; break;
				case 0x58:	exifText += "Auto, Did not fire, Red-eye reduction"; break;
				case 0x59:	exifText += "Auto, Fired, Red-eye reduction"; break;
				case 0x5D:	exifText += "Auto, Fired, Red-eye reduction, Return not detected"; break;
				case 0x5F:	exifText += "Auto, Fired, Red-eye reduction, Return detected"; break;
				default:	exifText += flashValue; break;
				}
				exifText += "\n";
			}
			if( focalLength != null )
			{
				exifText += "Exif(FOCAL_LENGTH): " + focalLength + "\n";
			}
			if( gpsProcessingMethod != null )
			{
				exifText += "Exif(GPS_PROCESSING_METHOD): " + gpsProcessingMethod + "\n";
			}
			if( gpsDateStamp != null )
			{
				exifText += "Exif(GPS_DATESTAMP): " + gpsDateStamp + "\n";
			}
			if( gpsTimeStamp != null )
			{
				exifText += "Exif(GPS_TIMESTAMP): " + gpsTimeStamp + "\n";
			}
			if( imageLength != null )
			{
				exifText += "Exif(IMAGE_LENGTH): " + imageLength + "\n";
			}
			if( exifImageWidth != null )
			{
				exifText += "Exif(IMAGE_WIDTH): " + exifImageWidth + "\n";
			}
			if( make != null )
			{
				exifText += "Exif(MAKE): " + make + "\n";	
			}
			if( model != null )
			{
				exifText += "Exif(MODEL): " + model + "\n";				
			}
			if( orientation != null )
			{
				exifText += "Exif(ORIENTATION): " + orientation + "\n";
			}
			if( whiteBalance != null )
			{
				exifText += "Exif(WHITE_BALANCE): " + whiteBalance + "\n";
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			{
				if( exposureTime != null )
				{
					exifText += "Exif(EXPOSURE_TIME): " + exposureTime + "\n";
				}
				if( fNumber != null )
				{
					exifText += "Exif(APERTURE): " + fNumber + "\n";
				}
				if( isoSpeed != null )
				{
					exifText += "Exif(ISO): " + isoSpeed + "\n";
				}
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				if( dateTimeDigitized != null )
				{
					exifText += "Exif(DATETIME_DIGITIZED): " + dateTimeDigitized + "\n";
				}
				if( subSecTime != null )
				{
					exifText += "Exif(SUBSEC_TIME): " + subSecTime + "\n";
				}
				if( subSecTimeDigitized != null )
				{
					exifText += "Exif(SUBSEC_TIME_DIG): " + subSecTimeDigitized + "\n";
				}
				if( subSecTimeOriginal != null )
				{
					exifText += "Exif(SUBSEC_TIME_ORIG): " + subSecTimeOriginal + "\n";
				}
			}
			// Zoom comes from the camera preview rather than from EXIF and is listed only when its
			// ratio is positive.
			if( cameraPreview.zoomRatio > 0 )
			{
				exifText += "Extra Exif(ZOOM_RATIO): " + cameraPreview.zoomRatio + "x (" + cameraPreview.targetZoom + ")" + "\n";
			}
			// The accumulated string is written in one call after all tag lines are built.
			if( exifText != "" )
			{
				file.write(exifText);
			}
		}
		// The trailing empty line closes the record so appended records stay apart.
		file.write("\n");
		file.close();
	} // writeTextReport

	/**
	 * Moves commentText to the front of the recent-comment list, removing an earlier copy so each
	 * text appears once. Example: with A, B, C, D at the front and text C, the loop shifts entries
	 * down, pulls them back over C where it matches, and the list then begins C, A, B, D.
	 */
	public final void addRecentComment(String commentText)
	{
		// A text that is already first leaves the list unchanged.
		if( !commentText.equals(settings.comments[0]) )
		{
			// Walks from the end so each entry is copied into the next slot before that slot is
			// read.
			for( int i=9; i>=0; i-- )
			{
				if( commentText.equals(settings.comments[i]) )
				{
					for( int j=i; j<10; j++ )		
						settings.comments[j] = settings.comments[j+1];				
				}
				else
					settings.comments[i+1] = settings.comments[i];
			}
			// The new text is placed in the freed first slot.
			settings.comments[0] = commentText;		
		}
	} // addRecentComment

	/**
	 * Entry point for a new capture: stores the JPEG and the thumbnail button, creates all output
	 * paths and the photo folder, fills the readout views from the fix, geocodes, fills the
	 * spinner and time view, then either saves at once (previewMode 2) or shows the dialog. Every
	 * path uses the same Calendar reading, so all files of one capture share one timestamp.
	 */
	public final void setPhoto(byte[] image, ImageButton thumbnail_button) throws IOException
	{
		this.jpegBytes = image;
		this.thumbnailView = thumbnail_button;
		
		// 保存パスの作成
		Calendar calendar = Calendar.getInstance();
		// settings.storageDirectory serves as the base directory for every saved file.
		String photoPathString = settings.storageDirectory + "/";
		// Photos go into a per-month folder named yyyyMM under the storage directory; files inside
		// are named yyyyMMdd_HHmmss for per-photo output, yyyyMMdd for day logs and yyyyMM for
		// month logs.
		SimpleDateFormat yearmonth_format = new SimpleDateFormat("yyyyMM");
		photoPathString += yearmonth_format.format(calendar.getTime()) + "/";
		SimpleDateFormat timestamp_format = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		SimpleDateFormat datestamp_format = new SimpleDateFormat("yyyyMMdd");
		// photoPath and photoFileName name the same file; the name alone is what the reports
		// record.
		this.photoPath = photoPathString + timestamp_format.format(calendar.getTime()) + ".jpg";
		this.photoFileName = timestamp_format.format(calendar.getTime()) + ".jpg";
		this.originalPhotoPath = photoPathString + timestamp_format.format(calendar.getTime()) + "_Original.jpg";
		this.timeTxtPath = photoPathString + timestamp_format.format(calendar.getTime()) + ".txt";
		this.dayTxtPath = photoPathString + datestamp_format.format(calendar.getTime()) + ".txt";
		this.monthTxtPath = photoPathString + yearmonth_format.format(calendar.getTime()) + ".txt";
		this.timeCsvPath = photoPathString + timestamp_format.format(calendar.getTime()) + ".csv";
		this.dayCsvPath = photoPathString + datestamp_format.format(calendar.getTime()) + ".csv";
		this.monthCsvPath = photoPathString + yearmonth_format.format(calendar.getTime()) + ".csv";
		this.timeValueCsvPath = photoPathString + timestamp_format.format(calendar.getTime()) + "_val.csv";
		this.dayValueCsvPath = photoPathString + datestamp_format.format(calendar.getTime()) + "_val.csv";
		this.monthValueCsvPath = photoPathString + yearmonth_format.format(calendar.getTime()) + "_val.csv";
		// The thumbnail sits in the storage directory itself, not in the month folder, and is
		// replaced by each capture.
		this.thumbnailPath = settings.storageDirectory + "/.thumbnail.png";
	
		// 保存ディレクトリが作成できるか判定
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			// The folder is only checked and created when external storage is mounted.
			File photoDirectroy = new File(photoPathString);
			if( !photoDirectroy.exists() )
			{
				// 保存ディレクトリがない場合は作成を試みる
				photoDirectroy.mkdirs();
				// If mkdirs could not create the folder, the user is told and every path is
				// rebuilt under a fixed folder in DCIM on external storage.
				if( !photoDirectroy.exists() )
				{
					// ディレクトリを作成できなかった場合は DCIM以下に自動的にディレクトリ設定を切り替える
					Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath)+" ("+photoPathString+")", Toast.LENGTH_LONG).show();
					String storage_path = Environment.getExternalStorageDirectory() + "/DCIM/AngleCam/";
					yearmonth_format = new SimpleDateFormat("yyyyMM");
					photoPathString = storage_path + yearmonth_format.format(calendar.getTime()) + "/";
					timestamp_format = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
					datestamp_format = new SimpleDateFormat("yyyyMMdd");
					this.photoPath = photoPathString + timestamp_format.format(calendar.getTime()) + ".jpg";
					this.photoFileName = timestamp_format.format(calendar.getTime()) + ".jpg";
					this.originalPhotoPath = photoPathString + timestamp_format.format(calendar.getTime()) + "_Original.jpg";
					this.timeTxtPath = photoPathString + timestamp_format.format(calendar.getTime()) + ".txt";
					this.dayTxtPath = photoPathString + datestamp_format.format(calendar.getTime()) + ".txt";
					this.monthTxtPath = photoPathString + yearmonth_format.format(calendar.getTime()) + ".txt";
					this.timeCsvPath = photoPathString + timestamp_format.format(calendar.getTime()) + ".csv";
					this.dayCsvPath = photoPathString + datestamp_format.format(calendar.getTime()) + ".csv";
					this.monthCsvPath = photoPathString + yearmonth_format.format(calendar.getTime()) + ".csv";
					this.timeValueCsvPath = photoPathString + timestamp_format.format(calendar.getTime()) + "_val.csv";
					this.dayValueCsvPath = photoPathString + datestamp_format.format(calendar.getTime()) + "_val.csv";
					this.monthValueCsvPath = photoPathString + yearmonth_format.format(calendar.getTime()) + "_val.csv";
					this.thumbnailPath = storage_path + ".thumbnail.png";

					// 変更したディレクトリを作成する
					photoDirectroy = new File(photoPathString);
					// The fallback folder is created the same way; only if that succeeds is the
					// new location saved.
					photoDirectroy.mkdirs();
					if( photoDirectroy.exists() )
					{
						// ストレージのディレクトリが変更されたことをユーザに通知する
						Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
						// The fallback becomes the stored storage directory in the UserDefault
						// preferences, so later captures use it without repeating this test.
						settings.storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/AngleCam";
						SharedPreferences pref = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
						Editor editor = pref.edit();
						editor.putString("UserDefault_StorageDirectory", settings.storageDirectory);
						editor.commit();
					}
				}
			}
		}

		// GPS情報
	    // GPS情報の取得
		this.gpsTimeMillis = 0;
		this.captureMillis = 0;
	    if( geotagSettings.hasFix )
	    {
	    	// GPSデータを取得する
			latitude = geotagSettings.currentLocation.getLatitude();
			longitude = geotagSettings.currentLocation.getLongitude();
			accuracy = geotagSettings.currentLocation.getAccuracy();
			gpsTimeMillis = geotagSettings.currentLocation.getTime();
			// In UTM mode readoutLines holds zone, easting and northing, and the labels switch to
			// the UTM wording; mE and mN are appended to the two distances.
			if( settings.gpsFormat == 6 )
			{
				latitudeLabel.setText(context.getResources().getString(R.string.Setting_UTM_Zone));
				latitudeView.setText(geotagSettings.readoutLines[0]);
				longitudeLabel.setText(context.getResources().getString(R.string.Setting_UTM_LatLon));
				longitudeView.setText(geotagSettings.readoutLines[1] + "mE " + geotagSettings.readoutLines[2] + "mN");
			}
			else
			{
				latitudeLabel.setText(context.getResources().getString(R.string.Setting_Latitude));
				latitudeView.setText(geotagSettings.readoutLines[0]);
				longitudeLabel.setText(context.getResources().getString(R.string.Setting_Longitude));
				longitudeView.setText(geotagSettings.readoutLines[1]);
			}
			// 標高がある場合は取得する
			if( geotagSettings.currentLocation.hasAltitude() && (geotagSettings.currentLocation.getAltitude() != 0) )
			{
				// A reported altitude of exactly 0 is treated as no altitude. The value is rounded
				// to centimetres: 123.456 gives 12345.6, rounds to 12346, and becomes 123.46.
				altitude = Math.round(geotagSettings.currentLocation.getAltitude()*100) / 100.0;
				if( geotagSettings.geoidOffset > -200 )
				{
					// Elevation subtracts the geoid offset and rounds again: 123.46 with offset
					// 36.7 gives 86.76.
					elevation = Math.round((altitude - geotagSettings.geoidOffset)*100) / 100.0;
				}
				else
				{
					elevation = -99999;					
				}
				// unitFormat 0 selects metres; any other value selects feet. Views hold the
				// converted text, while the fields always stay in metres.
				if( settings.unitFormat == 0 )
				{
					if( elevation != -99999 )
					{
						altitudeLabel.setText(context.getResources().getString(R.string.Setting_Elevation));
						altitudeView.setText(""+elevation);		
					}
					else
					{
						altitudeLabel.setText(context.getResources().getString(R.string.Setting_Altitude));
						altitudeView.setText(""+altitude);					
					}
				}
				else
				{
					if( elevation != -99999 )
					{
						altitudeLabel.setText(context.getResources().getString(R.string.Setting_Elevation));
						altitudeView.setText(""+Math.round(elevation*100/0.3048)/100.0);		
					}
					else
					{
						altitudeLabel.setText(context.getResources().getString(R.string.Setting_Altitude));
						altitudeView.setText(""+Math.round(altitude*100/0.3048)/100.0);
					}
				}
			}
			else
			{
				// The view is cleared and both fields get -99999, so later code skips altitude
				// lines, tags and columns.
				altitudeView.setText("");
				altitude = -99999;
				elevation = -99999;
			}
			// Accuracy is rounded to 0.1 m before display; in feet 5.0 m gives 164.04, rounds to
			// 164, and shows 16.4.
			accuracy = Math.round(accuracy*10) / 10.0;
			if( settings.unitFormat == 0 )
			{
				accuracyView.setText(""+accuracy);
			}
			else
			{
				accuracyView.setText(""+Math.round(accuracy*10/0.3048)/10.0);
			}
	    	
	    	// Geocoding処理を呼び出す
	    	ConnectivityManager connectmanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	// The geocoder is only asked when an active network reports itself connected;
	    	// otherwise addresses is cleared.
	    	NetworkInfo networkInfo = connectmanager.getActiveNetworkInfo();
	    	if( geotagSettings.hasFix
	    	  && networkInfo != null
	    	  && networkInfo.isConnected() )
	    	{
		    	try
		    	{
					if( geotagSettings.currentLocation != null )
					{
						// These locals shadow the fields of the same name; the fields keep the
						// values set above.
						Double longitude = geotagSettings.currentLocation.getLongitude();
						Double latitude = geotagSettings.currentLocation.getLatitude();
						Geocoder geocoder = new Geocoder(activity);
						// Asks for up to five addresses near the fix; the result feeds the spinner
						// and the address columns of the reports.
						addresses = geocoder.getFromLocation(latitude, longitude, 5);
					}
					else
					{
						addresses = null;
					}
				}
		    	catch(Exception e)
		    	{
					// Any exception from the lookup, including service errors, leaves the capture
					// without addresses instead of failing.
					addresses = null;
				}
	    	}
	    	else
	    	{
	    		addresses = null;
	    	}
	    } // if( geotagSettings.hasFix )
	    else
	    {
	    	// Without a fix every readout view is emptied and every numeric field gets -99999, so
	    	// nothing location-related is drawn, tagged or logged.
	    	latitudeView.setText("");
	    	latitude = -99999;
			longitudeView.setText("");
			longitude = -99999;
			altitudeView.setText("");
			altitude = -99999;
			elevation = -99999;
			accuracyView.setText("");
			accuracy = -99999;
	    }

	    // Addressスピナー表示
	    populateAddressSpinner();

	    // コメント欄の作成(日付書式)
		timestamp_format = null;
		// saveTimeFormat selects one of 14 patterns, 0 to 13, for the time view.
		if( settings.saveTimeFormat == 0 )
		{
			timestamp_format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		}
		else if( settings.saveTimeFormat == 1 )
		{
			timestamp_format = new SimpleDateFormat ("MM-dd-yyyy HH:mm:ss");
		}
		else if( settings.saveTimeFormat == 2 )
		{
			timestamp_format = new SimpleDateFormat ("dd-MM-yyyy HH:mm:ss");
		}
		else if( settings.saveTimeFormat == 3 )
		{
			timestamp_format = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		}
		else if( settings.saveTimeFormat == 4 )
		{
			timestamp_format = new SimpleDateFormat ("MM-dd-yyyy HH:mm");
		}
		else if( settings.saveTimeFormat == 5 )
		{
			timestamp_format = new SimpleDateFormat ("dd-MM-yyyy HH:mm");
		}
		else if( settings.saveTimeFormat == 6 )
		{
			timestamp_format = new SimpleDateFormat ("HH:mm:ss");
		}
		else if( settings.saveTimeFormat == 7 )
		{
			timestamp_format = new SimpleDateFormat ("HH:mm");
		}
		else if( settings.saveTimeFormat == 8 )
		{
			timestamp_format = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
		}
		else if( settings.saveTimeFormat == 9 )
		{
			timestamp_format = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
		}
		else if( settings.saveTimeFormat == 10 )
		{
			timestamp_format = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
		}
		else if( settings.saveTimeFormat == 11 )
		{
			timestamp_format = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
		}
		else if( settings.saveTimeFormat == 12 )
		{
			timestamp_format = new SimpleDateFormat ("MM/dd/yyyy HH:mm");
		}
		else if( settings.saveTimeFormat == 13 )
		{
			timestamp_format = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
		}
		
		// コメント欄の作成(時刻)
		this.captureMillis = Calendar.getInstance().getTimeInMillis();
		// With useGpsTime and a fix time, the GPS time is shown. renderPhoto and writeValueCsv
		// repeat this test, so the label and the raw value match the view.
		if( settings.useGpsTime && gpsTimeMillis != 0 )
		{
			// A GPS time of 0 means no fix time, so the device time is shown instead.
			timeView.setText(timestamp_format.format(gpsTimeMillis));
		}
		else
		{
			timeView.setText(timestamp_format.format(captureMillis)); // デフォルトはカメラの時刻
		}
		
	    // コメント欄の編集可否に関する設定
	    noteEdit.setEnabled(settings.showComment);
	    // The most recent comment pre-fills the note, so repeated captures keep the last text.
	    noteEdit.setText(settings.comments[0]);
	    noteSpinner.setEnabled(settings.showComment);
	    
	    // プレビューをスキップする場合
	    if( settings.previewMode == 2 )
	    {
	    	// Each photo gets its own EXIF, as the OK listener does for the dialog.
	    	exifLoaded = false;
	    	// If options are enabled, save to separated files.
			if( settings.saveOriginal ) saveOriginal();
			// prepareExif only runs when saveOriginal did not load the camera's tags.
			if( !exifLoaded ) {
				exifLoaded = prepareExif();
			}
			// Each report is written independently; an IOException from one is swallowed and the
			// rest still run.
			if( settings.txtLogPerPhoto ) {
				try
				{
					writeTextReport(0);
				}
				catch (IOException e) {}
			}
			if( settings.txtLogPerDay ) {
				try
				{
					writeTextReport(1);
				}
				catch (IOException e) {}
			}
			if( settings.txtLogPerMonth  ) {
				try
				{
					writeTextReport(2);
				}
				catch (IOException e) {}
			}
			if( settings.csvLogPerPhoto ) {
				try
				{
					writeCsvReport(0);
				}
				catch (IOException e) {}
			}
			if( settings.csvLogPerDay ) {
				try
				{
					writeCsvReport(1);
				}
				catch (IOException e) {}
			}
			if( settings.csvLogPerMonth ) {
				try
				{
					writeCsvReport(2);
				}
				catch (IOException e) {}
			}
			if( settings.valueCsvLogPerPhoto ) {
				try
				{
					writeValueCsv(0);
				}
				catch (IOException e) {}
			}
			if( settings.valueCsvLogPerDay ) {
				try
				{
					writeValueCsv(1);
				}
				catch (IOException e) {}
			}
			if( settings.valueCsvLogPerMonth ) {
				try
				{
					writeValueCsv(2);
				}
				catch (IOException e) {}
			}
			
			// 画像をレンダリング
			this.renderPhoto();
			
			//---------------------------------------------------------------------------
			// 保存結果のスキャン
			//---------------------------------------------------------------------------
			connectScanner();
			// The thumbnail is shown only after renderPhoto wrote it.
			showThumbnail();
			// The capture is over, as when the dialog's buttons close it.
			cameraPreview.captureRequested = false;
	    }
	    else
	    {
			// With preview enabled nothing is saved yet; the dialog's buttons decide whether the
			// save sequence runs.
			dialog.show();
	    }
	} // setPhoto

	/**
	 * Draws the crosshair, caption rows and watermark over the photo, saves it as JPEG, writes a
	 * bordered square thumbnail as PNG, copies the EXIF fields into the JPEG and records the path.
	 * The caption text comes from the dialog views, so it shows any change made in the dialog.
	 */
	public final void renderPhoto()
	{
	    // 文字表示用のペイントを作成する
		Paint captionPaint;
		// Copies are made so the size change here does not alter the shared paints in
		// geotagSettings; caption size is fontSize times textScale.
		captionPaint = new Paint(geotagSettings.mainTextPaint);
		captionPaint.setTextSize(settings.fontSize * geotagSettings.textScale);
		Paint captionPaint2;
		// The secondary paint fills the caption background box.
		captionPaint2 = new Paint(geotagSettings.secondaryTextPaint);
		Paint bigPaint;
		bigPaint = new Paint();
		bigPaint.setAntiAlias(true);
		bigPaint.setColor(0xffff5000);
		bigPaint.setTextSize((int)(settings.fontSize * 1.2));
		bigPaint.setTypeface(
        	Typeface.create(
        		Typeface.SANS_SERIF,
        		Typeface.BOLD));
		bigPaint.setTextSkewX(-0.25f);		
		Paint redPaint;
		// Red and yellow paints draw the built-in crosshair when no center.png is found.
		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setColor(0xffff0000);
		Paint yellowPaint;
		yellowPaint = new Paint();
		yellowPaint.setAntiAlias(true);
		yellowPaint.setColor(0xffffff00);
	
		// 画像の回転
		sourceBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
		// Dimensions are taken from the decoded bitmap; they are read again after any rotation,
		// which swaps them for quarter turns.
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		// Rotation happens only with rotationBugFix; saveExif drops the orientation tag in the same
		// case.
		if( settings.rotationBugFix && cameraPreview.displayRotation != 0 )
		{
			// The pixels are turned by the preview's display rotation, in degrees, with filtering
			// enabled.
			Matrix matrix = new Matrix();
			matrix.postRotate(cameraPreview.displayRotation);
			sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, imageWidth, imageHeight, matrix, true);
			imageWidth = sourceBitmap.getWidth();
			imageHeight = sourceBitmap.getHeight();
		}
	
		// キャンバスの作成
		outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, sourceBitmap.getConfig());
		Canvas canvas = new Canvas(outputBitmap);
	
		// 写真を書き込む
		canvas.drawBitmap(sourceBitmap, 0, 0, null);
		
		// 中央に表示する十字
		double fonScale = 1.0;
		// centralPoint 0 turns the crosshair off. Values 1 to 10 choose its scale; other values keep
		// 1.0.
		if( settings.centralPoint > 0 )
		{
			// Example: centralPoint 1 gives 0.25 and centralPoint 10 gives 5.0.
			if( settings.centralPoint == 1 )
				fonScale = 0.25;
			else if( settings.centralPoint == 2 )
				fonScale = 0.5;
			else if( settings.centralPoint == 3 )
				fonScale = 0.75;
			else if( settings.centralPoint == 4 )
				fonScale = 1.0;
			else if( settings.centralPoint == 5 )
				fonScale = 1.25;
			else if( settings.centralPoint == 6 )
				fonScale = 1.5;
			else if( settings.centralPoint == 7 )
				fonScale = 2.0;
			else if( settings.centralPoint == 8 )
				fonScale = 3.0;
			else if( settings.centralPoint == 9 )
				fonScale = 4.0;
			else if( settings.centralPoint == 10 )
				fonScale = 5.0;

			// センタリング表示
			int baseScale = (imageWidth > imageHeight) ? imageWidth : imageHeight;
			int aScale = (int)(baseScale * fonScale * 0.025);
			int bScale = (int)(baseScale * fonScale * 0.02);

			// 画像を利用する場合
			String centerPath = settings.storageDirectory + "/center.png";
			// A center.png in the storage directory replaces the drawn crosshair; it is stretched
			// into an aScale square centred on the image.
			File file = new File(centerPath);
			boolean success = file.exists();
			if( success )
			{
				Bitmap centerBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				int cwidth = centerBitmap.getWidth();
				int cheight = centerBitmap.getHeight();
				Rect src = new Rect(0, 0, cwidth, cheight);
				Rect dst = new Rect(
						imageWidth/2 - aScale/2,  // left
						imageHeight/2 - aScale/2, // top
						imageWidth/2 + aScale/2,  // right
						imageHeight/2 + aScale/2  // bottom
						);
				canvas.drawBitmap(centerBitmap, src, dst, null);
			}
			else
			{
				if( aScale < 24 )
				{
					aScale = 24;
					bScale = 16;
				}
				// The yellow cross has arms aScale long and about a quarter of aScale thick, e.g.
				// 100 by 24 px for aScale 100.
				canvas.drawRect(
						imageWidth/2 - aScale/2,  // left
						imageHeight/2 - aScale/8, // top
						imageWidth/2 + aScale/2,  // right
						imageHeight/2 + aScale/8, // bottom
						yellowPaint);
				canvas.drawRect(
						imageWidth/2 - aScale/8,  // left
						imageHeight/2 - aScale/2, // top
						imageWidth/2 + aScale/8,  // right
						imageHeight/2 + aScale/2, // bottom
						yellowPaint);
				// The red cross sits on top, 0.96 of aScale long and about bScale/4 thick, e.g. 96
				// by 20 px for aScale 100 and bScale 80.
				canvas.drawRect(
						imageWidth/2 - (int)(aScale*0.48),  // left
						imageHeight/2 - bScale/8, // top
						imageWidth/2 + (int)(aScale*0.48),  // right
						imageHeight/2 + bScale/8, // bottom
						redPaint);
				canvas.drawRect(
						imageWidth/2 - bScale/8,  // left
						imageHeight/2 - (int)(aScale*0.48), // top
						imageWidth/2 + bScale/8,  // right
						imageHeight/2 + (int)(aScale*0.48), // bottom
						redPaint);
			}
		}
		
		// テキストを作成
		int commentLine = 0;
		// First counts the caption rows, so the background box can be sized before any text is
		// drawn; each shown readout takes one row.
		if( settings.showLatitude && latitudeView.getText().length() > 0 )
			commentLine += 1;
		if( settings.showLongitude && longitudeView.getText().length() > 0 )
			commentLine += 1;
		if( settings.showAltitude && altitudeView.getText().length() > 0 )
			commentLine += 1;
		if( settings.showAccuracy && accuracyView.getText().length() > 0 )
			commentLine += 1;
		if( settings.showSaveTime && timeView.getText().length() > 0 )
			commentLine += 1;
		if( settings.showComment && noteEdit.getText().length() > 0 )
		{
			// backgroundHeight 0 reserves one row per note line, capped at 10. Any other value is
			// itself the number of rows reserved for the note.
			if( settings.backgroundHeight == 0 )
			{
				String lines[] = noteEdit.getText().toString().split("\n");
				// Note rows are capped at 10; extra lines are joined onto the last row below.
				if( lines.length < 10 )
				{
					commentLine += lines.length;
				}
				else
				{
					commentLine += 10;
				}
			}
			else
			{
				commentLine += settings.backgroundHeight;
			}
		}
		// Box width is 12 text sizes, or 13.5 when the GPS time label is used, scaled by
		// (15-backgroundWidth)*0.1. Example: textSize 40 and backgroundWidth 5 give 8+480+10 = 498 px
		// right edge.
		if( settings.useGpsTime )
		{
			// The box runs from 5 px above the bottom edge up by 13 px plus one row height (text
			// size + 3) per row. Example: text size 40 and 3 rows make the box 142 px tall from
			// its base.
			canvas.drawRect(
					8,  // left
					imageHeight - (13 + (captionPaint.getTextSize()+3)*commentLine),
					(float)(8 + 13.5*captionPaint.getTextSize()*(15-settings.backgroundWidth)*0.1 + 10),
					imageHeight - 5,
					captionPaint2);
		}
		else
		{
			canvas.drawRect(
					8,  // left
					imageHeight - (13 + (captionPaint.getTextSize()+3)*commentLine),
					(float)(8 + 12*captionPaint.getTextSize()*(15-settings.backgroundWidth)*0.1 + 10),
					imageHeight - 5,
					captionPaint2);
		}
		
		// Each row decrements commentLine before drawing, so the first readout sits highest and
		// the last row lands at commentLine 0. With text size 40 and 3 rows the baselines are 101,
		// 58 and 15 px above the bottom edge.
		if( settings.showLatitude && latitudeView.getText().length() > 0 )
		{
			commentLine -= 1;
			// In UTM mode the latitude row carries the zone text and the longitude row the easting
			// and northing.
			if( settings.gpsFormat == 6 )
			{
				String text1 = resources.getString(R.string.UTM_Zone_s);
				canvas.drawText(
						text1 + ": " + latitudeView.getText(),
						10,
						imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
						captionPaint);
			}
			else
			{
				String text2 = resources.getString(R.string.Latitude_s);
				canvas.drawText(
						text2 + ": " + latitudeView.getText(),
						10,
						imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
						captionPaint);
			}
		}
		if( settings.showLongitude && longitudeView.getText().length() > 0 )
		{
			commentLine -= 1;
			if( settings.gpsFormat == 6 )
			{
				String text3 = resources.getString(R.string.UTM_LatLon_s);
				canvas.drawText(
						text3 + " " + longitudeView.getText(),
						10,
						imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
						captionPaint);
			}
			else
			{
				String text4 = resources.getString(R.string.Longitude_s);
				canvas.drawText(
						text4 + ": " + longitudeView.getText(),
						10,
						imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
						captionPaint);
			}
		}
		// The label depends on whether setPhoto computed an elevation, which matches the value it
		// put into the view.
		if( settings.showAltitude && altitudeView.getText().length() > 0 )
		{
			commentLine -= 1;
			if( settings.unitFormat == 0 )
			{
				if( elevation != -99999 )
				{
					String text5 = resources.getString(R.string.Elevation_s);
					canvas.drawText(
							text5 + ": " + altitudeView.getText() + "m", 
							10,
							imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
							captionPaint);
				}
				else
				{
					String text5 = resources.getString(R.string.Altitude_s);
					canvas.drawText(
							text5 + ": " + altitudeView.getText() + "m",
							10, 
							imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
							captionPaint);
				}
			}
			else
			{
				if( elevation != -99999 )
				{
					String text6 = resources.getString(R.string.Elevation_s);
					canvas.drawText(
							text6 + ": " + altitudeView.getText() + "ft",
							10,
							imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
							captionPaint);
				}
				else
				{
					String text6 = resources.getString(R.string.Altitude_s);
					canvas.drawText(
							text6 + ": " + altitudeView.getText() + "ft",
							10,
							imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
							captionPaint);
				}
			}
		}
		if( settings.showAccuracy && accuracyView.getText().length() > 0 )
		{
			commentLine -= 1;
			if( settings.unitFormat == 0 )
			{
				String text7 = resources.getString(R.string.Accuracy_s);
				canvas.drawText(
						text7 + ": " + accuracyView.getText() + "m",
						10,
						imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
						captionPaint);
			}
			else
			{
				String text7 = resources.getString(R.string.Accuracy_s);
				canvas.drawText(
						text7 + ": " + accuracyView.getText() + "ft",
						10,
						imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
						captionPaint);
			}
		}
		// The GPS label is used under the same condition that made setPhoto show GPS time.
		if( settings.showSaveTime && timeView.getText().length() > 0 )
		{
			commentLine -= 1;
			if( settings.useGpsTime && gpsTimeMillis != 0 )
			{
				String text8 = resources.getString(R.string.Time_s_GPS);
				canvas.drawText(
						text8 + ": " + timeView.getText(),
						10,
						imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
						captionPaint);
			}
			else
			{
				String text8 = resources.getString(R.string.Time_s);
				canvas.drawText(
						text8 + ": " + timeView.getText(),
						10,
						imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
						captionPaint);
			}
		}
		// The note takes the remaining rows at the bottom of the box.
		if( settings.showComment && noteEdit.getText().length() > 0 )
		{
			commentLine -= 1;
			// Unless exactly one row is reserved, each line of the note is drawn on its own row.
			if( settings.backgroundHeight != 1 )
			{
				// 改行ごとに1行ずつ描画し、残りは最終行にまとめる
				String lines[] = noteEdit.getText().toString().split("\n");
				// The label prefixes only the first line; with a label, continuation lines are
				// indented by a space.
				if( settings.showNoteLabel )
				{
					String text9 = resources.getString(R.string.Note_s);
					canvas.drawText(
							text9 + ": " + lines[0],
							10,
							imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
							captionPaint);
				}
				else
				{
					canvas.drawText(
							lines[0],
							10,
							imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
							captionPaint);
				}
				for( int i=1; i<lines.length; i++ )
				{
					commentLine -= 1;
					if( commentLine > 0 )
					{
						if( settings.showNoteLabel )
						{
							canvas.drawText(
									" " + lines[i],
									10,
									imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
									captionPaint);
						}
						else
						{
							canvas.drawText(
									lines[i],
									10,
									imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
									captionPaint);
						}
					}
					else
					{
						// The bottom row takes all lines still left, joined with spaces, and the
						// loop ends.
						String str = "";
						if( settings.showNoteLabel )
						{
							str += " ";
						}
						for( int j=i; j<lines.length; j++ )
						{
							str += lines[j] + " ";
						}
						canvas.drawText(
								str,
								10,
								imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
								captionPaint);
						break;
					}
				}
			}
			else
			{
				// With one row, the whole note is drawn as a single string.
				if( settings.showNoteLabel )
				{
					String text10 = resources.getString(R.string.Note_s);
					canvas.drawText(
							text10 + ": " + noteEdit.getText(),
							10,
							imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
							captionPaint);				
				}
				else
				{
					canvas.drawText(
							"" + noteEdit.getText(),
							10,
							imageHeight - (15 + (captionPaint.getTextSize()+3)*commentLine),
							captionPaint);				
				}
			}
		}

								
		// 外部から画像を読み込んで合成する
		if( settings.watermarkType > 0 )
		{
			// The watermark paint is copied so the shared paint is not changed by the size set
			// below.
			Paint paint;
			paint = new Paint(geotagSettings.watermarkPaint);
			// watermarkType 1 draws watermarkText; other positive values compose watermark.png
			// from the storage directory.
			if( settings.watermarkType == 1 )
			{
				paint.setTextSize(settings.fontSize * geotagSettings.watermarkTextScale);
				// Locations 0 to 8 run from upper left to lower right row by row; any value above
				// 7 falls to lower right. Margins and baselines are fractions of the text size.
				if( settings.watermarkLocation == 0 ) // Upper Left
				{
					canvas.drawText(settings.watermarkText, (int)(paint.getTextSize()*0.2), (int)(paint.getTextSize()*1.1), paint);
				}
				else if( settings.watermarkLocation == 1 ) // Upper Center
				{
					// The x given for center and right placements is the image center or right
					// edge minus a margin; how the text lines up on it depends on the paint's
					// alignment.
					canvas.drawText(settings.watermarkText, imageWidth/2, (int)(paint.getTextSize()*1.1), paint);
				}
				else if( settings.watermarkLocation == 2 ) // Upper Right
				{
					canvas.drawText(settings.watermarkText, (int)(imageWidth - paint.getTextSize()*0.2), (int)(paint.getTextSize()*1.1), paint);
				}
				else if( settings.watermarkLocation == 3 ) // Middle Left
				{
					canvas.drawText(settings.watermarkText, (int)(paint.getTextSize()*0.2), (int)(imageHeight/2.0+paint.getTextSize()*0.5), paint);
				}
				else if( settings.watermarkLocation == 4 ) // Middle Center
				{
					canvas.drawText(settings.watermarkText, imageWidth/2, (int)(imageHeight/2.0+paint.getTextSize()*0.5), paint);
				}
				else if( settings.watermarkLocation == 5 ) // Middle Right
				{
					canvas.drawText(settings.watermarkText, (int)(imageWidth - paint.getTextSize()*0.2), (int)(imageHeight/2.0+paint.getTextSize()*0.5), paint);
				}
				else if( settings.watermarkLocation == 6 ) // Lower Left
				{
					canvas.drawText(settings.watermarkText, (int)(paint.getTextSize()*0.2), (int)(imageHeight - paint.getTextSize()*0.2), paint);
				}
				else if( settings.watermarkLocation == 7 ) // Lower Center
				{
					canvas.drawText(settings.watermarkText, imageWidth/2, (int)(imageHeight - paint.getTextSize()*0.2), paint);
				}
				else // Lower Right
				{
					canvas.drawText(settings.watermarkText, (int)(imageWidth - paint.getTextSize()*0.2), (int)(imageHeight - paint.getTextSize()*0.2), paint);
				}
			}
			else
			{
				// A missing watermark.png only shows a message; the photo is still saved without
				// it.
				String photoname = settings.storageDirectory + "/watermark.png";
				File file = new File(photoname);
				boolean success = file.exists();
				if( !success )
				{
					Toast.makeText(context, "Cannot find watermark.png", Toast.LENGTH_LONG).show();
				}
				else
				{
					Bitmap shadowBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					int shadowWidth = shadowBitmap.getWidth();
					int shadowHeight = shadowBitmap.getHeight();
					Rect src = new Rect(0, 0, shadowWidth, shadowHeight);
					Rect dst;
					// The target rectangle is clamped to the photo size while the source stays
					// whole, so an oversized watermark is scaled down to fit. Example: a 5000 by
					// 200 image on a 4000 by 3000 photo is squeezed to 4000 by 200.
					if( shadowWidth > imageWidth ) shadowWidth = imageWidth;
					if( shadowHeight > imageHeight ) shadowHeight = imageHeight;
					if( settings.watermarkLocation == 0 ) // Upper Left
					{
						dst = new Rect(0, 0, shadowWidth, shadowHeight);
					}
					else if( settings.watermarkLocation == 1 ) // Upper Center
					{
						dst = new Rect(
								(int)(imageWidth*0.5 - shadowWidth*0.5), // left
								0,             // top
								(int)(imageWidth*0.5 + shadowWidth*0.5), // right
								shadowHeight); // bottom
					}
					else if( settings.watermarkLocation == 2 ) // Upper Right
					{
						dst = new Rect(
								imageWidth - shadowWidth,  // left
								0,              // top
								imageWidth,     // right
								shadowHeight ); // bottom
					}
					else if( settings.watermarkLocation == 3 ) // Middle Left
					{
						dst = new Rect(0, 
								(int)(imageHeight*0.5 - shadowHeight*0.5), // top
								shadowWidth,  // right
								(int)(imageHeight*0.5 + shadowHeight*0.5)); // bottom
					}
					else if( settings.watermarkLocation == 4 ) // Middle Center
					{
						dst = new Rect(
								(int)(imageWidth*0.5 - shadowWidth*0.5),   // left
								(int)(imageHeight*0.5 - shadowHeight*0.5), // top
								(int)(imageWidth*0.5 + shadowWidth*0.5),   // right
								(int)(imageHeight*0.5 + shadowHeight*0.5));  // bottom
					}
					else if( settings.watermarkLocation == 5 ) // Middle Right
					{
						dst = new Rect(
								imageWidth - shadowWidth, // left
								(int)(imageHeight*0.5 - shadowHeight*0.5), // top
								imageWidth, // right
								(int)(imageHeight*0.5 + shadowHeight*0.5)); // bottom
					}
					else if( settings.watermarkLocation == 6 ) // Lower Left
					{
						dst = new Rect(0, 
								imageHeight - shadowHeight,
								shadowWidth,
								imageHeight);
					}
					else if( settings.watermarkLocation == 7 ) // Lower Center
					{
						dst = new Rect(
								(int)(imageWidth*0.5 - shadowWidth*0.5),   // left
								imageHeight - shadowHeight,
								(int)(imageWidth*0.5 + shadowWidth*0.5),   // right
								imageHeight); // bottom
					}
					else // Lower Right
					{
						dst = new Rect(
								imageWidth - shadowWidth, // Left
								imageHeight - shadowHeight,
								imageWidth,
								imageHeight);
					}
					// The watermark paint also applies to the bitmap draw, so its alpha affects
					// the image.
					canvas.drawBitmap(shadowBitmap, src, dst, paint);
				}
			}
		}
		
		// 写真をJPEG形式で保存
	    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
	    // The stamped photo is encoded as JPEG at quality 90 into memory before it is written to
	    // the file.
	    outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos1);
		try
		{
			// On failure the method returns early, so no thumbnail is made, no tags are written
			// and lastPhotoPath is not updated.
			FileOutputStream out = new FileOutputStream(photoPath);
			out.write(baos1.toByteArray());
			out.close();
		}
		catch(IOException ex)
		{
			// No photo, so no thumbnail, EXIF or last photo path for it.
			Toast.makeText(context, resources.getString(R.string.ErrorMsg_StorageFile), Toast.LENGTH_LONG).show();
			return;
		}
	
		// サムネイルを作成する
		int thumbnailSize = (int)(50 * settings.scale);
		// The thumbnail edge is 50 times settings.scale; the larger of the two ratios is used so
		// the square is filled after the center crop.
		float w_scale = (float)thumbnailSize / imageWidth;
		float h_scale = (float)thumbnailSize / imageHeight;
		Matrix matrix = new Matrix();
		Bitmap thumbnailBitmap;
		// The branch crops the longer dimension to a centered square; w_scale is the larger ratio
		// when the image is taller than wide.
		if( w_scale >= h_scale )
		{	// 縦長画像
			matrix.postScale(w_scale, w_scale);
			// For a 3000 by 4000 photo, 500 px are cut from top and bottom, leaving a 3000 px
			// square.
			int cutHeight = (imageHeight - imageWidth) / 2;
			thumbnailBitmap = Bitmap.createBitmap(outputBitmap, 0, cutHeight, imageWidth, imageHeight - cutHeight*2, matrix, true);
		}
		else
		{	// 横長画像
			matrix.postScale(h_scale, h_scale);
			// For a 4000 by 3000 photo at scale 2, the edge is 100, h_scale is larger, 500 px are
			// cut from each side, and the 3000 px square scales to 100 by 100.
			int cutWidth = (imageWidth - imageHeight) / 2;
			thumbnailBitmap = Bitmap.createBitmap(outputBitmap, cutWidth, 0, imageWidth - cutWidth*2, imageHeight, matrix, true);
		}

		// サムネイル画像に罫線を引く
		Canvas smallCanvas = new Canvas(thumbnailBitmap); // キャンバスの作成
		// From here imageWidth and imageHeight hold the thumbnail size, used by the border lines.
		imageWidth = thumbnailBitmap.getWidth();
		imageHeight = thumbnailBitmap.getHeight();

		// The border is half-transparent white, one scale unit wide, drawn along all four edges.
		Paint whitePaint = new Paint();
		whitePaint.setAntiAlias(false);
		whitePaint.setColor(0x88ffffff);
		whitePaint.setStrokeWidth(settings.scale);
		smallCanvas.drawLine(0.0f, 0.0f, imageWidth, 0.0f, whitePaint);
		smallCanvas.drawLine(imageWidth, 0.0f, imageWidth, imageHeight, whitePaint);
		smallCanvas.drawLine(0.0f, imageHeight, imageWidth, imageHeight, whitePaint);
		smallCanvas.drawLine(0.0f, 0.0f, 0.0f, imageHeight, whitePaint);
		smallCanvas.setBitmap(thumbnailBitmap);
		
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument does not affect the result.
		thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos2);
		try
		{
			FileOutputStream out = new FileOutputStream(thumbnailPath);
			out.write(baos2.toByteArray());
			out.close();
		}
		catch(IOException ex) {}
		// The bitmaps are recycled and jpegBytes cleared to free memory; the JPEG bytes cannot be
		// used again after this point.
		sourceBitmap.recycle();
		outputBitmap.recycle();
		thumbnailBitmap.recycle();
		jpegBytes = null;
		// Tags are written only now, after the JPEG exists on disk, because saveExif edits the
		// file in place.
		if( exifLoaded ) saveExif(photoPath);
		// lastPhotoPath receives the path of the most recently saved photo.
		settings.lastPhotoPath = photoPath;
	} // JPEG保存処理

	/**
	 * Appends one row of text values, each enclosed in double quotes, to the per-photo, day or
	 * month CSV, chosen by lockType in the same way as writeTextReport. The header row is written
	 * only when the file is created, so rows from later captures share it.
	 */
	public final void writeCsvReport(int lockType) throws IOException
	{
		String csvPath;
		if( lockType == 0 )
			csvPath = timeCsvPath;
		else if( lockType == 1 )
			csvPath = dayCsvPath;
		else
			csvPath = monthCsvPath;
		
		BufferedWriter file;
		// A new file gets the header: Filename, the UTM zone column only in gpsFormat 6, then
		// Latitude, Longitude, Elevation, WGS altitude, Accuracy, Time, Address and Note.
		if( !(new File(csvPath).exists()) )
		{
			file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvPath), "UTF-8"));
			file.write("\"" + resources.getString( R.string.Filename ) + "\",");
			if( settings.gpsFormat == 6 )
			{
				file.write("\"" + resources.getString( R.string.UTM_Zone_s ) + "\",");
			}
			file.write("\"" + resources.getString( R.string.Latitude ) + "\",");
			file.write("\"" + resources.getString( R.string.Longitude ) + "\",");
			file.write("\"" + resources.getString( R.string.Elevation ) + "\",");
			file.write("\"" + resources.getString( R.string.Altitude_WGS ) + "\",");
			file.write("\"" + resources.getString( R.string.Accuracy ) + "\",");
			file.write("\"" + resources.getString( R.string.Time ) + "\",");
			file.write("\"" + resources.getString( R.string.Address ) + "\",");
			file.write("\"" + resources.getString( R.string.Note ) + "\"\n");
		}
		else
		{
			file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvPath, true), "UTF-8"));
		}
		// Every field is written between quotes, so each value below is followed by the
		// quote-comma-quote separator that opens the next one.
		file.write("\"" + photoFileName + "\",\"");
		// In UTM mode the zone column gets the zone and easting/northing text, and the latitude
		// and longitude columns get the decimal fields.
		if( settings.gpsFormat == 6 )
		{
			if( latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0 )
			{
				file.write( escapeCsv(latitudeView.getText().toString()) + " " + escapeCsv(longitudeView.getText().toString()) );
			}
			file.write("\",\"");
			if( latitude != -99999 )
				file.write( "" + latitude );
			file.write("\",\"");
			if( longitude != -99999 )
				file.write( "" + longitude );
			file.write("\",\"");
		}
		else
		{
			// Otherwise the formatted view texts go into the latitude and longitude columns.
			if( latitudeView.getText().length() > 0 )
			{
				file.write( escapeCsv(latitudeView.getText().toString()) );
			}
			file.write("\",\"");
			if( longitudeView.getText().length() > 0 )
			{
				file.write( escapeCsv(longitudeView.getText().toString()) );
			}
			file.write("\",\"");
		}
		// Altitude fills two columns: with a usable geoid offset the view holds elevation and the
		// WGS column gets the metre field; without one the elevation column stays empty and the
		// view text, then plain altitude, goes into the WGS column.
		if( altitudeView.getText().length() > 0 )
		{
			if( settings.unitFormat == 0 )
			{
				if( geotagSettings.geoidOffset > -200 )
				{
					file.write(altitudeView.getText() + " m" + "\",\"");
					file.write( "" + altitude + " m" );
				}
				else
				{
					file.write("\",\"");
					file.write(altitudeView.getText() + " m");
				}
			}
			else
			{
				if( geotagSettings.geoidOffset > -200 )
				{
					file.write(altitudeView.getText() + " ft" + "\",\"");
					file.write("" + Math.round(altitude*100/0.3048)/100.0 + " ft");
				}
				else
				{
					file.write("\",\"");
					file.write(altitudeView.getText() + " ft");
				}
			}
		}
		else
		{
			// Without altitude both columns stay empty: this separator ends the elevation column
			// and the one below ends the WGS column.
			file.write("\",\"");
		}
		file.write("\",\"");
		if( accuracyView.getText().length() > 0 )
		{
			if( settings.unitFormat == 0 )
			{
				file.write( accuracyView.getText() + " m" );
			}
			else
			{
				file.write( accuracyView.getText() + " ft" );
			}
		}
		file.write("\",\"");
		// Time, address and note may contain quotes or newlines, so they pass through escapeCsv.
		if( timeView.getText().length() > 0 )
		{
			file.write( escapeCsv(timeView.getText().toString()) );
		}
		file.write("\",\"");
		if( addresses != null && !addresses.isEmpty() )
		{
			Address address = (Address)addresses.get(0);
			String addressText = address.getAddressLine(0);
			if( addressText != null )
			{
				file.write( escapeCsv(addressText) );
			}
		}
		file.write("\",\"");
		if( noteEdit.getText().length() > 0 )
		{
			file.write( escapeCsv(noteEdit.getText().toString()) );
		}
		// The closing quote ends the Note field and the newline ends the row.
		file.write("\"\n");
		file.close();			
	} // writeCsvReport
	
	/**
	 * Same columns as writeCsvReport, but as bare numbers without units. Values are converted to
	 * feet when unitFormat is not 0. The [Long] column holds epoch milliseconds of the GPS
	 * fix or of the capture, chosen by the same rule as the time view.
	 */
	public final void writeValueCsv(int lockType) throws IOException
	{
		String csvPath;
		if( lockType == 0 )
			csvPath = timeValueCsvPath;
		else if( lockType == 1 )
			csvPath = dayValueCsvPath;
		else
			csvPath = monthValueCsvPath;
		
		BufferedWriter file;
		// As in writeCsvReport, the header is written only when the file is new; its units follow
		// unitFormat at creation time.
		if( !(new File(csvPath).exists()) )
		{
			file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvPath), "UTF-8"));
			file.write("\"" + resources.getString( R.string.Filename ) + "\",");
			if( settings.gpsFormat == 6 )
			{
				file.write("\"" + resources.getString( R.string.UTM_Zone ) + "\",");
				file.write("\"" + resources.getString( R.string.UTM_Easting ) + "\",");
				file.write("\"" + resources.getString( R.string.UTM_Northing ) + "\",");
			}
			file.write("\"" + resources.getString( R.string.Latitude ) + "\",");
			file.write("\"" + resources.getString( R.string.Longitude ) + "\",");
			if( settings.unitFormat == 0 )
			{
				file.write("\"" + resources.getString( R.string.Elevation ) + " [m]\",");
				file.write("\"" + resources.getString( R.string.Altitude_WGS ) + " [m]\",");			
				file.write("\"" + resources.getString( R.string.Accuracy ) + " [m]\",");
			}
			else
			{
				file.write("\"" + resources.getString( R.string.Elevation ) + " [ft]\",");
				file.write("\"" + resources.getString( R.string.Altitude_WGS ) + " [ft]\",");			
				file.write("\"" + resources.getString( R.string.Accuracy ) + " [ft]\",");
			}
			file.write("\"" + resources.getString( R.string.Time ) + " [Long]\",");
			file.write("\"" + resources.getString( R.string.Time ) + "\",");
			file.write("\"" + resources.getString( R.string.Address ) + "\",");
			file.write("\"" + resources.getString( R.string.Note ) + "\"\n");
		}
		else
		{
			file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvPath, true), "UTF-8"));
		}
		file.write("\"" + photoFileName + "\",\"");
		if( settings.gpsFormat == 6 )
		{
			// The three UTM columns come straight from readoutLines and are filled only when the
			// northing string is present; otherwise three empty fields keep the column count.
			if( geotagSettings.readoutLines[2] != null && geotagSettings.readoutLines[2].length() > 0)
			{
				file.write(geotagSettings.readoutLines[0] + "\",\"" + geotagSettings.readoutLines[1] + "\",\"" + geotagSettings.readoutLines[2] + "\",\"");
			}
			else
			{
				file.write("\",\"\",\"\",\"");
			}
		}
		// A value is written only when the view has text and the field is not -99999, so a missing
		// fix leaves the column empty.
		if( latitudeView.getText().length() > 0 && latitude != -99999 )
		{
			file.write( ""+latitude );
		}
		file.write("\",\"");
		if( longitudeView.getText().length() > 0 && longitude != -99999 )
		{
			file.write( ""+longitude );
		}
		file.write("\",\"");
		// Elevation uses the elevation field, so the column is empty when no geoid offset was
		// available.
		if( altitudeView.getText().length() > 0 && elevation != -99999 )
		{
			if( settings.unitFormat == 0 )
			{
				file.write( ""+elevation );
			}
			else
			{
				// In feet, 86.76 m gives 28464.57 after dividing by 0.3048 and scaling by 100,
				// rounds to 28465, and is written as 284.65.
				file.write( ""+Math.round(elevation*100/0.3048)/100.0 );
			}
		}
		file.write("\",\"");
		if( altitudeView.getText().length() > 0 && altitude != -99999 )
		{
			if( settings.unitFormat == 0 )
			{
				file.write( ""+altitude );
			}
			else
			{
				file.write( ""+Math.round(altitude*100/0.3048)/100.0 );
			}
		}
		file.write("\",\"");
		if( accuracyView.getText().length() > 0 && accuracy != -99999 )
		{
			if( settings.unitFormat == 0 )
			{
				file.write( ""+accuracy );
			}
			else
			{
				file.write( ""+Math.round(accuracy*10/0.3048)/10.0 );
			}
		}
		file.write("\",\"");
		// The numeric time column follows the same GPS-or-device rule as the time view, and is
		// empty whenever the time view is.
		if( timeView.getText().length() > 0 )
		{
			if( settings.useGpsTime && gpsTimeMillis != 0 )
			{
				file.write( ""+gpsTimeMillis );
			}
			else
			{
				file.write( ""+captureMillis );
			}
		}
		file.write("\",\"");
		if( timeView.getText().length() > 0 )
		{
			file.write( escapeCsv(timeView.getText().toString()) );
		}
		file.write("\",\"");
		if( addresses != null && !addresses.isEmpty() )
		{
			Address address = (Address)addresses.get(0);
			String addressText = address.getAddressLine(0);
			if( addressText != null )
			{
				file.write( escapeCsv(addressText) );
			}
		}
		file.write("\",\"");
		if( noteEdit.getText().length() > 0 )
		{
			file.write( escapeCsv(noteEdit.getText().toString()) );
		}
		file.write("\"\n");
		file.close();			
	} // writeValueCsv

	
	//---------------------------------------------------------------------------
	// populateAddressSpinnerメソッド
	//---------------------------------------------------------------------------
	public final void populateAddressSpinner()
	{
        // Rebuilds the spinner list: with addresses, an address header at index 0, up to two
        // composed forms of the first address, then every distinct address line of all results;
        // always a recent-comments header, then the saved comments. addressLineCount ends as the
        // number of address entries, so the recent-comments header sits at addressLineCount + 1.
        addressLineCount = 0;
        
        // リストを作成する
        ArrayList<Object> list = new ArrayList<Object>();
		if( addresses != null && !addresses.isEmpty() )
		{
	        // The header occupies index 0; selecting it adds nothing to the note.
	        list.add( "\u3010 " + resources.getString(R.string.Address_Geocoder) + "\u3011" );

	        // 取得した住所をそれなりに整形する
			Address address = (Address)addresses.get(0);
			// The composed forms need a country plus at least one of admin area, locality,
			// thoroughfare or feature name.
			if ( address.getCountryName() != null
			&&   (address.getAdminArea() != null
			  ||  address.getLocality() != null
			  ||  address.getThoroughfare() != null 
			  ||  address.getFeatureName() != null) )
			{
				// First form runs from finest to coarsest, one part per line. Example: feature F,
				// thoroughfare T, locality L, postal code P, admin area A and country C give F, T,
				// L P, A, C on five lines.
				String addr = "";
				boolean lf_flag = false;
				if( address.getFeatureName() != null )
				{
					addr += address.getFeatureName();
					lf_flag = true;
				}
				if( address.getThoroughfare() != null )
				{
					if( lf_flag )
					{
						addr += "\n";
					}
					addr += address.getThoroughfare();
					lf_flag = true;
				}
				if( address.getLocality() != null )
				{
					if( lf_flag )
					{
						addr += "\n";
					}
					addr += address.getLocality();
					if( address.getPostalCode() != null )
					{
						addr += " " + address.getPostalCode();
					}
					lf_flag = true;
				}
				if( address.getAdminArea() != null )
				{
					if( lf_flag )
					{
						addr += "\n";
					}
					addr += address.getAdminArea();
					lf_flag = true;
				}
				addr += "\n" + address.getCountryName();
				list.add( addr );
				addressLineCount++;
				// Second form runs from coarsest to finest, starting with the postal code and
				// country: P C, A, L, T, F for the same example.
				addr = "";
				if( address.getPostalCode() != null )
				{
					addr += address.getPostalCode() + " ";
				}
				addr += address.getCountryName();
				if ( address.getAdminArea() != null )
				{
					addr += "\n" + address.getAdminArea();
				}
				if ( address.getLocality() != null )
				{
					addr += "\n" + address.getLocality();
				}
				if ( address.getThoroughfare() != null )
				{
					addr += "\n" + address.getThoroughfare();
				}
				if( address.getFeatureName() != null )
				{
					addr += "\n" + address.getFeatureName();
				}
				list.add( addr );
				addressLineCount++;
			}
			
			// 取得した住所を1行ずつ登録する
	        for (int i = 0; i < addresses.size(); i++)
	        {
	            address = (Address) addresses.get(i);
				// Address line indexes run from 0 to getMaxAddressLineIndex inclusive.
				for (int j = 0; j <= address.getMaxAddressLineIndex(); j++)
				{
					String addressLine = address.getAddressLine(j);
					if ( addressLine != null )
					{
						boolean flag = false;
						// The duplicate check starts at 1 to skip the header, so a line equal to a
						// composed form or an earlier line is added only once.
						for( int k=1; k<list.size(); k++ )
						{
							if( addressLine.equals(list.get(k).toString()) )
							{
								flag = true;
								break;
							}
						}
						if( !flag )
						{
							list.add( addressLine );
							addressLineCount++;
						}
					}
				}
	        } // for
		} // (addresses != null && !addresses.isEmpty())

        // This header separates address entries from recent comments; without addresses it is at
        // index 0.
        list.add( "\u3010" + resources.getString(R.string.Setting_Photo_Comment_Last10) + "\u3011" );
		// At most 10 comments are listed, stopping at the first empty slot.
		for (int i=0; i<10 && settings.comments[i] != null; i++)
		{
			list.add(settings.comments[i]);
		}
        
		// スピナーの準備
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this.context, R.layout.spinner_item, list);
        // The same item layout is used for the closed spinner and its drop-down rows.
        adapter.setDropDownViewResource(R.layout.spinner_item);
        noteSpinner.setAdapter(adapter);
        // When addresses were listed, the selection starts on the recent-comments header, which
        // sits at addressLineCount + 1.
        if( addressLineCount > 0 )
        	noteSpinner.setSelection(addressLineCount+1);
	} // populateAddressSpinnerメソッド 

	//---------------------------------------------------------------------------
	//  保存結果のスキャン
	//---------------------------------------------------------------------------
	public final void connectScanner()
	{
		// Each call opens a new connection with this object as client; scanning starts only once
		// onMediaScannerConnected is called.
		mediaScanner = new MediaScannerConnection(context, this);
		mediaScanner.connect();
	} // 保存結果のスキャン
	
	public final void showThumbnail()
	{
        // The thumbnail is read back from the file renderPhoto wrote; if the file is missing, the
        // button keeps its current image.
        File f = new File(thumbnailPath);
        if( f.exists() )
        {
        	// The old drawable is cleared before the new bitmap is set.
        	thumbnailView.setImageDrawable(null);			
        	Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        	thumbnailView.setImageBitmap(bitmap);
        }
	} // サムネイルの表示
	
	
	//---------------------------------------------------------------------------
	// イベントリスナ 
	//---------------------------------------------------------------------------
	View.OnClickListener okListener = new View.OnClickListener()
	{
		// Dismisses the dialog first, then runs the save sequence in the required order: the
		// original and its tags, the tag fallback, the reports, rendering, scanning and the
		// thumbnail.
		@Override
		public void onClick(View v) {
			// ダイアログを片付け、画像をローカルに保存する
			dialog.dismiss();
			
			// If options are enabled, save to separated files.
			if( settings.saveOriginal ) saveOriginal();
			// prepareExif fills the tags only when the original's tags were not loaded.
			if( !exifLoaded ) {
				exifLoaded = prepareExif();
			}
			if( settings.txtLogPerPhoto ) {
				try
				{
					writeTextReport(0);
				}
				catch (IOException e) {}
			}
			if( settings.txtLogPerDay ) {
				try
				{
					writeTextReport(1);
				}
				catch (IOException e) {}
			}
			if( settings.txtLogPerMonth  ) {
				try
				{
					writeTextReport(2);
				}
				catch (IOException e) {}
			}
			if( settings.csvLogPerPhoto ) {
				try
				{
					writeCsvReport(0);
				}
				catch (IOException e) {}
			}
			if( settings.csvLogPerDay ) {
				try
				{
					writeCsvReport(1);
				}
				catch (IOException e) {}
			}
			if( settings.csvLogPerMonth ) {
				try
				{
					writeCsvReport(2);
				}
				catch (IOException e) {}
			}
			if( settings.valueCsvLogPerPhoto ) {
				try
				{
					writeValueCsv(0);
				}
				catch (IOException e) {}
			}
			if( settings.valueCsvLogPerDay ) {
				try
				{
					writeValueCsv(1);
				}
				catch (IOException e) {}
			}
			if( settings.valueCsvLogPerMonth ) {
				try
				{
					writeValueCsv(2);
				}
				catch (IOException e) {}
			}
			
			// 画像をレンダリング
			renderPhoto();
			
			//---------------------------------------------------------------------------
			// 保存結果のスキャン
			//---------------------------------------------------------------------------
			connectScanner();
			// Runs after renderPhoto, so the thumbnail file is up to date.
			showThumbnail();
		}
	}; // okListenerイベントリスナ
	
	View.OnClickListener cancelListener = new View.OnClickListener()
	{
		// Closes the dialog without writing any file for this capture.
		@Override
		public void onClick(View v) {
			// ダイアログを片づける
			dialog.dismiss();
		}
	}; // cancelListenerイベントリスナ
	
	View.OnClickListener extraListener = new View.OnClickListener()
	{
		// Handler that does nothing when clicked.
		@Override
		public void onClick(View v) {}
	}; // extraListenerイベントリスナ

	private AdapterView.OnItemSelectedListener spinnerListener
		= new AdapterView.OnItemSelectedListener()
	{
		// Copies the chosen spinner entry into the note and then returns the spinner to index 0,
		// so the same entry can be chosen again. Example: with 3 address entries the recent header
		// is at 4; positions 1 to 3 append an address line plus a newline, and positions 5 and
		// above replace the note with that comment.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Address lines follow the address header at 0; the recent comments follow their own
			// header, which comes after the address lines, or at 0 when there are no addresses.
			int recentHeader = ( addresses != null && !addresses.isEmpty() ) ? addressLineCount + 1 : 0;
			// Position 0 is a header in both layouts and changes nothing.
			if ( position > 0 )
			{
				// Address entries are appended, so several can be combined into one note.
				if( position < recentHeader )
					noteEdit.setText(noteEdit.getText() + parent.getItemAtPosition(position).toString() + "\n");				
				else if( position > recentHeader )
					noteEdit.setText(parent.getItemAtPosition(position).toString());
			}
			((Spinner)parent).setSelection(0);
		}
		// Nothing to do when the selection is cleared.
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}; //  spinnerListenerイベントリスナ
		
			
	//---------------------------------------------------------------------------
	// implements MediaScannerConnectionClient
	//---------------------------------------------------------------------------
	@Override public final void onMediaScannerConnected()
	{
		// Only the rendered photo, and the original when saveOriginal is set, are scanned. Text and
		// CSV reports are not.
		File photo = new File(photoPath);
		// A null MIME type lets the scanner decide the type from the file extension.
		mediaScanner.scanFile(photo.getAbsolutePath(), null);
		// The original is scanned only when it was written.
		if( settings.saveOriginal )
		{
			File originalPhoto = new File(originalPhotoPath);
			mediaScanner.scanFile(originalPhoto.getAbsolutePath(), null);
		}
	} // onMediaScannerConnected

	/**
	 * Paths are compared in absolute form, the same form passed to scanFile, so the comparison
	 * matches the scanned original.
	 */
	@Override public final void onScanCompleted(String path, Uri uri) {
		// The original, when there is one, is scanned last; the connection closes after it.
		if( !settings.saveOriginal || path.equals(new File(originalPhotoPath).getAbsolutePath()) )
			mediaScanner.disconnect();
	} // onScanCompleted
	//---------------------------------------------------------------------------
} // PreviewPanelクラス
