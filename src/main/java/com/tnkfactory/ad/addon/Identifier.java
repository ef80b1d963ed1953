/*
 * Builds a two-slot identity for the device: slot 0 is an id read through reflective calls whose
 * names come from Utils spec strings, and slot 1 is that id passed through Utils.encode. id()
 * tries readDeviceId first and calls readMacAddress only when that gives null.
 */
package com.tnkfactory.ad.addon;

import android.content.Context;
import android.util.Log;

import com.tnkfactory.ad.Utils;

public class Identifier {
	public static String[] id(Context context){
		String deviceId = readDeviceId(context);
		String mac = null;
		String identifier = null;
		if (deviceId == null) {
			mac = readMacAddress(context);
			if (mac != null)
				deviceId = "wf" + mac.replace(":", "");
			if (deviceId != null) {
		        identifier = Utils.encode(deviceId);
		    }
		} 
		else {
			// Encoding runs before lower-casing, so slot 1 reflects the id's original case while
			// slot 0 holds the lower-cased id.
			identifier = Utils.encode(deviceId);
			deviceId = deviceId.toLowerCase();
		}

		// Both slots are null when neither read gives a value.
		String[] result = new String[2];
		result[0] = deviceId; // deviceid;
		result[1] = identifier; // identifier;

		return result;
	}

	private static String readDeviceId(Context ctx) {
		String token = Utils.deviceIdSpec();
		// Token 0 names the first call and token 2 is its single argument; token 1 names the call
		// made on that result. This method has no catch of its own.
		String[] tokens = token.split("\\|");
	
		Object telephony = Utils.invoke(ctx, tokens[0], new Object[]{tokens[2]});
		return (String) Utils.invoke(telephony, tokens[1], null);
	}

	private static String readMacAddress(Context context) {
		String macAddress = null;
		String token = Utils.macAddressSpec();
		String[] tokens = token.split("\\|");
		try {
			Object wifiManager = Utils.invoke(context, tokens[1], new Object[]{tokens[0]});
			Object wifiInfo = Utils.invoke(wifiManager, tokens[2], null);
			macAddress = (String) Utils.invoke(wifiInfo, tokens[3], null);
			if ( macAddress != null ) {
				macAddress = macAddress.toLowerCase();
			}
		} catch (Exception e) {
			Log.e("tnkad", e.toString());
		}
		return macAddress;
	}
}
