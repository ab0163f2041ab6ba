/*
 * Base bean for models, giving each subclass a log tag taken from its runtime simple class name.
 */
package cn.dorvemex.android.babyplan.ui.common.model;

import org.androidannotations.annotations.EBean;

@EBean
public class BaseModel {

    protected final String TAG = getClass().getSimpleName();
}
