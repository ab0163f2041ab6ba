/*
 * Concrete BaseModel that holds a Context. getInstance_ builds a new instance on every call, and
 * rebind swaps the stored context and reruns the empty init_ step.
 */
package cn.dorvemex.android.babyplan.ui.common.model;

import android.content.Context;

public final class BaseModel_
    extends BaseModel
{

    private Context context_;

    private BaseModel_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static BaseModel_ getInstance_(Context context) {
        return new BaseModel_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
