/*
 * Supplies the main screen's five pager pages. Each zero-based position from 0 to 4 maps to a
 * fragment, a localized title and a selected-state tab icon through three parallel switch
 * statements. Titles are read from the attached view's activity context, so they depend on a view
 * being set; fragments and icons do not. The action bar title reuses the page title. Positions
 * outside 0 to 4 are logged and answered with null or -1.
 */
package cn.dorvemex.android.babyplan.ui.section.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.common.presenter.BasePresenter;
import cn.dorvemex.android.babyplan.ui.fragmnet.DearCenterFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.OrderSceneFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.ReportSceneFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.SettingFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.ShowSceneFragment;
import cn.dorvemex.android.babyplan.ui.section.view.IMainView;

import org.androidannotations.annotations.EBean;

/**
 * Description:MainActivity 逻辑
 */
@EBean
public class MainPresenter extends BasePresenter<IMainView>implements IMainPresenter {

    @Override
    public String getActionBarTitle(int position) {
        return getPagerFragmentTitle(position);
    }

    /**
     * The count must match the cases in the three switches below, so adding a page means extending
     * all of them.
     */
    @Override
    public int getPagerFragmentsCount() {
        return 5;
    }

    /**
     * Builds a fresh fragment on every call, so whoever calls this keeps the instances. Position 4
     * goes through the settings fragment's factory method; the others use constructors.
     */
    @Override
    public Fragment getPagerFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new DearCenterFragment();
                break;
            case 1:
                fragment = new ShowSceneFragment();
                break;
            case 2:
                fragment = new OrderSceneFragment();
                break;
            case 3:
                fragment = new ReportSceneFragment();
                break;
            case 4:
                fragment = SettingFragment.newInstance();
                break;
            default:
                Log.e(TAG, "position out of range");
                break;
        }
        return fragment;
    }

    /**
     * Returns null when no view is attached, even for a valid position, because the strings come
     * from the view's activity context.
     */
    @Override
    public String getPagerFragmentTitle(int position) {
        String title = null;
        if (getView() != null) {
            Context context = getView().getActivityContext();
            switch (position) {
                case 0:
                    title =  context.getString(R.string.title_contact_fragment);
                    break;
                case 1:
                    title =  context.getString(R.string.title_show_fragment);
                    break;
                case 2:
                    title =  context.getString(R.string.title_order_fragment);
                    break;
                case 3:
                    title =  context.getString(R.string.title_report_fragment);
                    break;
                case 4:
                    title =  context.getString(R.string.title_setting_fragment);
                    break;
                default:
                    Log.e(TAG, "position out of range");
                    break;
            }
        }
        return title;
    }

    /**
     * -1 marks an unknown position: for example, getPagerIcon(5) logs an error and returns -1.
     */
    @Override
    public int getPagerIcon(int position) {
        int resId = -1;
        switch (position) {
            case 0:
                resId = R.drawable.tab_item_family_circle_sel;
                break;
            case 1:
                resId = R.drawable.tab_item_baby_show_sel;
                break;
            case 2:
                resId = R.drawable.tab_item_order_sel;
                break;
            case 3:
                resId = R.drawable.tab_item_baby_report_sel;
                break;
            case 4:
                resId = R.drawable.tab_item_setting_sel;
                break;
            default:
                Log.e(TAG,"position out of range");
                break;
        }
        return resId;
    }
}
