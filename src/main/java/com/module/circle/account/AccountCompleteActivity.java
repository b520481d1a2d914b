/*
 * Profile-completion screen that gathers avatar, name, sex, birthday and region into one
 * AccountDetails object and hands it to an IAccountDetailsPresenter on submit. The pickers write
 * both to their input field and to details. The region arrives as an ACTION_CHOOSE_ADDRESS event
 * after AccountAddressActivity, and the avatar arrives through onActivityResult. The presenter
 * reads the form through getDetails, which copies the name at that moment, and reports back
 * through showLoading, showError or dismissLoading. dismissLoading is the success path: it opens
 * the main page and closes this screen. Back shows an exit dialog that shuts down the whole
 * process.
 */
package com.module.circle.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ToastUtils;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CirclePopupWindow;
import com.module.base.router.CommonRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.AdWindowManager;
import com.module.base.widget.ExitDialog;
import com.module.base.widget.FullCreamEditText;
import com.module.base.widget.RoundImageView;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.account.address.AccountAddressActivity;
import com.module.circle.account.address.AddressRecord;
import com.module.circle.account.model.AccountDetails;
import com.module.circle.account.presenter.AccountDetailsPresenter;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;
import com.module.circle.create.dialog.ReSourceSelectorDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountCompleteActivity extends CircleBaseFragmentActivity implements View.OnClickListener,
    EventEye.IObserver, AccountContracts.IAccountDetailsView, ReSourceSelectorDialog.IDialogItemClickListener {

  private RoundImageView avatarView;
  private FullCreamEditText nameInput;
  private EditText sexInput;
  private EditText ageInput;
  private EditText regionInput;
  private FrameLayout nextButton;
  private TextView nextText;

  /**
   * Passed to the camera permission check when the avatar is taken with the camera.
   */
  private RxPermissions rxPermissions;
  /**
   * Rebuilt on each avatar tap and dropped once an item is chosen.
   */
  private ReSourceSelectorDialog resourceDialog;
  private TimePickerView timePicker;
  private OptionsPickerView sexPicker;
  /**
   * Display labels for the sex picker. A chosen index goes to AccountDetails.setSex, so label
   * order must match the stored values.
   */
  private List<String> sexOptions;
  /**
   * Collects all answers until submit; created at the end of onCreate by initDetails.
   */
  private AccountDetails details;
  /**
   * Time in ms of the last accepted click; taps less than 500 ms later are ignored.
   */
  private long lastClickTime;
  /**
   * Read from saved state, or else from the launch intent, both under key "K_details_userId".
   */
  private String userId;
  /**
   * Built once and reused; its close area is wired once in bindPopupClose.
   */
  private PopupWindow loadingPopup;

  private AccountContracts.IAccountDetailsPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.circle_activity_account_complete);
    // Besides reading userId, parseIntent loads sexOptions and creates the presenter, which the
    // click handlers use later.
    boolean flag = parseIntent(savedInstanceState);
    if (!flag) {
      finish();
    }

    initViews();
    initPermissionsAndObservers();
    initDetails();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters with the same action and tag used in registration, and empties the address cache
    // so it is loaded fresh the next time.
    EventEye.unRegisterObserver("ACTION_CHOOSE_ADDRESS", "AccountCompleteActivity", this);
    AddressRecord.clearCachedAddresses();
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, AccountCompleteActivity.class);
    context.startActivity(intent);
  }

  private void initDetails() {
    details = new AccountDetails();
  }

  private void initPermissionsAndObservers() {
    rxPermissions = new RxPermissions(this);
    EventEye.registerObserver("ACTION_CHOOSE_ADDRESS", "AccountCompleteActivity", this);
  }

  private void initViews() {
    avatarView = findViewById(R.id.iv_account_details_avatar);
    avatarView.setOnClickListener(this);

    nameInput = findViewById(R.id.circle_account_register_name);
    sexInput = findViewById(R.id.circle_account_register_sex);
    sexInput.setOnClickListener(this);
    ageInput = findViewById(R.id.circle_account_register_age);
    ageInput.setOnClickListener(this);
    regionInput = findViewById(R.id.circle_account_register_region);
    regionInput.setOnClickListener(this);

    nextButton = findViewById(R.id.circle_register_next);
    nextButton.setOnClickListener(this);
    nextText = findViewById(R.id.circle_register_next_tv);
    nextText.setText(R.string.circle_account_complete_info_done);

    // On selection the field shows the date as dd/MM/yyyy, details gets the age from
    // DatesUtils.getAge, and the birthday is stored in seconds: 1000000000000 ms is stored as
    // 1000000000. The range ends at the current time, so future dates cannot be picked.
    timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
      @Override
      public void onTimeSelect(Date date, View v) {
        String ageDate = DatesUtils.timeStamp2Date(date.getTime(), "dd/MM/yyyy");
        String dateYear = String.valueOf(DatesUtils.getAge(date));
        ageInput.setText(ageDate);
        details.setAge(dateYear);
        details.setBirthday(date.getTime() / 1000);
      }
    }).setLabel( "", "", "", "h", "m", "s")
        .setCancelText(getString(R.string.account_details_cancle)).setSubmitText(getString(R.string.circle_auto_code_confirm))
        .setDecorView((ViewGroup) findViewById(android.R.id.content))
        .setRangDate(null, Calendar.getInstance())
        .build();
    // options1 is the chosen index into sexOptions: its label goes into the field and the index
    // itself is stored as the sex value.
    sexPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
      @Override
      public void onOptionsSelect(int options1, int option2, int options3, View v) {
        sexInput.setText(sexOptions.get(options1));
        details.setSex(options1);
      }
    }).setCancelText(getString(R.string.account_details_cancle)).setSubmitText(getString(R.string.circle_auto_code_confirm))
        .setTypeFace(Typeface.SANS_SERIF)
        .setDecorView((ViewGroup) findViewById(android.R.id.content))
        .build();
    // Starts loading addresses early when the cache is empty, so the region screen can use them.
    if (ListUtils.isEmpty(AddressRecord.cachedAddresses)) {
      AddressRecord.loadAddressesAsync(this);
    }
  }

  private boolean parseIntent(Bundle savedInstanceState) {
    // Saved state is preferred over the intent, so after recreation userId comes from the bundle
    // even if the intent carries one.
    if (savedInstanceState != null) {
      userId = savedInstanceState.getString("K_details_userId");
    } else {
      Intent intent = getIntent();
      if (intent != null) {
        userId = intent.getStringExtra("K_details_userId");
      }
    }
    sexOptions =  AccountDetails.getSexOptions(this);
    new AccountDetailsPresenter(this);
    // Always reports success.
    return true;
  }

  @Override
  public void setPresenter(AccountContracts.IAccountDetailsPresenter presenter) {
    this.presenter = presenter;
  }

  //>>>>>>>>>>>>>>>>>IAccountDetailsView interface>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  @Override
  public void dismissLoading() {
    // Beyond hiding the popup this ends the flow: it opens the main page and finishes this screen.
    this.dismissLoadingPopup();
    CommonRouter.openMainPage(this);
    finish();
  }

  private void dismissLoadingPopup() {
    if(loadingPopup != null) {
      loadingPopup.dismiss();
    }
  }

  @Override
  public void showError(String error) {
    // Hides the popup and shows a fixed error string from resources.
    dismissLoadingPopup();
    ToastUtils.show(this, R.string.loading_error_text, Toast.LENGTH_SHORT);
  }

  @Override
  public void showDetails(AccountDetails details) {

  }

  @Override
  public AccountDetails getDetails() {
    // The name is copied when the presenter asks, so edits made after the last picker change are
    // still included.
    details.setAccountName(nameInput.getText());
    return details;
  }

  @Override
  public boolean isActivityFinishing() {
    return isFinishing();
  }

  @Override
  public void showLoading() {
    // The popup and its close listener are set up only once; later calls just show it again,
    // centered on the decor view.
    if(loadingPopup == null) {
      loadingPopup = CirclePopupWindow.create(this, R.layout.circle_loading_commit);
      bindPopupClose(loadingPopup);
    }
    loadingPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, -1, -1);
  }

  private void bindPopupClose(final PopupWindow popup) {
    // Nothing is wired when the popup could not be built.
    if(popup == null) return;
    View contentView = popup.getContentView();
    FrameLayout flLoadingCommit = contentView.findViewById(R.id.fl_loading_commit);
    // A tap on the loading area dismisses the popup without telling the presenter.
    flLoadingCommit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popup.dismiss();
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back-key down stops the ad window and shows the exit dialog instead of leaving. Super is
    // skipped for this key, so the default back handling in onKeyDown does not run.
    if((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
      AdWindowManager.stop();
      showExitDialog();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void showExitDialog() {
    final ExitDialog exitDialog = new ExitDialog(this, R.style.DialogBottom);
    // The exit action exits the app first and only then dismisses the dialog.
    exitDialog.setExitAction(() -> onExitConfirmed(exitDialog));
    exitDialog.show();
  }

  private void onExitConfirmed(ExitDialog exitDialog) {
    exitApp();
    exitDialog.dismiss();
  }

  private void exitApp() {
    // Marks the application inactive (through the context cast and through the singleton), sets
    // isExiting, clears the circle repository and finishes every activity in the affinity. All
    // cleanup must come before System.exit(0), which ends the process so nothing after it runs.
    if (!isFinishing()) {
      ((BaseMainApplication) getApplicationContext()).setActive(false);
      BaseMainApplication.getInstance().isExiting = true;
      BaseMainApplication.getInstance().setActive(false);
      CircleDataRepository.getInstance().clear();
      finishAffinity();
      System.exit(0);
    }
  }

  @Override
  public void showToast(String info) {
    ToastUtils.show(AccountCompleteActivity.this, info, Toast.LENGTH_SHORT);
  }

  @Override
  public Context getContext() {
    return this;
  }

  //>>>>>>>>>>>>>>>>>>>>on click events>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
  @Override
  public void onClick(View view) {
    long currentTime = System.currentTimeMillis();
    // Same 500 ms throttle as elsewhere; dropped taps are only logged.
    if (currentTime - lastClickTime < 500) {
      LogFactory.createLog("#SampleApp").i("click in TimeInterval:%s",
          (currentTime - lastClickTime < 500));
      return;
    }
    lastClickTime = currentTime;
    int id = view.getId();
    if (id == R.id.iv_account_details_avatar) {
      AnalysisProxy.onEvent(this, "pefil_edit", "pic");
      resourceDialog = new ReSourceSelectorDialog(this);
      resourceDialog.setContentLayout(R.layout.circle_post_resource_selector_dialog);
      resourceDialog.setItemClickListener(this);
      resourceDialog.show();
    } else if (id == R.id.circle_register_next) {
      // Submit is sent only when the network is up; otherwise a network-error toast is shown and
      // the presenter is not called.
      if(NetworkUtil.isNetworkAvailable(this)) {
        presenter.submit();
      } else {
        showToast(getString(R.string.network_error));
      }
    } else if (id == R.id.circle_account_register_age) {
      timePicker.show();
    } else if (id == R.id.circle_account_register_sex) {
      AnalysisProxy.onEvent(this, "pefil_edit", "edit_sex");
      // The option list is set again before each show.
      sexPicker.setPicker(sexOptions);
      sexPicker.show();
    } else if (id == R.id.circle_account_register_region) {
      AnalysisProxy.onEvent(this, "pefil_edit", "edit_region");
      // The region comes back later through the ACTION_CHOOSE_ADDRESS event handled in onUpdate.
      AccountAddressActivity.start(this);
    }
  }

  @Override
  public void onDialogItemClick(int type) {
    // Dismissed and cleared first, so the next avatar tap builds a new dialog.
    DialogFactory.dismiss(resourceDialog);
    resourceDialog = null;
    // 1: take a photo, 2: pick from the album
    if (type == 1) {
      // openCamera runs only when the callback's flag is true; when it is false the screen stays
      // unchanged.
      CameraPermissionUtil.a(rxPermissions, this, new CameraPermissionUtil.IPermissionListener() {
        @Override
        public void a(boolean hasPermission) {
          if (hasPermission) {
            CircleController.openCamera(AccountCompleteActivity.this);
          }
        }
      });
    } else if (type == 2) {
      CircleController.openAlbumSelectorWithFlags(this, true, true);
    }
  }
  //<<<<<<<<<<<<<<<<<<<<<<<<on click events<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // 909: camera result, 188: album result
      if (requestCode == 909 || requestCode == 188) {
        LocalMedia media = PictureSelector.b(data);
        // A null media result is ignored. The path goes to three places: the avatar view, details
        // and the presenter.
        if (media != null) {
          String path = media.b();
          CircleUtil.loadAvatar(this, avatarView, path);
          details.setAccountAvater(path);
          presenter.setAvatarPath(path);
        }
      }
    }
  }

  @Override
  public void onUpdate(String wakeUpTag, EventEye.CustomObservable sender, Bundle data) {
    if ("ACTION_CHOOSE_ADDRESS".equals(wakeUpTag)) {
      // Reads the chosen address from the event bundle under "K_BUNDLE_ADDRESS".
      AccountAddressActivity.Address parcelExtra = data.getParcelable("K_BUNDLE_ADDRESS");
      // Cleared first so that a city or county from an earlier choice does not remain when the new
      // one has fewer levels.
      details.clearAddress();
      details.setArea(parcelExtra.getEsName());
      details.setAreaId(parcelExtra.getId() + "");

      // Only the first child on each level is taken: area, then city, then county. A top-level
      // entry with no children sets only the area.
      if (!ListUtils.isEmpty(parcelExtra.getChildren())) {
        AccountAddressActivity.Address child = (AccountAddressActivity.Address) parcelExtra.getChildren().get(0);
        details.setCity(child.getEsName());
        details.setCityId(child.getId() + "");
        if (!ListUtils.isEmpty(child.getChildren())) {
          AccountAddressActivity.Address child2 = (AccountAddressActivity.Address) child.getChildren().get(0);
          details.setCounty(child2.getEsName());
          details.setCountyId(child2.getId() + "");
        }
      }
      // The field shows details.getFullRegion, and that same text is stored as region, so the two
      // match.
      regionInput.setText(details.getFullRegion());
      details.setRegion(regionInput.getText().toString());
      AddressRecord.clearAll();
    }
  }

}
