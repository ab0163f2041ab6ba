/*
 * Contract for views: a non-null activity context, a non-null application context, and a
 * token-expiry callback.
 */
package cn.dorvemex.android.babyplan.ui.common.view;

import android.content.Context;
import android.support.annotation.NonNull;

public interface IBaseView {
    @NonNull
    Context getActivityContext();

    @NonNull
    Context getAppContext();

    void handleTokenExpired();
}
