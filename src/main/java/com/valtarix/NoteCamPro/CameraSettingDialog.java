/*
 * Builds the camera settings dialog. It inflates the layout and looks up its views. It fills the
 * camera, picture size, flash mode and countdown spinners from the shared GlobalVariable state. It
 * wires three listeners, each holding a back-reference to this object and reading its
 * package-private fields. Spinner positions line up with the indices the listeners store, so the
 * label arrays built here must keep the order of their source arrays. A camera choice is handled
 * live by CameraSizeSelectedListener. The OK listener writes the other choices to GlobalVariable
 * and SharedPreferences, and the cancel listener only closes the dialog.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

public final class CameraSettingDialog {
	Activity activity;
	Dialog dialog;
	/**
	 * Camera preview that the listeners call to reopen the camera, apply picture size and flash
	 * mode, and set up zoom.
	 */
	CameraPreview controller;

	Resources resources;
	/**
	 * Application-wide state: the dialog reads camera count, picture sizes, flash modes and the
	 * pixel limit from it, and the listeners write the user's choices back into it.
	 */
	GlobalVariable globalVariable;

    /**
     * Listeners are created in field initializers with this; they only store the reference and
     * read the views at click time, after the constructor has assigned them.
     */
    View.OnClickListener okListener = new CameraSettingOkListener(this);
	Button okButton;
    View.OnClickListener cancelListener = new CameraSettingCancelListener(this);
	Button cancelButton;
    /**
     * Attached to the camera ID spinner, not the size spinner; on a camera change it rebuilds both
     * the size and the flash lists.
     */
    private AdapterView.OnItemSelectedListener sizeSelectedListener = new CameraSizeSelectedListener(this);
	Spinner cameraIdSpinner;
	Spinner sizeSpinner;
	Spinner flashModeSpinner;
	Spinner countDownSpinner;
	CheckBox keepCountDownCheckBox;
	CheckBox pictureSoundCheckBox;
	
	public CameraSettingDialog(Dialog new_dialog, Context context, Activity new_activity, CameraPreview new_controller){
		dialog = new_dialog;
		activity = new_activity;
		controller = new_controller;
		
		resources = context.getResources();
		// The application object must be a GlobalVariable, or this cast throws ClassCastException.
		globalVariable = (GlobalVariable)context.getApplicationContext(); 
		
		// タイトル
		dialog.setTitle(resources.getString(R.string.Setting_Camera));
		// キャンセル可能
		dialog.setCancelable(true);
		// The content view must be set before the findViewById calls below, which search the
		// dialog's inflated layout.
		dialog.setContentView(R.layout.dialog_camerasetting);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		okButton =(Button)dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton =(Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
		cameraIdSpinner =(Spinner)dialog.findViewById(R.id.Dlg_Camera_ID_Spinner1);
		sizeSpinner =(Spinner)dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);
		flashModeSpinner =(Spinner)dialog.findViewById(R.id.Dlg_Camera_SupportedFlashModes_Spinner1);
		countDownSpinner =(Spinner)dialog.findViewById(R.id.Dlg_Camera_CountDownTimer_Spinner1);
		keepCountDownCheckBox =(CheckBox)dialog.findViewById(R.id.Dlg_KeepCountDownStatus_CheckBox);
		pictureSoundCheckBox =(CheckBox)dialog.findViewById(R.id.Dlg_PictureSound_CheckBox1);
		
		// Labels are built for at most four cameras, which matches the four per-camera slots the
		// OK listener saves; the spinner lists only those.
		String[] cameraids = new String[Math.min(globalVariable.cameraCount, 4)];
		// Example: cameraCount 6 gives length 4, with labels Camera_No_1, Camera_No_2, then
		// Camera_No followed by 3 and by 4; cameraCount 0 gives an empty list.
		for (int i = 0; i < cameraids.length; i++) {
			if (i == 0) {
				cameraids[0] = resources.getString(R.string.Camera_No_1);
			}
			else if (i == 1) {
				cameraids[1] = resources.getString(R.string.Camera_No_2);
			}
			else {
				cameraids[i] = resources.getString(R.string.Camera_No) + (i + 1);
			}
		}
		ArrayAdapter<String> cameraidAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, cameraids);
		
		// One label per entry of pictureSizes, in the same order, so the size spinner's position
		// is directly the index the OK listener stores in pictureSizeIndices.
		String[] sizes = new String[globalVariable.pictureSizes.length];
		for(int i=0;i<globalVariable.pictureSizes.length;i++){
			sizes[i] = globalVariable.pictureSizes[i].width + "x" + globalVariable.pictureSizes[i].height;
			// The two not-recommended checks come first, so a size above maxPixelCount or below
			// 289920 pixels gets only the warning and never an aspect tag; a size passing both
			// gets [4:3], [16:9] or no tag.
			if (globalVariable.pictureSizes[i].width * globalVariable.pictureSizes[i].height > globalVariable.maxPixelCount)
			{
				// 推奨されない設定(指定解像度が大きすぎる)
				sizes[i] += " ("+resources.getString(R.string.Setting_non_recommended)+")";
			}
			else if (globalVariable.pictureSizes[i].width * globalVariable.pictureSizes[i].height < 289920)
			{
				// 推奨されない設定(指定解像度が小さすぎる)
				sizes[i] += " ("+resources.getString(R.string.Setting_non_recommended)+")";
			}
			else if (globalVariable.pictureSizes[i].width * 3 == globalVariable.pictureSizes[i].height * 4 || globalVariable.pictureSizes[i].width * 4 == globalVariable.pictureSizes[i].height * 3) {
				// Either orientation matches: 1600x1200 gives 1600*3 = 4800 and 1200*4 = 4800.
				sizes[i] += " [4:3]";
			}
			else if (globalVariable.pictureSizes[i].width * 9 == globalVariable.pictureSizes[i].height * 16 || globalVariable.pictureSizes[i].width * 16 == globalVariable.pictureSizes[i].height * 9) {
				// 1920x1080 gives 1920*9 = 17280 and 1080*16 = 17280; sizes fitting neither ratio
				// keep the bare WxH label.
				sizes[i] += " [16:9]";
			}
		}
		ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, sizes);
		
		String[] flashmodes;
		// Mode strings become localized labels at the same positions, so a spinner position
		// indexes flashModes and is what the OK listener stores in flashModeIndices.
		if (globalVariable.flashModes != null) {
			flashmodes = new String[globalVariable.flashModes.length];
			for(int i=0;i<globalVariable.flashModes.length;i++){
				if (globalVariable.flashModes[i].equals("off")) {
					flashmodes[i] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
				}
				else if (globalVariable.flashModes[i].equals("auto")) {
					flashmodes[i] = resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
				}
				else if (globalVariable.flashModes[i].equals("on")) {
					flashmodes[i] = resources.getString(R.string.Setting_SupportedFlashModes_ON);
				}
				else if (globalVariable.flashModes[i].equals("torch")) {
					flashmodes[i] = resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
				}
				else if (globalVariable.flashModes[i].equals("red-eye")) {
					flashmodes[i] = resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
				}
			}
			flashModeSpinner.setEnabled(true);
		}
		else {
			// With no flash modes the spinner shows one disabled placeholder entry; the OK
			// listener also skips the flash update when flashModes is null.
			flashmodes = new String[]{resources.getString(R.string.Setting_SupportedFlashModes_NoFlash)};
			flashModeSpinner.setEnabled(false);
		}
		ArrayAdapter<String> flashmodeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, flashmodes );
		
		// Eight fixed entries. CameraSettingOkListener turns the selected position into
		// milliseconds: 0 to 3 become that many seconds, and 4 to 7 become 5, 10, 15 and 20
		// seconds. This order and that mapping must change together. The first entry reuses the
		// flash OFF label.
		String[] countdowntimers = new String[]{
							resources.getString(R.string.Setting_SupportedFlashModes_OFF),
							"1 "+resources.getString(R.string.Setting_CountDownTimer_Second),
							"2 "+resources.getString(R.string.Setting_CountDownTimer_Seconds),
							"3 "+resources.getString(R.string.Setting_CountDownTimer_Seconds),
							"5 "+resources.getString(R.string.Setting_CountDownTimer_Seconds),
							"10 "+resources.getString(R.string.Setting_CountDownTimer_Seconds),
							"15 "+resources.getString(R.string.Setting_CountDownTimer_Seconds),
							"20 "+resources.getString(R.string.Setting_CountDownTimer_Seconds)
							};
		ArrayAdapter<String> countdowntimerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, countdowntimers );

		// Drop-down rows use the same item layout as the closed spinner.
		cameraidAdapter.setDropDownViewResource(R.layout.spinner_item);
		sizeAdapter.setDropDownViewResource(R.layout.spinner_item);
		flashmodeAdapter.setDropDownViewResource(R.layout.spinner_item);
		countdowntimerAdapter.setDropDownViewResource(R.layout.spinner_item);
		// The camera ID spinner's adapter is set before its listener is attached at the end of the
		// constructor; that listener only acts when the selected position differs from
		// globalVariable.cameraId.
		cameraIdSpinner.setAdapter(cameraidAdapter);
		sizeSpinner.setAdapter(sizeAdapter);
		flashModeSpinner.setAdapter(flashmodeAdapter);
		countDownSpinner.setAdapter(countdowntimerAdapter);
		
		// ok ボタン
		okButton.setOnClickListener(okListener);
		// cancel ボタン
		cancelButton.setOnClickListener(cancelListener);
		// camera id spinner
        cameraIdSpinner.setOnItemSelectedListener(sizeSelectedListener);
	}
}
