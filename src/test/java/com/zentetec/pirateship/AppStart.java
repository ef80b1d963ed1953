/*
 * Walks the app screen by screen from its launcher. Each started Intent is turned back into an
 * Activity class, built with Robolectric, and its name is printed. The next Intent comes from that
 * screen's started-activity queue, so only the most recent screen is watched.
 */
package com.zentetec.pirateship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.AdSyncServer;
import stubs.server.AppServer;
import stubs.server.FlexServer;

/**
 * README's start: the stand-in servers up (TestAppApplication points the server IP setting at them), then the launcher (IntroActivity) under Robolectric,
 * printing each screen it reaches until no new screen starts for five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer.start();
        AdSyncServer.start();
        FlexServer.start();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), com.zentetec.pirateship.activity.IntroActivity.class);
        while (next != null) {
            // The class is resolved by reflection from the component, so every Intent started
            // along the way must be explicit; one without a component would throw here.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("screen: " + screen.getName());
            next = null;
            // 250 rounds of 20 ms looper time plus 20 ms real sleep make about five seconds; the
            // sleep lets network threads deliver replies for the looper to run.
            for (int i = 0; i < 250 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        System.out.println("settled");
    }
}
