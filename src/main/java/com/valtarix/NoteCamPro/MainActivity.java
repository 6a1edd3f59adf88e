/*
 * Hosts a full-screen camera screen that stamps location and note data on photos. onCreate checks
 * runtime permissions; once they are all granted it starts location updates and copies the
 * "UserDefault" preferences into the shared GlobalVariable object `app`. onResume then opens the
 * camera and builds the preview, the overlay, the buttons and the dialog controllers in code.
 * Touch input drives tap-to-focus and pinch zoom, and hardware keys start a timed capture. onPause
 * releases the camera and writes a subset of the settings back. The flash, capture, camera-switch
 * and exit actions share one click timestamp, which throttles them against each other.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends Activity implements LocationListener {
    /**
     * Exactly one of previewDialog/shotModeController and secondaryDialog/otherModeController is
     * built in onResume, chosen by app.previewMode; the unused pair stays null.
     */
    Dialog previewDialog;
    PreviewPanel shotModeController;
    Dialog secondaryDialog;
    PhotoSaver otherModeController;
    GlobalVariable app;
    /**
     * Set only when every runtime permission is held; onPause and onResume skip all camera and
     * location work while it is false.
     */
    private boolean permissionsGranted=false;
    SettingDialog dialogController = null;
    /**
     * Overlay view that receives each new location fix; it stays null if onResume could not open a
     * camera.
     */
    GeotagSettings surfaceView = null;
    ImageButton switchCameraButton = null;
    TextView countdownText=null;
    /**
     * Screen coordinates of the current touch-down; the tap-to-focus code and the marker position
     * read them on ACTION_UP.
     */
    float downX,downY;
    ImageButton shutterButton = null;
    ImageButton thumbnailButton = null;
    boolean paused;
    TextView zoomText = null;
    OrientationEventListener orientationListener;
    FrameLayout rootLayout = null;
    CameraPreview cameraPreview = null;
    Camera camera = null;
    ImageView focusTarget = null;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Location lastLocation;
    private Dialog mainDialog;
    /**
     * Rotation in degrees (0, 90, 180 or 270) waiting to be applied by updateOrientation; -1 means
     * nothing is pending, and onResume resets it to -1.
     */
    int pendingOrientation = -1;
    int flashIndex = -1;
    /**
     * Natural orientation of the device, fixed in onCreate: 1 means portrait-natural and 2 means
     * landscape-natural. updateOrientation uses it to map degrees to a requested screen
     * orientation.
     */
    private int orientationMode;
    ImageButton flashButton = null;
    /**
     * Zero on start; the code shown here never reads or changes it.
     */
    int sensorState=0;
    boolean orientationPending = false;
    /**
     * Finger distance at the last applied pinch step; zoom compares each move against it and then
     * replaces it.
     */
    float pinchSpacing;
    /**
     * Number of fingers down: set to 1 on the first touch, moved up and down by the secondary
     * pointer events, and reset to 0 on the final lift.
     */
    int pointerCount=0;
    /**
     * Stays true while the gesture can still count as a tap; a second finger or a move of more
     * than 5 pixels clears it.
     */
    boolean tapPending = true;
    float focusX, focusY;
    /**
     * Elapsed-realtime millisecond stamp of the last accepted click. It is shared by
     * cycleFlashMode (300 ms gap), startCountdownCapture and switchCamera (1000 ms gap), and
     * exitApp, which reads it but never sets it.
     */
    long lastClickTime=0;

    /**
     * A final field with a constant initializer is a constant variable in Java, which is what lets
     * it serve as a case label in onRequestPermissionsResult.
     */
    private final int permisionRequestCode=124;
    /**
     * Euclidean distance between the first two pointers; for example, dx 3 and dy 4 give 5. It is
     * only called while at least two pointers are down, because getX(1) needs a second pointer.
     */
    private static float pointerSpacing(MotionEvent e) 
    {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Adds the permission to checkList only if it is not yet granted. The return value is true
     * only for a missing permission for which the system advises showing a rationale, so a granted
     * permission always yields false.
     */
    private boolean collectPermission(List<String> checkList,String permission)
    {
        if (checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED)
        {
            checkList.add(permission);
            return shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }      

    // Steps to the next supported flash mode of the current camera.
    static void cycleFlashMode(MainActivity activity)
    {
    	// Clicks less than 300 ms after the last accepted click are dropped, and so are clicks
    	// while the shutter is unclickable, which is the case during a capture.
    	if(SystemClock.elapsedRealtime() - activity.lastClickTime >= 300 && activity.shutterButton.isClickable())
    	{
    		activity.lastClickTime = SystemClock.elapsedRealtime();
    		if(activity.app.flashModes != null)
    		{
    			// The per-camera index wraps to 0 after the last supported mode: with three modes,
    			// index 2 becomes 0 and index 0 becomes 1.
    			if(activity.app.flashModeIndices[activity.app.cameraId] >= activity.app.flashModes.length - 1)
    			{
    				activity.app.flashModeIndices[activity.app.cameraId] = 0;
    			}
    			else
    			{
    				activity.app.flashModeIndices[activity.app.cameraId]++;
    			}
    			// Updates the icon and also pushes the new mode to the preview through
    			// setFlashIcon.
    			activity.setFlashIcon();
    		}
    	}
    }
    
	private void startLocationUpdates()
	{
        // Both providers are registered even when both are off. The toast only warns the user and
        // does not stop registration.
        locationManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 	        
        	        
        if(!gps_enabled  &&  !network_enabled)
        {
        	Toast.makeText(this,R.string.GPS_Unopen1,Toast.LENGTH_LONG).show();
        } 
        // Updates come with a 0 ms minimum interval and a 0 m minimum distance, so every fix from
        // either provider reaches the listener.
        locationListener = new LocationUpdateListener(this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);     	        
	}
	
	private android.hardware.Camera openCamera() 
	{
	    // Returns null if Camera.open throws, for example when another app holds the camera;
	    // onResume treats null as "no camera" and finishes.
	    Camera c = null;
	    try 
	    {
	        c = Camera.open(app.cameraId);
	    }
	    catch (Exception e) 
	    {
	        Toast.makeText(this, MainActivity.this.getResources().getString(R.string.ErrorMsg_OpenCamera), Toast.LENGTH_LONG).show();
	    }
	    return c;
	}
    
    private void loadSettings()
    {
    	SharedPreferences prefs =this.getSharedPreferences("UserDefault",Context.MODE_PRIVATE);
		// One-shot flag: while set, it forces preview mode 2 for this launch only and is cleared
		// at once, so the next launch falls back to the stored "PreviewMode".
		if(prefs.getBoolean("QuickTakePicture_CheckBox1", false) == true)
		{
			app.previewMode=2;
			prefs.edit().putBoolean("QuickTakePicture_CheckBox1", false).commit();
		}
		else
		{
			app.previewMode = prefs.getInt("PreviewMode", 0);
		}		
    	    	
		app.showComment=prefs.getBoolean("Comment_CheckBox1", true);
    	app.showNoteLabel =prefs.getBoolean("Comment_Title_CheckBox1", true);
    	app.keepLastComment = prefs.getBoolean("Comment_CheckBox2", true);
    	
		// Slot 0 falls back to the older single "Comment" key, so a value saved under that key
		// still loads when "Comment0" is absent.
		app.comments[0] = prefs.getString("Comment0", prefs.getString("Comment", null));
		app.comments[1] = prefs.getString("Comment1", null);
		app.comments[2] = prefs.getString("Comment2", null);
		app.comments[3] = prefs.getString("Comment3", null);
		app.comments[4] = prefs.getString("Comment4", null);
		app.comments[5] = prefs.getString("Comment5", null);
		app.comments[6] = prefs.getString("Comment6", null);
		app.comments[7] = prefs.getString("Comment7", null);
		app.comments[8] = prefs.getString("Comment8", null);
		app.comments[9] = prefs.getString("Comment9", null);		
    	    	
		app.showLatitude = prefs.getBoolean("Latitude_CheckBox1", true);
    	app.showLongitude = prefs.getBoolean("Longitude_CheckBox1", true);
    	app.showAltitude = prefs.getBoolean("Altitude_CheckBox1", true);
    	app.showAccuracy = prefs.getBoolean("Accuracy_CheckBox1", true);
    	app.showSaveTime = prefs.getBoolean("SaveTime_CheckBox1", true);
    	
    	app.lastPhotoPath=prefs.getString("LastPhotoPath", "NoPhotoYet");
    	  	
    	// cameraId is read from preferences without checking it against cameraCount, so a stored
    	// id must still be valid on this device.
    	app.cameraCount=Camera.getNumberOfCameras();
    	app.cameraId = prefs.getInt("Camera_ID_Spinner1", 0);
    	
    	// Per-camera picture size choices for up to four cameras; -1 is the stored default when no
    	// choice has been saved.
    	app.pictureSizeIndices[0]=prefs.getInt("Camera_SupportedSizes_Spinner1_cid0", -1);
    	app.pictureSizeIndices[1]=prefs.getInt("Camera_SupportedSizes_Spinner1_cid1", -1);
    	app.pictureSizeIndices[2]=prefs.getInt("Camera_SupportedSizes_Spinner1_cid2", -1);    	
    	app.pictureSizeIndices[3]=prefs.getInt("Camera_SupportedSizes_Spinner1_cid3", -1);
    	  	
    	// Same one-shot pattern. The flag forces txtLogPerPhoto for this launch only.
    	if(prefs.getBoolean("TxtFile_CheckBox1", false) == true)
    	{
    		app.txtLogPerPhoto = true;
    		prefs.edit().putBoolean("TxtFile_CheckBox1", false).commit();
    	}
    	else
    	{
    		app.txtLogPerPhoto = prefs.getBoolean("TxtFile_Photo_CheckBox", false);
    	}
    	app.txtLogPerDay = prefs.getBoolean("TxtFile_Day_CheckBox", false);
    	// Same one-shot pattern for txtLogPerMonth.
    	if(prefs.getBoolean("TxtFile_CheckBox2", false) == true)
    	{
    		app.txtLogPerMonth = true;
    		prefs.edit().putBoolean("TxtFile_CheckBox2", false).commit();    		
    	}
    	else
    	{
    		app.txtLogPerMonth = prefs.getBoolean("TxtFile_Month_CheckBox", false);
    	}    	
    	app.csvLogPerPhoto = prefs.getBoolean("CSVFile_Photo_CheckBox", false);
    	app.csvLogPerDay = prefs.getBoolean("CSVFile_Day_CheckBox", false);
    	app.csvLogPerMonth = prefs.getBoolean("CSVFile_Month_CheckBox", false);
    	app.valueCsvLogPerPhoto = prefs.getBoolean("CSVFile2_Photo_CheckBox", false);
    	app.valueCsvLogPerDay = prefs.getBoolean("CSVFile2_Day_CheckBox", false);
    	app.valueCsvLogPerMonth = prefs.getBoolean("CSVFile2_Month_CheckBox", false);
    	
    	    	
    	// When no directory is stored, photos go to DCIM/NoteCam under the external storage root.
    	app.storageDirectory=prefs.getString("UserDefault_StorageDirectory", Environment.getExternalStorageDirectory()+"/DCIM/NoteCam");
    	app.centralPoint = prefs.getInt("CentralPoint_Spinner1", -1);
    	// A value of -1 means the spinner key has never been saved. The older checkbox is then
    	// migrated: shown maps to 4 and hidden to 0. The result is written back so the migration
    	// runs only once.
    	if(app.centralPoint == -1)
    	{
    		app.centralPointShown = prefs.getBoolean("CentralPoint_CheckBox1", false);
    		if(app.centralPointShown)
    		{
    			app.centralPoint = 4;
    		} 
    		else 
    		{
    			app.centralPoint = 0;
    		}
    		prefs.edit().putInt("CentralPoint_Spinner1", app.centralPoint).commit();
    	}
    	app.playShutterSound= prefs.getBoolean("PictureSound_CheckBox1", true);
                
    	app.flashModeIndices[0]=prefs.getInt("Camera_SupportedFlashModes_Spinner1_cid0", -1);
    	app.flashModeIndices[1]=prefs.getInt("Camera_SupportedFlashModes_Spinner1_cid1", -1);
    	app.flashModeIndices[2]=prefs.getInt("Camera_SupportedFlashModes_Spinner1_cid2", -1);
    	app.flashModeIndices[3]=prefs.getInt("Camera_SupportedFlashModes_Spinner1_cid3", -1);
   
    	// Stored flash indices above 1 are clamped to 1; -1, 0 and 1 pass through unchanged, so
    	// the first two flash modes are the only stored choices kept.
    	for(int i=0; i<4; i++)
    	{ 
    		if(app.flashModeIndices[i]>1)
    		{
    			app.flashModeIndices[i]=1;
    		}
    	}
    	
    	app.screenOrientationMode=prefs.getInt("Orientation_No_Spinner", 1);
    	app.rotationBugFix=prefs.getBoolean("Orientation_RotationBug_CheckBox", false);
    	app.uploadRotationBug=prefs.getBoolean("UploadOrientationRotationBug_bool", true);
    	
    	app.textColor = prefs.getInt("Text_Color",0); 	
    	app.textTransparency = prefs.getInt("Text_Transparency", 10);
    	app.textStyle = prefs.getInt("Text_Style", 0);	
    	app.textFontFamily = prefs.getInt("Text_FontFamily", 0);
    	app.textSize = prefs.getInt("Text_Size", 5);
    	app.backgroundColor = prefs.getInt("Background_Color", 4);	
    	app.backgroundTransparency = prefs.getInt("Background_Transparency", 5);	
    	app.backgroundWidth = prefs.getInt("Background_Width", 5);		
    	app.backgroundHeight = prefs.getInt("Background_Height", 0);
    	
		// Same one-time migration as the central point: a missing value (-1) is derived from the
		// older boolean, true to 1 and false to 0, and then saved.
		app.textOnCameraPreview = prefs.getInt("Text_CameraPreview", -1);
		if(app.textOnCameraPreview == -1)
		{
			if (prefs.getBoolean("Text_UsingFontOnScreen", false) == true)
			{
				app.textOnCameraPreview = 1;
			}
			else
			{
				app.textOnCameraPreview = 0;
			}
			prefs.edit().putInt("Text_CameraPreview", app.textOnCameraPreview).commit();
		}
    	
    	app.watermarkType = prefs.getInt("Watermark_Type", 0);	
    	app.watermarkTransparency = prefs.getInt("Watermark_Transparency", 4);	
    	app.watermarkLocation = prefs.getInt("Watermark_Location", 8);
    	app.watermarkText = prefs.getString("Watermark_Text_Content", "Watermark");
    	
    	app.watermarkTextColor = prefs.getInt("Watermark_Text_Color", 6);
    	app.watermarkTextStyle = prefs.getInt("Watermark_Text_Style", 0);	
    	app.watermarkTextFontFamily = prefs.getInt("Watermark_Text_FontFamily", 2);
    	app.watermarkTextSize = prefs.getInt("Watermark_Text_Size", 5);	
    	   	
    	app.defaultFontSize = prefs.getInt("Display_FontSize", 12);
    	// A stored density of 0 means none was saved, so the live display density is used. It is
    	// not written back here.
    	app.scale = prefs.getFloat("Screen_Density", 0);    	
    	if(app.scale == 0)
    	{
    		DisplayMetrics  dm = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		    app.scale = dm.density;
    	}
    	
    	// Without a stored value, the diagonal in inches comes from pixel counts over densityDpi.
    	// For example, 1080×1920 at 480 dpi gives 2.25 and 4.0, and sqrt(5.0625+16) ≈ 4.59. The
    	// result is kept in memory only.
    	app.screenSize= prefs.getFloat("Screen_Size", 0);
    	if(app.screenSize == 0)
    	{
	    	DisplayMetrics  dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			int w_screen = dm.widthPixels;
			int h_screen = dm.heightPixels;
			int dens=dm.densityDpi;
			double wi=(double)w_screen/(double)dens;
			double hi=(double)h_screen/(double)dens;
			double x = Math.pow(wi,2);
			double y = Math.pow(hi,2);
			app.screenSize = (float) Math.sqrt(x+y);				
    	}
    	
    	app.unitFormat = prefs.getInt("Unit_Format_Spinner1", 0);
    	app.gpsFormat = prefs.getInt("GPS_Format_Spinner1", 0);   	
    	
	 	// Computed once from the heap class and then stored. For example, a memory class of 64
	 	// gives (64-15)×174762.67 ≈ 8563370.83, which truncates to 8563370.
	 	app.maxPixelCount = prefs.getInt("Picture_Proposed_Limit", -1);
	 	if(app. maxPixelCount == -1)
	 	{
		 	ActivityManager activityManager =  (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			app.maxPixelCount = (int)((activityManager.getMemoryClass()-15) * 174762.67);
			prefs.edit().putInt("Picture_Proposed_Limit", app.maxPixelCount).commit();
	 	}
		// A missing key (-1) triggers recording the package versionCode and the brand check below.
		// If the package lookup fails, the key stays unset and both are tried again on the next
		// load.
		app.installVersionCode = prefs.getInt("InstallSDKVersion", -1); 
		if (app.installVersionCode ==-1)
		{
			int installSDKVersion = 0;
			try
			{ 
				PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				installSDKVersion = info.versionCode;
				app.installVersionCode = installSDKVersion;
				prefs.edit().putInt("InstallSDKVersion", app.installVersionCode).commit();
			}
			catch(PackageManager.NameNotFoundException e)
			{}
			
			// Brand checks run only on that first run. "samsung" and "Sony" match whole and ignore
			// case; "P02" and "ASUS_T00" match as case-sensitive substrings. A match sets
			// rotationBugFix and stores it.
			String brand = Build.BRAND;
			if(brand.equalsIgnoreCase("samsung")
			    	|| brand.equalsIgnoreCase("Sony")
			    	|| brand.indexOf("P02") !=-1
			    	|| brand.indexOf("ASUS_T00") !=-1	)
			{
				app.rotationBugFix = true;
				prefs.edit().putBoolean("Orientation_RotationBug_CheckBox", true).commit();
			}	
		}
		
	    // The countdown resets to 0 on each load unless the user chose to keep it, in which case
	    // the stored value returns.
	    app.keepCountDownStatus = prefs.getBoolean("KeepCountDownStatus", false);
	    if (!app.keepCountDownStatus)
	    {
	    	app.countDownTimer = 0;
	    }
	    else
	    {
	    	app.countDownTimer = prefs.getInt("CountDownTimer", 0);
	    }     	
			
		// Picks a default time format only when none is stored, and the choice is not saved here.
		// The country code is checked before the language. For example, country "US" gives 4,
		// country "DE" with language "de" gives 5, and an empty country with language "ja" gives
		// 3.
		app.saveTimeFormat = prefs.getInt("SaveTime_Format_Spinner1", -1);
		if(app.saveTimeFormat == -1)
		{
			String country = getResources().getConfiguration().locale.getCountry();
	        String language = Locale.getDefault().getLanguage();
	        
			if(country.equals("US")
					|| country.equals("BZ"))
			{
				app.saveTimeFormat = 4;
			}
			else if(country.equals("CN")
	            	|| country.equals("TW")
	            	|| country.equals("HK")
	            	|| country.equals("JP")
	            	|| country.equals("KR")
	            	|| country.equals("KP")
	            	|| country.equals("HU")
	            	|| country.equals("IR")
	            	|| country.equals("LT")
	            	|| country.equals("MN")	            	
	            	)
			{
				app.saveTimeFormat = 3;
			}
	            else if(language.equals("zh")		            	
		            	|| language.equals("ja") //日文 
		            	|| language.equals("ko") //韩文
		            	|| language.equals("hu") //匈牙利文
		            	|| language.equals("lt") //立陶宛文
		            	|| language.equals("mn") //蒙古文
		            	)
			{
				app.saveTimeFormat = 3;
			}
			else
			{
				app.saveTimeFormat = 5;
			}
		}

		app.useGpsTime = prefs.getBoolean("SaveTime_UseGPSTime_CheckBox", false);		
		app.saveOriginal = prefs.getBoolean("OrigionalFile_CheckBox1", false);
    }
	
    /**
     * Writes back only the comment toggles and texts, the overlay toggles, the last photo path,
     * the camera id and the per-camera flash indices. Every other setting loaded above is left as
     * it is in preferences.
     */
    private void saveSettings()
    {
    	SharedPreferences sp = this.getSharedPreferences("UserDefault",Context.MODE_PRIVATE);
		sp.edit()		
			  			.putBoolean("Comment_CheckBox1", app.showComment)	
			  			.putBoolean("Comment_Title_CheckBox1", app.showNoteLabel)	
			  			.putBoolean("Comment_CheckBox2", app.keepLastComment)	
			  			
			  			.putString("Comment0", app.comments[0])
			  			.putString("Comment1", app.comments[1])
						.putString("Comment2", app.comments[2])
						.putString("Comment3", app.comments[3])
						.putString("Comment4", app.comments[4])
						.putString("Comment5", app.comments[5])		
						.putString("Comment6", app.comments[6])		
						.putString("Comment7", app.comments[7])		
						.putString("Comment8", app.comments[8])	
						.putString("Comment9", app.comments[9])
    			  			
		.putBoolean("Latitude_CheckBox1", app.showLatitude)	
		.putBoolean("Longitude_CheckBox1", app.showLongitude)	
		.putBoolean("Altitude_CheckBox1", app.showAltitude)	
		.putBoolean("Accuracy_CheckBox1", app.showAccuracy)		
		.putBoolean("SaveTime_CheckBox1", app.showSaveTime)
		.putString("LastPhotoPath", app.lastPhotoPath)
				
		.putInt("Camera_ID_Spinner1", app.cameraId)	

		.putInt("Camera_SupportedFlashModes_Spinner1_cid0", app.flashModeIndices[0])
		.putInt("Camera_SupportedFlashModes_Spinner1_cid1", app.flashModeIndices[1])	
		.putInt("Camera_SupportedFlashModes_Spinner1_cid2", app.flashModeIndices[2])	
		.putInt("Camera_SupportedFlashModes_Spinner1_cid3", app.flashModeIndices[3])
		.commit();
    }
	
    /**
     * Plays only when shutter sound is enabled; each call creates a separate player, so quick
     * repeats can overlap.
     */
    private void playBeep() 
    {
    	if(app.playShutterSound)
		{ 	
			final MediaPlayer shootMP = MediaPlayer.create(getApplicationContext(), R.raw.beep);
			// Each beep gets its own player, released once it has played.
			shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer player) { player.release(); }
			});
			shootMP.start();
		}	    	
    }

    /**
     * Hides the button when the camera reports no flash modes or fewer than two, because there is
     * nothing to cycle; otherwise it shows the button and refreshes its icon.
     */
    final void refreshFlashButton()
    {    	
    	if(app.flashModes==null)
    	{
    		flashButton.setImageResource(R.drawable.unknown);
			flashButton.setVisibility(View.INVISIBLE);
    	}
    	else if(2>app.flashModes.length)
    	{
	    	flashButton.setImageResource(R.drawable.unknown);  
	    	flashButton.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
        	setFlashIcon();
        	flashButton.setVisibility(View.VISIBLE); 
    	}    	
    }

	/**
	 * Requires flashModes to be non-null and the current camera's index to fall within it. Any
	 * mode string other than the five known ones gets the "unknown" icon.
	 */
	final void setFlashIcon()
	{
		if (app.flashModes[app.flashModeIndices[app.cameraId]].equals("off")) 
		{
			flashButton.setImageResource(R.drawable.flash_off);
		} 
		else if (app.flashModes[app.flashModeIndices[app.cameraId]].equals("auto")) 
		{
			flashButton.setImageResource(R.drawable.flash_auto);
		} 
		else if (app.flashModes[app.flashModeIndices[app.cameraId]].equals("on")) 
		{
			flashButton.setImageResource(R.drawable.flash_on);
		} 
		else if (app.flashModes[app.flashModeIndices[app.cameraId]].equals("torch")) 
		{
			flashButton.setImageResource(R.drawable.flash_torch);
		}
		else if (app.flashModes[app.flashModeIndices[app.cameraId]].equals("red-eye")) 
		{
			flashButton.setImageResource(R.drawable.flash_redeye);
		}
		else 
		{
			flashButton.setImageResource(R.drawable.unknown);
		}
			
		// The icon change and the camera's flash setting are kept in step by applying the mode on
		// every icon update.
		cameraPreview.applyFlashMode();
 	}	      
    
    @Override
    public void onLocationChanged(Location location) 
    {
    	// Every fix goes straight to the overlay, which holds the current location for stamping.
    	surfaceView.setLocation(location);
    }
    
    @Override
    public void onProviderDisabled(String provider) 
    {
    
    }

    @Override
    public void onProviderEnabled(String provider) 
    {
    
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
    
    }
	
    /**
     * Acts only in automatic orientation mode (screenOrientationMode 0), with a camera open and a
     * rotation pending. It restarts the preview with the new rotation and then locks the activity
     * to the matching orientation. The flag is cleared afterwards, so each pending rotation is
     * applied once.
     */
    public final void updateOrientation()
    {
        if((camera != null) && (0 == app.screenOrientationMode) && (-1!=pendingOrientation) && orientationPending)
        {
            cameraPreview.screenRotation = pendingOrientation;
            cameraPreview.restartPreview();
    		
            if (orientationMode == 2) // Landscape
            {
                // On a landscape-natural device the degrees are offset by a quarter turn from the
                // portrait table. For example, 90 maps to reverse portrait here but to landscape
                // on a portrait-natural device.
                if (pendingOrientation==0)
                {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else if (pendingOrientation==90)
                {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                else if (pendingOrientation==180)
                {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                else if (pendingOrientation==270)
                {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            else // orientationMode==1 // Portrait
            {
                if (pendingOrientation==0)
                {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (pendingOrientation==90)
                {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else if (pendingOrientation==180)
                {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                else if (pendingOrientation==270)
                {
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
            
            orientationPending=false;
        }
    }

    /**
     * Needs at least 1000 ms since the last accepted click. It disables the shutter, so a second
     * start cannot overlap; the countdown timer is then expected to take the photo. It returns
     * true whenever the time gap passes, even if the shutter was already busy.
     */
    public final boolean startCountdownCapture()
    {
    	boolean handled = false;
    	if(SystemClock.elapsedRealtime() - lastClickTime >= 1000)
    	{
    		lastClickTime = SystemClock.elapsedRealtime();
    		if(shutterButton.isClickable())
    		{
    			shutterButton.setClickable(false);
    			// Values of 1000 or more show the countdown text and beep first. The timer always
    			// gets countDownTimer + 100.
    			if(app.countDownTimer >= 1000)
    			{
    				countdownText.setVisibility(View.VISIBLE);
    				playBeep();
    			}
    			// The extra 100 ms gives a zero setting a short delay too; a setting of 3000 runs
    			// for 3100 ms with the text shown, and 0 runs for 100 ms with no text.
    			new CaptureCountdownTimer(this, app.countDownTimer + 100).start();
    		}
    		handled = true;
    	}
    	return handled;
    }

    /**
     * Returns false when throttled or while a capture is running. Otherwise the camera id wraps
     * through all cameras, for example id 1 of 2 becomes 0, and the camera is reopened and the
     * preview restarted. The flash button is refreshed because flash support differs per camera.
     * With a single camera the same camera is reopened.
     */
    public final boolean switchCamera()
    {
    	boolean handled = true;
    	if(SystemClock.elapsedRealtime() - lastClickTime >= 1000 && shutterButton.isClickable())
    	{
    		lastClickTime = SystemClock.elapsedRealtime();
    		if(switchCameraButton.isClickable() && shutterButton.isClickable())
    		{
    			switchCameraButton.setClickable(false);
    			if(app.cameraCount >= 2)
    			{
    				if(app.cameraId >= app.cameraCount - 1)
    				{
    					app.cameraId = 0;
    				}
    				else
    				{
    					app.cameraId++;
    				}
    			}
    			cameraPreview.reopenCamera();
    			cameraPreview.camera.startPreview();
    			refreshFlashButton();
    			switchCameraButton.setClickable(true);
    		}
    	}
    	else
    	{
    		handled = false;
    	}
    	return handled;
    }

    /**
     * Saves the settings and then ends the process with System.exit, so the onPause bookkeeping
     * after this point does not run. It does nothing and returns false when throttled or while a
     * capture is running.
     */
    public final boolean exitApp()
    {
    	boolean handled = true;
    	if(SystemClock.elapsedRealtime() - lastClickTime >= 1000 && shutterButton.isClickable())
    	{
    		Toast.makeText(getApplicationContext(), R.string.Close_APP, Toast.LENGTH_LONG).show();
    		saveSettings();
    		System.exit(0);
    	}
    	else
    	{
    		handled = false;
    	}
    	return handled;
    }
   
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The Application object is cast to GlobalVariable, so the manifest must name that class
		// as the application.
		app = (GlobalVariable)getApplicationContext();
		int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		
        Configuration config = getResources().getConfiguration();
        // Detects the natural orientation: a landscape configuration at rotation 0 or 180, or a
        // portrait one at 90 or 270, means the device's natural orientation is landscape.
        orientationMode = 1; // Assume portrait  //1=portrait,2=landscape
        if (    ((rotation==Surface.ROTATION_0 || rotation==Surface.ROTATION_180)
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            ||  ((rotation==Surface.ROTATION_90 || rotation==Surface.ROTATION_270)
                && config.orientation == Configuration.ORIENTATION_PORTRAIT)) 
        {
        	orientationMode = 2;// Set to landscape
        }    
        
        orientationListener = new ActivityOrientationListener(this, this);
       
        // Keeps the screen on; the timer object receives this activity and is started once per
        // creation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   	ScreenOnTimer localTimer = new ScreenOnTimer(this);
	   	localTimer.start();
	   	
        // Below API 23 permissions are granted at install, so location and settings start at once.
        if(Build.VERSION.SDK_INT >= 23) 
        { 
        	List<String> checkList = new ArrayList<>();
        	List<String> permissionList= new ArrayList<>();
            
        	if(collectPermission(checkList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
            	permissionList.add(getString(R.string.Msg_Permission_Storage)); 
            }

        	if(collectPermission(checkList, android.Manifest.permission.CAMERA))
            {
            	permissionList.add(getString(R.string.Msg_Permission_Camera));
            }
            if(collectPermission(checkList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            {
            	permissionList.add(getString(R.string.Msg_Permission_GPS));
            }
        	if(collectPermission(checkList, android.Manifest.permission.ACCESS_COARSE_LOCATION))
            {
            	permissionList.add(getString(R.string.Msg_Permission_AGPS));
            }
    	
        	// If any missing permission needs a rationale, a dialog lists the localized names and
        	// its button leads to the request; otherwise the missing ones are requested directly.
        	// In both cases location and settings wait for onRequestPermissionsResult.
        	if(checkList.size()>0)
        	{
        		if(permissionList.size()>0) 
                {                	
                	// For example, with storage and camera needing a rationale, the message is the
                	// declaration text followed by "storage, camera" in their localized forms.
                	String msg=getString(R.string.Msg_Permission_Declare)+permissionList.get(0);
                	for (int i=1; i<permissionList.size(); ++i) 
                	{
                		msg += ", "+permissionList.get(i);
                	}
                	
                	PermissionRequestClickListener listenr = new PermissionRequestClickListener(this, checkList);
                	new AlertDialog.Builder(this)
                	.setMessage(msg)
                	.setPositiveButton(R.string.Submit_Close, listenr)          	
                	.setCancelable(false)
                	.create().show();                	
                }
                else
                {
                	String permissionToRequest[] = new String[checkList.size()];
                	for(int c = 0; c<checkList.size(); ++c)
                	{
                		permissionToRequest[c] = checkList.get(c);
                	}
                	requestPermissions(permissionToRequest, permisionRequestCode);   	
                }
        	}
        	else
        	{
        		permissionsGranted = true;
        		startLocationUpdates();
            	loadSettings();
        	}           	
        }
        else
        {
        	permissionsGranted = true;
        	startLocationUpdates();
        	loadSettings();
        }      
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // When the controller's closed flag is true, no key is consumed and the system handles
	    // every key. dialogController is only assigned in onResume after a camera opens, so this
	    // needs a camera to have opened.
	    if(dialogController.closed)
	    {        
	        return false;
	    }	    
	   	// The volume, camera, media-next, media-previous and headset keys all start the same
	   	// throttled countdown capture and consume the event.
	   	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
        	startCountdownCapture();
        	return true;
        }
   		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
   		{
   			startCountdownCapture();
			return true;  
		}
		else if(keyCode == KeyEvent.KEYCODE_CAMERA)
		{
			startCountdownCapture();	  
	   	  	return true;
	   	}
		else if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
		{
			startCountdownCapture();	  
	   	  	return true;
	   	}
    	else if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
		{
			startCountdownCapture();	  
	   	  	return true;
	   	}
    	else if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
		{
			startCountdownCapture();	  
	   	  	return true;
	   	}
    	else if(keyCode == KeyEvent.KEYCODE_BACK)
		{	  
    		// The event is consumed even when exitApp is throttled and does nothing, so Back never
    		// reaches the default handler.
    		exitApp();
    		return true;
	   	}

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Every event returns true, so the activity receives the whole gesture stream from down to
		// up.
		int action = event.getAction();
	    switch (action & MotionEvent.ACTION_MASK) 
		{
	    	case MotionEvent.ACTION_DOWN:
	    		pointerCount = 1;
        	    downX = event.getX();
        	    downY = event.getY();
	    		break;
	    	case MotionEvent.ACTION_POINTER_DOWN:
	        	  pointerCount ++;
	        	  // A second finger turns the gesture into a pinch: the tap is cancelled and the
	        	  // starting spacing is recorded for the zoom steps.
	        	  tapPending = false;
	        	  pinchSpacing = pointerSpacing(event);
	        	  break;        	
	    	case MotionEvent.ACTION_POINTER_UP:
	        	  pointerCount --;        	   	  
	        	  break;   
	    	case MotionEvent.ACTION_UP:
	    		 // A clean tap moves the focus marker, hides it again 2 s later and maps the touch
	    		 // to a 0–1 focus point. A pinch that showed the zoom text instead schedules that
	    		 // text to be hidden after 2 s.
	    		 if(tapPending)
	    		 {
	            	if(cameraPreview.supportsAutoFocus())
		   			{
	            		playBeep(); // Beep to indicate touch is accepted.
	            		
	                    // The marker is centred on the touch by shifting it half of a 48 dp box;
	                    // for example, a scale of 2.0 moves it 48 px left and up.
	                    focusTarget.setX(downX-24*app.scale);
	                    focusTarget.setY(downY-24*app.scale);
	                    focusTarget.setVisibility(View.VISIBLE);
	                    new Handler().postDelayed(new HideFocusTargetRunnable(this), 2000);
	            		int screenOrientation = this.getRequestedOrientation(); 
	            		int previewWidth = cameraPreview.getWidth();
	            		int previewHeight = cameraPreview.getHeight();
	            		boolean frontCamera = false;
	                    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
	                    android.hardware.Camera.getCameraInfo(app.cameraId, info);
	                    if (info.facing==android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
	                    {
		            	    frontCamera = true;
	                    }
		    	               
	            	    // Maps screen coordinates into the sensor's frame, which differs by
	            	    // orientation, and mirrors them for the front camera. For example, the
	            	    // back camera in portrait with a 1080×1920 preview and a tap at (270, 480)
	            	    // gives focusX 480/1920 = 0.25 and focusY (1080-270)/1080 = 0.75.
	            	    if (frontCamera)
	        	    	{
	            	    	if (screenOrientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
	            	    	{
	            	    		focusX = (float)(previewHeight-downY)/previewHeight; // Convert to a scale of 0.0 to 1.0
	            	    		focusY = (float)(previewWidth-downX)/previewWidth;
	            	    	}
	        		        else if (screenOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	        		        {
	                    		focusX = (float)(previewWidth-downX)/previewWidth; // Convert to a scale of 0.0 to 1.0
	                    		focusY = (float)(downY)/previewHeight;
	        		        }
	        		        else if (screenOrientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
	        		        {
	                    		focusX = (float)(downY)/previewHeight; // Swap height & weight
	                    		focusY = (float)(downX)/previewWidth;
	        		        }
	        		        else if (screenOrientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
	        		        {
	                    		focusX = (float)(downX)/previewWidth; // Convert to a scale of 0.0 to 1.0
	                    		focusY = (float)(previewHeight-downY)/previewHeight;
	        		        }
	        	    	}
	        		    else
	        		    {
	        		        if (screenOrientation==android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
	        		        {
	                    		focusX = (float)(downY)/previewHeight; // Swap height & weight
	                    		focusY = (float)(previewWidth-downX)/previewWidth;
	        		        }
	        		        else if (screenOrientation==android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
	        		        {
	                    		focusX = (float)(downX)/previewWidth; // Convert to a scale of 0.0 to 1.0
	                    		focusY = (float)(downY)/previewHeight;
	        		        }
	        		        else if (screenOrientation==android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
	        		        {
	                    		focusX = (float)(previewHeight-downY)/previewHeight; // Convert to a scale of 0.0 to 1.0
	                    		focusY = (float)(downX)/previewWidth;
	        		        }
	        		        else if (screenOrientation==android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
	        		        {
	                    		focusX = (float)(previewWidth-downX)/previewWidth; // Convert to a scale of 0.0 to 1.0
	                    		focusY = (float)(previewHeight-downY)/previewHeight;
	        		        }        		                    		
	        		    }

		                // Orientations outside the four fixed ones match no branch, so the
		                // previous focusX and focusY are used again.
		                cameraPreview.autoFocusAt(focusX,focusY);
		   			}	            	
	    		 }
	    		 else
	    			 if(zoomText.getVisibility()==View.VISIBLE)
	    			 {
	    				 new Handler().postDelayed(new HideZoomTextRunnable(this), 2000);
	    			 }
	    		 
	    		 // Resets the gesture state so the next touch starts as a possible tap.
	    		 pointerCount = 0;	
	    		 tapPending = true;
	    		 break;
	      	case MotionEvent.ACTION_MOVE:
	      		if(pointerCount >= 2 && cameraPreview.zoomSupported)
	        	{
	      			if(zoomText.getVisibility()!= View.VISIBLE)
	      			{
	      				zoomText.setVisibility(View.VISIBLE);
	      			}
	      			
	          		float newDist = pointerSpacing(event);
	                // A dead zone of ±1 pixel in spacing ignores jitter; each applied step resets
	                // the baseline, so zoom follows the change since the last step.
	                if (newDist > pinchSpacing+1) // zoom in
	                {               	
	                	float scale = newDist / pinchSpacing;
	                    if (cameraPreview.targetZoom < cameraPreview.maxZoom) 
	                    {
	                        // The +1 lets zoom grow from level 0. For example, level 10 with a
	                        // spacing ratio of 1.2 gives (int)(1.2×11) = 13, which is capped at
	                        // maxZoom.
	                        cameraPreview.targetZoom = (int) (scale*(cameraPreview.targetZoom + 1));	                        
	                        if (cameraPreview.targetZoom > cameraPreview.maxZoom)                            
	                        {
	                        	cameraPreview.targetZoom = cameraPreview.maxZoom;	                              
	                        }
	                        
	                        // The text turns red from about two thirds of maxZoom upward; with
	                        // maxZoom 30 the threshold is 20.1, so level 21 shows red.
	                        if (cameraPreview.targetZoom < (cameraPreview.maxZoom * 0.67))
	                        {
	                        	zoomText.setTextColor(Color.WHITE);
	                        }
	                    	else
	                    	{
	                    		zoomText.setTextColor(Color.RED);
	                    	}
		                	               	
	                        float magnification = cameraPreview.setZoom(cameraPreview.targetZoom);
	                        if(magnification>=0.0f)
	                        {
	                        	// A negative return means no magnification is reported, so the
	                        	// text is left as it was. Otherwise the value is rounded to one
	                        	// decimal: 2.345 becomes round(23.45)/10 = 2.3, shown as "⊕2.3x".
	                        	zoomText.setText("⊕"+Math.round(magnification*10)/10f+"x");
	                        }
	                    }                    
	                    
	                    pinchSpacing=newDist;
	                }
	                else if (newDist < pinchSpacing-1) // zoom out
	                {
	                	float scale = newDist / pinchSpacing;
	                    if (cameraPreview.targetZoom > cameraPreview.zoomIndex) 
	                    {
	                        // Zooming out scales the level directly and floors it at zoomIndex;
	                        // for example, level 10 with a ratio of 0.8 gives 8.
	                        cameraPreview.targetZoom = (int) (scale*cameraPreview.targetZoom);
	                        if (cameraPreview.targetZoom < cameraPreview.zoomIndex)
	                        {
	                        	cameraPreview.targetZoom = cameraPreview.zoomIndex;	                        	
	                        }
	                        
	                        if (cameraPreview.targetZoom < (cameraPreview.maxZoom * 0.67))
	                        {
	                        	zoomText.setTextColor(Color.WHITE);
	                        }
	                    	else
	                    	{
	                    		zoomText.setTextColor(Color.RED);
	                    	}
	                    	
	                        float magnification = cameraPreview.setZoom(cameraPreview.targetZoom);
	                        if(magnification>=0.0f)
	                        {
	                        	zoomText.setText("⊕"+Math.round(magnification*10)/10f+"x");
	                        }
	                    }
	                    
	                    pinchSpacing=newDist;
	                }
	                
	        	}
	        	else
	        	{
	           	 if(tapPending) // Something is moving, so it's not a tap any more.
	        		 {
	           		 float dx, dy;
	           		 float x=event.getX();
	           		 float y=event.getY();
	           		 dx=x-downX;
	           		 dy=y-downY;
	    	         // A tap ends once the finger moves more than 5 px by the sum of the x and y
	    	         // distances; for example, a 3 px and 3 px move gives 6 and cancels it.
	    	         if(Math.abs(dx)+Math.abs(dy)>5.0f)
	    	         {
	    	        	 downX=x;
	    	        	 downY=y;
	    	        	 tapPending=false;
	    	         }
	        		 }	        	 	
	        	 }	           
	          	break;
	    }

	    return true;
	}
   
	@Override
	public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults)
	{
		switch(requestCode)
		{
        case permisionRequestCode:
        {
        	// Every permission starts as granted and only the returned results overwrite it. A
        	// permission missing from the result arrays, because it was already held, therefore
        	// counts as granted.
        	Map<String,Integer> perms= new HashMap<String, Integer>();
        	perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        	perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        	perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
        	perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);

            for (int ii = 0;ii<permissions.length;ii++)
            {
                perms.put(permissions[ii], grantResults[ii]);
            }
            
            if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            	&& perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            	&& perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {	
            	permissionsGranted = true;
            	startLocationUpdates(); 	
            	loadSettings();
            }
            else
            {
            	// Any denial leaves the app without camera or location setup and shows a dialog
            	// that cannot be cancelled; its only button goes to ExitClickListener.
            	permissionsGranted = false;
            	ResourceHolder res = new ResourceHolder(getApplicationContext());
            	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            	dialog.setCancelable(false);
            	dialog.setTitle(res.resources.getString(R.string.Msg_Permission_Denied_Title));
            	dialog.setMessage(res.resources.getString(R.string.Msg_Permission_Denied_Description));
            	dialog.setPositiveButton(res.resources.getString(R.string.Submit_Close), new ExitClickListener(res));
            	dialog.create().show();
            }
            break;
        }
		default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}	
	}
	
	@Override
	protected void onPause() 
	{				
		super.onPause();
		
		if(permissionsGranted)
		{
			// Updates stop while the screen is away; onResume asks for them again.
			locationManager.removeUpdates(locationListener);
			// No overlay exists when the camera could not be opened and onResume finished early.
			if(surfaceView != null)
				surfaceView.running = false;
	        if (orientationListener.canDetectOrientation() && 0==app.screenOrientationMode)
	            orientationListener.disable();
	        // Releases the camera so other apps can use it while paused; the null assignment makes
	        // onResume build a new preview.
	        if(cameraPreview!=null)
	        {
		        cameraPreview.release();
		        cameraPreview = null;
	        }
	        // Settings are saved on every pause, so the comments and camera choice survive even if
	        // the process is later killed.
	        saveSettings();
		} 
		paused=true;
	}

	@Override
	protected void onResume() 
	{		
		super.onResume();
		// Clears any rotation left over from before the pause, so a stale value cannot be applied
		// to the new preview.
		pendingOrientation = -1;
		
		if(permissionsGranted)
		{
			// Resumes the updates that onPause removed, using the listener created in
			// startLocationUpdates.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		    // Version expiration check.
		   	Calendar lCDateTime= Calendar.getInstance();
		   	int year = lCDateTime.get(Calendar.YEAR);
		   	if(year > 2019)
		   	{
		   		VersionExpiredDialog Dialog=new VersionExpiredDialog( getApplicationContext());
		   		Dialog.showVersionExpiredDialog(this);
		   	} 
	
	        // The orientation listener runs only in automatic orientation mode (0); in any fixed
	        // mode it is turned off.
	        if (orientationListener.canDetectOrientation())
	        {
	            if (0==app.screenOrientationMode)
	            {
	                orientationListener.enable();
	            }
	            else
	            {
	                orientationListener.disable();
	            }
	        }
	        
            camera = openCamera();
            if(camera != null)
            { 
            	// The whole screen is built in code on each resume. Buttons are sized in dp
            	// through app.scale; for example, 55 dp at a scale of 2.0 gives 110 px. The exit,
            	// menu, switch and flash buttons form a 2×2 grid in the bottom-right corner with
            	// 10 and 70 dp offsets, and the shutter sits above them at 130 dp.
            	rootLayout = new FrameLayout(this);
            	rootLayout.setLayoutParams(new WindowManager.LayoutParams(
			            WindowManager.LayoutParams.MATCH_PARENT,
			            WindowManager.LayoutParams.MATCH_PARENT));
			          
            	cameraPreview = new CameraPreview(this, camera, this);
            	rootLayout.addView(cameraPreview);
		      
            	surfaceView =  new GeotagSettings(this, this);       			   
            	// The overlay is drawn above the preview surface; without this, the preview
            	// surface could cover the drawn text.
            	surfaceView.setZOrderOnTop(true);  
            	surfaceView.running = true;
            	rootLayout.addView(surfaceView);
		      
            	ImageButton exitApp = new ImageButton(this);
            	exitApp.setImageResource(R.drawable.exit);		        		
            	FrameLayout.LayoutParams exitAppParam = new FrameLayout.LayoutParams((int)(55*app.scale),(int)(55*app.scale));
            	exitAppParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            	exitAppParam.setMargins(0, 0, (int)(10*app.scale), (int)(10*app.scale)); //left, top, right, bottom
            	rootLayout.addView(exitApp, exitAppParam);
		      
            	ImageButton menuButton = new ImageButton(this);				
            	menuButton.setImageResource(R.drawable.setting);		        		
            	FrameLayout.LayoutParams MenuButtonParam = new FrameLayout.LayoutParams((int)(55*app.scale),(int)(55*app.scale));
            	MenuButtonParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            	MenuButtonParam.setMargins(0, 0, (int)(70*app.scale), (int)(10*app.scale)); //left, top, right, bottom
            	rootLayout.addView(menuButton, MenuButtonParam);		        							       		
		
            	switchCameraButton = new ImageButton(this);				
            	switchCameraButton.setImageResource(R.drawable.switch_camera);			
            	if(app.cameraCount < 2) 
            	{
            		switchCameraButton.setVisibility(View.INVISIBLE);
            	} 
            	else 
            	{
            		switchCameraButton.setVisibility(View.VISIBLE);
            	}		        		
                FrameLayout.LayoutParams switchCameraParam = new FrameLayout.LayoutParams((int)(55*app.scale),(int)(55*app.scale));
            	switchCameraParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;		
            	switchCameraParam.setMargins(0, 0, (int)(10*app.scale), (int)(70*app.scale));
            	rootLayout.addView(switchCameraButton, switchCameraParam);
		      
		        flashButton = new ImageButton(this);				
		        // refreshFlashButton reaches cameraPreview through setFlashIcon, so the preview
		        // must already exist at this point.
		        refreshFlashButton();
		        	FrameLayout.LayoutParams flashParam = new FrameLayout.LayoutParams((int)(55*app.scale),(int)(55*app.scale));
		        flashParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;		
		        flashParam.setMargins(0, 0, (int)(70*app.scale),(int)(70*app.scale));
		        rootLayout.addView(flashButton, flashParam);
		      
		        shutterButton = new ImageButton(this);
	            shutterButton.setBackgroundColor(Color.argb(160,255,255,255));      
	            shutterButton.setImageResource(R.drawable.takepic);
	            FrameLayout.LayoutParams shutterParam = new FrameLayout.LayoutParams((int)(105*app.scale),(int)(55*app.scale));
	            shutterParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
	            shutterParam.setMargins(0, 0, (int)(15*app.scale),(int)(130*app.scale));
	            rootLayout.addView(shutterButton, shutterParam);
		      
		        thumbnailButton = new ImageButton(this);			        
		        // The thumbnail is read from ".thumbnail.png" in the directory held in
		        // app.storageDirectory, and only if the file exists.
		        String filename = app.storageDirectory+"/.thumbnail.png";
		        final File imgFile = new  File(filename);
		        if(imgFile.exists())
		        {
		    		// A file that exists but cannot be decoded leaves the button without an image.
		    		Bitmap thumbnailBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    		thumbnailButton.setImageBitmap(thumbnailBitmap);
	            }
		        FrameLayout.LayoutParams thumbnailParam = new FrameLayout.LayoutParams((int)(50*app.scale),(int)(50*app.scale));
		        thumbnailParam.gravity = Gravity.TOP | Gravity.RIGHT;
		        thumbnailParam.setMargins(10,10,10,(int)(10*app.scale));
		        rootLayout.addView(thumbnailButton, thumbnailParam);
		        
		        zoomText = new TextView(this);
		        zoomText.setTextColor(Color.WHITE);
		        zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		        zoomText.setGravity(Gravity.RIGHT);
		        FrameLayout.LayoutParams zoomTextParam = new FrameLayout.LayoutParams((int)(70*app.scale), (int)(100*app.scale));
		        zoomTextParam.gravity = Gravity.TOP | Gravity.RIGHT;
		        zoomTextParam.setMargins(0,(int)(60*app.scale),(int)(10*app.scale),0);
		      	rootLayout.addView(zoomText, zoomTextParam);
		      	
		      	focusTarget = new ImageView(this);
		      	focusTarget.setImageResource(R.drawable.target);		      	
		      	FrameLayout.LayoutParams focusTargetParam = new FrameLayout.LayoutParams((int)(50*app.scale),(int)(50*app.scale));
		      	focusTargetParam.gravity =  Gravity.CENTER;
		      	focusTarget.setVisibility(View.INVISIBLE);
		      	rootLayout.addView(focusTarget, focusTargetParam);
		      	
		      	countdownText = new TextView(this);
		      	countdownText.setTextColor(0x80FFFFFF);
		      	countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);
		      	countdownText.setGravity(Gravity.CENTER);
		      	FrameLayout.LayoutParams countdownTextParam=new FrameLayout.LayoutParams((int)(250*app.scale), (int)(250*app.scale));
		      	countdownTextParam.gravity=Gravity.CENTER;
		      	countdownTextParam.setMargins(0,0,0,(int)(70*app.scale));		      	
		      	rootLayout.addView(countdownText, countdownTextParam);

		      	// The views exist before the controllers below are built, because the controllers
		      	// receive the overlay and the preview.
		      	setContentView(rootLayout);
		      	
            	// Preview modes 0 and 2 use PreviewPanel, other modes use PhotoSaver.
            	// Exactly one pair is non-null when handed to SettingDialog.
            	if(app.previewMode==0 || app.previewMode==2)
        		{
			      	secondaryDialog = null;    		    
			      	otherModeController=null;
			      	
			      	previewDialog = new Dialog(this); 
		    		shotModeController = new PreviewPanel(previewDialog, this.getApplicationContext(), surfaceView, cameraPreview, this);
        		}
		      	else
		      	{
		      		previewDialog = null;			      			      	
		      		shotModeController=null;   			
		      		
			      	secondaryDialog = new Dialog(this); 
		      		otherModeController = new PhotoSaver(secondaryDialog, this.getApplicationContext(), surfaceView,cameraPreview,this);		      		
		      	}		    	
		    	
		    	mainDialog = new Dialog(this);
		    	// The settings controller gets both dialog/controller pairs, one of which is null,
		    	// and so must handle whichever mode is active.
		    	dialogController = new SettingDialog(mainDialog, this.getApplicationContext(), surfaceView, cameraPreview, this, previewDialog, secondaryDialog, shotModeController, otherModeController);
		    	
		    	// Listeners are attached last, after every field they might read has been
		    	// assigned.
		    	exitApp.setOnClickListener(new TopBarClickListener(this));
				menuButton.setOnClickListener(new ThrottledShutterClickListener(this));	
			    switchCameraButton.setOnClickListener(new MenuClickListener(this));     			     
			    flashButton.setOnClickListener(new SecondaryMenuClickListener(this));			    
		    	shutterButton.setOnClickListener(new ToolbarClickListener(this));			    		    
	    	  	thumbnailButton.setOnClickListener(new OpenLastPhotoClickListener(this));	 	    		   	    
            	mainDialog.setOnCancelListener(new PreviewCancelListener(this));
            }
		    else
		    {
			    // With no camera the activity finishes, but the provider check below still runs on
			    // this pass.
			    Toast.makeText(this, R.string.ErrorMsg_NoCamera, Toast.LENGTH_LONG).show();
			    finish();
		    }		   
		    
	        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        // app.providerState becomes -1 when both GPS and network location are off and 0 when
	        // either is on, and is refreshed on each resume.
	        if(!gps_enabled && !network_enabled)
	        {
	    	    app.providerState=-1;
	        }
	        else 
	        {
	        	app.providerState=0;
	        }	        

			// Cleared only when permissions are granted; without them the flag keeps its previous
			// value.
			paused=false;
		}
		
	}
	
	
}
