/*
 * Builds ForgetPswPresenter with a Context and injects its Network from Network_. Every
 * getInstance_ call makes a new instance, and rebind swaps the context and fetches Network_ again.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import android.content.Context;

import cn.dorvemex.android.network.Network_;

public final class ForgetPswPresenter_
    extends ForgetPswPresenter
{

  private Context context_;

  private ForgetPswPresenter_(Context context) {
    context_ = context;
    init_();
  }

  public static ForgetPswPresenter_ getInstance_(Context context) {
    return new ForgetPswPresenter_(context);
  }

  private void init_() {
    network = Network_.getInstance_(context_);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
