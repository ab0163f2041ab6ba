package cn.dorvemex.android.babyplan.ui.common.view;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens under the app's action bar.
 */
public class BActivity extends AppCompatActivity {
}
