/*
 * Checks that SslHttpStack with an SslHttpClient made for a given port accepts the stub server's
 * self-signed certificate only when that port matches. Three POSTs go out on two Volley queues;
 * each callback stores its response or error in its own slot of answers, and the test waits until
 * all three slots are filled.
 */
package com.zentetec.pirateship.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.network.ssl.SslHttpClient;
import com.zentetec.pirateship.network.ssl.SslHttpStack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.net.ssl.SSLHandshakeException;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SslHttpStackTest {
    /**
     * One slot per request, holding either a JSONObject response or a VolleyError.
     */
    private final Object[] answers = new Object[3];

    private void post(RequestQueue queue, String url, final int slot) {
        queue.add(new JsonObjectRequest(Request.Method.POST, url, new JSONObject(),
                response -> answers[slot] = response, error -> answers[slot] = error));
    }

    @Test
    public void selfSignedCertificateIsAcceptedOnlyOnTheClientsPort() throws Exception {
        // The server is started here both to serve the requests and to supply the invite key the
        // answers must contain.
        String inviteKey = AppServer.start().inviteKey();
        Context context = RuntimeEnvironment.getApplication();
        RequestQueue appServer = Volley.newRequestQueue(context, new SslHttpStack(new SslHttpClient(context, 14002)));
        RequestQueue otherPort = Volley.newRequestQueue(context, new SslHttpStack(new SslHttpClient(context, 443)));

        post(appServer, "https://127.0.0.1:14002/api/config", 0);
        // A plain http request through the same stack is expected to reach the config as well.
        post(appServer, "http://server.example:14004/api/config", 1);
        post(otherPort, "https://127.0.0.1:14002/api/config", 2);
        TestSupport.await(() -> answers[0] != null && answers[1] != null && answers[2] != null);

        assertEquals(inviteKey, ((JSONObject) answers[0]).getString("inviteKey"));
        assertEquals(inviteKey, ((JSONObject) answers[1]).getString("inviteKey"));
        // The client made for port 443 must refuse the certificate offered on port 14002, so the
        // error's cause is a failed handshake.
        assertTrue(((VolleyError) answers[2]).getCause() instanceof SSLHandshakeException);
    }
}
