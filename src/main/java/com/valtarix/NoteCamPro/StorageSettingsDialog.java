/*
 * Sets up a caller-supplied Dialog as the storage settings screen. It sets the title, layout and
 * window colours, looks up the OK, Cancel and path buttons, the path label and ten check boxes,
 * and attaches the three click listeners. The listeners reach back into this object's fields:
 * SaveClickListener reads the boxes and selectedPath, PathClickListener replaces fileBrowser and
 * selectedPath, and PathSelectedListener writes to pathTextView. The shared settings come from the
 * application object.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public final class StorageSettingsDialog
{
    Button cancelButton;
    CheckBox originalFileCheckBox;
    Button okButton;
    Button pathButton;
    TextView pathTextView;
    CheckBox txtDayCheckBox;
    CheckBox txtMonthCheckBox;
    CheckBox txtPhotoCheckBox;

    Context context;
    GlobalVariable settings;
    Resources resources;

    Dialog dialog;
    Activity activity;

    /**
     * Folder chosen through the path browser in this dialog; null until one is picked, and
     * PathClickListener then starts from the saved directory.
     */
    String selectedPath = null;
    FileBrowser fileBrowser;

    CheckBox csvPhotoCheckBox;
    CheckBox csvDayCheckBox;
    CheckBox csvMonthCheckBox;

    CheckBox csv2PhotoCheckBox;
    CheckBox csv2DayCheckBox;
    CheckBox csv2MonthCheckBox;

    /**
     * Field initializers run before the constructor body, so these listeners exist by the time
     * they are attached below.
     */
    View.OnClickListener saveListener = new SaveClickListener(this);
    View.OnClickListener cancelListener = new CancelClickListener(this);
    View.OnClickListener pathListener = new PathClickListener(this);
    
    public StorageSettingsDialog(Dialog dialog, Context context, Activity activity)
    {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;

        resources = context.getResources();
        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        settings = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Setting_Storage));
        this.dialog.setCancelable(true);

        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        this.dialog.setContentView(R.layout.dialog_storagesetting);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);

        originalFileCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_OriginalFile_CheckBox1);
        txtPhotoCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_TxtFile_Photo_CheckBox);
        txtDayCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_TxtFile_Day_CheckBox);
        txtMonthCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_TxtFile_Month_CheckBox);
        csvPhotoCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile_Photo_CheckBox);
        csvDayCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile_Day_CheckBox);
        csvMonthCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile_Month_CheckBox);
        csv2PhotoCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile2_Photo_CheckBox);
        csv2DayCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile2_Day_CheckBox);
        csv2MonthCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile2_Month_CheckBox);
        pathButton = (Button)this.dialog.findViewById(R.id.Dlg_StoragePath_Button);
        pathTextView = (TextView)this.dialog.findViewById(R.id.Dlg_StoragePath_TextView);

        // Nothing is shown here; the caller decides when to display the dialog.
        okButton.setOnClickListener(saveListener);
        cancelButton.setOnClickListener(cancelListener);
        pathButton.setOnClickListener(pathListener);
    }
}
