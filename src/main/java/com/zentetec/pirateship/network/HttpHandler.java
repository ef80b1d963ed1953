/*
 * Sends JSON POST requests through one Volley queue shared by the whole process. getQueue builds
 * that queue lazily for the application context, with an HTTP stack that gives SslHttpClient's
 * socket factory to matching https connections. sendRequest only enqueues a JsonObjectRequest, and
 * Volley later calls either the listener or the error listener.
 */
package com.zentetec.pirateship.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zentetec.pirateship.network.ssl.SslHttpClient;
import com.zentetec.pirateship.network.ssl.SslHttpStack;

import org.json.JSONObject;

/* 앱 서버 호출: JSON 본문을 POST 로 보내고 응답을 받은 리스너로 넘긴다. */
public class HttpHandler {
    /**
     * The application context the current queue was built for. It is compared by identity to
     * decide whether the queue must be rebuilt.
     */
    private static Context queueContext;
    private static RequestQueue queue;

    /* 앱 전체가 함께 쓰는 요청 큐: https 포트(14002)로 가는 요청에는 SslHttpClient 의 SSL 설정을 쓴다. */
    public static synchronized RequestQueue getQueue(Context context) {
        // Every activity of the same process yields the same application context, so all callers
        // map to one queue and do not rebuild it.
        Context appContext = context.getApplicationContext();
        if (queue == null || queueContext != appContext) {
            if (queue != null) {
                // The old queue is stopped before it is replaced, and requests still waiting in it
                // are not moved to the new queue.
                queue.stop();
            }
            queueContext = appContext;
            queue = Volley.newRequestQueue(appContext, new SslHttpStack(new SslHttpClient(appContext, 14002)));
        }
        return queue;
    }

    public static void sendRequest(Context context, String url, JSONObject body,
                                   Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        getQueue(context).add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener));
    }
}
