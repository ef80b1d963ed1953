/*
 * Helpers shared by the app tests. post sends JSON to a server directly, and offline routes every
 * connection through a proxy at a closed local port for the length of one step. await polls a
 * condition while advancing the main looper and sleeping, so replies from network threads get
 * delivered; it fails the test after 15 seconds.
 */
package com.zentetec.pirateship;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for answers that the app's network threads post to the main looper; the looper's clock runs along. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Posts a JSON body to a stand-in server, as a test's own set-up, and returns the JSON answer. */
    public static JSONObject post(String url, JSONObject body) throws Exception {
        // The header declares UTF-8 JSON to match the bytes written below; getInputStream throws
        // on an HTTP error status, so a failed call ends the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs a step as with no network: every connection goes to a closed port. The network is back afterwards. */
    public static void offline(Runnable step) {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        // The finally restores the previous selector even when the step throws, so a failing
        // assertion never leaves later tests without a network.
        try {
            step.run();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    public static void await(BooleanSupplier condition) {
        // The condition is checked before each round, so one that already holds returns at once
        // without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 15 s");
            }
            // Both halves are needed: idleFor advances the paused looper's clock by 20 ms and runs
            // due tasks, while the real sleep gives background threads time to post answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
