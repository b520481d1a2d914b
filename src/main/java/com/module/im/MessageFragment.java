/*
 * Routed fragment for the message module, showing a chats tab and a contacts tab in a ViewPager
 * with a tab strip, two prompt badges and a logged-out panel. onCreateView builds the view tree
 * once and caches it, running initData, bindViews, initListeners and setupPager in that order. It
 * observes three EventEye events, registered during view creation and removed in onDestroy. The
 * login event rebuilds the chat data layer and both pages. invoke lets the host module drive the
 * fragment through string actions.
 */
package com.module.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.module.arouter.IModule;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.controller.LoginController;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.router.AccountRouter;
import com.module.base.router.view.CircleView;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.util.CircleCoreUtil;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.circle.repository.IMDataRepository;
import com.module.im.message.MessageFragmentAdapter;
import com.module.im.message.contact.ContactFragment;
import com.module.im.message.contact.data.remote.NewFriendServerSource;
import com.module.im.message.im.IMFragment;

import java.util.ArrayList;

@Route(path = "/im/main")
public class MessageFragment extends NewsBaseFragment implements EventEye.IObserver, IModule {

    /**
     * Sends the analytics event when the host reports that this module's tab was checked.
     */
    public void reportMessageClick() {
        // 首页   	消息模块点击	Home_message_click
        AnalysisProxy.onEvent(getContext(), "Home_message_click");
    }

    @Override
    public String getListReportScenario() {
        return "0x0822ff";
    }

    @Override
    public void onOfflineModeChanged(boolean b) {

    }

    @Override
    public Object invoke(String action, Object... objects) {

        try {
            //  页面切换时调用
            if ("onModuleTabChecked".equals(action)) {
                reportMessageClick();
            }
            //  强制子模块切换tab
            else if ("onModuleTabClicked".equals(action)) {
                // Expects a String as the first argument. A wrong type or a missing argument
                // throws, the catch below prints it, and null is returned.
                String str = (String) objects[0];
                onModuleTabClicked(str);
            }
            //  当列表页面是否正在拖动
            else if ("isListScrolling".equals(action)) {
                return isListScrolling();
            }
            // 列表拖动回调
            else if ("onListScrollChanged".equals(action)) {
                return onListScrollChanged((boolean) objects[0]);
            }
            //  子模块回到默认状态
            else if ("onScrollToDefault".equals(action)) {
                onScrollToDefault();
            }
            // 切换皮肤
            else if ("onSkinChanged".equals(action)) {
                onSkinChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onModuleTabClicked(String str) {

    }

    /**
     * Always returns false, whatever the argument.
     */
    public boolean onListScrollChanged(boolean scrolled) {
        return false;
    }

    public boolean isListScrolling() {
        return false;
    }

    public void onScrollToDefault() {

    }

    public void onSkinChanged() {

    }


    /**
     * No overrides. Created with the no-argument constructor, so it uses the Looper of the thread
     * that builds the fragment, and it only delays the new-friend load.
     */
    private static class IHandler extends Handler {

    }

    IHandler handler = new IHandler();

    private View rootView;

    private OriginPagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    private TextView newMessagePrompt;

    private TextView newFriendPrompt;

    private LinearLayout loginOutLayout;

    private ArrayList<String> titles;

    private ArrayList<BaseFragment> fragments;

    private MessageFragmentAdapter adapter;

    private CircleView.RecommendPersonFragment recommendFragment;

    /**
     * Remembered page index, reapplied whenever an adapter is (re)built.
     */
    private int selectedPage = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When the view is recreated, the cached tree is returned without rerunning setup, so
        // listeners and fragments are not created twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.im_tab_message, container, false);
            // initData must precede setupPager because the adapter needs titles and fragments.
            // bindViews must precede initListeners because the listener goes on tabStrip.
            initData();
            bindViews(rootView);
            initListeners();
            setupPager();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed load posted in setupPager. Observers are removed under the
        // same event names and key used when registering.
        handler.removeCallbacksAndMessages(null);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", "MessageFragment", this);
        EventEye.unRegisterObserver("ACTION_GET_NEW_FRIEND", "MessageFragment", this);
        EventEye.unRegisterObserver("ACTION_GROUP_CREATE", "MessageFragment", this);
    }

    private void initData() {


        //初始化fragment
        titles = new ArrayList(2);
        titles.add(getResources().getString(R.string.my_msg));
        titles.add(getResources().getString(R.string.message_tab_contact));
        fragments = new ArrayList(2);
        // Looks up existing fragments under their tab title as the tag, and creates new ones only
        // when none is found.
        IMFragment imFragment = (IMFragment) getFragmentManager().findFragmentByTag(titles.get(0));
        if (imFragment == null) {
            imFragment = new IMFragment();
        }
        ContactFragment contactFragment = (ContactFragment) getFragmentManager().findFragmentByTag(titles.get(1));
        if (contactFragment == null) {
            contactFragment = new ContactFragment();
        }
        fragments.add(imFragment);
        fragments.add(contactFragment);
    }

    private void bindViews(View view) {
        tabStrip = (OriginPagerSlidingTabStrip) view.findViewById(R.id.message_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.message_viewpager);
        newMessagePrompt = (TextView) view.findViewById(R.id.new_message_prompt);
        newFriendPrompt = (TextView) view.findViewById(R.id.new_friend_prompt);

        StatusBarUtil.addStatusBarHeight(tabStrip, 2);
        StatusBarUtil.addStatusBarHeight(rootView.findViewById(R.id.message_prompt), 2);
    }

    private void initListeners() {
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                // Every time the contacts page at index 1 is selected, its data is refreshed. The
                // cast holds because initData and onUpdate both put a ContactFragment second.
                if (selectedPage == 1) {
                    ((ContactFragment) fragments.get(1)).refreshData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        EventEye.registerObserver("ACTION_AFTER_LOGIN", "MessageFragment", this);
        EventEye.registerObserver("ACTION_GET_NEW_FRIEND", "MessageFragment", this);
        EventEye.registerObserver("ACTION_GROUP_CREATE", "MessageFragment", this);
    }

    private void setupPager() {
        adapter = new MessageFragmentAdapter(getFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(selectedPage);
        adjustPromptMargins();

        // The new-friend request is delayed by 1000 ms, and onDestroy cancels it if it is still
        // pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewFriendServerSource.loadNewFriends();
            }
        }, 1000);
        CircleCoreUtil.reportEvent();//资料上报
        // -1 means there is no login result, so the user home page is never opened from here.
        updateLoginState(-1);
    }

    @Override
    public void onUpdate(final String eventName, EventEye.CustomObservable target, Bundle data) {
        if ("ACTION_AFTER_LOGIN".equals(eventName)) {
            // After login, releases the old use case and initializes a new one for the current
            // user id. It then replaces both pages with fresh instances and a new adapter and
            // restores the selected page.
            IMSessionsUseCase.getInstance(BaseMainApplication.getInstance()).release();
            IMSessionsUseCase.init(new IMDataRepository(BaseMainApplication.getInstance(), CircleUserUtil.getUserId()));
            fragments.clear();
            fragments.add(new IMFragment());
            fragments.add(new ContactFragment());
            adapter = new MessageFragmentAdapter(getFragmentManager(), titles, fragments);
            viewPager.setAdapter(adapter);
            tabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(selectedPage);

            Intent intent = ThirdLoginManager.getPlayLoadIntent(data);
            // Parses a login result only when the event bundle carries a payload intent, and
            // otherwise uses -1.
            updateLoginState(intent != null ? LoginController.parseLoginResult(intent) : -1);
        } else if ("ACTION_GET_NEW_FRIEND".equals(eventName)) {
            if (data != null) {
                // Shows the badge for any count above 0 and hides it for 0 or less. A null bundle
                // leaves the badge unchanged.
                long num = data.getLong("data");
                newFriendPrompt.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            }
        } else if ("ACTION_GROUP_CREATE".equals(eventName)) {
            // Creating a group switches to the first, chats, tab.
            viewPager.setCurrentItem(0);
        }
    }

    private void adjustPromptMargins() {
        // Both tab views are needed to place the two badges.
        if (tabStrip.getTabsContainer().getChildCount() < 2) {
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int offset = DensityUtils.dp2px(getContext(), 2.0F);
        int dot = DensityUtils.dp2px(getContext(), 7.0F);
        TextView t = (TextView) tabStrip.getTabsContainer().getChildAt(0);
        float tv = t.getPaint().measureText((String) t.getText());
        int dd = DensityUtils.dp2px(getContext(), 67.0F);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) newMessagePrompt.getLayoutParams();
        // The badges sit at fixed offsets converted from dp: 67 for messages, 142 for friends,
        // both 7 from the top.
        layoutParams.leftMargin = dd;
        layoutParams.topMargin = dot;
        newMessagePrompt.setLayoutParams(layoutParams);
        t = (TextView) tabStrip.getTabsContainer().getChildAt(1);
        tv = t.getPaint().measureText((String) t.getText());

        dd = DensityUtils.dp2px(getContext(), 142.0F);
        layoutParams = (FrameLayout.LayoutParams) newFriendPrompt.getLayoutParams();
        layoutParams.leftMargin = dd;
        layoutParams.topMargin = dot;
        newFriendPrompt.setLayoutParams(layoutParams);
    }

    private void updateLoginState(int status) {
        // When logged in, hides the logged-out panel if it is showing. If status is 1 and the
        // recommend fragment holds a user, that user's home page is opened.
        if (CircleUserUtil.isLoggedIn()) {
            if (loginOutLayout != null) {
                if (loginOutLayout.getVisibility() == View.VISIBLE) {
                    loginOutLayout.setVisibility(View.GONE);
                }
                if (recommendFragment != null && recommendFragment.getUser() != null) {
                    CircleView.User user = recommendFragment.getUser();
                    if (status == 1) {
                        AccountRouter.openUserHome(getActivity(), user.getUserId(), user.getName(), user.getAvatar());
                    }
                }
            }
            CircleCoreUtil.reportEvent();
        } else {
            // A ViewStub can be inflated only once, so the panel and its recommend fragment are
            // created only while loginOutLayout is null.
            if (loginOutLayout == null) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.login_out_view_stub);
                View inflated = viewStub.inflate();
                loginOutLayout = (LinearLayout) inflated;
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction tractioin = fm.beginTransaction();
                recommendFragment = CircleView.createRecommendPersonFragment();
                // The factory may return null, and then the panel is shown without
                // recommendations.
                if (recommendFragment != null) {
                    tractioin.replace(R.id.circle_friend_rec_fl, recommendFragment);
                    // Allowing state loss lets the commit go through even after the activity has
                    // saved its state.
                    tractioin.commitAllowingStateLoss();
                }
            }
            loginOutLayout.setVisibility(View.VISIBLE);
        }
    }

}
