/*
 * Each run loads the saved watch list from FlexInstallService, reports every installed package,
 * and saves back only the entries still pending, replacing the old list. report opens a blocking
 * connection, so run must not be called on the main thread, where Android rejects network I/O.
 */
package net.torleza.flex;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Checks the watched packages ("package:click key" entries), reports the installed ones to the
 * Flex server and saves the rest to watch on the next alarm. A report the server answered is done;
 * one that could not reach it stays to be watched.
 */
public class InstallCheckTask implements Runnable {

	private final FlexInstallService service;

	public InstallCheckTask(FlexInstallService service) {
		this.service = service;
	}

	@Override
	public void run() {
		String watchData = FlexInstallService.getAutoCheck(service);
		// An empty list returns early without rewriting the saved value.
		if (watchData.equals("")) {
			return;
		}
		StringBuilder left = new StringBuilder();
		for (String entry : watchData.split(Strings.watchSeparator())) {
			// fields[1] is read only when the package is installed. An installed entry without ":"
			// then throws, and the run ends before anything is saved.
			String[] fields = entry.split(Strings.watchFieldSeparator());
			// For "a.b:k1,c.d:k2" where only a.b is installed and its report is answered, the list
			// saved is "c.d:k2".
			if (FlexInstallService.checkPackageInstalled(service, fields[0]).equals(Strings.yes()) && report(fields[0], fields[1])) {
				continue;
			}
			// The separator goes before every kept entry except the first, so the result has no
			// leading or trailing comma.
			if (left.length() > 0) {
				left.append(Strings.watchSeparator());
			}
			left.append(entry);
		}
		// When every entry is done, "" is saved, so the next run returns early.
		FlexInstallService.saveAutoCheck(service, left.toString());
	}

	private boolean report(String packageName, String clickKey) {
		// Produces a body such as "package=a.b&click_key=k1". Values are inserted as they are,
		// without URL encoding.
		String body = Strings.packageParam() + packageName + Strings.paramSeparator() + Strings.clickKeyParam() + clickKey;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Strings.installReportUrl()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// getResponseCode returns -1 only when the reply is not valid HTTP. Any real status,
			// even 500, counts as reported.
			return connection.getResponseCode() != -1;
		} catch (IOException e) {
			// A connection or write failure is logged and counts as not reported, so the entry
			// stays in the list.
			Log.e(FlexInstallService.getTag(), e.toString());
			return false;
		}
	}
}
