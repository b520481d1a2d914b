/*
 * Hosts a chat settings screen. It reads a chat type and a Parcelable parameter object from the
 * launching Intent, asks Factories for the matching controller, and gives that controller this
 * activity as its view and a RecyclerView for its rows. The controller calls back through the
 * SettingView methods to set the title, show the confirmation dialog and finish the screen.
 * Confirming the dialog calls the controller's deleteContacts. The activity finishes at once when
 * restored from saved state or when the Intent has no parameters, and in that case no controller
 * is created.
 */
package com.module.circle.chat.setting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.chat.contract.ChatContracts;
import com.module.circle.chat.controller.CircleChatSettingController;
import com.module.circle.chat.message.Factories;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;
import com.module.circle.widget.CircleNavigationBar;

public class CircleChatSettingActivity extends CircleBaseFragmentActivity implements View.OnClickListener, ConfirmDialog.IConfirmDialogClickListener, ChatContracts.SettingView {

    private CircleChatSettingController settingController;
    CircleNavigationBar navigationBar;
    private RecyclerView userList;
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_setting);

        // parseIntent must run first, because initViews and setupAdapter both use
        // settingController.
        if (!parseIntent(savedInstanceState)) {
            finish();
            return;
        }

        initViews();
        setupListeners();
        setupAdapter();

        new SlidingLayout(this);
    }

    private void setupAdapter() {
        userList.setAdapter(settingController.getAdapter(this));
        // Group controllers bind their data only after their adapter is attached to the list.
        if (settingController instanceof CircleChatGroupSettingController)
            ((CircleChatGroupSettingController) settingController).initBindData();

    }

    private void setupListeners() {
        navigationBar.setLeftOnClickListener(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setDefaultStatusBar(this);
    }

    private void initViews() {
        navigationBar = (CircleNavigationBar) findViewById(R.id.circle_navigation_bar);

         userList = (RecyclerView) findViewById(R.id.circle_users);
         userList .setLayoutManager(new LinearLayoutManager(this));

        settingController.initView();

    }

    private boolean parseIntent(Bundle savedInstanceState) {
        // A restored activity returns false and finishes, so it is never rebuilt from saved state.
        if (savedInstanceState != null) return false;

        if (getIntent() == null) return false;

        // If the extra is missing, the type defaults to 3, which the personal controller uses as
        // the personal chat session type.
        int stype = getIntent().getIntExtra("chat_type", 3);
        CircleChatSettingController.BasePa params = getIntent().getParcelableExtra("chat_params");
        if (params == null) return false;

        settingController = Factories.getInstance().createSettingController(stype, this);
        settingController.setView(this);
        settingController.setParams(params);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller can be null here after the early finish in onCreate. Calling its
        // onDestroy lets the personal controller unregister its event observer.
        if (settingController != null) {
            settingController.onDestroy();
            settingController = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_left_item_iv) {
            finish();
        }
    }


    @Override
    public void showConfirmDialog(String message) {
        // No dialog is shown on a screen that is already closing.
        if (isActivityFinishing()) {
            return;
        }
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(message);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
    }

    @Override
    public void showTitle(String title) {
        navigationBar.setTitle(title);
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        settingController.deleteContacts();
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        if (confirmDialog != null)
            confirmDialog.dismiss();
    }
}
