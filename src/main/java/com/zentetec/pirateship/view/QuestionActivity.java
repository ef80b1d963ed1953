/*
 * Pass-through screen: it starts BoardSimpleActivity with boardName "qa" and finishes at once. It
 * never sets a layout, and going back from the board skips it.
 */
package com.zentetec.pirateship.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Page 4's question entry: opens the Q&A board and closes itself.
 */
public class QuestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, BoardSimpleActivity.class).putExtra("boardName", "qa"));
        finish();
    }
}
