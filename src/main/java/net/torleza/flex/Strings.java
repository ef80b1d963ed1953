/*
 * Holds every fixed value the Flex classes use, each returned by its own static method. The three
 * server URLs share one base, so changing SERVER moves all of them together. Parameter names carry
 * their trailing "=" and are joined with paramSeparator, as InstallCheckTask builds its form body.
 * Loading one of the javascript: URLs into the WebView runs the named function of the page.
 */
package net.torleza.flex;

/**
 * The strings of the Flex offerwall (net.torleza.flex), one accessor each.
 * The offerwall and report URLs name the Flex server (flex.example).
 */
public class Strings {

	/**
	 * The base for offerwallUrl, restrictedOfferwallUrl and installReportUrl.
	 */
	private static final String SERVER = "http://flex.example:14020";

	public static String tag() {
		return "FlexOfferwall";
	}

	public static String yes() {
		// InstallCheckTask compares install checks against this value to decide whether a package
		// counts as installed.
		return "Y";
	}

	public static String no() {
		return "N";
	}

	public static String appInstallAction() {
		return "net.torleza.flex.APPINSTALL_SERVICE";
	}

	public static String appIdMetaData() {
		return "flex_app_id";
	}

	public static String prefsName() {
		return "flex_offerwall";
	}

	public static String autoCheckKey() {
		return "autocheck";
	}

	public static String appIdExtra() {
		// FlexTools writes the offerwall launch extras under these keys.
		return "app_id";
	}

	public static String userIdExtra() {
		return "user_id";
	}

	public static String subIdExtra() {
		return "sub_id";
	}

	public static String orientationExtra() {
		return "orientation";
	}

	public static String topPaddingExtra() {
		return "padding_top";
	}

	public static String bottomPaddingExtra() {
		return "padding_bottom";
	}

	public static String leftPaddingExtra() {
		return "padding_left";
	}

	public static String rightPaddingExtra() {
		return "padding_right";
	}

	public static String landscapeOrientation() {
		return "LANDSCAPE";
	}

	public static String landscapeScreenMode() {
		return "LANDSCAPE";
	}

	public static String portraitScreenMode() {
		return "PORTRAIT";
	}

	public static String javascriptInterfaceName() {
		return "FlexBridge";
	}

	public static String offerwallUrl() {
		return SERVER + "/offerwall";
	}

	public static String restrictedOfferwallUrl() {
		return SERVER + "/offerwall/restricted";
	}

	public static String installReportUrl() {
		return SERVER + "/install";
	}

	public static String appIdParam() {
		// A value is appended directly after each name, e.g. packageParam() + "a.b" gives
		// "package=a.b".
		return "app_id=";
	}

	public static String userIdParam() {
		return "user_id=";
	}

	public static String subIdParam() {
		return "sub_id=";
	}

	public static String packageParam() {
		return "package=";
	}

	public static String clickKeyParam() {
		return "click_key=";
	}

	public static String paramSeparator() {
		return "&";
	}

	public static String watchSeparator() {
		// The watch list joins entries with "," and each entry is "package:click key", e.g.
		// "a.b:k1,c.d:k2". String.split treats these as regular expressions, and both characters
		// match literally.
		return ",";
	}

	public static String watchFieldSeparator() {
		return ":";
	}

	public static String menuKeyUrl() {
		return "javascript:onMenuKey()";
	}

	public static String backKeyUrl() {
		return "javascript:onBackKey()";
	}

	public static String pauseUrl() {
		return "javascript:onPagePause()";
	}

	public static String resumeUrl() {
		return "javascript:onPageResume()";
	}

	public static String stopUrl() {
		return "javascript:onPageStop()";
	}

	public static String startUrl() {
		return "javascript:onPageStart()";
	}

	public static String networkErrorMessage() {
		return "네트워크 연결을 확인해 주세요.";
	}

	public static String missingAppIdMessage() {
		return "앱 아이디가 설정되지 않았습니다.";
	}

	public static String permissionDeniedMessage() {
		return "권한이 거부되었습니다.";
	}

	public static String permissionGrantedMessage() {
		return "권한이 허용되었습니다. 다시 실행해 주세요.";
	}
}
