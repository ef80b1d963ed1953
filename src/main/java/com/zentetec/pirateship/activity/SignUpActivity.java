/*
 * Handles sign-up. It collects the form, validates it locally, then runs a chain of server checks
 * before registering the account. A click on the sign-up row fetches the advertising id off the
 * main thread; signUp then validates the form, builds signUpJson and starts checkIdDuplicate, then
 * checkNickDuplicate, then checkRecommender when a recommender was typed, then requestSignUp. Each
 * step starts only from the previous step's success callback. Every step reads signUpJson, so it
 * must be built before the chain begins. On success the token and profile are saved to
 * preferences, and the email and password go back to the caller with result code 100.
 */
package com.zentetec.pirateship.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.Utils;
import com.zentetec.pirateship.view.WebViewActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity {

    /**
     * The view fields are set by the generated injector in onCreate and nulled again by the reset
     * in onDestroy.
     */
    protected TextView titleView;
    protected ImageView closeButton;

    protected EditText idEdit;
    protected EditText passwordEdit;
    protected EditText passwordCheckEdit;
    protected EditText nickEdit;
    protected EditText recommendEdit;

    protected CheckBox serviceCheckBox;
    protected CheckBox privacyCheckBox;
    protected CheckBox allCheckBox;

    /**
     * Replaced with a fresh object on every attempt that passes validation, and read by all the
     * network callbacks; null until the first such attempt.
     */
    private JSONObject signUpJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must follow setContentView, because the injector looks the ids up in the inflated layout
        // and fails if any is absent.
        ButterKnife.inject(this);

        titleView.setText("회원가입");
        titleView.setTextColor(getResources().getColor(R.color.titleTextColor));
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reached only after the email and nickname checks pass, plus the recommender check when one
     * was given. It posts the whole signUpJson as the join request.
     */
    private void requestSignUp(){
        Utils.log("트라이싸인업!!!!!!!");

        String url = "https://api.example:14002/api/join";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                Utils.log("SignUp Response isDuplicate = " + response.optBoolean("isDuplicate", false));

                // Here a missing isDuplicate defaults to false and moves on to the token check.
                // The earlier checks default to true instead.
                if(response.optBoolean("isDuplicate", false)) {
                    Toast.makeText(getApplicationContext(), "이미 가입되어 있습니다.", Toast.LENGTH_LONG).show();
                }else{
                    // Only a non-null userToken completes sign-up; otherwise the callback ends and
                    // the screen stays open.
                    if(!response.isNull("userToken")){
                        // Saves the token, the email as id and the nickname as nick, and removes
                        // any saved pwd; commit writes synchronously before the toast and finish.
                        AppApplication.prefs.edit()
                                .putString("token", response.optString("userToken", ""))
                                .putString("id", signUpJson.optString("userEmail", ""))
                                .remove("pwd")
                                .putString("nick", signUpJson.optString("userId", ""))
                                .commit();
                        Toast.makeText(getApplicationContext(), "회원가입이 완료되었습니다.", Toast.LENGTH_LONG).show();

                        Intent intent = new Intent();
                        intent.putExtra("id", signUpJson.optString("userEmail", ""));
                        intent.putExtra("pwd", signUpJson.optString("userPassword", ""));
                        // The result intent carries the email and the typed password under id and
                        // pwd with code 100, so the calling screen can use them.
                        setResult(100, intent);

                        finish();
                    }
                }
            }
        };

        // A failed join request only shows a toast; the user can tap sign-up again, which
        // revalidates and rebuilds signUpJson.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.log(error.toString());
                Toast.makeText(getApplicationContext(), "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
            }
        };

        HttpHandler.sendRequest(getApplicationContext(), url, signUpJson, listener, errorListener);
    }

    /**
     * Sends the package id and the typed recommender text, the latter under userId. A count above
     * zero continues to requestSignUp; for example count 1 signs up, while count 0 or a missing
     * count shows the invalid-recommender toast.
     */
    private void checkRecommender(){
        String url = "https://api.example:14002/api/findUsers";

        JSONObject json = new JSONObject();
        try {
            json.put("packageId", signUpJson.optString("packageId", ""));
            json.put("userId", signUpJson.optString("friendToken", ""));
            Utils.log("Friend = " + signUpJson.optString("friendToken", ""));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    Utils.log(getApplicationContext() + " isDuplicateFriend = " + response);

                    if(response.optInt("count", 0) > 0){
                        requestSignUp();
                    }else{
                        Toast.makeText(getApplicationContext(), "잘못된 추천인입니다.", Toast.LENGTH_LONG).show();
                    }
                }
            };

            // Any request failure, including a connection error, shows the same
            // invalid-recommender message as a zero count.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "잘못된 추천인입니다.", Toast.LENGTH_LONG).show();
                }
            };

            HttpHandler.sendRequest(getApplicationContext(), url, json, listener, errorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the nickname under userId, to the same duplicate-check endpoint the email check
     * uses.
     */
    private void checkNickDuplicate(){
        String url = "https://api.example:14002/api/isDuplicate";

        JSONObject json = new JSONObject();

        try {
            json.put("userId", signUpJson.optString("userId", ""));
            // getString throws JSONException if userId is missing; the catch below logs it and no
            // request is sent.
            Utils.log("Check Nick = " + signUpJson.getString("userId"));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    Utils.log(getApplicationContext() + " isDuplicateNick = " + response);

                    // A missing isDuplicate defaults to true, so an unclear answer counts as a
                    // taken nickname and the chain stops.
                    if(!response.optBoolean("isDuplicate", true)){
                        Utils.log("닉네임 가입되어있지 않음");
                        String friendNick = signUpJson.optString("friendToken", "");
                        Utils.log("Friend = " + friendNick);
                        // An empty recommender field, or the literal text null, skips the
                        // recommender check and goes straight to requestSignUp.
                        if(!friendNick.equals("") && !friendNick.equals("null")){
                            Utils.log("친구가 있나 봅니다.");
                            checkRecommender();
                        }else{
                            Utils.log("회원가입을 시도합니다.");
                            requestSignUp();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "사용 중인 닉네임입니다.", Toast.LENGTH_LONG).show();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                }
            };

            HttpHandler.sendRequest(getApplicationContext(), url, json, listener, errorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First server step of the chain; it sends only the email under userEmail.
     */
    private void checkIdDuplicate(){
        String url = "https://api.example:14002/api/isDuplicate";


        JSONObject json = new JSONObject();

        try {
            json.put("userEmail", signUpJson.optString("userEmail", ""));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    Utils.log(getApplicationContext() + " isDuplicateId = " + response);

                    // As with the nickname, a missing flag counts as already registered, and only
                    // an explicit false moves on to checkNickDuplicate.
                    if(!response.optBoolean("isDuplicate", true)){
                        checkNickDuplicate();
                    }else{
                        Toast.makeText(getApplicationContext(), "이미 가입되어있는 아이디입니다.", Toast.LENGTH_LONG).show();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                }
            };

            HttpHandler.sendRequest(getApplicationContext(), url, json, listener, errorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * googleAdId is null when the advertising id lookup failed. org.json's put with a null value
     * removes the key, so googleAdid is then left out of the request.
     */
    private void signUp(String googleAdId){

        String id = idEdit.getText().toString();
        String nick = nickEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        String pwdCheck = passwordCheckEdit.getText().toString();
        // The nested checks below stop at the first failure, in this order: email present, email
        // format, nickname present, nickname length, password present, confirmation present,
        // passwords equal, service terms checked, privacy terms checked.
        String recommend  = recommendEdit.getText().toString();

        //유효성 검사
        if(Utils.isEmpty(id)){
            Toast.makeText(getApplicationContext(), "이메일을 입력해 주세요.", Toast.LENGTH_LONG).show();
        } else{
            if(!Utils.isValidEmail(id)){
                Toast.makeText(getApplicationContext(), "이메일 형식이 잘못되었습니다.", Toast.LENGTH_LONG).show();
            } else{
                if(Utils.isEmpty(nick)){
                    Toast.makeText(getApplicationContext(), "닉네임을 입력해 주세요.", Toast.LENGTH_LONG).show();
                } else{
                    // length counts UTF-16 chars: a 10-character nickname passes and an
                    // 11-character one shows the limit toast.
                    if(nick.length() > 10){
                        Toast.makeText(getApplicationContext(), "닉네임은 최대 10자까지 입력이 가능합니다.", Toast.LENGTH_LONG).show();
                    } else {
                        if (Utils.isEmpty(pwd)) {
                            Toast.makeText(getApplicationContext(), "비밀번호를 입력해 주세요.", Toast.LENGTH_LONG).show();
                        } else {
                            if (Utils.isEmpty(pwdCheck)) {
                                Toast.makeText(getApplicationContext(), "비밀번호 확인을 입력해 주세요.", Toast.LENGTH_LONG).show();
                            } else {
                                // equals is exact and case-sensitive, so abc and ABC do not match.
                                if (!pwd.equals(pwdCheck)) {
                                    Toast.makeText(getApplicationContext(), "비밀번호와 비밀번호 확인이 일치하지 않습니다.", Toast.LENGTH_LONG).show();
                                } else {
                                    if(!serviceCheckBox.isChecked()){
                                        Toast.makeText(getApplicationContext(), "서비스이용약관을 확인하신 후 동의해 주세요.", Toast.LENGTH_LONG).show();
                                    } else {
                                        if(!privacyCheckBox.isChecked()){
                                            Toast.makeText(getApplicationContext(), "개인정보취급방침을 확인하신 후 동의해 주세요.", Toast.LENGTH_LONG).show();
                                        } else {
                                            //여기서 실제 회원가입 호출
                                            signUpJson = new JSONObject();
                                            try {
                                                // The nickname is sent as userId and the email as
                                                // userEmail, and the later callbacks read them back
                                                // under those keys; loginType is always 0 here.
                                                signUpJson.put("packageId", getApplication().getPackageName());
                                                signUpJson.put("userId", nick);
                                                signUpJson.put("userEmail", id);
                                                signUpJson.put("userPassword", pwd);
                                                signUpJson.put("loginType", 0);

                                                // imei is added only when there is an active network
                                                // of type wifi, mobile or wimax. Wimax uses the same
                                                // mobile device id as mobile, and with no active
                                                // network the key is simply absent.
                                                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                                NetworkInfo network = connectivityManager.getActiveNetworkInfo();
                                                if (network != null) {

                                                    if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                                                        String imei = Utils.getWifiDeviceId(getApplicationContext());
                                                        signUpJson.put("imei", imei);
                                                    }

                                                    if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                                                        String imei = Utils.getMobileDeviceId(getApplicationContext());
                                                        signUpJson.put("imei", imei);
                                                    }

                                                    if (network.getType() == ConnectivityManager.TYPE_WIMAX) {
                                                        String imei = Utils.getMobileDeviceId(getApplicationContext());
                                                        signUpJson.put("imei", imei);
                                                    }
                                                }
                                                // The Android ID comes from Settings.Secure and is
                                                // sent with every attempt, whatever the network
                                                // state.
                                                signUpJson.put("androidId", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                                                signUpJson.put("googleAdid", googleAdId);
                                                // Age, gender and appId are always sent as empty
                                                // strings.
                                                signUpJson.put("userAge", "");
                                                signUpJson.put("userGender", "");
                                                signUpJson.put("appId", "");
                                                // Holds the raw recommender text; checkNickDuplicate
                                                // reads it to decide whether checkRecommender runs.
                                                signUpJson.put("friendToken", recommend);
                                            } catch (JSONException e) {
                                                // If a put fails, signUpJson may be only partly
                                                // filled, but the chain below still starts.
                                                e.printStackTrace();
                                            }

                                            // Starts the server chain; everything after this runs
                                            // in network callbacks.
                                            checkIdDuplicate();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * getAdvertisingIdInfo blocks, so it runs in doInBackground. signUp reads the form views, so
     * it runs from onPostExecute on the main thread. Because of this the form is validated only
     * after the id lookup finishes.
     */
    private void fetchAdIdAndSignUp(){
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SignUpActivity.this.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String id = null;
                try {
                    // If any exception above left adInfo null, this call throws
                    // NullPointerException, which is caught, so the task returns null.
                    id = adInfo.getId();
                }catch(NullPointerException e){
                    e.printStackTrace();
                }

                return id;
            }

            @Override
            protected void onPostExecute(String adId) {
                // onPostExecute runs on the main thread, so signUp can safely read the EditTexts
                // and CheckBoxes.
                onAdIdReceived(adId);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            protected void onAdIdReceived(String adId){
                signUp(adId);
            }
        }.execute();
    }

    /**
     * Called by the injector's debouncing listeners; the switch dispatches on the id of the
     * clicked view.
     */
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.allCheckLayout :
                //동의하기 누른 경우, 토글
                if(allCheckBox.isChecked()){
                    allCheckBox.setChecked(false);
                    serviceCheckBox.setChecked(false);
                    privacyCheckBox.setChecked(false);
                }else{
                    allCheckBox.setChecked(true);
                    serviceCheckBox.setChecked(true);
                    privacyCheckBox.setChecked(true);
                }
                break;
            case R.id.signupLayout :
                // Sign-up always starts with the advertising id fetch; validation follows once it
                // completes.
                fetchAdIdAndSignUp();
                break;
            case R.id.service :
                openAgreement(false);
                break;
            case R.id.privacy :
                openAgreement(true);
                break;
            case R.id.close :
                finish();
                break;
        }
    }


    /**
     * The flag picks the policy or the agreement endpoint. Both requests send only the package id,
     * and the server replies with a path that is opened in WebViewActivity.
     */
    private void openAgreement(final boolean isPrivacy) {

        String url = "";
        if (isPrivacy) {
            url = "https://api.example:14002/api/getPolicy";
        } else {
            url = "https://api.example:14002/api/getAgreement";
        }
        JSONObject json = new JSONObject();

        try {
            json.put("packageId", getPackageName());

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    Utils.log("User Privacy = " + response.toString());
                    Intent intent = new Intent(SignUpActivity.this, WebViewActivity.class);

                    // The title follows whichever key the response holds: policyUrl gives the
                    // privacy title, otherwise agreementUrl gives the service-terms title. If
                    // neither key is present, the path is empty and only the base address is
                    // opened.
                    String url = response.optString("policyUrl", "");
                    intent.putExtra("title", "개인정보취급방침");
                    if(url.equals("")) {
                        url = response.optString("agreementUrl", "");
                        intent.putExtra("title", "서비스이용약관");
                    }
                    // The returned path is appended to a fixed base address on a different port
                    // from the API requests.
                    intent.putExtra("url", "http://api.example:14004/" + url);
                    startActivity(intent);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                }
            };

            HttpHandler.sendRequest(getApplicationContext(), url, json, listener, errorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the injected view fields before the activity is destroyed; later code that reads
        // them would get null.
        ButterKnife.reset(this);
        super.onDestroy();
    }
}
