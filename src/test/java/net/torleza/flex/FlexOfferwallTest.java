/*
 * Tests how FlexOfferwall is opened and set up. MainActivity's Flex button and
 * FlexTools.FlexAdList each build the intent, and the layer options set through FlexTools' static
 * calls travel in its extras. From those extras the activity sets its orientation, root padding,
 * postUrl and postData, or toasts and closes when no app id is given. rootOf is shared with
 * FlexInstallServiceTest: it returns the activity's root layout, which holds the loading view at 0
 * and the WebView at 1.
 */
package net.torleza.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zentetec.pirateship.MainActivity;
import com.zentetec.pirateship.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FlexOfferwallTest {

	static ViewGroup rootOf(FlexOfferwall offerwall) {
		// The first child of android.R.id.content is the layout the activity set as its content.
		return (ViewGroup) ((ViewGroup) offerwall.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void flexButtonOpensOfferwallWhichPostsAppIdAndUserId() {
		AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		String user = "flex" + System.nanoTime();
		app.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit().putString("userTokenId", user).commit();
		// These options are set before the button is clicked, yet the intent must carry padding 0
		// and PORTRAIT. So the button's path must not pass them on.
		FlexTools.LayerOptionPaddingTop(30);
		FlexTools.LayerOptionScreenMode("LANDSCAPE");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.textView3).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FlexOfferwall.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra(Strings.topPaddingExtra(), -1));
		assertEquals("PORTRAIT", intent.getStringExtra(Strings.orientationExtra()));
		// A sub id is not passed when the offerwall is opened from MainActivity.
		assertNull(intent.getStringExtra(Strings.subIdExtra()));

		// Granted before the offerwall is built, because setup runs its onCreate at once.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		FlexOfferwall offerwall = Robolectric.buildActivity(FlexOfferwall.class, intent).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, offerwall.getRequestedOrientation());
		assertEquals(0, rootOf(offerwall).getPaddingTop());
		assertEquals(Strings.offerwallUrl(), offerwall.postUrl);
		// The user id is the userTokenId saved in fren_check, e.g. "flex123" gives
		// "app_id=pirateship&user_id=flex123".
		assertEquals("app_id=pirateship&user_id=" + user, offerwall.postData);
	}

	@Test
	public void withoutAppIdTheOfferwallToastsAndCloses() {
		// The intent carries a user id but no app id extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlexOfferwall.class)
				.putExtra(Strings.userIdExtra(), "someone");
		FlexOfferwall offerwall = Robolectric.buildActivity(FlexOfferwall.class, intent).setup().get();
		// The toast and finish happen during setup, so no page is ever posted.
		assertEquals(Strings.missingAppIdMessage(), ShadowToast.getTextOfLatestToast());
		assertTrue(offerwall.isFinishing());
	}

	@Test
	public void layerOptionsApplyAndKeysCallThePageAndPageLoadHidesLoading() {
		// A plain Activity is enough as a host, because FlexAdList only needs an activity to start
		// the offerwall from.
		Activity host = Robolectric.setupActivity(Activity.class);
		FlexTools.LayerOptionPaddingLeft(12);
		FlexTools.LayerOptionScreenMode("LANDSCAPE");
		FlexTools.FlexAdList(host, "sub1", "user1");
		Intent intent = shadowOf(host).getNextStartedActivity();
		FlexOfferwall offerwall = Robolectric.buildActivity(FlexOfferwall.class, intent).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, offerwall.getRequestedOrientation());
		assertEquals(12, rootOf(offerwall).getPaddingLeft());
		// Given through FlexAdList, the sub id is added as a third field after user_id.
		assertEquals("app_id=pirateship&user_id=user1&sub_id=sub1", offerwall.postData);
		View loading = rootOf(offerwall).getChildAt(0);
		WebView web = (WebView) rootOf(offerwall).getChildAt(1);
		// With a sub id the offerwall posts to restrictedOfferwallUrl instead of offerwallUrl.
		assertEquals(Strings.restrictedOfferwallUrl(), offerwall.postUrl);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Robolectric's WebView loads nothing, so the page-finished callback is called by hand to
		// end loading.
		shadowOf(web).getWebViewClient().onPageFinished(web, offerwall.postUrl);
		assertEquals(View.GONE, loading.getVisibility());

		// The menu and back keys each make the WebView load a fixed URL, which is checked through
		// the last loaded URL.
		offerwall.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(Strings.menuKeyUrl(), shadowOf(web).getLastLoadedUrl());
		offerwall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Strings.backKeyUrl(), shadowOf(web).getLastLoadedUrl());
	}
}
