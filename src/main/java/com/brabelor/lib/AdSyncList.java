/*
 * Runs the ad list screen. It reads partner, user, publisher and advertising ids from the
 * launching intent, closes when the advertising id differs from the stored one, and styles its
 * toolbar from the app's meta-data. On the first resume it reports which server-listed packages
 * are installed, passing "61", and only then loads the list. Later resumes reload the list
 * directly. Close and back run the same report with a null argument and finish once it ends. Ad
 * taps arrive through HolderInterface: onCpiAdClick reports the install first, while onAdEvent
 * opens the detail screen with the ids and the toolbar color carried over.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.R;
import com.brabelor.http.HttpManager;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.AdSyncApiService;
import com.brabelor.http.api.BaseResult;
import com.brabelor.http.api.ResAdList;
import com.brabelor.http.api.ResGetPackages;
import com.brabelor.http.util.DialogUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AdSyncList extends Activity implements HolderInterface {

    /**
     * Taken from the list reply's user key and handed to the adapter with this activity as
     * listener after every successful load.
     */
    private String enquiryUrl;
    private RecyclerView adList;
    private AdAdapter adapter;
    private boolean loading = false;

    private String partnerNo;
    private String advertisingId;
    private String pubIdx;
    private String uidNum;
    /**
     * Holds the AES_Util-encrypted device id, or null if encryption threw; onCpiAdClick sends the
     * raw intent extra instead.
     */
    private String deviceId;

    private RelativeLayout rootLayout;
    /**
     * True until the first onResume, so the package report runs once before the first list load
     * and never again on resume.
     */
    private boolean firstResume = true;

    /**
     * Six-digit uppercase hex RGB of the meta-data toolbar color, or null when no color is set; it
     * is passed on to the detail screen.
     */
    private String titleColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is closed instead of being rebuilt from saved state.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.as2_sdk_ad_list);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        setupToolbar();

        advertisingId = getIntent().getStringExtra("com.brabelor.advertising_id");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing stored id reads as an empty string, so it matches only an advertising id extra
        // that is also empty; a null extra never matches.
        String adverId = pref.getString("pref_key_adver_id", "");
        if (!adverId.equals(advertisingId)) {
            Toast.makeText(this, "속성변경으로 광고가 종료됩니다", Toast.LENGTH_LONG).show();
            finish();
        }
        partnerNo = getIntent().getStringExtra("com.brabelor.partner_no");
        uidNum = getIntent().getStringExtra("com.brabelor.uid_num");
        pubIdx = getIntent().getStringExtra("com.brabelor.pub_idx");
        String id = getIntent().getStringExtra("com.brabelor.device_id");
        try {
            // If encryption throws, the stack trace is printed and deviceId stays null.
            deviceId = AES_Util.encrypt(id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        BrabelorSession.setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            syncPackages("61");
            firstResume = false;
        }
        else {
            loadAdList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adList = null;
        BrabelorSession.release();
        super.onDestroy();
    }

    /**
     * Returns true only for an active Wi-Fi or mobile network; any other network type, or none,
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmgr.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ||
                info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Closes the screen when offline; otherwise it fetches the list for the partner, user and
     * publisher ids and either fills the RecyclerView or shows the server's error toast.
     */
    private void loadAdList() {
        if (isNetworkAvailable() == false) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        HttpManager.getInstance().getApiService().getAdList(partnerNo, uidNum, pubIdx)
                .enqueue(new Callback<ResAdList>() {

            @Override
            public void onResponse(Call<ResAdList> call, Response<ResAdList> response) {
                ResAdList res = response.body();
                // An HTTP error status has no body and is handled as a failure.
                if (res == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                if (res.isSuccess()) {
                    // onDestroy clears adList, so the view is looked up again before use.
                    if (adList == null) {
                        adList = (RecyclerView) findViewById(R.id.as2_sdk_ad_list);
                    }
                    // The first successful reply builds the adapter; later replies, such as those
                    // from later resumes, replace its data in place and redraw.
                    if (adapter == null) {
                        adapter = new AdAdapter(AdSyncList.this, res.getAds(), res.getBanners(),
                                res.getCompletes(), res.getTotalPoint(), res.getPointName());
                        adList.setAdapter(adapter);
                    }
                    else {
                        adapter.setData(res.getAds(), res.getBanners(),
                                res.getCompletes(), res.getTotalPoint(), res.getPointName());
                        adapter.notifyDataSetChanged();
                    }
                    enquiryUrl = res.getUserKey();
                    // The listener is set again after every load so the adapter always holds the
                    // latest user key.
                    adapter.setListener(AdSyncList.this, enquiryUrl);
                }
                else {
                    LogUtil.logError("Get AdList API Error : " + res.getMessage());
                    Utils.showResultToast(AdSyncList.this, res);
                }
            }

            @Override
            public void onFailure(Call<ResAdList> call, Throwable t) {
                LogUtil.logError("get AdList API Fail : " + t.getMessage());
                // A network or HTTP failure only shows a toast; the screen stays open with
                // whatever list it already had.
                Toast.makeText(AdSyncList.this, R.string.err_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.a2_sdk_toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.as2_sdk_title);
        Typeface tf = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        tvTitle.setTypeface(tf);
        tvTitle.setText(getIntent().getStringExtra("com.brabelor.title"));

        // The list gets its vertical layout manager here, before any adapter is attached by
        // loadAdList.
        adList = (RecyclerView) findViewById(R.id.as2_sdk_ad_list);
        adList.setLayoutManager(new LinearLayoutManager(this));
        ImageButton btnClose = (ImageButton) findViewById(R.id.as2_sdk_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null limit tells syncPackages to finish the activity after the package report
                // instead of loading the list.
                syncPackages(null);
            }
        });

        int titleBarColor = 0;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // A value of 0 means no color is set, and the toolbar keeps its layout color. With no
            // meta-data at all, no color is set either.
            if (appInfo.metaData != null) {
                titleBarColor = appInfo.metaData.getInt("title_bar_color");
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (titleBarColor != 0) {
            toolbar.setBackgroundColor(titleBarColor);
            // Drops the alpha byte and pads to six digits, e.g. 0xFF3366CC gives "3366CC" and
            // 0xFF0000FF gives "0000FF".
            titleColor = String.format("%06X", (0xFFFFFF & titleBarColor));
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so leaving the screen always waits for the package report to
        // end.
        syncPackages(null);
    }

    /**
     * Chains two calls: getPackages returns a package list and a key, then setPackages sends the
     * install mask back under that key. limitMin goes to the server unchanged; null means the
     * screen finishes afterwards, and any other value means the list loads next. The setPackages
     * outcome is not inspected, so success and failure lead to the same next step.
     */
    private void syncPackages(String limitMin) {
        AdSyncApiService service = HttpManager.getInstance().getApiService();
        service.getPackages(uidNum, advertisingId, limitMin)
                .enqueue(new Callback<ResGetPackages>() {
            @Override
            public void onResponse(Call<ResGetPackages> call, Response<ResGetPackages> response) {
                ResGetPackages res = response.body();
                if (res == null) {
                    // A reply with no body, such as an HTTP error status, takes the failure path
                    // and closes the screen.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A server-reported failure shows a toast and finishes even on first resume, so
                // the list is never loaded.
                if (res.isSuccess() == false) {
                    LogUtil.logError("get packages API Failed : " + res.getMessage());
                    Utils.showResultToast(AdSyncList.this, res);
                    finish();
                    return;
                }
                String mask = buildPackageMask(res.getPackageNames());
                // The key from the first reply ties this report to the package list it answers.
                service.setPackages(res.getPackageKey(), uidNum, advertisingId, mask)
                        .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        LogUtil.logDebug("set packages success");
                        if (limitMin == null) {
                            finish();
                        }
                        else {
                            loadAdList();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        LogUtil.logError("set packages API Failed : " + t.getMessage());
                        if (limitMin == null) {
                            finish();
                        }
                        else {
                            loadAdList();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResGetPackages> call, Throwable t) {
                LogUtil.logError("get packages API Failed : " + t.getMessage());
                // A failed package fetch finishes the screen in both modes, including the first
                // resume.
                finish();
            }
        });
    }

    // 설치 여부를 패키지 순서대로 "1"(설치됨) / "0"(미설치) 문자열로 만든다
    private String buildPackageMask(List<String> packages) {
        // A null list gives an empty string, as an empty list does. Example: for [a, b, c] with
        // only b installed, the result is "010".
        String retVal = "";
        if (packages != null) {
            StringBuilder builder = new StringBuilder();
            PackageManager mgr = getPackageManager();
            for (String pkg : packages) {
                try {
                    // Only whether this lookup throws matters; the returned package info is
                    // discarded.
                    mgr.getPackageInfo (pkg, PackageManager.GET_ACTIVITIES);
                    builder.append("1");
                }
                catch (PackageManager.NameNotFoundException e) {
                    builder.append("0");
                }
            }
            retVal = builder.toString();
        }
        return  retVal;
    }

    private void handleAdClick(final AdItem adItem) {
        // A positive confirm type shows a confirm dialog first, and the ad opens only from its
        // positive button; other ads open at once.
        if (adItem.getConfirmType() > 0) {
            DialogUtil dialog = DialogUtil.getInstance(this);
            dialog.showConfirm(adItem.getConfirmMessage(),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAdEvent(adItem.getDetailUrl(), adItem.getAdNo());
                }
            }, null);
        }
        else {
            onAdEvent(adItem.getDetailUrl(), adItem.getAdNo());
        }
    }

    @Override
    public void onCpiAdClick(final AdItem adItem) {
        //CPI 설치 알림
        HttpManager.getInstance().getApiService().setCpi("" + adItem.getAdNo(), uidNum, partnerNo, getIntent().getStringExtra("com.brabelor.device_id"), advertisingId)
                .enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        BaseResult res = response.body();
                        if (res == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        LogUtil.logDebug("set cpi API Res = " + res.isSuccess());
                        // For example, failure code 2001 shows a toast and the ad stays closed,
                        // while failure code 3005 or any success goes on to open the ad.
                        if (!res.isSuccess() && res.getCode() < 3000) {       //3000 이상의 에러 코드는 무시하고 상세페이지로 넘김
                            LogUtil.logError("Set CPI API Failed : " + res.getMessage());
                            Utils.showResultToast(AdSyncList.this, res);
                        }
                        else {
                            handleAdClick(adItem);
                        }
                    }

                    // A network failure or an HTTP error status still opens the ad, so install
                    // reporting never blocks it.
                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        LogUtil.logError("set cpi API Failed : " + t.getMessage());
                        handleAdClick(adItem);
                    }
                });
    }

    @Override
    public void onAdEvent(String url, int adNo) {
        // Without a network this screen closes instead of opening the detail screen.
        if (isNetworkAvailable() == false) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = new Intent(this, FreePangPang.class);
        intent.putExtra("com.brabelor.det_url", url);
        // cust_id, title and the test flag are copied from this activity's own intent; the test
        // flag defaults to false.
        intent.putExtra("com.brabelor.cust_id", getIntent().getStringExtra("com.brabelor.cust_id"));
        intent.putExtra("com.brabelor.pub_idx", pubIdx);
        intent.putExtra("com.brabelor.uid_num", uidNum);
        intent.putExtra("com.brabelor.title", getIntent().getStringExtra("com.brabelor.title"));
        intent.putExtra("com.brabelor.ad_no", adNo);
        intent.putExtra("com.brabelor.title_color", titleColor);
        intent.putExtra("com.brabelor.test", getIntent().getBooleanExtra("com.brabelor.test", false));
        startActivity(intent);
    }
}
