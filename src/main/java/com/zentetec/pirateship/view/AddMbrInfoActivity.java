/*
 * Collects a nickname, an optional recommender and two agreement checkboxes, then registers the
 * member through a chain of Volley JSON POST calls. On creation it starts several background
 * lookups: the Kakao user id, the server config holding the admin invite key, the cached terms and
 * privacy addresses, and the Google advertising id when none is stored. These fill fields that the
 * later registration steps read. Pressing the register button runs validateAndRegister,
 * checkNicknameDuplicate, checkRecommender, registerMember and autoLogin in that order. Each step
 * starts the next only from its success callback, and the shared progressDialog is dismissed on
 * every branch that stops the chain.
 */
package com.zentetec.pirateship.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.activity.ChargeActivity;
import com.zentetec.pirateship.common.KakaoUserProfile;
import com.zentetec.pirateship.common.Preferrence;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.DebugLogcat;
import com.zentetec.pirateship.util.ExitAPP;
import com.zentetec.pirateship.util.SimpleToast;
import com.zentetec.pirateship.util.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 회원 정보 등록 클래스
 */
public class AddMbrInfoActivity extends Activity implements View.OnClickListener {
	private EditText nicknameInput, recommenderInput;
	private Context appContext;
	private Activity activity;
	private Preferrence preferences;
	private Utils utils;
	/**
	 * Shown by validateAndRegister and dismissed by whichever callback ends the registration
	 * chain, so one dialog spans all the asynchronous steps; the policy and terms viewers use
	 * their own local dialogs instead.
	 */
	private ProgressDialog progressDialog;
	private DebugLogcat debugLog;
	private KakaoUserProfile kakaoProfile;
	/**
	 * Filled only when the Kakao requestMe call succeeds; until then it is null when
	 * registerMember reads it for appId.
	 */
	private Long kakaoUserId;
	private LinearLayout termsAgreeLayout, privateInfoLayout, registerButton;
	private CheckBox allCheck, termsCheck, privacyCheck;
	/**
	 * inviteKey comes from the server config and marks the admin recommender; recommenderToken is
	 * taken from the first user found by the recommender lookup; deviceId holds whichever device
	 * identifier registerMember chose, for logging.
	 */
	private String deviceId, inviteKey, recommenderToken;
	private int invitePoint;
	private boolean registering = false;
	private ExitAPP exitApp;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mbr_info);

		appContext = getApplicationContext();
		activity = AddMbrInfoActivity.this;
		preferences = new Preferrence();
		utils = new Utils();
		debugLog = new DebugLogcat();
		// Started first because its callback only writes kakaoUserId and needs no views; if it has
		// not answered by registration time, the id is still null.
		fetchKakaoProfile();

		// Created before loadServerConfig because that request's error handler calls exitApp on a
		// timeout or a missing connection.
		exitApp = new ExitAPP();
		kakaoProfile = new KakaoUserProfile();
		// Views and progressDialog must exist before loadServerConfig, whose response writes the
		// recommender hint, and before any callback tests or dismisses the dialog.
		initializeViewComponent();
		loadServerConfig();

		debugLog.log(activity, "onCreate");

		// Looks the advertising id up only when no value is stored yet (TextUtils.isEmpty covers
		// both null and an empty string), so later launches reuse the stored id.
		if (TextUtils.isEmpty(preferences.getGoogleAdId()) || preferences.getGoogleAdId() == null) {
			fetchAdvertisingId();
		}
		// Caches the terms and privacy addresses in the fren_check preferences ahead of time; the
		// on-screen links still fetch them again on every tap.
		loadPolicyAndAgreements();
	}

	/* 이용약관 및 개인정보 취급방침불러오기 */
	private void loadPolicyAndAgreements() {
		fetchAgreementUrl();
		fetchPolicyUrl();
	}

	private void initializeViewComponent() {
		nicknameInput = (EditText) findViewById(R.id.et_input_mbr_nickname);
		recommenderInput = (EditText) findViewById(R.id.et_input_mbr_recommender);
		termsAgreeLayout = (LinearLayout) findViewById(R.id.tv_terms_agree);
		termsAgreeLayout.setOnClickListener(AddMbrInfoActivity.this);
		privateInfoLayout = (LinearLayout) findViewById(R.id.tv_private_info);
		privateInfoLayout.setOnClickListener(AddMbrInfoActivity.this);
		allCheck = (CheckBox) findViewById(R.id.allCheck);
		findViewById(R.id.allCheckLayout).setOnClickListener(AddMbrInfoActivity.this);
		registerButton = (LinearLayout) findViewById(R.id.btn_addinfo_reg);
		registerButton.setOnClickListener(AddMbrInfoActivity.this);
		termsCheck = (CheckBox) findViewById(R.id.cb_terms_agree_terms);
		privacyCheck = (CheckBox) findViewById(R.id.cb_terms_agree_pravte);
		// One dialog reused for the whole registration chain, built here so every later callback
		// can test isShowing on it.
		progressDialog = new ProgressDialog(AddMbrInfoActivity.this);

		((TextView) findViewById(R.id.title)).setText("추가정보입력");
		// The close icon finishes this screen without registering anything.
		ImageView mClose = (ImageView) findViewById(R.id.close);
		mClose.setVisibility(View.VISIBLE);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			// Tapping the layout around allCheck sets all three boxes to the opposite of
			// allCheck's current state. For example, with allCheck off and only terms on, one tap
			// turns all three on.
			case R.id.allCheckLayout:
				if (allCheck.isChecked()) {
					allCheck.setChecked(false);
					termsCheck.setChecked(false);
					privacyCheck.setChecked(false);
				}
				else {
					allCheck.setChecked(true);
					termsCheck.setChecked(true);
					privacyCheck.setChecked(true);
				}
				break;
			case R.id.tv_terms_agree:
				openTermsAgreement();
				break;
			case R.id.tv_private_info:
				openPrivacyPolicy();
				break;
			case R.id.btn_addinfo_reg:
				validateAndRegister();
				break;
			default:
				break;
		}
	}

	@Override public void onStart() {
		super.onStart();
	}

	@Override public void onResume() {
		super.onResume();
	}

	@Override public void onStop() {
		super.onStop();
	}

	@Override public void onPause() {
		super.onPause();
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 백그라운드에서 구글 광고 ID 불러오기
	 * */
	private void fetchAdvertisingId() {

		// Runs the advertising-id lookup off the main thread, because
		// AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the UI thread. The
		// raw AsyncTask types pass the result as Object, so it is cast back to String in
		// onPostExecute.
		AsyncTask fetchAdvertisingIdTask = new AsyncTask() {
			@Override protected Object doInBackground(Object[] objects) {
				return fetchAdvertisingIdValue((Void[]) objects);

			}

			// Called from onPostExecute on the UI thread. It stores the id, which may be null. If
			// both agreement boxes are already checked, it also starts the nickname duplicate
			// check, which begins the registration chain without a button press whenever a
			// nickname is entered.
			protected void onAdvertisingIdFetched(String advertisingIdValue) {
				preferences.setGoogleAdId(advertisingIdValue);
				if (termsCheck.isChecked() && privacyCheck.isChecked()) {
					checkNicknameDuplicate();
				}
			}

			@Override protected void onPostExecute(Object advertisingIdValue) {
				onAdvertisingIdFetched((String) advertisingIdValue);
			}

			@Override protected void onPreExecute() {
				super.onPreExecute();
			}

			// Any of the three lookup failures leaves adInfo null. The getId call then throws a
			// NullPointerException, which is caught, so the method returns null instead of failing
			// the task.
			protected String fetchAdvertisingIdValue(Void... voids) {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
				}
				catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}
				catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}

				String advertisingId = null;

				try {
					advertisingId = adInfo.getId();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				return advertisingId;
			}

			@Override protected void onCancelled() {
				super.onCancelled();
			}
		};
		fetchAdvertisingIdTask.execute(new Void[0]);
	}

	/* 자동로그인 */
	private void autoLogin() {
		RequestQueue autoLoginReq = HttpHandler.getQueue(activity);
		String userToken = AppApplication.prefs.getString("token", "");
		// Runs only when a token is stored; registerMember commits the token just before calling
		// here, so the check passes after a successful join.
		if (!TextUtils.isEmpty(userToken) && userToken != null) {
			JSONObject logParam = new JSONObject();

			try {
				logParam.put("packageId", appContext.getPackageName());
				logParam.put("userToken", userToken);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			debugLog.log(activity,
					 "requestLogInForBigShow -> Call API: " + "https://api.example:14002/api/login"
					);
			debugLog.log(activity, "requestLogInForBigShow -> Param -> packageId: " +
					 appContext.getPackageName()
					);
			debugLog.log(activity, "requestLogInForBigShow -> Param -> userToken: (hidden)");

			// The response body is not read. Any success opens ChargeActivity with no transition
			// animation and closes this screen. Any error shows a retry toast and returns to
			// LoginActivity.
			JsonObjectRequest autoLoginJsonReq = new JsonObjectRequest(Request.Method.POST,
					 "https://api.example:14002/api/login", logParam, new Response.Listener<JSONObject>() {
				@Override public void onResponse(JSONObject response) {
					debugLog.log(activity, "requestLogInForBigShow -> response: " +
							 response.toString());

					Intent populateIntent = new Intent(AddMbrInfoActivity.this, ChargeActivity.class);
					populateIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(populateIntent);

					finish();
				}
			}, new Response.ErrorListener() {
				@Override public void onErrorResponse(VolleyError error) {
					debugLog.log(activity, "requestLogInForBigShow Error: " + error.getMessage());
					SimpleToast.show(appContext, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
					startActivity(new Intent(AddMbrInfoActivity.this, LoginActivity.class));
					finish();
				}
			}
							 );

			autoLoginReq.add(autoLoginJsonReq);
		}
	}

	/* 닉네임 중복 체크 */
	private void checkNicknameDuplicate() {
		RequestQueue mNicknameDupCheck = HttpHandler.getQueue(activity);

		// Sends nothing when the nickname is empty. The advertising-id callback reaches this
		// method without passing validateAndRegister, so this guard is its only nickname check.
		if (!TextUtils.isEmpty(nicknameInput.getText()) && nicknameInput.getText().toString() != null) {
			JSONObject duplicationCheckParam = new JSONObject();

			try {
				// The nickname goes out as userId, the same field the join and findUsers calls use
				// for nicknames.
				duplicationCheckParam.put("userId", nicknameInput.getText());
				duplicationCheckParam.put("packageId", this.getPackageName());
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			debugLog.log(activity, "requestNickNameOverlapCheck -> Call API: " +
					 "https://api.example:14002/api/isDuplicate"
					);
			debugLog.log(activity, "requestNickNameOverlapCheck -> Param -> userId(NickName): " +
					 nicknameInput.getText().toString()
					);

			JsonObjectRequest nicknameDuplicationJsonReq = new JsonObjectRequest(
					 Request.Method.POST, "https://api.example:14002/api/isDuplicate",
					 duplicationCheckParam, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					debugLog.log(activity, "requestNickNameOverlapCheck -> response: " +
							 response.toString());

					try {
						// Only an explicit isDuplicate value moves on. True stops with a toast and
						// dismisses the dialog, and false hands over to checkRecommender. A
						// response without the field ends the chain here.
						if (!response.isNull("isDuplicate")) {
							if (response.getBoolean("isDuplicate")) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								SimpleToast.show(appContext,
										 "이미 있는 닉네임입니다. 닉네임을 다시 입력하세요."
										);
							}
							else {
								checkRecommender();
							}
						}
					}
					catch (JSONException e) {
						debugLog.log(activity, "requestNickNameOverlapCheck -> JSONException: " +
								 e
								);
					}

				}
			}, new Response.ErrorListener() {
				// A network or server failure ends the chain by dismissing the dialog and showing
				// a retry toast.
				public void onErrorResponse(VolleyError error) {
					debugLog.log(activity, "requestNickNameOverlapCheck -> Error: " + error.getMessage()
							  );
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					SimpleToast.show(appContext, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
				}
			}
					 );
			mNicknameDupCheck.add(nicknameDuplicationJsonReq);
		}
	}

	/*
	 * 추천인 닉네임 체크 -> 추천인을 쓰지 않았어도 가입은 가능하다(빈 문자열 허용).
	 * */
	private void checkRecommender() {
		// Recommenders are optional, so an empty field skips every lookup and registers directly.
		if (TextUtils.isEmpty(recommenderInput.getText())) {
			registerMember();
		}
		else {
			debugLog.log(activity, "requestCheckRecommender");

			// 추천인이 기재되었을때 추천인이 회원 테이블에 존재하는 친구인지 체크한다.
			if (!TextUtils.isEmpty(nicknameInput.getText().toString())) {

				// 추천인이 자신일때는 알림을 주고 중단한다.
				if (recommenderInput.getText().toString().equals(nicknameInput.getText().toString())) {
					// The comparison is exact and case-sensitive. Nickname "abc" with recommender
					// "abc" stops here, while recommender "ABC" goes on to the lookup.
					SimpleToast.show(appContext, "자신을 추천할 수 없습니다.");
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				else {
					// inviteKey is null until the config response arrives, and equals(null) is
					// false. Before that, an entry equal to the admin key goes through the
					// findUsers lookup like any other nickname.
					if (recommenderInput.getText().toString().equals(inviteKey)) { // 추천인이 관리자인 경우
						registerMember();
					}
					else {
						RequestQueue mRecommenderCheck = HttpHandler.getQueue(activity);

						JSONObject recommenderCheckParam = new JSONObject();
						try {
							recommenderCheckParam.put("packageId", appContext.getPackageName());
							recommenderCheckParam.put("userId",
									 recommenderInput.getText().toString()
									);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						debugLog.log(activity, "requestCheckRecommender -> Call API: " +
								 "https://api.example:14002/api/findUsers"
								);
						debugLog.log(activity, "requestCheckRecommender -> Param -> packageId: " +
								 appContext.getPackageName()
								);
						debugLog.log(activity, "requestCheckRecommender -> Param -> userId(NickName): " +
								 recommenderInput.getText().toString()
								);

						JsonObjectRequest recommenderCheckJsonReq = new JsonObjectRequest(
								  Request.Method.POST, "https://api.example:14002/api/findUsers",
								  recommenderCheckParam, new Response.Listener<JSONObject>() {
							public void onResponse(JSONObject response) {
								debugLog.log(activity, "requestCheckRecommender -> response received");

								try {
									// Needs both a non-null users array and a count above zero.
									// Only the first user is used: its userToken becomes
									// recommenderToken, which registerMember sends as friendToken.
									if (!response.isNull("users") && response.getInt("count") > 0) {
										JSONArray jo = response.getJSONArray("users");
										if (!jo.getJSONObject(0).isNull("userToken")) {
											recommenderToken = jo.getJSONObject(0).getString("userToken");
											debugLog.log(activity,
													  "requestCheckRecommender - > userToken: (hidden)"
													 );
											registerMember();  // 추천인이 존재하면 회원정보 등록으로 이동한다.
										}
										else {
											// A first user without a userToken is treated the same
											// as no match.
											SimpleToast.show(appContext,
													  "추천인을 찾을 수 없습니다. 추천 닉네임을 확인해주세요!"
													 );
											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
										}
									}
									else {
										// A missing users array or a count of 0 gives the same
										// not-found toast and ends the chain.
										SimpleToast.show(appContext,
												  "추천인을 찾을 수 없습니다. 추천 닉네임을 확인해주세요!"
												 );
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								}
								catch (JSONException e) {
									debugLog.log(activity, "requestCheckRecommender -> JSONException: " +
											  e
											);
								}
							}
						}, new Response.ErrorListener() {
							// A failed lookup ends the chain by dismissing the dialog.
							public void onErrorResponse(VolleyError error) {
								debugLog.log(activity, "requestCheckRecommender Error: " +
										  error.getMessage()
										);
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						}
								  );
						mRecommenderCheck.add(recommenderCheckJsonReq);
					}
				}
			}
		}
	}

	/* 회원 정보 등록 function -> 닉네임 중복체크와 추천인 확인 후 회원정보를 등록한다. */
	private void registerMember() {
		RequestQueue mMemberRegist = HttpHandler.getQueue(activity);

		// The nickname is saved locally before the join request, so it is stored even when the
		// request fails.
		preferences.setNickname(nicknameInput.getText().toString());
		JSONObject mMemberRegistParam = new JSONObject();

		try {
			mMemberRegistParam.put("packageId", appContext.getPackageName());
			mMemberRegistParam.put("userId", nicknameInput.getText().toString());

			// 활성 네트워크 종류에 따라 보낼 기기 식별값을 고른다.
			ConnectivityManager connectivityMgr = ((ConnectivityManager) appContext.getSystemService(
					  CONNECTIVITY_SERVICE));
			NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();

			// With no active network, deviceId keeps its previous value and no imei field is sent.
			// Wi-Fi sends the Wi-Fi identifier, while mobile and WiMAX send the mobile one. Any
			// other network type sends no imei, and deviceId stays empty.
			if (activeNetwork != null) {
				deviceId = "";

				// 이동통신망을 통해 접근한 상태와 WiFI 를 통해 접근한 상태에 따른 분류
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					mMemberRegistParam.put("imei", preferences.getWifiImei(appContext));
					deviceId = preferences.getWifiImei(appContext);
				}
				if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					mMemberRegistParam.put("imei", preferences.getMobileImei(appContext));
					deviceId = preferences.getMobileImei(appContext);
				}
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
					mMemberRegistParam.put("imei", preferences.getMobileImei(appContext));
					deviceId = preferences.getMobileImei(appContext);
				}
			}
			mMemberRegistParam.put("androidId", preferences.getAndroidId(appContext));
			mMemberRegistParam.put("googleAdid", preferences.getGoogleAdId());
			// Age and gender always go out as empty strings.
			mMemberRegistParam.put("userAge", "");
			mMemberRegistParam.put("userGender", "");

			// When the recommender text equals the admin inviteKey, the key itself is sent as
			// friendToken; otherwise recommenderToken is sent. Android's JSONObject.put removes a
			// key whose value is null, so no friendToken goes out while recommenderToken is still
			// null.
			if (recommenderInput.getText().toString().equals(inviteKey)) { // 추천인이 관리자인 경우
				mMemberRegistParam.put("friendToken", inviteKey);
			}
			else { // 추천인이 일반유저인 경우
				mMemberRegistParam.put("friendToken", recommenderToken);
			}
			// kakaoUserId is null until requestMe succeeds, and in that case appId is left out for
			// the same reason.
			mMemberRegistParam.put("appId", kakaoUserId);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		debugLog.log(activity,
				  "requestMemberRegist -> Call API: " +
				   "https://api.example:14002/api/join"
				 );
		debugLog.log(activity, "requestMemberRegist -> Param -> packageId: " +
				  appContext.getPackageName()
				 );
		debugLog.log(activity, "requestMemberRegist -> Param -> userId(NickName): " +
				  nicknameInput.getText().toString()
				 );
		debugLog.log(activity, "requestMemberRegist -> Param -> imei: " + deviceId);
		debugLog.log(activity, "requestMemberRegist -> Param -> androidId: " +
				  preferences.getAndroidId(appContext)
				 );
		debugLog.log(activity, "requestMemberRegist -> Param -> googleAdid: " + preferences.getGoogleAdId());
		debugLog.log(activity, "requestMemberRegist -> Param -> userAge: ");
		debugLog.log(activity, "requestMemberRegist -> Param -> userGender: ");
		debugLog.log(activity, "requestMemberRegist -> Param -> friendToken: (hidden)");

		JsonObjectRequest mMemberRegistrationReq = new JsonObjectRequest(Request.Method.POST,
				  "https://api.example:14002/api/join", mMemberRegistParam, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				debugLog.log(activity, "Request MemberRegist -> response received");

				try {
					// Success is judged only by the presence of userToken. A response without it
					// just dismisses the dialog.
					if (!response.isNull("userToken")) {
						// The token, the nickname and a completed flag go into the fren_check
						// preferences; the token and nickname also go into AppApplication.prefs.
						SharedPreferences check_prefs = appContext.getSharedPreferences("fren_check",
								  Context.MODE_PRIVATE);
						check_prefs.edit().putString("userTokenId", response.getString("userToken")).apply();
						check_prefs.edit().putString("userNickName", nicknameInput.getText().toString()).apply();
						check_prefs.edit().putBoolean("addMbrInfo", true).commit();

						// commit writes synchronously, so the token is in AppApplication.prefs
						// before autoLogin reads it a few lines later.
						AppApplication.prefs.edit().putString(
								  "token", response.getString("userToken"))
								   .putString("nick", nicknameInput.getText().toString())
								   .commit();

						debugLog.log(activity, "userToken: (hidden)");
						debugLog.log(activity, "Registration Complete!");

						autoLogin();
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				debugLog.log(activity, "requestMemberRegist Error: " + error.getMessage());
				// Only timeouts and missing connections show a toast and quit the app through
				// exitApp; the other error types are just logged.
				if (error instanceof TimeoutError || error instanceof NoConnectionError) {
					debugLog.log(activity,
							  "requestMemberRegist Error: TimeoutError or NoConnectionError"
							 );
					SimpleToast.show(appContext,
							  "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요."
							 );
					exitApp.exit(activity);
				}
				else if (error instanceof AuthFailureError) {
				}
				else if (error instanceof ServerError) {
					debugLog.log(activity, "requestMemberRegist Error: ServerError");
				}
				else if (error instanceof NetworkError) {
					debugLog.log(activity, "requestMemberRegist Error: NetworkError");
				}
				else if (error instanceof ParseError) {
					debugLog.log(activity, "requestMemberRegist Error: ParseError");
				}
			}
		}
				 );
		mMemberRegist.add(mMemberRegistrationReq);
	}

	/* 개인정보취급방침 열기 */
	private void openPrivacyPolicy() {
		// Unlike fetchPolicyUrl, this asks the server for the path on every tap and opens it in
		// WebViewActivity, with its own dialog covering the wait.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("잠시만 기다려주세요...");
		dialog.show();
		RequestQueue getPolicyReq = HttpHandler.getQueue(activity);

		JSONObject requestPolicyParam = new JSONObject();
		try {
			requestPolicyParam.put("packageId", appContext.getPackageName());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		debugLog.log(activity, "reqestGetPolicy -> Param -> packageId: " +
				  appContext.getPackageName()
				 );

		JsonObjectRequest getPolicyJsonReq = new JsonObjectRequest(Request.Method.POST,
				  "https://api.example:14002/api/getPolicy", requestPolicyParam, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				debugLog.log(activity, "reqestGetPolicy -> response: " +
						  response.toString()
						 );

				try {
					if (!response.isNull("policyUrl")) {
						debugLog.log(activity, "policyUrl: " +
								  response.getString("policyUrl")
								 );
						// The server returns a path, which is appended to a fixed host and port to
						// form the page address.
						final String privacyUrl = "http://api.example:14004" + response.getString(
								  "policyUrl");

						Intent webViewIntent = new Intent(AddMbrInfoActivity.this,
								  WebViewActivity.class);
						webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						webViewIntent.putExtra("url", privacyUrl);
						webViewIntent.putExtra("title", "개인정보취급방침");
						startActivity(webViewIntent);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// On failure the dialog closes and nothing opens.
			public void onErrorResponse(VolleyError error) {
				debugLog.log(activity, "reqestGetPolicy Error: " + error.getMessage());
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
				 );
		getPolicyReq.add(getPolicyJsonReq);
	}

	/* 개인정보취급 방침 호출
	 */
	private void fetchPolicyUrl() {
		// The same getPolicy call as openPrivacyPolicy, without a viewer: the built address is
		// stored under policyUrl in fren_check, and failures are only logged.
		RequestQueue mRequestPolicyUrl = HttpHandler.getQueue(activity);

		JSONObject policyParam = new JSONObject();
		try {
			policyParam.put("packageId", appContext.getPackageName());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		debugLog.log(activity, "reqestGetPolicy -> Param -> packageId: " +
				  appContext.getPackageName()
				 );

		JsonObjectRequest policyUrlJsonRequest = new JsonObjectRequest(Request.Method.POST,
				  "https://api.example:14002/api/getPolicy", policyParam, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				debugLog.log(activity, "reqestGetPolicyForInner -> response: " +
						  response.toString()
						 );

				try {
					if (!response.isNull("policyUrl")) {
						debugLog.log(activity, "policyUrl: " +
								  response.getString("policyUrl")
								 );
						final String privacyUrl = "http://api.example:14004" + response.getString(
								  "policyUrl");

						if (!TextUtils.isEmpty(privacyUrl) &&
								  privacyUrl != null) {
							SharedPreferences appPrefs = appContext.getSharedPreferences("fren_check",
									  Context.MODE_PRIVATE);
							appPrefs.edit().putString("policyUrl",
									  privacyUrl).commit();
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						debugLog.log(activity, "reqestGetPolicyForInner Error: " +
								  error.getMessage()
								 );
					}
				}
				);
		mRequestPolicyUrl.add(policyUrlJsonRequest);
	}

	/* 서비스 이용약관 열기 */
	private void openTermsAgreement() {
		// Same flow as openPrivacyPolicy against getAgreement: it reads agreementUrl and gives the
		// viewer the terms heading.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("잠시만 기다려주세요...");
		dialog.show();
		final RequestQueue mGetTermsUrl = HttpHandler.getQueue(activity);

		JSONObject param = new JSONObject();
		try {
			param.put("packageId", appContext.getPackageName());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		debugLog.log(activity,
				  "reqestGetAgreement -> Param -> packageId: " +
				   appContext.getPackageName()
				 );

		JsonObjectRequest mTermsAgreeRequest = new JsonObjectRequest(Request.Method.POST,
				  "https://api.example:14002/api/getAgreement", param,
				  new Response.Listener<JSONObject>() {
					  public void onResponse(JSONObject response) {
						  if (dialog.isShowing()) {
							  dialog.dismiss();
						  }

						  debugLog.log(activity, "reqestGetAgreement -> response: " +
								  response.toString());

						  try {
							  if (!response.isNull("agreementUrl")) {
								  debugLog.log(activity, "agreementUrl: " +
										  response.getString("agreementUrl"));
								  final String termsUrl = "http://api.example:14004" + response.getString(
										  "agreementUrl");

								  Intent webViewIntent = new Intent(AddMbrInfoActivity.this,
										  WebViewActivity.class);
								  webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								  webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								  webViewIntent.putExtra("url", termsUrl);
								  webViewIntent.putExtra("title", "서비스이용약관");
								  startActivity(webViewIntent);
							  }
						  }
						  catch (JSONException e) {
							  e.printStackTrace();
						  }
					  }
				  },
				  new Response.ErrorListener() {
					  public void onErrorResponse(VolleyError error) {
						  debugLog.log(activity,
								  "reqestGetAgreement Error: " +
										   error.getMessage()
								);
						  if (dialog.isShowing()) {
							  dialog.dismiss();
						  }
					  }
				  }
		);
		mGetTermsUrl.add(mTermsAgreeRequest);
	}

	/* 서비스 이용약관 호출*/
	private void fetchAgreementUrl() {
		// Mirrors fetchPolicyUrl for the terms: the built address is cached under agreementUrl in
		// fren_check, and errors are only logged.
		RequestQueue mRequestTermsUrl = HttpHandler.getQueue(activity);
		JSONObject agreementParam = new JSONObject();

		try {
			agreementParam.put("packageId", appContext.getPackageName());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		debugLog.log(activity,
				  "reqestGetAgreement -> Param -> packageId: " +
				   appContext.getPackageName()
				 );
		JsonObjectRequest termsJsonRequest = new JsonObjectRequest(Request.Method.POST,
				  "https://api.example:14002/api/getAgreement", agreementParam,
				  new Response.Listener<JSONObject>() {
					  public void onResponse(JSONObject response) {
						  debugLog.log(activity,
								  "reqestGetAgreementForInner -> response: "
										   + response.toString()
								);
						  try {
							  if (!response.isNull("agreementUrl")) {
								  debugLog.log(activity, "agreementUrl: " +
										  response.getString("agreementUrl"));
								  final String termsUrl = "http://api.example:14004" + response.getString(
										  "agreementUrl");
								  if (!TextUtils.isEmpty(termsUrl) &&
										   termsUrl != null) {
									  SharedPreferences appPrefs = appContext.getSharedPreferences(
											  "fren_check", Context.MODE_PRIVATE);
									  appPrefs.edit().putString("agreementUrl", termsUrl).commit();
									  debugLog.log(activity, "mWebViewT Load Url: " +
											  termsUrl);
								  }
							  }
						  }
						  catch (JSONException e) {
							  e.printStackTrace();
						  }
					  }
				  },
				  new Response.ErrorListener() {
					  public void onErrorResponse(VolleyError error) {
						  debugLog.log(activity,
								  "reqestGetAgreementForInner Error: " +
										   error.getMessage()
								);
					  }
				  }
		);
		mRequestTermsUrl.add(termsJsonRequest);
	}

	/* 버튼 클릭시 입력 유효성 검토
	   * -> 닉네임 입력과 약관 동의 여부를 검토한다.
	*/
	private void validateAndRegister() {
		// The dialog is shown first, and every failing check below dismisses it again, so it stays
		// up only while a request chain is running.
		progressDialog.setMessage("잠시만 기다려주세요...");
		progressDialog.show();

		if (TextUtils.isEmpty(nicknameInput.getText())) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			SimpleToast.showWarning(appContext, "닉네임을 입력해 주세요!");
		}
		else {
			// Both agreement boxes must be checked; allCheck itself is never tested.
			if (!termsCheck.isChecked() || !privacyCheck.isChecked()) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				SimpleToast.showWarning(appContext, "이용 약관 및 개인정보 취급방침에 동의해 주세요.");
			}
			else {
				// From here on, each step starts the next only from its success callback.
				checkNicknameDuplicate();
			}
		}
	}

	private void fetchKakaoProfile() {
		// requestMe answers asynchronously. Only onSuccess does anything, so a closed session, a
		// failure or a not-signed-up user all leave kakaoUserId null.
		UserManagement.requestMe(new MeResponseCallback() {
			@Override public void onSessionClosed(ErrorResult errorResult) {
			}
			@Override public void onFailure(ErrorResult errorResult) {
			}
			@Override public void onNotSignedUp() {
			}
			@Override public void onSuccess(UserProfile userProfile) {      //성공 시 userProfile 형태로 반환
				debugLog.log(activity,
						"userProfile.getId: "
								+ userProfile.getId()
				);

				kakaoUserId = userProfile.getId();
			}
		});
	}

	/* 서버 설정 정보 가져오기 */
	private void loadServerConfig() {
		RequestQueue getConfigFromServerReq = HttpHandler.getQueue(activity);
		JSONObject requestConfigParam = new JSONObject();

		try {
			requestConfigParam.put("packageId", appContext.getPackageName());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		debugLog.log(activity, "requestGetConfigFromServer -> Call API: " +
				  "https://api.example:14002/api/config"
				 );
		debugLog.log(activity, "requestGetConfigFromServer -> Param -> packageId: " +
				  appContext.getPackageName()
				 );

		JsonObjectRequest getConfigJsonReq = new JsonObjectRequest(Request.Method.POST,
				  "https://api.example:14002/api/config", requestConfigParam, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				debugLog.log(activity, "requestGetConfigFromServer -> response: " +
						  response.toString()
						 );

				try {
					// The key shapes the recommender hint: with key K the hint reads "추천 닉네임(예:
					// K)". The key is also cached under recommendNickname in fren_check.
					if (!response.isNull("inviteKey") && response.getString("inviteKey") != null) {
						inviteKey = response.getString("inviteKey");
						String hint = "추천 닉네임(예: " + inviteKey + ")";

						recommenderInput.setHint(hint);
						appContext.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit()
								   .putString("recommendNickname", inviteKey).commit();
						debugLog.log(activity, "requestGetConfigFromServer -> 추천 닉네임: " +
								  hint
								 );
					}
					else {
						// A missing key only shows a warning. inviteKey stays null, so the
						// admin-recommender branches in checkRecommender and registerMember never
						// match.
						SimpleToast.show(appContext, "관리자 추천 닉네임이 없습니다.");
					}

					// invitePoint is kept in its field when present; a missing value only shows a
					// toast.
					if (!response.isNull("invitePoint")) {
						invitePoint = response.getInt("invitePoint");
						String recommenderPoint = "● 추천인 입력시 " + invitePoint + "P 지급";
					}
					else {
						SimpleToast.show(appContext, "관리자 추천 포안트가 없습니다.");
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				debugLog.log(activity, "requestGetConfigFromServer Error: " +
						  error.getMessage()
						 );
				// Same handling as registration errors: a timeout or no connection shows a toast
				// and quits the app through exitApp, and the other errors are only logged.
				if (error instanceof TimeoutError || error instanceof NoConnectionError) {
					debugLog.log(activity,
							  "requestGetConfigFromServer Error: TimeoutError or NoConnectionError"
					);
					SimpleToast.show(appContext,
							  "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요."
							 );
					exitApp.exit(activity);
				}
				else if (error instanceof AuthFailureError) {
				}
				else if (error instanceof ServerError) {
					debugLog.log(activity, "requestGetConfigFromServer Error: ServerError");
				}
				else if (error instanceof NetworkError) {
					debugLog.log(activity, "requestGetConfigFromServer Error: NetworkError");
				}
				else if (error instanceof ParseError) {
					debugLog.log(activity, "requestGetConfigFromServer Error: ParseError");
				}
			}
		}
				 );
		getConfigFromServerReq.add(getConfigJsonReq);
	}
}
