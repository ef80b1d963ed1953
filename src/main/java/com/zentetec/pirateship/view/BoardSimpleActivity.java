package com.zentetec.pirateship.view;

/**
 * A board named by the "boardName" extra (notice, qa, faq, FAQ): FaqActivity loads and lists it.
 */
public class BoardSimpleActivity extends FaqActivity {
}
