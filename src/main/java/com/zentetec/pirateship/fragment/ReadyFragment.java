package com.zentetec.pirateship.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetec.pirateship.R;

public class ReadyFragment extends Fragment {

    public static ReadyFragment newInstance(LayoutInflater inflater){
        ReadyFragment readyFragment = new ReadyFragment();
        return readyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ready, null);
        return view;
    }
}
