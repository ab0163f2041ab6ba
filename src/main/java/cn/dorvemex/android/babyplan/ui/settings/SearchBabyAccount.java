/*
 * Lets the user find a baby account, either by typing a numeric account or by scanning a code, and
 * then either opens a profile screen or follows the baby directly. Typed searches and scans
 * flagged isPic both go through searchBaby, which validates the input, shows a non-cancelable
 * progress dialog and asks BabyApi for the user info. The JSON reply is cached in TIMHelper's user
 * map and checked against the cached regard list to choose the profile mode. Other scans reach
 * followByCode through onActivityResult and parseNetUri. The account and remindDialog fields are
 * shared across calls, and every callback dismisses and nulls remindDialog.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.MessageUtil;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.common.AlertDialog;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.common.TipsDialog;
import cn.dorvemex.android.babyplan.common.UIHelper;
import cn.dorvemex.android.babyplan.ui.UserInfoScene;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.BabyBaseApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.timchat.TIMHelper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchBabyAccount extends BActivity implements View.OnClickListener
{
	private static final String TAG = "lqn-" + SearchBabyAccount.class.getSimpleName();
	/**
	 * Request code passed to showTdcScanScene in onClick and matched again in onActivityResult.
	 */
	public static final int CHOICE_SCAN = 2; //扫码返回标志
    private EditText accountText;
    /**
     * Account text from the input field or a scan; searchBaby and followByCode read this field
     * rather than taking a parameter, so it must be set before either runs.
     */
    private String account;

    private MyApplication myApplication;
    private Boolean searchBoth;
    private TipsDialog tipsDialog;
    /**
     * Progress dialog for the current request; a null value means no dialog is showing, which is
     * why every callback nulls it after dismissing.
     */
    private RemindDialog remindDialog;
    /**
     * Babies the user already follows, loaded once in onCreate; decides the profile mode and
     * blocks following a baby twice.
     */
    private List<BabyInfo> regardList;
    
    @SuppressLint("HandlerLeak")
	final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "--------------------------onCreate");
        
        myApplication = (MyApplication) this.getApplication();
        
        //set title bar
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
            actionBar.setTitle("添加帐号");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
        searchBoth = getIntent().getBooleanExtra("isBoth", false);

        setContentView(R.layout.search_babyaccount);
        
        findViewById(R.id.search_id).setOnClickListener(this);
        findViewById(R.id.show_scan_tdc).setOnClickListener(this);
        accountText = ((EditText) findViewById(R.id.account_id));

        regardList = UserInfo.getUserInfo(this).getRegardList();
        mHandler.postDelayed(
    			new Runnable() 
    			{
    				@Override
    				public void run() 
    				{
    					accountText.requestFocus();
    					UIHelper.showInputMethod(accountText, SearchBabyAccount.this);
    				}
    			}, 
    			Constant.SHOW_INPUTMETHOD_GAP);
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item)
    { 
    	switch (item.getItemId())
		{ 
		case android.R.id.home:
			backToLastScene();
			break;
		default:
			break;
		}
    	
		// Home is handled above, but the result still comes from super.
		return super.onOptionsItemSelected(item); 
    }

    /**
     * Checks run in order: network, then empty text, then digits only. The first failure shows a
     * toast and returns before any dialog or request, so "12a3" stops at the digit check.
     */
    private void searchBaby()
    {
        if (!myApplication.isNetworkConnected())
        {
            UIHelper.ToastMessage(this, getString(R.string.network_not_connected));
            return;
        } 
        else if (TextUtils.isEmpty(account)) 
        {
            ToastUtils.show(this, getString(R.string.please_enter_searchaccount), Toast.LENGTH_SHORT);
            
            return;
        } 
        else if (!StringUtils.onlyContainsDigits(account))
        {
        	ToastUtils.show(this, "宝贝帐号只包含数字哦", Toast.LENGTH_SHORT);
        	
        	return;
        }
        else 
        {
        	// Reuses a dialog left from an earlier search; cancel is disabled so the user cannot
        	// dismiss it while the request runs.
        	if (remindDialog == null)
    		{
    			remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog, R.string.searching_baby, Constant.DIALOG_CANNOT_DISMISS);
    		}
    		remindDialog.setCancelable(false);
    		remindDialog.show();
        	
        	Log.i(TAG, "-----------------account = " + account);
        	BabyApi.getInstance(this).getUserInfoForBabyId(account, new SimpleAPIListener()
			{
				@Override
				public void onResult(Object result)
				{
					Log.i(TAG, "-----------------result = " + result);
					// Caches the parsed user under its hxusername so chat code can look it up
					// without another request.
					ChatUserInfo chatUserInfo = new Gson().fromJson(result.toString(), ChatUserInfo.class);
					TIMHelper.getInstance().getAllUser().put(chatUserInfo.getHxusername(), chatUserInfo);
					boolean isRegard = false;
					// The id is turned into text by concatenation, so a numeric id 1024 is
					// compared as "1024" with BabyInfo.getId().
					for (BabyInfo babyInfo : regardList) 
					{
						if (babyInfo.getId().equals("" + chatUserInfo.getId())) 
						{
							isRegard = true;
						}
					}
		    		if (remindDialog != null)
					{
		    			remindDialog.dismiss();
			    		remindDialog = null;
					}
		    		// Followed babies open through showUserInfoScene with mode 3; others start
		    		// UserInfoScene with mode 1. Both pass the raw JSON string.
		    		if (isRegard) 
					{
						UIHelper.showUserInfoScene(SearchBabyAccount.this, result.toString(), 3);
					}
					else
					{
						Intent intent = new Intent(SearchBabyAccount.this, UserInfoScene.class);
						intent.putExtra("userInfo", result.toString());
						intent.putExtra("mode", 1);
						SearchBabyAccount.this.startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}

				@Override
				public void onError(Object e, int errno)
				{
					Log.e(TAG, e.toString() + "," + errno);
					
					// 401 returns to login, 404 shows an alert through showSearchFail, and any
					// other error hands the error text to dismissDialogToastMsg. Every branch
					// clears remindDialog.
					if (errno == 401) 
					{
						MyApplication.backToLoginScene(SearchBabyAccount.this);
						if (remindDialog != null)
						{
							remindDialog.dismiss();
							remindDialog = null;
						}
					}
					else if(errno == 404)
					{
						showSearchFail("没有找到宝宝,请检查帐号是否正确");
					}
					else
					{
						if (remindDialog != null)
						{
							remindDialog.dismissDialogToastMsg(SearchBabyAccount.this, e.toString());
							remindDialog = null;
						}
					}
				}
			});
        }
    }
    
    /**
     * Always replaces remindDialog with a new one, then calls followBaby for the current account
     * with true. On success it shows a toast and passes "100004" to
     * MessageUtil.handleAdminMessage.
     */
    private void followByCode()
    {
    	remindDialog = new RemindDialog(this, R.layout.dialog_remind, R.style.mdialog, R.string.following_baby_by_code, Constant.DIALOG_CANNOT_DISMISS);
		remindDialog.setCancelable(false);
		remindDialog.show();
    	BabyApi.getInstance(this).followBaby(account, true, new SimpleAPIListener()
		{
			
			@Override
			public void onResult(Object response)
			{
				Log.e(TAG, "onResult:" + response.toString());
				if (remindDialog != null)
				{
					remindDialog.dismiss();
					remindDialog = null;
				}
				ToastUtils.show(SearchBabyAccount.this, "关注宝宝成功", Toast.LENGTH_LONG);
				MessageUtil.handleAdminMessage("100004");
			}
			
			@Override
			public void onError(Object error, int errorCode)
			{
				Log.e(TAG, "onError:" + error.toString() + " errorCode:" + errorCode);
				// A 401 returns to login; any other error dismisses the dialog and shows the
				// server's error text as a long toast.
				if (errorCode == 401)
				{
					MyApplication.backToLoginScene(SearchBabyAccount.this);
					if (remindDialog != null)
					{
						remindDialog.dismiss();
						remindDialog = null;
					}
				}
				else
				{
					if (remindDialog != null)
					{
						remindDialog.dismiss();
						remindDialog = null;
					}
					ToastUtils.show(SearchBabyAccount.this, error.toString(), Toast.LENGTH_LONG);
				}
			}
		});
    }
    
    /**
     * Dismisses the progress dialog first, so only the alert with the given message stays on
     * screen.
     */
    private void showSearchFail(String fail)
    {
    	if (remindDialog != null)
		{
			remindDialog.dismiss();
			remindDialog = null;
		}

    	AlertDialog dialog = new AlertDialog(this, fail, "知道了", null, null);
		dialog.show();    	
    }
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{ 
		// Cancelled scans are ignored, and only CHOICE_SCAN is handled. The returned data must
		// carry "result" and "isPic" extras.
		if (resultCode != Activity.RESULT_OK)
		{
			return; 
		}
		switch (requestCode) 
		{
			case CHOICE_SCAN:
				Bundle bundle = data.getExtras(); 
				String result = bundle.getString("result");
				boolean isPic = bundle.getBoolean("isPic");
				parseNetUri(result, isPic);
				break; 
		} 
    }
	
	private void parseNetUri(String netUriString, boolean isPic)
	{
		if (TextUtils.isEmpty(netUriString))
		{
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		
		String[] uriAndValues = null;
		try
		{
			// split takes a regex, so "?" is escaped. Only the part between the first and second
			// "?" is used as the query.
			uriAndValues = netUriString.split("\\?");
		}
		catch (Exception e)
		{
			// can't parse the uri has values and uri,e.g xx:xxx//xxxx?status=1&&msg=yy
			e.printStackTrace();
			uriAndValues = new String[]{netUriString};
		}
		
		String uri = uriAndValues[0];
		map.put("uri", uri);
		Log.v(TAG, "uri------" + uri);
		
		if (uriAndValues.length > 1)
		{
			String[] values = uriAndValues[1].split("&");
			for (int i = 0, len = values.length; i < len; i++)
			{
				String[] keyAndValue = values[i].split("=");
				// skip empty pairs or keys without a value
				if (keyAndValue.length > 1)
				{
					map.put(keyAndValue[0], keyAndValue[1]);
				}
			}
			// The scan is accepted only if it has an account parameter and its base contains
			// DREAM_BABY_PLAN_URL; anything else shows the please_scan_account toast.
			if (map.containsKey("account") && uri.contains(BabyBaseApi.DREAM_BABY_PLAN_URL))
			{
				account = map.get("account");
				// When isPic is set, the code does the full lookup with validation. Otherwise it
				// goes straight to followByCode after the already-followed check, skipping
				// searchBaby's network and digit checks.
				if (isPic) 
				{
					searchBaby();
				}
				else
				{
					boolean isRegard = false;
					for (BabyInfo babyInfo : regardList) 
					{
						if (babyInfo.getId().equals("" + account)) 
						{
							isRegard = true;
						}
					}
					if (isRegard) 
					{
						ToastUtils.show(this, "不能关注已经关注的宝宝", Toast.LENGTH_LONG);
					}
					else
					{
						followByCode();
					}
				}
			}
			else
			{
				Log.v(TAG, "scan---error------1");
				ToastUtils.show(this, getString(R.string.please_scan_account), Toast.LENGTH_LONG);
			}
		}
		else
		{
			Log.v(TAG, "scan---error------2");
			ToastUtils.show(this, getString(R.string.please_scan_account), Toast.LENGTH_LONG);
		}
	}
    
    /**
     * Home, returnBtn and back all come here, so the keyboard is hidden before finishing and the
     * slide-right animation plays.
     */
    private void backToLastScene() {
		UIHelper.hideInputMethod(this);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
    
    @Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.search_id:
				UIHelper.hideInputMethod(this);
	            // The text is read at click time, so account always holds what is in the field
	            // now.
	            account = accountText.getText().toString();
	            searchBaby();
				break;
			case R.id.show_scan_tdc:
				UIHelper.showTdcScanScene(SearchBabyAccount.this, CHOICE_SCAN);
				break;
			case R.id.returnBtn:
				backToLastScene();
				break;
		}
	}
	
	/**
	 * super is not called, so back always goes through backToLastScene.
	 */
	@Override
	public void onBackPressed()
	{
		backToLastScene();
		return;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.w(TAG, "-----------------------onResume");
	}
	
    @Override
	protected void onPause()
	{
		super.onPause();
		Log.w(TAG, "------------------onPause");
	}
	
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.w(TAG, "-----------------------onDestroy");
	}
}
