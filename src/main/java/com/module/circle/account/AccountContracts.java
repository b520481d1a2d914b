/*
 * Groups the view and presenter interface pairs used by the account screens. Each view extends
 * BaseView<P>, so its presenter is handed over through setPresenter, and every presenter extends
 * the empty BasePresenter marker. The plain View interface is the callback target of
 * AccountController, while the I-prefixed pairs serve the register, password, details,
 * process-bind and bind screens.
 */
package com.module.circle.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.module.base.account.AccountInfo;
import com.module.base.circle.model.CircleListItemModel;
import com.module.circle.account.model.AccountDetails;
import com.module.circle.account.presenter.AccountBindPresenter;

import java.util.List;

public interface AccountContracts {

  /**
   * AccountController calls these with the mapped profile and with post lists; the lists are null
   * when a request fails.
   */
  interface View {
    void setAccountInfo(AccountInfo model);
    void onRefreshResult(List<CircleListItemModel> list);
    void onLoadMoreResult(List<CircleListItemModel> list);
    long getUserIdLong();
    Context getContext();
  }

  /**
   * Declares no methods; it only bounds the BaseView type parameter.
   */
  interface BasePresenter {
  }

  /**
   * T ties each view to its own presenter type, so setPresenter accepts only the matching
   * presenter.
   */
  interface BaseView<T extends BasePresenter> {
    void setPresenter(T p);
  }

  interface IAccountRegisterView extends BaseView<IAccountRegisterPresenter> {
    Activity getHostActivity();

    Context getContext();

    boolean isActivityFinish();

    void showLoadingDialog(boolean visibility);

    void showServerErrMsg(String info);
  }

  interface IAccountRegisterPresenter extends BasePresenter {

    void submitAccount(String account, boolean isEmail, int type);
  }

  interface IAccountPasswordView extends BaseView<IAccountPasswordPresenter> {
    Context getContext();

    void dismissDialog();

    boolean isActivityFinish();

    void showLoadingDialog(boolean visibility);

    void showServerErrMsg(String info);
  }

  interface IAccountPasswordPresenter extends BasePresenter {

    void setPassword(String password, String openId);

    void changePassword(String password, String mail, String openId);
  }

  /**
   * AccountCompleteActivity implements this. The presenter reads the form through getDetails and
   * reports back with showLoading, showError and dismissLoading.
   */
  interface IAccountDetailsView extends BaseView<IAccountDetailsPresenter> {
    void dismissLoading();

    void showDetails(AccountDetails details);

    void showError(String error);

    AccountDetails getDetails();

    void showToast(String info);

    boolean isActivityFinishing();

    void showLoading();

    Context getContext();
  }

  /**
   * AccountCompleteActivity calls submit after checking the network and setAvatarPath after an
   * image result.
   */
  interface IAccountDetailsPresenter extends BasePresenter {
    void submit();

    void loadDetails(String userId);

    void setAvatarPath(String picturePath);
  }

  interface IAccountProcessBindView extends BaseView<IAccountProcessBindPresenter> {
    Context getViewContext();

    void showErrorState();

    boolean isActivityFinish();

    void showLoadingDialog(boolean visibility);

    void showServerErrMsg(String info);
  }

  interface IAccountProcessBindPresenter extends BasePresenter {
    void resendVerifyCode();

    void submitVerifyCode(String code);

    void submitAccount(String account, boolean isEmail);
  }

  /**
   * isFinishing has the same signature as Activity.isFinishing, so an Activity implementing this
   * view meets it without its own method.
   */
  interface IAccountBindView extends BaseView<IAccountBindPresenter> {
    Context getContext();
    void showCancelConfirm(int msgId);
    void showBindConfirm(int msgId, int type);
    void updateBindItem(AccountBindPresenter.BindInfo bindInfo, boolean success);
    void showBindInfos(List<AccountBindPresenter.BindInfo> bindInfos);
    Activity getActivity();
    void setLoadingVisible(boolean visible);

    boolean isFinishing();
  }

  /**
   * The bind screen calls one on*Clicked method per tapped bar, unbindCurrent when a confirm is
   * accepted, and clearBindInfos followed by loadBindInfos after a bind-state event.
   */
  interface IAccountBindPresenter extends BasePresenter {
    void onPhoneClicked();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean hasBind(int openType);

    void onEmailClicked();

    void onFacebookClicked();

    void onGoogleClicked();

    void onTwitterClicked();

    void unbindCurrent();

    void loadBindInfos();

    void reset();

    void clearBindInfos();
  }

}
