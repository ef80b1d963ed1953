/*
 * Fetches a list of FAQ or notice entries from the server and shows it in a ListView. onCreate
 * picks the board from the intent, and loadBoardList maps it to an endpoint URL and to mListKind.
 * The response handler uses mListKind both as the key of the JSON array and as the mode passed to
 * FaqListAdapter. A progress dialog covers the request and is dismissed on success, on error and
 * in onDestroy.
 */
package com.zentetec.pirateship.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.adapter.FaqListAdapter;
import com.zentetec.pirateship.model.BoardSimple;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.DebugLogcat;
import com.zentetec.pirateship.util.SimpleToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqActivity extends AppCompatActivity {

    private Context mContext;
    private Activity mActivity;

    private ImageView mBack;

    private ProgressDialog mProgress;

    private DebugLogcat mLogcat;
    private ListView mListView;

    /**
     * Entries from the last non-empty response, in reverse server order; the adapter receives this
     * same list.
     */
    private List < BoardSimple > mBoardItems = new ArrayList < BoardSimple > ();

    /**
     * Key of the array in the response, "notices" or "faq". It is also passed to FaqListAdapter.
     */
    private String mListKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_listview);

        mContext = getApplicationContext();
        mActivity = FaqActivity.this;
        mLogcat = new DebugLogcat();

        // BoardSimpleActivity names its board in the "boardName" extra; FaqActivity shows the FAQ.
        String boardName = getIntent().getStringExtra("boardName");
        loadBoardList(boardName == null ? "FAQ" : boardName);

        mBack = (ImageView) findViewById(R.id.btn_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Posts packageId to the board's endpoint and fills the list from the reply. "notice" selects
     * /api/notice with key notices, and "FAQ" in any case or "qa" selects /api/faq with key faq.
     * Any other value, including empty or null, leaves url as an empty string and mListKind
     * unchanged.
     */
    private void loadBoardList(String boardKind) {

        showProgress();

        RequestQueue queue = HttpHandler.getQueue(this);

        final JSONObject raw = new JSONObject();
        try {

            raw.put("packageId", mContext.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The host comes from the server_ip preference, the same one the purchase request uses.
        SharedPreferences serverPrefs = mContext.getSharedPreferences("fren_check", Activity.MODE_PRIVATE);
        String mCall_ip = serverPrefs.getString("server_ip", "");

        String url = "";

        if (TextUtils.isEmpty(boardKind) || boardKind == null) {}
        else {
            if(boardKind.equals("notice")) {
                url = "https://" + mCall_ip + ":14002/api/notice";

                this.mListKind = "notices";
            }
            else if(boardKind.equalsIgnoreCase("FAQ") || boardKind.equals("qa")) {
                url = "https://" + mCall_ip + ":14002/api/faq";

                this.mListKind = "faq";
            }
        }

        mLogcat.log(mActivity, "requestGetETCList -> Call API: " + url);
        mLogcat.log(mActivity, "requestGetETCList -> Param -> packageId: " + mContext.getPackageName());
        mLogcat.log(mActivity, "requestGetETCList -> mListKind: " + this.mListKind);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                url,
                raw,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {

                        dismissProgress();

                        mLogcat.log(mActivity, "requestGetETCList -> response: " + response.toString());

                        try {

                            // A missing or null key shows a toast naming the board. An empty array
                            // shows a coming-soon toast instead.
                            if(!response.isNull(mListKind)) {

                                JSONArray listArray = response.getJSONArray(mListKind);

                                if (listArray.length() > 0) {

                                    // Cleared only here, so a reply with an empty array keeps the
                                    // old entries.
                                    mBoardItems.clear();

                                    for (int i = 0; i < listArray.length(); i++) {

                                        mLogcat.log(mActivity, mListKind + " List" + i + ": " + listArray.getJSONObject(i));

                                        JSONObject object = listArray.getJSONObject(i);
                                        BoardSimple ListInfo = new BoardSimple();

                                        // FAQ entries carry question, answer and date; notices
                                        // carry only content and date.
                                        if(mListKind.equals("faq")) {

                                            ListInfo.setQuestion(object.optString("questionContent"));
                                            ListInfo.setRegDate(object.optString("regDate"));
                                            ListInfo.setContent(object.optString("answerContent"));
                                        }
                                        else if(mListKind.equals("notices")) {

                                            ListInfo.setContent(object.optString("noticeContent"));
                                            ListInfo.setRegDate(object.optString("regDate"));
                                        }
                                        
                                        // Inserting at index 0 reverses the server order: [A, B,
                                        // C] is shown as C, B, A.
                                        mBoardItems.add(0, ListInfo);
                                    }

                                    // A new adapter is set on the list view after each non-empty
                                    // reply.
                                    final FaqListAdapter adapter = new FaqListAdapter(mActivity, mBoardItems, mListKind);
                                    mListView = (ListView) findViewById(R.id.list);
                                    mListView.setAdapter(adapter);
                                } else {
                                    SimpleToast.show(mContext, "준비중입니다.");
                                }
                            }
                            else {
                                if(mListKind.equals("notices")) {
                                    SimpleToast.show(mContext, "공지사항이 없습니다.");
                                }
                                else if(mListKind.equals("faq")) {
                                    SimpleToast.show(mContext, "FAQ가 등록되지 않았습니다.");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        dismissProgress();
                        mLogcat.log(mActivity, "requestGetETCList Error: " + error.getMessage());
                        SimpleToast.show(mContext, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    }
                }

        );

        queue.add(jsonObjReq);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a spinner still showing if the screen goes away before the reply arrives; after a
        // finished request this does nothing.
        dismissProgress();
    }

    /**
     * 프로그래스 다이얼로그 생성
     */
    private void showProgress() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("잠시만 기다려주세요.");
        mProgress.show();
    }

    /**
     * 프로그래스 다이얼로그 제거
     */
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

}
