/*
 * Shows a user's profile and, when the id belongs to the signed-in user, lets it be edited and
 * submitted. onCreate reads the user id, builds the views, registers for address and connectivity
 * events, then asks the presenter to load; the presenter answers through showDetails, and on
 * submit it reads the edits back through getDetails. Every editor (name watcher, sex and birthday
 * pickers, visibility radio group, address event, avatar result) writes into the shared details
 * object and sets its modify flag. The back key and the top-left button check that flag before
 * leaving. dismissLoading closes the popup and finishes the screen, while showError keeps the
 * screen open.
 */
package com.module.circle.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ToastUtils;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CirclePopupWindow;
import com.module.base.common.CommonUtil;
import com.module.base.router.CircleRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.listview.ILoadingRelativeLayout;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.account.address.AccountAddressActivity;
import com.module.circle.account.address.AddressRecord;
import com.module.circle.account.model.AccountDetails;
import com.module.circle.account.presenter.AccountDetailsPresenter;
import com.module.circle.create.dialog.ReSourceSelectorDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 修改个人信息,点击查看用户展示页
 */
@Route(path = "/circle/account_details")
public class AccountDetailsActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, EventEye.IObserver,
        ConfirmDialog.IConfirmDialogClickListener, AccountContracts.IAccountDetailsView, ReSourceSelectorDialog.IDialogItemClickListener {

    /**
     * Filled only through setPresenter. It must be set before loadDetails runs in onCreate and
     * before any click or connectivity event reaches the presenter.
     */
    private AccountContracts.IAccountDetailsPresenter presenter;
    /**
     * 最近一次按钮的点击时间
     */
    private long lastClickTime;
    private EditText et_username, et_email;
    private ImageView ib_top_left, iv_avatar;
    private TextView tv_top_right, tv_details_hide, tv_title, et_age, et_region, et_sex;
    private ILoadingRelativeLayout loadingRL;

    private RadioGroup rg_details_state;
    private RadioButton rb_details_everyone, rb_details_friend;
    private LinearLayout ll_details_visible, ll_details_more;
    private ViewStub vs_account_details_err;
    /**
     * 选择性别
     */
    private OptionsPickerView pickerSex;
    private TimePickerView pickerBirth;
    private ConfirmDialog dialogNormalExitConfirm;
    private ReSourceSelectorDialog headResDialog;

    private String userId;
    /**
     * Starts as an empty object so the back key and clicks can read the modify flag before any
     * data has loaded. showDetails replaces it only with a non-null result.
     */
    AccountDetails details = new AccountDetails();

    /**
     * True when the shown id equals the signed-in user's id. It decides the title, which fields
     * are editable, and whether leaving asks for confirmation.
     */
    private boolean isSelfProfile;

    private PopupWindow popLoading;
    /**
     * 性别选项
     */
    private List<String> sex;

    private RxPermissions permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circle_activity_account_details);

        // Must run before initViews, because the title chosen there depends on isSelfProfile, and
        // the presenter must exist before loadDetails.
        if (!parseArguments(savedInstanceState)) {
            finish();
        }

        initViews();
        registerObservers();

        loadDetails();
    }

    /**
     * 加载用户数据
     */
    private void loadDetails() {
        if (loadingRL != null) {
            // The animation is stopped only in showDetails, and only when it receives non-null
            // details.
            loadingRL.setVisibility(View.VISIBLE);
            loadingRL.startLoadingAnimation();
        }

        presenter.loadDetails(userId);
    }

    private void registerObservers() {
        permissions = new RxPermissions(this);
        // The action and tag strings must match those used in onDestroy, or the observer stays
        // registered.
        EventEye.registerObserver("ACTION_CHOOSE_ADDRESS", "AccountDetailsActivity", this);
        NetBroadReceiverUtil.registerNetBroadReceiver(ConnectivityManager.CONNECTIVITY_ACTION, this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventEye.unRegisterObserver("ACTION_CHOOSE_ADDRESS", "AccountDetailsActivity", this);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(ConnectivityManager.CONNECTIVITY_ACTION, this, this);
        // Drops the address list that showDetails may have loaded asynchronously for the region
        // picker.
        AddressRecord.clearCachedAddresses();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key parseArguments reads, so a recreated activity reopens the same
        // profile.
        outState.putString("K_details_userId", userId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Unsaved edits only matter on one's own profile. Returning without calling super
            // keeps the activity open until the dialog is answered.
            if (details.isModify() && isSelfProfile) {
                // 弹出确认框
                showExitConfirm();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ib_top_left = findViewById(R.id.top_left);
        ib_top_left.setOnClickListener(this);

        tv_top_right = findViewById(R.id.top_confirm);
        tv_top_right.setOnClickListener(this);

        tv_details_hide = findViewById(R.id.tv_details_hide);
        loadingRL = findViewById(R.id.circle_loading_rl);

        tv_title = findViewById(R.id.top_title);
        // isSelfProfile is already set, because parseArguments runs before this.
        tv_title.setText(isSelfProfile ? R.string.account_details_title_me : R.string.account_details_title_other);

        et_username = findViewById(R.id.et_details_username);
        et_username.setOnFocusChangeListener(this);
        et_username.setOnClickListener(this);
        // Caps the name at 30 characters. Any text change, including the text set by showDetails,
        // marks the details as modified.
        et_username.addTextChangedListener(new LengthLimitTextWatcher(et_username, 30) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                details.setModify(true);
            }
        });

        iv_avatar = findViewById(R.id.iv_account_details_avatar);
        iv_avatar.setOnClickListener(this);

        et_age = findViewById(R.id.et_details_age);
        et_region = findViewById(R.id.et_details_region);
        et_sex = findViewById(R.id.et_details_sex);

        rg_details_state = findViewById(R.id.rg_details_state);
        rg_details_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The "everyone" button maps to 0 and any other checked id maps to 1. showDetails
                // uses the same mapping in reverse when it checks a button.
                details.setInfoState(checkedId == R.id.rb_details_everyone ? 0 : 1);
                details.setModify(true);
            }
        });

        rb_details_everyone = findViewById(R.id.rb_details_everyone);
        rb_details_everyone.setOnClickListener(this);
        rb_details_friend = findViewById(R.id.rb_details_friend);
        rb_details_friend.setOnClickListener(this);

        et_email = findViewById(R.id.et_details_email);
        et_email.setOnFocusChangeListener(this);

        ll_details_visible = findViewById(R.id.ll_details_visible);
        ll_details_more = findViewById(R.id.ll_details_more);

        pickerBirth = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String age = String.valueOf(DatesUtils.getAge(date));
                et_age.setText(DatesUtils.timeStamp2Date(date.getTime(), "dd/MM/yyyy"));
                details.setAge(age);
                // The birthday is kept in seconds, while showDetails multiplies it by 1000 for
                // display. For example, a date at 1,000,000,000,000 ms is stored as 1,000,000,000.
                details.setBirthday(date.getTime() / 1000);
                details.setModify(true);
            }
        }).setLabel("", "", "", "h", "m", "s").setCancelText(getString(R.string.account_details_cancle))
                .setSubmitText(getString(R.string.circle_auto_code_confirm))
                .setDecorView((ViewGroup) findViewById(android.R.id.content))
                .setRangDate(null, Calendar.getInstance())
                .build();

        // 初始化选择性别
        pickerSex = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                et_sex.setText(sex.get(options1));
                details.setSex(options1);
                details.setModify(true);
            }
        }).setCancelText(getString(R.string.account_details_cancle)).setSubmitText(getString(R.string.circle_auto_code_confirm))
                .setTypeFace(Typeface.SANS_SERIF).setDecorView((ViewGroup) findViewById(android.R.id.content)).build();

        // Shows the offline view right away if there is no connection at startup. showDetails
        // repeats the check once data arrives.
        updateNetworkState();

        new SlidingLayout(this);
    }

    /**
     * 更新联网状态
     */
    public boolean updateNetworkState() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (vs_account_details_err != null) {
                vs_account_details_err.setVisibility(View.GONE);
            }
        } else {
            if (vs_account_details_err == null) {
                // The stub is looked up and inflated only on the first offline pass. Later calls
                // just toggle its visibility, and a ViewStub forwards that to its inflated view.
                vs_account_details_err = findViewById(R.id.vs_account_details_err);

                TextView tv_emptyer = vs_account_details_err.inflate().findViewById(R.id.emptyer_text);
                tv_emptyer.setText(R.string.account_details_network_failed);
            } else {
                vs_account_details_err.setVisibility(View.VISIBLE);
            }
        }

        return false;
    }

    private boolean parseArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("K_details_userId");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                userId = intent.getStringExtra("K_details_userId");
            }
        }

        // Compared against the signed-in id, so a null or missing extra simply means another
        // user's profile.
        isSelfProfile = CircleUserUtil.getUserId().equals(userId);
        sex = AccountDetails.getSexOptions(this);
        // The instance is not kept here; the presenter field is set only through setPresenter.
        new AccountDetailsPresenter(this);
        return true;
    }

    @Override
    public void setPresenter(AccountContracts.IAccountDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 显示退出提示框
     */
    private void showExitConfirm() {
        if (dialogNormalExitConfirm == null) {
            dialogNormalExitConfirm = new ConfirmDialog(this);
            dialogNormalExitConfirm.setMessage(getString(R.string.circle_exit_account_edit));
            dialogNormalExitConfirm.setClickListener(this);
        }
        dialogNormalExitConfirm.show();
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Debounce rule. Clicks at 1000, 1300 and 1600 ms: the second is dropped (300 ms gap), and
        // because a dropped click does not update lastClickTime, the third passes (600 ms after
        // 1000).
        if (currentTime - lastClickTime < 500) {
            LogFactory.createLog("#DemoAppLog").i("click in TimeInterval:%s", currentTime - lastClickTime < 500);
            return;
        }

        this.lastClickTime = currentTime;

        int id = v.getId();
        if (id == R.id.top_left) {
            AnalysisProxy.onEvent(this, "pefil_edit", "edit_quit");
            // Same rule as the back key: confirmation only for one's own, modified profile.
            if (details.isModify() && isSelfProfile) {
                // 弹出确认框是否退出
                showExitConfirm();
            } else {
                finish();
            }
        } else if (id == R.id.top_confirm) {
            // 检查网络
            if (NetworkUtil.isNetworkAvailable(this)) {
                // The analytics event below is sent whether or not the submit was attempted.
                presenter.submit();
            } else {
                showToast(getString(R.string.network_error));
            }
            AnalysisProxy.onEvent(this, "pefil_edit", "edit_submit");
        } else if (id == R.id.iv_account_details_avatar) {
            // On one's own profile the avatar opens the camera/album chooser; on another user's it
            // opens a one-image viewer at index 0 with the current avatar URL.
            if (isSelfProfile) {
                AnalysisProxy.onEvent(this, "pefil_edit", "pic");
                headResDialog = new ReSourceSelectorDialog(this);
                headResDialog.setContentLayout(R.layout.circle_post_resource_selector_dialog);
                headResDialog.setItemClickListener(this);
                headResDialog.show();
            } else {
                AnalysisProxy.onEvent(this, "perfil_photo_click");
                ArrayList<CirImg> imgs = new ArrayList<>(1);
                CirImg imageLego = new CirImg();
                imageLego.setUrl(details.getAccountAvater());
                imgs.add(imageLego);
                CircleRouter.openImageViewer(this, imgs, 0, null);
            }
        } else if (id == R.id.ll_details_region) {
            AnalysisProxy.onEvent(this, "pefil_edit", "edit_region");
            AccountAddressActivity.start(this);
        } else if (id == R.id.ll_details_age) {
            AnalysisProxy.onEvent(this, "pefil_edit", "edit_age");
            pickerBirth.show();
        } else if (id == R.id.ll_details_sex) {
            AnalysisProxy.onEvent(this, "pefil_edit", "edit_sex");
            // The options are set again just before every show.
            pickerSex.setPicker(sex);
            pickerSex.show();
        } else if (id == R.id.et_details_username) {
            AnalysisProxy.onEvent(this, "pefil_edit", "edit_name");
        } else if (id == R.id.rb_details_everyone) {
            AnalysisProxy.onEvent(this, "pefil_edit", "edit_allsee");
        } else if (id == R.id.rb_details_friend) {
            AnalysisProxy.onEvent(this, "pefil_edit", "edit_frdsee");
        }
    }

    @Override
    public void showDetails(AccountDetails details) {
        updateNetworkState();

        if (details != null) {
            this.details = details;
        }
        // The region, age and sex rows get their click listener only here and only for one's own
        // profile, so another user's profile never opens the pickers or the address screen.
        if (isSelfProfile) {
            et_username.setEnabled(true);
            et_sex.setEnabled(true);
            et_age.setEnabled(true);
            et_email.setEnabled(true);

            findViewById(R.id.ll_details_age).setOnClickListener(this);
            findViewById(R.id.ll_details_region).setOnClickListener(this);
            findViewById(R.id.ll_details_sex).setOnClickListener(this);

            // The visibility setting row is shown only when running in the ":app_circle" process.
            ll_details_visible.setVisibility(CommonUtil.isInProcess(":app_circle") ? View.VISIBLE : View.GONE);
            tv_top_right.setVisibility(View.VISIBLE);

            // 加载地址资源
            if (ListUtils.isEmpty(AddressRecord.cachedAddresses)) {
                AddressRecord.loadAddressesAsync(this);
            }
        } else {
            et_username.setEnabled(false);
            et_sex.setEnabled(false);
            et_age.setEnabled(false);
            et_email.setEnabled(false);

            ll_details_visible.setVisibility(View.GONE);
            tv_top_right.setVisibility(View.GONE);
        }

        // Uses the parameter, not the field, so a null result leaves the views and the loading
        // animation as they were.
        if (details != null) {
            // Extra details are shown for public profiles (state 0) or one's own. Otherwise
            // friendship decides: for example, state 1 with isFriend 0 hides them and shows the
            // hidden notice, while any non-zero isFriend shows them.
            if (details.getInfoState() == 0 || isSelfProfile) {
                ll_details_more.setVisibility(View.VISIBLE);
                tv_details_hide.setVisibility(View.GONE);
            } else {
                if (details.getIsFriend() == 0) {
                    ll_details_more.setVisibility(View.GONE);
                    tv_details_hide.setVisibility(View.VISIBLE);
                } else {
                    ll_details_more.setVisibility(View.VISIBLE);
                    tv_details_hide.setVisibility(View.GONE);
                }
            }

            et_region.setText(details.getRegion());
            // A birthday of 0 means none is set and gives an empty field.
            et_age.setText(details.getBirthday() == 0 ? "" : DatesUtils.timeStamp2Date(details.getBirthday() * 1000,
                    "dd/MM/yyyy"));
            et_username.setText(details.getAccountName());
            et_email.setText(details.getEmail());
            et_sex.setText(details.getSexText(this));
            // The stored sex value is used directly as the picker index.
            pickerSex.setSelectOptions(details.getSex());
            rg_details_state.check(details.getInfoState() == 0 ?
                    R.id.rb_details_everyone : R.id.rb_details_friend);
            CircleUtil.loadAvatar(this, iv_avatar, details.getAccountAvater());

            if (loadingRL != null) {
                loadingRL.stopLoadingAnimation();
                loadingRL.setVisibility(View.GONE);
            }

            // Must come after the views are filled: setting the name text and checking a radio
            // button fire listeners that set the modify flag. Without this reset, back would
            // always ask for confirmation.
            this.details.setModify(false);
        }
    }

    /**
     * loading 提交按钮,点击后关闭弹窗
     */
    private void bindCommitButton(final PopupWindow popLoading) {
        // Nothing is bound when the popup could not be created.
        if (popLoading == null) {
            return;
        }

        FrameLayout fl_loading_commit = popLoading.getContentView().findViewById(R.id.fl_loading_commit);
        fl_loading_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLoading.dismiss();
            }
        });
    }

    @Override
    public void showLoading() {
        // The popup is built and bound once, then reused for each later request.
        if (popLoading == null) {
            popLoading = CirclePopupWindow.create(this, R.layout.circle_loading_commit);
            bindCommitButton(popLoading);
        }

        popLoading.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, -1, -1);
    }

    @Override
    public void showToast(String string) {
        ToastUtils.show(this, string, 0);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingPopup();

        // Unlike showError, this also closes the screen.
        finish();
    }

    @Override
    public void showError(String msg) {
        dismissLoadingPopup();

        ToastUtils.show(this, R.string.loading_error_text, 0);
    }

    private void dismissLoadingPopup() {
        if (popLoading != null) {
            popLoading.dismiss();
        }
    }

    @Override
    public AccountDetails getDetails() {
        // Only the two free-text fields are copied here, on each call. Sex, birthday, region and
        // visibility were already written into details by their listeners.
        details.setAccountName(et_username.getText().toString());
        details.setEmail(et_email.getText().toString());

        return details;
    }

    @Override
    public boolean isActivityFinishing() {
        return isFinishing();
    }

    @Override
    public void onDialogItemClick(int resType) {
        // The chooser is dismissed and dropped first, so the next avatar click builds a fresh one.
        // A resType other than 1 or 2 only closes it.
        DialogFactory.dismiss(headResDialog);
        headResDialog = null;
        if (resType == 1) {    // 拍照
            CameraPermissionUtil.a(permissions, this, new CameraPermissionUtil.IPermissionListener() {
                @Override
                public void a(boolean allInstalled) {
                    // The camera opens only when the callback reports true.
                    if (allInstalled) {
                        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "pefil_edit", "pic_take");
                        CircleController.openCamera(AccountDetailsActivity.this);
                    }
                }
            });
        } else if (resType == 2) {  // 从相册选择
            CircleController.openAlbumSelectorWithFlags(this, true, true);
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "pefil_edit", "pic_gallery");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Both request codes take the same path.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 909:
                case 188:
                    // 图片选择
                    LocalMedia localMedia = PictureSelector.b(data);
                    // When a media item comes back, its string is shown in the avatar view, handed
                    // to the presenter for submission, and the details are marked modified.
                    if (localMedia != null) {
                        String path = localMedia.b();
                        CircleUtil.loadAvatar(this, iv_avatar, path);
                        presenter.setAvatarPath(path);

                        details.setModify(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
        if ("ACTION_CHOOSE_ADDRESS".equals(action)) {
            AccountAddressActivity.Address address = bundle.getParcelable("K_BUNDLE_ADDRESS");
            // Clears the old address first, so a new area with no children does not keep the
            // previous city or county.
            details.clearAddress();
            details.setArea(address.getEsName());
            details.setAreaId(address.getId() + "");
            if (!ListUtils.isEmpty(address.getChildren())) {
                // Only the first child at each level is used. For example, an area with children
                // [cityA], where cityA has no children, sets area and city and leaves county
                // cleared.
                AccountAddressActivity.Address city = (AccountAddressActivity.Address) address.getChildren().get(0);
                details.setCity(city.getEsName());
                details.setCityId(city.getId() + "");
                if (!ListUtils.isEmpty(city.getChildren())) {
                    AccountAddressActivity.Address county = (AccountAddressActivity.Address) city.getChildren().get(0);
                    details.setCounty(county.getEsName());
                    details.setCountyId(county.getId() + "");
                }
            }

            et_region.setText(details.getFullRegion());
            // The region is read back from the view so it matches exactly what is shown.
            details.setRegion(et_region.getText().toString());
            details.setModify(true);

            // 重置地址记录
            AddressRecord.clearAll();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Reloads only when the event reports a connection. The loading animation is not
            // restarted on this path.
            if (bundle != null && bundle.getBoolean("ret")) {
                presenter.loadDetails(userId);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Shared by the username and email fields, so leaving either one hides the keyboard.
        if (!hasFocus) {
            KeyBoardUtils.hideSoftKeyboard(this);
        }
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        DialogFactory.dismiss(dialogNormalExitConfirm);
        // Dropping the reference makes showExitConfirm build a new dialog next time.
        dialogNormalExitConfirm = null;
        finish();
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        DialogFactory.dismiss(dialogNormalExitConfirm);
        dialogNormalExitConfirm = null;
    }

    /**
     * 对输入框的输入字符做限制
     */
    class LengthLimitTextWatcher implements TextWatcher {

        private EditText et;
        private int maxLength;

        /**
         * 给输入框增加输入限制
         *
         * @param et        编辑框
         * @param maxLength 最多输入字符
         */
        LengthLimitTextWatcher(EditText et, int maxLength) {
            this.et = et;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 超过最大长度时截断,并把光标移到末尾 */
            if (s.length() > maxLength) {
                // setText fires this watcher again, but the new text is at most maxLength long, so
                // the second pass changes nothing. For example, pasting 35 characters into a
                // 30-character field keeps the first 30.
                et.setText(s.subSequence(0, maxLength));

                // et.getText() is read again because setText replaced the Editable that s refers to.
                // The cursor moves to the end only after the text has been cut.
                Selection.setSelection(et.getText(), et.getText().length());
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
