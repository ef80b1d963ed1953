/*
 * Shows a dimmed, untitled confirmation popup for signing out. Confirm posts a logout request to
 * the server, asks Kakao to log the user out and closes the popup. When Kakao reports completion,
 * LoginActivity starts in a fresh task. Cancel instead returns to MyPageActivity and clears the
 * current task. The server call and the Kakao logout run independently, and the server's result is
 * only logged.
 */
package com.zentetec.pirateship.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.DebugLogcat;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutPopupActvity extends Activity {
    private DebugLogcat debugLogcat;
    private Context context;
    private Activity activity;

    private TextView confirmButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A new LayoutParams replaces the window's attributes; FLAG_DIM_BEHIND with a dimAmount of
        // 0.7, on a scale from 0 to 1, darkens the screen behind the popup.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.7f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.logout_popup_activity);

        context = getApplicationContext();
        activity = this;
        debugLogcat = new DebugLogcat();

        confirmButton = (TextView) findViewById(R.id.tvbtn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes at once; navigation to the login screen happens later, from the
                // logout callback.
                logout();
                finish();
            }
        });

        cancelButton = (TextView) findViewById(R.id.tvbtn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TASK together with NEW_TASK drops every activity in the task, so
                // MyPageActivity becomes its only screen.
                Intent intent = new Intent(LogoutPopupActvity.this, MyPageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                finish();
            }
        });
    }

    //==============================================================================
    // Logout
    //==============================================================================
    private void logout() {
        callLogoutApi();
        // goToLogin waits for Kakao's completion callback, not for the server response.
        UserManagement.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                goToLogin();
            }
        });
    }

    /*
     * Goes to LoginActivity
     */
    private void goToLogin() {
        // Starting an activity from the application context requires NEW_TASK, and CLEAR_TASK
        // empties the back stack so Back cannot return to signed-in screens.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /*
     * Request API for LOGOUT
     */
    private void callLogoutApi() {
        RequestQueue queue = HttpHandler.getQueue(context);
        SharedPreferences prefs = context.getSharedPreferences("fren_check", MODE_PRIVATE);
        // Without a stored token the request is still posted, with an empty JSON body.
        String userTokenId = prefs.getString("userTokenId", "");

        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userTokenId)) {
                params.put("packageId", context.getPackageName());
                params.put("userToken", userTokenId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs = context.getSharedPreferences("fren_check", MODE_PRIVATE);
        String serverIp = prefs.getString("server_ip", "");

        // The host comes from the server_ip preference, while the port and path are fixed; with no
        // stored value the host part is empty.
        String url = "https://" + serverIp + ":14002/api/logout";
        debugLogcat.log(activity, "requestLogOutForBigShow -> Call API: " + url);
        debugLogcat.log(activity, "requestLogOutForBigShow -> Param -> packageId: " + context.getPackageName());
        debugLogcat.log(activity, "requestLogOutForBigShow -> Param -> userToken");

        // The response and any error are only logged; the rest of the logout flow does not depend
        // on them.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                debugLogcat.log(activity, "requestLogOutForBigShow -> response: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                debugLogcat.log(activity, "requestLogOutForBigShow Error: " + error.getMessage());
            }
        });

        queue.add(jsonObjReq);
    }
}
