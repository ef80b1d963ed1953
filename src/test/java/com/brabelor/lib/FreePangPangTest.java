/*
 * Drives the FreePangPang detail screen by feeding JavaScript alerts of the form
 * "app_cmd>action=...&..." to its WebView's chrome client. Each alert's side effect is then
 * checked: a toast, a clipboard copy, a javascript: callback loaded into the page, or no screen
 * started. The test also answers two geolocation prompts through dialog buttons and checks the
 * resume hook that reports a finished ad. A second test round-trips AES_Util output through a
 * local AES/ECB/PKCS5 decrypt using the matching key field.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.brabelor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.server.AdSyncServer;

@RunWith(RobolectricTestRunner.class)
public class FreePangPangTest {

    /**
     * Hands one message to the chrome client as if the page had called alert(); the JsResult
     * callback does nothing, so only the client's own handling of the message is observed.
     */
    private static void alert(ShadowWebView page, WebView view, String message) {
        page.getWebChromeClient().onJsAlert(view, null, message, new JsResult(result -> { }));
    }

    @Test
    public void detailPageCommandsAct() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.treasure";
        // Registers one package so the "installed" command below finds com.example.treasure
        // present and com.example.ledger absent.
        shadowOf(app.getPackageManager()).installPackage(installed);
        String url = AdSyncServer.BASE + "page/ad/101";
        Intent intent = new Intent(app, FreePangPang.class).putExtra("com.brabelor.det_url", url)
                .putExtra("com.brabelor.ad_no", 101);
        ActivityController<FreePangPang> controller = Robolectric.buildActivity(FreePangPang.class, intent).setup();
        WebView view = controller.get().findViewById(R.id.as2_sdk_webview);
        ShadowWebView page = shadowOf(view);
        // The loaded URL equals the com.brabelor.det_url extra, which shows setup read that extra.
        assertEquals(url, page.getLastLoadedUrl());

        // The text parameter is percent-encoded UTF-8, and the assertion shows the handler
        // URL-decodes it before toasting.
        alert(page, view, "app_cmd>action=toast&text=%EC%A0%81%EB%A6%BD%20%EC%99%84%EB%A3%8C");
        assertEquals("적립 완료", ShadowToast.getTextOfLatestToast());

        alert(page, view, "app_cmd>action=clipboard&text=PIN-1234");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PIN-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also shows its own confirmation toast, which replaces the earlier toast as the
        // latest one.
        assertEquals("클립보드에 복사되었습니다.", ShadowToast.getTextOfLatestToast());

        alert(page, view, "app_cmd>action=installed&package_name=com.example.treasure");
        // The answer goes back to the page by loading a javascript: URL: true for the registered
        // package, false for the one never installed.
        assertEquals("javascript:confirm_coupon(true);", page.getLastLoadedUrl());
        alert(page, view, "app_cmd>action=installed&package_name=com.example.ledger");
        assertEquals("javascript:confirm_coupon(false);", page.getLastLoadedUrl());

        // an installed app with no launcher screen is not started
        alert(page, view, "app_cmd>action=intent&package_name=com.example.treasure");
        // The package is known but has no launcher activity registered, so nothing is started and
        // the queue stays empty.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // a page asking for the location gets it only when the user allows
        List<Boolean> granted = new ArrayList<>();
        // Nothing is recorded before a button is pressed, because the callback only runs from the
        // dialog's buttons.
        page.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://a.example", (o, allow, keep) -> granted.add(allow));
        assertEquals(0, granted.size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        page.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://a.example", (o, allow, keep) -> granted.add(allow));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Button work is posted to the main looper; idling runs it so both answers land in order,
        // denied then allowed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), granted);

        alert(page, view, "app_cmd>action=set_ad&ad_no=101");
        // set_ad only records ad 101; the setAdDone call is loaded on the next resume, so a
        // pause/resume cycle is needed to see it.
        controller.pause().resume();
        assertEquals("javascript:setAdDone(101);", page.getLastLoadedUrl());
    }

    @Test
    public void aesOutputDecryptsWithTheSameKey() throws Exception {
        // The pairing shows encrypt uses defaultKey and encryptWithKey(..., true) uses
        // secondaryKey; a null input yields an empty string instead of ciphertext.
        assertEquals("user-7", decrypt(AES_Util.encrypt("user-7"), AES_Util.defaultKey));
        assertEquals("1001", decrypt(AES_Util.encryptWithKey("1001", true), AES_Util.secondaryKey));
        assertEquals("", AES_Util.encrypt(null));
    }

    /**
     * Base64-decodes the text and decrypts it with AES in ECB mode with PKCS5 padding, taking the
     * key bytes from the string in the platform default charset.
     */
    private static String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)));
    }
}
