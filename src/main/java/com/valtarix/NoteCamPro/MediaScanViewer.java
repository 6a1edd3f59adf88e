/*
 * Scans one file into the media store, then opens it in an image viewer. The constructor connects
 * right away, and once connected the file's absolute path is scanned. When the scan completes, a
 * view intent for the returned URI is started and the scanner disconnects.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanViewer implements MediaScannerConnection.MediaScannerConnectionClient {
	Context context;
	private File file;
	private MediaScannerConnection scanner;

	public MediaScanViewer(Context paramContext, File paramFile) {
		this.context = paramContext;
		this.file = paramFile;
		this.scanner = new MediaScannerConnection(paramContext, this);
		this.scanner.connect();
	}

	public final void onMediaScannerConnected() {
		this.scanner.scanFile(this.file.getAbsolutePath(), null);
	}

	public final void onScanCompleted(String paramString, Uri paramUri) {
		Intent localIntent = new Intent(Intent.ACTION_VIEW);
		localIntent.setDataAndType(paramUri, "image/*");
		// Starting an activity from a non-activity context requires the new-task flag.
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(localIntent);
		this.scanner.disconnect();
	}
}
