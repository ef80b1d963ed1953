/*
 * Signs in a Kakao user and sends them to the next screen. onCreate calls requestMe, whose success
 * stores the Kakao user id and calls checkMemberInfo. That picks one of two server paths by the
 * "addMbrInfo" flag in the "fren_check" preferences: loginWithStoredToken replays a saved token,
 * and requestKakaoAppId asks the server whether the id is registered. A registered id gets its
 * token stored, config fetched and requestLogin run. An unregistered one goes to
 * AddMbrInfoActivity, a successful login opens ChargeActivity, and most failures fall back to
 * LoginActivity.
 */
package com.zentetec.pirateship.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kakao.auth.ErrorCode;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.activity.ChargeActivity;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.DebugLogcat;
import com.zentetec.pirateship.util.ExitAPP;
import com.zentetec.pirateship.util.SimpleToast;
import com.zentetec.pirateship.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoSignupActivity extends Activity {
    /**
     * Application context, used for preferences, the package name and toasts so they do not hold
     * this activity.
     */
    private Context context;
    /**
     * The activity itself, passed to the logger and to ExitAPP; the anonymous listeners use it
     * instead of an outer-class reference.
     */
    private Activity activity;
    private DebugLogcat logger;
    /**
     * Non-null only between showProgress and hideProgress; only requestMe shows it, and every
     * requestMe callback shown here except onNotSignedUp hides it.
     */
    private ProgressDialog progressDialog;
    /**
     * Kakao user id, null until onProfileLoaded runs; requestKakaoAppId unboxes it, so that method
     * must only run after a successful requestMe.
     */
    private Long appId;
    private ExitAPP exitApp;

    private LoginButton loginButton;

    /**
     * Mirrors the "addMbrInfo" preference, read in checkMemberInfo.
     */
    private boolean hasMemberInfo = false;
    /**
     * Filled from the config response; its value is also saved as "recommendNickname".
     */
    private String inviteKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.context = getApplicationContext();
        this.activity = this;
        exitApp = new ExitAPP();
        logger = new DebugLogcat();

        loginButton = (LoginButton) findViewById(R.id.com_kakao_login);
        // The layout's login button stays hidden because this screen never waits for a tap and
        // moves on by itself.
        loginButton.setVisibility(View.GONE);
        requestMe();
    }

    private void showProgress() {
        // Builds a new dialog on each call, so calling it twice without hideProgress would leave
        // the first dialog with no reference to dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("잠시만 기다려주세요.");
        progressDialog.show();
    }

    private void hideProgress() {
        // The null check lets every callback call this freely, and resetting to null makes a
        // second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 사용자의 상태를 알아보기 위해 me API 호출을 한다.
     */
    protected void requestMe() {
        showProgress();
        // The Kakao SDK answers asynchronously through exactly one of these callbacks, and each
        // one either continues the flow or leaves this screen.
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                onProfileLoaded(userProfile);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                hideProgress();
                String message = "failed to get user info.msg = " + errorResult;

                logger.log(activity, "requstMe -> onFailure msg: " + message);
                // The numeric error code from the result is mapped to the SDK's ErrorCode enum so
                // it can be compared below.
                ErrorCode errorCode = ErrorCode.valueOf(errorResult.getErrorCode());
                logger.log(activity, "requstMe -> ErrorCode result: " + errorCode);

                // A client-side error closes this screen without opening LoginActivity; every
                // other error code sends the user back to log in.
                if (errorCode == ErrorCode.CLIENT_ERROR_CODE) {
                    finish();
                } else {
                    goToLogin();
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                hideProgress();
                goToLogin();
            }

            // Not an SDK override; onSuccess forwards here so the dialog is hidden before the id
            // is stored and the server check begins.
            public void onProfileLoaded(UserProfile userProfile) {
                hideProgress();
                logger.log(activity, "Login Success!");
                appId = userProfile.getId();
                checkMemberInfo();
            }

            @Override
            public void onNotSignedUp() {
            }
        });
    }

    private void goToLogin() {
        // Opens LoginActivity and then finishes this one so Back does not return here mid-flow.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void checkMemberInfo() {
        // The same "fren_check" file is written by requestKakaoAppId and requestConfig, so this
        // flag records whether an earlier run completed registration.
        SharedPreferences sharedPreferences = getSharedPreferences("fren_check", MODE_PRIVATE);
        hasMemberInfo = sharedPreferences.getBoolean("addMbrInfo", false);
        if (hasMemberInfo) {
            // true means a token was saved before; loginWithStoredToken still falls back to
            // requestKakaoAppId when that token is empty.
            loginWithStoredToken();
        } else {
            requestKakaoAppId();
        }
    }

    private void requestKakaoAppId() {
        RequestQueue queue = HttpHandler.getQueue(this);

        // Converts the boxed id to its decimal text, for example 1234 becomes "1234", because the
        // server takes it as a JSON string.
        String requestAppId = Long.toString(appId.longValue());

        if (!TextUtils.isEmpty(requestAppId) && requestAppId != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A JSONException here only prints a trace, and the request is still sent with
                // whatever fields were added.
                jsonObject.put("appId", requestAppId);
                jsonObject.put("packageId", getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            logger.log(activity, "requestKakaoAppId -> Call API: " + "https://server.example:14002/api/appId");
            logger.log(activity, "requestKakaoAppId -> Param -> appId: " + requestAppId);
            // POSTs the id and package name, and the response decides between login and member
            // registration.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://server.example:14002/api/appId", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    logger.log(activity, "requestKakaoAppId -> response: " + response.toString());

                    try {
                        // Only "isRegistered" equal to "Y" with a non-empty "userToken" leads to
                        // login. For example {"isRegistered":"Y","userToken":"t1"} logs in, while
                        // "N", a missing field or an empty token all open AddMbrInfoActivity.
                        if (!response.isNull("isRegistered") && !TextUtils.isEmpty(response.getString("isRegistered"))) {
                            if (response.getString("isRegistered").equals("Y")) {
                                if (!response.isNull("userToken") && !TextUtils.isEmpty(response.getString("userToken"))) {
                                    // Config is requested in parallel, and the login below does
                                    // not wait for its answer.
                                    requestConfig();

                                    String userToken = response.getString("userToken");
                                    String userName = response.optString("userId");

                                    SharedPreferences sharedPreferences = context.getSharedPreferences("fren_check", MODE_PRIVATE);
                                    // The token is saved under "userTokenId" in "fren_check",
                                    // which loginWithStoredToken reads on later runs.
                                    sharedPreferences.edit().putString("userTokenId", response.getString("userToken")).apply();

                                    // A second copy goes to the shared application preferences
                                    // under "token", and the user id goes under "nick".
                                    AppApplication.prefs.edit().putString("token", userToken).commit();

                                    if (!response.isNull("userId") && !TextUtils.isEmpty("userId")) {
                                        Utils.log("User Id = " + userName);
                                        AppApplication.prefs.edit().putString("nick", userName).commit();
                                    }

                                    if (!response.isNull("userId") && !TextUtils.isEmpty("userId")) {
                                        sharedPreferences.edit().putString("userNickName", response.getString("userId")).apply();
                                    }

                                    // Committed synchronously so the next launch's checkMemberInfo
                                    // takes the stored-token path.
                                    sharedPreferences.edit().putBoolean("addMbrInfo", true).commit();

                                    requestLogin(response.getString("userToken"));
                                } else {
                                    // A registered user without a token is sent to member
                                    // registration, the same as an unregistered one.
                                    Intent intent = new Intent(KakaoSignupActivity.this, AddMbrInfoActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                Intent intent = new Intent(KakaoSignupActivity.this, AddMbrInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(KakaoSignupActivity.this, AddMbrInfoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SimpleToast.show(context, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                        goToLogin();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logger.log(activity, "requestKakaoAppId Error: " + error.getMessage());
                    SimpleToast.show(context, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    goToLogin();
                }
            });

            queue.add(request);
        }
    }

    /**
     * Logs in with a token just received from the server, so a token that was never saved is never
     * sent.
     */
    private void requestLogin(final String userToken) {
        RequestQueue queue = HttpHandler.getQueue(this);

        // An empty token sends nothing, and this screen then stays open with no request in flight.
        if (!TextUtils.isEmpty(userToken) && userToken != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("packageId", context.getPackageName());
                jsonObject.put("userToken", userToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            logger.log(activity, "requestLogInForBigShow -> Call API: " + "https://server.example:14002/api/login");
            logger.log(activity, "requestLogInForBigShow -> Param -> packageId: " + context.getPackageName());
            logger.log(activity, "requestLogInForBigShow -> Param -> userToken: (hidden)");
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://server.example:14002/api/login", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject successResponse) {
                    logger.log(activity, "requestLogInForBigShow -> response: " + successResponse.toString());

                    // Any 2xx response counts as success: the body is only logged, and
                    // ChargeActivity is opened without checking its content.
                    Intent intent = new Intent(KakaoSignupActivity.this, ChargeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logger.log(activity, "requestLogInForBigShow Error: " + error.getMessage());
                    // Timeouts and lost connections exit the app through ExitAPP, and the return
                    // skips the toast and LoginActivity below.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        logger.log(activity, "requestLogInForBigShow Error: " + "TimeoutError or NoConnectionError");
                        SimpleToast.show(context, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");

                        exitApp.exit(activity);
                        return;
                    } else if (error instanceof AuthFailureError) {

                    } else if (error instanceof ServerError) {
                        logger.log(activity, "requestLogInForBigShow Error: " + "ServerError");
                    } else if (error instanceof NetworkError) {
                        logger.log(activity, "requestLogInForBigShow Error: " + "NetworkError");
                    } else if (error instanceof ParseError) {
                        logger.log(activity, "requestLogInForBigShow Error: " + "ParseError");
                    }
                    SimpleToast.show(context, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    goToLogin();
                }
            });

            queue.add(request);
        }
    }

    /**
     * Fetches server configuration for this package; its outcome never changes navigation, it only
     * stores the invite key.
     */
    private void requestConfig() {
        RequestQueue queue = HttpHandler.getQueue(this);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageId", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        logger.log(activity, "requestGetConfigFromServer -> Call API: " + "https://server.example:14002/api/config");
        logger.log(activity, "requestGetConfigFromServer -> Param -> packageId: " + context.getPackageName());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://server.example:14002/api/config", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject successResponse) {
                logger.log(activity, "requestGetConfigFromServer -> response: " + successResponse.toString());
                try {
                    // A missing or JSON-null "inviteKey" only shows a toast, and no preference is
                    // written.
                    if (!successResponse.isNull("inviteKey") && (successResponse.getString("inviteKey") != null)) {
                        inviteKey = successResponse.getString("inviteKey");
                        SharedPreferences sharedPreferences = context.getSharedPreferences("fren_check", MODE_PRIVATE);
                        // commit writes synchronously so "recommendNickname" is available to
                        // screens opened right after.
                        sharedPreferences.edit().putString("recommendNickname", inviteKey).commit();
                    } else {
                        SimpleToast.show(context, "관리자 추천 닉네임이 없습니다.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed config request is only logged, and the login flow carries on.
                logger.log(activity, "requestGetConfigFromServer Error: " + error.getMessage());
            }
        });

        queue.add(request);
    }

    /**
     * Repeats the login request with the token saved by an earlier requestKakaoAppId, and needs no
     * Kakao id from the server.
     */
    private void loginWithStoredToken() {
        RequestQueue queue = HttpHandler.getQueue(this);
        SharedPreferences sharedPreferences = context.getSharedPreferences("fren_check", MODE_PRIVATE);
        // An empty default means a missing key is handled the same as an empty token.
        String userToken = sharedPreferences.getString("userTokenId", "");

        if (!TextUtils.isEmpty(userToken) && userToken != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("packageId", context.getPackageName());
                jsonObject.put("userToken", userToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            logger.log(activity, "requestLogInForBigShow -> Call API: " + "https://server.example:14002/api/login");
            logger.log(activity, "requestLogInForBigShow -> Param -> packageId: " + context.getPackageName());
            logger.log(activity, "requestLogInForBigShow -> Param -> userToken: (hidden)");

            // Same endpoint, body and handling as requestLogin: success opens ChargeActivity, a
            // timeout exits the app, and other errors return to LoginActivity.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://server.example:14002/api/login", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject successResponse) {
                    logger.log(activity, "requestLogInForBigShow -> response: " + successResponse.toString());

                    Intent intent = new Intent(KakaoSignupActivity.this, ChargeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logger.log(activity, "requestLogInForBigShow Error: " + error.getMessage());
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        logger.log(activity, "requestLogInForBigShow Error: " + "TimeoutError or NoConnectionError");
                        SimpleToast.show(context, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");

                        exitApp.exit(activity);
                        return;
                    } else if (error instanceof AuthFailureError) {

                    } else if (error instanceof ServerError) {
                        logger.log(activity, "requestLogInForBigShow Error: " + "ServerError");
                    } else if (error instanceof NetworkError) {
                        logger.log(activity, "requestLogInForBigShow Error: " + "NetworkError");
                    } else if (error instanceof ParseError) {
                        logger.log(activity, "requestLogInForBigShow Error: " + "ParseError");
                    }
                    SimpleToast.show(context, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    goToLogin();
                }
            });

            queue.add(request);
        } else {
            // A set flag with no saved token would otherwise stall, so the registration check runs
            // again to get a new token.
            requestKakaoAppId();
        }

    }
}
