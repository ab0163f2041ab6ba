/*
 * Dialog base whose subclasses build the content in getDialogView; the layout id or view given to
 * a constructor is only stored for them to use.
 */
package com.dralatro.lee.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog whose content view comes from getDialogView().
 */
public abstract class BaseDialog extends Dialog {
	protected int dialogViewId;
	protected View dialogView;

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public BaseDialog(Context context, int themeResId, int dialogViewId) {
		super(context, themeResId);
		this.dialogViewId = dialogViewId;
	}

	public BaseDialog(Context context, int themeResId, View dialogView) {
		super(context, themeResId);
		this.dialogView = dialogView;
	}

	public abstract View getDialogView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs when the dialog is first created, after the constructor has stored dialogViewId or
		// dialogView.
		setContentView(getDialogView());
	}
}
