/*
 * Shows paged keyword search results in a pull-to-refresh list and keeps the shown items in step
 * with changes made elsewhere in the app. search() stores the keyword and asks the list to
 * refresh, and the list calls back onPullDown or onPullUp, each of which sends XZDataAgent.search
 * with the current pageIndex and searchTime. Each response is parsed into a SearchFlowNews,
 * dropped unless its request id still matches the latest timestamp for its direction, and packed
 * into a PullResponseRunnable handed to recyclerView.completeLoad; run() then merges the items
 * into newsList, advances the page and updates the empty or error view. Three EventEye observers,
 * keyed by channelTag or scenario, patch, remove or redraw rows, and ISaveState carries the list
 * and paging fields across state saves under a generated name.
 */
package com.module.news.search.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.widget.listview.IListViewFooter;
import com.module.base.widget.listview.IListViewHeader;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.search.main.adapter.SearchResultListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows the search results.
 */
public class SearchResultFragment extends NewsBaseFragment
    implements IPullCallBacks.IPullCallBackListener, ISearchResult {

  /**
   * Inflated only once; later onCreateView calls return this same view, so the list, adapter and
   * loaded items survive view recreation.
   */
  private FrameLayout rootView;

  private IRecyclerView recyclerView;
  private LinearLayoutManager layoutManager;

  /**
   * The adapter is built around the same newsList instance, so every change to newsList here must
   * be followed by a matching adapter notification or removeItem/insertItemRange call.
   */
  private SearchResultListAdapter adapter;
  private ArrayList<FlowNewsinfo> newsList;

  private String keyword;
  private int searchType;
  /**
   * Next page to request; starts at 1, advances only after a response with at least one item, and
   * goes back to 1 in resetWithKeyword.
   */
  private int pageIndex = 1;
  /**
   * Three per page, but initData lowers it to 2 when searchType is 2; it is not saved, so it is
   * recomputed from searchType after a restore.
   */
  private int pageSize = 3;

  /**
   * Fixed values passed unchanged to every search request.
   */
  private final int channelId = 12671;
  private final int typeId = 2097159;

  /**
   * Value from the response's "search_time", sent back with the next request; it stays empty until
   * a response carries a non-empty one and is cleared for a new keyword.
   */
  private String searchTime = "";

  /**
   * Each pull stores its start time here and gives it to the callback as request id; a callback
   * whose reqID no longer equals the field belongs to an older pull and is ignored.
   */
  private long pullDownRequestTime;
  private long pullUpRequestTime;

  /**
   * Key for the negative-feedback and label-switch observers, passed to every search and to
   * FlowNews.parse; it is never reassigned, so register and unregister use the same key.
   */
  private String scenario = "0x010722";
  /**
   * Set in initData to "SearchResultFragment" plus searchType before setupList registers the
   * flow-news observer under it, and handed to the adapter.
   */
  private String channelTag = "";

  /**
   * True when initData finds newsList already filled by restoreState; bindAdapter then shows the
   * list or empty view at once instead of waiting for a response.
   */
  private boolean restoredFromState = false;

  /**
   * Last status shown while the list was empty and the network was up; onSearchResumed skips its
   * automatic refresh when this is 1 or 2.
   */
  private int errorState;

  /**
   * Only used to post startLoadMore from the negative-feedback observer.
   */
  private IHandler handler = new IHandler();

  /**
   * One reusable runnable per direction; each response overwrites its fields before completeLoad,
   * and run() clears items at the end.
   */
  private PullResponseRunnable pullDownResponse = new PullResponseRunnable();
  private PullResponseRunnable pullUpResponse = new PullResponseRunnable();

  /**
   * Syncs list items with news that changed elsewhere.
   */
  private EventEye.IObserver flowNewsObserver = new EventEye.IObserver() {

    // retCode records the outcome for the log only: -100 another channel, -1 bad position, -2 no
    // info, -3 list too short, -5 not found, -4 found but unchanged, 0 row refreshed.
    @Override public void onUpdate(String s, EventEye.CustomObservable customObservable,
        Bundle bundle) {
      if (bundle != null) {
        int retCode = -100;
        String extraClass = bundle.getString("extra_class");
        if (channelTag.equals(extraClass)) {
          int position = bundle.getInt("extra_position", -1);
          FlowNewsinfo newInfo = (FlowNewsinfo) bundle.getParcelable("extra_info");

          if (position <= -1) {
            retCode = -1;
          } else if (newInfo == null) {
            retCode = -2;
          } else if (newsList == null || newsList.size() <= position) {
            retCode = -3;
          } else {
            FlowNewsinfo flowNew = newsList.get(position);
            boolean isEquals = false;

            // the item may no longer be at the reported position; look it up by id
            if (flowNew == null || flowNew.id != newInfo.id) {
              // Null entries met during the search are removed on the spot and i is stepped back
              // so the next element is not skipped; for [A, null, B] removing index 1 sets i to 0,
              // so the next pass checks B at index 1.
              for (int i = 0; i < newsList.size(); i++) {
                flowNew = newsList.get(i);
                if (flowNew == null) {
                  newsList.remove(i);
                  adapter.removeItem(recyclerView, i);
                  i--;
                  continue;
                }

                // A row matches on equal numeric id or equal content_id; if the loop ends with no
                // match, isEquals stays false and retCode becomes -5.
                if (flowNew.id == newInfo.id || newInfo.content_id.equals(flowNew.content_id)) {
                  isEquals = true;
                  position = i;
                  break;
                }
              }
            } else {
              isEquals = true;
            }

            if (isEquals) {
              flowNew.displayCount = newInfo.displayCount;

              int ifRead = newInfo.ifread;
              int commentCnt = newInfo.comment_count;
              int appreciateCnt = newInfo.like_count;
              int expressCnt = newInfo.is_liked;

              // The larger of comment and click counts is stored as clicks, e.g. comment_count 12
              // and click_count 9 give 12.
              int clickCnt;
              if (newInfo.comment_count > newInfo.click_count) {
                clickCnt = newInfo.comment_count;
              } else {
                clickCnt = newInfo.click_count;
              }

              boolean isCollected = newInfo.isCollected();

              boolean isDirty = false;

              // Only these six fields mark the row dirty; displayCount and subscriptionStatus are
              // copied every time but never force a redraw by themselves.
              if (flowNew.ifread != ifRead
                  || flowNew.comment_count != commentCnt
                  || flowNew.like_count != appreciateCnt
                  || flowNew.click_count != clickCnt
                  || flowNew.is_liked != expressCnt
                  || flowNew.isCollected() != isCollected) {

                isDirty = true;
                flowNew.ifread = ifRead;
                flowNew.comment_count = commentCnt;
                flowNew.like_count = appreciateCnt;
                flowNew.click_count = clickCnt;
                flowNew.is_liked = expressCnt;
                flowNew.setCollected(isCollected);
              }
              flowNew.subscriptionStatus = newInfo.subscriptionStatus;

              // fill in media missing from push news
              if (flowNew.isPush && newInfo.newsDetailInfo != null) {
                // The row is treated as video when its display value is 4096 or when scenario
                // equals that fixed constant.
                boolean isVideoChannel = flowNew.display == 4096;
                if (!isVideoChannel) {
                  isVideoChannel = "0x01010b".equalsIgnoreCase(scenario);
                }

                // Media is filled in only where it is missing: a video row with no list_video, or
                // a non-video row with display 2 and no images.
                if ((isVideoChannel && flowNew.list_video == null) || (!isVideoChannel
                    && flowNew.display == 2
                    && (flowNew.list_images == null || flowNew.list_images.size() == 0))) {

                  // The first paragraph that has a video supplies list_video; later ones are
                  // ignored.
                  if (isVideoChannel && newInfo.newsDetailInfo.paragraphs != null) {
                    for (NewsDetailParagraph paragraph : newInfo.newsDetailInfo.paragraphs) {
                      if (paragraph.paragraph_video != null) {
                        flowNew.list_video = paragraph.paragraph_video;
                        isDirty = true;
                        break;
                      }
                    }
                  }

                  // Images are copied whenever the row still has none and the new info has some,
                  // for video and non-video rows alike.
                  if ((flowNew.list_images == null || flowNew.list_images.size() == 0)
                      && newInfo.list_images != null && newInfo.list_images.size() > 0) {
                    flowNew.list_images = newInfo.list_images;
                    isDirty = true;
                  }
                }
              }

              if (isDirty) {
                // Tries the lighter refresh of a visible row's text first and falls back to a full
                // item refresh when it returns false.
                if(!adapter.refreshVisibleTextItem(recyclerView, position)) {
                  adapter.refreshItem(recyclerView, position);
                }
                retCode = 0;
              } else {
                retCode = -4;
              }
            } else {
              retCode = -5;
            }
          }
        }

        LogFactory.createLog().v("onFlowNewsChangedListener " + "Channel " + channelTag + " " + "retCode " + retCode);
      }
    }
  };

  /**
   * Removes a row the user gave negative feedback on; a FlowNewsinfo payload is matched by id
   * within this scenario, a BaseObj payload by item_type and token.
   */
  private EventEye.IObserver negativeFeedbackObserver = new EventEye.IObserver() {
    @Override public void onUpdate(String action, EventEye.CustomObservable observable,
        Bundle extras) {

      Parcelable parcelable = extras.getParcelable("data");
      if (parcelable == null) return;

      if (parcelable instanceof FlowNewsinfo) {
        FlowNewsinfo flowNewsinfo = (FlowNewsinfo) parcelable;

        int retCode = -1;
        int index = -1;

        // Feedback raised for another scenario is left alone and logged as -100.
        if (flowNewsinfo != null && scenario != null && scenario.equals(flowNewsinfo.scenario)) {
          for (int i = 0; i < newsList.size(); i++) {
            if (newsList.get(i).id == flowNewsinfo.id) {
              index = i;
              break;
            }
          }

          if (index >= 0) {
            FlowNewsinfo removedItem = newsList.remove(index);
            if (removedItem != null) {
              adapter.removeItem(recyclerView, index);
              retCode = 0;
            } else {
              retCode = -2;
            }

            // 最后一个时， 再请求一次
            if (index == newsList.size() || newsList.size() < 6) {
              // The load also fires when fewer than 6 rows remain, e.g. removing index 2 from 6
              // rows leaves 5, and posting it to the handler runs startLoadMore after this event
              // has been handled.
              handler.post(new Runnable() {
                @Override
                public void run() {
                  recyclerView.startLoadMore();
                }
              });
            }
          }
        } else {
          retCode = -100;
        }

        LogFactory.createLog().v("onNegativeFeedBackListener delete retCode " + retCode
            + " removeIndex " + index);
      } else if(parcelable instanceof BaseObj){
        BaseObj baseObj = (BaseObj)parcelable;
        // Only the first matching row is removed, because the loop breaks after it.
        for(int i=0; i< newsList.size(); i++){

          BaseObj itemObj = newsList.get(i);
          if(itemObj != null && itemObj.item_type == baseObj.item_type && itemObj.token == baseObj.token){
            newsList.remove(i);
            adapter.notifyItemRemoved(i);
            i--;
            // After i-- the range starts at the row before the removed one, or at 0, and covers at
            // most 2 rows; removing index 3 from 10 rows gives position 2 and min(9 - 2, 2) = 2
            // rows.
            int position = Math.max(i, 0);
            int refreshItemCount = Math.min(newsList.size()-position, 2);
            adapter.notifyItemRangeChanged(position, refreshItemCount);
            break;
          }
        }
      }
    }
  };

  /**
   * Redraws every row when a label switch is announced for this scenario.
   */
  private EventEye.IObserver labelSwitchObserver = new EventEye.IObserver() {

    @Override public void onUpdate(String action, EventEye.CustomObservable observable,
        Bundle extras) {
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Measures each span during which the list is visible and reports it when the list stops being
   * visible.
   */
  private IRecyclerView.OnViewVisibilityChangedListener visibilityListener =
      new IRecyclerView.OnViewVisibilityChangedListener() {

        // Starts as INVISIBLE, so an INVISIBLE or GONE call before the list was ever visible
        // reports nothing.
        private int lastVisibility = View.INVISIBLE;
        private long startTimeMillis;
        private long startNanos;
        private long endNanos;

        @Override public void onVisibilityChanged(int visibility) {
          // GONE is folded into INVISIBLE so that only two states exist and a switch between GONE
          // and INVISIBLE is not counted as a change.
          if (visibility == View.GONE) {
            visibility = View.INVISIBLE;
          }

          // Repeated calls with the same visibility are ignored, so onResume and onPause can call
          // in freely.
          if (visibility != lastVisibility) {
            if (visibility == View.VISIBLE) {
              startTimeMillis = System.currentTimeMillis();
              startNanos = System.nanoTime();
            } else {
              // The report gets the wall-clock start and the nanosecond start and end of the span,
              // and the fields are then zeroed for the next span.
              endNanos = System.nanoTime();
              XZReportAgent.reportListVisibleTime(scenario, startTimeMillis, startNanos,
                  endNanos, buildReportParams());
              startTimeMillis = 0;
              startNanos = 0;
              endNanos = 0;
            }

            lastVisibility = visibility;
          }
        }

        public HashMap<String, String> buildReportParams() {
          HashMap<String, String> params = new HashMap<String, String>();
          // "2" when offline mode is on, otherwise "1".
          params.put("view_mode", OfflineManagerTools.isOfflineMode() ? "2" : "1");
          return params;
        }
      };

  /**
   * Returns an empty string.
   */
  @Override public String getListReportScenario() {
    return "";
  }

  /**
   * create fragment
   */
  public static SearchResultFragment newInstance(int type) {
    // The type goes into the arguments bundle, where initData reads it under the same
    // "tab_search_type" key.
    SearchResultFragment fragment = new SearchResultFragment();

    Bundle bundle = new Bundle();
    bundle.putInt("tab_search_type", type);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * initData must run first because it creates the adapter and layoutManager that setupList and
   * bindAdapter use, and bindViews must find recyclerView before setupList configures it.
   */
  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    if (rootView == null) {
      rootView = (FrameLayout) inflater.inflate(R.layout.news_search_result, container, false);
      initData();
      bindViews(rootView);
      setupList();
      bindAdapter();
    }

    setFragmentViewCreated(true);

    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    // Opens a visibility span only if the list is already visible; before the first response it is
    // INVISIBLE and nothing starts.
    visibilityListener.onVisibilityChanged(recyclerView.getVisibility());
  }

  @Override public void onPause() {
    super.onPause();
    // GONE is treated as INVISIBLE, so this closes any open span and reports it.
    visibilityListener.onVisibilityChanged(View.GONE);
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Detaches this fragment as pull listener before releasing the list, so no pull callback
    // reaches it afterwards.
    if(recyclerView != null) {
      recyclerView.setPullCallBackListener(null);
      recyclerView.release();
    }

    // unregister change listeners
    EventEye.unRegisterObserver("ACTION_ON_FLOWNEWS_CHANGED",
        channelTag, flowNewsObserver);
    // Each observer is removed with the same action and key it was registered with in setupList.
    EventEye.unRegisterObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenario, negativeFeedbackObserver);
    EventEye.unRegisterObserver("ACTION_ON_LABELSWITCH_CHANGED", scenario, labelSwitchObserver);
  }

  @Override public void onOfflineModeChanged(boolean offMode) {

  }

  /**
   * initiate data
   */
  private void initData() {
    // A null list means a fresh start read from the arguments; a non-null list was put there by
    // restoreState.
    if (newsList == null) {
      this.newsList = new ArrayList<>();

      Bundle bundle = getArguments();
      if (bundle != null) {
        searchType = bundle.getInt("tab_search_type");
        if(searchType == 2) {
          pageSize = 2;
        }
      }
    } else {
      restoredFromState = true;
      // Repeated here because pageSize is not part of the saved state and reverts to 3 on
      // recreation.
      if (searchType == 2) {
        pageSize = 2;
      }
    }

    channelTag = "SearchResultFragment" + searchType;
    // keyword may still be null at this point; resetWithKeyword later passes the current one
    // through setKeywords.
    adapter = new SearchResultListAdapter(getActivity(), newsList, channelTag, keyword, getActivity());

    layoutManager = new LinearLayoutManager(getActivity());
  }

  /**
   * find views
   */
  private void bindViews(ViewGroup rootView) {
    recyclerView = (IRecyclerView) rootView.findViewById(R.id.search_list);
  }

  private void setupList() {
    setupPadding();

    recyclerView.setLayoutManager(layoutManager);
    // With no item animator, inserts and removals take effect without animation.
    recyclerView.setItemAnimator(null);

    recyclerView.setPullCallBackListener(this);

    recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
      @Override public void onChildViewAttachedToWindow(View view) {
        // Subtracting the header count turns the adapter position into an index into newsList;
        // headers, footers and indexes out of range are skipped.
        int position = recyclerView.getChildAdapterPosition(view) - recyclerView.getHeaderViewsCount();
        if(!(view instanceof IListViewHeader) && !(view instanceof IListViewFooter)
            && position >=0 && position < newsList.size()) {
          FlowNewsinfo flowNewsinfo = newsList.get(position);
          if(flowNewsinfo == null) return;
          // Counts each attach, so a row scrolled out and back in is counted and reported again.
          flowNewsinfo.displayCount++;
          AnalysisProxy.reportNewsShown(flowNewsinfo, null, null);
        }
      }

      @Override public void onChildViewDetachedFromWindow(View view) {

      }
    });
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        // Loads the next page once fewer than 3 items lie past the last visible one, e.g. 20 items
        // without the footer and last visible position 18 give 2.
        int totalItemCount = recyclerView.getAdapter().getItemCount()
            - recyclerView.getFooterViewsCount();
        int lastItem = recyclerView.getLastVisiblePosition();
        if (totalItemCount - lastItem < 3) {
          recyclerView.startLoadMore();
        }
      }
    });

    recyclerView.setViewVisibilityChangedListener(visibilityListener);

    // register change listener
    EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", channelTag,
        flowNewsObserver);
    // Registered here, after initData has set channelTag, and removed again in onDestroy.
    EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenario, negativeFeedbackObserver);
    EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", scenario, labelSwitchObserver);
  }

  /**
   * setup adapter
   */
  private void bindAdapter() {
    recyclerView.setAdapter(adapter);
    // A fresh fragment keeps the list hidden until showEmptyState makes it visible after the first
    // response.
    recyclerView.setVisibility(restoredFromState ? View.VISIBLE : View.INVISIBLE);
    if (restoredFromState) {
      if (newsList.size() > 0) {
        recyclerView.showListView();
      } else {
        recyclerView.showEmptyView();
      }
    }
  }

  /**
   * Fetches the current pageIndex with the stored searchTime; the start time is both the stored
   * marker and the callback's request id.
   */
  @Override public void onPullDown() {
    pullDownRequestTime = System.currentTimeMillis();

    XZDataAgent.search(scenario, keyword, pageIndex,
        pageSize, channelId, typeId, searchTime, new IRequestCallback.IRequestCallbackAdapter(
            pullDownRequestTime) {

          // With no JSON, code stays -1 and time stays empty; the code feeds the status chosen in
          // onSuccess.
          @Override public Object parseResponse(long reqID, JSONObject responseJson) {
            String time = "";
            int code = -1;
            if (responseJson != null) {
              time = responseJson.optString("search_time");
              code = responseJson.optInt("code");
            }

            SearchFlowNews data = new SearchFlowNews();
            data.flowNews = FlowNews.parse(responseJson, scenario);
            data.searchTime = time;
            data.code = code;

            return data;
          }

          @Override public void onSuccess(long reqID, Result data) {
            // Once the activity is gone or finishing, the response is dropped without touching the
            // list.
            if (getActivity() == null || getActivity().isFinishing()) {
              return;
            }

            // Only the response to the latest pull-down is applied; one from an earlier pull-down
            // no longer matches.
            if (reqID == pullDownRequestTime) {
              SearchFlowNews searchData = (SearchFlowNews) data.getData();
              // An empty "search_time" keeps the previous value.
              if (!TextUtils.isEmpty(searchData.searchTime)) {
                searchTime = searchData.searchTime;
              }

              pullDownResponse.refreshMode = 1;
              pullDownResponse.items = searchData.flowNews.newsBlocks;
              // Codes 200 and 102 give status 1, every other code status 2; onFailure uses 1 for
              // code 102 and 3 otherwise.
              pullDownResponse.status =
                  (searchData.code == 200 || searchData.code == 102) ? 1 : 2;
              recyclerView.completeLoad(1, pullDownResponse);
            }
          }

          @Override
          public void onFailure(long reqID, int errCode, JSONObject responseJson, String msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
              return;
            }

            if (reqID == pullDownRequestTime) {

              int code = -1;

              if (responseJson != null) {
                code = responseJson.optInt("code");
              }

              pullDownResponse.refreshMode = 1;
              pullDownResponse.items = null;
              pullDownResponse.status = code == 102 ? 1 : 3;
              recyclerView.completeLoad(1, pullDownResponse);
            }
          }
        });
  }

  /**
   * Same request as onPullDown but with its own timestamp and runnable, so a pending pull-down and
   * pull-up do not cancel each other's responses; the runnable appends instead of prepending.
   */
  @Override public void onPullUp() {
    pullUpRequestTime = System.currentTimeMillis();
    XZDataAgent.search(scenario, keyword, pageIndex,
        pageSize, channelId, typeId, searchTime, new IRequestCallback.IRequestCallbackAdapter(
            pullUpRequestTime) {
          @Override public Object parseResponse(long reqID, JSONObject responseJson) {
            String time = "";
            int code = -1;
            if (responseJson != null) {
              time = responseJson.optString("search_time");
              code = responseJson.optInt("code");
            }

            SearchFlowNews data = new SearchFlowNews();
            data.flowNews = FlowNews.parse(responseJson, scenario);
            data.searchTime = time;
            data.code = code;

            return data;
          }

          @Override public void onSuccess(long reqID, Result data) {
            if (getActivity() == null || getActivity().isFinishing()) {
              return;
            }

            if (reqID == pullUpRequestTime) {

              SearchFlowNews searchData = (SearchFlowNews) data.getData();
              if (!TextUtils.isEmpty(searchData.searchTime)) {
                searchTime = searchData.searchTime;
              }

              pullUpResponse.refreshMode = 2;
              pullUpResponse.items = searchData.flowNews.newsBlocks;
              pullUpResponse.status =
                  (searchData.code == 200 || searchData.code == 102) ? 1 : 2;
              recyclerView.completeLoad(2, pullUpResponse);
            }
          }

          @Override
          public void onFailure(long reqID, int errCode, JSONObject responseJson, String msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
              return;
            }

            if (reqID == pullUpRequestTime) {

              int code = -1;
              if (responseJson != null) {
                code = responseJson.optInt("code");
              }

              pullUpResponse.refreshMode = 2;
              pullUpResponse.items = null;
              pullUpResponse.status = code == 102 ? 1 : 3;
              recyclerView.completeLoad(2, pullUpResponse);
            }
          }
        });
  }

  /**
   * Applies one response: merges items into newsList, updates the empty view and the pull
   * switches, and logs an analytics event.
   */
  private class PullResponseRunnable implements Runnable {

    /**
     * 1 for pull-down, any other value is handled as pull-up.
     */
    int refreshMode;
    ArrayList<FlowNewsinfo> items = null;
    int status;

    @Override public void run() {
      int count = 0;

      if (items != null) {
        count = items.size();
      }

      // A pull-down puts new items at the front and redraws everything; a pull-up appends and
      // inserts only the new range.
      if (refreshMode == 1) {
        if (count > 0) {
          pageIndex++;
          newsList.addAll(0, items);
          adapter.notifyDataSetChanged();
        }
      } else {
        // PULL_UP
        if (count > 0) {
          pageIndex++;
          newsList.addAll(items);
          // The new range starts where the old list ended, e.g. 6 rows plus 3 new gives size 9 and
          // start 6.
          int positionStart = newsList.size() - items.size();
          adapter.insertItemRange(recyclerView, positionStart, items.size());
        }
      }

      showEmptyState(status);

      // Status 1 with no items means there is nothing more to load, so pull-up is turned off;
      // status 1 with items turns every pull mode back on, and statuses 2 and 3 leave the switches
      // unchanged.
      if (status == 1) {
        if (count == 0) {
          recyclerView.setPullUpEnabled(false);
          recyclerView.setAutoPullUpEnabled(false);
          recyclerView.finishLoadMore();
        } else {
          recyclerView.setPulldownEnabled(true);
          recyclerView.setPullUpEnabled(true);
          recyclerView.setAutoPullUpEnabled(true);
          recyclerView.sendMessage(3, 3002, View.VISIBLE);
        }
      }

      recyclerView.sendMessage(3, 3001, "");

      // The event depends only on whether items arrived, not on the status, so a status-2 response
      // with items counts as success.
      AnalysisProxy.onEvent(getActivity(),
          items != null && items.size() > 0 ? "search_request_success"
              : "search_request_fail");

      // Clears the reference so the runnable does not hold the page until the next response.
      items = null;
    }
  }

  /**
   * Makes the list visible and picks what to show: with rows, the empty view is cleared; with no
   * rows, the message depends on network availability and on the status.
   */
  private void showEmptyState(int errorState) {
    // show empty view if it had became empty.
    recyclerView.setVisibility(View.VISIBLE);
    if (newsList.size() == 0) {
      // no connected view or empty view
      if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
        // Recorded only in this branch, with the list empty and the network up; onSearchResumed
        // reads it.
        this.errorState = errorState;

        if (errorState == 1) {
          // no result
          recyclerView.sendMessage(2, 4002, R.string.no_result,
              R.drawable.lib_listview_emptyer_nodata);
          // With no results, the pull listener is removed so no further pulls are sent for this
          // keyword; resetWithKeyword sets it again.
          recyclerView.setPullCallBackListener(null);
        } else {
          // loading fail tips
          recyclerView.sendMessage(2, 4002, R.string.network_out_time,
              R.drawable.lib_listview_emptyer_nodata);
          // After a failed load the listener is kept, so the user can pull to retry.
          recyclerView.setPullCallBackListener(this);
        }
      } else {
        // no network
        recyclerView.sendMessage(2, 4002, R.string.network_out_time,
            R.drawable.lib_listview_network_error);
        recyclerView.setPullCallBackListener(this);
      }
    } else {
      recyclerView.sendMessage(2, 4003);
    }
  }

  /**
   * Prepares for a new keyword without fetching anything; search() starts the fetch.
   */
  @Override public void resetWithKeyword(String key) {
    // View work runs only once initData has created the list; the paging fields below are reset in
    // every case.
    if (newsList != null) {
      recyclerView.finishLoadMore();
      newsList.clear();
      adapter.setKeywords(key);
      adapter.notifyDataSetChanged();
      layoutManager.scrollToPositionWithOffset(0, 0);
      recyclerView.setPullCallBackListener(this);
      recyclerView.setPulldownEnabled(true);
      recyclerView.setPullUpEnabled(true);
      recyclerView.setAutoPullUpEnabled(true);
      // Clears the empty view and hides the list, matching the look of a fresh fragment before its
      // first response.
      recyclerView.sendMessage(2, 4003);
      recyclerView.setVisibility(View.INVISIBLE);
    }

    // Back to the first page with no searchTime, so the next request starts the new search from
    // scratch.
    errorState = 0;
    pageIndex = 1;
    searchTime = "";
    keyword = key;
  }

  /**
   * Stores the keyword even before the view exists; the refresh is only requested once
   * recyclerView has been created.
   */
  @Override public void search(String key) {
    keyword = key;

    if (recyclerView != null) {
      recyclerView.autoRefresh(0L);
    }
  }

  /**
   * Refreshes on return only when a keyword exists and nothing is shown; errorState is only set
   * from statuses 1, 2 and 3, so in practice this retries after a status-3 failure or after a
   * reset to 0.
   */
  @Override public void onSearchResumed() {
    if (!TextUtils.isEmpty(keyword) && newsList != null && newsList.size() == 0 && errorState != 1
        && errorState != 2) {
      recyclerView.autoRefresh(0L);
    }
  }

  private void setupPadding() {
    getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
  }

  /**
   * Saved state of the fragment, stored through {@link IssueTransactionTooLargeException}.
   */
  static final class ISaveState implements Parcelable {

    /**
     * Snapshot of keyword, type, list and paging fields; pageSize, scenario and channelTag are not
     * included and are rebuilt from the code and searchType.
     */
    public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
      @Override public ISaveState createFromParcel(Parcel source) {
        return new ISaveState(source);
      }

      @Override public ISaveState[] newArray(int size) {
        return new ISaveState[size];
      }
    };

    private ArrayList<FlowNewsinfo> newsList;

    private String keyword;
    private int searchType;
    private int pageIndex = 1;

    private String searchTime = "";

    private long pullDownRequestTime;
    private long pullUpRequestTime;

    private int errorState;

    ISaveState() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or the values shift into
     * the wrong fields.
     */
    protected ISaveState(Parcel in) {
      searchType = in.readInt();
      newsList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
      keyword = in.readString();
      pageIndex = in.readInt();
      searchTime = in.readString();
      pullDownRequestTime = in.readLong();
      pullUpRequestTime = in.readLong();
      errorState = in.readInt();
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel out, int flags) {
      out.writeInt(searchType);
      out.writeTypedList(newsList);
      out.writeString(keyword);
      out.writeInt(pageIndex);
      out.writeString(searchTime);
      out.writeLong(pullDownRequestTime);
      out.writeLong(pullUpRequestTime);
      out.writeInt(errorState);
    }
  }

  @Override protected void onRestoreState(Bundle savedState) {
    super.onRestoreState(savedState);
    restoreState(savedState);
  }

  protected void restoreState(Bundle savedState) {
    // The "scenario" key holds the generated state name from saveState, not the scenario field.
    final String stateName = savedState.getString("scenario");
    ISaveState state = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedState, stateName);
    // When no state is found under that name, the current field values stay as they are.
    if (state != null) {
      this.searchType = state.searchType;
      this.newsList = state.newsList;
      this.keyword = state.keyword;
      this.pageIndex = state.pageIndex;
      this.searchTime = state.searchTime;
      this.pullDownRequestTime = state.pullDownRequestTime;
      this.pullUpRequestTime = state.pullUpRequestTime;
      this.errorState = state.errorState;
    }
  }

  @Override protected void onSaveState(Bundle outState) {
    super.onSaveState(outState);
    saveState(outState);
  }

  /**
   * The list is handed over by reference, not copied into the state object.
   */
  protected void saveState(Bundle outState) {
    ISaveState state = new ISaveState();
    state.searchType = this.searchType;
    state.newsList = this.newsList;
    state.keyword = this.keyword;
    state.pageIndex = this.pageIndex;
    state.searchTime = this.searchTime;
    state.pullDownRequestTime = this.pullDownRequestTime;
    state.pullUpRequestTime = this.pullUpRequestTime;
    state.errorState = this.errorState;

    // Keyword, search type and this instance's hashCode go into the name, so separate instances
    // with the same keyword get different names.
    String name = "search_" +
        Base64Code.encode("w=" + keyword + "&t=" + searchType + "&hash=" + hashCode());
    outState.putString("scenario", name);
    // Only the name is put into the bundle; the state object itself goes to
    // IssueTransactionTooLargeException under that name, where restoreState fetches it.
    IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, name, state);
  }

  /**
   * Plain Handler subclass with nothing overridden; it just gives post() a thread to run on.
   */
  private static class IHandler extends Handler {
  }

  /**
   * Carries the parsed FlowNews together with the response's code and search_time from
   * parseResponse to onSuccess through Result.getData.
   */
  private static class SearchFlowNews {
    public int code;
    public String searchTime;
    public FlowNews flowNews;
  }
}
