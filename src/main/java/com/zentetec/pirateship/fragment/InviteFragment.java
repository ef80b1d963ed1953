/*
 * Fragment that shows the nickname stored under "nick" in AppApplication.prefs. The value is read
 * each time the view is created, so a changed nickname appears the next time the view is made.
 */
package com.zentetec.pirateship.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;

/**
 * 친구초대 탭: the user's nickname, which a friend enters as recommender when signing up.
 */
public class InviteFragment extends Fragment {

    public static InviteFragment newInstance(LayoutInflater inflater){
        return new InviteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, null);
        ((TextView) view.findViewById(R.id.invite_nick)).setText(AppApplication.prefs.getString("nick", ""));
        return view;
    }
}
