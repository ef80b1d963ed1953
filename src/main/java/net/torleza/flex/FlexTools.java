/*
 * Collects layer options in static fields and passes them as extras to FlexOfferwall, together
 * with the manifest's app id and the caller's user and sub ids. The setters only store values, so
 * they must run before FlexAdList. The values then last for the whole process and apply to every
 * later launch until changed. Unset paddings are sent as 0 and an unset screen mode as "".
 */
package net.torleza.flex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Opens the Flex offerwall with the layer options set before.
 */
public class FlexTools {

	/**
	 * Shared by every caller in the process, not by instance.
	 */
	private static int paddingTop = 0;
	private static int paddingBottom = 0;
	private static int paddingLeft = 0;
	private static int paddingRight = 0;
	private static String screenMode = "";

	public static void LayerOptionPaddingTop(int top) {
		paddingTop = top;
	}

	public static void LayerOptionPaddingBottom(int bottom) {
		paddingBottom = bottom;
	}

	public static void LayerOptionPaddingLeft(int left) {
		paddingLeft = left;
	}

	public static void LayerOptionPaddingRight(int right) {
		paddingRight = right;
	}

	public static void LayerOptionScreenMode(String mode) {
		screenMode = mode;
	}

	public static void FlexAdList(Activity activity, String subId, String userId) {
		Intent intent = new Intent(activity, FlexOfferwall.class);
		intent.putExtra(Strings.topPaddingExtra(), paddingTop);
		intent.putExtra(Strings.bottomPaddingExtra(), paddingBottom);
		intent.putExtra(Strings.leftPaddingExtra(), paddingLeft);
		intent.putExtra(Strings.rightPaddingExtra(), paddingRight);
		intent.putExtra(Strings.orientationExtra(), screenMode);
		// The extra is null when the manifest has no usable app id.
		intent.putExtra(Strings.appIdExtra(), getAppId(activity));
		intent.putExtra(Strings.userIdExtra(), userId);
		intent.putExtra(Strings.subIdExtra(), subId);
		activity.startActivity(intent);
	}

	/** The app id from the manifest's meta-data, null when it is not set. */
	private static String getAppId(Context context) {
		try {
			// GET_META_DATA is needed, otherwise ApplicationInfo.metaData is left unfilled.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null when the key is absent or holds a non-string value,
			// such as a number written in the manifest.
			return info.metaData == null ? null : info.metaData.getString(Strings.appIdMetaData());
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find the app's own package is handled the same way as a missing id.
			return null;
		}
	}
}
