package com.valtarix.NoteCamPro;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Handles OK: copies every check box and the chosen path into GlobalVariable, persists them, then
 * closes the dialog.
 */
final class SaveClickListener implements View.OnClickListener
{
    final StorageSettingsDialog owner;
    
    SaveClickListener(StorageSettingsDialog owner)
    {
        super();
        this.owner = owner;
    }
    
    public final void onClick(View view)
    {
        StorageSettingsDialog dialog = owner;
        GlobalVariable globalVariable = dialog.settings;
        // Each check box goes to the GlobalVariable field assigned on its line; the preference
        // keys below are named after the check boxes, not after these fields.
        globalVariable.mirrorImage = dialog.originalFileCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.lockExposure = dialog.txtPhotoCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.lockFocus = dialog.txtDayCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.useHdr = dialog.txtMonthCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.nightMode = dialog.csvPhotoCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.enableFlash = dialog.csvDayCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.autoRotate = dialog.csvMonthCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.keepScreenOn = dialog.csv2PhotoCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.fullscreen = dialog.csv2DayCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        globalVariable.invertColor = dialog.csv2MonthCheckBox.isChecked();
        dialog = owner;
        globalVariable = dialog.settings;
        // selectedPath is set only once the path button has been pressed in this dialog.
        globalVariable.fontName = dialog.selectedPath;

        dialog = owner;
        // Mode 0 is Context.MODE_PRIVATE. Values are read back from GlobalVariable after the
        // assignments above, so the stored keys match the in-memory fields.
        SharedPreferences sharedPreferences = dialog.activity.getSharedPreferences("UserDefault", 0);
        dialog = owner;
        GlobalVariable settings2 = dialog.settings;
        boolean mirrorImage = settings2.mirrorImage;
        settings2 = owner.settings;
        boolean lockExposure = settings2.lockExposure;
        settings2 = owner.settings;
        boolean lockFocus = settings2.lockFocus;
        settings2 = owner.settings;
        boolean useHdr = settings2.useHdr;
        settings2 = owner.settings;
        boolean nightMode = settings2.nightMode;
        settings2 = owner.settings;
        boolean enableFlash = settings2.enableFlash;
        settings2 = owner.settings;
        boolean autoRotate = settings2.autoRotate;
        settings2 = owner.settings;
        boolean keepScreenOn = settings2.keepScreenOn;
        settings2 = owner.settings;
        boolean fullscreen = settings2.fullscreen;
        settings2 = owner.settings;
        boolean invertColor = settings2.invertColor;
        settings2 = owner.settings;
        // commit() writes synchronously before the dialog closes; its result is not checked. Key
        // strings must match whatever reads them, so keep them exactly, including
        // "OrigionalFile_CheckBox1".
        sharedPreferences.edit().putBoolean("OrigionalFile_CheckBox1", mirrorImage).putBoolean("TxtFile_Photo_CheckBox", lockExposure).putBoolean("TxtFile_Day_CheckBox", lockFocus).putBoolean("TxtFile_Month_CheckBox", useHdr).putBoolean("CSVFile_Photo_CheckBox", nightMode).putBoolean("CSVFile_Day_CheckBox", enableFlash).putBoolean("CSVFile_Month_CheckBox", autoRotate).putBoolean("CSVFile2_Photo_CheckBox", keepScreenOn).putBoolean("CSVFile2_Day_CheckBox", fullscreen).putBoolean("CSVFile2_Month_CheckBox", invertColor).putString("UserDefault_StorageDirectory", settings2.fontName).commit();

        // Dismiss only after the commit.
        owner.dialog.dismiss();
    }
}
