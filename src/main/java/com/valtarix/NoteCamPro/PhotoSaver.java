/*
 * Saves a captured JPEG with a caption box of location, time and comment stamped on it, plus
 * optional text and CSV logs, copied EXIF tags, a square thumbnail and a media-scanner entry.
 * savePhoto is the entry point: it derives every output path from the current time, fills the
 * dialog from the latest fix and the reverse-geocoded addresses, and then either shows the dialog
 * or, in previewMode 2, saves at once. Saving runs in order: gather EXIF (saveOriginalPhoto with
 * readExif, or fillExifFromDevice), write the logs, run drawOverlay, then scanMediaFile and
 * showThumbnail. The steps share instance fields, so each works only after savePhoto has set them
 * for the current capture.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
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
import android.widget.CheckBox;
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
 * Acts as its own media-scanner client. scanMediaFile passes this object to the connection, and
 * the two callbacks at the end use the mediaScanner field and the paths set by savePhoto.
 */
public final class PhotoSaver implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Built once in the constructor and shown by savePhoto unless previewMode is 2.
     */
    Dialog dialog;
    
    Context context;
    private GeotagSettings locationSettings;
    CameraPreview cameraPreview;
    private Activity activity;
    /**
     * The application object, cast from getApplicationContext. It holds the user settings read
     * throughout (formats, flags, storage root) and the recent-comment array; savePhoto's storage
     * fallback writes storageDirectory back into it.
     */
    GlobalVariable globals;
    Resources resources;

    /**
     * Bare file name in the pattern yyyyMMdd_HHmmss.jpg, used as the first column of every log.
     * The path fields below share the same timestamp stem or a shorter date prefix of it.
     */
    String photoName;
    String photoPath;
    String thumbnailPath;
    /**
     * Path of the unstamped camera JPEG written by saveOriginalPhoto. readExif takes the camera's
     * tags from this file.
     */
    String originalPath;
    /**
     * There are three log families, each with a per-photo, a per-day and a per-month path: plain
     * text, CSV with display text, and CSV with raw values (the _val files). Each writer method
     * picks one of the three files by its logType argument.
     */
    String textLogPath;
    String dailyTextLogPath;
    String monthlyTextLogPath;
    String csvLogPath;
    String dailyCsvLogPath;
    String monthlyCsvLogPath;
    String valCsvLogPath;
    String dailyValCsvLogPath;
    String monthlyValCsvLogPath;
    ImageButton thumbnailView;
    /**
     * Camera bytes for the current capture. savePhoto sets them and a completed drawOverlay clears
     * them, so saveOriginalPhoto and drawOverlay must run between those two points.
     */
    byte[] jpegBytes;
    /**
     * The decoded camera image (rotated when rotationBugFix applies) and the mutable copy the
     * overlay is drawn on. drawOverlay recycles both at its end.
     */
    Bitmap sourceBitmap;
    Bitmap outputBitmap;
    /**
     * Dimensions of whichever bitmap drawOverlay is working on: first the decoded image, then the
     * rotated one, and last the thumbnail.
     */
    int bitmapWidth;
    int bitmapHeight;

/**
 * Reverse-geocoder results, at most five, or null when there was no fix, no connection or the
 * lookup threw. Every reader checks for null and for an empty list before taking entry 0.
 */
List addresses = null;
/**
 * Number of address entries populateCommentSpinner placed after the geocoder heading. It fixes the
 * index of the recent-comments heading that gets selected.
 */
int addressLineCount = 0;

/**
 * Set when readExif could open the original or when fillExifFromDevice ran. drawOverlay copies
 * tags onto the stamped photo only when it is true, and writeTextLog adds its Exif lines only
 * then.
 */
boolean hasExif = false;
/**
 * Each tag is kept as the string ExifInterface returns or accepts, and null means the tag is
 * absent, so writeExif skips it. readExif and fillExifFromDevice fill these fields; writeTextLog
 * and writeExif read them.
 */
String exifDateTime = null;
String exifFlash = null;
String exifFocalLength = null;
String gpsDateStamp = null;
String gpsLatitude = null;
String gpsLatitudeRef = null;
String gpsLongitude = null;
String gpsLongitudeRef = null;
String gpsProcessingMethod = null;
String gpsTimeStamp = null;
String exifImageLength = null;
String exifImageWidth = null;
String exifMake = null;
String exifModel = null;
String exifOrientation = null;
String exifWhiteBalance = null;
String gpsAltitude = null;
String gpsAltitudeRef = null;
String exifFNumber = null;
String exifExposureTime = null;
String exifIsoSpeed = null;
String exifDateTimeDigitized = null;
String exifSubSecTime = null;
String exifSubSecTimeDigitized = null;
String exifSubSecTimeOriginal = null;
    /**
     * Connection opened by scanMediaFile. Both callbacks scan and disconnect through this field.
     */
    private MediaScannerConnection mediaScanner;
    
    /**
     * Values from the fix captured in savePhoto, with -99999 meaning none. altitude is the WGS
     * value rounded to centimetres, and elevation is altitude minus the geoid offset. Both are
     * kept in metres here; the display and the logs convert them to feet when unitFormat is not 0.
     */
    double latitude;
    double longitude;
    double altitude;
    double elevation;
    double accuracy;
    /**
     * Epoch milliseconds of the capture and of the fix. savePhoto resets both to 0 on each call,
     * and a fix time of 0 means unknown.
     */
    long photoTimeMillis;
    long gpsTimeMillis;

    /**
     * Views of the dialog, looked up in the constructor. The first checkbox of each row decides
     * whether its edit field is drawn on the photo, but the log writers read the edit fields
     * whether or not the box is checked.
     */
    Button okButton1;
    Button okButton2;
    Button cancelButton1;
    Button cancelButton2;
    CheckBox commentCheckBox1;
    CheckBox commentCheckBox2;
    EditText commentEditText;
    Spinner commentSpinner;
    CheckBox latitudeCheckBox;
    TextView latitudeLabel;
    EditText latitudeEditText;
    CheckBox longitudeCheckBox;
    TextView longitudeLabel;
    EditText longitudeEditText;
    CheckBox altitudeCheckBox;
    TextView altitudeLabel;
    EditText altitudeEditText;
    CheckBox accuracyCheckBox;
    EditText accuracyEditText;
    CheckBox saveTimeCheckBox;
    EditText saveTimeEditText;

    
    /**
     * Field initializers run before the constructor body, so these listeners are created while
     * every view field is still null. The constructor attaches them to the views only at its end.
     */
    View.OnClickListener okClickListener = new ApplySettingsClickListener(this);
    View.OnClickListener cancelClickListener = new CancelSettingsClickListener(this);
    View.OnClickListener commentCheckListener = new ToggleDependentsClickListener(this);
    private AdapterView.OnItemSelectedListener commentItemSelectedListener = new TemplateSpinnerListener(this);
    View.OnClickListener latitudeClickListener = new CheckboxEnableListener1(this);
    View.OnClickListener longitudeClickListener = new CheckboxEnableListener2(this);
    View.OnClickListener altitudeClickListener = new CheckboxEnableListener3(this);
    View.OnClickListener accuracyClickListener = new CheckboxEnableListener4(this);
    View.OnClickListener saveTimeClickListener = new CheckboxEnableListener5(this);


/**
 * Binds the layout, styling and listeners once; savePhoto refills the fields for each capture.
 * Every view id looked up here must exist in the layout, because each result is used at once
 * without a null check.
 */
public PhotoSaver(Dialog dialog, Context context, GeotagSettings locationSettings, CameraPreview cameraPreview, Activity activity) {
    this.dialog = dialog;
    this.context = context;
    this.locationSettings = locationSettings;
    this.cameraPreview = cameraPreview;
    this.activity = activity;
    // resources supplies every localized label that the dialog, the overlay and the logs write.
    this.resources = context.getResources();
    this.globals = ((GlobalVariable)context.getApplicationContext());
    this.dialog.setTitle(this.resources.getString(R.string.Setting_Photo));
    // With cancel disabled, the back key does not dismiss the dialog, so it closes only through
    // code.
    this.dialog.setCancelable(false);
    this.dialog.setContentView(R.layout.preview_full);
    this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    this.okButton1 = ((Button)this.dialog.findViewById(R.id.Dlg_ButtonOK1));
    this.okButton2 = ((Button)this.dialog.findViewById(R.id.Dlg_ButtonOK2));
    this.cancelButton1 = ((Button)this.dialog.findViewById(R.id.Dlg_ButtonCancel1));
    this.cancelButton2 = ((Button)this.dialog.findViewById(R.id.Dlg_ButtonCancel2));
    this.commentCheckBox1 = ((CheckBox)this.dialog.findViewById(R.id.Dlg_Comment_CheckBox1));
    this.commentCheckBox2 = ((CheckBox)this.dialog.findViewById(R.id.Dlg_Comment_CheckBox2));
    this.commentEditText = ((EditText)this.dialog.findViewById(R.id.Dlg_Comment_EditText));
    this.commentSpinner = ((Spinner)this.dialog.findViewById(R.id.Dlg_Comment_Spinner));
    this.latitudeCheckBox = ((CheckBox)this.dialog.findViewById(R.id.Dlg_Latitude_CheckBox1));
    this.latitudeLabel = ((TextView)this.dialog.findViewById(R.id.Dlg_Latitude_TextView));
    this.latitudeEditText = ((EditText)this.dialog.findViewById(R.id.Dlg_Latitude_EditText));
    this.longitudeCheckBox = ((CheckBox)this.dialog.findViewById(R.id.Dlg_Longitude_CheckBox1));
    this.longitudeLabel = ((TextView)this.dialog.findViewById(R.id.Dlg_Longitude_TextView));
    this.longitudeEditText = ((EditText)this.dialog.findViewById(R.id.Dlg_Longitude_EditText));
    this.altitudeCheckBox = ((CheckBox)this.dialog.findViewById(R.id.Dlg_Altitude_CheckBox1));
    this.altitudeLabel = ((TextView)this.dialog.findViewById(R.id.Dlg_Altitude_TextView));
    this.altitudeEditText = ((EditText)this.dialog.findViewById(R.id.Dlg_Altitude_EditText));
    this.accuracyCheckBox = ((CheckBox)this.dialog.findViewById(R.id.Dlg_Accuracy_CheckBox1));
    this.accuracyEditText = ((EditText)this.dialog.findViewById(R.id.Dlg_Accuracy_EditText));
    this.saveTimeCheckBox = ((CheckBox)this.dialog.findViewById(R.id.Dlg_SaveTime_CheckBox1));
    this.saveTimeEditText = ((EditText)this.dialog.findViewById(R.id.Dlg_SaveTime_EditText));
    // The two OK buttons share one listener, and so do the two Cancel buttons, so both copies act
    // the same. commentCheckBox2 gets no listener here; savePhoto only sets its checked and
    // enabled state.
    this.okButton1.setOnClickListener(this.okClickListener);
    this.okButton2.setOnClickListener(this.okClickListener);
    this.cancelButton1.setOnClickListener(this.cancelClickListener);
    this.cancelButton2.setOnClickListener(this.cancelClickListener);
    this.commentCheckBox1.setOnClickListener(this.commentCheckListener);
    this.commentSpinner.setOnItemSelectedListener(this.commentItemSelectedListener);
    this.latitudeCheckBox.setOnClickListener(this.latitudeClickListener);
    this.longitudeCheckBox.setOnClickListener(this.longitudeClickListener);
    this.altitudeCheckBox.setOnClickListener(this.altitudeClickListener);
    this.accuracyCheckBox.setOnClickListener(this.accuracyClickListener);
    this.saveTimeCheckBox.setOnClickListener(this.saveTimeClickListener);
  }


// Formats a coordinate as an EXIF degrees/minutes/seconds rational string.
private static String toExifRational(double value)
{
 // Builds whole degrees over 1, whole minutes over 1, then seconds in thousandths over 1000, all
 // from the absolute value. The sign is dropped, so callers set the N/S or E/W reference tag
 // themselves. Example: 35.75 gives 35/1,45/1,0/1000 and -122.5 gives 122/1,30/1,0/1000. Each part
 // is truncated by the int cast, not rounded.
 String gpsRational = "";
double temp = value;
// Every non-positive value is negated here, zero included, and zero still yields 0/1,0/1,0/1000.
if (!(value > 0.0))
temp = -value;
gpsRational = gpsRational + Integer.toString((int)temp) + "/1,";
// The fractional degree times 60 gives minutes. The fraction of that result times 60000 gives
// seconds scaled by 1000, to match the /1000 denominator.
temp = (temp % 1.0) * 60.0;
gpsRational = gpsRational + Integer.toString((int)temp) + "/1,";
return gpsRational + Integer.toString((int)((temp % 1.0) * 60000.0)) + "/1000";
}


// Doubles quotes and replaces line breaks with tabs for a CSV field.
private static String escapeCsv(String text)
{
// Each quote is doubled, as CSV requires inside a quoted field, and each line break becomes a tab
// so a record never spans two lines. Example: say "hi", a newline, then bye becomes say ""hi"", a
// tab, then bye. Commas pass through unchanged, and every caller writes the result between quotes.
String re1 = "\"";
 String re2 = "\"\"";
String escapedString = text.replace(re1, re2);
return escapedString.replace('\n', '\t');
}
    

/**
 * Copies the camera's tags from the file at path into the EXIF fields. When gpsFormat is 0,
 * checked and edited latitude, longitude and altitude fields may then replace the coordinates. It
 * returns false only when ExifInterface throws IOException, and the fields then keep the values
 * they held before. saveOriginalPhoto stores the result in hasExif.
 */
private boolean readExif(String path) {
   try {
      ExifInterface exifInterface = new ExifInterface(path);
      exifDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
      exifFlash = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
      exifFocalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
      // Altitude is taken from the file only when the current fix reports altitude. Otherwise
      // the photo gets none.
      if (locationSettings.hasFix && locationSettings.currentLocation.hasAltitude()) {
         gpsAltitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
         gpsAltitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF); 
      } else {
         gpsAltitude = null;
         gpsAltitudeRef = null;
      }
      gpsDateStamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
      gpsLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
      gpsLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
      gpsLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
      gpsLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
      gpsProcessingMethod = exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
      gpsTimeStamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
      exifImageLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
      exifImageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
      exifMake = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
      exifModel = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
      exifOrientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
      exifWhiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
      // Exposure, aperture and ISO are read only on API level 11 or later, and the digitized time
      // and sub-second tags only on 23 or later. On older levels these fields keep their earlier
      // values. writeExif and writeTextLog test the same levels.
      if (Build.VERSION.SDK_INT >= 11) {
         exifExposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
         exifFNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
         exifIsoSpeed = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
      }
      if (Build.VERSION.SDK_INT >= 23) {
         exifDateTimeDigitized = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
         exifSubSecTime = exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME);
         exifSubSecTimeDigitized = exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
         exifSubSecTimeOriginal = exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL);
      }
      // Only in gpsFormat 0 do the edit fields hold plain decimal degrees that can be parsed.
      // In other modes the camera's coordinates are kept as read.
      if (globals.gpsFormat == 0) {
      // -9999 marks "no value". The fix value stays -9999 when there is no fix, and the edit value
      // becomes -9999 when the text does not parse. A typed value therefore replaces the tag only
      // when it parses and differs from the fix at six decimals. Example: a fix of 35.6812346
      // rounds to 35.681235, so typing 35.681235 leaves the camera's tag alone, while typing 35.7
      // rewrites it as 35/1,42/1,0/1000.
      double geoLatitudeSrc = -9999.0D;
      double geoLatitudeEdit = -9999.0D;
         if (latitudeCheckBox.isChecked() && latitudeEditText.getText().length() > 0) {
         if (locationSettings.hasFix)  {
               geoLatitudeSrc = (double) Math.round(locationSettings.currentLocation.getLatitude() * 1000000.0D)/1000000.0D;
            }
            try {
               // Double.valueOf accepts plain decimals such as 35.7 or -122.5. A comma decimal, a
               // degree sign or other non-numeric text throws, and the value falls back to -9999,
               // which keeps the camera's tag.
               geoLatitudeEdit = (double) Math.round(Double.valueOf(latitudeEditText.getText().toString()) * 1000000.0D)/1000000.0D;
            } catch (NumberFormatException nErr1) {
          geoLatitudeEdit = -9999.0D;
            }
            if (geoLatitudeSrc != geoLatitudeEdit && geoLatitudeEdit != -9999.0D) {
            gpsLatitude = toExifRational(geoLatitudeEdit);
               if (geoLatitudeEdit >= 0.0D) {
            gpsLatitudeRef = "N";
               } else {
                  gpsLatitudeRef = "S";
               }
            }
         }
         double geoLongitudeSrc = -9999.0D;
         double geoLongitudeEdit = -9999.0D;
         if (longitudeCheckBox.isChecked() && longitudeEditText.getText().length() > 0) {
            if (locationSettings.hasFix) {
               geoLongitudeSrc = (double) Math.round(locationSettings.currentLocation.getLongitude() * 1000000.0D)/1000000.0D;
            }
            try {
               geoLongitudeEdit = (double) Math.round(Double.valueOf(longitudeEditText.getText().toString()) * 1000000.0D)/1000000.0D;
            } catch (NumberFormatException nErr2) {
               geoLongitudeEdit = -9999.0D;
            }
            if (geoLongitudeSrc != geoLongitudeEdit && geoLongitudeEdit != -9999.0D) {
               gpsLongitude = toExifRational(geoLongitudeEdit);
               if (geoLongitudeEdit >= 0.0D) {
                  gpsLongitudeRef = "E";
               } else {
                  gpsLongitudeRef = "W";
               }
            }
         }
         // The altitude value comes from the fix, not from the edited text, which only has to be
         // non-empty. Below sea level the magnitude is stored with reference 1, and at or above it
         // with reference 0. Example: -12.5 becomes "12.5" with reference "1". writeExif later
         // turns the decimal into a /100 rational.
         if (altitudeCheckBox.isChecked() && altitudeEditText.getText().length() > 0 && altitude != -99999.0D) {
            if (altitude >= 0.0D) { 
               gpsAltitude = Double.toString(altitude);
               gpsAltitudeRef = "0";
            } else {
               gpsAltitude = Double.toString(-altitude);
               gpsAltitudeRef = "1";
            }
         }
         return true;
      } 
    } catch (IOException e) {
      return false;
    }
    // Both branches report success; only the IOException path returns false.
    return true;
}
    
    
/**
 * Writes every non-null field as a tag of the file at path and saves it in place, so the file must
 * already exist; drawOverlay calls this only after writing the stamped JPEG. That JPEG is encoded
 * from bitmap pixels, so without this step it carries none of the camera's tags. Returns false on
 * IOException, a result drawOverlay ignores.
 */
private boolean writeExif(String path) {
   try {
      ExifInterface exifInterface = new ExifInterface(path);
      if (exifDateTime != null) {
         exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
      }
      if (exifFlash != null) {
         exifInterface.setAttribute(ExifInterface.TAG_FLASH, exifFlash);
      }
      if (exifFocalLength != null) {
         exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, exifFocalLength);
      }
      if (gpsAltitude != null) {
         // The tag takes a rational: a decimal altitude is written in centimetres over 100.
         exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, gpsAltitude.contains("/") ? gpsAltitude : Math.round(Double.parseDouble(gpsAltitude) * 100) + "/100");
      }
      if (gpsAltitudeRef != null) {
         exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, gpsAltitudeRef);
      }
      if (gpsDateStamp != null) {
         exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDateStamp);
      }
      if (gpsLatitude != null) {
         exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
      }
      if (gpsLatitudeRef != null) {
         exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
      }
      if (gpsLongitude != null) {
         exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
      }
      if (gpsLongitudeRef != null) {
         exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
      }
      if (gpsProcessingMethod != null) {
         exifInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsProcessingMethod);
      }
      if (gpsTimeStamp != null) {
         exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimeStamp);
      }
      if (exifImageLength != null) {
         exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, exifImageLength);
      }
      if (exifImageWidth != null) {
         exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exifImageWidth);
      }
      if (exifMake != null) {
         exifInterface.setAttribute(ExifInterface.TAG_MAKE, exifMake);
      }
      if (exifModel != null) {
         exifInterface.setAttribute(ExifInterface.TAG_MODEL, exifModel);
      }
      // Orientation is dropped when rotationBugFix is set, because drawOverlay then rotates the
      // pixels by displayRotation itself. Keeping the camera's tag would make viewers rotate the
      // image a second time.
      if (exifOrientation != null && !globals.rotationBugFix) {
         exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
      }
      if (exifWhiteBalance != null) {
         exifInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE, exifWhiteBalance);
      }
      // The same API-level gates as in readExif: on older levels these fields are not written even
      // when set.
      if (Build.VERSION.SDK_INT >= 11) {
         if (exifExposureTime != null) {
            exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exifExposureTime);
         }
         if (exifFNumber != null) {
            exifInterface.setAttribute(ExifInterface.TAG_F_NUMBER, exifFNumber);
         }
         if (exifIsoSpeed != null) {
            exifInterface.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, exifIsoSpeed);
         }
       }
      if (Build.VERSION.SDK_INT >= 23) {
         if (exifDateTimeDigitized != null) {
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exifDateTimeDigitized);
         }
         if (exifSubSecTime != null) {
            exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME, exifSubSecTime);
         }
         if (exifSubSecTimeDigitized != null) {
            exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED, exifSubSecTimeDigitized);
         }
         if (exifSubSecTimeOriginal != null) {
            exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, exifSubSecTimeOriginal);
         }
      }
      // setAttribute changes only the in-memory tag set. saveAttributes writes all of it back into
      // the file in one step.
      exifInterface.saveAttributes();
      return true;
   } catch (IOException e) {
     return false;
   }
  }


/**
 * Builds the tags from the clock, the current fix and the device build when the camera's own EXIF
 * could not be read. The capture time uses EXIF's yyyy:MM:dd HH:mm:ss pattern in the default time
 * zone. Fields for anything the fix lacks keep their current values. The method always returns
 * true, so the caller's hasExif ends up set.
 */
final boolean fillExifFromDevice()
{
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
  // The two timestamps come from separate clock reads, so they can differ by one second when the
  // reads fall on either side of a boundary.
  this.exifDateTime = dateFormat.format(Calendar.getInstance().getTime());
  this.exifDateTimeDigitized = dateFormat.format(Calendar.getInstance().getTime());
  if (this.locationSettings.hasFix)
  {
    // Coordinates become rationals, with the sign carried by the reference letter. Example:
    // latitude -33.5 gives 33/1,30/1,0/1000 with reference S.
    double d1 = this.locationSettings.currentLocation.getLatitude();
    this.gpsLatitude = toExifRational(d1);
    if (d1 >= 0.0D) {
      this.gpsLatitudeRef = "N";
    } else {
      this.gpsLatitudeRef = "S";
    }  
    d1 = this.locationSettings.currentLocation.getLongitude();
    this.gpsLongitude = toExifRational(d1);
    if (d1 >= 0.0D) {
      this.gpsLongitudeRef = "E";
    } else {
      this.gpsLongitudeRef = "W";
    }
    // The raw fix altitude is used here, without rounding. Example: 120.456 is kept as "120.456"
    // with reference 0, and writeExif stores it as 12046/100.
    if (this.locationSettings.currentLocation.hasAltitude()) {
      d1 = this.locationSettings.currentLocation.getAltitude();
      if (d1 >= 0.0D) {
        this.gpsAltitude = Double.toString(d1);
        this.gpsAltitudeRef = "0";
      } else {
        this.gpsAltitude = Double.toString(-d1);
        this.gpsAltitudeRef = "1";
      }
    }
    // The location provider's name, such as gps or network, goes into the processing-method tag.
    this.gpsProcessingMethod = this.locationSettings.currentLocation.getProvider();
    // A fix time of 0 means none, so the GPS date and time tags stay unset. The tags are in UTC,
    // as EXIF defines them.
    if (this.locationSettings.currentLocation.getTime() != 0L)
    {
      SimpleDateFormat gpsFormat = new SimpleDateFormat("yyyy:MM:dd");
      gpsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      this.gpsDateStamp = gpsFormat.format(Long.valueOf(this.locationSettings.currentLocation.getTime()));
      gpsFormat.applyPattern("HH:mm:ss");
      this.gpsTimeStamp = gpsFormat.format(Long.valueOf(this.locationSettings.currentLocation.getTime()));
    }
  }
    
  // The same edit-field override as in readExif, so a typed coordinate wins over the fix on both
  // paths. The -9999 convention is the same.
  if (this.globals.gpsFormat == 0)
    {
      double d1 = -9999.0D;
      double d2 = -9999.0D;
      if ((this.latitudeCheckBox.isChecked()) && (this.latitudeEditText.getText().length() > 0))
      {
        if (this.locationSettings.hasFix) {
          d1 = Math.round(this.locationSettings.currentLocation.getLatitude() * 1000000.0D) / 1000000.0D;
        }
        try
        {
          d2 = Math.round(Double.valueOf(this.latitudeEditText.getText().toString()).doubleValue() * 1000000.0D) / 1000000.0D;
        }
        catch (NumberFormatException e)
        {
          d2 = -9999.0D;
        }
        if ((d1 != d2) && (d2 != -9999.0D))
        {
          this.gpsLatitude = toExifRational(d2);
          if (d2 >= 0.0D) {
            this.gpsLatitudeRef = "N";
          } else {
            this.gpsLatitudeRef = "S";
          }
        }
      }
      d1 = -9999.0D;
      d2 = -9999.0D;
      if ((this.longitudeCheckBox.isChecked()) && (this.longitudeEditText.getText().length() > 0))
      {
        if (this.locationSettings.hasFix) {
          d1 = Math.round(this.locationSettings.currentLocation.getLongitude() * 1000000.0D) / 1000000.0D;
        }
        try
        {
          d2 = Math.round(Double.valueOf(this.longitudeEditText.getText().toString()).doubleValue() * 1000000.0D) / 1000000.0D;
        }
        catch (NumberFormatException e)
        {
          d2 = -9999.0D;
        }
        if ((d1 != d2) && (d2 != -9999.0D))
        {
          this.gpsLongitude = toExifRational(d2);
          if (d2 >= 0.0D) {
            this.gpsLongitudeRef = "E";
          } else {
            this.gpsLongitudeRef = "W";
          }
        }
      }
      // this.altitude is -99999 when the fix had no altitude or one of exactly 0. In that case the
      // altitude tags keep what the fix block above set.
      if ((this.altitudeCheckBox.isChecked()) && (this.altitudeEditText.getText().length() > 0) && 
        (this.altitude != -99999.0D)) {
        if (this.altitude >= 0.0D)
        {
          this.gpsAltitude = Double.toString(this.altitude);
          this.gpsAltitudeRef = "0";
        }
        else
        {
          this.gpsAltitude = Double.toString(-this.altitude);
          this.gpsAltitudeRef = "1";
        }
      }
    }
    // Make and model come from the device build, because no camera tags were read.
    this.exifMake = Build.MANUFACTURER;
    this.exifModel = Build.MODEL;
    
    return true;
  }

/**
 * Writes the untouched camera bytes to originalPath and then reads their EXIF. It must run before
 * drawOverlay, which clears jpegBytes. A failed write is ignored, and hasExif then depends only on
 * whether readExif could open the path.
 */
public final void saveOriginalPhoto() {
   try {
      FileOutputStream stream = new FileOutputStream(this.originalPath);
      stream.write(this.jpegBytes);
      stream.close();
    } catch (IOException e) {}
    this.hasExif = readExif(this.originalPath);
  }


/**
 * Writes one readable block per photo: a ■ line with the file name, then labelled location,
 * altitude, accuracy, time, first address line and note, then the Exif lines when hasExif is set,
 * and finally a blank line. logType 0 truncates the per-photo file, 1 appends to the daily file,
 * and any other value appends to the monthly file. Values come from the dialog's edit fields, so
 * the user's edits are what gets logged.
 */
public final void writeTextLog(int logType) throws IOException
{
  BufferedWriter writer;
  if (logType == 0) {
    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.textLogPath), "UTF-8"));
  } else if (logType == 1) {
    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.dailyTextLogPath, true), "UTF-8"));
  } else {
    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.monthlyTextLogPath, true), "UTF-8"));
  }
  writer.write("■ " + this.photoName + "\n");
  // In UTM mode the two fields hold the zone and the easting/northing. They are logged on one line
  // only when both are filled, followed by the fix's decimal latitude and longitude when those are
  // known.
  if (this.globals.gpsFormat == 6)
  {
    if ((this.latitudeEditText.getText().length() > 0) && (this.longitudeEditText.getText().length() > 0))
    {
      writer.write(this.resources.getString(R.string.UTM_Zone_s) + ": " + this.latitudeEditText.getText() + " " + this.longitudeEditText.getText() + "\n");
      if (this.latitude != -99999.0D) {
        writer.write(this.resources.getString(R.string.Latitude) + ": " + this.latitude + "\n");
      }
      if (this.longitude != -99999.0D) {
        writer.write(this.resources.getString(R.string.Longitude) + ": " + this.longitude + "\n");
      }
    }
  }
  else
  {
    // In every other format each field is logged on its own line, only when non-empty and
    // regardless of its checkbox.
    if (this.latitudeEditText.getText().length() > 0) {
      writer.write(this.resources.getString(R.string.Latitude) + ": " + this.latitudeEditText.getText() + "\n");
    }
    if (this.longitudeEditText.getText().length() > 0) {
      writer.write(this.resources.getString(R.string.Longitude) + ": " + this.longitudeEditText.getText() + "\n");
    }
  }
  // Elevation is printed only when a geoid offset is known, and the WGS altitude only when the fix
  // gave one (the user may type an altitude without it). In feet mode the WGS altitude is
  // converted to two decimals, so 100 m gives 328.08 ft.
  if (this.altitudeEditText.getText().length() > 0) {
    if (this.globals.unitFormat == 0)
    {
      if (this.locationSettings.geoidOffset > -200.0F) {
        writer.write(this.resources.getString(R.string.Elevation) + ": " + this.altitudeEditText.getText() + " m\n");
      }
      if (this.altitude != -99999.0D) {
        writer.write(this.resources.getString(R.string.Altitude_WGS) + ": " + this.altitude + " m\n");
      }
    }
    else
    {
      if (this.locationSettings.geoidOffset > -200.0F) {
        writer.write(this.resources.getString(R.string.Elevation) + ": " + this.altitudeEditText.getText() + " ft\n");
      }
      if (this.altitude != -99999.0D) {
        writer.write(this.resources.getString(R.string.Altitude_WGS) + ": " + Math.round(this.altitude * 100.0D / 0.3048D) / 100.0D + " ft\n");
      }
    }
  }
  // Only the unit is appended to accuracy. savePhoto already converted the text to feet when
  // unitFormat is not 0.
  if (this.accuracyEditText.getText().length() > 0) {
    if (this.globals.unitFormat == 0) {
      writer.write(this.resources.getString(R.string.Accuracy) + ": " + this.accuracyEditText.getText() + " m\n");
    } else {
      writer.write(this.resources.getString(R.string.Accuracy) + ": " + this.accuracyEditText.getText() + " ft\n");
    }
  }
  if (this.saveTimeEditText.getText().length() > 0) {
    writer.write(this.resources.getString(R.string.Time) + ": " + this.saveTimeEditText.getText() + "\n");
  }
  // Only the first line of the first geocoder result is logged; both CSV writers use the same
  // entry.
  if (this.addresses != null)
  {
    if (!this.addresses.isEmpty())
    {
      String str = ((Address)this.addresses.get(0)).getAddressLine(0);
      if (str != null) {
        writer.write(this.resources.getString(R.string.Address) + ": " + str + "\n");
      }
    }
  }
  if (this.commentEditText.getText().length() > 0) {
    writer.write(this.resources.getString(R.string.Note) + ": " + this.commentEditText.getText() + "\n");
  }
  if (this.hasExif)
  {
    // stringObj collects the Exif lines and is written only when at least one tag was present.
    String stringObj = "";
    if (this.exifFlash != null)
    {
      // flashPrefix keeps the lines gathered so far, because stringObj is reused for the
      // description next. Example: 25 prints Auto, Fired, and a value that is not listed, such as
      // 3, prints as the number itself.
      String flashPrefix = stringObj + "Exif(FLASH): ";
      switch (Integer.valueOf(this.exifFlash).intValue())
      {
      case 0: 
        stringObj = "No Flash"; break;
      case 1: 
        stringObj = "Fired"; break;
      case 5: 
        stringObj = "Fired, Return not detected"; break;
      case 7: 
        stringObj = "Fired, Return detected"; break;
      case 8: 
        stringObj = "On, Did not fire"; break;
      case 9: 
        stringObj = "On, Fired"; break;
      case 13: 
        stringObj = "On, Return not detected"; break;
      case 15: 
        stringObj = "On, Return detected"; break;
      case 16: 
        stringObj = "Off, Did not fire"; break;
      case 20: 
        stringObj = "Off, Did not fire, Return not detected"; break;
      case 24: 
        stringObj = "Auto, Did not fire"; break;
      case 25: 
        stringObj = "Auto, Fired"; break;
      case 29: 
        stringObj = "Auto, Fired, Return not detected"; break;
      case 31: 
        stringObj = "Auto, Fired, Return detected"; break;
      case 32: 
        stringObj = "No flash function"; break;
      case 48: 
        stringObj = "Off, No flash function"; break;
      case 65: 
        stringObj = "Fired, Red-eye reduction"; break;
      case 69: 
        stringObj = "Fired, Red-eye reduction, Return not detected"; break;
      case 71: 
        stringObj = "Fired, Red-eye reduction, Return detected"; break;
      case 73: 
        stringObj = "On, Red-eye reduction"; break;
      case 77: 
        stringObj = "On, Red-eye reduction, Return not detected"; break;
      case 79: 
        stringObj = "On, Red-eye reduction, Return detected"; break;
      case 80: 
        stringObj = "Off, Red-eye reduction"; break;
      case 88: 
        stringObj = "Auto, Did not fire, Red-eye reduction"; break;
      case 89: 
        stringObj = "Auto, Fired, Red-eye reduction"; break;
      case 93: 
        stringObj = "Auto, Fired, Red-eye reduction, Return not detected"; break;
      case 95: 
        stringObj = "Auto, Fired, Red-eye reduction, Return detected"; break;
      default: 
        stringObj = String.valueOf(Integer.valueOf(this.exifFlash).intValue());
        }
      stringObj = flashPrefix + stringObj + "\n";
    }
    if (this.exifFocalLength != null) {
      stringObj = stringObj + "Exif(FOCAL_LENGTH): " + this.exifFocalLength + "\n";
    }
    if (this.gpsProcessingMethod != null) {
      stringObj = stringObj + "Exif(GPS_PROCESSING_METHOD): " + this.gpsProcessingMethod + "\n";
    }
    if (this.gpsDateStamp != null) {
      stringObj = stringObj + "Exif(GPS_DATESTAMP): " + this.gpsDateStamp + "\n";
    }
    if (this.gpsTimeStamp != null) {
      stringObj = stringObj + "Exif(GPS_TIMESTAMP): " + this.gpsTimeStamp + "\n";
    }
    if (this.exifImageLength != null) {
      stringObj = stringObj + "Exif(IMAGE_LENGTH): " + this.exifImageLength + "\n";
    }
    if (this.exifImageWidth != null) {
      stringObj = stringObj + "Exif(IMAGE_WIDTH): " + this.exifImageWidth + "\n";
    }
    if (this.exifMake != null) {
      stringObj = stringObj + "Exif(MAKE): " + this.exifMake + "\n";
    }
    if (this.exifModel != null) {
      stringObj = stringObj + "Exif(MODEL): " + this.exifModel + "\n";
    }
    if (this.exifOrientation != null) {
      stringObj = stringObj + "Exif(ORIENTATION): " + this.exifOrientation + "\n";
    }
    if (this.exifWhiteBalance != null) {
      stringObj = stringObj + "Exif(WHITE_BALANCE): " + this.exifWhiteBalance + "\n";
    }
    if (Build.VERSION.SDK_INT >= 11) {
      if (this.exifExposureTime != null) {
        stringObj = stringObj + "Exif(EXPOSURE_TIME): " + this.exifExposureTime + "\n";
      }
      if (this.exifFNumber != null) {
        stringObj = stringObj + "Exif(APERTURE): " + this.exifFNumber + "\n";
      }
      if (this.exifIsoSpeed != null) {
        stringObj = stringObj + "Exif(ISO): " + this.exifIsoSpeed + "\n";
      }
    }
    if (Build.VERSION.SDK_INT >= 23)
    {
         if (this.exifDateTimeDigitized != null) {
        stringObj = stringObj + "Exif(DATETIME_DIGITIZED): " + this.exifDateTimeDigitized + "\n";
      }
      if (this.exifSubSecTime != null) {
        stringObj = stringObj + "Exif(SUBSEC_TIME): " + this.exifSubSecTime + "\n";
      }
      if (this.exifSubSecTimeDigitized != null) {
        stringObj = stringObj + "Exif(SUBSEC_TIME_DIG): " + this.exifSubSecTimeDigitized + "\n";
      }
      if (this.exifSubSecTimeOriginal != null) {
        stringObj = stringObj + "Exif(SUBSEC_TIME_ORIG): " + this.exifSubSecTimeOriginal + "\n";
      }
    }
    // The zoom line comes from cameraPreview rather than from the file and appears only when
    // zoomRatio is positive, as the ratio with an x followed by targetZoom in parentheses.
    if (this.cameraPreview.zoomRatio > 0.0F) {
      stringObj = stringObj + "Extra Exif(ZOOM_RATIO): " + this.cameraPreview.zoomRatio + "x (" + this.cameraPreview.targetZoom + ")\n";
    }
    if (!stringObj.isEmpty()) {
      writer.write(stringObj);
    }
  }
  // The blank line separates the blocks in the appended daily and monthly files.
  writer.write("\n");
  writer.close();
}

/**
 * Moves comment to the front of globals.comments and keeps the others in order. Slots 0 to 9 form
 * the visible list and index 10 receives the overflow, so the array needs at least eleven slots.
 * Walking down from 9, each entry shifts up one, except that a match is removed by shifting the
 * tail down. Example: [A,B,C,D,…] with C becomes [C,A,B,D,…], and a new Z gives [Z,A,B,…]. A
 * comment already at index 0 changes nothing. comment must not be null.
 */
public final void addRecentComment(String comment)
  {
    if (!comment.equals(this.globals.comments[0]))
    {
      for (int i = 9; i >= 0; i--) {
        if (comment.equals(this.globals.comments[i]))
        {
          int j = i;
          while (j < 10)
          {
            this.globals.comments[j] = this.globals.comments[(j + 1)];
            j++;
          }
        }
        else { this.globals.comments[(i + 1)] = this.globals.comments[i]; }  
      }
      this.globals.comments[0] = comment;
      
    }
  }


/**
 * Entry point for each capture. It stores the bytes and the thumbnail button, derives every output
 * path from one Calendar read, fills the dialog from the current fix, and then either shows the
 * dialog or, in previewMode 2, saves at once. Because all the paths share one timestamp, the
 * photo, the original and the logs of one capture get matching names.
 */
public final void savePhoto(byte[] photoData, ImageButton button) throws IOException {
  jpegBytes = photoData;
  thumbnailView = button;
  Calendar calendar = Calendar.getInstance();
  // globals.storageDirectory holds the storage root. Photos and logs go into a yyyyMM subfolder, and
  // the thumbnail is a dot-file in the root itself.
  String filePrefix = this.globals.storageDirectory + "/";
  // yyyyMM names the subfolder and the monthly logs, yyyyMMdd the daily logs, and yyyyMMdd_HHmmss
  // the per-photo files. Two captures within the same second therefore get identical names, and
  // the later one's per-photo files replace the earlier ones.
  SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM");
  String filePrefixYearMonth = filePrefix + yearMonthFormat.format(calendar.getTime()) + "/";
  SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
  SimpleDateFormat yearMonthDayOnlyFormat = new SimpleDateFormat("yyyyMMdd");
  photoPath = filePrefixYearMonth + yearMonthDayFormat.format(calendar.getTime()) + ".jpg";
  photoName = yearMonthDayFormat.format(calendar.getTime()) + ".jpg";
  originalPath = filePrefixYearMonth + yearMonthDayFormat.format(calendar.getTime()) + "_Original.jpg";
  textLogPath = filePrefixYearMonth + yearMonthDayFormat.format(calendar.getTime()) + ".txt";
  dailyTextLogPath = filePrefixYearMonth + yearMonthDayOnlyFormat.format(calendar.getTime()) + ".txt";
  monthlyTextLogPath = filePrefixYearMonth + yearMonthFormat.format(calendar.getTime()) + ".txt";
  csvLogPath = filePrefixYearMonth + yearMonthDayFormat.format(calendar.getTime()) + ".csv";
  dailyCsvLogPath = filePrefixYearMonth + yearMonthDayOnlyFormat.format(calendar.getTime()) + ".csv";
  monthlyCsvLogPath = filePrefixYearMonth + yearMonthFormat.format(calendar.getTime()) + ".csv";
  valCsvLogPath = filePrefixYearMonth + yearMonthDayFormat.format(calendar.getTime()) + "_val.csv";
  dailyValCsvLogPath = filePrefixYearMonth + yearMonthDayOnlyFormat.format(calendar.getTime()) + "_val.csv";
  monthlyValCsvLogPath = filePrefixYearMonth + yearMonthFormat.format(calendar.getTime()) + "_val.csv";
  thumbnailPath = filePrefix + ".thumbnail.png";
  // The folder is created only when external storage is mounted. Otherwise the paths stay as
  // derived and no folder is made.
  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    File photoDir = new File(filePrefixYearMonth);
    if (!photoDir.exists()) {
      photoDir.mkdirs();
      // When mkdirs cannot create the chosen folder, every path is rebuilt with the same name
      // patterns under a folder in the external storage's DCIM directory. Only if that folder
      // exists afterwards does it become the new storage root, saved in the UserDefault
      // preferences so that later captures start there.
      if (!photoDir.exists()) {
        Toast.makeText(this.context, this.resources.getString(R.string.ErrorMsg_StoragePath) + " (" + filePrefixYearMonth + ")", Toast.LENGTH_LONG).show();
        String extendedPath = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam/";
        String extendedYearMonth = new SimpleDateFormat("yyyyMM").format(calendar.getTime()) + "/";
        SimpleDateFormat extendedYearMonthDayFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        SimpleDateFormat extendedYearMonthDayOnlyFormat = new SimpleDateFormat("yyyyMMdd");
        photoPath = extendedPath + extendedYearMonth + extendedYearMonthDayFormat.format(calendar.getTime()) + ".jpg";
        photoName = extendedYearMonthDayFormat.format(calendar.getTime()) + ".jpg";
        originalPath = extendedPath + extendedYearMonth + extendedYearMonthDayFormat.format(calendar.getTime()) + "_Original.jpg";
        textLogPath = extendedPath + extendedYearMonth + extendedYearMonthDayFormat.format(calendar.getTime()) + ".txt";
        dailyTextLogPath = extendedPath + extendedYearMonth + extendedYearMonthDayOnlyFormat.format(calendar.getTime()) + ".txt";
        monthlyTextLogPath = extendedPath + extendedYearMonth + yearMonthFormat.format(calendar.getTime()) + ".txt";
        csvLogPath = extendedPath + extendedYearMonth + extendedYearMonthDayFormat.format(calendar.getTime()) + ".csv";
        dailyCsvLogPath = extendedPath + extendedYearMonth + extendedYearMonthDayOnlyFormat.format(calendar.getTime()) + ".csv";
        monthlyCsvLogPath = extendedPath + extendedYearMonth + yearMonthFormat.format(calendar.getTime()) + ".csv";
        valCsvLogPath = extendedPath + extendedYearMonth + extendedYearMonthDayFormat.format(calendar.getTime()) + "_val.csv";
        dailyValCsvLogPath = extendedPath + extendedYearMonth + extendedYearMonthDayOnlyFormat.format(calendar.getTime()) + "_val.csv";
        monthlyValCsvLogPath = extendedPath + extendedYearMonth + yearMonthFormat.format(calendar.getTime()) + "_val.csv";
        thumbnailPath = extendedPath + ".thumbnail.png";
        photoDir = new File(extendedPath + extendedYearMonth);
        photoDir.mkdirs();
        if (photoDir.exists()) {
          Toast.makeText(this.context, this.resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
          this.globals.storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
          this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("UserDefault_StorageDirectory", this.globals.storageDirectory).commit();
        }
      }
    }
  }
  gpsTimeMillis = 0L;
  photoTimeMillis = 0L;
  if (locationSettings.hasFix) {
    latitude = locationSettings.currentLocation.getLatitude();
    longitude = locationSettings.currentLocation.getLongitude();
    accuracy = locationSettings.currentLocation.getAccuracy();
    gpsTimeMillis = locationSettings.currentLocation.getTime();
    // gpsFormat 6 is the UTM display. The two fields then hold the zone and the
    // easting/northing from readoutLines instead of latitude and longitude.
    if (globals.gpsFormat == 6) {
      latitudeLabel.setText(context.getResources().getString(R.string.Setting_UTM_Zone));
      latitudeEditText.setText(locationSettings.readoutLines[0]);
      longitudeLabel.setText(context.getResources().getString(R.string.Setting_UTM_LatLon));
      longitudeEditText.setText(locationSettings.readoutLines[1] + "mE " + locationSettings.readoutLines[2] + "mN");
    } else {
      latitudeLabel.setText(context.getResources().getString(R.string.Setting_Latitude));
      latitudeEditText.setText(locationSettings.readoutLines[0]);
      longitudeLabel.setText(context.getResources().getString(R.string.Setting_Longitude));
      longitudeEditText.setText(locationSettings.readoutLines[1]);
    }
    // An altitude of exactly 0 is treated like a missing one. A geoidOffset above -200 means an
    // offset is known. Example: altitude 120.5 with geoidOffset 36.74 gives an elevation of 83.76.
    if (locationSettings.currentLocation.hasAltitude() && locationSettings.currentLocation.getAltitude() != 0.0D) {
      altitude = ((double)Math.round(locationSettings.currentLocation.getAltitude() * 100.0D) / 100.0D);
      if (locationSettings.geoidOffset > -200.0F) {
        elevation = ((double)Math.round((altitude - locationSettings.geoidOffset) * 100.0D) / 100.0D);
      } else {
        elevation = -99999.0D;
      }
      // unitFormat 0 shows metres; any other value shows feet. Feet use 0.3048 m per foot
      // and keep two decimals, so 83.76 m becomes 274.8 ft.
      if (globals.unitFormat == 0) {
        if (elevation != -99999.0D) {
          altitudeLabel.setText(context.getResources().getString(R.string.Setting_Elevation));
          altitudeEditText.setText(elevation + "");
        } else {
          altitudeLabel.setText(context.getResources().getString(R.string.Setting_Altitude));
          altitudeEditText.setText(altitude + "");
        }
      } else {
        if (elevation != -99999.0D) {
          altitudeLabel.setText(context.getResources().getString(R.string.Setting_Elevation));
          altitudeEditText.setText(Math.round(elevation * 100.0D / 0.3048D) / 100.0D + "");
        } else {
          altitudeLabel.setText(context.getResources().getString(R.string.Setting_Altitude));
          altitudeEditText.setText(Math.round(altitude * 100.0D / 0.3048D) / 100.0D + "");
        }
      }
    } else {
      // Without an altitude the field is cleared and both values are marked missing, so
      // drawOverlay and the logs leave them out.
      altitudeEditText.setText("");
      altitude = -99999.0D;
      elevation = -99999.0D;
    }
    // Accuracy keeps one decimal. In feet, 5.0 m becomes 16.4 ft.
    accuracy = ((double)Math.round(accuracy * 10.0D) / 10.0D);
    if (globals.unitFormat == 0) {
      accuracyEditText.setText(accuracy + "");
    } else {
      accuracyEditText.setText(Math.round(accuracy * 10.0D / 0.3048D) / 10.0D + "");
    }
    // Reverse geocoding is tried only when the active network is connected. Any exception from the
    // geocoder leaves addresses null. Up to five results are requested, and populateCommentSpinner
    // below lists them.
    boolean networkAvailable = false;
    if (locationSettings.hasFix) {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      networkAvailable = networkInfo != null && networkInfo.isConnected(); 
      if (networkAvailable) { 
      	try {
        if (locationSettings.currentLocation != null) {
          Double dLng = Double.valueOf(locationSettings.currentLocation.getLongitude());
          Double dLat = Double.valueOf(locationSettings.currentLocation.getLatitude());
          Geocoder gCoder = new Geocoder(activity);
          addresses = gCoder.getFromLocation(dLat.doubleValue(), dLng.doubleValue(), 5);
        } else {
          addresses = null;
        }
      } catch (Exception e) {
        addresses = null;
      }
      } else { 
        addresses = null;
      }
    } else { 
      addresses = null;
    }
  } else {
    // Without a fix every location field is emptied and every value set to -99999, so the overlay,
    // the logs and the EXIF overrides skip them.
    latitudeEditText.setText("");
    latitude = -99999.0D;
    longitudeEditText.setText("");
    longitude = -99999.0D;
    altitudeEditText.setText("");
    altitude = -99999.0D;
    elevation = -99999.0D;
    accuracyEditText.setText("");
    accuracy = -99999.0D;
  }
  // Must come after the address lookup, because the spinner lists the addresses just found.
  populateCommentSpinner();
  // saveTimeFormat must stay within 0 to 13. Any other value leaves dateFormat null when it is
  // used below.
  SimpleDateFormat dateFormat = null;
  // saveTimeFormat picks one of fourteen date-time patterns, 0 to 13, for the time field.
  if (globals.saveTimeFormat == 0) {
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  } else if (globals.saveTimeFormat == 1) {
    dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
  } else if (globals.saveTimeFormat == 2) {
    dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
  } else if (globals.saveTimeFormat == 3) {
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  } else if (globals.saveTimeFormat == 4) {
    dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
  } else if (globals.saveTimeFormat == 5) {
    dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
  } else if (globals.saveTimeFormat == 6) {
    dateFormat = new SimpleDateFormat("HH:mm:ss");
  } else if (globals.saveTimeFormat == 7) {
    dateFormat = new SimpleDateFormat("HH:mm");
  } else if (globals.saveTimeFormat == 8) {
    dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  } else if (globals.saveTimeFormat == 9) {
    dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
  } else if (globals.saveTimeFormat == 10) {
    dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
  } else if (globals.saveTimeFormat == 11) {
    dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
  } else if (globals.saveTimeFormat == 12) {
    dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
  } else if (globals.saveTimeFormat == 13) {
    dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
  }
  // photoTimeMillis is read after the geocoder call, so it can be later than the calendar instant
  // used for the file names.
  photoTimeMillis = Calendar.getInstance().getTimeInMillis();
  // With useGpsTime set and a fix time available, the time field shows the GPS fix time instead of
  // the capture time. drawOverlay and writeValCsvLog make the same choice.
  if (globals.useGpsTime && gpsTimeMillis != 0L) {
    saveTimeEditText.setText(dateFormat.format(Long.valueOf(gpsTimeMillis)));
  } else {
    saveTimeEditText.setText(dateFormat.format(Long.valueOf(photoTimeMillis)));
  }
  // The comment controls, the spinner included, follow showComment, and commentCheckBox2 mirrors
  // keepLastComment.
  commentCheckBox1.setChecked(globals.showComment);
  commentEditText.setEnabled(globals.showComment);
  commentCheckBox2.setEnabled(globals.showComment);
  commentCheckBox2.setChecked(globals.keepLastComment);
  // The comment field starts empty unless keepLastComment is set or previewMode is 2. In those cases
  // the most recent stored comment is reused.
  if (!globals.keepLastComment && globals.previewMode != 2) {
    commentEditText.setText("");
  } else {
    commentEditText.setText(globals.comments[0]);
  }
  commentSpinner.setEnabled(globals.showComment);
  // Each row's checkbox starts from its stored show setting and enables or disables its edit field
  // to match.
  latitudeCheckBox.setChecked(globals.showLatitude);
  latitudeEditText.setEnabled(globals.showLatitude);
  longitudeCheckBox.setChecked(globals.showLongitude);
  longitudeEditText.setEnabled(globals.showLongitude);
  altitudeCheckBox.setChecked(globals.showAltitude);
  altitudeEditText.setEnabled(globals.showAltitude);
  accuracyCheckBox.setChecked(globals.showAccuracy);
  accuracyEditText.setEnabled(globals.showAccuracy);
  saveTimeCheckBox.setChecked(globals.showSaveTime);
  saveTimeEditText.setEnabled(globals.showSaveTime);
  // previewMode 2 saves without showing the dialog, using the fields just filled. The order
  // matters: EXIF must be gathered before drawOverlay copies it and clears jpegBytes, and the scan
  // and the thumbnail need the files that drawOverlay writes.
  if (globals.previewMode == 2) {
    // Each photo gets its own EXIF, as the OK listener does for the dialog.
    hasExif = false;
    // When txtLogPerPhoto is set, the original is written and its EXIF read. Otherwise, or when
    // that read fails, the tags come from the device.
    if (globals.txtLogPerPhoto) {
      saveOriginalPhoto();
    }
    if (!hasExif) {
      hasExif = fillExifFromDevice();
    }
    // Each enabled flag triggers one write, with the log method and type paired as shown. Every
    // IOException is swallowed, so one failed log does not stop the others or the photo.
    if (globals.txtLogPerDay) {
      try {
        writeTextLog(0);
      } catch (IOException e) {
      }
    }
    if (globals.txtLogPerMonth) {
      try {
        writeTextLog(1);
      } catch (IOException e) {
      }
    }
    if (globals.csvLogPerPhoto) {
        try {
          writeTextLog(2);
        } catch (IOException e) {
        }
      }
    if (globals.csvLogPerDay) {
      try {
        writeCsvLog(0);
      } catch (IOException e) {
      }
    }
    if (globals.csvLogPerMonth) {
      try {
        writeCsvLog(1);
      } catch (IOException e) {
      }
    }
    if (globals.valueCsvLogPerPhoto) {
      try {
        writeCsvLog(2);
      } catch (IOException e) {
      }
    }
    if (globals.valueCsvLogPerDay) {
      try {
        writeValCsvLog(0);
      } catch (IOException e) {
      }
    }
    if (globals.valueCsvLogPerMonth) {
      try {
        writeValCsvLog(1);
      } catch (IOException e) {
      }
    }
    if (globals.saveOriginal) {
      try {
        writeValCsvLog(2);
      } catch (IOException e) {
      }
    }
    drawOverlay();
    scanMediaFile();
    showThumbnail();
  } else {
    dialog.show();
  }
}




/**
 * Decodes jpegBytes and rotates the image when needed, then copies it onto a mutable bitmap. It
 * draws the crosshair, the caption box with its rows and the watermark, and then writes the JPEG,
 * a square PNG thumbnail and the EXIF tags. It reads the dialog's checkboxes and edit fields, so
 * it must run after they hold their final values. It runs once per capture, because it clears
 * jpegBytes at its end.
 */
public final void drawOverlay() {
  Paint paintData = this.locationSettings.mainTextPaint;
  // The paints are copied before their text size is set, so the shared paints in locationSettings
  // stay unchanged. The caption text size is fontSize times textScale.
  Paint mainTextPaint = new Paint(paintData);
  float textSize = this.globals.fontSize * this.locationSettings.textScale;
  mainTextPaint.setTextSize(textSize);
  Paint secondaryTextPaint = this.locationSettings.secondaryTextPaint;
  Paint backgroundPaint = new Paint(secondaryTextPaint);
  Paint redPaint = new Paint();
  redPaint.setAntiAlias(true);
  redPaint.setColor(-65536);
  Paint yellowPaint = new Paint();
  yellowPaint.setAntiAlias(true);
  yellowPaint.setColor(-256);
  this.sourceBitmap = BitmapFactory.decodeByteArray(this.jpegBytes, 0, this.jpegBytes.length);
  this.bitmapWidth = this.sourceBitmap.getWidth();
  this.bitmapHeight = this.sourceBitmap.getHeight();
  // A 90-degree rotation swaps the dimensions, turning 4000x3000 into 3000x4000, so width and
  // height are read again afterwards.
  if ((this.globals.rotationBugFix) && (this.cameraPreview.displayRotation != 0)) {
    Matrix rotationMatrix = new Matrix();
    rotationMatrix.postRotate(this.cameraPreview.displayRotation);
    this.sourceBitmap = Bitmap.createBitmap(this.sourceBitmap, 0, 0, this.bitmapWidth, this.bitmapHeight, rotationMatrix, true);
    this.bitmapWidth = this.sourceBitmap.getWidth();
    this.bitmapHeight = this.sourceBitmap.getHeight();
  }
  // decodeByteArray yields an immutable bitmap, which a Canvas cannot draw on. The image is
  // therefore copied onto a new bitmap of the same size and config.
  this.outputBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, this.sourceBitmap.getConfig());
  Bitmap outputBitmap = this.outputBitmap;
  Canvas canvas = new Canvas(outputBitmap);
  canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
  // centralPoint 0 draws no crosshair; values 1 to 10 select the scale factor.
  if (this.globals.centralPoint > 0) {
    float scaleFactor;
    if (this.globals.centralPoint == 1) {
      scaleFactor = 0.25F;
    } else if (this.globals.centralPoint == 2) {
      scaleFactor = 0.5F;
    } else if (this.globals.centralPoint == 3) {
      scaleFactor = 0.75F;
    } else if (this.globals.centralPoint == 4) {
      scaleFactor = 1.0F;
    } else if (this.globals.centralPoint == 5) {
      scaleFactor = 1.25F;
    } else if (this.globals.centralPoint == 6) {
      scaleFactor = 1.5F;
    } else if (this.globals.centralPoint == 7) {
      scaleFactor = 2.0F;
    } else if (this.globals.centralPoint == 8) {
      scaleFactor = 3.0F;
    } else if (this.globals.centralPoint == 9) {
      scaleFactor = 4.0F;
    } else if (this.globals.centralPoint == 10) {
      scaleFactor = 5.0F;
    } else {
      scaleFactor = 1.0F;
    }
    int dimension;
    if (this.bitmapWidth > this.bitmapHeight) {
      dimension = this.bitmapWidth;
    } else {
      dimension = this.bitmapHeight;
    }
    // Crosshair size follows the longer image side. Example: a 4000 px side with centralPoint 4
    // (factor 1.0) gives textLength 100 and textWidth 80. centralPoint values above 10 fall back to
    // factor 1.0.
    int textLength = (int)(dimension * scaleFactor * 0.025D);
    int textWidth = (int)(dimension * scaleFactor * 0.02D);
    String imagePath = this.globals.storageDirectory + "/center.png";
    File imageFile = new File(imagePath);
    // A center.png in the storage root replaces the drawn cross and is stretched into a square of
    // textLength pixels, centred on the image.
    if (imageFile.exists()) {
      Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
      int imageWidth = imageBitmap.getWidth();
      int imageHeight = imageBitmap.getHeight();
      Rect sourceRect = new Rect(0, 0, imageWidth, imageHeight);
      int destLeft = this.bitmapWidth / 2 - textLength / 2;
      int destTop = this.bitmapHeight / 2 - textLength / 2;
      int destRight = this.bitmapWidth / 2 + textLength / 2;
      int destBottom = this.bitmapHeight / 2 + textLength / 2;
      Rect destRect = new Rect(destLeft, destTop, destRight, destBottom);
      canvas.drawBitmap(imageBitmap, sourceRect, destRect, null);
    } else {
      // The drawn cross has a 24 px minimum, with a width of 16 in that case. The yellow bars are
      // textLength long and textLength/4 thick, and the red bars on top are 0.96 textLength long
      // and textWidth/4 thick. With textLength 100 and textWidth 80, the yellow bars are 100x24
      // and the red ones 96x20.
      if (textLength < 24) {
        textWidth = 16;
        textLength = 24;
      }
      int centerX = this.bitmapWidth / 2;
      int centerY = this.bitmapHeight / 2;
      canvas.drawRect(centerX - textLength / 2, centerY - textLength / 8, centerX + textLength / 2, centerY + textLength / 8, yellowPaint);
      canvas.drawRect(centerX - textLength / 8, centerY - textLength / 2, centerX + textLength / 8, centerY + textLength / 2, yellowPaint);
      canvas.drawRect(centerX - (int)(textLength * 0.48D), centerY - textWidth / 8, centerX + (int)(textLength * 0.48D), centerY + textWidth / 8, redPaint);
      canvas.drawRect(centerX - textWidth / 8, centerY - (int)(textLength * 0.48D), centerX + textWidth / 8, centerY + (int)(textLength * 0.48D), redPaint);
    }
  }
  // textLines counts the rows the box must hold, under the same conditions as the drawing below.
  // Each draw step then decrements it, so a row added in one place must also be added in the
  // other, or the text will not line up with the box.
  int textLines = 0;
  if (this.latitudeCheckBox.isChecked() && this.latitudeEditText.getText().length() > 0) {
    textLines++;
  }
  if (this.longitudeCheckBox.isChecked() && this.longitudeEditText.getText().length() > 0) {
    textLines++;
  }
  if (this.altitudeCheckBox.isChecked() && this.altitudeEditText.getText().length() > 0) {
    textLines++;
  }
  if (this.accuracyCheckBox.isChecked() && this.accuracyEditText.getText().length() > 0) {
    textLines++;
  }
  if (this.saveTimeCheckBox.isChecked() && this.saveTimeEditText.getText().length() > 0) {
    textLines++;
  }
  if (this.commentCheckBox1.isChecked() && this.commentEditText.getText().length() > 0) {
    // backgroundHeight 0 counts the comment's own lines, capped at 10. Any other value reserves
    // exactly that many lines, however many lines the text has.
    if (this.globals.backgroundHeight == 0) {
      // split drops trailing empty strings, so a comment that ends in a newline counts one line
      // fewer.
      String[] commentLines = this.commentEditText.getText().toString().split("\n");
      if (commentLines.length < 10) {
        textLines += commentLines.length;
      } else {
        textLines += 10;
      }
    } else {
      textLines += this.globals.backgroundHeight;
    }
  }
  if (this.globals.useGpsTime) {
    // Box width is 12 text sizes, or 13.5 when the GPS-time label may be shown. That width is
    // scaled by (15 - backgroundWidth) * 0.1, plus 18 px of margin. Example: textSize 40 and
    // backgroundWidth 5 put the right edge at 8 + 12*40*1.0 + 10 = 498.
    canvas.drawRect(8.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 13.0F), (float)(8.0D + 13.5D * textSize * (15 - this.globals.backgroundWidth) * 0.1D + 10.0D), this.bitmapHeight - 5, backgroundPaint);
  } else {
    // The box runs from 5 px above the bottom edge up by textLines rows of 3 + textSize px, plus
    // 13 px. With 3 rows at textSize 40, its top is 142 px above the bottom edge.
    canvas.drawRect(8.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 13.0F), (float)(8.0D + 12.0F * textSize * (15 - this.globals.backgroundWidth) * 0.1D + 10.0D), this.bitmapHeight - 5, backgroundPaint);
  }
  // Rows are drawn from the top down. After the decrement, each baseline sits textLines rows of 3
  // + textSize above a point 15 px from the bottom. With 3 rows at textSize 40, the baselines are
  // 101, 58 and 15 px above the bottom.
  if (this.latitudeCheckBox.isChecked() && this.latitudeEditText.getText().length() > 0) {
    textLines--;
    if (this.globals.gpsFormat == 6) {
      String latitudeLabel = this.resources.getString(R.string.UTM_Zone_s);
      canvas.drawText(latitudeLabel + ": " + this.latitudeEditText.getText(), 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    } else {
      String latitudeLabel = this.resources.getString(R.string.Latitude_s);
      canvas.drawText(latitudeLabel + ": " + this.latitudeEditText.getText(), 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    }
  }
  if (this.longitudeCheckBox.isChecked() && this.longitudeEditText.getText().length() > 0) {
    textLines--;
    if (this.globals.gpsFormat == 6) {
      String longitudeLabel = this.resources.getString(R.string.UTM_LatLon_s);
      canvas.drawText(longitudeLabel + " " + this.longitudeEditText.getText(), 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    } else {
      String longitudeLabel = this.resources.getString(R.string.Longitude_s);
      canvas.drawText(longitudeLabel + ": " + this.longitudeEditText.getText(), 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    }
  }
  // The label says Elevation when a geoid offset produced an elevation and Altitude otherwise,
  // matching the value savePhoto put in the field. Only the unit suffix depends on unitFormat.
  if (this.altitudeCheckBox.isChecked() && this.altitudeEditText.getText().length() > 0) {
    textLines--;
    if (this.globals.unitFormat == 0) {
      if (this.elevation != -99999.0D) {
        String elevationLabel = this.resources.getString(R.string.Elevation_s);
        canvas.drawText(elevationLabel + ": " + this.altitudeEditText.getText() + "m", 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
      } else {
        String altitudeLabel = this.resources.getString(R.string.Altitude_s);
        canvas.drawText(altitudeLabel + ": " + this.altitudeEditText.getText() + "m", 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
      }
    } else if (this.elevation != -99999.0D) {
      String elevationLabel = this.resources.getString(R.string.Elevation_s);
      canvas.drawText(elevationLabel + ": " + this.altitudeEditText.getText() + "ft", 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    } else {
      String altitudeLabel = this.resources.getString(R.string.Altitude_s);
      canvas.drawText(altitudeLabel + ": " + this.altitudeEditText.getText() + "ft", 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    }
  }
  if (this.accuracyCheckBox.isChecked() && this.accuracyEditText.getText().length() > 0) {
    textLines--;
    if (this.globals.unitFormat == 0) {
      String accuracyLabel = this.resources.getString(R.string.Accuracy_s);
      canvas.drawText(accuracyLabel + ": " + this.accuracyEditText.getText() + "m", 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    } else {
      String accuracyLabel = this.resources.getString(R.string.Accuracy_s);
      canvas.drawText(accuracyLabel + ": " + this.accuracyEditText.getText() + "ft", 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    }
  }
  if (this.saveTimeCheckBox.isChecked() && this.saveTimeEditText.getText().length() > 0) {
    textLines--;
    if (this.globals.useGpsTime && this.gpsTimeMillis != 0L) {
      String timeLabel = this.resources.getString(R.string.Time_s_GPS);
      canvas.drawText(timeLabel + ": " + this.saveTimeEditText.getText(), 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    } else {
      String timeLabel = this.resources.getString(R.string.Time_s);
      canvas.drawText(timeLabel + ": " + this.saveTimeEditText.getText(), 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
    }
  }
  if (this.commentCheckBox1.isChecked() && this.commentEditText.getText().length() > 0) {
    textLines--;
    // With backgroundHeight 1 the whole text goes into one drawText call, embedded line breaks
    // included.
    if (this.globals.backgroundHeight == 1) {
      if (this.globals.showNoteLabel) {
        String noteLabel = this.resources.getString(R.string.Note_s);
        canvas.drawText(noteLabel + ": " + this.commentEditText.getText(), 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
      } else {
        canvas.drawText(this.commentEditText.getText() + "", 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
      }
    } else {
      String[] commentLines = this.commentEditText.getText().toString().split("\n");
      if (this.globals.showNoteLabel) {
        String noteLabel = this.resources.getString(R.string.Note_s);
        canvas.drawText(noteLabel + ": " + commentLines[0], 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
      } else {
        canvas.drawText(commentLines[0], 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
      }
      for (int i = 1; i < commentLines.length; i++) {
        textLines--;
        if (textLines > 0) {
          if (this.globals.showNoteLabel) {
            canvas.drawText(" " + commentLines[i], 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
          } else {
            canvas.drawText(commentLines[i], 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
          }
        } else {
          // Out of lines: join the remaining comment lines into the last one
          String partialText;
          if (this.globals.showNoteLabel) {
            partialText = " ";
          } else {
            partialText = "";
          }
          for (int j = i; j < commentLines.length; j++) {
            partialText += commentLines[j] + " ";
          }
          canvas.drawText(partialText, 10.0F, this.bitmapHeight - (textLines * (3.0F + textSize) + 15.0F), mainTextPaint);
          break;
          } 
        } 
      } 
    }
  // watermarkType 0 draws no watermark.
  if (this.globals.watermarkType > 0) {
    Paint secondaryTextPaint2 = this.locationSettings.watermarkPaint;
    Paint watermarkPaint = new Paint(secondaryTextPaint2);
    // watermarkType 1 draws watermarkText. Any higher value draws watermark.png from the
    // storage root instead.
    if (this.globals.watermarkType == 1) {
      // The text watermark has its own size, fontSize times watermarkTextScale. It reuses the
      // textSize variable, which is safe to change because the caption rows are already drawn.
      textSize = this.globals.fontSize * this.locationSettings.watermarkTextScale;
      watermarkPaint.setTextSize(textSize);
      // watermarkLocation serves here as a 3x3 anchor: 0-2 is the top row, 3-5 the middle and 6-8 the
      // bottom, with left, centre and right within a row. Any other value falls to bottom-right.
      // The y value is a text baseline, so 1.1 text sizes from the top keeps the glyphs inside the
      // image.
      if (this.globals.watermarkLocation == 0) {
        canvas.drawText(this.globals.watermarkText, (int)(0.2D * textSize), (int)(1.1D * textSize), watermarkPaint);
      } else if (this.globals.watermarkLocation == 1) {
        canvas.drawText(this.globals.watermarkText, this.bitmapWidth / 2, (int)(1.1D * textSize), watermarkPaint);
      } else if (this.globals.watermarkLocation == 2) {
        canvas.drawText(this.globals.watermarkText, (int)(this.bitmapWidth - 0.2D * textSize), (int)(1.1D * textSize), watermarkPaint);
      } else if (this.globals.watermarkLocation == 3) {
        canvas.drawText(this.globals.watermarkText, (int)(0.2D * textSize), (int)(this.bitmapHeight / 2.0D + 0.5D * textSize), watermarkPaint);
      } else if (this.globals.watermarkLocation == 4) {
        canvas.drawText(this.globals.watermarkText, this.bitmapWidth / 2, (int)(this.bitmapHeight / 2.0D + 0.5D * textSize), watermarkPaint);
      } else if (this.globals.watermarkLocation == 5) {
        canvas.drawText(this.globals.watermarkText, (int)(this.bitmapWidth - 0.2D * textSize), (int)(this.bitmapHeight / 2.0D + 0.5D * textSize), watermarkPaint);
      } else if (this.globals.watermarkLocation == 6) {
        canvas.drawText(this.globals.watermarkText, (int)(0.2D * textSize), (int)(this.bitmapHeight - 0.2D * textSize), watermarkPaint);
      } else if (this.globals.watermarkLocation == 7) {
        canvas.drawText(this.globals.watermarkText, this.bitmapWidth / 2, (int)(this.bitmapHeight - 0.2D * textSize), watermarkPaint);
      } else {
        canvas.drawText(this.globals.watermarkText, (int)(this.bitmapWidth - 0.2D * textSize), (int)(this.bitmapHeight - 0.2D * textSize), watermarkPaint);
      }
    } else {
      String imagePath = this.globals.storageDirectory + "/watermark.png";
      File imageFile = new File(imagePath);
      // A missing watermark.png only shows a toast, and the photo is still saved without a
      // watermark.
      if (!imageFile.exists()) {
        Toast.makeText(this.context, "Cannot find watermark.png", Toast.LENGTH_LONG).show();
      } else {
        Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        int imageWidth = imageBitmap.getWidth();
        int imageHeight = imageBitmap.getHeight();
        Rect sourceRect = new Rect(0, 0, imageWidth, imageHeight);
        // The target size is clipped to the photo, but sourceRect still covers the whole image, so
        // an oversized watermark is squeezed rather than cropped. Example: a 5000x200 image on a
        // photo 4000 px wide is drawn at 4000x200.
        if (imageWidth > this.bitmapWidth) {
          imageWidth = this.bitmapWidth;
        }
        if (imageHeight > this.bitmapHeight) {
          imageHeight = this.bitmapHeight;
        }
        Rect destRect;
        // Uses the same 3x3 anchor numbering as the text watermark, with the image's edges placed
        // flush against the photo's edges.
        if (this.globals.watermarkLocation == 0) {
          destRect = new Rect(0, 0, imageWidth, imageHeight);
        } else if (this.globals.watermarkLocation == 1) {
          destRect = new Rect((int)(this.bitmapWidth * 0.5D - imageWidth * 0.5D), 0, (int)(this.bitmapWidth * 0.5D + imageWidth * 0.5D), imageHeight);
        } else if (this.globals.watermarkLocation == 2) {
          destRect = new Rect(this.bitmapWidth - imageWidth, 0, this.bitmapWidth, imageHeight);
        } else if (this.globals.watermarkLocation == 3) {
          destRect = new Rect(0, (int)(this.bitmapHeight * 0.5D - imageHeight * 0.5D), imageWidth, (int)(this.bitmapHeight * 0.5D + imageHeight * 0.5D));
        } else if (this.globals.watermarkLocation == 4) {
          destRect = new Rect((int)(this.bitmapWidth * 0.5D - imageWidth * 0.5D), (int)(this.bitmapHeight * 0.5D - imageHeight * 0.5D), (int)(this.bitmapWidth * 0.5D + imageWidth * 0.5D), (int)(this.bitmapHeight * 0.5D + imageHeight * 0.5D));
        } else if (this.globals.watermarkLocation == 5) {
          destRect = new Rect(this.bitmapWidth - imageWidth, (int)(this.bitmapHeight * 0.5D - imageHeight * 0.5D), this.bitmapWidth, (int)(this.bitmapHeight * 0.5D + imageHeight * 0.5D));
        } else if (this.globals.watermarkLocation == 6) {
          destRect = new Rect(0, this.bitmapHeight - imageHeight, imageWidth, this.bitmapHeight);
        } else if (this.globals.watermarkLocation == 7) {
          destRect = new Rect((int)(this.bitmapWidth * 0.5D - imageWidth * 0.5D), this.bitmapHeight - imageHeight, (int)(this.bitmapWidth * 0.5D + imageWidth * 0.5D), this.bitmapHeight);
        } else {
          destRect = new Rect(this.bitmapWidth - imageWidth, this.bitmapHeight - imageHeight, this.bitmapWidth, this.bitmapHeight);
        }
        canvas.drawBitmap(imageBitmap, sourceRect, destRect, watermarkPaint);
      }
    }
  }
  ByteArrayOutputStream bos = new ByteArrayOutputStream();
  // The stamped photo is written at JPEG quality 90. A write error is shown, and then there is no
  // thumbnail, EXIF or last photo path for it.
  this.outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
  try {
    FileOutputStream stream = new FileOutputStream(this.photoPath);
    stream.write(bos.toByteArray());
    stream.close();
  } catch (IOException e) {
    Toast.makeText(this.context, this.resources.getString(R.string.ErrorMsg_StorageFile), Toast.LENGTH_LONG).show();
    return;
  }
  // The thumbnail is a square with sides of 50 px times globals.scale. The shorter side is scaled
  // to that size and the longer side is cropped evenly. Example: a 3000x4000 image with a 100 px
  // target loses 500 px at the top and bottom, and the remaining 3000x3000 is scaled to 100x100.
  int fontSize = (int)(50.0F * this.globals.scale);
  float xScale = (float) fontSize / this.bitmapWidth;
  float yScale = (float) fontSize / this.bitmapHeight;
  Matrix matrix = new Matrix();
  Bitmap finalBitmap;
  // xScale >= yScale means width <= height, that is a portrait or square image, so the crop is
  // vertical.
  if (xScale >= yScale) {
    matrix.postScale(xScale, xScale);
    int offset = (this.bitmapHeight - this.bitmapWidth) / 2;
    finalBitmap = Bitmap.createBitmap(this.outputBitmap, 0, offset, this.bitmapWidth, this.bitmapHeight - offset * 2, matrix, true);
  } else {
    matrix.postScale(yScale, yScale);
    int offset = (this.bitmapWidth - this.bitmapHeight) / 2;
    finalBitmap = Bitmap.createBitmap(this.outputBitmap, offset, 0, this.bitmapWidth - offset * 2, this.bitmapHeight, matrix, true);
  }
  Canvas finalCanvas = new Canvas(finalBitmap);
  this.bitmapWidth = finalBitmap.getWidth();
  this.bitmapHeight = finalBitmap.getHeight();
  // A frame of width globals.scale is drawn along all four edges of the thumbnail.
  Paint linePaint = new Paint();
  linePaint.setAntiAlias(false);
  linePaint.setColor(-1996488705);
  linePaint.setStrokeWidth(this.globals.scale);
  finalCanvas.drawLine(0.0F, 0.0F, this.bitmapWidth, 0.0F, linePaint);
  finalCanvas.drawLine(this.bitmapWidth, 0.0F, this.bitmapWidth, this.bitmapHeight, linePaint);
  finalCanvas.drawLine(0.0F, this.bitmapHeight, this.bitmapWidth, this.bitmapHeight, linePaint);
  finalCanvas.drawLine(0.0F, 0.0F, 0.0F, this.bitmapHeight, linePaint);
  finalCanvas.setBitmap(finalBitmap);
  ByteArrayOutputStream finalBos = new ByteArrayOutputStream();
  // PNG is lossless, so the quality value of 90 has no effect. A failed thumbnail write is skipped
  // without a message.
  finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, finalBos);
  try {
    FileOutputStream finalStream = new FileOutputStream(this.thumbnailPath);
    finalStream.write(finalBos.toByteArray());
    finalStream.close();
  } catch (IOException e) {
  }
  // All three bitmaps are recycled and jpegBytes is dropped, so a second call for the same capture
  // has nothing to decode.
  this.sourceBitmap.recycle();
  this.outputBitmap.recycle();
  finalBitmap.recycle();
  this.jpegBytes = null;
  // The tags are copied only now, after the JPEG exists on disk.
  if (this.hasExif) {
    writeExif(this.photoPath);
  }
  // globals.lastPhotoPath receives the path of the stamped photo just written.
  this.globals.lastPhotoPath = this.photoPath;
}

/**
 * Appends one row of display text to a CSV log: logType 0 selects the per-photo file, 1 the daily
 * file and any other value the monthly file. Each field is quoted, and the writes below emit the
 * closing quote, the comma and the next opening quote together. Every branch must therefore emit
 * the same number of separators to keep the columns aligned.
 */
public final void writeCsvLog(int logType) throws IOException
  {
    String logPath;
    if (logType == 0) {
      logPath = this.csvLogPath;
    } else if (logType == 1) {
      logPath = this.dailyCsvLogPath;
    } else {
      logPath = this.monthlyCsvLogPath;
    }
    File logFile = new File(logPath);
    BufferedWriter writer;
    
    // The header row is written only when the file is new, so its columns follow the gpsFormat in
    // force at creation. Rows appended later follow the gpsFormat in force when they are written.
    if (logFile.exists()) {
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath, true), "UTF-8"));
    } else {
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath), "UTF-8"));
      writer.write("\"" + this.resources.getString(R.string.Filename) + "\",");
      if (this.globals.gpsFormat == 6)
      {
        writer.write("\"" + this.resources.getString(R.string.UTM_Zone_s) + "\",");
      }
      writer.write("\"" + this.resources.getString(R.string.Latitude) + "\","); 
      writer.write("\"" + this.resources.getString(R.string.Longitude) + "\",");
      writer.write("\"" + this.resources.getString(R.string.Elevation) + "\","); 
      writer.write("\"" + this.resources.getString(R.string.Altitude_WGS) + "\",");
      writer.write("\"" + this.resources.getString(R.string.Accuracy) + "\",");
      writer.write("\"" + this.resources.getString(R.string.Time) + "\",");
      writer.write("\"" + this.resources.getString(R.string.Address) + "\",");
      writer.write("\"" + this.resources.getString(R.string.Note) + "\"\n");
    }
    writer.write("\"" + this.photoName + "\",\"");
    // In UTM mode the zone and the easting/northing text share one column. The fix's decimal
    // latitude and longitude follow, or empty cells when there was no fix.
    if (this.globals.gpsFormat == 6)
    {
      if ((this.latitudeEditText.getText().length() > 0) && (this.longitudeEditText.getText().length() > 0)) {
        writer.write(escapeCsv(this.latitudeEditText.getText().toString()) + " " + escapeCsv(this.longitudeEditText.getText().toString()));
      }
      writer.write("\",\"");
      if (this.latitude != -99999.0D) {
        writer.write(latitude + "");
      }
      writer.write("\",\"");
      if (this.longitude != -99999.0D) {
        writer.write(longitude + "");
      }
      writer.write("\",\"");
    }
    else
    {
      if (this.latitudeEditText.getText().length() > 0) {
        writer.write(escapeCsv(this.latitudeEditText.getText().toString()) + "");
      }
      writer.write("\",\"");
      if (this.longitudeEditText.getText().length() > 0) {
        writer.write(escapeCsv(this.longitudeEditText.getText().toString()) + "");
      }
      writer.write("\",\""); 
    }
    // With a geoid offset, the edit text fills the Elevation column and the fix altitude fills the
    // WGS column. Without one, the edit text holds the WGS altitude, so it moves to the WGS column
    // and Elevation stays empty. In feet mode the WGS value is converted, so 50 m becomes 164.04
    // ft.
    if (this.altitudeEditText.getText().length() > 0) {
      if (this.globals.unitFormat == 0)
      {
        if (this.locationSettings.geoidOffset > -200.0F) {
          writer.write(this.altitudeEditText.getText() + " m\",\"");
          if (this.altitude != -99999.0D) {
            writer.write(this.altitude + " m");
          }
        } else {
          writer.write("\",\"");
          writer.write(this.altitudeEditText.getText() + " m"); 
        }
      }
      else
      {
        if (this.locationSettings.geoidOffset > -200.0F) {
          writer.write(this.altitudeEditText.getText() + " ft\",\"");
          if (this.altitude != -99999.0D) {
            writer.write(Math.round(this.altitude * 100.0D / 0.3048D) / 100.0D + " ft");
          }
        } else {
          writer.write("\",\"");
          writer.write(this.altitudeEditText.getText() + " ft"); 
        }
      }
    } else {
      // Without altitude text only the separator is written, which leaves both altitude columns
      // empty.
      writer.write("\",\""); 
    }
    writer.write("\",\"");
    if (this.accuracyEditText.getText().length() > 0) {
      if (this.globals.unitFormat == 0) {
        writer.write(this.accuracyEditText.getText() + " m");
      } else {
        writer.write(this.accuracyEditText.getText() + " ft");
      }
    }
    writer.write("\",\"");
    if (this.saveTimeEditText.getText().length() > 0) {
      writer.write(escapeCsv(this.saveTimeEditText.getText().toString()) + "");
    }
    writer.write("\",\"");
    if (this.addresses != null)
    {
      if (!this.addresses.isEmpty())
      {
        String addressLine = ((Address)this.addresses.get(0)).getAddressLine(0);
        if (addressLine != null) {
          writer.write(escapeCsv(addressLine) + "");
        }
      }
    }
    writer.write("\",\"");
    if (this.commentEditText.getText().length() > 0) {
      writer.write(escapeCsv(this.commentEditText.getText().toString()) + "");
    }
    // Closes the final Note field and ends the row.
    writer.write("\"\n");
    writer.close();
  }

/**
 * Fills the comment spinner with address suggestions and recent comments, in this order: a
 * geocoder heading, a long and a short form of the first address, each distinct address line from
 * all results, then a recent-comments heading and up to ten stored comments. addressLineCount
 * counts the address entries so the recent-comments heading can be selected. With no addresses
 * that heading is item 0, which the spinner selects by default.
 */
public final void populateCommentSpinner()
  {
    this.addressLineCount = 0;
    ArrayList items = new ArrayList();
    if (this.addresses != null)
    {
      if (!this.addresses.isEmpty()) {
        items.add("【 " + this.resources.getString(R.string.Address_Geocoder) + "】");
        Address address = (Address)this.addresses.get(0);
        // Both forms need a country plus at least one other part. The long form runs from the
        // feature name down to the admin area, one part per line, with the postal code after the
        // locality, and ends with the country. The short form runs the other way, starting with
        // the postal code and the country.
        if ((address.getCountryName() != null) && (
        (address.getAdminArea() != null) || (address.getLocality() != null) || (address.getThoroughfare() != null) || (address.getFeatureName() != null))) {
          String longForm = "";
          int hasLine = 0;
          if (address.getFeatureName() != null)
          {
            longForm = longForm + address.getFeatureName();
            hasLine = 1;
          }
          if (address.getThoroughfare() != null)
          {
            if (hasLine != 0) {
              longForm = longForm + "\n";
            } else {
              hasLine = 1;
            }
            longForm = longForm + address.getThoroughfare();
          }
          if (address.getLocality() != null)
          {
            if (hasLine != 0) {
              longForm = longForm + "\n";
            } else {
              hasLine = 1;
            }
            longForm = longForm + address.getLocality();
            if (address.getPostalCode() != null) {
              longForm = longForm + " " + address.getPostalCode();
            }
          }
          if (address.getAdminArea() != null)
          {
            if (hasLine != 0) {
              longForm = longForm + "\n";
            } else {
              hasLine = 1;
            }
            longForm = longForm + address.getAdminArea();
          }
          items.add(longForm + "\n" + address.getCountryName());
          this.addressLineCount += 1;
          String shortForm;
          if (address.getPostalCode() != null) {
            shortForm = address.getPostalCode() + " " + address.getCountryName();
          } else {
            shortForm = address.getCountryName();
          }
          if (address.getAdminArea() != null) {
            shortForm = shortForm + "\n" + address.getAdminArea();
          }
          if (address.getLocality() != null) {
            shortForm = shortForm + "\n" + address.getLocality();
          }
          if (address.getThoroughfare() != null) {
            shortForm = shortForm + "\n" + address.getThoroughfare();
          }
          if (address.getFeatureName() != null) {
            shortForm = shortForm + "\n" + address.getFeatureName();
          }
          items.add(shortForm);
          this.addressLineCount += 1;
        }
        // Each address line is compared with every item after the geocoder heading, so lines equal
        // to the long or short form or to an earlier line are skipped. Null lines are skipped as
        // well.
        for (int j = 0; j < this.addresses.size(); j++)
        {
          Address otherAddress = (Address)this.addresses.get(j);
          for (int k = 0; k <= otherAddress.getMaxAddressLineIndex(); k++)
          {
            String addressLine = otherAddress.getAddressLine(k);
            if (addressLine != null)
            {
            int found = 0;
              for (int m = 1; m < items.size(); m++) {
                if (addressLine.equals(items.get(m).toString())) {
                  found = 1;
                  break;
                } 
              }
              if (found == 0)
              {
                items.add(addressLine);
                this.addressLineCount += 1;
              }
            }
          }
        }
      }
    }
    // Stored comments are listed until the first null slot, so entries after a gap are not shown.
    items.add("【" + this.resources.getString(R.string.Setting_Photo_Comment_Last10) + "】");
    for (int n = 0; (n < 10) && (this.globals.comments[n] != null); n++)
      items.add(this.globals.comments[n]);
    ArrayAdapter adapter = new ArrayAdapter(this.context, R.layout.spinner_item, items);
    adapter.setDropDownViewResource(R.layout.spinner_item);
    this.commentSpinner.setAdapter(adapter);
// addressLineCount + 1 is the index of the recent-comments heading, one past the geocoder heading
// and the address entries. When the results produced no entries the call is skipped, and item 0,
// the geocoder heading, stays selected.
if (this.addressLineCount > 0)
      this.commentSpinner.setSelection(this.addressLineCount + 1);
  }
  

/**
 * Appends one row of raw values: coordinates from the fix instead of the edit text, altitudes and
 * accuracy as plain numbers in metres or feet, and the time both as epoch milliseconds and as the
 * displayed text. logType 0 selects the per-photo file, 1 the daily file and any other value the
 * monthly file. As in writeCsvLog, the header goes only into a new file.
 */
public final void writeValCsvLog(int logType) throws IOException
  {
    String logPath;
if (logType == 0) {
      logPath = this.valCsvLogPath;
    } else if (logType == 1) {
      logPath = this.dailyValCsvLogPath;
    } else {
      logPath = this.monthlyValCsvLogPath;
    }
    File logFile = new File(logPath);
    BufferedWriter writer;
  
    if (logFile.exists()) {
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath, true), "UTF-8"));
    } else {
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath), "UTF-8"));
writer.write("\"" + this.resources.getString(R.string.Filename) + "\",");
      if (this.globals.gpsFormat == 6)
      {
        writer.write("\"" + this.resources.getString(R.string.UTM_Zone) + "\",");
        writer.write("\"" + this.resources.getString(R.string.UTM_Easting) + "\",");
        writer.write("\"" + this.resources.getString(R.string.UTM_Northing) + "\",");
      }
      writer.write("\"" + this.resources.getString(R.string.Latitude) + "\",");
      writer.write("\"" + this.resources.getString(R.string.Longitude) + "\",");
      // The units go into the header rather than the cells, so the cells stay plain numbers.
      if (this.globals.unitFormat == 0)
      {
        writer.write("\"" + this.resources.getString(R.string.Elevation) + " [m]\","); // 標高
        writer.write("\"" + this.resources.getString(R.string.Altitude_WGS) + " [m]\",");
        writer.write("\"" + this.resources.getString(R.string.Accuracy) + " [m]\",");
      }
      else
      {
        writer.write("\"" + this.resources.getString(R.string.Elevation) + " [ft]\","); // 標高
        writer.write("\"" + this.resources.getString(R.string.Altitude_WGS) + " [ft]\",");
        writer.write("\"" + this.resources.getString(R.string.Accuracy) + " [ft]\",");
      }
      writer.write("\"" + this.resources.getString(R.string.Time) + " [Long]\",");
      writer.write("\"" + this.resources.getString(R.string.Time) + "\","); 
      writer.write("\"" + this.resources.getString(R.string.Address) + "\",");
      writer.write("\"" + this.resources.getString(R.string.Note) + "\"\n");
    }
    writer.write("\"" + this.photoName + "\",\"");
    if (this.globals.gpsFormat == 6)
    {
      // The UTM zone, easting and northing come straight from readoutLines. When the northing is
      // missing or empty, all three cells are left empty.
      if ((this.locationSettings.readoutLines[2] != null) && (this.locationSettings.readoutLines[2].length() > 0)) {
        writer.write(this.locationSettings.readoutLines[0] + "\",\"");
        writer.write(this.locationSettings.readoutLines[1] + "\",\"");
        writer.write(this.locationSettings.readoutLines[2] + "\",\"");
      } else {
        writer.write("\",\"\",\"\",\"");
      }
    }
    // A cell is filled only when its edit field is non-empty and the fix value is known. Clearing
    // a field in the dialog blanks its cell, but typed values never reach this log.
    if ((this.latitudeEditText.getText().length() > 0) && (this.latitude != -99999.0D)) {
      writer.write(this.latitude + "");
    }
    writer.write("\",\"");
    if ((this.longitudeEditText.getText().length() > 0) && (this.longitude != -99999.0D)) {
      writer.write(this.longitude + "");
    }
    writer.write("\",\"");
    if ((this.altitudeEditText.getText().length() > 0) && (this.elevation != -99999.0D)) {
      if (this.globals.unitFormat == 0)
      {
        writer.write(this.elevation + "");
      }
      else
      {
        // Elevation and WGS altitude are converted to feet with two decimals and accuracy with
        // one, so an accuracy of 5.0 m gives 16.4.
        writer.write(Math.round(this.elevation * 100.0D / 0.3048D) / 100.0D + "");
      }
    }
    writer.write("\",\"");
    if ((this.altitudeEditText.getText().length() > 0) && (this.altitude != -99999.0D)) {
      if (this.globals.unitFormat == 0)
      {
        writer.write(this.altitude + "");
      }
      else
      {
        writer.write(Math.round(this.altitude * 100.0D / 0.3048D) / 100.0D + "");
      }
    }
    writer.write("\",\"");
    if ((this.accuracyEditText.getText().length() > 0) && (this.accuracy != -99999.0D)) {
      if (this.globals.unitFormat == 0) {
        writer.write(this.accuracy + "");
      } else {
        writer.write(Math.round(this.accuracy * 10.0D / 0.3048D) / 10.0D + "");
      }
    }
    writer.write("\",\"");
    if (this.saveTimeEditText.getText().length() > 0) {
      // The epoch milliseconds of the fix or of the capture, chosen the same way as the displayed
      // time in the next column.
      if (this.globals.useGpsTime && this.gpsTimeMillis != 0L) {
        writer.write(this.gpsTimeMillis + "");
      } else {
        writer.write(this.photoTimeMillis + "");
      }
      
    }
    writer.write("\",\"");
    if (this.saveTimeEditText.getText().length() > 0) {
      writer.write(escapeCsv(this.saveTimeEditText.getText().toString()) + ""); 
    }
    writer.write("\",\"");
    if (this.addresses != null) {
      if (!this.addresses.isEmpty()) {
        String addressLine = ((Address)this.addresses.get(0)).getAddressLine(0);
        if (addressLine != null) {
          writer.write(escapeCsv(addressLine) + "");
        } 
      } 
    }
    writer.write("\",\"");
    if (this.commentEditText.getText().length() > 0) {
      writer.write(escapeCsv(this.commentEditText.getText().toString()) + "");
    }
    writer.write("\"\n");
    writer.close();
  }

/**
 * Opens a new media-scanner connection with this object as the client. connect returns at once and
 * the scan starts in onMediaScannerConnected, so the photo file must already be written when this
 * is called.
 */
public final void scanMediaFile() {
    this.mediaScanner = new MediaScannerConnection(this.context, this);
    this.mediaScanner.connect();
  }

  /**
   * Loads the PNG written by drawOverlay into the thumbnail button, clearing the old drawable
   * first. When the file does not exist, the button keeps its current image.
   */
  public final void showThumbnail() {
    Bitmap bitmap;
    File thumbnailFile = new File(this.thumbnailPath);
    if (thumbnailFile.exists()) {
      this.thumbnailView.setImageDrawable(null);
      bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
      this.thumbnailView.setImageBitmap(bitmap);
    }
  }

  /**
   * Called once the connection is up. It scans the stamped photo and, when saveOriginal is set,
   * the original as well, passing no MIME type so the scanner infers it from the file.
   */
  @Override
  public final void onMediaScannerConnected() {
    File photoFile = new File(this.photoPath);
    this.mediaScanner.scanFile(photoFile.getAbsolutePath(), null);
    // The original exists only when saveOriginal made the OK listener write it.
    if (this.globals.saveOriginal) {
      File originalFile = new File(this.originalPath);
      this.mediaScanner.scanFile(originalFile.getAbsolutePath(), null);
    }
  }

  /**
   * Disconnects after the only scan when saveOriginal is off, or after the original's scan when it
   * is on. The path compared is the absolute path that was passed to scanFile.
   */
  @Override
  public final void onScanCompleted(String path, Uri uri) {
    // The original, when there is one, is scanned last; the connection closes after it.
    if (!this.globals.saveOriginal || path.equals(new File(this.originalPath).getAbsolutePath())) {
      this.mediaScanner.disconnect();
    }
  }
}
