/*
 * The primary volume's folder comes first, then one per added volume. Every folder is created
 * before it is returned.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the device's storage volumes. Robolectric reports only the primary volume to an
 * app; here the volumes that the host adds with ShadowEnvironment.addExternalDir (an SD card, say)
 * follow it, each with the app's own files and media folders, as Context reports them on a device.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StorageVolumesStandIn extends ShadowContextImpl {
    @RealObject Context context;

    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        List<File> dirs = new ArrayList<>();
        dirs.add(getExternalFilesDir(type));
        for (File dir : Environment.buildExternalStorageAppFilesDirs(context.getPackageName())) {
            dirs.add(type == null ? dir : new File(dir, type));
        }
        return made(dirs);
    }

    @Implementation
    protected File[] getExternalMediaDirs() {
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(Environment.getExternalStorageDirectory(), "Android/media/" + context.getPackageName()));
        for (File dir : Environment.buildExternalStorageAppMediaDirs(context.getPackageName())) {
            dirs.add(dir);
        }
        return made(dirs);
    }

    private static File[] made(List<File> dirs) {
        for (File dir : dirs) {
            dir.mkdirs();
        }
        return dirs.toArray(new File[0]);
    }
}
