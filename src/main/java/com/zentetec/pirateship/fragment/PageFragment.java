/*
 * Drives one page of a tabbed screen: the page number passed to newInstance picks which layout is
 * inflated and which controls are wired. Page 1 lists offerwall ads from NASWall and switches to
 * other ad SDK lists through four tab labels. Page 2 posts to a server at the address stored in
 * shared preferences and fills a reward list from the JSON reply. Page 4 links to board and
 * question screens and saves a new server address. The user token, the server address and the
 * reward list are read from and written to the "fren_check" preferences and fields that onCreate,
 * onCreateView, onResume and the network callbacks all use.
 */
package com.zentetec.pirateship.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brabelor.lib.BrabelorSession;
import com.zentetec.pirateship.MainActivity;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.adapter.ADlistAdapter;
import com.zentetec.pirateship.adapter.RewardListAdapter;
import com.zentetec.pirateship.event.FrenEventListener;
import com.zentetec.pirateship.model.RewardList;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.DebugLogcat;
import com.zentetec.pirateship.util.SimpleToast;
import com.zentetec.pirateship.view.BoardSimpleActivity;
import com.zentetec.pirateship.view.PopupActivity;
import com.zentetec.pirateship.view.QuestionActivity;
import com.nextapps.naswall.NASWall;
import com.nextapps.naswall.NASWallAdInfo;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;
import java.util.List;

import net.torleza.flex.FlexTools;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the host MainActivity as a FrenEventListener so that main tab changes
 * reach onMainTabMenuChanged. Most views it touches are looked up through getActivity() rather
 * than its own inflated view, so the host layout must contain those ids.
 */
public class PageFragment extends Fragment implements FrenEventListener {

    /**
     * Static, so every instance's onCreate overwrites it with its own context.
     */
    private static Context appContext;
    /**
     * Parsed once when the class loads and shared by all instances.
     */
    public static final MediaType jsonMediaType
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Captured in onCreate and used later by click handlers and network callbacks for preferences
     * and toasts.
     */
    private Context fragmentContext;
    private Activity activity;
    private AlertDialog dialog = null;
    private boolean initialized = false;

    private DebugLogcat logger;

    /**
     * Read from the arguments in onCreate. 1 is the ad page, 2 the reward page, 3 a static page, 4
     * the settings page, and any other value a generic page that shows its number.
     */
    private int page;

    /**
     * Stores the page under "ARG_PAGE" in the arguments bundle, which the framework keeps when it
     * recreates the fragment. onCreate reads it back without a null check, so fragments must be
     * built through this factory rather than the bare constructor.
     */
    public static PageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loaded from preferences in onCreate and defaults to an empty string. When empty, loadAdList
     * skips the request and the three SDK tab buttons do nothing but change the highlight.
     */
    private String userTokenId;

    /**
     * Set in onCreateView for page 2 and looked up again when a reward response arrives; cleared
     * in both destroy callbacks.
     */
    private ListView rewardListView;
    /**
     * Looked up again on every service tab click rather than cached once.
     */
    private LinearLayout serviceReadyLayout;

    private EditText serverIpInput;
    /**
     * Keeps the last non-empty address typed. An empty field on a later click leaves the earlier
     * value here, so that value is saved again.
     */
    private String pendingIp;

    /**
     * Drops the list reference once the view hierarchy is torn down, so the fragment no longer
     * points at destroyed views.
     */
    @Override
    public void onDestroyView() {
        if(rewardListView != null) {
            rewardListView = null;
        }

        super.onDestroyView();
    }

    /**
     * Clears the same reference in case onDestroyView did not run first.
     */
    @Override
    public void onDestroy() {
        if(rewardListView != null) {
            rewardListView = null;
        }
        super.onDestroy();
    }

    /**
     * The order matters here: the page and the user token must be read before the SDK sessions are
     * initialized and given the token as their user id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentContext = getContext();
        activity = getActivity();
        logger = new DebugLogcat();
        appContext = getContext();

        // Throws if the fragment was created without arguments, which is why newInstance is the
        // only supported way to build it.
        page = getArguments().getInt("ARG_PAGE");

        SharedPreferences prefs = fragmentContext.getSharedPreferences(
                "fren_check", Context.MODE_PRIVATE);
        // An empty string means no token has been saved yet; later code checks for that before
        // asking any ad SDK for a list.
        userTokenId = prefs.getString("userTokenId", "");

        // NASWall is initialized here, before onResume calls loadAdList and before any ad click
        // calls joinAd.
        NASWall.init(fragmentContext, false);

        TnkSession.enableLogging(true);

        //프랭 준비합니다.
        BrabelorSession.init(fragmentContext);
        BrabelorSession.setDebug(true);
        // Passes the token read above, which is empty when none is stored.
        BrabelorSession.setUserId(userTokenId);

        ((MainActivity) fragmentContext).setFrenListener(this);

        // rewardList is set by its field initializer during construction, so it is non-null here.
        final RewardListAdapter rewardAdapter = new RewardListAdapter(activity, this.rewardList);

        rewardListView = (ListView)getActivity().findViewById(R.id.reward_list);
    }

    /**
     * Inflates a different layout for each page number and wires only the listeners that belong to
     * the fragment's own inflated view. Listeners on host views are added in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = null;
        logger.log(this.activity, "onCreateView -> mPage: " + page);
        // The ad list gets its click listener here, but loadAdList attaches its adapter later in
        // onResume.
        if(page == 1) {
            mainView = inflater.inflate(R.layout.free_charge, container, false);
            ListView listview = (ListView) mainView.findViewById(R.id.listview);
            listview.setOnItemClickListener(adItemClickListener);
        } else if(page == 2){
            mainView = inflater.inflate(R.layout.fragment_new_page2, container, false);
            // Keeps the reward list so the service tab handlers can toggle its visibility.
            rewardListView = (ListView) mainView.findViewById(R.id.reward_list);
        } else if(page == 3){
            mainView = inflater.inflate(R.layout.fragment_page3, container, false);
        } else if(page == 4){
            mainView = inflater.inflate(R.layout.fragment_page4, container, false);

            ((Button) mainView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PageFragment.this.getActivity(), BoardSimpleActivity.class);
                    intent.putExtra("boardName", "notice");
                    startActivity(intent);
                }
            });

            ((Button) mainView.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PageFragment.this.getActivity(), BoardSimpleActivity.class);
                    intent.putExtra("boardName", "FAQ");
                    startActivity(intent);
                }
            });

            ((Button) mainView.findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PageFragment.this.getActivity(), QuestionActivity.class);
                    startActivity(intent);
                }
            });

            // IP변경

            serverIpInput = (EditText) mainView.findViewById(R.id.et_input_serverip);
            SharedPreferences prefs = fragmentContext.getSharedPreferences(
                    "fren_check", Context.MODE_PRIVATE);
            // Defaults to an empty string when no address has been saved.
            String sIP = prefs.getString("server_ip", "");

            //IP 입력칸에 현재 IP 표시
            if(!TextUtils.isEmpty(sIP) && sIP != null) {
                serverIpInput.setHint(sIP);
            }

            Button changeIPButton = (Button) mainView.findViewById(R.id.btn_ip_change);
            changeIPButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(serverIpInput.getText().toString())) {
                        logger.log(activity, "metToChangeIP.getText().toString(): " + serverIpInput.getText().toString());
                        pendingIp = serverIpInput.getText().toString();
                    }

                    logger.log(activity, "mToChangeIP: " + pendingIp);

                    if (!TextUtils.isEmpty(pendingIp)) {
                        // commit writes synchronously, so the next requestRewardsList call already
                        // sees the new address.
                        fragmentContext.getSharedPreferences("fren_check", Context.MODE_PRIVATE).edit().putString("server_ip", pendingIp).commit();

                        SimpleToast.show(fragmentContext, "IP가 " + pendingIp + "으로 변경되었습니다.");
                    } else {
                        SimpleToast.show(fragmentContext, "변경할 IP를 넣어주세요");
                    }
                }
            });
        } else{
            // Fallback for any other page number; page 5, for example, shows "Fragment #5".
            mainView = inflater.inflate(R.layout.fragment_page, container, false);
            TextView tvTitle = (TextView)mainView.findViewById(R.id.tvTitle);
            tvTitle.setText("Fragment #" + page);
        }

        return mainView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Host views are wired here, so every resume reattaches the listeners and reloads the page's
     * data. Page 1 reloads the ad list and page 2 repeats the reward request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(page == 1){
            SimpleToast.show(fragmentContext, "로딩중입니다...");
            // Highlights the first ad tab before loading so the tab bar matches the list shown.
            selectMainTab(1);
            loadAdList();
            // Each of the four labels selects its tab highlight first and then opens its SDK's
            // list; tabs 2 to 4 open only when a user token is present.
            TextView btnAdList = (TextView)getActivity().findViewById(R.id.textView1);
            btnAdList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMainTab(1);
                    loadAdList();
                }
            });
            TextView btnApplist = (TextView)getActivity().findViewById(R.id.textView2);
            btnApplist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMainTab(2);
                    // The user name is set from the token before the SDK's list is shown.
                    if(!TextUtils.isEmpty(userTokenId) && userTokenId != null) {
                        TnkSession.setUserName(getActivity(), userTokenId);
                        TnkSession.showAdList(getActivity(), "");
                        SimpleToast.show(fragmentContext, "로딩중입니다...");
                    }
                }
            });
            TextView btnFullscreen = (TextView)getActivity().findViewById(R.id.textView3);
            btnFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMainTab(3);
                    if(!TextUtils.isEmpty(userTokenId) && userTokenId != null) {
                        // Clears all four layer paddings and forces portrait before opening the
                        // list, using the token as the user id.
                        FlexTools.LayerOptionPaddingTop(0);
                        FlexTools.LayerOptionPaddingBottom(0);
                        FlexTools.LayerOptionPaddingLeft(0);
                        FlexTools.LayerOptionPaddingRight(0);
                        FlexTools.LayerOptionScreenMode("PORTRAIT");
                        FlexTools.FlexAdList(activity, null, userTokenId);
                        SimpleToast.show(fragmentContext, "로딩중입니다...");
                    }
                }
            });
            TextView btnAsync = (TextView)getActivity().findViewById(R.id.textView4);
            btnAsync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMainTab(4);
                    logger.log(activity, "showAdsyncList");
                    if(!TextUtils.isEmpty(userTokenId) && userTokenId != null) {
                        BrabelorSession.showAdList(activity, "");
                        SimpleToast.show(fragmentContext, "로딩중입니다...");
                    }
                }
            });
        } else if(page == 2) {
            // Sends the request first; the reply fills the list later on the main thread.
            requestRewardsList();

            final TextView btnMobileGiftcard = (TextView)getActivity().findViewById(R.id.tv_goods);
            btnMobileGiftcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tab 1 shows the reward list and hides the "service ready" layout; tabs 2 to
                    // 5 do the reverse.
                    selectServiceTab(1);
                    serviceReadyLayout = (LinearLayout)getActivity().findViewById(R.id.ly_service_ready);
                    serviceReadyLayout.setVisibility(View.GONE);
                    rewardListView.setVisibility(View.VISIBLE);
                }
            });
            final TextView btnBarcodeGiftcard = (TextView)getActivity().findViewById(R.id.tv_convenience_store);
            btnBarcodeGiftcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectServiceTab(2);
                    serviceReadyLayout = (LinearLayout)getActivity().findViewById(R.id.ly_service_ready);
                    serviceReadyLayout.setVisibility(View.VISIBLE);
                    rewardListView.setVisibility(View.GONE);
                }
            });
            final TextView btnMobileVoucher = (TextView)getActivity().findViewById(R.id.tv_eatout);
            btnMobileVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectServiceTab(3);
                    serviceReadyLayout = (LinearLayout)getActivity().findViewById(R.id.ly_service_ready);
                    serviceReadyLayout.setVisibility(View.VISIBLE);
                    rewardListView.setVisibility(View.GONE);
                }
            });
            final TextView btnMobileRecharge = (TextView)getActivity().findViewById(R.id.tv_bakery);
            btnMobileRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectServiceTab(4);
                    serviceReadyLayout = (LinearLayout)getActivity().findViewById(R.id.ly_service_ready);
                    serviceReadyLayout.setVisibility(View.VISIBLE);
                    rewardListView.setVisibility(View.GONE);
                }
            });
            final TextView btnMoneyTransfer = (TextView)getActivity().findViewById(R.id.tv_cafe);
            btnMoneyTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectServiceTab(5);
                    serviceReadyLayout = (LinearLayout)getActivity().findViewById(R.id.ly_service_ready);
                    serviceReadyLayout.setVisibility(View.VISIBLE);
                    rewardListView.setVisibility(View.GONE);
                }
            });

            final TextView btnConfirm = (TextView)getActivity().findViewById(R.id.tvbtn_confirm);
            // Confirm simulates a click on the first service tab, which returns to the reward
            // list.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TextView) getActivity().findViewById(R.id.tv_goods)).performClick();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called by MainActivity after its main tab changes. Position 2 opens PopupActivity, and every
     * other position is only logged.
     */
    @Override
    public void onMainTabMenuChanged(int _cntPos) {
        logger.log(activity, "PageFragment -> onChangMainTabMenuEvent2 -> _cntPos: " + _cntPos);
        switch(_cntPos) {
            case 2:
                Intent intent = new Intent(getActivity(), PopupActivity.class);
                // With SINGLE_TOP, a PopupActivity already at the top of the task receives the
                // intent instead of a second copy being started.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);

                break;
            default: {

            }
        }
    }

    /* 광고 아이템 클릭이벤트 */
    private AdapterView.OnItemClickListener adItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Blocks input while the join request is running; OnComplete dismisses it.
            final ProgressDialog waitingDlg = ProgressDialog.show(PageFragment.this.activity, null, "Loading...");
            // loadAdList fills the adapter with NASWallAdInfo items, so the cast matches what the
            // list holds.
            NASWallAdInfo adInfo = (NASWallAdInfo) parent.getAdapter().getItem(position);
            NASWall.joinAd(getActivity(), adInfo, new NASWall.OnJoinAdListener() {
                @Override
                public void OnSuccess(NASWallAdInfo adInfo, String link) {
                    logger.log(PageFragment.this.activity, "NASWallAdInfo adInfo: " + adInfo.toString() + " Url: " + link);

                    boolean success = false;
                    try {
                        // Parses the link as an intent URI with no flags. A parse failure, a null
                        // intent or a failed start all leave success false, so the toast appears.
                        Intent intent = Intent.parseUri(link, 0);
                        if (intent != null) {
                            PageFragment.this.startActivity(intent);
                            success = true;
                        }
                    } catch (Exception e) {
                    }
                    if (!success) {
                        Toast.makeText(PageFragment.this.activity, "캠페인에 참여할 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void OnError(NASWallAdInfo adInfo, int errcode) {
                    // Prefixes the code in brackets; for example, -20001 gives "[-20001] "
                    // followed by the already-joined message. Codes not listed get the generic
                    // message.
                    String errMsg = "[" + errcode + "] ";
                    switch (errcode) {
                        case -10001:
                            errMsg += "종료된 캠페인입니다.";
                            break;
                        case -20001:
                            errMsg += "이미 참여한 캠페인입니다.";
                            break;
                        default:
                            errMsg += "캠페인에 참여할 수 없습니다!!";
                            break;
                    }
                    Toast.makeText(PageFragment.this.activity, errMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnComplete(NASWallAdInfo adInfo) {
                    waitingDlg.dismiss();
                }
            });
        }
    };

    /**
     * Filled in place by requestRewardsList and handed to each new RewardListAdapter. Its contents
     * are replaced only by a complete, non-empty response.
     */
    private List<RewardList> rewardList = new ArrayList<>();

    /**
     * Highlights one service tab: the chosen label turns white (#ffffff) and keeps its background,
     * while the other four turn light gray (#d9d9d9) with their backgrounds cleared. Values 1 to 5
     * map to tv_goods, tv_convenience_store, tv_eatout, tv_bakery and tv_cafe; any other value
     * changes nothing.
     */
    private void selectServiceTab(int iTabNum) {
        switch(iTabNum) {
            case 1: {
                final TextView btnMobileGiftcard = (TextView) getActivity().findViewById(R.id.tv_goods);
                final TextView btnBarcodeGiftcard = (TextView) getActivity().findViewById(R.id.tv_convenience_store);
                final TextView btnMobileVoucher = (TextView) getActivity().findViewById(R.id.tv_eatout);
                final TextView btnMobileRecharge = (TextView) getActivity().findViewById(R.id.tv_bakery);
                final TextView btnMoneyTransfer = (TextView) getActivity().findViewById(R.id.tv_cafe);

                btnMobileGiftcard.setTextColor(Color.parseColor("#ffffff"));

                btnBarcodeGiftcard.setTextColor(Color.parseColor("#d9d9d9"));
                btnBarcodeGiftcard.setBackgroundResource(0);
                btnMobileVoucher.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileVoucher.setBackgroundResource(0);
                btnMobileRecharge.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileRecharge.setBackgroundResource(0);
                btnMoneyTransfer.setTextColor(Color.parseColor("#d9d9d9"));
                btnMoneyTransfer.setBackgroundResource(0);

                break;
            }

            case 2: {
                final TextView btnMobileGiftcard = (TextView) getActivity().findViewById(R.id.tv_goods);
                final TextView btnBarcodeGiftcard = (TextView) getActivity().findViewById(R.id.tv_convenience_store);
                final TextView btnMobileVoucher = (TextView) getActivity().findViewById(R.id.tv_eatout);
                final TextView btnMobileRecharge = (TextView) getActivity().findViewById(R.id.tv_bakery);
                final TextView btnMoneyTransfer = (TextView) getActivity().findViewById(R.id.tv_cafe);

                btnMobileGiftcard.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileGiftcard.setBackgroundResource(0);

                btnBarcodeGiftcard.setTextColor(Color.parseColor("#ffffff"));
                btnMobileVoucher.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileVoucher.setBackgroundResource(0);
                btnMobileRecharge.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileRecharge.setBackgroundResource(0);
                btnMoneyTransfer.setTextColor(Color.parseColor("#d9d9d9"));
                btnMoneyTransfer.setBackgroundResource(0);
                break;
            }

            case 3: {
                final TextView btnMobileGiftcard = (TextView) getActivity().findViewById(R.id.tv_goods);
                final TextView btnBarcodeGiftcard = (TextView) getActivity().findViewById(R.id.tv_convenience_store);
                final TextView btnMobileVoucher = (TextView) getActivity().findViewById(R.id.tv_eatout);
                final TextView btnMobileRecharge = (TextView) getActivity().findViewById(R.id.tv_bakery);
                final TextView btnMoneyTransfer = (TextView) getActivity().findViewById(R.id.tv_cafe);

                btnMobileGiftcard.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileGiftcard.setBackgroundResource(0);
                btnBarcodeGiftcard.setTextColor(Color.parseColor("#d9d9d9"));
                btnBarcodeGiftcard.setBackgroundResource(0);

                btnMobileVoucher.setTextColor(Color.parseColor("#ffffff"));
                btnMobileRecharge.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileRecharge.setBackgroundResource(0);
                btnMoneyTransfer.setTextColor(Color.parseColor("#d9d9d9"));
                btnMoneyTransfer.setBackgroundResource(0);
                break;
            }

            case 4: {
                final TextView btnMobileGiftcard = (TextView) getActivity().findViewById(R.id.tv_goods);
                final TextView btnBarcodeGiftcard = (TextView) getActivity().findViewById(R.id.tv_convenience_store);
                final TextView btnMobileVoucher = (TextView) getActivity().findViewById(R.id.tv_eatout);
                final TextView btnMobileRecharge = (TextView) getActivity().findViewById(R.id.tv_bakery);
                final TextView btnMoneyTransfer = (TextView) getActivity().findViewById(R.id.tv_cafe);

                btnMobileGiftcard.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileGiftcard.setBackgroundResource(0);
                btnBarcodeGiftcard.setTextColor(Color.parseColor("#d9d9d9"));
                btnBarcodeGiftcard.setBackgroundResource(0);

                btnMobileVoucher.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileVoucher.setBackgroundResource(0);
                btnMobileRecharge.setTextColor(Color.parseColor("#ffffff"));
                btnMoneyTransfer.setTextColor(Color.parseColor("#d9d9d9"));
                btnMoneyTransfer.setBackgroundResource(0);
                break;
            }

            case 5: {
                final TextView btnMobileGiftcard = (TextView) getActivity().findViewById(R.id.tv_goods);
                final TextView btnBarcodeGiftcard = (TextView) getActivity().findViewById(R.id.tv_convenience_store);
                final TextView btnMobileVoucher = (TextView) getActivity().findViewById(R.id.tv_eatout);
                final TextView btnMobileRecharge = (TextView) getActivity().findViewById(R.id.tv_bakery);
                final TextView btnMoneyTransfer = (TextView) getActivity().findViewById(R.id.tv_cafe);

                btnMobileGiftcard.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileGiftcard.setBackgroundResource(0);
                btnBarcodeGiftcard.setTextColor(Color.parseColor("#d9d9d9"));
                btnBarcodeGiftcard.setBackgroundResource(0);

                btnMobileVoucher.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileVoucher.setBackgroundResource(0);
                btnMobileRecharge.setTextColor(Color.parseColor("#d9d9d9"));
                btnMobileRecharge.setBackgroundResource(0);
                btnMoneyTransfer.setTextColor(Color.parseColor("#ffffff"));
                break;
            }

            default:
                break;
        }
    }

    /**
     * Applies the same white and light gray scheme to the four main ad tabs, textView1 to
     * textView4. Values outside 1 to 4 change nothing.
     */
    private void selectMainTab(int _cntPos) {

        switch(_cntPos) {
            case 1: {
                final TextView btnForPaid = (TextView) getActivity().findViewById(R.id.textView1);
                final TextView btnForFull = (TextView) getActivity().findViewById(R.id.textView2);
                final TextView btnForPurchase = (TextView) getActivity().findViewById(R.id.textView3);
                final TextView btnForByApi = (TextView) getActivity().findViewById(R.id.textView4);

                btnForPaid.setTextColor(Color.parseColor("#ffffff"));

                btnForFull.setTextColor(Color.parseColor("#d9d9d9"));
                btnForFull.setBackgroundResource(0);
                btnForPurchase.setTextColor(Color.parseColor("#d9d9d9"));
                btnForPurchase.setBackgroundResource(0);
                btnForByApi.setTextColor(Color.parseColor("#d9d9d9"));
                btnForByApi.setBackgroundResource(0);

                break;
            }

            case 2: {
                final TextView btnForPaid = (TextView)getActivity().findViewById(R.id.textView1);
                final TextView btnForFull = (TextView)getActivity().findViewById(R.id.textView2);
                final TextView btnForPurchase = (TextView)getActivity().findViewById(R.id.textView3);
                final TextView btnForByApi = (TextView)getActivity().findViewById(R.id.textView4);

                btnForPaid.setTextColor(Color.parseColor("#d9d9d9"));
                btnForPaid.setBackgroundResource(0);
                btnForFull.setTextColor(Color.parseColor("#ffffff"));
                btnForPurchase.setTextColor(Color.parseColor("#d9d9d9"));
                btnForPurchase.setBackgroundResource(0);
                btnForByApi.setTextColor(Color.parseColor("#d9d9d9"));
                btnForByApi.setBackgroundResource(0);

                break;
            }
            case 3: {
                final TextView btnForPaid = (TextView)getActivity().findViewById(R.id.textView1);
                final TextView btnForFull = (TextView)getActivity().findViewById(R.id.textView2);
                final TextView btnForPurchase = (TextView)getActivity().findViewById(R.id.textView3);
                final TextView btnForByApi = (TextView)getActivity().findViewById(R.id.textView4);

                btnForPaid.setTextColor(Color.parseColor("#d9d9d9"));
                btnForPaid.setBackgroundResource(0);
                btnForFull.setTextColor(Color.parseColor("#d9d9d9"));
                btnForFull.setBackgroundResource(0);

                btnForPurchase.setTextColor(Color.parseColor("#ffffff"));
                btnForByApi.setTextColor(Color.parseColor("#d9d9d9"));
                btnForByApi.setBackgroundResource(0);

                break;
            }
            case 4: {
                final TextView btnForPaid = (TextView)getActivity().findViewById(R.id.textView1);
                final TextView btnForFull = (TextView)getActivity().findViewById(R.id.textView2);
                final TextView btnForPurchase = (TextView)getActivity().findViewById(R.id.textView3);
                final TextView btnForByApi = (TextView)getActivity().findViewById(R.id.textView4);


                btnForPaid.setTextColor(Color.parseColor("#d9d9d9"));
                btnForPaid.setBackgroundResource(0);
                btnForFull.setTextColor(Color.parseColor("#d9d9d9"));
                btnForFull.setBackgroundResource(0);
                btnForPurchase.setTextColor(Color.parseColor("#d9d9d9"));
                btnForPurchase.setBackgroundResource(0);

                btnForByApi.setTextColor(Color.parseColor("#ffffff"));

                break;
            }
            default:
                break;
        }
    }

    /**
     * Attaches a fresh empty adapter right away, so earlier items disappear even if no request is
     * made. Without a user token the list stays empty; otherwise NASWall fills it asynchronously.
     */
    private void loadAdList() {
        final ArrayList<NASWallAdInfo> adList = new ArrayList<>();
        final ADlistAdapter adapter = new ADlistAdapter(activity, R.layout.listview_item, adList);
        ((ListView)getActivity().findViewById(R.id.listview)).setAdapter(adapter);
        if(!TextUtils.isEmpty(userTokenId) && userTokenId != null) {
            NASWall.getAdList(getActivity(), userTokenId, new NASWall.OnAdListListener() {
                                @Override
                                public void OnError(int err_code) {
                                    // Shows the SDK error code in brackets, for example "[5] ",
                                    // and leaves the list empty.
                                    String errMsg = "[" + err_code + "] 오류가 발생했습니다.";
                                    Toast.makeText(PageFragment.this.activity, errMsg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void OnSuccess(ArrayList<NASWallAdInfo> adInfoList) {
                                    // Appends to the list bound to the adapter this call created,
                                    // so each load fills only its own adapter.
                                    for (NASWallAdInfo adInfo : adInfoList) {
                                        adList.add(adInfo);
                                    }
                                    // The ListView redraws only after this notification, because
                                    // the items were added to the adapter's backing list directly.
                                    adapter.notifyDataSetChanged();
                                }
                            }
            );
        }
    }

    /**
     * Posts to the getPointGoods endpoint on the stored server address and replaces rewardList
     * with the goods in the reply.
     */
    private void requestRewardsList() {
        // Every call uses the app-wide request queue, and page 2 calls this on every resume.
        RequestQueue queue = HttpHandler.getQueue(fragmentContext);
        SharedPreferences prefs = fragmentContext.getSharedPreferences(
                "fren_check", Context.MODE_PRIVATE);
        String serverIP = prefs.getString("server_ip", "");
        String url = "https://" + serverIP + ":14002/api/getPointGoods";
        logger.log(this.activity, "requestRewardsList -> Call API: " + url);

        // Sends a POST with no JSON body, so the request carries no user data.
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    // The reply can arrive after the fragment has detached; it is
                                    // dropped then, because the code below needs the activity.
                                    if (getActivity() == null) return;
                                    logger.log(activity, "requestRewardsList -> response: " + response.toString());

                                    try {
                                        if(!response.isNull("goods") && response.getJSONArray("goods").length() > 0) {
                                            JSONArray goods = response.getJSONArray("goods");
                                            // The list is replaced only once the response holds at
                                            // least one good and every entry has been read. A
                                            // missing, null or empty "goods" array leaves the
                                            // previous items in place and just shows the "no goods"
                                            // toast.
                                            List<RewardList> goodsList = new ArrayList<>();
                                            for(int i = 0; i < goods.length(); i++) {
                                                logger.log(activity, "Reward List" + i + ": " + goods.getJSONObject(i));

                                                // getString and getInt throw JSONException when a
                                                // key is missing or has the wrong type. The loop
                                                // then stops, rewardList keeps its previous items,
                                                // and the connection toast is shown.
                                                JSONObject tmp = goods.getJSONObject(i);
                                                RewardList tempReward = new RewardList();
                                                tempReward.setIsUse(tmp.getString("isUse"));
                                                tempReward.setRegDate(tmp.getString("regDate"));
                                                tempReward.setGoodsCode(tmp.getString("goodsCode"));
                                                tempReward.setGoodsFullName(tmp.getString("goodsFullName"));
                                                tempReward.setGoodsName(tmp.getString("goodsName"));
                                                tempReward.setUserToken(tmp.getString("userToken"));

                                                tempReward.setGoodsPrice(tmp.getInt("goodsPrice"));
                                                tempReward.setGoodsPoint(tmp.getInt("goodsPoint"));

                                                tempReward.setGoodsPin(tmp.getString("goodsPin"));
                                                tempReward.setGoodsType(tmp.getInt("goodsType"));

                                                // Inserting at index 0 reverses the server order:
                                                // entries A, B, C end up listed as C, B, A.
                                                goodsList.add(0, tempReward);
                                            }
                                            // Clearing and refilling the same list object keeps
                                            // the field's reference stable for any adapter that
                                            // already holds it.
                                            rewardList.clear();
                                            rewardList.addAll(goodsList);

                                            // A new adapter is created for every successful reply
                                            // and bound to the list found in the activity. If the
                                            // reward list view is absent, nothing is bound.
                                            final RewardListAdapter rewardAdapter = new RewardListAdapter(activity, rewardList);
                                            if(rewardAdapter != null) {

                                                rewardListView = (ListView)getActivity().findViewById(R.id.reward_list);
                                                if(rewardListView != null) {
                                                    rewardListView.setAdapter(rewardAdapter);
                                                }
                                            }
                                        } else {
                                            SimpleToast.show(fragmentContext, "상품 목록이 없습니다.");
                                        }
                                    } catch(JSONException e) {
                                        e.printStackTrace();
                                        SimpleToast.show(fragmentContext, "서버와의 연결이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP errors are only logged; no toast appears
                                    // and the current list stays as it was.
                                    logger.log(activity, "requestRewardsList Error: " + error.getMessage());

                                }
                            }
                    );

        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so the UI updates above are allowed there.
        queue.add(jsonObjReq);
    }
}
