/*
 * Fragment that lists reward goods. When its view is made, it asks the backend's getPointGoods
 * endpoint, turns the goods array into RewardList objects and sets a RewardListAdapter on the list
 * view. Nothing is shown until the answer arrives. A failed request leaves the list empty, with
 * only a log line.
 */
package com.zentetec.pirateship.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.adapter.RewardListAdapter;
import com.zentetec.pirateship.model.RewardList;
import com.zentetec.pirateship.network.HttpHandler;
import com.zentetec.pirateship.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 스토어의 문상(gift) 탭: the reward goods from /api/getPointGoods, listed as PageFragment's page 2
 * lists them.
 */
public class GiftFragment extends Fragment {

    private ListView rewardListView;

    public static GiftFragment newInstance(LayoutInflater inflater){
        return new GiftFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift, null);
        rewardListView = (ListView) view.findViewById(R.id.reward_list);
        // Started after rewardListView is found, since the response callback sets the adapter on
        // it.
        requestRewardsList();
        return view;
    }

    private void requestRewardsList() {
        // Passes an empty JSONObject as the request data.
        HttpHandler.sendRequest(getActivity(), "https://backend.example:14002/api/getPointGoods", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray goods = response.getJSONArray("goods");
                    List<RewardList> rewardList = new ArrayList<>();
                    // Each good must carry all ten keys, because getString or getInt throws
                    // JSONException on a missing key; the catch below then leaves no list at all
                    // rather than a partial one.
                    for (int i = 0; i < goods.length(); i++) {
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
                        // Inserting at index 0 reverses the server's order: goods A, B, C come out
                        // as C, B, A.
                        rewardList.add(0, tempReward);
                    }
                    // A fresh adapter is set on each answer rather than updating an old one.
                    rewardListView.setAdapter(new RewardListAdapter(getActivity(), rewardList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.log("getPointGoods Error: " + error.getMessage());
            }
        });
    }
}
