/*
 * Fragment with four offerwall entry points. The first reloads a NASWall list shown inside the
 * fragment, and the others open the TNK, Flex and AdSync lists. The user token is read from
 * AppApplication.prefs each time the view is made and is passed to NASWall and Flex. Tapping a
 * NASWall row joins that ad and opens the link it returns.
 */
package com.zentetec.pirateship.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brabelor.lib.BrabelorSession;
import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.adapter.ADlistAdapter;
import com.nextapps.naswall.NASWall;
import com.nextapps.naswall.NASWallAdInfo;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;

import net.torleza.flex.FlexTools;

/**
 * 충전 탭: the free-charge offerwalls of PageFragment's page 1 (NASWall list, TNK, Flex, AdSync)
 * for the signed-in user.
 */
public class ChargeFragemnt extends Fragment {

    private ListView listView;
    private String token;

    public static ChargeFragemnt newInstance(LayoutInflater inflater){
        return new ChargeFragemnt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_charge, container, false);
        // Read here, before any click handler or loadAdList runs, because they all pass this
        // token.
        token = AppApplication.prefs.getString("token", "");

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter's items are NASWallAdInfo, so the cast follows from the adapter that
                // loadAdList sets.
                joinAd((NASWallAdInfo) parent.getAdapter().getItem(position));
            }
        });
        view.findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdList();
            }
        });
        view.findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TnkSession.showAdList(getActivity(), "");
            }
        });
        view.findViewById(R.id.textView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlexTools.FlexAdList(getActivity(), null, token);
            }
        });
        view.findViewById(R.id.textView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrabelorSession.showAdList(getActivity(), "");
            }
        });
        // Loads the NASWall list once when the view is created; textView1 reloads it later.
        loadAdList();
        return view;
    }

    /**
     * Each call installs a new empty list and adapter before the request, so the old rows vanish
     * at once. The response fills only the adapter made for it, so a late answer to an earlier
     * call lands in an adapter no longer shown.
     */
    private void loadAdList() {
        final ArrayList<NASWallAdInfo> adList = new ArrayList<>();
        final ADlistAdapter adapter = new ADlistAdapter(getActivity(), R.layout.listview_item, adList);
        listView.setAdapter(adapter);
        NASWall.getAdList(getActivity(), token, new NASWall.OnAdListListener() {
            @Override
            public void OnError(int err_code) {
                Toast.makeText(getActivity(), "[" + err_code + "] 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnSuccess(ArrayList<NASWallAdInfo> adInfoList) {
                // Appends to the very list the adapter wraps and then tells it to redraw, so no
                // new adapter is needed.
                adList.addAll(adInfoList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void joinAd(NASWallAdInfo adInfo) {
        NASWall.joinAd(getActivity(), adInfo, new NASWall.OnJoinAdListener() {
            @Override
            public void OnSuccess(NASWallAdInfo adInfo, String link) {
                try {
                    // The link is parsed as an intent URI with flags 0; a link that fails to
                    // parse, or that no activity can handle, ends in the catch and a toast.
                    startActivity(Intent.parseUri(link, 0));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "캠페인에 참여할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(NASWallAdInfo adInfo, int errcode) {
                // -10001 and -20001 each get their own message and any other code gets the generic
                // one; the toast shows the code in brackets before the message.
                String errMsg = errcode == -10001 ? "종료된 캠페인입니다." : errcode == -20001 ? "이미 참여한 캠페인입니다." : "캠페인에 참여할 수 없습니다!!";
                Toast.makeText(getActivity(), "[" + errcode + "] " + errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnComplete(NASWallAdInfo adInfo) {
            }
        });
    }
}
