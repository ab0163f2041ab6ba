package cn.dorvemex.android.babyplan.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The main screen of another version, kept as the host that SettingSceneFragment casts its
 * activity to. Nothing opens it; the main screen the app reaches is ui.section.view.MainActivity.
 */
public class MainActivity extends AppCompatActivity {
	/** Cleared by the settings rows as they leave for another screen. */
	public boolean isBackForHome;
}
