/*
 * Shows a folder picker as an AlertDialog list. navigateTo fills entries from the current
 * directory, and show builds a new dialog from them. ItemClickListener reacts to taps by
 * navigating, by swapping in a list of storage devices, or by reporting a file to
 * pendingFileActions. The Modify button reports currentDir to pendingSelections. currentDir set to
 * null switches show into device-list mode, and the static sdCardRoot is shared with
 * ItemClickListener for the SD card paths.
 */
package com.valtarix.NoteCamPro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.storage.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileBrowser
{
    /**
     * Observers handed a PendingFileAction when a tapped entry is not a directory.
     */
    ObserverList pendingFileActions;
    private final Activity activity;
    /**
     * When true, only visible directories are listed and show adds Modify and Cancel; when false,
     * FileNameFilter also admits files.
     */
    boolean allowModify;
    private final String className;
    Context context;
    /**
     * Labels shown by the dialog: "../", "../ [Devices]", child names, or the two device summaries
     * that ItemClickListener writes.
     */
    String[] entries;
    /**
     * Lower-case suffix that files must end with when allowModify is false; null admits every
     * readable file.
     */
    String filterExtension;
    File currentDir;
    /**
     * Second app files directory from the last getStorageRoots call; ItemClickListener uses it as
     * the SD card target and as the floor for going up.
     */
    static File sdCardRoot;
    /**
     * Observers given the current folder through FileCallbackAction when Modify is pressed.
     */
    ObserverList pendingSelections;
    /**
     * External storage path, reset by every navigateTo; titles are shown relative to it and its
     * free space is measured for the device list.
     */
    String rootPath;

    public FileBrowser(Activity activity, File root, Context context)
    {
        this(activity, root, context, (byte)0);
    }

    /**
     * context and allowModify must be set before navigateTo, which reads context and whose filter
     * reads allowModify; a missing root falls back to external storage, so entries exist before
     * show is called.
     */
    private FileBrowser(Activity activity, File root, Context context, byte dummy)
    {
        className = getClass().getName();
        pendingFileActions = new ObserverList();
        pendingSelections = new ObserverList();
        allowModify = true;
        this.activity = activity;
        this.context = context;
        filterExtension = null;
        if (!root.exists()) {
            root = Environment.getExternalStorageDirectory();
        }
        navigateTo(root);
    }

    /**
     * Returns the mount roots of mounted app storage directories, first entry from the first
     * directory, or null when there are none or only one that is null or not mounted.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static List getStorageRoots(Context context)
    {
        int index;
        File[] roots = StorageDirs.getAppFilesDirs(context);
        if (roots == null || roots.length == 0 || roots.length == 1 && (roots[0] == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(roots[0])))) {
            return null;
        }
        List result = new ArrayList();
        result.add(getMountRoot(roots[0]));
        for (index = 1; index < roots.length; index++) {
        	// sdCardRoot is taken from the second directory even when that one is not mounted,
        	// since this runs before the mount check.
        	if (index == 1) {
        		sdCardRoot = roots[1];
        	}
            if (roots[index] == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(roots[index]))) continue;
            result.add(getMountRoot(roots[index]));
        }
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * Offers "../" only when the path is longer than rootPath, so at the storage root, or at any
     * shorter path, the only way up is the device list, and only if a second external directory
     * exists. A missing directory yields an empty list.
     */
    void navigateTo(File directory) { 
        currentDir = directory;
        rootPath = Environment.getExternalStorageDirectory().getPath();
        List result = new ArrayList();
        if (directory.exists()) {
            if (directory.getParentFile() != null && directory.getPath().length() > rootPath.length()) {
                result.add("../");
            }
            else {
                File[] roots;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    roots = context.getExternalMediaDirs();
                    if (roots.length > 1 && roots[1] != null) {
                        result.add("../ [Devices]");
                    }
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    roots = StorageDirs.getAppFilesDirs(context);
                    if (roots.length > 1 && roots[1] != null) {
                        result.add("../ [Devices]");
                    }
                }
            }
            String[] children = directory.list(new FileNameFilter(this));
            // An unreadable directory lists nothing, so only the way up is offered.
            if (children != null) {
                for (String filename : children) {
                    result.add(filename);
                }
            }
        }
        this.entries = (String[])result.toArray(new String[0]);
    }

    /**
     * Climbs parents while their total space equals the starting directory's, so a hypothetical
     * /m/sd/a/b/files on a volume that /m does not share becomes /m/sd.
     */
    private static String getMountRoot(File root)
    {
        if (root != null) {
            long capacity = root.getTotalSpace();
            File parent;
            while (true) {
                parent = root.getParentFile();
                if (parent == null || parent.getTotalSpace() != capacity) break;
                root = parent;
            }
            return root.getAbsolutePath();
        }
        return null;
    }

    /**
     * A null currentDir gives the device title and Cancel only. Otherwise the title is the path
     * after rootPath, or "[SD]" plus the path after the second storage root, and it ends with "/".
     */
    public final void show()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        if (currentDir == null) {
            dialog.setTitle(context.getString(R.string.Setting_Storage_Device));
            if (allowModify) {
                dialog.setNegativeButton(context.getString(R.string.Cancel), new NoOpOkListener(this));
            }
        } else {
        	String title = currentDir.getPath();
        	if (title.startsWith(rootPath)) {
        		title = currentDir.getPath().substring(rootPath.length());
        	} else {
                List<String> roots = getStorageRoots(context);
                String[] arr = roots.toArray(new String[0]);
                if (arr.length > 1 && title.startsWith(arr[1])) {
                    title = "[SD]" + title.substring(arr[1].length());
                }
            }
            dialog.setTitle(title + "/");
            if (allowModify) {
                dialog.setPositiveButton(context.getString(R.string.Modify), new ModifyClickListener(this));
                dialog.setNegativeButton(context.getString(R.string.Cancel), new EmptyClickListener(this));
            }
        }
        // Each show call builds a new dialog from the current entries.
        dialog.setItems(entries, new ItemClickListener(this));
        AlertDialog alertDialog = dialog.show();
        alertDialog.show();
    }
}
