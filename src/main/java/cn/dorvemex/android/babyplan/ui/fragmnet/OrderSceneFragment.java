/*
 * Shows a grid of commands and opens OrderSettingActivity for the tapped cell, but only when the
 * user follows a baby and may send commands; otherwise it shows a dialog. The host activity must
 * implement OnFragmentInteractionListener. It is asked to open the sender manager from the options
 * menu and to rebuild the menu when an "action_regard_changed" local broadcast arrives. The grid
 * adapter is redrawn from two sources. One is CommandEvent posts on the EventBus, received only
 * between onStart and onStop. The other is the "action_background_order_changed" local broadcast,
 * registered in onCreateView and removed in onDestroyView.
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
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.adapter.OrderGridViewAdapter;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.command.CommandConstant;
import cn.dorvemex.android.babyplan.command.CommandEvent;
import cn.dorvemex.android.babyplan.command.CommandEventStatus;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.event.EventBus;
import cn.dorvemex.android.babyplan.ui.order.OrderSettingActivity;

import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

/**
 * Activities that contain this fragment must implement the
 * {@link OrderSceneFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class OrderSceneFragment extends BaseFragment implements Observer {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set to the host activity in onAttach and again in onCreateView; used for UserInfo lookups,
     * dialogs, intents and the LocalBroadcastManager.
     */
    private Context context;
    /**
     * Created in init, so it stays null until the first onCreateView; refreshOrder checks for that
     * before using it.
     */
    private OrderGridViewAdapter orderAdapter;
    private EventBus bus = EventBus.getInstance();

    private TipsDialog tipsDialog;
    private BroadcastReceiver broadcastReceiver;


    private OnFragmentInteractionListener interactionListener;
    public OrderSceneFragment() {
        // Required empty public constructor
    }


    /**
     * Throws a RuntimeException when the host does not implement the listener, so later calls
     * through interactionListener need no type check.
     */
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		if(activity instanceof OnFragmentInteractionListener){
			interactionListener = (OnFragmentInteractionListener) activity;
		}else{
			throw new RuntimeException(context.toString()
                    + "must implement OnFragmentInteractionListener");
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for this fragment, and the
        // role-based menu below never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.order_scene,container,false);
        context = getActivity();

        init(v);

        registerBroadcastReceiver();

        return v;
    }

    @Override
	public void onDetach() {
		super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity; the broadcast
        // receiver checks for null before calling it.
        interactionListener = null;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only parent accounts get the order menu; others get an empty menu until the host
        // rebuilds it through onInvalidateOptionMenu.
        if(UserInfo.getUserInfo(context).isParent()) {
            inflater.inflate(R.menu.menu_order, menu);
        }
        else{
            inflater.inflate(R.menu.menu_empty, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_order_sender_manager:
                // The parent role is checked again at click time before delegating to the host.
                if (UserInfo.getUserInfo(context).isParent()) {
                    interactionListener.onClickOrderSenderManager();
                }
                break;
        }
        // Every item also goes to the superclass, so the returned value is whatever it reports,
        // even after the sender-manager item is handled.
        return super.onOptionsItemSelected(item);
    }

    private void init(View v){

        GridView orderGridView = (GridView)v.findViewById(R.id.gridlayout_order);
        orderAdapter = new OrderGridViewAdapter(context);
        orderGridView.setAdapter(orderAdapter);
        orderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("order fragment", "click item:" + position);
         // User state is read on each click, so a newly followed baby or a changed permission
         // takes effect without rebuilding the grid.
         UserInfo userInfo = UserInfo.getUserInfo(context);
        if (userInfo.getRegardBaby()==null)
        {
            showNoRegardDialog();
        }
        else
        {
         if (userInfo.isSendCommand()) {
                    Intent intent = new Intent(context, OrderSettingActivity.class);
                    // The grid position indexes both OrderGridViewAdapter.ITEM_NAME and
                    // CommandConstant.COMMAND_TYPE_LIST, so both arrays must keep the same order
                    // and cover every adapter cell; tapping cell 2 sends ITEM_NAME[2] and
                    // COMMAND_TYPE_LIST[2].
                    intent.putExtra("orderPosition", position);
                    intent.putExtra("order", OrderGridViewAdapter.ITEM_NAME[position]);
                    intent.putExtra("commandType", CommandConstant.COMMAND_TYPE_LIST[position]);
                    startActivity(intent);
                } else {
                    showNoOrderGrant();
                }
        }
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registered only while started, so command events posted while the fragment is stopped
        // are not delivered here.
        bus.register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        bus.unregister(this);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        unregisterBroadcastReceiver();
    }


    /**
     * Only START, STOP and INIT statuses redraw the grid; null events and any other status are
     * ignored.
     */
    @Subscribe
    public void handleCommandEvent(CommandEvent event){
       if(event!= null && (event.getStatus() == CommandEventStatus.COMMAND_START ||event.getStatus() == CommandEventStatus.COMMAND_STOP
               ||event.getStatus() == CommandEventStatus.COMMAND_INIT)){
           orderAdapter.notifyDataSetChanged();
       }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    private void showNoOrderGrant() {
        AlertDialog dialog = new AlertDialog(context, "很遗憾,你没有发送指令的权限!", "知道了", null, null);
        dialog.show();
    }

    private void showNoRegardDialog() {
        AlertDialog dialog = new AlertDialog(context, "你还未关注宝宝，关注后才能发送指令哦~", "去关注",
                "知道了", new AlertDialog.AlertDialogListener() {
            @Override
            public void onClickButton(AlertDialog alertDialog, int btnId) {
                // first button opens the baby search
                if (btnId == 1) {
                    UIHelper.showSearchBabyScene(context, false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Triggered by the background-order broadcast; it does nothing before the view exists, and
     * otherwise calls setThread on the adapter before redrawing.
     */
    public void refreshOrder(){
        if(orderAdapter != null){
            orderAdapter.setThread();
            orderAdapter.notifyDataSetChanged();
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_regard_changed");
        intentFilter.addAction("action_background_order_changed");
        // The anonymous receiver keeps a reference to the fragment until it is unregistered in
        // onDestroyView; its context parameter shadows the field.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "action_regard_changed":
                        // The listener is null after onDetach, and in that case the menu rebuild
                        // is skipped.
                        if (interactionListener != null) {
                            interactionListener.onInvalidateOptionMenu();
                        }
                        break;
                    case "action_background_order_changed":
                        refreshOrder();
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }


    /**
     * Implemented by the host activity. onClickOrderSenderManager serves the options item, and
     * onInvalidateOptionMenu is expected to rebuild the menu so onCreateOptionsMenu runs again
     * with the current role.
     */
    public interface OnFragmentInteractionListener {
        public void onClickOrderSenderManager();
		public void onInvalidateOptionMenu();
    }

}
