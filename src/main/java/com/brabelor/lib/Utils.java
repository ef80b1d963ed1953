/*
 * Parses and runs the commands a web page sends as alert text, along with the helpers those
 * commands need. parseAppCommand must run first: it fills params, and executeCommand then
 * dispatches on the action param. Actions check or launch packages, write shared preferences, send
 * a device or advertising id back to the page through javascript: URLs, open browser or store
 * intents, copy text, show toasts or finish the activity. The context and WebView fields are
 * static, so the latest constructor call sets them for all instances and release() clears them for
 * all.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.brabelor.http.api.BaseResult;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class Utils {
    /**
     * params is never cleared, so keys from earlier commands stay until overwritten; a command
     * that omits package_name reads the one left by an earlier command.
     */
    public Hashtable<String, String> params;
    private static Context context;
    private static WebView webView;
    private PackageManager packageManager;
    private static String lastValue;
    private static AdvertisingIdClient.AdInfo adInfo = null;
    /**
     * Ad number from the last set_ad command; FreePangPang.onResume reads it and resets it to an
     * empty string.
     */
    private String adNo;

    /**
     * Writing this.context and this.webView assigns the static fields, replacing the values set by
     * any earlier instance.
     */
    public Utils(Context context, PackageManager packageManager, WebView webView) {
        params = new Hashtable<String, String>();
        this.context = context;
        this.packageManager = packageManager;
        this.webView = webView;
    }

    /**
     * Returns false and leaves params unchanged when the prefix is absent. Otherwise the rest is
     * split on & and each piece on =; pieces with no value are skipped and only the first two
     * parts are kept. For example, app_cmd>action=toast&text=hi stores action=toast and text=hi,
     * while a=b=c stores a=b. Values stay URL-encoded; the toast and clipboard actions decode them
     * later.
     */
    public boolean parseAppCommand(String message) {
        boolean isCommand = false;
        String appCmdToken = "app_cmd>";
        if (message.startsWith(appCmdToken)) {
            isCommand = true;
            message = message.substring(appCmdToken.length());

            String[] keyValPairs = message.split("\\&");

            for (int i = 0; i < keyValPairs.length; i++) {
                String[] keyVal = keyValPairs[i].split("\\=");
                if (keyVal.length >= 2) {
                    params.put(keyVal[0], keyVal[1]);
                }
            }
        }

        return isCommand;
    }

    /**
     * Answers the page by calling its confirm_coupon function with true or false.
     */
    public void confirmCoupon(String package_name) {
        boolean result = isPackageInstalled(package_name);

        LogUtil.logDebug("javascript:confirm_coupon(" + result + ");");
        webView.loadUrl("javascript:confirm_coupon(" + result + ");");
    }

    /**
     * Walks the full installed-package list, which with GET_UNINSTALLED_PACKAGES also includes
     * packages uninstalled with their data kept, and looks for an exact name match.
     */
    private boolean isPackageInstalled(String packagename) {
        boolean installed = false;
        LogUtil.logDebug("isSystemPackage");
        List<PackageInfo> appinfo = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        LogUtil.logInfo("appinfo: " + appinfo);
        int appCnt = appinfo.size();
        for (int i = 0; i < appCnt; i++) {
            String temp = appinfo.get(i).packageName;
            if (temp.equals(packagename)) {
                installed = true;
                break;
            }
        }

        return installed;
    }

    /**
     * Returns an empty string for null or empty input; otherwise it decodes standard Base64 and
     * builds the string with the platform default charset. Input that is not valid Base64 makes
     * Base64.decode throw IllegalArgumentException.
     */
    public String decodeBase64(String url) {
        String decodedUrl = "";
        if (url != null && url.length() >= 1) {
            byte[] decode = Base64.decode(url.getBytes(), Base64.DEFAULT);
            decodedUrl = new String(decode);
        }

        return decodedUrl;
    }

    /**
     * With no action nothing happens, and an action that matches no case is ignored.
     */
    public void executeCommand() {
        String action = params.get("action");

        LogUtil.logError("action=[" + action + "]");

        if (action != null) {
            switch (action) {
                case "installed":
                    confirmCoupon(params.get("package_name"));
                    break;
                // Launches the package when it is installed and has a launcher intent; otherwise
                // it opens the package's store page through a market: URI.
                case "intent":
                    String packageName = params.get("package_name");

                    boolean isInstalled = isAppInstalled(packageName);
                    if (isInstalled) {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                            context.startActivity(launchIntent);
                        }
                    } else {
                        openMarket(packageName);
                    }
                    break;
                // Leaves PopupData holding only the given PopupNo, because clear() drops every key
                // before the new value is put and committed.
                case "popopen":
                    String popupNo = params.get("pno");
                    LogUtil.logDebug("doAlert>> popopen.pno: " + popupNo);
                    SharedPreferences prefPopup = context.getSharedPreferences("PopupData", Activity.MODE_PRIVATE);
                    LogUtil.logDebug("doAlert>> PopupData.PopupNo: " + prefPopup.getString("PopupNo", null));
                    SharedPreferences.Editor editPopup = prefPopup.edit();
                    editPopup.clear();
                    editPopup.remove("PopupNo");
                    editPopup.putString("PopupNo", popupNo);
                    editPopup.commit();
                    break;
                // Stores the list as PL_size plus keys PN_0 to PN_(size-1): the old entries are
                // read back, the new name is appended, and the file is cleared and rewritten.
                // Duplicates are not checked, so adding the same name twice stores it twice. For
                // example, with PL_size 2 the new name goes to PN_2 and PL_size becomes 3.
                case "packadd":
                    String addedPackage = params.get("package_name");
                    SharedPreferences pref = context.getSharedPreferences("PackageList", Activity.MODE_PRIVATE);
                    ArrayList<String> packageList = new ArrayList<>();
                    int size = pref.getInt("PL_size", 0);
                    for (int i = 0; i < size; i++) {
                        packageList.add(pref.getString("PN_" + i, null)); //array에 저장
                    }
                    LogUtil.logDebug("doAlert>> PackageList: " + packageList.toString());

                    packageList.add(addedPackage);
                    LogUtil.logDebug("doAlert>> PackageList + package_name: " + packageList.toString());
                    SharedPreferences.Editor edit = pref.edit();
                    edit.clear();
                    edit.putInt("PL_size", packageList.size());
                    for (int i = 0; i < packageList.size(); i++) {
                        edit.remove("PN_" + i);
                        edit.putString("PN_" + i, packageList.get(i));
                    }
                    edit.commit();

                    break;
                // Reads a MAC address, encrypts it with AES_Util, URL-encodes it and passes it to
                // the page's setDeviceID function; if any of these steps throws, the stack trace
                // is printed and nothing is sent.
                case "device_id":
                    String deviceId = getDeviceMacAddress(context.getApplicationContext());
                    LogUtil.logDebug("device_id: " + String.format("origin => %s", deviceId));
                    try {
                        deviceId = AES_Util.encrypt(deviceId);
                        deviceId = URLEncoder.encode(deviceId, "UTF-8");
                        LogUtil.logError("device_id=[" + deviceId + "]");
                        webView.loadUrl("javascript:setDeviceID('" + deviceId + "');");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Sends the advertising id cached under pref_key_adver_id in default preferences;
                // nothing is sent while that value is empty.
                case "advertising_id": {

                    SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    String adid = pref1.getString("pref_key_adver_id", "");
                    LogUtil.logDebug("case adid = " + adid);
                    if (adid.length() > 0) {
                        webView.loadUrl("javascript:setAdvertisingID('" + adid + "');");
                    }
                    break;
                }
                // The url param is Base64-encoded, and the decoded URI opens in any app that
                // handles it. If starting the activity throws, a notice dialog appears only for
                // the store scheme checked below; other failures are dropped.
                case "browse":
                    String url = params.get("url");
                    String decodedUrl = decodeBase64(url);
                    Uri uri = Uri.parse(decodedUrl);
                    Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(browse);
                    } catch (Exception e) {
                        if (decodedUrl.startsWith("tstore:")) {
                            AlertDialog.Builder b = new AlertDialog.Builder(context);
                            b.setTitle("알림").setMessage("티스토어가 설치되어 있지 않습니다.\n" + "티스토어 설치 후 다시 하십시오").setPositiveButton(
                                    android.R.string.ok, null).setCancelable(false);

                            b.create();
                            b.show();
                        }

                    }

                    break;

                case "market":
                    Intent toMarket = new Intent(Intent.ACTION_VIEW);
                    String market = params.get("url");
                    market = decodeBase64(market);

                    LogUtil.logDebug("WebCommand " + String.format("market=> %s", market));

                    if (market.startsWith("market://")) {
                        toMarket.setData(Uri.parse(market));
                        toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(toMarket);
                    }

                    break;
                case "popclose":

                    break;

                // The text is URL-decoded as UTF-8 before it is copied as plain text with the
                // label text; the inner version check repeats the outer one.
                case "clipboard":
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            String text = params.get("text");
                            text = URLDecoder.decode(text, "utf8");
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager)
                                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("text", text);
                                clipboard.setPrimaryClip(clip);

                                showToast("클립보드에 복사되었습니다.");

                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Shows the URL-decoded text, so + and %XX sequences from the page become spaces
                // and characters.
                case "toast":
                    try {
                        String msg = params.get("text");
                        msg = URLDecoder.decode(msg, "utf8");
                        showToast(msg);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    break;
                // This cast needs the constructor's context to be an Activity, which FreePangPang
                // provides.
                case "close":
                    ((Activity) context).finish();
                    break;
                case "onestore":
                    String onestore = params.get("url");
                    onestore = decodeBase64(onestore);

                    Intent oneStoreIntent = new Intent(Intent.ACTION_VIEW);
                    if (onestore.startsWith("onestore://")) {
                        oneStoreIntent.setData(Uri.parse(onestore));

                        try {
                            context.startActivity(oneStoreIntent);
                        } catch (Exception e) {
                            AlertDialog.Builder b = new AlertDialog.Builder(context);
                            b.setTitle("알림").setMessage("ONE 스토어 앱이 설치되어 있지 않습니다.\n" +
                                    "ONE 스토어 설치 후 다시 시도해 주세요.").setPositiveButton(android.R.string.ok, new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    Intent oneStore = new Intent(Intent.ACTION_VIEW, Uri.parse
                                                            ("http://m.onestore.co.kr"));
                                                    context.startActivity(oneStore);
                                                }
                                            }).setCancelable(false);

                            b.create();
                            b.show();
                        }

                    }

                    break;
                // Saves ad_no for FreePangPang.onResume to forward to the page.
                case "set_ad":
                    adNo = params.get("ad_no");

                    break;


            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which maps to false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * With no app installed that handles market: URIs, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    private void openMarket(String packageName) {
        String launchMarket = "market://details?id=";
        final String storeLink = launchMarket + packageName;
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse
                (storeLink));
        context.startActivity(marketIntent);
    }

    public String getAdNo() {
        return adNo;
    }

    public void setAdNo(String adNo) {
        this.adNo = adNo;
    }

    /**
     * Uses the application context, so the toast does not refer to the activity.
     */
    public void showToast(String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * On Android 6.0 and later reads wlan0 and then eth0 from the network interfaces; earlier
     * versions ask WifiManager for the current connection's MAC address.
     */
    public static String getDeviceMacAddress(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String wlan0 = getInterfaceMacAddress("wlan0");
            if (wlan0.isEmpty()) {
                return getInterfaceMacAddress("eth0");
            }
            return wlan0;
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getMacAddress();
        }
    }

    /**
     * Returns MAC address of the given interface name.
     *
     * @param interfaceName eth0, wlan0 or NULL=use first interface
     * @return mac address or empty string
     */
    public static String getInterfaceMacAddress(String interfaceName) {
        // Each byte becomes two uppercase hex digits and a colon, and the final colon is then
        // removed, so the bytes 0x0A and 0xFF give 0A:FF.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // A matched interface with no hardware address ends the search with an empty
                // string instead of trying later interfaces.
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        } // exceptions are ignored
        return "";
    }


    /**
     * Only in debug mode: a positive status shows [code] with the result's message, and any other
     * status shows [code] with a fixed contact notice.
     */
    public static void showResultToast(Context context, BaseResult result){
        if(LogUtil.isDebug()){
            Toast.makeText(context,
                    result.getStatus() > 0
                            ? "["+ result.getCode() +"] " + result.getMessage()
                            : "["+ result.getCode() +"] " + "궁금한 사항이 있으면 dev@adoffers.example로 문의바랍니다.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the static references, so the activity and its WebView are no longer held once the
     * activity is destroyed.
     */
    public void release(){
        context = null;
        webView = null;
    }
}
