package com.zentetec.pirateship.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zentetec.pirateship.R;
import com.zentetec.pirateship.fragment.MyPageFragment;

/**
 * My page as a screen of its own: shows MyPageFragment.
 */
public class MyPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MyPageFragment.newInstance(getLayoutInflater())).commit();
        }
    }
}
