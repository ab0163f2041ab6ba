/*
 * Base activity for screens built with AndroidAnnotations. The @AfterInject hook stores the
 * activity as `context`, and the @AfterViews hook caches the support action bar. Subclasses get a
 * toast helper, one non-cancelable loading dialog, and a finish-with-transition helper. It
 * implements IBaseView by returning `context` and the application context, and it leaves the
 * token-expiry hook empty.
 */
package cn.dorvemex.android.babyplan.ui.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {

    protected final String TAG = this.getClass().getSimpleName();
    private MaterialDialog loadingDialog;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected Context context;
    @Nullable
    protected ActionBar actionBar;

    /*activity切换动画
    * push: 进入, pop: 返回, scale: 缩放
     */
    protected final int scaleEnterAnim = R.anim.scale_increase_in;
    protected final int scaleOutAnim = R.anim.scale_increase_out;
    protected final int pushEnterAnim = R.anim.push_left_in;
    protected final int pushOutAnim = R.anim.push_left_out;
    protected final int popEnterAnim = R.anim.push_right_in;
    protected final int popOutAnim = R.anim.push_right_out;

    @AfterInject
    protected void init(){
        context = this;
    }

    @AfterViews
    protected void initViews(){
        // Stays null when the theme provides no support action bar, so subclasses must check it
        // before use.
        actionBar = getSupportActionBar();
    }

    protected void finishActivity(int enterAnim, int outAnim){
        finish();
        // Runs right after finish() so the given animations replace the default exit transition.
        overridePendingTransition(enterAnim, outAnim);
    }

    @NonNull
    @Override
    public Context getActivityContext() {
        // Returns null if called before init() has set `context`.
        return context;
    }

    @NonNull
    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void handleTokenExpired() {

    }

    protected void showToast(@NonNull String msg){
        ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
    }

    protected void showLoadingDialog(@NonNull String msg){
        // A dialog that is still showing is dismissed before its reference is overwritten, so at
        // most one loading dialog stays on screen.
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // Indeterminate spinner that neither back nor an outside touch can cancel; callers must
        // end it with hideLoadingDialog.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(msg)
                .widgetColorRes(R.color.colorPrimary)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    protected void hideLoadingDialog(){
        hideLoadingDialog(null);
    }

    /**
     * Works when no dialog was ever shown; with a non-null msg it also shows that text as a toast
     * after dismissing.
     */
    protected void hideLoadingDialog(@Nullable String msg){
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if(null != msg){
            showToast(msg);
        }
    }
}
