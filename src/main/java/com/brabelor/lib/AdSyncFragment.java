/*
 * Shows the ad list in a RecyclerView fragment configured by the newInstance arguments. On the
 * first resume it fetches a package list from the server, reports which of those packages are
 * installed, and then loads ads; every later resume only reloads the list. Rows call back through
 * HolderInterface: onAdEvent opens FreePangPang with the ad's detail URL and the user values, and
 * onCpiAdClick first reports the ad through setCpi. Every network callback returns early once the
 * fragment has no activity, and several failures remove the fragment.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AdSyncFragment extends Fragment implements HolderInterface {
    private String adId;
    private String partnerId;
    private String userId;
    private String pubIdx;
    private String deviceId;
    private String encryptedDeviceId;
    private String title;
    private boolean firstResume = true;
    private RecyclerView recyclerView;
    private AdAdapter adapter;
    private String titleColor;
    private String custId;
    private boolean testMode;

    private OnFragmentInteractionListener fragmentListener;


    /**
     * The argument keys written here must match the ones onCreate reads back.
     */
    public static AdSyncFragment newInstance(String adId, String partnerId, String userId, String pubIdx, String deviceId, String title, String custId, boolean testMode) {
        AdSyncFragment fragment = new AdSyncFragment();

        Bundle args = new Bundle();
        args.putString("ad_id", adId);
        args.putString("partner_id", partnerId);
        args.putString("user_id", userId);
        args.putString("pub_idx", pubIdx);
        args.putString("device_id", deviceId);
        args.putString("title", title);
        args.putString("cust_id", custId);
        args.putBoolean("test", testMode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            adId = getArguments().getString("ad_id");
            partnerId = getArguments().getString("partner_id");
            userId = getArguments().getString("user_id");
            pubIdx = getArguments().getString("pub_idx");
            deviceId = getArguments().getString("device_id");
            title = getArguments().getString("title");
            custId = getArguments().getString("cust_id");
            testMode = getArguments().getBoolean("test");

            String advId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_key_adver_id", "");
            if (!advId.equals(this.adId)) {    //광고 아이디가 변경으로 광고가 바로 종료됩니다.
                Toast.makeText(getActivity(), "속성변경으로 광고가 종료됩니다", Toast.LENGTH_LONG).show();
                // removeFragment only schedules removal through commit, so the rest of onCreate
                // still runs after a mismatch.
                removeFragment();
            }

            try {
                // A failed encryption is only printed, which leaves encryptedDeviceId null.
                encryptedDeviceId = AES_Util.encrypt(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BrabelorSession.setActive(false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.as2_sdk_fragment_ad_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.as2_sdk_ad_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //타이틀 컬러 설정
        int titleBarColor = 0;
        try {
            Bundle bundle = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                // getInt returns 0 when the key is absent, so 0 means no colour is configured.
                titleBarColor = bundle.getInt("title_bar_color");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (titleBarColor != 0) {
            // Drops the alpha and prints six uppercase hex digits, so 0xFF3366CC becomes "3366CC".
            // Without a configured colour, titleColor stays null, and so does the intent extra.
            titleColor = String.format("%06X", titleBarColor & 0x00FFFFFF);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume syncs packages with "61", and that sync's callbacks load the ads. Later
        // resumes, such as a return from the detail activity, reload the list directly.
        if (firstResume) {
            syncPackages("61");
            firstResume = false;
        } else {
            loadAds();
        }
    }

    private void loadAds() {
        AdSyncApiService adSyncApiService = HttpManager.getInstance().getApiService();
        adSyncApiService.getAdList(partnerId, userId, pubIdx)
                .enqueue(new Callback<ResAdList>() {
                             @Override
                             public void onResponse(Call<ResAdList> call, Response<ResAdList> response) {
                                 // The response is dropped once the fragment is detached, because
                                 // the adapter and toasts need an activity.
                                 if (getActivity() == null) return;
                                 ResAdList resAdList = response.body();
                                 // A missing body, such as from a non-2xx response, goes through
                                 // onFailure so it shares that path's log and network toast.
                                 if (resAdList == null) {
                                     onFailure(call, new HttpException(response));
                                     return;
                                 }
                                 if (!resAdList.isSuccess()) {
                                     LogUtil.logError("Get AdList API Error : " + resAdList.getMessage());
                                     Utils.showResultToast(getActivity(), resAdList);
                                 } else {
                                     // The first success creates and attaches the adapter; later
                                     // ones replace its data and redraw every row.
                                     if (adapter == null) {
                                         adapter = new AdAdapter(getActivity(), resAdList.getAds(), resAdList.getBanners(), resAdList.getCompletes(), resAdList.getTotalPoint(), resAdList.getPointName());
                                         recyclerView.setAdapter(adapter);
                                     } else {
                                         adapter.setData(resAdList.getAds(), resAdList.getBanners(), resAdList.getCompletes(), resAdList.getTotalPoint(), resAdList.getPointName());
                                         adapter.notifyDataSetChanged();
                                     }
                                     String userKey = resAdList.getUserKey();
                                     // Runs in the same callback, before the list next lays out,
                                     // so newly created holders get this fragment as listener and
                                     // the user key.
                                     adapter.setListener(AdSyncFragment.this, userKey);
                                 }
                             }

                             @Override
                             public void onFailure(Call<ResAdList> call, Throwable t) {
                                 if (getActivity() == null) return;
                                 LogUtil.logError("get AdList API Fail : " + t.getMessage());
                                 Toast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
                             }
                         }
                );
    }

    @Override
    public void onAdEvent(String detailUrl, int adNo) {
        // Passes the detail URL and the user and display values under the com.brabelor.* extra
        // keys; titleColor may be null.
        Intent intent = new Intent(getActivity(), FreePangPang.class);
        intent.putExtra("com.brabelor.det_url", detailUrl);
        intent.putExtra("com.brabelor.cust_id", custId);
        intent.putExtra("com.brabelor.pub_idx", pubIdx);
        intent.putExtra("com.brabelor.uid_num", userId);
        intent.putExtra("com.brabelor.title", title);
        intent.putExtra("com.brabelor.ad_no", adNo);
        intent.putExtra("com.brabelor.title_color", titleColor);
        intent.putExtra("com.brabelor.test", testMode);
        startActivity(intent);
    }

    @Override
    public void onCpiAdClick(final AdItem adItem) {
        AdSyncApiService adSyncApiService = HttpManager.getInstance().getApiService();
        adSyncApiService.setCpi(String.valueOf(adItem.getAdNo()), userId, partnerId, deviceId, adId)
                .enqueue(new Callback<BaseResult>() {
                             @Override
                             public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                                 if (getActivity() == null) return;
                                 BaseResult baseResult = response.body();
                                 if (baseResult == null) {
                                     onFailure(call, new HttpException(response));
                                     return;
                                 }
                                 LogUtil.logDebug("set cpi API Res = " + baseResult.isSuccess());
                                 // Failure codes below 3000 stop with a toast. Codes from 3000 up,
                                 // successes and network failures all still open the ad; for
                                 // example 2001 shows a toast while 3001 opens.
                                 if (!baseResult.isSuccess() && baseResult.getCode() < 3000) {
                                     LogUtil.logError("Set CPI API Failed : " + baseResult.getMessage());
                                     Utils.showResultToast(getActivity(), baseResult);
                                 } else {
                                     openAdOrConfirm(adItem);
                                 }
                             }

                             @Override
                             public void onFailure(Call<BaseResult> call, Throwable t) {
                                 if (getActivity() == null) return;
                                 LogUtil.logError("set cpi API Failed : " + t.getMessage());
                                 openAdOrConfirm(adItem);
                             }
                         }
                );
    }

    /**
     * Same flow as AdHolder.openAd, but it calls this fragment's onAdEvent directly.
     */
    private void openAdOrConfirm(final AdItem adItem) {
        if (adItem.getConfirmType() > 0) {
            DialogUtil.getInstance(getActivity()).showConfirm(adItem.getConfirmMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAdEvent(adItem.getDetailUrl(), adItem.getAdNo());
                }
            }, null);
        } else {
            onAdEvent(adItem.getDetailUrl(), adItem.getAdNo());
        }
    }

    private void removeFragment() {
        // Needs an attached activity; the callbacks that call it check getActivity() first.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }

    /**
     * Chains two calls: getPackages returns package names and a key, packageState probes each
     * name, and setPackages sends the result. Whatever setPackages returns, a null limitMin ends
     * with removal and any other value ends with loadAds. A failed getPackages removes the
     * fragment, so no ads load.
     */
    private void syncPackages(final String limitMin) {
        final AdSyncApiService adSyncApiService = HttpManager.getInstance().getApiService();
        adSyncApiService.getPackages(userId, adId, limitMin)
                .enqueue(new Callback<ResGetPackages>() {
                    @Override
                    public void onResponse(Call<ResGetPackages> call, Response<ResGetPackages> response) {
                        if (getActivity() == null) return;
                        ResGetPackages getPkgRes = response.body();
                        if (getPkgRes == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (!getPkgRes.isSuccess()) {
                            LogUtil.logError("get packages API Failed : " + getPkgRes.getMessage());
                            Utils.showResultToast(getActivity(), getPkgRes);
                            removeFragment();
                            return;
                        }
                        final String pkgParams = packageState(getPkgRes.getPackageNames());

                        adSyncApiService.setPackages(getPkgRes.getPackageKey(), userId, adId, pkgParams)
                                .enqueue(new Callback<BaseResult>() {
                                    @Override
                                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                                        if (getActivity() == null) return;
                                        LogUtil.logDebug("set packages success");
                                        // The success and failure branches are identical, so the
                                        // list still loads when the report fails.
                                        if (limitMin == null) {
                                            removeFragment();
                                        } else {
                                            loadAds();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BaseResult> call, Throwable t) {
                                        if (getActivity() == null) return;
                                        LogUtil.logError("set packages API Failed : " + t.getMessage());
                                        if (limitMin == null) {
                                            removeFragment();
                                        } else {
                                            loadAds();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call<ResGetPackages> call, Throwable t) {
                        if (getActivity() == null) return;
                        LogUtil.logError("get packages API Failed : " + t.getMessage());
                        removeFragment();
                    }
                });
    }

    // one character per package: "1" if installed, "0" if not
    private String packageState(List<String> packages) {
        StringBuilder result = new StringBuilder();
        // A null list yields an empty string. Otherwise characters follow list order; for example
        // ["a","b"] with only b installed gives "01".
        if (packages != null) {
            PackageManager pm = getActivity().getPackageManager();
            for (String name : packages) {
                try {
                    // Only whether the lookup succeeds matters; NameNotFoundException marks the
                    // package as absent.
                    pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
                    result.append("1");
                } catch (PackageManager.NameNotFoundException e) {
                    result.append("0");
                }
            }
        }
        return result.toString();
    }

    public interface OnFragmentInteractionListener {
    }

}
