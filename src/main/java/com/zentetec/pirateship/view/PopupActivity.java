/*
 * Shows the popup layout and finishes itself when the close view is tapped. It keeps no state and
 * returns no result.
 */
package com.zentetec.pirateship.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zentetec.pirateship.R;

/**
 * Notice shown when MainActivity's event tab is selected; the close button ends it.
 */
public class PopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_activity);

        findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
