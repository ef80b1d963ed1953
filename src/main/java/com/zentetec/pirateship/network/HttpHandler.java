package com.zentetec.pirateship.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/* 앱 서버 호출: JSON 본문을 POST 로 보내고 응답을 받은 리스너로 넘긴다. */
public class HttpHandler {
    private static Context queueContext;
    private static RequestQueue queue;

    public static synchronized void sendRequest(Context context, String url, JSONObject body,
                                                Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        Context appContext = context.getApplicationContext();
        if (queue == null || queueContext != appContext) {
            if (queue != null) {
                queue.stop();
            }
            queueContext = appContext;
            queue = Volley.newRequestQueue(appContext);
        }
        queue.add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener));
    }
}
