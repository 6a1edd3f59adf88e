/*
 * Runs one HTTP request off the main thread for a DeviceInfoReporter and returns the string
 * Success or Fail. The URL is the first argument passed to execute.
 */
package com.valtarix.NoteCamPro;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// Opens the given URL and reports whether a response stream could be obtained.
final class UrlPingTask extends AsyncTask {
	final DeviceInfoReporter reporter;
	URL url;
	HttpURLConnection connection;

	UrlPingTask(DeviceInfoReporter paramDeviceInfoReporter) {
		this.reporter = paramDeviceInfoReporter;
	}

	private String pingUrl(String... paramVarArgs) {
		try {
			this.url = new URL(paramVarArgs[0]);
			this.connection = ((HttpURLConnection) this.url.openConnection());
			// Both timeouts are ten seconds, so an unresponsive host ends as Fail.
			this.connection.setConnectTimeout(10000);
			this.connection.setReadTimeout(10000);
			this.connection.getInputStream();
			return "Success";
		} catch (IOException localIOException) {
			return "Fail";
		} finally {
			// The connection stays null only when building the URL or opening the connection
			// fails.
			if (this.connection != null) {
				this.connection.disconnect();
			}
		}
	}

	protected final Object doInBackground(Object... paramVarArgs) {
		return pingUrl((String[]) paramVarArgs);
	}
}
