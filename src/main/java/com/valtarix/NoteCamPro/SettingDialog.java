/*
 * Builds the main settings menu inside a Dialog it is given: the constructor sets title, colours
 * and layout, lists ten entries (icon, title, description) through a SimpleAdapter, and wires the
 * Close button and item clicks. It extends ListActivity but uses the ListView inside the Dialog
 * rather than its own. The camera preview, geotag settings, both preview handlers and their
 * dialogs are kept in package fields where the listeners built from this instance can reach them.
 * showSettingsDialog stops the camera preview before showing the dialog.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SettingDialog extends ListActivity {
    List settingItems;
    /**
     * Set to true by showSettingsDialog; nothing here sets it back.
     */
    public boolean closed = false;
    /**
     * Field initializers run before the constructor body, so both listeners exist when
     * populateList and the constructor attach them.
     */
    View.OnClickListener closeListener = new DismissListener(this);
    AdapterView.OnItemClickListener itemClickListener = new SettingsItemClickListener(this);
    Dialog dialog;
    Context context;
    GeotagSettings geotagSettings;
    CameraPreview cameraPreview;
    Activity activity;
    Dialog standardDialog;
    Dialog fullDialog;
    PreviewPanel standardPreview;
    PhotoSaver fullPreview;
    Resources resources;
    GlobalVariable app;
    Button closeButton;
    ListView listView;

    public SettingDialog(Dialog dialog, Context context, GeotagSettings geotagSettings, CameraPreview cameraPreview, Activity activity, Dialog standardDialog, Dialog fullDialog, PreviewPanel standardPreview, PhotoSaver fullPreview) {
        this.dialog = dialog;
        this.context = context;
        this.geotagSettings = geotagSettings;
        this.cameraPreview = cameraPreview;
        this.activity = activity;
        this.standardDialog = standardDialog;
        this.fullDialog = fullDialog;
        this.standardPreview = standardPreview;
        this.fullPreview = fullPreview;
        this.resources = this.context.getResources();
        this.app = (GlobalVariable) this.context.getApplicationContext();
        this.dialog.setTitle(this.resources.getString(R.string.Setting_User));
        this.dialog.setCancelable(true);
        // The layout must be set before findViewById, and listView must be found before
        // populateList sets its adapter.
        this.dialog.setContentView(R.layout.dialog_setting);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.closeButton = ((Button) this.dialog.findViewById(R.id.ButtonClose));
        this.listView = ((ListView) this.dialog.findViewById(R.id.ListView1));
        populateList();
        this.closeButton.setOnClickListener(this.closeListener);
    }

    private void populateList() {
        this.settingItems = new ArrayList();
        // icons, titles and descriptions are parallel arrays: the loop runs to titles.length, so
        // all three must keep the same length and order. The last three entries share one icon.
        int[] icons = {android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_crop, android.R.drawable.ic_menu_camera, android.R.drawable.ic_menu_save, android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_my_calendar, android.R.drawable.ic_menu_rotate, android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_agenda};
        String[] titles = {this.resources.getString(R.string.Setting_Photo), this.resources.getString(R.string.Setting_Preview), this.resources.getString(R.string.Setting_Camera), this.resources.getString(R.string.Setting_Storage), this.resources.getString(R.string.Setting_Text), this.resources.getString(R.string.Setting_Watermark), this.resources.getString(R.string.Setting_Orientation), this.resources.getString(R.string.Setting_Format_UnitType), this.resources.getString(R.string.Setting_Format_GPSCoordinates), this.resources.getString(R.string.Setting_Format_DateTime)};
        String[] descriptions = {this.resources.getString(R.string.Setting_Photo_Description), this.resources.getString(R.string.Setting_Preview_Description), this.resources.getString(R.string.Setting_Camera_Description), this.resources.getString(R.string.Setting_Storage_Description), this.resources.getString(R.string.Setting_Text_Description), this.resources.getString(R.string.Setting_Watermark_Description), this.resources.getString(R.string.Setting_Orientation_Description), this.resources.getString(R.string.Setting_Format_UnitType_Description), this.resources.getString(R.string.Setting_Format_GPSCoordinates_Description), this.resources.getString(R.string.Setting_Format_DateTime_Description)};
        for (int i = 0; i < titles.length; i++) {
            // Map keys must match the from array given to the adapter below.
            HashMap item = new HashMap();
            item.put("Icon_ImageView", Integer.valueOf(icons[i]));
            item.put("Title_TextView", titles[i]);
            item.put("Comment_TextView", descriptions[i]);
            this.settingItems.add(item);
        }
        // SimpleAdapter binds each key to the view id at the same index in the to array; list
        // positions follow the order of the arrays above.
        SimpleAdapter adapter = new SimpleAdapter(this.context, this.settingItems, R.layout.dialog_setting_list_item, new String[]{"Icon_ImageView", "Title_TextView", "Comment_TextView"}, new int[]{R.id.Icon_ImageView, R.id.Title_TextView, R.id.Comment_TextView});
        this.listView.setAdapter(adapter);
        this.listView.setTextFilterEnabled(true);
        this.listView.setOnItemClickListener(this.itemClickListener);
    }

    /**
     * The camera must still be open, since its preview is stopped here. Nothing in this method
     * restarts it.
     */
    public final void showSettingsDialog() {
        this.closed = true;
        this.cameraPreview.camera.stopPreview();
        this.dialog.show();

    }
}
