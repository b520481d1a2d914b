/*
 * Hosts the circle module's main screen: a two-page pager, an attention-circle list and a
 * my-circle list, with a tab strip and a publish button. onCreateView builds the view, tabs and
 * event registrations once and caches the root layout, and onDestroy undoes those registrations.
 * The page listener and onResume keep currentPosition in step and refresh the visible child. Other
 * modules reach it through the string keys of invoke, which may store a pending page that the next
 * onResume applies. A login-state notification rebuilds the tabs, and timed refresh requests are
 * forwarded to whichever child page is showing.
 */
package com.module.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.module.arouter.IModule;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.controller.LoginController;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.widget.IViewPager;
import com.module.base.widget.ScrollerRelativeLayout;
import com.module.circle.home.ui.CircleAttentionCircleFragment;
import com.module.circle.home.ui.CircleBaseFragment;
import com.module.circle.home.ui.CircleHotCircleFragment;
import com.module.circle.home.ui.CircleMyCircleFragment;
import com.module.circle.home.ui.ICircleAutoPullDown;

import java.util.Observable;
import java.util.Observer;

@Route(path = "/circle/main")
public class CircleFragment extends BaseFragment implements EventEye.IObserver,IModule,ICircleAutoPullDown {

    private static final String tag = "CircleFragment";

    /**
     * Index into fragments of the page that is showing; it starts at 1, so the first build shows
     * the CircleMyCircleFragment page.
     */
    private int currentPosition = 1;
    /**
     * -1 means no page switch is waiting; any other value is applied and cleared by the next
     * onResume that finds the pager built.
     */
    private int pendingPosition = -1;

    private IViewPager viewPager;
    private OriginPagerSlidingTabStrip tabStrip;
    private ImageView publishButton;
    private ScrollerRelativeLayout rootLayout;
    private Observer loginObserver;
    private IRefreshListener refreshListener;
    private Fragment[] fragments;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Timestamp of the last refresh that passed the 500 ms throttle in onFragmentRefresh; 0 lets
     * the first call through.
     */
    private long lastRefreshTime = 0L;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the activity does not implement IRefreshListener, so every
        // use checks it first.
        if(getActivity() instanceof IRefreshListener){
            refreshListener = (IRefreshListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout is cached, so a second onCreateView returns the same view and does
        // not repeat view setup, tab creation or the registrations that onDestroy removes.
        if (rootLayout == null) {
            rootLayout = (ScrollerRelativeLayout) inflater.inflate(R.layout.cirlce_tab_circle, container, false);

            initViews();
            initTabs();

            registerListeners();
        }
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        if (loginObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginObserver);
        }
        EventEye.unRegisterObserver("CIRCLE_CREATING_CIRCLE",tag,this);
        EventEye.unRegisterObserver("ACTION_CIRCLE_CHOOSE_TAB",tag,this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 切换到 setWillShowPage 指定的页签
        if(-1 != pendingPosition) {
            if (viewPager != null) {
                viewPager.setCurrentItem(pendingPosition);
                pendingPosition = -1;
            }
        }
        // Reads fragments without a null check, so this relies on onCreateView having run initTabs
        // before the first resume.
        if( fragments[currentPosition] instanceof CircleMyCircleFragment ){
            ((CircleMyCircleFragment) fragments[currentPosition]).refreshAfterJoin();
        }else if(fragments[currentPosition]instanceof CircleAttentionCircleFragment){
            ((CircleAttentionCircleFragment) fragments[currentPosition]).refreshIfNeeded();
        }
    }

    private void initViews() {
        viewPager = (IViewPager) rootLayout.findViewById(R.id.circle_fragment_vp);
        tabStrip = (OriginPagerSlidingTabStrip) rootLayout.findViewById(R.id.pager_tab_strip);
        publishButton = rootLayout.findViewById(R.id.circle_public_post);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in are sent to login and the click ends there; nothing
                // is reported or opened.
                if (!CircleUserUtil.isLoggedIn()) {
                    LoginController.startLogin(getActivity());
                    return;
                }
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Create_circle_input_click");
                // Opens the post screen with an empty tag string.
                CircleController.openPostWithTagFromFragment(CircleFragment.this,"",true);
            }
        });

        StatusBarUtil.addStatusBarHeight(tabStrip, 2);
    }

    /**
     * 初始化TAB
     */
    private void initTabs() {
        // Titles and fragments are parallel arrays, so index 0 is the attention-circle page and
        // index 1 the my-circle page.
        String[] titles = new String[]{getString(R.string.circle_home_tab_attention_circle),getString(R.string.circle_find_foucs_more)};
        fragments = new Fragment[]{new CircleAttentionCircleFragment(),new CircleMyCircleFragment()};
        viewPager.setAdapter(new CirclePagerAdapter(getFragmentManager(), titles, fragments));
        // initTabs also runs on every login change, so the old page listener is removed first;
        // otherwise each rebuild would add one more listener and the selection logic would run
        // several times.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Saving the index here is what lets onResume, onHiddenChanged and
                // getCurrentFragment find the visible child.
                currentPosition = position;
                // 圈子Page选中上报埋点
                String pageId ;
                // Position 0 reports one event id and any other position reports the second.
                if(0 == position) {
                    pageId = "My_circle_tab_click";
                } else {
                    pageId = "Pop_circle_tab_click";
                }
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(),pageId);
                // The cast assumes every page extends CircleBaseFragment; the scroll hook is
                // called only when the newly selected page already has data.
                if (((CircleBaseFragment) fragments[position]).hasData()) {
                    onListScrollChanged(false);
                }
                if (refreshListener != null) {
                    refreshListener.onListScrollChanged(false);
                }
                if( fragments[position] instanceof CircleMyCircleFragment){
                    ((CircleMyCircleFragment) fragments[position]).refreshAfterJoin();
                }else if(fragments[position] instanceof CircleAttentionCircleFragment){
                    ((CircleAttentionCircleFragment) fragments[position]).refreshIfNeeded();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.ITabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Positions below zero are ignored before indexing the array.
                if (position < 0 || position > fragments.length) {
                    return;
                }
                Fragment fragment = fragments[position];
                if (fragment instanceof CircleMyCircleFragment) {
                    ((CircleMyCircleFragment) fragment).scrollToTop();
                } else if (fragment instanceof CircleHotCircleFragment) {
                    ((CircleHotCircleFragment) fragment).smoothScrollToHead();
                }
            }
        });

        // Restores the saved page after a rebuild, so a login change keeps the user on the same
        // tab.
        viewPager.setCurrentItem(currentPosition);
        tabStrip.setViewPager(viewPager);
    }

    private void onLoginStateChanged(Observable o, Object arg) {
        // Both arguments are ignored; any login-state notification recreates the child fragments
        // and the adapter.
        initTabs();
    }

    private void registerListeners() {
        loginObserver = (o, arg) -> onLoginStateChanged(o, arg);
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginObserver);
        EventEye.registerObserver("CIRCLE_CREATING_CIRCLE",tag,this);
        EventEye.registerObserver("ACTION_CIRCLE_CHOOSE_TAB",tag,this);
        // The cast requires the hosting activity to implement IScrollProgressListener, or setup
        // fails here.
        rootLayout.setProgressListener((ScrollerRelativeLayout.IScrollProgressListener) getActivity());
    }

    public void setPendingPosition(int position) {
        pendingPosition = position;
    }

    @Override
    public void onUpdate(String event, EventEye.CustomObservable observable, Bundle bundle) {
        // Events that arrive while the activity is gone or finishing are dropped.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        if ("CIRCLE_CREATING_CIRCLE".equals(event)) {
            CircleController.openMyCircles((Context) getActivity());
        }else if ("ACTION_CIRCLE_CHOOSE_TAB".equals(event)) {
            if(getActivity() == null || getActivity().isFinishing()){
                log.i("MainHomeActivity is finish !!!");
                return;
            }
            // A tab is selected only when the bundle carries target_position, which is passed
            // straight to the pager.
            if(bundle != null && bundle.containsKey("target_position")) {
                selectTab(bundle.getInt("target_position"));
            }
        }
    }

    private void selectTab(int postion){
        // Before the view is built there is no pager, and the request is silently ignored.
        if(null!=viewPager){
            viewPager.setCurrentItem(postion);
        }
    }

    @Override
    public void onFragmentRefresh(String source) {
        // 500ms 内的重复刷新请求直接忽略
        long currentTimeMillis = System.currentTimeMillis();
        // Calls less than 500 ms apart are dropped; with a last refresh at 1000 ms, a call at 1300
        // returns here and one at 1600 goes on.
        if (currentTimeMillis - lastRefreshTime < 500){
            return ;
        }
        // The time is stored before the network check, so a call that then stops for having no
        // network still blocks another call within the next 500 ms.
        lastRefreshTime = currentTimeMillis;
        if(NetworkUtil.getNetworkType(getContext()) == 0){
            return;
        }
        if(viewPager != null && viewPager.getAdapter()!=null) {
            // The adapter is asked for the fragment at the pager's current item, and the request
            // is passed on only if that page implements ICircleAutoPullDown.
            Fragment fragment = ((CirclePagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
            if(fragment instanceof ICircleAutoPullDown){
                ((ICircleAutoPullDown)fragment).onFragmentRefresh(source);
            }
        }

    }

    public void reportHomeCircleClick(){
        // 首页切换为圈子Tab上报埋点
        AnalysisProxy.onEvent(getContext(),"Home_circle_click");
    }

    public void refreshFromButton(String id){
        // The id is not used; every button refresh goes through the same throttled path with the
        // source "button".
        this.onFragmentRefresh("button");
    }

    public boolean isListScrolling(){
        // Reports false until the view has been created.
        if (rootLayout == null){
            return false;
        }
        return rootLayout.isScrolling();
    }

    /**
     * 滑动
     */
    public boolean onListScrollChanged(boolean isDownDirection){
        // Returns false unconditionally, so the onListScrollChanged key of invoke always answers
        // false.
        return false;
    }

    public void scrollToDefault(){
        if (rootLayout == null){
            return;
        }
        rootLayout.scrollToDefault();
    }

    public void onSkinChanged() {
    }

    @Override
    public Object invoke(String key, Object... object) {
        try {
            // Only the isListScrolling and onListScrollChanged keys return a value; the others,
            // and unknown keys, return null.
            if("onModuleTabChecked".equals(key)){
                reportHomeCircleClick();
            }else if("onModuleTabClicked".equals(key)){
                refreshFromButton((String) object[0]);
            }else if("isListScrolling".equals(key)){
                return isListScrolling();
            }else if("onListScrollChanged".equals(key)){
                return onListScrollChanged((boolean)object[0]);
            }else if("onScrollToDefault".equals(key)){
                scrollToDefault();
            }else if("onSkinChanged".equals(key)){
                onSkinChanged();
            }else if("setWillShowPage".equals(key)){
                setPendingPosition((int) object[0]);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state on to the visible child only after the tabs exist.
        if (fragments != null && currentPosition < fragments.length) {
            fragments[currentPosition].onHiddenChanged(hidden);
        }
    }

    public Fragment getCurrentFragment(){
        // Throws if called before onCreateView has filled fragments.
        return fragments[currentPosition];
    }
}
