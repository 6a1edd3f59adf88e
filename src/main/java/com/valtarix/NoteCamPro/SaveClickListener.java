/*
 * Handles the OK button. It copies every check box and the selected path into the shared
 * GlobalVariable, writes the same values to the "UserDefault" preferences, and closes the dialog.
 * The order matters, because the preference values are read back from settings after the copy.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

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
        GlobalVariable settings = owner.settings;
        // Each check box goes to the GlobalVariable field assigned on its line.
        settings.saveOriginal = owner.originalFileCheckBox.isChecked();
        settings.txtLogPerPhoto = owner.txtPhotoCheckBox.isChecked();
        settings.txtLogPerDay = owner.txtDayCheckBox.isChecked();
        settings.txtLogPerMonth = owner.txtMonthCheckBox.isChecked();
        settings.csvLogPerPhoto = owner.csvPhotoCheckBox.isChecked();
        settings.csvLogPerDay = owner.csvDayCheckBox.isChecked();
        settings.csvLogPerMonth = owner.csvMonthCheckBox.isChecked();
        settings.valueCsvLogPerPhoto = owner.csv2PhotoCheckBox.isChecked();
        settings.valueCsvLogPerDay = owner.csv2DayCheckBox.isChecked();
        settings.valueCsvLogPerMonth = owner.csv2MonthCheckBox.isChecked();
        // selectedPath is null if the path browser was never opened, and putString with null
        // removes the stored directory key.
        settings.storageDirectory = owner.selectedPath;

        // The key strings, misspellings included, are the names the values are stored under, so
        // changing one writes to a new key and leaves the old value behind.
        SharedPreferences sharedPreferences = owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        // commit writes synchronously before the dialog closes, and the chain applies all eleven
        // values in one edit.
        sharedPreferences.edit().putBoolean("OrigionalFile_CheckBox1", settings.saveOriginal).putBoolean("TxtFile_Photo_CheckBox", settings.txtLogPerPhoto).putBoolean("TxtFile_Day_CheckBox", settings.txtLogPerDay).putBoolean("TxtFile_Month_CheckBox", settings.txtLogPerMonth).putBoolean("CSVFile_Photo_CheckBox", settings.csvLogPerPhoto).putBoolean("CSVFile_Day_CheckBox", settings.csvLogPerDay).putBoolean("CSVFile_Month_CheckBox", settings.csvLogPerMonth).putBoolean("CSVFile2_Photo_CheckBox", settings.valueCsvLogPerPhoto).putBoolean("CSVFile2_Day_CheckBox", settings.valueCsvLogPerDay).putBoolean("CSVFile2_Month_CheckBox", settings.valueCsvLogPerMonth).putString("UserDefault_StorageDirectory", settings.storageDirectory).commit();

        // dismiss closes the dialog without firing its cancel path, unlike CancelClickListener.
        owner.dialog.dismiss();
    }
}
