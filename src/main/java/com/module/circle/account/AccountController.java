/*
 * Loads a user's profile and post pages through AccountDataRepository and passes the results to an
 * AccountContracts.View, along with navigation helpers for that screen. The constructor takes
 * context, Activity and user id from the view, so the view's context must be an Activity.
 * loadAccount starts the profile request and the first page of posts together, and loadMorePosts
 * fetches further pages. toListItems turns repository posts into list items for both paths.
 */
package com.module.circle.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.repository.AccountRepository;
import com.module.base.account.AccountInfo;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.router.IMRouter;
import com.module.base.user.model.Account;
import com.module.circle.CircleController;
import com.module.circle.account.mapper.AccountMapper;
import com.module.circle.repository.AccountDataRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountController {


  /**
   * Built from the view's user id; of the loaded data, only cpack is copied into it.
   */
  private Account account;
  private Activity activity;
  private AccountRepository repository;
  private AccountContracts.View view;
  private Context context;

  public AccountController(AccountContracts.View view) {
    this.context = view.getContext();
    // The cast needs the view's context to be an Activity; any other context throws
    // ClassCastException here.
    this.activity = (Activity) context;
    this.view = view;
    account = new Account(view.getUserIdLong());
    repository = new AccountDataRepository();
  }

  public void loadAccount(String userId) {
    // Both requests start without waiting for each other, so their callbacks may arrive in either
    // order.
    repository.loadAccount(userId, new OnDataLoadCallBack<Account>() {

      @Override
      public void onSuccess(Account data) {
        account.cpack = data.cpack;
        AccountMapper accountMapper = new AccountMapper();
        // The view gets a fresh AccountInfo mapped from the loaded data, not the account field.
        AccountInfo accountInfo = accountMapper.map(data);
        view.setAccountInfo(accountInfo);
      }

      // A profile failure leaves the view unchanged, unlike the post requests, which report null.
      @Override
      public void onFailure(int i, JSONObject jsonObject, String s) {

      }
    });

    repository.refreshPosts(userId, new OnDataLoadCallBack<CirPostListModel>(){
      @Override
      public void onSuccess(CirPostListModel data) {
        ArrayList<CircleListItemModel> posts = toListItems(data.getPostList());
        view.onRefreshResult(posts);
      }

      @Override
      public void onFailure(int i, JSONObject jsonObject, String s) {
        // Null tells the view that the refresh failed.
        view.onRefreshResult(null);
      }
    });
  }


  /**
   * Returns null for null input and an empty list for an empty one. Each post is wrapped with its
   * post id as the key, type set to 3, and data set to whatever CircleUtil.cachePost returns for
   * it.
   */
  public static ArrayList<CircleListItemModel> toListItems(List<CirPostModel> list) {
    if (list == null) {
      return null;
    }
    ArrayList<CircleListItemModel> circleListItems = new ArrayList<>();
    for (CirPostModel item : list) {
      CircleListItemModel transformed = CircleListItemModel.createWithKey(item.getPostId(), item);
      transformed.type = 3;
      transformed.data = CircleUtil.cachePost(item);
      circleListItems.add(transformed);
    }
    return circleListItems;
  }

  public void finishActivity() {
    activity.finish();
  }

  public void openUserCircles(String userId, String userName) {
    CircleController.openMyCircleOfUser(context, userId, userName);
  }

  /**
   * The private chat with the user shown.
   */
  public void openChat(String userId, String userName) {
    IMRouter.openChat(context, userId, userName, "");
  }

  public void loadMorePosts(String userId) {
    // Same conversion as the first page, but delivered through onLoadMoreResult, with null on
    // failure.
    repository.loadMorePosts(userId, new OnDataLoadCallBack<CirPostListModel>(){
      @Override
      public void onSuccess(CirPostListModel data) {
        ArrayList<CircleListItemModel> posts = toListItems(data.getPostList());
        view.onLoadMoreResult(posts);
      }

      @Override
      public void onFailure(int i, JSONObject jsonObject, String s) {
        view.onLoadMoreResult(null);
      }
    });
  }

  public static void start(Context context, String userId, String userName, String userIcon) {
    // Opens AccountActivity: a null userId is sent as "", while name and icon are passed as they
    // are.
    Intent intent = new Intent(context, AccountActivity.class);
    intent.putExtra("user_id", userId == null ? "" : userId);
    intent.putExtra("user_name", userName);
    intent.putExtra("user_icon", userIcon);
    // NEW_TASK allows starting from a context that is not an Activity, and EXCLUDE_FROM_RECENTS
    // keeps the new task out of the recent-apps list.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(intent);
  }


}
