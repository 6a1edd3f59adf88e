/*
 * Returns the app's external files directories: every one via getExternalFilesDirs from API 19,
 * otherwise a one-element array from getExternalFilesDir on API 8 and later, or a path built under
 * the external storage root.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class StorageDirs {
    public static File[] getAppFilesDirs(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            return context.getExternalFilesDirs(null);
        }
        File single;
        if (Build.VERSION.SDK_INT >= 8) {
            single = context.getExternalFilesDir(null);
        } else {
            single = Environment.getExternalStorageDirectory();
            single = new File(single, "Android/data/" + context.getPackageName() + "/files");
        }
        return new File[]{single};
    }
}
