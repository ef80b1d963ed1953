/*
 * Starts FlexInstallService when a broadcast carries the install action, the same action the
 * service puts on the alarm it arms, so this receiver and the service keep each other running.
 */
package net.torleza.flex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FlexInstallReceiver extends BroadcastReceiver {

	public static final String FLEXOFFERWALL_APPINSTALL_SERVICE = Strings.appInstallAction();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(FLEXOFFERWALL_APPINSTALL_SERVICE)) {	
			Intent serviceIntent = new Intent(context,FlexInstallService.class);
			context.startService(serviceIntent);
		}
	}
}
