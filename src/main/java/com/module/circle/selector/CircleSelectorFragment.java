/*
 * Loads the user's circles into a pull-to-refresh list for the selector. On first view creation,
 * it reads the ShareInfo from the host intent, builds the adapter over the shared circles list and
 * loads the locally cached circles. A pull-down, or refreshCircles called by the activity, fetches
 * from the server and passes the result to the recycler view through a reused
 * PullResponseRunnable, which rebuilds the list and shows the empty or error state. Unless
 * shareType is 2003, both load paths put a blank model first as the default row. The list and load
 * state are saved and restored through ISaveState.
 */
package com.module.circle.selector;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.share.ShareInfo;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CircleSelectorFragment extends NewsBaseFragment
    implements View.OnClickListener, EventEye.IObserver, IPullCallBacks.IPullCallBackListener {
  private FrameLayout container;
  private IRecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private CommonDividerLinearItemDecoration itemDecoration;
  private CircleSelectorAdapter adapter;
  private ArrayList<CirCircleModel> circles;
  private boolean hasLocalData = false;
  /**
   * A single instance reused for every refresh; each response overwrites its fields before handing
   * it to completeLoad.
   */
  private PullResponseRunnable pullResponseRunnable = new PullResponseRunnable();
  private long pullDownTime, pullUpTime;
  private int loadType;
  private ShareInfo shareInfo;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // The view is inflated and set up only once; later calls return the same container. initData
    // must run before setupRecyclerView and setupAdapter, which use the adapter and layout manager
    // it creates.
    if (this.container == null) {
      this.container = (FrameLayout) inflater.inflate(R.layout.circle_mine_list, container, false);
      initData();
      findViews(this.container);
      setupRecyclerView();
      setupAdapter();
    }

    setFragmentViewCreated(true);
    return this.container;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (recyclerView != null) {
      recyclerView.setPullCallBackListener(null);
      recyclerView.release();
    }
    // Uses the same action and key as the registration in setupRecyclerView.
    EventEye.unRegisterObserver("ACTION_SHARE_COMPLETED", "CircleSelectorFragment", this);
  }

  @Override protected void onLazyLoad() {
    super.onLazyLoad();
  }

  private void findViews(ViewGroup container) {
    recyclerView = (IRecyclerView) container.findViewById(R.id.search_list);
  }

  private void initData() {
    shareInfo = (ShareInfo) getActivity().getIntent().getParcelableExtra("shareInfo");
    // circles is only assigned here and in onRestoreState, so a non-null list here is a restored
    // one and marks the fragment as having local data.
    if (circles == null) {
      circles = new ArrayList<>();
    } else {
      hasLocalData = true;
    }
    // The adapter keeps this exact list reference. Later loads clear and refill it in place, so
    // reassigning the field would detach it from the adapter.
    adapter = new CircleSelectorAdapter(getActivity(), circles, shareInfo);
    layoutManager = new LinearLayoutManager(getActivity());
  }

  private void setupRecyclerView() {
    addItemDecoration();
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(null);
    recyclerView.setPullCallBackListener(this);
    EventEye.registerObserver("ACTION_SHARE_COMPLETED", "CircleSelectorFragment", this);
  }

  private void addItemDecoration() {
  }

  private void setupAdapter() {
    recyclerView.setAdapter(adapter);
    // Restored data is shown at once. Otherwise the list stays invisible until a load makes it
    // visible.
    recyclerView.setVisibility(hasLocalData ? View.VISIBLE : View.INVISIBLE);
    if (hasLocalData) {
      if (circles.size() > 0) {
        recyclerView.showListView();
      } else {
        recyclerView.showEmptyView();
      }
    }
    // Always runs, even with restored data. It replaces the list only when the cache returns
    // something.
    loadLocalCircles();
  }

  @Override public void onClick(View v) {

  }

  @Override public String getListReportScenario() {
    return "";
  }

  @Override public void onPullDown() {
    pullDownTime = System.currentTimeMillis();
    refreshCircles();
  }

  @Override public void onPullUp() {
    pullUpTime = System.currentTimeMillis();
  }

  private void loadLocalCircles() {
    DispatcherUtils.dispatch("get_my_circle_from_local",
        new OnDataLoadCallBack<ArrayList<CirCircleModel>>() {
          @Override public void onSuccess(ArrayList<CirCircleModel> response) {
            // A null or empty cache result leaves the current list and visibility unchanged. For
            // example, 3 cached circles with shareType not 2003 give 4 rows, with the blank
            // default at index 0.
            if (response != null && response.size() > 0) {
              circles.clear();
              if (shareInfo.shareType != 2003) {
                // Empty model shown as the default item
                circles.add(new CirCircleModel());
              }
              circles.addAll(response);
              adapter.refreshItems(recyclerView);
              recyclerView.setVisibility(circles.size() > 0 ? View.VISIBLE : View.GONE);
            }
            // Called on both success and failure so the refresh indicator never stays on.
            recyclerView.stopRefresh();
          }

          @Override public void onFailure(int state, JSONObject data, String message) {
            recyclerView.stopRefresh();
          }
        });
  }

  /**
   * 下拉刷新
   */
  public void refreshCircles() {
    DispatcherUtils.dispatch("get_my_circle",
        new OnDataLoadCallBack<ArrayList<CirCircleModel>>() {

          @Override public void onSuccess(ArrayList<CirCircleModel> result) {
            // Request type 1 and result state 1 mark a successful pull-down. The runnable is then
            // handed to completeLoad together with the new data.
            pullResponseRunnable.requestType = 1;
            pullResponseRunnable.circles = result;
            pullResponseRunnable.resultState = 1;
            recyclerView.completeLoad(1, pullResponseRunnable);
          }

          @Override public void onFailure(int state, JSONObject data, String message) {
            pullResponseRunnable.requestType = 1;
            pullResponseRunnable.circles = null;
            // State 3 marks a failure. run() returns early for any state other than 1, so a failed
            // refresh leaves the current list untouched.
            pullResponseRunnable.resultState = 3;
            recyclerView.completeLoad(1, pullResponseRunnable);
          }
        });
  }

  public void refreshItemDecoration() {
    if (adapter != null) {
      recyclerView.removeItemDecoration(itemDecoration);
      addItemDecoration();
    }
  }

  static final class ISaveState implements Parcelable {
    public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
      @Override public ISaveState createFromParcel(Parcel source) {
        return readFromParcel(source);
      }

      @Override public ISaveState[] newArray(int size) {
        return newArrayOf(size);
      }

      public ISaveState readFromParcel(Parcel source) {
        return new ISaveState(source);
      }

      public ISaveState[] newArrayOf(int size) {
        return new ISaveState[size];
      }
    };

    private ArrayList<CirCircleModel> circles;
    private long pullDownTime;
    private long pullUpTime;
    private int loadType;
    private FlowNewsinfo newsInfo;
    private ShareInfo shareInfo;

    ISaveState() {
    }

    protected ISaveState(Parcel in) {
      // Fields are read in exactly the order writeToParcel writes them: the bundle holding the
      // circles, the two times, loadType, newsInfo, then shareInfo. Any change must be made on
      // both sides.
      Bundle data = in.readBundle(getClass().getClassLoader());
      circles = data.getParcelableArrayList("data");
      pullDownTime = in.readLong();
      pullUpTime = in.readLong();
      loadType = in.readInt();
      newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
      shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      Bundle data = new Bundle();
      data.putParcelableArrayList("data", circles);
      dest.writeBundle(data);
      dest.writeLong(pullDownTime);
      dest.writeLong(pullUpTime);
      dest.writeInt(loadType);
      dest.writeParcelable(newsInfo, flags);
      dest.writeParcelable(shareInfo, flags);
    }
  }

  @Override public void onOfflineModeChanged(boolean isOfflineMode) {

  }

  private class PullResponseRunnable implements Runnable {
    int requestType;
    int resultState;
    ArrayList<CirCircleModel> circles = null;

    @Override public void run() {
      // Only a successful response rebuilds the list. Because of this early return, resultState is
      // always 1 in the check further down.
      if (resultState != 1) {
        return;
      }
      CircleSelectorFragment.this.circles.clear();
      if (shareInfo.shareType != 2003) {
        // Empty model shown as the default item
        CircleSelectorFragment.this.circles.add(new CirCircleModel());
      }
      // A null response counts as zero. For example, 5 server circles with shareType not 2003 give
      // 6 rows; 0 circles leave only the blank default row.
      int newsSize = circles != null ? circles.size() : 0;
      if (newsSize > 0) {
        CircleSelectorFragment.this.circles.addAll(circles);
      }
      CircleSelectorFragment.this.adapter.notifyDataSetChanged();
      CircleSelectorFragment.this.showEmptyState(resultState);

      if (resultState == 1) {
        // With no results, pull-up loading is turned off. Otherwise pull-down and pull-up are
        // re-enabled.
        if (newsSize == 0) {
          CircleSelectorFragment.this.recyclerView.setPullUpEnabled(false);
          CircleSelectorFragment.this.recyclerView.setAutoPullUpEnabled(false);
          CircleSelectorFragment.this.recyclerView.sendMessage(3, 3002, View.GONE);
        } else {
          CircleSelectorFragment.this.recyclerView.setPulldownEnabled(true);
          CircleSelectorFragment.this.recyclerView.setPullUpEnabled(true);
          CircleSelectorFragment.this.recyclerView.setAutoPullUpEnabled(true);
          CircleSelectorFragment.this.recyclerView.sendMessage(3, 3002, View.VISIBLE);
        }
      }
      // Drops the reference to the response list so the runnable does not hold it until the next
      // refresh.
      circles = null;
    }
  }

  @Override protected void onRestoreState(Bundle savedState) {
    super.onRestoreState(savedState);
    // The state is looked up with the key that onSaveState stored under "scenario". A null state
    // leaves every field as it was.
    ISaveState state = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(
        savedState, savedState.getString("scenario"));

    if (state != null) {
      circles = state.circles;
      pullDownTime = state.pullDownTime;
      pullUpTime = state.pullUpTime;
      loadType = state.loadType;
    }
  }

  @Override protected void onSaveState(Bundle outState) {
    super.onSaveState(outState);
    ISaveState state = new ISaveState();
    state.circles = circles;
    state.pullDownTime = pullDownTime;
    state.pullUpTime = pullUpTime;
    state.loadType = loadType;

    String tag = CircleSelectorFragment.class.getSimpleName();
    outState.putString("scenario", tag);
    // The state object is handed to the helper under the class's simple name, rather than being
    // written into the bundle.
    IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, tag, state);
  }

  @Override public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
    if ("ACTION_SHARE_COMPLETED".equals(action)) {
      // 关闭界面
      Activity activity = getActivity();
      // Does nothing if the fragment is detached or the activity is already closing.
      if (activity == null || activity.isFinishing()) {
        return;
      }
      activity.finish();
    }
  }

  /**
   * Shows the list or an empty/error message after a refresh.
   *
   * @param returnType result state of the refresh
   */
  private void showEmptyState(int returnType) {

    // The list holds the blank default row unless shareType is 2003, so it is only empty when
    // shareType is 2003 and no circles came back. Example: 2003 with 0 results gives size 0, so
    // the list is hidden.
    recyclerView.setVisibility(circles.size() > 0 ? View.VISIBLE : View.GONE);

    if (circles.size() == 0) {
      // With a network, loadType records the state: state 1 shows the no-result message, and any
      // other state shows the timeout message. Without a network, the timeout text is shown with
      // the network-error image. Every branch registers the pull listener again so the user can
      // retry.
      if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
        loadType = returnType;
        if (returnType == 1) {
          recyclerView.sendMessage(2, 4002, R.string.message_no_result,
              R.drawable.message_no_result);
          recyclerView.setPullCallBackListener(this);
        } else {
          recyclerView.sendMessage(2, 4002, R.string.network_out_time,
              R.drawable.lib_listview_emptyer_nodata);
          recyclerView.setPullCallBackListener(this);
        }
      } else {
        recyclerView.sendMessage(2, 4002, R.string.network_out_time,
            R.drawable.lib_listview_network_error);
        recyclerView.setPullCallBackListener(this);
      }
    } else {
      // A non-empty list sends the other message code, leaving the list visible.
      recyclerView.sendMessage(2, 4003);
    }
  }
}
