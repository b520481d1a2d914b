/*
 * Shows which sign-in methods are linked to the account (phone, email and three social bars) and
 * forwards each tap to an AccountBindPresenter, which answers through the IAccountBindView
 * callbacks. The presenter is built in initPresenter with this view, and the field is filled only
 * through setPresenter, so registerObservers, which calls loadBindInfos at once, relies on that
 * hand-off having happened. Bind state arrives through showBindInfos or updateBindItem, and each
 * updates the content text of one bar. A single confirmDialog field serves both the bind and the
 * cancel prompts. An ACTION_UPDATE_BIND_STATE event clears the presenter's cached infos and loads
 * them again.
 */
package com.module.circle.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ListUtils;
import com.module.base.application.BaseActivity;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.setting.ui.DialogFactory;
import com.module.circle.R;
import com.module.circle.account.address.AddressRecord;
import com.module.circle.account.presenter.AccountBindPresenter;
import com.module.circle.account.view.CustomInputBar;

import java.util.List;

public class AccountBindActivity extends BaseActivity implements View.OnClickListener,
    EventEye.IObserver, ConfirmDialog.IConfirmDialogClickListener, AccountContracts.IAccountBindView {

  /**
   * Each bar stands for one bind type; updateBindItem writes the bound marker or masked id into
   * its content, and an empty string clears it.
   */
  private CustomInputBar phoneBar;
  private CustomInputBar facebookBar;
  private CustomInputBar googleBar;
  private CustomInputBar twitterBar;
  private CustomInputBar emailBar;

  /**
   * Created lazily on the first request to show it, and set back to null on hide, so the next show
   * builds a fresh dialog.
   */
  private LoadingDialog loadingDialog;
  /**
   * Shared by showBindConfirm and showCancelConfirm. It is nulled after either button, so the next
   * request builds a new dialog with that method's settings.
   */
  private ConfirmDialog confirmDialog;

  private AccountContracts.IAccountBindPresenter presenter;
  /**
   * Time in ms of the last accepted click, used by onClick to drop taps that come less than 500 ms
   * apart.
   */
  private long lastClickTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.circle_activity_account_bind);

    // Must run before registerObservers, which calls presenter.loadBindInfos straight away.
    initPresenter();

    initViews();
    registerObservers();

  }

  private void registerObservers() {
    EventEye.registerObserver("ACTION_UPDATE_BIND_STATE", "AccountBindActivity", this);
    presenter.loadBindInfos();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Same action and tag as the registration, so this observer is removed and no events reach the
    // destroyed activity.
    EventEye.unRegisterObserver("ACTION_UPDATE_BIND_STATE", "AccountBindActivity", this);
  }

  private void initViews() {
    phoneBar = findViewById(R.id.account_binding_phone);
    phoneBar.setOnClickListener(this);
    googleBar = findViewById(R.id.account_binding_google);
    googleBar.setOnClickListener(this);
    emailBar = findViewById(R.id.account_binding_email);
    emailBar.setOnClickListener(this);
    twitterBar = findViewById(R.id.account_binding_twitter);
    twitterBar.setOnClickListener(this);
    facebookBar = findViewById(R.id.account_binding_facebook);
    facebookBar.setOnClickListener(this);

    findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    ((TextView) findViewById(R.id.top_title)).setText(getString(R.string.account_bind_title));

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  private void initPresenter() {
    new AccountBindPresenter(this);
  }

  public static void start(Context context) {
    context.startActivity(new Intent(context, AccountBindActivity.class));
  }

  /**
   * CLEAR_TOP with SINGLE_TOP finishes any activities above an existing instance and delivers the
   * intent to it through onNewIntent instead of creating a new one; onNewIntent only calls super,
   * so the screen keeps its state.
   */
  public static void startClearTop(Context context, String from) {
    Intent intent = new Intent(context, AccountBindActivity.class);
    intent.setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(intent);
  }

  //>>>>>>>>>>>>>>>>>IAccountBindView interface>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
  @Override
  public void setPresenter(AccountContracts.IAccountBindPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void showBindInfos(List<AccountBindPresenter.BindInfo> bindInfos) {
    // A null list changes nothing; every listed entry is drawn as bound, because success is passed
    // as true.
    if(bindInfos != null) {
      for(AccountBindPresenter.BindInfo bindInfo : bindInfos) {
        updateBindItem(bindInfo, true);
      }
    }
  }

  @Override
  public void setLoadingVisible(boolean visible) {
    if(visible) {
      if(loadingDialog == null) {
        loadingDialog = new LoadingDialog(this);
      }
      loadingDialog.show();
    } else if(loadingDialog != null) {
      DialogFactory.dismiss(loadingDialog);
      loadingDialog = null;
    }
  }

  @Override
  public void showBindConfirm(int msgId, int type) {
    // Listener and confirm text are set only when the dialog is created; later calls change only
    // the message.
    if(confirmDialog == null) {
      confirmDialog = new ConfirmDialog(this);
      confirmDialog.setClickListener(this);
      confirmDialog.setConfirmText(R.string.circle_account_bind_dialog_bind);
    }
    confirmDialog.setMessage(msgId);
    confirmDialog.show();
  }

  @Override
  public void showCancelConfirm(int msgId) {
    if(confirmDialog == null) {
      confirmDialog = new ConfirmDialog(AccountBindActivity.this);
      confirmDialog.setCancelMode(true);
      confirmDialog.setClickListener(this);
      confirmDialog.setCancelText(R.string.circle_account_bind_dialog_cancle);
    }
    confirmDialog.setMessage(msgId);
    confirmDialog.show();
  }

  /**
   * openType picks the bar: 1 facebook, 2 google, 3 twitter, 5 phone, 6 email. Any other value
   * matches no case and changes nothing. When success is false the bar's content is cleared to "".
   */
  @Override
  public void updateBindItem(@NonNull AccountBindPresenter.BindInfo bindInfo, boolean success) {
    String content;
    switch (bindInfo.getOpenType()) {
      case 1:
        content = success ? getString(R.string.circle_account_binded) : "";
        facebookBar.setContent(content);
        break;
      case 2:
        content = success ? getString(R.string.circle_account_binded) : "";
        googleBar.setContent(content);
        break;
      case 3:
        content = success ? getString(R.string.circle_account_binded) : "";
        twitterBar.setContent(content);
        break;
      case 5:
        // Phone and email show the masked openId, while the social bars show only a fixed bound
        // string.
        content = success ? maskAccount(bindInfo.getOpenId(), "***") : "";
        phoneBar.setContent(content);
        break;
      case 6:
        content = success ? maskAccount(bindInfo.getOpenId(), "***") : "";
        emailBar.setContent(content);
        break;
    }
  }

  /**
   * Keeps the first three characters, adds defaultValue, then adds the last three only when more
   * than six remain, and puts back any part from "@" on. Example with "***": "5551234567" gives
   * "555***567", "abcdefgh@x" gives "abc***fgh@x", "abcd" gives "abc***".
   */
  private String maskAccount(String account, String defaultValue) {
    // Null or empty input comes back unchanged, so a missing openId shows as empty or null
    // content.
    if(TextUtils.isEmpty(account)) return account;
    boolean isMail = account.contains("@");
    String mailPrefix = "";
    if(isMail) {
      int index = account.indexOf("@");
      // Splits at the first "@": the part from "@" onward is kept whole and only the part before
      // it is masked.
      mailPrefix = account.substring(index, account.length());
      account = account.substring(0, account.indexOf("@"));
    }
    int length = account.length();
    StringBuilder sb = new StringBuilder();
    // Math.min keeps substring in range for ids shorter than three characters; "ab" becomes
    // "ab***".
    sb.append(account.substring(0, Math.min(3, length))).append(defaultValue);
    // The tail is added only past six characters, so head and tail never overlap: "1234567" gives
    // "123***567", while "123456" gives "123***".
    if(length > 6) {
      sb.append(account.substring(length - 3, length));
    }
    if(isMail) {
      sb.append(mailPrefix);
    }
    return sb.toString();
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public Context getContext() {
    return this;
  }

  //>>>>>>>>>>>>>>>>>>onclick actions>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
  @Override
  public void onClick(View v) {
    int id = v.getId();
    long currentTime = System.currentTimeMillis();
    // Throttle: with the last accepted tap at 1000 ms, a tap at 1400 is dropped and one at 1600 is
    // accepted and becomes the new reference.
    if (currentTime - lastClickTime < 500) {
      return;
    }
    lastClickTime = currentTime;
    if (id == R.id.account_binding_phone) {
      // Starts the address load in the background only when the cache is empty, then goes on to
      // the presenter without waiting for it.
      if (ListUtils.isEmpty(AddressRecord.cachedAddresses)) {
        AddressRecord.loadAddressesAsync(this);
      }
      presenter.onPhoneClicked();
    } else if (id == R.id.account_binding_email) {
      presenter.onEmailClicked();
    } else if (id == R.id.account_binding_facebook) {
      presenter.onFacebookClicked();
    } else if (id == R.id.account_binding_google) {
      presenter.onGoogleClicked();
    } else if (id == R.id.account_binding_twitter) {
      presenter.onTwitterClicked();
    }
  }

  @Override
  public void onConfirm(ConfirmDialog dialog) {
    // Asks the presenter to unbind its current item, then dismisses the dialog and clears the
    // field so the next prompt builds a new one.
    presenter.unbindCurrent();
    DialogFactory.dismiss(confirmDialog);
    confirmDialog = null;
  }

  @Override
  public void onCancel(ConfirmDialog dialog) {
    DialogFactory.dismiss(confirmDialog);
    confirmDialog = null;
  }
  //<<<<<<<<<<<<<<<<<<<<<<<onclick actions<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Guarded because results can arrive while the field is still unset.
    if (presenter != null) {
      presenter.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onUpdate(String action, EventEye.CustomObservable obj, Bundle data) {
    // Needs all three conditions. clearBindInfos runs before loadBindInfos so the reload starts
    // from an empty list.
    if ("ACTION_UPDATE_BIND_STATE".equals(action) && presenter != null && data != null) {
      presenter.clearBindInfos();
      presenter.loadBindInfos();
    }
  }
}
