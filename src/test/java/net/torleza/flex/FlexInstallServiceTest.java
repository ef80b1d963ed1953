/*
 * Tests FlexInstallService's install check from the offerwall page to the crediting.
 * FlexInstallReceiver starts the service when it gets FLEXOFFERWALL_APPINSTALL_SERVICE.
 * joinEntries fetches the offerwall page by posting postData to postUrl, as the WebView would, and
 * picks out its join entries. Two of them are handed to the page's JavaScript bridge with
 * autoCheck, which saves them and starts the service. Once one package is installed through the
 * shadow package manager, a run of the service credits that package at FlexServer. The same run
 * sets an alarm that fires the receiver again in 10 s, and the service keeps only the entry that
 * is still not installed.
 */
package net.torleza.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.webkit.WebView;

import com.zentetec.pirateship.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.FlexServer;

@RunWith(RobolectricTestRunner.class)
public class FlexInstallServiceTest {

	@Test
	public void receiverWithItsActionStartsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage makes the broadcast go only to this app's own receiver.
		app.sendBroadcast(new Intent(FlexInstallReceiver.FLEXOFFERWALL_APPINSTALL_SERVICE).setPackage(app.getPackageName()));
		// Broadcast delivery runs on the main looper, so the test waits until the service start is
		// recorded.
		TestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(FlexInstallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** The page's join entries ("package:click key") of the offerwall page the offerwall posts for. */
	private static List<String> joinEntries(FlexOfferwall offerwall) throws Exception {
		// Replays the offerwall's own POST, so the entries match what the WebView would show for
		// this user.
		HttpURLConnection connection = (HttpURLConnection) new URL(offerwall.postUrl).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(offerwall.postData.getBytes(StandardCharsets.UTF_8));
		}
		String page;
		try (InputStream in = connection.getInputStream()) {
			// The whole page is read as UTF-8 before matching.
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> entries = new ArrayList<>();
		// Captures the text between the quotes of onclick="join('...')"; e.g. join('com.a:k1')
		// gives "com.a:k1".
		Matcher m = Pattern.compile("onclick=\"join\\('([^']+)'\\)").matcher(page);
		while (m.find()) {
			entries.add(m.group(1));
		}
		return entries;
	}

	@Test
	public void watchedPackagesAreCheckedOnAlarmInstalledReportedOthersKept() throws Exception {
		FlexServer server = FlexServer.start();
		Application app = RuntimeEnvironment.getApplication();
		String user = "flex" + System.nanoTime();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent open = new Intent(app, FlexOfferwall.class)
				.putExtra(Strings.appIdExtra(), "pirateship").putExtra(Strings.userIdExtra(), user);
		FlexOfferwall offerwall = Robolectric.buildActivity(FlexOfferwall.class, open).setup().get();
		List<String> entries = joinEntries(offerwall);
		assertEquals(3, entries.size());
		// The package is the part before the first colon, e.g. "com.a:k1" gives "com.a".
		String installed = entries.get(0).split(":")[0];
		String notInstalled = entries.get(1).split(":")[0];

		// the page joins two ads through the bridge: they are saved and the install check starts
		WebView web = (WebView) FlexOfferwallTest.rootOf(offerwall).getChildAt(1);
		OfferwallJavascriptInterface bridge =
				(OfferwallJavascriptInterface) shadowOf(web).getJavascriptInterface(Strings.javascriptInterfaceName());
		// Before the package is installed, the bridge answers "N".
		assertEquals("N", bridge.checkInstalled(installed));
		// autoCheck takes the entries joined by commas.
		bridge.autoCheck(entries.get(0) + "," + entries.get(1));
		assertEquals(FlexInstallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		PackageInfo info = new PackageInfo();
		info.packageName = installed;
		shadowOf(app.getPackageManager()).installPackage(info);
		assertEquals("Y", bridge.checkInstalled(installed));

		// onHandleIntent is called directly on the test thread instead of through startService.
		FlexInstallService service = Robolectric.buildService(FlexInstallService.class).create().get();
		service.onHandleIntent(new Intent(app, FlexInstallService.class));
		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// Robolectric's clock stands still between these calls, so the trigger must be exactly
		// 10000 ms after now.
		assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.getTriggerAtMs());
		// The alarm fires the receiver's action, which starts the service again and closes the
		// check loop.
		assertEquals(FlexInstallReceiver.FLEXOFFERWALL_APPINSTALL_SERVICE,
				shadowOf(alarm.operation).getSavedIntent().getAction());

		// After the installed entry is reported, getAutoCheck must hold only the uninstalled one.
		TestSupport.await(() -> entries.get(1).equals(FlexInstallService.getAutoCheck(app)));
		assertTrue(server.credited("pirateship", user, installed));
		assertTrue(!server.credited("pirateship", user, notInstalled));
	}
}
