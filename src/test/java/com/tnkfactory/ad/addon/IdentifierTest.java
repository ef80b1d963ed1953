/*
 * Checks that Identifier.id returns a pair: a lower-case id, and Utils.encode of the raw value.
 * With only a Wi-Fi MAC set, the id is "wf" plus the MAC in lower case without colons. Once a
 * telephony device id exists it takes over: lower-cased in the first slot, encoded as given in the
 * second.
 */
package com.tnkfactory.ad.addon;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tnkfactory.ad.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class IdentifierTest {

	@Test
	public void deviceIdFromTelephonyElseFromWifiMacAddress() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted up front, so the first result shows the MAC fallback comes
		// from the missing device id, not from a refused permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("AA:BB:CC:00:11:22");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertArrayEquals(new String[] {"wfaabbcc001122", Utils.encode("wfaabbcc001122")}, Identifier.id(app));

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35ABC0123");
		assertArrayEquals(new String[] {"35abc0123", Utils.encode("35ABC0123")}, Identifier.id(app));
	}
}
