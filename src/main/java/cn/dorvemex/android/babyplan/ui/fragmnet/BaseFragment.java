package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tabs.
 */
public class BaseFragment extends Fragment {
}
