/*
 * Only scan_file does anything here. Each distinct existing file gets an ID from 1, in the order
 * it was first scanned. Queries return null, and inserts, updates and deletes change nothing,
 * unlike the device's media store.
 */
package com.valtarix.NoteCamPro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media store (the "media" provider), which Robolectric lacks. The
 * media scanner's "scan_file" call adds an existing file to its index and answers with the file's
 * content URI in the images collection, as the media store does; other calls find nothing.
 */
public class MediaStoreStandIn extends ContentProvider {
    final List<String> scanned = new ArrayList<>();

    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method) && new File(arg).isFile()) {
            if (!scanned.contains(arg)) {
                scanned.add(arg);
            }
            long id = scanned.indexOf(arg) + 1;
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        }
        return out;
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
