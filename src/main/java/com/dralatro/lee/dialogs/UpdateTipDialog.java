/*
 * Builds the view of the update prompt dialog: app icon, name, version, change notes and two
 * buttons, fitted to landscape or portrait widths. The setters only store values in fields, and
 * getDialogView reads them when it inflates the layout, so they must be called before the view is
 * built for their values to appear. Sizing is applied twice: once from the current configuration
 * orientation, then again whenever the inflated MiddleView reports its measured width. Both paths
 * post the same two Runnables, which rewrite the width and padding of the content block.
 */
package com.dralatro.lee.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.lee.AppUpdate.R;

public class UpdateTipDialog extends BaseDialog {
	
	int layoutRes = R.layout.rb_app_update_update_dialog_view;
	
	LinearLayout contentLayout;
	
	/**
	 * Width comes from a dimension resource, but the padding figures are raw pixels passed to
	 * setPadding, so they do not scale with screen density.
	 */
	Runnable setLandParamsAction = new Runnable() {
		@Override
		public void run() {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getContext().getResources()
							.getDimensionPixelSize(R.dimen.rb_app_update_appupdate_dialog_width),
							LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.LEFT;
			contentLayout.setLayoutParams(layoutParams);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setPadding(285, 50, 285, 45);
		}
	};

	/**
	 * Narrower counterpart of the landscape action, with 120 px padding at the sides and 25 px at
	 * top and bottom.
	 */
	Runnable setPortParamsAction = new Runnable() {
		@Override
		public void run() {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getContext().getResources()
							.getDimensionPixelSize(R.dimen.rb_app_update_appupdate_dialog_port_width),
							LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.LEFT;
			contentLayout.setLayoutParams(layoutParams);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setPadding(120, 25, 120, 25);
		}
	};
	
	private ImageView appIcon;
	private TextView appNameTxt;
	private TextView appVersionNameTxt;
	private TextView updateContentTxt;
	private Button positiveButton;
	private Button negativeButton;
	
	private int iconId = 0;
	private String appName;
	private String appVersionName;
	private String updateConent;
	private String positive;
	private String negative;
	private View.OnClickListener positiveButtonListener = null;
	private View.OnClickListener negativeButtonListener = null;

	public UpdateTipDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public UpdateTipDialog(Context context, int themeResId, int dialogViewId) {
		super(context, themeResId, dialogViewId);
	}

	public UpdateTipDialog(Context context, int theme, View dialogView) {
		super(context, theme, dialogView);
	}

	@Override
	public View getDialogView() {
		
		MiddleView view = (MiddleView) LayoutInflater.from(getContext())
				.inflate(layoutRes, null);
		
		contentLayout = (LinearLayout) view.findViewById(R.id.rb_app_update_content_layout);
		
		Configuration mConfiguration = getContext().getResources()
				.getConfiguration();
		// Posting defers the change until the view's message queue runs, after contentLayout is
		// attached and its layout params can be replaced.
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			contentLayout.post(setLandParamsAction);
			
		}else {
			contentLayout.post(setPortParamsAction);
			
		}
		
		// widths 1280 and 1366 are treated as landscape screens
		view.setOnLayoutCallBack(new MiddleView.OnLayoutCallBack() {
			
			@Override
			public void callBack(int width) {
				// A measured width of exactly 1280 or 1366 picks landscape sizing; any other
				// width, such as 1920, gets portrait sizing.
				if (width == 1280 || width == 1366) {
					contentLayout.post(setLandParamsAction);
				} else {
					contentLayout.post(setPortParamsAction);
				}
			}
		});
		
		appIcon = (ImageView) view.findViewById(R.id.rb_app_update_app_icon);
		appIcon.setImageResource(iconId);
		
		appNameTxt = (TextView) view.findViewById(R.id.rb_app_update_app_name);
		appNameTxt.setText(appName);
		
		appVersionNameTxt = (TextView) view.findViewById(R.id.rb_app_update_version_name);
		// The version line is the localized version label followed directly by the stored version
		// name.
		appVersionNameTxt.setText(getContext().getString(R.string.rb_app_update_version)+appVersionName);
		
		updateContentTxt = (TextView) view.findViewById(R.id.rb_app_update_updata_detail);
		updateContentTxt.setText(updateConent);
		
		positiveButton = (Button) view.findViewById(R.id.rb_app_update_positive_btn);
		// A null or empty label falls back to "OK", as the negative button falls back to "Cancel"
		// below.
		positiveButton.setText(TextUtils.isEmpty(positive) ? "OK" : positive);
		// A supplied listener replaces the default, which dismisses the dialog, so a custom
		// listener must call dismiss itself to close it.
		positiveButton.setOnClickListener(positiveButtonListener != null ? positiveButtonListener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		negativeButton = (Button) view.findViewById(R.id.rb_app_update_negative_btn);
		negativeButton.setOnClickListener(negativeButtonListener != null ? negativeButtonListener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		negativeButton.setText(TextUtils.isEmpty(negative) ? "Cancel" : negative);
		
		return view;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public void setUpdataConent(String updateConent) {
		this.updateConent = updateConent;
	}

	/**
	 * Label and listener are stored together; passing null for either keeps its default when the
	 * view is built.
	 */
	public void setPositiveButton(String positive, View.OnClickListener onClickListener) {
		this.positive = positive;
		this.positiveButtonListener = onClickListener;
	}

	public void setNegativeButton(String negative, View.OnClickListener onClickListener) {
		this.negative = negative;
		this.negativeButtonListener = onClickListener;
	}
	
}
