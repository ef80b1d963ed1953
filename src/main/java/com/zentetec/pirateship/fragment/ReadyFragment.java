/*
 * Shows a fixed placeholder layout with no behaviour or state. StoreFragment uses it for every tab
 * after the first.
 */
package com.zentetec.pirateship.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetec.pirateship.R;

public class ReadyFragment extends Fragment {

    /**
     * The inflater argument is ignored, so every call returns a plain new instance.
     */
    public static ReadyFragment newInstance(LayoutInflater inflater){
        return new ReadyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ready, null);
    }
}
