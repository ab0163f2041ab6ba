/*
 * Shows a pull-to-refresh list of show messages for the regarded baby, or a no-data panel when no
 * baby is regarded or nothing loads. onCreateView reads the regard name, builds the list through
 * init, and wires a global message hook and local broadcasts. Pulling down or loading more calls
 * getShowMessage, whose API callback fills ShowAdapter from Show and toggles the footer and empty
 * views. The regard name, adapter, Show and layouts are shared fields used by the listeners, the
 * receiver and the callbacks. The host activity must implement OnFragmentInteractionListener, and
 * the receiver is released in onDestroyView, the global hook in onDestroy.
 */
package cn.dorvemex.android.babyplan.ui.fragmnet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.adapter.ShowAdapter;
import cn.dorvemex.android.babyplan.bean.PullDownLayout;
import cn.dorvemex.android.babyplan.bean.ScrollOverListView;
import cn.dorvemex.android.babyplan.bean.Show;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.PlayAmr;
import cn.dorvemex.android.babyplan.listener.OnGlobalMsgListener;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import java.util.Date;

public class ShowSceneFragment extends BaseFragment implements
		PullDownLayout.OnPullDownListener{

	private static final String TAG = "ShowSceneFragment";

	private PullDownLayout showLayout;
	private ScrollOverListView showListView;
	private Show show;
	private ShowAdapter showAdapter;
	private Context context;

	private String regardName;
	private BroadcastReceiver broadcastReceiver;
	private FragmentCallback fragmentCallback;
	private OnFragmentInteractionListener interactionListener;

	private LinearLayout showNoDataView;
	private ImageView noShowIndicator;

	/**
	 * Optional hooks for fetch outcomes: pullDownSuc after every successful refresh, pullUpSuc
	 * when a load-more brings no new items, and Error with the message of a failed request while
	 * the list still holds items.
	 */
	public interface FragmentCallback {
		public void pullDownSuc();

		public void pullUpSuc();

		public void Error(String error);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for every later UserInfo, API, string and broadcast call.
		this.context = activity;
		// Fails at attach time with a RuntimeException, so a host without the interface never
		// reaches onOptionsItemSelected.
		if (activity instanceof OnFragmentInteractionListener)
			interactionListener = (OnFragmentInteractionListener) activity;
		else
			throw new RuntimeException(context.toString() +
					"must implement OnFragmentInteractionListener");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.showlist_scene, container, false);

		// Read before init, because init uses it for the adapter's names and to choose between the
		// no-regard panel and the list.
		regardName = UserInfo.getUserInfo(context).getRegardName();

		init(v);

		// Installed on a shared static hook and set back to null in onDestroy, so the adapter is
		// not reached after the fragment is destroyed.
		OnGlobalMsgListener.setOnMsgListener(new OnGlobalMsgListener.OnMsgListener() {

			@Override
			public void onMsg(int what, int arg1, int arg2, String text,
					Object object) {
				// message 334: let the adapter delete its messages
				if (what == Constant.SHOW_LIST_ID) {
					if (null != showAdapter) {
						showAdapter.deleteMessage();
					}
				}
			}
		});

		// Paired with unregisterBroadcastReceiver in onDestroyView.
		registerBroadcastReceiver();

		return v;
	}

	public void setFragmentCallback(FragmentCallback fragmentCallback) {
		this.fragmentCallback = fragmentCallback;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Halts any playing voice item when the fragment leaves the foreground.
		stopVoice();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "test:" + new Date(1472399999000L));
		Log.d(TAG, "test" + StringUtils.getActionTime(1472399999L));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OnGlobalMsgListener.setOnMsgListener(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		interactionListener = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_show, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_action_scene:
			// Only the scene action is forwarded to the host; every item still returns the
			// superclass result.
			interactionListener.onClickActionScene();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void init(View v) {
		// The pull-down layout is built in code and added into show_layout_id; the same id 334 is
		// also given to the adapter.
		showLayout = new PullDownLayout(context, Constant.SHOW_LIST_ID);
		RelativeLayout relativeLayout = (RelativeLayout) v
				.findViewById(R.id.show_layout_id);
		relativeLayout.addView(showLayout);

		showNoDataView = (LinearLayout) v.findViewById(R.id.nodata_id);
		noShowIndicator = (ImageView) v.findViewById(R.id.no_show_indicator);

		showLayout.setOnPullDownListener(this);
		// The footer starts hidden; getShowMessage shows it only after a fetch with ten or more
		// new items.
		showLayout.setHideFooter();
		showListView = showLayout.getScrollOverListView();

		// The adapter starts with the list Show returns for order 0 and no result, before any
		// fetch.
		show = new Show(context, PathUtils.getDownLoadPath());
		showAdapter = new ShowAdapter(MyApplication.getInstance(), context,
				show.getShowList(0, null), Constant.SHOW_LIST_ID, regardName,
				regardName + StringUtils.getRealmName(context));
		showListView.setAdapter(showAdapter);
		showListView.takeAdapter(showAdapter);

		// With no regarded baby the list is hidden and the panel shows the no-regard text.
		// Otherwise the panel gets the no-show text but stays invisible until a fetch finds
		// nothing, and firstRefresh starts loading.
		if (StringUtils.isEmpty(regardName)){
			showLayout.setVisibility(View.INVISIBLE);
			((TextView)showNoDataView.findViewById(R.id.no_text)).setText(R.string.no_regard_show);
			showNoDataView.setVisibility(View.VISIBLE);
			noShowIndicator.setVisibility(View.GONE);
		}else {
			((TextView)showNoDataView.findViewById(R.id.no_text)).setText(R.string.no_show);
			showNoDataView.setVisibility(View.INVISIBLE);
			noShowIndicator.setVisibility(View.GONE);
			showLayout.setVisibility(View.VISIBLE);
			showLayout.firstRefresh();
		}
	}

	private void stopVoice() {
		if (showAdapter != null)
			showAdapter.resetListState();
	}

	@Override
	public void onRefresh(int index) {
		// Any audio playing through the PlayAmr singleton is stopped before the list is replaced.
		if (PlayAmr.getPlayAmr() != null)
			PlayAmr.getPlayAmr().stopAmr();
		// Page 1 with order 1 is a full refresh; onResult also calls refreshComplete.
		getShowMessage(1, Constant.PULLDOWN);
		showLayout.refreshComplete();
	}

	@Override
	public void onMore(int index) {
		if (showAdapter != null && showAdapter.getShowList() != null) {
			try {
				// The next page assumes ten items per page: with 25 items loaded, 25 / 10 + 1
				// requests page 3, and with 20 it is page 3 as well. Any exception ends the
				// loading state through notifyDidMore.
				getShowMessage(showAdapter.getShowList()
						.size() / 10 + 1,
						Constant.PULLUP);
			} catch (Exception e) {
				showLayout.notifyDidMore();
			}
		}
	}


	/**
	 * Re-reads the regard name after it changes and passes it to the adapter. It then repeats
	 * init's visibility choice, which restarts loading through firstRefresh when a baby is
	 * regarded.
	 */
	private void refreshAdapter(){

		regardName = UserInfo.getUserInfo(context).getRegardName();

		if (showAdapter != null) {
			showAdapter.setRegardName(regardName, regardName + StringUtils.getRealmName(context));
		}

		if (StringUtils.isEmpty(regardName)){
			showLayout.setVisibility(View.INVISIBLE);
			((TextView)showNoDataView.findViewById(R.id.no_text)).setText(R.string.no_regard_show);
			showNoDataView.setVisibility(View.VISIBLE);
			noShowIndicator.setVisibility(View.GONE);
		}else {
			((TextView)showNoDataView.findViewById(R.id.no_text)).setText(R.string.no_show);
			showNoDataView.setVisibility(View.INVISIBLE);
			noShowIndicator.setVisibility(View.GONE);
			showLayout.setVisibility(View.VISIBLE);
			showLayout.firstRefresh();
		}
	}

	// order: 1 = pull down refresh, 2 = load more
	public void getShowMessage(int page, final int order) {
		// With no regarded baby there is no request and no callback, so nothing from here calls
		// refreshComplete or notifyDidMore.
		if (UserInfo.getUserInfo(context).getRegardBaby() == null)
			return;

		BabyApi.getInstance(context).getMessages(2, page, new SimpleAPIListener() {

			@Override
			public void onResult(Object result) {
				Log.d(TAG, "getBabyShowMessages=" + result);

				// Show rebuilds the list from the order and the raw result, and the empty panel is
				// hidden before the order-specific handling.
				showAdapter.setShowList(show.getShowList(order, result));
				showNoDataView.setVisibility(View.INVISIBLE);
				noShowIndicator.setVisibility(View.GONE);

				showAdapter.notifyDataSetChanged();

				if (order == Constant.PULLDOWN) {
					showLayout.refreshComplete();
					if (fragmentCallback != null)
						fragmentCallback.pullDownSuc();
					// A refresh with no new items shows the no-data panel again, together with its
					// indicator.
					if (show.getNewCount() <= 0){
						showNoDataView.setVisibility(View.VISIBLE);
						noShowIndicator.setVisibility(View.VISIBLE);
					}
					showAdapter.stopPlaySound();
				} else if (order == Constant.PULLUP) {
					showLayout.notifyDidMore();
					if (show.getNewCount() <= 0 && fragmentCallback != null) {
						fragmentCallback.pullUpSuc();
					}
				}

				// The footer tracks whether the latest fetch returned a full page: 12 new items
				// show it, 7 hide it.
				if (show.getNewCount() >= 10)
					showLayout.setShowFooter();
				else
					showLayout.setHideFooter();
			}

			@Override
			public void onError(Object error, int errno) {
				Log.e(TAG, "-----getShowMessage error = " + error + "----出错原因："
						+ error.toString() + "---出错代号：" + errno);
				// errno 401 sends the user back to the login scene and skips all list handling.
				if (errno == 401) {
					MyApplication.backToLoginScene(context);
				} else {
					try {
						// If items are already shown, a failed refresh rebuilds the list from Show
						// with no result and hides the footer, and a failed load-more only ends
						// its loading state. With an empty list, the no-data panel appears without
						// the indicator.
						if (showAdapter != null && showAdapter.getCount() > 0) {
							if (order == Constant.PULLDOWN) {
								showAdapter.setShowList(show.getShowList(
										order, null));
								showAdapter.notifyDataSetChanged();
								showLayout.setHideFooter();
								showLayout.refreshComplete();
							} else if (order == Constant.PULLUP) {
								showLayout.notifyDidMore();
							}
							// One specific message text is never passed to fragmentCallback; any
							// exception in this block is caught and printed.
							if (!error.toString().equals("请选择关注宝宝帐号")) {
								fragmentCallback.Error(error.toString());
							}
						} else {
							showNoDataView.setVisibility(View.VISIBLE);
							noShowIndicator.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_stop_voice");
		intentFilter.addAction("action_refresh_show");
		intentFilter.addAction("action_regard_changed");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				if (intent.getAction().equals("action_stop_voice")) {
					stopVoice();
				} else if (intent.getAction().equals("action_refresh_show")) {
					// A refresh broadcast is acted on only when the list reports state 3; the list
					// scrolls to the top before firstRefresh.
					if (showListView != null && showListView.getListState() == ScrollOverListView.STATE_DONE) {
						showListView.setSelection(0);
						showLayout.firstRefresh();
					}
				} else if (intent.getAction().equals("action_regard_changed")) {
					refreshAdapter();
				}
			}
		};
		// Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
		// app reach the receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
				intentFilter);
	}

	private void unregisterBroadcastReceiver() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}

	public interface OnFragmentInteractionListener {
		public void onClickActionScene();
	}

}
