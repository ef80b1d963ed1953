/*
 * Verifies a phone number with an SMS code and then buys a reward item. The send button texts a
 * random code and starts a 100-second countdown thread. Typing into the code field stops that
 * countdown and hands over to a 60-second auth countdown. A matching code on the confirm button
 * ends the auth countdown early, and its end block sends the purchase request; the returned pin is
 * shown in a dialog. Both threads share the interval and control fields with the main thread, read
 * them in their loop conditions and post every UI change through mHandler.
 */
package com.zentetec.pirateship.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zentetec.pirateship.MainActivity;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.DebugLogcat;
import com.zentetec.pirateship.util.SendSMS;
import com.zentetec.pirateship.util.SimpleToast;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {

    private Context mContext;
    private Activity mActivity;

    private DebugLogcat mLogcat;
    private SendSMS mSendSMS;

    private LinearLayout mBtn_sned;
    private EditText mInput_pnumber;
    private EditText mInput_auth_number;
    private LinearLayout mBtn_confirm;
    private ImageView mClose;
    private TextView mTxt_reminded_time;

    /**
     * Label of this app, set by loadAppName in onCreate and put into the SMS text.
     */
    private String mAppName;
    private Thread mSmsTimerThread;
    private Thread mAuthTimerThread;
    private Handler mHandler;
    private TextWatcher mInputWatcher;

    /**
     * Seconds left in the SMS countdown; startSmsTimer sets it to 100 and each tick on the main
     * thread lowers it by one.
     */
    private int mSmsTimerInterval = 100;
    /**
     * Seconds left in the auth countdown, set to 60 by startAuthTimer and lowered by its ticks.
     */
    private int mAuthCodetimerInterval = 60;
    /**
     * 1 keeps the SMS countdown looping; 0, set by the code field's text watcher or by a matching
     * confirm, stops it and makes its end block start the auth countdown.
     */
    private int mSmsTimerControl = 1;
    /**
     * 1 keeps the auth countdown looping; 0 is set only when the typed code matches, and makes the
     * auth end block send the purchase request.
     */
    private int mAuthTimerControl = 1;

    private ProgressDialog mProgress;
    private AlertDialog alert = null;

    /**
     * Code from the latest send; null until the first send, so a confirm before any send never
     * matches, because equals(null) is false.
     */
    private String mAuthNumber;
    private Random mRandom;

    /**
     * Purchase details copied from the launching intent in onCreate and sent as the request body
     * by requestBuyReward.
     */
    private String reward_code = "";
    private int reward_type = 0;
    private String price = "";
    private int reward_point = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        ButterKnife.inject(this);

        setTitle("회원 인증");
        mContext = getApplicationContext();
        mActivity = ContactActivity.this;
        mLogcat = new DebugLogcat();
        mSendSMS = new SendSMS();
        mRandom = new Random();
        mHandler = new Handler();

        TextView mText_title = (TextView) findViewById(R.id.title);
        mText_title.setText("상품구매휴대폰인증");

        loadAppName();

        mClose = (ImageView) findViewById(R.id.close);
        mClose.setVisibility(View.VISIBLE);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTxt_reminded_time = (TextView) findViewById(R.id.txt_reminded_time);
        mTxt_reminded_time.setText("");

        mInput_pnumber = (EditText) findViewById(R.id.input_pnumber);
        mInput_auth_number = (EditText) findViewById(R.id.input_auth_number);
        mBtn_sned = (LinearLayout) findViewById(R.id.btn_sned);
        mBtn_sned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!TextUtils.isEmpty(mInput_pnumber.getText().toString()) && mInput_pnumber.getText().toString() != null) {

                    // Code range: nextInt(10000) gives 0 to 9999, adding 1000 gives 1000 to 10999,
                    // and values above 10000 lose 1000. So 9500 becomes 10500 and then 9500, while
                    // 9000 becomes 10000 and stays, giving codes from 1000 to 10000.
                    Random generator = new SecureRandom();
                    int n = 10000;
                    n = generator.nextInt(n) + 1000;

                    if(n > 10000) {
                        n -= 1000;
                    }
                    mAuthNumber = Integer.toString(n);
                    mLogcat.log(mActivity, "onCreate -> mAuthNumber: ****");

                    // The phone number is read here, before the field is cleared below; the
                    // message puts the code in brackets ahead of the app label.
                    mSendSMS.send(mContext, mInput_pnumber.getText().toString(), "[" + mAuthNumber + "] " + mAppName + "에서 보내는 인증번호입니다.");
                    mInput_auth_number.setText("");
                    mInput_pnumber.setText("");
                    mSmsTimerControl = 1;
                    // A new code has to be confirmed again before the next purchase.
                    mAuthTimerControl = 1;
                    // Each send starts a new SMS timer thread and resets the countdown to 100
                    // seconds. It starts after the clears above, whose text watcher drops the
                    // flag to 0 for a moment.
                    startSmsTimer();
                }
                else {
                    SimpleToast.show(mContext, "번호를 입력해 주세요.");
                    mInput_auth_number.setText("");
                    mInput_pnumber.setText("");
                    // The clears above fire the text watcher, which can set the flag to 0; setting
                    // 1 again undoes that.
                    mSmsTimerControl = 1;
                }
            }
        });

        mBtn_confirm = (LinearLayout) findViewById(R.id.confirm);
        mBtn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!TextUtils.isEmpty(mInput_auth_number.getText().toString()) && mInput_auth_number.getText().toString() != null) {

                    mLogcat.log(mActivity, "mBtn_confirm.setOnClickListener -> mInput_auth_number: ****");
                    mLogcat.log(mActivity, "mBtn_confirm.setOnClickListener -> mAuthNumber: ****");

                    // Exact string compare with the last code sent, so extra spaces or leading
                    // zeros make a mismatch.
                    if(mInput_auth_number.getText().toString().equals(mAuthNumber)) {
                        // Ends the auth countdown loop at its next check, about a second later;
                        // the end block then sends the purchase request.
                        mAuthTimerControl = 0;
                        mInput_auth_number.setText("");
                        mInput_pnumber.setText("");
                        // Left at 0 so that a running SMS countdown still hands over to the auth
                        // timer.
                        mSmsTimerControl = 0;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "인증번호가 맞지 않습니다. 재입력 해주세요.", Toast.LENGTH_LONG).show();
                        mInput_auth_number.setText("");
                        mInput_pnumber.setText("");
                        // As on a failed send, this undoes the 0 that the watcher set while the
                        // fields were cleared.
                        mSmsTimerControl = 1;
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "인증번호를 입력해주세요.", Toast.LENGTH_LONG).show();
                }
            }
        });

        mLogcat.log(mActivity, "reward_name: " + getIntent().getExtras().getString("reward_name"));
        mLogcat.log(mActivity, "reward_full_name: " + getIntent().getExtras().getString("reward_full_name"));
        mLogcat.log(mActivity, "reward_code: " + getIntent().getExtras().getString("reward_code"));
        mLogcat.log(mActivity, "reward_type: " + getIntent().getExtras().getInt("reward_type"));
        mLogcat.log(mActivity, "price: " + getIntent().getExtras().getString("price"));
        mLogcat.log(mActivity, "reward_point: " + getIntent().getExtras().getInt("reward_point"));

        // The intent must carry these extras; reward_code and price must be decimal integer
        // strings, since requestBuyReward passes them to Integer.parseInt.
        reward_code = getIntent().getExtras().getString("reward_code");
        reward_type = getIntent().getExtras().getInt("reward_type");
        price = getIntent().getExtras().getString("price");
        reward_point = getIntent().getExtras().getInt("reward_point");
    }

    /**
     * Builds the dialog without showing it and cannot be cancelled. Close dismisses the progress
     * dialog and finishes the screen; Copy puts the message text on the clipboard.
     */
    private AlertDialog showPurchaseDialog(final String message) {

        AlertDialog.Builder show_popup = new AlertDialog.Builder(this);
        show_popup.setTitle("구매 완료");
        show_popup.setMessage(message);
        show_popup.setCancelable(false);
        show_popup.setPositiveButton("닫기",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissProgress();
                        finish();
                    }
                }
        );
        show_popup.setNegativeButton("복사하기",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text", message);
                        clipboard.setPrimaryClip(clip);
                    }
                }
        );


        return show_popup.create();
    }


    /**
     * SMS 전송 후 남은 시간 표시.
     */
    private void startSmsTimer() {
        mSmsTimerInterval = 100;
        // The countdowns of an earlier send are stopped, so only one thread counts down.
        if(mSmsTimerThread != null) {
            mSmsTimerThread.interrupt();
        }
        if(mAuthTimerThread != null) {
            mAuthTimerThread.interrupt();
        }

        mSmsTimerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread and reads fields that the posted ticks change.
                // With 100 at the start, the ticks show 99초 down to 0초, and the loop exits on the
                // first check after the value reaches 0.
                while(mSmsTimerInterval > 0 && mSmsTimerControl == 1) {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // The decrement runs in the posted tick on the main thread; the loop's
                            // next check, a second later, sees the new value.
                            mSmsTimerInterval--;
                            mTxt_reminded_time.setText(Integer.toString(mSmsTimerInterval)+"초");

                            // Ends the SMS countdown when the code field changes while it is
                            // focusable. setText calls made by this class also count as a change.
                            TextWatcher inputWatcher = new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence cs, int i, int j, int k) {

                                }

                                @Override
                                public void onTextChanged(CharSequence cs, int i, int j, int k) {

                                    if(mInput_auth_number.isFocusable() == true) {
                                        mSmsTimerControl = 0;
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            };

                            // Only the latest watcher is kept, so they do not pile up per tick.
                            mInput_auth_number.removeTextChangedListener(mInputWatcher);
                            mInputWatcher = inputWatcher;
                            mInput_auth_number.addTextChangedListener(inputWatcher);
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Stopped by a newer timer or by onDestroy: end without the end block.
                        return;
                    }
                }

                // Posted to the main thread once the loop ends by reaching 0 or by the flag
                // dropping to 0.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A flag still at 1 means the count ran out with no edit in the code
                        // field, so expiry text is shown and both fields are cleared.
                        if(mSmsTimerControl == 1) {

                            if(mSmsTimerThread != null && (!mSmsTimerThread.isInterrupted())) {
                                mSmsTimerThread.interrupt();
                                mTxt_reminded_time.setText("시간이 만료되었습니다. 재인증 해주세요.");
                                mSmsTimerInterval = 100;
                                mInput_auth_number.setText("");
                                mInput_pnumber.setText("");
                            }
                        }
                        else {
                            // A flag at 0 means the code field was edited, so the seconds display
                            // is cleared, the flag is restored and the 60-second auth countdown
                            // starts.
                            if(mSmsTimerThread != null && (!mSmsTimerThread.isInterrupted())) {
                                mSmsTimerThread.interrupt();
                                mTxt_reminded_time.setText("");
                                mSmsTimerInterval = 100;
                                mSmsTimerControl = 1;
                                startAuthTimer();
                            }
                        }
                    }
                });
            }
        });

        mSmsTimerThread.start();
    }

    /**
     * Counts down 60 seconds on a new thread, the same way startSmsTimer does. mAuthTimerControl
     * is not reset here: if the code was confirmed before the handover, the loop is skipped and
     * the end block goes straight to requestBuyReward.
     */
    private void startAuthTimer() {
        mAuthCodetimerInterval = 60;

        mAuthTimerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(mAuthCodetimerInterval > 0 && mAuthTimerControl == 1) {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            mAuthCodetimerInterval--;
                            // Shares the seconds text view with the SMS countdown, which has
                            // already cleared it at the handover.
                            mTxt_reminded_time.setText(Integer.toString(mAuthCodetimerInterval)+"초");
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Stopped by a newer timer or by onDestroy: end without the end block.
                        return;
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A flag still at 1 means no matching code came within 60 seconds, so the
                        // inputs are cleared and an expiry toast is shown.
                        if(mAuthTimerControl == 1) {

                            if(mAuthTimerThread != null && (!mAuthTimerThread.isInterrupted())) {
                                mAuthTimerThread.interrupt();
                                mAuthCodetimerInterval = 60;
                                mInput_auth_number.setText("");
                                mInput_pnumber.setText("");
                                mSmsTimerControl = 1;
                                SimpleToast.show(mContext, "시간이 만료되었습니다. 재인증 해주세요.");
                            }
                        }
                        else {
                            // A flag at 0 means the code matched. The SMS flag is restored before
                            // the purchase request goes out.
                            mSmsTimerControl = 1;
                            requestBuyReward();
                        }
                    }
                });
            }
        });

        mAuthTimerThread.start();
    }

    /**
     * 리워드 구매 요청
     */
    private void requestBuyReward() {

        // The spinner stays up until the response or error listener dismisses it.
        showProgress();

        // The app-wide request queue. Its SSL client port 14002 matches the port in the URL below.
        RequestQueue queue = HttpHandler.getQueue(this);

        // The user token stored under userTokenId. Without one, the body stays an empty JSON
        // object, but the request is still sent.
        SharedPreferences sf = mContext.getSharedPreferences("fren_check", Activity.MODE_PRIVATE);
        String userTokenId = sf.getString("userTokenId", "");

        final JSONObject raw = new JSONObject();
        try {

            if (!TextUtils.isEmpty(userTokenId)) {
                raw.put("packageId", mContext.getPackageName());
                raw.put("userToken", userTokenId);
                raw.put("goodsCode", Integer.parseInt(reward_code));
                raw.put("goodsType", reward_type);
                raw.put("goodsPrice", Integer.parseInt(price));
                raw.put("goodsPoint", reward_point);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server_ip value in the same preferences file is the host of the purchase URL.
        SharedPreferences serverPrefs = mContext.getSharedPreferences("fren_check", Activity.MODE_PRIVATE);
        String mCall_ip = serverPrefs.getString("server_ip", "");

        String url = "https://" + mCall_ip + ":14002/api/getBuyingGoods";

        mLogcat.log(mActivity, "requestGetRewardBuy -> Call API: " + url);
        mLogcat.log(mActivity, "requestGetRewardBuy -> Param -> packageId: " + mContext.getPackageName());
        mLogcat.log(mActivity, "requestGetRewardBuy -> Param -> userToken: ****");
        mLogcat.log(mActivity, "requestGetRewardBuy -> Param -> goodsCode: " + Integer.parseInt(reward_code));
        mLogcat.log(mActivity, "requestGetRewardBuy -> Param -> goodsType: " + reward_type);
        mLogcat.log(mActivity, "requestGetRewardBuy -> Param -> goodsPrice: " + Integer.parseInt(price));
        mLogcat.log(mActivity, "requestGetRewardBuy -> Param -> goodsPoint: " + reward_point);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                url,
                raw,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {

                        // Dismissed first so that the spinner also closes when the screen is
                        // already finishing.
                        dismissProgress();

                        mLogcat.log(mActivity, "requestGetRewardBuy -> response: " + response.toString());

                        // A screen closed while the request ran can no longer show the pin dialog.
                        if (isFinishing()) {
                            return;
                        }

                        try {
                            // A missing or JSON-null goodsPin shows nothing and leaves this screen
                            // open.
                            if (!response.isNull("goodsPin")) {
                                String goodsPin = response.getString("goodsPin");

                                showPurchaseDialog("핀번호:" + goodsPin);

                                // The dialog cannot be cancelled, so OK is the only way on; it
                                // opens MainActivity and closes this screen.
                                AlertDialog dialog = new AlertDialog.Builder(ContactActivity.this)
                                        .setTitle("구매 완료")
                                        .setMessage("핀번호: " + goodsPin)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent mIntent = new Intent(mActivity, MainActivity.class);
                                                mActivity.startActivity(mIntent);
                                                finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .create();
                                dialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLogcat.log(mActivity, "requestGetRewardBuy Error: " + error.getMessage());

                        // The screen stays open with its fields as they were, and no retry is
                        // made.
                        dismissProgress();
                        SimpleToast.show(mContext, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    }
                }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };

        queue.add(jsonObjReq);
    }

    //앱 이름 추출
    private void loadAppName() {
        // Scans every installed package and keeps the label of the one whose name equals this
        // app's package. If none matches, mAppName keeps its earlier value.
        PackageManager manager = this.getPackageManager();
        List < PackageInfo > list = manager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            PackageInfo info = list.get(i);

            if(mContext.getPackageName().equals(info.packageName)) {
                mAppName = info.applicationInfo.loadLabel(getPackageManager()).toString();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        dismissProgress();

        // Interrupting makes a sleeping loop return before its end block, so a countdown still
        // running leads to no expiry, handover or purchase after destroy.
        if(mSmsTimerThread != null && (!mSmsTimerThread.isInterrupted())) {
            mSmsTimerThread.interrupt();
            mSmsTimerThread = null;
        }
        if(mAuthTimerThread != null && (!mAuthTimerThread.isInterrupted())) {
            mAuthTimerThread.interrupt();
            mAuthTimerThread = null;
        }
    }

    /**
     * 프로그래스 다이얼로그 생성
     */
    private void showProgress() {
        // Each call creates a new dialog and replaces the one held in mProgress.
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("트랜잭션 처리중입니다. 잠시만 기다려주세요.");
        mProgress.show();
    }

    /**
     * 프로그래스 다이얼로그 제거
     */
    private void dismissProgress() {
        // Safe to call when no dialog is held, and it clears the field, so later calls from the
        // listeners, the dialog buttons and onDestroy do nothing.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
