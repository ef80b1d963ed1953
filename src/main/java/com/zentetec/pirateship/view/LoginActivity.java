/*
 * Shows the login screen and signs the user in, either with an id and password or through a Kakao
 * session, then opens ChargeActivity. onCreate restores saved credentials and calls initSession,
 * which registers the session callback and runs the network check. When online, checkSessionState
 * either auto-logs in with a stored token or fetches the Kakao profile and posts its id to the
 * server. Clicks arrive through onClick from the view injector, while SignUpActivity and the Kakao
 * login flow both report back through onActivityResult. The "fren_check" preferences and
 * AppApplication.prefs carry tokens and flags between launches.
 */
package com.zentetec.pirateship.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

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
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.activity.ChargeActivity;
import com.zentetec.pirateship.activity.SignUpActivity;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.DebugLogcat;
import com.zentetec.pirateship.util.ExitAPP;
import com.zentetec.pirateship.util.SimpleToast;
import com.zentetec.pirateship.util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/*
  Login Activity
 */
public class LoginActivity extends Activity {
    /**
     * Application context, used for preference and network calls and for utils.isDataAvailable;
     * activity is this instance, passed to the logger.
     */
    private Context context;
    private Activity activity;
    private ExitAPP exitApp;
    private DebugLogcat debugLogcat;
    private Utils utils;
    /**
     * Holds the no-network alert so a later check or onDestroy can dismiss it; stays null while
     * the network is available.
     */
    private DialogInterface dialog;
    /**
     * Copies of the credentials taken when login sends its request, so the success handler saves
     * exactly what was sent even if the fields change in the meantime.
     */
    protected String loginId = "";
    protected String loginPwd = "";

    /**
     * Assigned by the view injector during ButterKnife.inject; null before that call and after
     * reset.
     */
    protected EditText idEdit;
    protected EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.log("LoginActivity");
        // Must run before the two lines below, which dereference idEdit and pwdEdit.
        ButterKnife.inject(this);

        // Pre-fills the fields with credentials stored by an earlier login, or leaves them empty
        // when no value is stored.
        idEdit.setText(AppApplication.prefs.getString("id", ""));
        pwdEdit.setText(AppApplication.prefs.getString("pwd", ""));

        // These helpers must exist before initSession, since it logs through debugLogcat and
        // checks the network through utils.
        context = getApplicationContext();
        activity = this;
        utils = new Utils();
        exitApp = new ExitAPP();
        debugLogcat = new DebugLogcat();

        // The library login button stays hidden; the kakaoLogin view triggers it through
        // performClick in onClick.
        kakaoLoginButton = (LoginButton) findViewById(R.id.com_kakao_login);
        kakaoLoginButton.setVisibility(View.GONE);

        initSession();
    }

    protected void checkPermissionAndLogin() {
        // From Android 6.0 on, READ_PHONE_STATE must be granted at runtime before logging in.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Only requests the permission here, with request code 100; login is not called on
                // this branch.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            } else {
                login();
            }
        } else {
            login();
        }
    }

    /**
     * Posts the typed email and password with an empty userToken and loginType 0, handing success
     * and error listeners to HttpHandler.sendRequest.
     */
    protected void login() {
        JSONObject params = new JSONObject();
        try {
            params.put("packageId", getPackageName());
            params.put("userToken", "");
            params.put("userEmail", idEdit.getText().toString());
            params.put("userPassword", pwdEdit.getText().toString());
            params.put("loginType", 0);

            loginId = idEdit.getText().toString();
            loginPwd = pwdEdit.getText().toString();

            HttpHandler.sendRequest(getApplicationContext(), "https://server.example:14002/api/login", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Utils.log("Auto Login");
                    try {
                        JSONObject object = response.getJSONObject("user");
                        // optString turns a missing userToken into an empty string, which is
                        // handled the same as rejected credentials.
                        String userToken = object.optString("userToken", "");

                        if (userToken.equals("")) {
                            Toast.makeText(getApplicationContext(), "아이디 혹은 비밀번호가 잘못되었습니다.", Toast.LENGTH_LONG).show();
                        } else {
                            Utils.log("Get Login Token");
                            // With a token, the credentials and token are saved, the nick is taken
                            // from the response's userId (empty when absent), and ChargeActivity
                            // replaces this screen.
                            AppApplication.saveLogin(loginId, loginPwd, userToken);
                            AppApplication.prefs.edit().putString("nick", object.optString("userId", "")).commit();
                            startActivity(new Intent(LoginActivity.this, ChargeActivity.class));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "아이디 혹은 비밀번호가 잘못되었습니다.", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // Any network or server error is reported with the wrong-credentials message;
                    // the error type is not inspected.
                    Toast.makeText(getApplicationContext(), "아이디 혹은 비밀번호가 잘못되었습니다.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //===========================================================================
    // Kakao Api
    //===========================================================================
    private SessionCallback sessionCallback;
    private LoginButton kakaoLoginButton;
    /**
     * Set from the profile in requestUserProfile and read by requestKakaoAppId, which runs only
     * after it is set.
     */
    private Long kakaoId;
    /**
     * Mirrors the addMbrInfo preference read in checkSessionState.
     */
    private boolean memberInfoAdded = false;

    /**
     * The callback is registered first so that a session opened later reaches onSessionOpened; the
     * network check then starts the session check when the device is online.
     */
    private void initSession() {
        // Init and add Session Callback
        debugLogcat.log(activity, "onCreate -> init-> Init and add Session Callback");
        sessionCallback = new SessionCallback();
        Session.getCurrentSession().addCallback(sessionCallback);
        printHashKey();
        checkNetwork();
    }

    /**
     * Listener on the shared Kakao session; onDestroy removes it so the session stops calling into
     * a finished activity.
     */
    private class SessionCallback implements ISessionCallback {
        /*
         * Session Open Call-Back
         */
        @Override
        public void onSessionOpened() {
            debugLogcat.log(activity, "SessionCallback -> onSessionOpened");

            goToKakaoSignup();
        }

        /*
         * Session Open failed Call-Back
         */
        @Override
        public void onSessionOpenFailed(KakaoException e) {
            if (e != null) {
                debugLogcat.log(activity, "SessionCallback -> onSessionOpenFailed");
                debugLogcat.log(activity, "Kakao Exception = " + e.toString());
            }

            // Only logs the failure, when an exception is present, and sets the login layout
            // again.
            setContentView(R.layout.activity_login);
        }

    }

    /*
     * Checks network connection
     */
    private void checkNetwork() {
        // isDataAvailable is evaluated twice, once for the log line and once for the decision
        // below.
        debugLogcat.log(activity, "isDataAvailable: " + utils.isDataAvailable(context));
        // Offline, the session check is skipped and the alert's only button finishes the activity.
        if (!utils.isDataAvailable(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("인터넷 연결 감지");
            builder.setMessage("현재 인터넷이 끊겨있습니다." + "\n인터넷 연결이 되어있어야 서비스이용 가능 합니다." + " 인터넷 연결 확인 후 재시도 해주세요.");
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog = builder.show();
        } else {
            // Online, any earlier no-network alert is dismissed before the session check starts.
            if (dialog != null)
                dialog.dismiss();
            checkSessionState();
        }
    }

    /*
     * Prints the signing key hash to the log
     */
    private void printHashKey() {
        // Takes a SHA digest of each signing certificate and logs it Base64-encoded, one line per
        // signature; lookup or digest failures are swallowed so startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                debugLogcat.log(activity, "onCreate -> Check the Hash Key");
                debugLogcat.log(activity, "HashKey: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    private void requestKakaoAppId() {
        RequestQueue queue = HttpHandler.getQueue(this);
        // The id is sent as a decimal string; for example, 12345 becomes "12345".
        String appID = Long.toString(kakaoId);
        Utils.log("Check Kakao Id = " + appID);

        if (TextUtils.isEmpty(appID) || appID == null)
            return;

        // If put fails, the request still goes out with whatever fields were already added.
        JSONObject params = new JSONObject();
        try {
            params.put("appId", appID);
            params.put("packageId", getPackageName());
            Utils.log("Send Package = " + getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://server.example:14002/api/appId";
        debugLogcat.log(activity, "requestKakaoAppId -> Call API: " + url);
        debugLogcat.log(activity, "requestKakaoAppId -> Param -> appId: " + appID);

        // The server's reply and any error are only logged; nothing on screen changes and the
        // activity stays open.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        debugLogcat.log(activity, "requestKakaoAppId -> response: " + response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                debugLogcat.log(activity, "requestKakaoAppId Error: " + e.getMessage());
            }
        });

        queue.add(jsonObjReq);
    }
    
    /**
     * Logs in with the token stored under userTokenId in the fren_check preferences, with no id or
     * password; returns silently when no token is stored.
     */
    private void requestAutoLogin() {
        RequestQueue queue = HttpHandler.getQueue(this);
        SharedPreferences prefs = this.context.getSharedPreferences("fren_check", MODE_PRIVATE);
        String userTokenId = prefs.getString("userTokenId", "");

        if (TextUtils.isEmpty(userTokenId) || userTokenId == null)
            return;

        JSONObject params = new JSONObject();
        try {
            params.put("packageId", this.context.getPackageName());
            params.put("userToken", userTokenId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs = this.context.getSharedPreferences("fren_check", MODE_PRIVATE);

        String url = "https://server.example:14002/api/login";
        debugLogcat.log(activity, "requestLogInForBigShow -> Call API: " + url);
        debugLogcat.log(activity, "requestLogInForBigShow -> Param -> packageId: " + this.context.getPackageName());
        debugLogcat.log(activity, "requestLogInForBigShow -> Param -> userToken");

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                debugLogcat.log(activity, "requestLogInForBigShow -> response");
                try {
                    JSONObject object = response.getJSONObject("user");
                    // Unlike login's optString, getString throws when userToken is missing, which
                    // sends control to the catch below.
                    String userToken = object.getString("userToken");
                    Utils.log("Kakao Auto Login Token");

                    // Empty id and password are saved with the token, since this path never uses
                    // typed credentials.
                    AppApplication.saveLogin("", "", userToken);
                    AppApplication.prefs.edit().putString("nick", object.optString("userId", "")).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                    SimpleToast.show(context, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    // Returning here keeps the user on the login screen instead of opening
                    // ChargeActivity.
                    return;
                }

                Intent intent = new Intent(LoginActivity.this, ChargeActivity.class);
                // NO_ANIMATION suppresses the transition animation when switching to
                // ChargeActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                debugLogcat.log(activity, "requestLogInForBigShow Error: " + error.getMessage());

                // In Volley, NoConnectionError extends NetworkError, so it must be tested before
                // the NetworkError branch; otherwise it would only be logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    debugLogcat.log(activity, "requestLogInForBigShow Error: TimeoutError or NoConnectionError");
                    SimpleToast.show(context, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    // Connection problems close the app through exitApp. The remaining error kinds
                    // are only logged, and AuthFailureError is ignored entirely, leaving the
                    // screen as it is.
                    exitApp.exit(activity);

                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ServerError) {
                    debugLogcat.log(activity, "requestLogInForBigShow Error: ServerError");

                } else if (error instanceof NetworkError) {
                    debugLogcat.log(activity, "requestLogInForBigShow Error: NetworkError");

                } else if (error instanceof ParseError) {
                    debugLogcat.log(activity, "requestLogInForBigShow Error: ParseError");
                }
            }
        });

        queue.add(jsonObjReq);
    }

    /**
     * Runs only when online. An open session with addMbrInfo set goes straight to
     * requestAutoLogin, and otherwise the Kakao profile is fetched first; a closed session leaves
     * the manual login form.
     */
    private void checkSessionState() {
        if (!Session.getCurrentSession().isClosed()) {

            SharedPreferences prefs = getSharedPreferences("fren_check", MODE_PRIVATE);
            memberInfoAdded = prefs.getBoolean("addMbrInfo", false);
            if (memberInfoAdded) {
                requestAutoLogin();
            } else {
                // 멤버 정보가 등록되지 않은 사용자이다.
                requestUserProfile();
            }

        } else {

            kakaoLoginButton.setVisibility(View.GONE);
        }

    }

    // 사용자의 상태를 알아보기 위해 me API 호출을 시도한다.
    private void requestUserProfile() {
        // Only onSuccess acts; session-closed, failure and not-signed-up results are ignored and
        // leave the login screen unchanged.
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult result) {
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
            }

            @Override
            public void onSuccess(UserProfile result) {
                onProfileLoaded(result);
            }

            // Stores the profile id before calling requestKakaoAppId, which reads kakaoId.
            public void onProfileLoaded(UserProfile userProfile) {
                debugLogcat.log(activity, "userProfile.getId: " + userProfile.getId());

                kakaoId = userProfile.getId();
                requestKakaoAppId();
            }

            @Override
            public void onNotSignedUp() {
            }
        });
    }

    //===========================================================================
    /*
     * Goes to KakaoSignupActivity
     */
    protected void goToKakaoSignup() {
        // Replaces the login screen with KakaoSignupActivity; reached whenever the session
        // callback reports an opened session.
        Intent intent = new Intent(this, KakaoSignupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Shared click handler for the three views bound by the view injector, distinguished by view
     * id.
     */
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginLayout:
                // The id is checked before the password, so with both fields empty only the id
                // prompt is shown.
                if (idEdit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "아이디를 입력해 주세요.", Toast.LENGTH_LONG).show();
                } else if (pwdEdit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "비밀번호를 입력해 주세요.", Toast.LENGTH_LONG).show();
                } else {
                    checkPermissionAndLogin();
                }
                break;
            case R.id.signupLayout:
                // Request code 100 is matched in onActivityResult together with result code 100.
                startActivityForResult(new Intent(this, SignUpActivity.class), 100);
                break;
            case R.id.kakaoLogin:
                // Forwards the tap to the hidden library button, which starts the Kakao login and
                // reports back through the session callback and onActivityResult.
                kakaoLoginButton.performClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that belong to the Kakao login flow are consumed by the session and stop here.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // A finished sign-up returns result code 100 with id and pwd extras; they fill the fields
        // and login runs at once.
        if (requestCode == 100 && resultCode == 100 && data != null) {
            String id = data.getStringExtra("id");
            String pwd = data.getStringExtra("pwd");
            idEdit.setText(id);
            pwdEdit.setText(pwd);

            Utils.log("회원가입 성공!! 로그인 시도 = " + id);
            login();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Detaching the callback keeps the shared session from calling into this destroyed
        // activity; dismissing the dialog avoids leaking its window.
        Session.getCurrentSession().removeCallback(sessionCallback);
        if (dialog != null)
            dialog.dismiss();

        super.onDestroy();
    }
}
