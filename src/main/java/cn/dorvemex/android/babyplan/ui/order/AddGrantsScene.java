/*
 * Lets the user pick followers from a list passed in the launching intent and submit them to the
 * server as new grants. onCreate fills a RecyclerView with a GrantAdapter in selection mode, and
 * the menu action calls addGrant. addGrant reads the adapter's checked positions, maps them to
 * user ids through the same follows list, and sends them with BabyApi.addGrants while a
 * non-cancelable dialog is shown. On success the activity finishes with RESULT_OK; a 401 error
 * sends the user to the login scene.
 */
package cn.dorvemex.android.babyplan.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.common.RemindDialog;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;

import java.util.ArrayList;
import java.util.List;

public class AddGrantsScene extends BActivity {
    private static final String TAG = "lqn-" + GrantsScene.class.getSimpleName();

    private Context context;
    private ArrayList<ChatUserInfo> follows = new ArrayList<>();
    private GrantAdapter adapter;
    private RecyclerView followersView;
    private RemindDialog remindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_add_grant_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_add_grant);
        context = this;
        setupView();
        // The adapter is created and attached only when the intent carries extras, reading the
        // serialized list stored under the key follows.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            follows = (ArrayList<ChatUserInfo>) getIntent().getSerializableExtra("follows");
            // Passing true puts the adapter in add mode: checkboxes visible and remove buttons
            // hidden.
            adapter = new GrantAdapter(context, follows, true);
            followersView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_grant, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_add_grant:
                addGrant();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupView() {
        followersView = (RecyclerView) findViewById(R.id.add_grant_list);
        followersView.setLayoutManager(new LinearLayoutManager(context));
    }


    private void addGrant() {
        // Positions arrive as strings from the adapter's checkbox callbacks; with none checked a
        // toast is shown and no request is sent.
        if (adapter.getSelectedPos().size() == 0) {
            ToastUtils.show(context, "请至少选择一位指令人", Toast.LENGTH_SHORT);
        } else {
            // The dialog is reused if still held, with only its text reset; both callbacks below
            // null it after dismissing, so the next submit builds a fresh one.
            if (remindDialog == null) {
                remindDialog = new RemindDialog(AddGrantsScene.this,
                        R.layout.dialog_remind,
                        R.style.mdialog,
                        R.string.add_grants,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                remindDialog.setCancelable(false);
            } else {
                remindDialog.setContent(getString(R.string.add_grants));
            }
            remindDialog.show();

            List<String> addGrantIds = new ArrayList<>();
            // Each stored position, for example "2", is parsed back to an int and turned into the
            // id of follows.get(2); an entry that fails to parse is logged and skipped.
            for (String pos : adapter.getSelectedPos()) {
                try {
                    int position = Integer.valueOf(pos);
                    addGrantIds.add(String.valueOf(follows.get(position).getId()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            BabyApi.getInstance(this).addGrants(addGrantIds, new SimpleAPIListener() {

                @Override
                public void onResult(Object result) {
                    if (remindDialog != null) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                    setResult(RESULT_OK);
                    AddGrantsScene.this.finish();
                }

                @Override
                public void onError(Object e, int errno) {
                    if (remindDialog != null) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                    // A 401 status sends the user to the login scene; other errors show the
                    // error's text as a toast and leave the screen open for another try.
                    if (errno == 401) {
                        MyApplication.backToLoginScene(AddGrantsScene.this);
                    } else {
                        ToastUtils.show(AddGrantsScene.this, e.toString(), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
