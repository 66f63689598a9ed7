package com.gensee.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by BaseActivity.exitApp alone in a cleared task, after every other activity was
 * finished: it finishes too, so the app exits.
 */
public class TmpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
