package com.joomob.activity;

import android.app.Activity;

/**
 * Stand-in for the Joomob ad SDK (an ad service): the activity it shows its ads in.
 */
public class BaseActivity extends Activity {

    public void finishActivity() {
        finish();
    }
}
