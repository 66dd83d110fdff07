package com.elromex.starcommon.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens, which use the support action bar, fragment manager and
 * loader manager it provides.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
