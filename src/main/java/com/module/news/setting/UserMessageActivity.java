/*
 * Shows a message center whose ViewPager holds one page: a pull-to-refresh list of comment and
 * circle messages loaded asynchronously through CommentMessageManager. onCreate reports the
 * push-open event, then runs initView before initData, because initData attaches adapters to the
 * views that initView finds. Tapping an item routes by item_type either to a circle or post detail
 * screen, or to a CommentInteractionFragment that slides up in an overlay container. Closing that
 * fragment pops the back stack and refreshes the list if a read state changed. The back key and
 * onNewIntent close an open fragment first, and onDestroy may clear unread counts and open the
 * main page.
 */
package com.module.news.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.MessageController;
import com.module.base.message2.CommentMessageAdapter;
import com.module.base.message2.CommentMessageManager;
import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.BaseMessageObj;
import com.module.base.message2.model.CommentLikeMessage;
import com.module.base.message2.model.CommentMessage;
import com.module.base.message2.model.CommentReplyMessage;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.push.gcm.MessageHelper;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushCirclePostCommentReply;
import com.module.base.push.gcm.model.PushPost;
import com.module.base.router.CircleRouter;
import com.module.base.router.CommonRouter;
import com.module.base.setting.adapter.MessageAdapter;
import com.module.base.skin.SkinHelper;
import com.module.base.user.biz.adapter.UserCenterBaseAdapter;
import com.module.base.user.biz.model.UserBizBase;
import com.module.base.widget.listview.IListView;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.comment.CommentInteractionFragment;
import com.module.news.push.PushNewsDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered under a router path so other modules can open it by path. It implements IReplyClose
 * so the comment fragment can report back when it closes.
 */
@Route(path = "/news/user_message")
public class UserMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, IReplyClose {

    /**
     * Shown in com_interaction_container and found again by its class-name tag. The back key and
     * onNewIntent check whether it is visible.
     */
    private CommentInteractionFragment mCommentInteractionFragment;
    private TextView title_tv;
    private ImageButton title_left_btn;
    private ViewPager viewPager;
    /**
     * Lives inside the inflated page view, not the activity layout, and renders commentMessageList
     * through commentMessageAdapter.
     */
    private IListView commentListView = null;
    private View comment_listView_parent;
    private FrameLayout commentInteractionContainer;
    /**
     * Never attached to a view in this class. Its sliding view is disabled while the comment
     * fragment is open and enabled again when the fragment closes.
     */
    private SlidingLayout slidingLayout;
    /**
     * Reset to 0 in onNewIntent; with a single pager page, 0 is the only valid index.
     */
    private int selectedIndex = 0;
    /**
     * Bundle key under which the tapped comment is handed to a newly added
     * CommentInteractionFragment.
     */
    public static final String EXTRA_COMMENT_ID = "news_comment";

    /**
     * The adapter is given this exact instance in initData, so loaders change it in place and then
     * notify the adapter. Assigning a new list here would disconnect it from the adapter.
     */
    private final List<BaseObj> commentMessageList = new ArrayList<>();
    private CommentMessageAdapter commentMessageAdapter;

    private ArrayList<UserBizBase> newsInfoList = null;
    private UserCenterBaseAdapter baseAdapter = null;
    private int notificationPageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_message);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.head), 2);

        Intent extra = getIntent();
        String messageType = extra.getStringExtra("message_type");
        String commentId = extra.getStringExtra("comment_id");

        // Reporting happens before any views are built. Only "comment_reply" takes the reply
        // branch, so a missing or other message_type is logged as a like open.
        reportCommentPushOpened(messageType, commentId);

        initView();
        initData();

    }

    private void initView() {

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.app_message_center);
        title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
        title_left_btn.setImageResource(R.drawable.header_back_selector);
        if (title_left_btn != null) {
            title_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Inflated without a parent so it can be passed to MessageAdapter as a standalone page
        // view.
        comment_listView_parent = LayoutInflater.from(this).inflate(R.layout.news_comment_listview_parent, null);

        commentListView = (IListView) comment_listView_parent.findViewById(R.id.comment_listView);
        // Sends the list a message carrying the user_message_empty_text string and the
        // user_message_empty_img drawable.
        commentListView.sendMessage(2, 4002,
                R.string.user_message_empty_text, R.drawable.user_message_empty_img);


        commentInteractionContainer = (FrameLayout) findViewById(R.id.com_interaction_container);

        slidingLayout = new SlidingLayout(this);
    }

    private void initData() {

        // The titles and views arrays must stay the same length; one entry each gives the pager
        // exactly one page.
        String[] titles = {getResources().getString(R.string.myself_comments)};
        View[] views = {comment_listView_parent};

        MessageAdapter adapter = new MessageAdapter(titles, views);
        viewPager.setAdapter(adapter);

        final PushNewsDao pushNewsDao = new PushNewsDao(this);
        // Marks stored push news as read each time the screen is set up.
        pushNewsDao.updateReadState();

        commentMessageAdapter = new CommentMessageAdapter(this);
        commentMessageAdapter.setCommentMessages(commentMessageList);
        commentListView.setAdapter(commentMessageAdapter);
        commentListView.setOnItemClickListener(this);
        commentListView.setPullCallBackListener(new IPullCallBacks.IPullCallBackListener() {
            @Override
            public void onPullDown() {

                // Starts the asynchronous reload and then stops the pull indicator at once,
                // without waiting for the load to finish.
                UserMessageActivity.this.onMessageListChanged();
                commentListView.stopPullLoading(1, null);
            }

            @Override
            public void onPullUp() {

            }
        });

        // Triggering a pull-down in code performs the first load through onPullDown.
        commentListView.startPullDownLoading();
    }

    /**
     * Loads every stored message, sorts it by the natural order of BaseMessageObj, and replaces
     * the list contents. For example, 3 results clear the list, add 3 sorted entries and notify
     * the adapter. An empty result leaves the current list and adapter untouched.
     */
    private void onMessageListChanged() {
        CommentMessageManager.loadAllMessages(getApplicationContext(), new IAsyncCallback<BaseMessageObj>() {
            @Override
            public void onResult(ArrayList<BaseMessageObj> messages) {
                if (messages.size() > 0) {
                    commentMessageList.clear();
                    Collections.sort(messages);
                    commentMessageList.addAll(messages);
                    commentMessageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the comment list are handled, and only when it has data.
        if (parent == commentListView) {
            if (commentMessageList.size() == 0) {
                return;
            }
            // Converts a list row to a data index by subtracting header rows. With one header, row
            // 1 maps to index 0; the header row gives -1, which the range check rejects.
            position = position - commentListView.getHeaderViewsCount();
            if (position >= 0 && position < commentMessageList.size()) {
                BaseObj message = (BaseObj) commentMessageList.get(position);
                // Each item_type code is cast to the class its handler expects, so a code must
                // always arrive with that class. Codes other than the four listed do nothing.
                if (message.item_type == 203) {
                    handleCircleMessageItemClick((PushCircle) message);
                } else if (message.item_type == 201) {
                    handleCommentMessageItemClick((CommentMessage) message);
                } else if (message.item_type == 205) {
                    handleCirPostMessageItemClick((PushPost)message);
                } else if (message.item_type == 206) {
                    handlePostCommentReplyClick((PushCirclePostCommentReply)message);
                }
            }
        }
    }

    private void handleCircleMessageItemClick(PushCircle message) {
        if (message == null) {
            return;
        } else {
            // A circle message with cCode 505 opens from a full CirCircleModel: the cached one if
            // present, otherwise one fetched through ServiceDispatcher and cached on success.
            // Other codes open the circle by id alone.
            if (message.cCode == 505) {
                CirCircleModel circleModel = CircleUtil.getCachedCircle(message.circleId);
                if (circleModel == null) {
                    ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "getCircleById", message.circleId, new OnDataLoadCallBack<CirCircleModel>() {
                        @Override
                        public void onSuccess(CirCircleModel circleModel) {
                            // The fetch completes later, so the detail screen opens only if a
                            // model arrived and the activity is not finishing.
                            if (circleModel != null && !isFinishing()) {
                                CircleUtil.cacheCircle(circleModel);
                                CircleRouter.openCircleDetail(UserMessageActivity.this, circleModel);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, JSONObject jsonObject, String errorMessage) {

                        }
                    });
                } else {
                    CircleRouter.openCircleDetail(this, circleModel);
                }

            } else {
                CircleRouter.openCircleDetail(this, message.circleId);
            }
        }
    }

    private void handleCirPostMessageItemClick(PushPost message) {
        if (message == null) {
            return;
        } else {
            CircleRouter.openPostDetail(this, null, message.postId);
        }
    }

    private void handleCommentMessageItemClick(CommentMessage message) {
        if (message == null) {
            return;
        } else {
            // An unread message sets the flag that makes onReplyPageColosed redraw the list.
            if (!message.isRead()) {
                commentMessageChanged = true;
            }
        }

        boolean likeMessage = message instanceof CommentLikeMessage;
        if (likeMessage) {
            // A like on a top-level comment opens that comment. A like on a reply, which has a
            // non-empty parentCommentId, opens the parent thread through a new comment object that
            // holds the parent's id and the liked comment's content.
            if (TextUtils.isEmpty(message.getComment().parentCommentId)) {
                openCommentFrament(message.getComment());
            } else {
                NewsDetailComment curObj = new NewsDetailComment();
                curObj.commId = message.getComment().parentCommentId;
                curObj.commContent = message.getComment().commContent;
                openCommentFrament(curObj);
            }
        } else {
            openCommentFrament(message.getComment());
        }
        message.markRead();

        // A reply removes a stored like record keyed by its child comment id; a like saves one
        // keyed by its comment id. Both log a click event with the comment id. Reply is checked
        // first.
        if (message instanceof CommentReplyMessage) {
            CommentMessageManager.removeCommentLike(this, message.getComment().childComment.commId);
            AnalysisProxy.onEvent(this, "message_comment_reply_click", message.getComment().commId);
        } else if (likeMessage) {
            CommentLikeMessage clm = (CommentLikeMessage) message;
            CommentMessageManager.saveCommentLike(this, message.getComment().commId);
            AnalysisProxy.onEvent(this, "message_comment_like_click", message.getComment().commId);
        }

    }

    private void handlePostCommentReplyClick(PushCirclePostCommentReply message) {
        if (message == null) {
            return;
        } else {
            // A readStatus of 0 is flipped to 1, flags the list for redraw and removes the stored
            // comment keyed by the child id. Already-read messages go straight to opening.
            if (message.readStatus == 0) {
                message.readStatus = 1;
                commentMessageChanged = true;
                CommentMessageManager.removeComment(message.comment.childComment.commId);
            }
        }
        openCommentFrament(message.comment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaches the running instance, so any open comment page is closed before the
        // list reloads underneath.
        if (mCommentInteractionFragment != null && mCommentInteractionFragment.isVisible())
            mCommentInteractionFragment.closePage();

        String messageType = intent.getStringExtra("message_type");
        String commentId = intent.getStringExtra("comment_id");

        reportCommentPushOpened(messageType, commentId);
        onMessageListChanged();
        selectedIndex = 0;
        // Returns the pager to its first page with animation.
        viewPager.setCurrentItem(selectedIndex, true);
    }

    private void reportCommentPushOpened(String messageType, String commentId) {
        if ("comment_reply".equals(messageType)) {
            AnalysisProxy.onEvent(this, "push_open_reply", commentId);
        } else {
            AnalysisProxy.onEvent(this, "push_open_like", commentId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on creation.
        MessageHelper.cancelNotifications(getApplicationContext());
    }


    private void showListFooterAllLoadDelayed(final IListView listView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.sendMessage(3, 3001,
                        BaseMainApplication.getInstance().getString(R.string.xlistview_footer_hint_all_no_click));
            }
        }, 6L);
    }

    private void setListPullUpEnable(IListView listView, boolean enabled) {
        listView.setPullUpEnabled(enabled);
        listView.setAutoPullUpEnabled(enabled);
    }


    private boolean commentMessageChanged;

    @Override
    protected void onDestroy() {
        // Only a launch whose "path" extra equals "pathFromUF" clears unread messages and
        // broadcasts NEW_MESSAGE_CLEAR, and this happens before super.onDestroy.
        if (getIntent().hasExtra("path") && "pathFromUF".equals(getIntent().getStringExtra("path"))) {
            MessageController.clearUnreadMessages(getApplicationContext());
            NotificationMgr.notify("NEW_MESSAGE_CLEAR", null);

        }

        super.onDestroy();
        BaseMainApplication application = (BaseMainApplication) getApplication();
        boolean status = application.isMainPageStarted();
        // If the application reports that the main page was never started, it is opened now.
        if (!status) {
            log.d("主页面未启动，跳转到主页面");
            CommonRouter.openMainPage(this);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of back is handled. It closes the comment fragment if visible,
        // otherwise it finishes the activity; either way the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mCommentInteractionFragment != null && mCommentInteractionFragment.isVisible()) {
                mCommentInteractionFragment.closePage();

                return true;
            } else {
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    private void openCommentFrament(NewsDetailComment comment) {
        commentInteractionContainer.setVisibility(View.VISIBLE);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The back-stack entry is what lets hideReplyPage undo this transaction with popBackStack.
        ft.addToBackStack(null);
        ft.setCustomAnimations(R.anim.activity_bottom_up, R.anim.activity_bottom_down, R.anim.activity_bottom_up, R.anim.activity_bottom_down);
        // A fragment found by tag is only shown again. The comment argument is bundled only into a
        // freshly created fragment.
        mCommentInteractionFragment = (CommentInteractionFragment) manager.findFragmentByTag(CommentInteractionFragment.class.getName());
        if (mCommentInteractionFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_COMMENT_ID, comment);
            mCommentInteractionFragment = CommentInteractionFragment.newInstance(bundle);
            ft.add(R.id.com_interaction_container, mCommentInteractionFragment, CommentInteractionFragment.class.getName());
        } else {
            ft.show(mCommentInteractionFragment);
        }
        // commitAllowingStateLoss lets the transaction run even after the state is saved.
        // executePendingTransactions applies it immediately, so the fragment is attached when this
        // method returns.
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        if (slidingLayout != null) {
            // The sliding view is disabled while the comment page is open.
            slidingLayout.getSlidingView().setEnable(false);
        }
    }

    private void hideReplyPage() {
        // Undoes the transaction from openCommentFrament and enables the sliding view again.
        getSupportFragmentManager().popBackStack();
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(true);
        }
    }

    @Override
    public void onReplyPageColosed(NewsDetailComment newsComment) {
        hideReplyPage();
        // Redraws only if a tapped message changed its read state during this session.
        if (commentMessageChanged) {
            commentMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setStatusBar() {
        // 6.0及以上按皮肤切换状态栏图标颜色，4.4及以上设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setTransparentForImageViewInFragment(this, null);
            int mui = getWindow().getDecorView().getSystemUiVisibility();
            if (SkinHelper.isNightMode()) {
                mui = mui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                mui = mui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(mui);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 to 22 the status color comes from the theme background, with 112 passed as
            // the second argument by day and 0 at night.
            int color = SkinHelper.isNightMode() ? R.color.skin_theme_bg_color_night : R.color.skin_theme_bg_color;
            StatusBarUtil.setTransparentForImageViewInFragmentWithColor(this, null, StatusBarUtil.calculateStatusColor(getResources().getColor(color), SkinHelper.isNightMode() ? 0 : 112));
        }
    }


}
