/*
 * Hosts the main screen: a pager of five presenter-supplied fragments under a tab strip, an action
 * bar title that follows the selected page, and an unread-message badge on the first tab fed by a
 * local broadcast. The presenter is injected, receives this activity as its view in init, and is
 * queried by the inner adapter for count, fragments, titles and icons. Fragment interaction
 * callbacks open other screens through UIHelper or startActivity. Back sends the task to the
 * background instead of finishing.
 */
package cn.dorvemex.android.babyplan.ui.section.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.common.CustomViewPager;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.common.view.BaseActivity;
import cn.dorvemex.android.babyplan.ui.dear.RosterActivity;
import cn.dorvemex.android.babyplan.ui.fragmnet.DearCenterFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.OrderSceneFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.SettingFragment;
import cn.dorvemex.android.babyplan.ui.fragmnet.ShowSceneFragment;
import cn.dorvemex.android.babyplan.ui.section.presenter.MainPresenter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.PageSelected;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * 程序入口的UI,有五个tab
 */
@EActivity(R.layout.activity_main2)
public class MainActivity extends BaseActivity implements IMainView,
        DearCenterFragment.OnFragmentInteractionListener,
        ShowSceneFragment.OnFragmentInteractionListener,
        OrderSceneFragment.OnFragmentInteractionListener,
        SettingFragment.OnFragmentInteractionListener {

    @Bean
    protected MainPresenter presenter;

    @ViewById(R.id.main_view_pager)
    protected CustomViewPager viewPager;

    @ViewById(R.id.main_tab_layout)
    protected TabLayout tabLayout;

    private TextView unreadMsgTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isChangingConfigurations tells the presenter whether the activity is being destroyed
        // only to be recreated for a configuration change.
        presenter.onDestroy(isChangingConfigurations());
    }

    /**
     * Moving the whole task back keeps this activity alive, so its pages and state survive a
     * return to the app.
     */
    @Override
    public void onBackPressed() {
        //退到后台，不退出APP
        moveTaskToBack(true);
    }

    @Override
    protected void init() {
        super.init();
        // Page titles come from the view's context, so the presenter must have this view before
        // any title is requested.
        presenter.setView(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (actionBar != null) {
            actionBar.setTitle(presenter.getActionBarTitle(0));
        }
        SectionAdapter mSectionAdapter = new SectionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionAdapter);
        // setupWithViewPager creates one tab per adapter page with its title. The loop then gives
        // each tab the custom layout and re-applies its title and icon.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
                tab.setCustomView(view);
                tab.setText(mSectionAdapter.getPageTitle(i));
                tab.setIcon(mSectionAdapter.getPageIcon(i));
                // Only the first tab's badge view is kept, because the message-count receiver
                // writes into it.
                if (i == 0) {
                    unreadMsgTextView = (TextView) view.findViewById(R.id.tab_unread_text_view);
                }
            }
        }

    }


    /**
     * Keeps the action bar title in step with whichever page becomes selected.
     */
    @PageSelected(R.id.main_view_pager)
    protected void onPageSelected(int position) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(presenter.getActionBarTitle(position));
    }

    /**
     * Thin adapter that delegates every answer to the presenter, so page order and count are
     * defined there.
     */
    private class SectionAdapter extends FragmentPagerAdapter {

        SectionAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
         * position yet, so a new instance per call is what it expects.
         */
        @Override
        public Fragment getItem(int position) {
            return presenter.getPagerFragment(position);

        }

        @Override
        public int getCount() {
            return presenter.getPagerFragmentsCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return presenter.getPagerFragmentTitle(position);
        }

        @DrawableRes
        int getPageIcon(int position) {
            return presenter.getPagerIcon(position);

        }
    }

    /**
     * Registered on the local broadcast channel for the activity's create-to-destroy lifetime; the
     * count arrives as an intent extra.
     */
    @Receiver(actions = "message_count", local = true, registerAt = Receiver.RegisterAt.OnCreateOnDestroy)
    protected void receiveMessageCountChanged(@Receiver.Extra int count){
        // Counts above 99 show a capped label and 1 to 99 show the number: 150 gives the capped
        // string, 7 gives "7". Zero or negative counts hide the badge, but INVISIBLE keeps its
        // space in the tab.
        if(count > 99)
            unreadMsgTextView.setText(R.string.msg_max_display_count);
        else if(count > 0){
            unreadMsgTextView.setText(String.valueOf(count));
        }
        unreadMsgTextView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

    }
    @Override
    public void onClickContactMenu() {
        Intent intent = new Intent(this, RosterActivity.class);
        startActivity(intent);
        // Slide animation pair for the transition into the roster screen.
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_rightscale_out);
    }

    @Override
    public void onClickOrderSenderManager() {
        UIHelper.showGrantsScene(this);
    }

    /**
     * Lets a fragment ask the activity to rebuild its options menu.
     */
    @Override
    public void onInvalidateOptionMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void onClickActionScene() {
        UIHelper.showShowWebScene(this);
    }

    @Override
    public void onClickUserInfoItem() {
        UIHelper.showUserInfoScene(context, "user", 0);
    }
    @Override
    public void onClickFollowingBabiesItem() {
        UIHelper.showRegardListScene(context);
    }

    @Override
    public void onClickHelpItem() {
        UIHelper.showHelpScene(context);
    }

    @Override
    public void onClickNotificationItem() {
        UIHelper.showSetNotificationScene(context);
    }

    @Override
    public void onClickModifyPswItem() {
        UIHelper.showModifyPswScene(context);
    }

    @Override
    public void onClickLogout() {
        MyApplication.backToLoginScene(context);
    }
}
