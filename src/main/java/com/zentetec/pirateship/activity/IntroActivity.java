/*
 * Splash screen that decides where the user goes next. After a one-second delay it fetches server
 * config and saves any invite key. It then either opens LoginActivity or tries a token login that
 * leads to ChargeActivity. The config step calls checkSavedLogin on both success and failure, so a
 * config error does not stop the login check. The login step clears the stored token on any
 * network error before showing the login screen. Every path ends by starting the next screen and
 * finishing this one.
 */
package com.zentetec.pirateship.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.Utils;
import com.zentetec.pirateship.view.LoginActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity {

    // 자동로그인
    protected void autoLogin(final String id, final String token) {
        Utils.log("LoginChekc Start");
        JSONObject params = new JSONObject();
        try {
            params.put("packageId", getPackageName());
            params.put("userToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpHandler.sendRequest(
                getApplicationContext(),
                "https://server.example:14002/api/login",
                params,
                // Success Handling
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.log("Auto Login response received");
                        try {
                            // A response without a "user" object throws JSONException and sends
                            // the user to the login screen. An empty or missing userToken still
                            // counts as success.
                            JSONObject user = response.getJSONObject("user");
                            String userToken = user.optString("userToken", "");
                            AppApplication.prefs.edit().putString("nick", user.optString("userId", "")).commit();

                            Utils.log("Auto Login Token received = " + !userToken.isEmpty());
                            Utils.log("Get Id = " + AppApplication.prefs.getString("id", ""));
                            Utils.log("Get Pwd saved = " + !AppApplication.prefs.getString("pwd", "").isEmpty());

                            startActivity(new Intent(IntroActivity.this, ChargeActivity.class));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            goToLogin();
                        }
                    }
                },

                // Error Handling
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Opens the same "ShareName" file that AppApplication.prefs wraps, so the
                        // removed token is also gone when read through prefs.
                        SharedPreferences.Editor edit = getSharedPreferences("ShareName", Activity.MODE_PRIVATE).edit();
                        edit.remove("token");
                        edit.commit();
                        startActivity(new Intent(IntroActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();
                    }
                });

    }

    /**
     * 저장 로그인 진위여부 판단
     */
    protected void checkSavedLogin() {
        // Auto login is skipped only when both values are empty; a saved id with an empty token,
        // or the reverse, still calls autoLogin.
        String id = AppApplication.prefs.getString("id", "");
        String token = AppApplication.prefs.getString("token", "");

        Utils.log("Save Id = " + id);
        Utils.log("Save Token present = " + !token.isEmpty());

        if (id.equals("") && token.equals("")) {
            goToLogin();
        } else {
            autoLogin(id, token);
        }
    }

    protected void goToLogin() {
        // 로그인
        startActivity(new Intent(IntroActivity.this, LoginActivity.class));
        finish();
    }

    private void fetchConfig() {
        JSONObject params = new JSONObject();

        HttpHandler.sendRequest(
                getApplicationContext(),
                "https://server.example:14002/api/config",
                params,
                // Success Handling
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // isNull is true both for a missing key and for JSON null, so in
                            // either case nothing is written and any earlier recommendNickname
                            // stays.
                            if (!response.isNull("inviteKey")) {
                                if (response.getString("inviteKey") != null) {
                                    String recommendNickname = response.getString("inviteKey");
                                    // The invite key is stored in the "fren_check" file, not in
                                    // the main "ShareName" preferences.
                                    SharedPreferences pref = getSharedPreferences("fren_check", Context.MODE_PRIVATE);
                                    pref.edit().putString("recommendNickname", recommendNickname).commit();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Placed after the try block, so a malformed config response still
                        // continues to the login check.
                        checkSavedLogin();
                    }
                },

                // Error Handling
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkSavedLogin();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ButterKnife.inject(this);
        Utils.setStatusBarColor(this, getResources().getColor(R.color.blackBrown));

        printKeyHash();

        // The Handler is created on the main thread, so fetchConfig runs there after 1000 ms,
        // which keeps the splash layout up for at least a second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchConfig();
            }
        }, 1000);
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of this package. Lookup failures are
     * caught silently, leaving nothing logged.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Utils.log("Hash : " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

}
