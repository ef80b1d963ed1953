/*
 * Shows the user's point balance, reloaded from the backend each time the fragment resumes, and
 * links to boards, point history, store, invites, policy pages, logout and account deletion. The
 * injector binds pointText and sends every button tap to handleClick, which switches on the view
 * id. Logout and deletion share one confirm dialog built in createDialog, and its OK button
 * branches on actionType, which handleClick sets just before showing it. Both flows send the saved
 * token to the backend. On success they clear the app preferences and the "fren_check"
 * preferences, start LoginActivity and finish the host activity.
 */
package com.zentetec.pirateship.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.Utils;
import com.zentetec.pirateship.view.BoardSimpleActivity;
import com.zentetec.pirateship.view.LoginActivity;
import com.zentetec.pirateship.view.PointUseListActivity;
import com.zentetec.pirateship.view.RecommendListActivity;
import com.zentetec.pirateship.view.TicketListActivity;
import com.zentetec.pirateship.view.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageFragment extends Fragment {

    public LayoutInflater inflater;

    /**
     * This field is written by the injector and set to null by its reset, so code that runs after
     * a network reply must check it for null.
     */
    protected TextView pointText;

    /**
     * The inflater is kept in a plain field, not in fragment arguments. A copy that the system
     * rebuilds through the no-argument constructor has this field null.
     */
    public static MyPageFragment newInstance(LayoutInflater inflater){
        MyPageFragment myPageFragment = new MyPageFragment();
        myPageFragment.inflater = inflater;
        return myPageFragment;
    }

    /**
     * The dialog is built once from onCreateView and reused for both logout and deletion. Only
     * contentText and actionType change between the two uses.
     */
    private Dialog dialog;
    private TextView contentText;
    // 0: logout, 1: leave (account deletion)
    private int actionType = 0;


    /**
     * Posts the saved token and reads point.userPoint from the reply. If the "point" object is
     * missing, the JSONException is logged and the text stays unchanged. Network errors are
     * ignored, so the last shown balance remains.
     */
    public void fetchUserPoint() {

        // http call
        JSONObject body = new JSONObject();
        try {
            // When no token is saved the default is an empty string, and the request is still
            // sent.
            body.put("userToken", AppApplication.prefs.getString("token", ""));
            // The token is never logged. The log shows "***" when a token exists and nothing when
            // it is empty.
            Utils.log("Get Point User Token = " + (AppApplication.prefs.getString("token", "").equals("") ? "" : "***"));

            HttpHandler.sendRequest(getActivity(), "https://backend.example:14002/api/getUserPoint", body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Utils.log("User Response = " + response.toString());
                    try {
                        JSONObject pointJson = response.getJSONObject("point");
                        // A missing or non-numeric userPoint gives 0. For example,
                        // {"point":{"userPoint":1500}} shows Utils.formatNumber(1500).
                        int point = pointJson.optInt("userPoint", 0);
                        if (pointText != null) {
                            pointText.setText(Utils.formatNumber(point));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloading on every resume makes the balance show points spent in screens opened from here,
     * such as the point list or the store, once the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchUserPoint();
    }


    /**
     * The OK handler reads actionType when it is tapped, not when it is built, so one dialog can
     * serve both actions.
     */
    private void createDialog() {
        dialog = new Dialog(getActivity(), R.style.PopupDialog);
        // Android requires window features to be requested before setContentView, and it throws if
        // this order is reversed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_base);

        contentText = (TextView) dialog.findViewById(R.id.content);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only hides the dialog. The next logout or deletion tap sets actionType
                // again before the dialog is shown.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.log("Okay BaseDialog CLick");

                // 0 means logout, and any other value means account deletion, as handleClick sets
                // them.
                if (actionType == 0) {
                    Utils.log("로그아웃입니다.");
                    // http 호출
                    JSONObject body = new JSONObject();
                    try {
                        String token = AppApplication.prefs.getString("token", "");
                        body.put("packagedId", getActivity().getPackageName());
                        body.put("userToken", token);

                        // With no token there is no server session to end, so local state is
                        // cleared and the user goes straight to login without a request.
                        if (token.equals("")) {
                            // commit() writes synchronously, so the preferences are already empty
                            // when LoginActivity starts and reads them.
                            AppApplication.prefs.edit().clear().commit();
                            getActivity().getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit().clear().commit();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        } else {
                            HttpHandler.sendRequest(getActivity(), "https://backend.example:14002/api/logout", body, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Utils.log("LogOutSuccess = " + response.toString());
                                    try {
                                        JSONObject user = response.getJSONObject("user");
                                        // Logout counts as successful only when the reply has a
                                        // non-empty user.userToken. In any other case nothing
                                        // happens and the dialog stays open.
                                        String userToken = user.optString("userToken", "");

                                        if (userToken != null && !userToken.equals("")) {
                                            // 정상적으로 로그아웃 되었다.
                                            AppApplication.prefs.edit().clear().commit();
                                            // The application context is used because the fragment
                                            // may already be detached when the reply arrives, and
                                            // the preferences are cleared even then.
                                            AppApplication.getInstance().getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit().clear().commit();
                                            // If the fragment is detached, the method stops after
                                            // clearing, before any dismiss or navigation, because
                                            // both need an attached activity.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            dialog.dismiss();
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            getActivity().finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The dialog stays open on error, so the user can press OK
                                    // again to retry.
                                    Toast.makeText(AppApplication.getInstance(), "에러가 발생했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    Utils.log("회원탈퇴입니다.");

                    // Get access Token
                    String token = AppApplication.prefs.getString("token", "");
                    Utils.log("현재 카카오로 로그인 중입니다. Token = " + (token.equals("") ? "" : "***"));

                    JSONObject body = new JSONObject();
                    try {
                        body.put("packageId", getActivity().getPackageName());
                        body.put("userToken", token);
                        Utils.log("Package = " + getActivity().getPackageName());
                        Utils.log("Token = " + (token.equals("") ? "" : "***"));

                        // Unlike logout, deletion sends the request even with an empty token. It
                        // also treats any successful reply as done without reading its body.
                        HttpHandler.sendRequest(getActivity(), "https://backend.example:14002/api/leave", body, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Utils.log("회원탈퇴 결과2 = " + response.toString());
                                // The application context lets the toast show even if the fragment
                                // has been detached.
                                Toast.makeText(AppApplication.getInstance(), "회원 탈퇴가 완료되었습니다.", Toast.LENGTH_LONG).show();
                                AppApplication.prefs.edit().clear().commit();
                                AppApplication.getInstance().getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit().clear().commit();
                                if (getActivity() == null) {
                                    return;
                                }
                                dialog.dismiss();
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(AppApplication.getInstance(), "에러가 발생했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root view's layout_ attributes are ignored
        // and the fragment's container sizes it.
        View view = inflater.inflate(R.layout.fragment_main_my_page, null);
        ButterKnife.inject(this, view);
        // The dialog is built after injection, so handleClick normally finds it non-null and can
        // show it straight away.
        createDialog();

        return view;
    }

    private void openPage(boolean isPolicy) {
        JSONObject params = new JSONObject();
        String url;
        if(isPolicy)
            url = "https://backend.example:14002/api/getPolicy";
        else
            url = "https://backend.example:14002/api/getAgreement";

        try {
            params.put("packageId", getActivity().getPackageName());
            HttpHandler.sendRequest(getActivity(), url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Utils.log("User Privacy = " + response.toString());
                    // The reply may arrive after the fragment has detached, and building the
                    // Intent needs an attached activity.
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    String finalURL = response.optString("policyUrl", "");
                    intent.putExtra("title","개인정보취급방침");
                    if(finalURL.equals("")) {
                        finalURL = response.optString("agreementUrl", "");
                        intent.putExtra("title","서비스이용약관");
                    }
                    // The path from the reply is appended to a separate base address. If both keys
                    // are missing, only the base address is opened.
                    intent.putExtra("url", "http://backend.example:14004/" + finalURL);
                    startActivity(intent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids not listed in the switch do nothing. Every view that the injector wires must appear here
     * to have an effect.
     */
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.service:
                openPage(false);
                break;
            case R.id.privacy:
                openPage(true);
                break;
            case R.id.notice:
                // One board activity serves notice, qa and faq, and the boardName extra selects
                // which board it shows.
                startActivity(new Intent(getActivity(), BoardSimpleActivity.class).putExtra("boardName", "notice"));
                break;
            case R.id.qa:
                startActivity(new Intent(getActivity(), BoardSimpleActivity.class).putExtra("boardName", "qa"));
                break;
            case R.id.faq:
                startActivity(new Intent(getActivity(), BoardSimpleActivity.class).putExtra("boardName", "faq"));
                break;
            case R.id.pointList:
                startActivity(new Intent(getActivity(), PointUseListActivity.class));
                break;
            case R.id.store:
                startActivity(new Intent(getActivity(), TicketListActivity.class));
                break;
            case R.id.invite:           // 추천친구
                startActivity(new Intent(getActivity(), RecommendListActivity.class));
                break;
            case R.id.info:
                Toast.makeText(getActivity(), "서비스 준비중입니다.", Toast.LENGTH_LONG).show();
                break;
            case R.id.signout:      // 회원 탈퇴
                // actionType is set before the dialog is shown, so the OK handler takes the
                // deletion branch.
                actionType = 1;
                // The dialog normally exists because onCreateView built it. If it does not, this
                // tap only builds it without showing it, so the user must tap again.
                if (dialog != null) {
                    contentText.setText("회원탈퇴 하시겠습니까?");
                    dialog.show();
                } else {
                    createDialog();
                }
                break;
            case R.id.logout:       // 로그아웃
                // actionType is set before the dialog is shown, so the OK handler takes the logout
                // branch.
                actionType = 0;
                if (dialog != null) {
                    contentText.setText("로그아웃 하시겠습니까?");
                    dialog.show();
                } else {
                    createDialog();
                }
                break;
        }
    }
}
