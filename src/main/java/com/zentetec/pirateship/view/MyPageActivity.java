/*
 * Shows MyPageFragment in the container of the shared fragment layout and wires the logout view to
 * open LogoutPopupActvity. The fragment is added in onCreate, but the logout view is looked up in
 * the activity's view tree only in onStart, once the fragment's view exists.
 */
package com.zentetec.pirateship.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zentetec.pirateship.R;
import com.zentetec.pirateship.fragment.MyPageFragment;

/**
 * My page as a screen of its own: shows MyPageFragment, whose logout here opens LogoutPopupActvity.
 */
public class MyPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Only a fresh start adds the fragment. After recreation the fragment manager restores the
        // earlier one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MyPageFragment.newInstance(getLayoutInflater())).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen returns, so the listener is set again each time,
        // which has the same effect.
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyPageActivity.this, LogoutPopupActvity.class));
            }
        });
    }
}
