/*
 * Hosts GiftFragment in the shared container layout. The fragment is added only on first creation,
 * so a recreated activity keeps the one the fragment manager restores instead of adding a second.
 */
package com.zentetec.pirateship.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zentetec.pirateship.R;
import com.zentetec.pirateship.fragment.GiftFragment;

/**
 * 상품권 구매 (my page's store): the goods to buy, as the store's gift tab lists them.
 */
public class TicketListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, GiftFragment.newInstance(getLayoutInflater())).commit();
        }
    }
}
