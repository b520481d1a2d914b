/*
 * Hosts a configurable web page inside a channel fragment: it reads launch options from its
 * arguments, builds and tunes a WebView, then loads the requested URL. A WebViewClient sends
 * deep-link, store and custom-scheme links to other screens and records load errors so a bundled
 * error page can be shown. A WebChromeClient drives the progress bar and the image file chooser,
 * whose pending callback is later answered in onActivityResult. A main-thread Handler, which is
 * also given to the JavaScript bridge, carries UI commands, JavaScript callbacks and a
 * location-wait flow. That flow shares the locating state with onResumeRefresh and the EventEye
 * observers. releaseResources tears all of this down in a fixed order.
 */
package com.module.news;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.location.LocationManager;
import com.module.arouter.IModule;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.common.CommonUtil;
import com.module.base.common.PermissionUtil;
import com.module.base.common.WebAppInterface;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.deeplink.DeepLinkify;
import com.module.base.router.controller.IntegrationContract;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.detail.presenter.WebPresenter;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.service.InitiateTask;

import java.io.File;

/**
 * Registered under a router path so it can be opened by path; it also receives EventEye events and
 * exposes an IModule entry point.
 */
@Route(path = "/news/h5_page")
public class H5Fragment extends ChannelFragment implements EventEye.IObserver, IModule {

    /**
     * The hash code makes the tag differ per instance, so two open pages register and unregister
     * their observers separately.
     */
    private final String observerTag = "H5Fragment" + this.hashCode();
    /**
     * Launch mode read from the arguments; configureView, registerObservers, initViews and link
     * handling branch on specific values of it.
     */
    private int fromType = 0;
    /**
     * Request code shared by openFileChooser and onActivityResult to recognise the chooser's
     * result.
     */
    private static final int FILECHOOSER_RESULTCODE = 1001; // 表单的结果回调
    private boolean autoAdaptive = true;
    private String title;
    /**
     * Pending file-chooser callback from onShowFileChooser; it is answered once and then cleared
     * in handleFileChooserResult.
     */
    private ValueCallback<Uri[]> fileUploadCallbackAboveL;
    private ValueCallback<Uri> fileUploadCallback;
    protected ProgressBar progressBar;
    /**
     * Last URL loaded or followed; message 10009 reloads it when retrying after an error.
     */
    protected String currentUrl;
    private String url;
    private String extraClass;
    private int position;
    /**
     * With extraClass and position, set only from the launch intent; releaseResources uses them to
     * report the item as read.
     */
    private FlowNewsinfo newsInfo;
    //等待定位结果中
    private boolean locating = false;
    /**
     * Wall-clock start of the current location wait; onUpdate uses it to size the delay before the
     * result dialog.
     */
    private long locateStartTime;
    private RelativeLayout topBar;
    private TextView titleView;
    /**
     * Guards showErrorPage so the error page is loaded at most once until a different page starts.
     */
    public boolean errorPageShown = false;

    /**
     * H5 webview 通用页面
     * data 打开webView的参数
     */
    public static H5Fragment newInstance(Intent data) {
        // The intent is nested under "data" and extra_from is set to 102; parseArguments finds no
        // "url" at the top level for that value and falls through to read everything from the
        // nested intent.
        H5Fragment h5Fragment = new H5Fragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        bundle.putInt("extra_from", 102);
        h5Fragment.setArguments(bundle);
        return h5Fragment;
    }
    /**
     * Returns the cached contentView built in inflateLayout instead of whatever the superclass
     * returns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // The view is built only once; if the fragment's view is created again, the existing
        // contentView is reused and the arguments are not parsed again.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.setting_common_web, container, false);
            // Views, observers and the first load depend on parsed arguments; if no usable URL is
            // found, the hosting activity is closed instead.
            if(parseArguments()) {
                initViews(contentView);
                registerObservers();
                configureView();
            }
            else {
                getActivity().finish();
            }

        }
        // Flagged even when the view was already built, so the base class always sees the view as
        // ready.
        setFragmentViewCreated(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected void onResumeRefresh() {
        // Only acts while a location wait is running, for example after the user left to change
        // permissions and returned.
        if(locating) {
            // Cancels the pending timeout so the wait can be restarted from now.
            handler.removeMessages(MSG_UPDATE_POSITION_DIALOG);
            boolean hasCoarseLocationPer = PermissionUtil.hasPermission(BaseMainApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean hasFineLocationPer = PermissionUtil.hasPermission(BaseMainApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION);
            // Both coarse and fine permission are needed; with both, a fresh request gets 20
            // seconds before the result dialog, otherwise the dialog is shown at once.
            if(hasCoarseLocationPer && hasFineLocationPer) {
                LocationManager.getInstance().startRequest(BaseMainApplication.getInstance(), true);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION_DIALOG, 20000);
            }
            else {
                handler.sendEmptyMessage(MSG_UPDATE_POSITION_DIALOG);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void releaseResources() {

        // The read flag is set on the shared item and broadcast with its class and position so a
        // list can update that row.
        if (newsInfo != null && !TextUtils.isEmpty(extraClass)) {
            newsInfo.ifread = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", extraClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }

        if (webAppInterface != null) {
            webAppInterface.onDestroy();
        }
        // The WebView is detached from its parent and stopped before destroy(), with JavaScript
        // turned off and its content and child views cleared first.
        if (webView != null) {
            webView.setVisibility(View.GONE);

            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();

            webView.getSettings().setJavaScriptEnabled(false);

            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        }
        // Both location dialogs are dismissed and dropped so they are not left showing after the
        // page closes.
        DialogFactory.dismiss(loadingDialog);
        loadingDialog = null;
        DialogFactory.dismiss(confirmDialog);
        confirmDialog = null;


        // Drops every pending message, including delayed location timeouts that would otherwise
        // reach a destroyed WebView.
        handler.removeCallbacksAndMessages(null);

        // All three events are unregistered, even though the two location events are only
        // registered when fromType is 8.
        EventEye.unRegisterObserver("ACTION_LOCATE_COUNTRY_CHANGED", observerTag, this);
        EventEye.unRegisterObserver("ACTION_LOCATION_CHANGED", observerTag, this);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", observerTag, this);
        // Broadcast on every close so other components can react to the web page going away.
        EventEye.notifyObservers("ACTION_ON_COMMON_WEB_CLOSE", null, null);

    }

    /**
     * Returns false when there are no arguments, or when no URL is found and the mode is not 9; in
     * those cases no fields are changed.
     */
    private boolean parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        String title = null;
        String url = null;
        boolean hideTopBar = false;
        boolean hideBack = false;
        boolean hideProgressBar = false;
        boolean autoAdaptive = true;
        FlowNewsinfo info = null;
        String express_class = null;
        int express_position = 0;
        int from = bundle.getInt("extra_from");
        // For these modes the options are first read straight from the argument bundle.
        if (from == 100 || from == 101 || from == 102 || from == 9) {
            title = bundle.getString("title");
            url = bundle.getString("url");
            hideTopBar = bundle.getBoolean("hideTopBar");
            hideBack = bundle.getBoolean("hideBack");
            // hideProgressBar defaults to hideTopBar, so hiding the top bar also hides the
            // progress bar unless the caller says otherwise.
            hideProgressBar = bundle.getBoolean("hideProgressBar", hideTopBar);
            autoAdaptive = bundle.getBoolean("auto_adaptive", true);
            scenarioId = bundle.getString("scenarioId");
        }

        // With no top-level URL, every option, including the mode, is read again from the nested
        // "data" intent. Example: newInstance gives mode 102 and no "url", so this branch replaces
        // the mode with the intent's extra_from, or 0 if it is absent.
        if (TextUtils.isEmpty(url)) {
            Intent dataIntent = bundle.getParcelable("data");
            if (dataIntent != null) {
                from = dataIntent.getIntExtra("extra_from", 0);
                title = dataIntent.getStringExtra("title");
                url = dataIntent.getStringExtra("url");
                hideTopBar = dataIntent.getBooleanExtra("hideTopBar", false);
                hideBack = dataIntent.getBooleanExtra("hideBack", false);
                hideProgressBar = dataIntent.getBooleanExtra("hideProgressBar", hideTopBar);
                autoAdaptive = dataIntent.getBooleanExtra("auto_adaptive", true);
                scenarioId = dataIntent.getStringExtra("scenarioId");
                // The list-item extras are only available on this path; a caller that passes a
                // top-level URL gets no read-state report.
                Bundle b = dataIntent.getExtras();
                if (b != null) {
                    info = b.getParcelable("extra_flownewsinfo");
                    express_class = b.getString("extra_class");
                    express_position = b.getInt("extra_position");
                }

            }
        }

        // Mode 9 is the only mode accepted with an empty URL; configureView then loads nothing.
        if (TextUtils.isEmpty(url) && from != 9) {
            return false;
        }

        // Fields are assigned only after validation, so a rejected call leaves the previous
        // settings in place.
        fromType = from;
        this.title = title;
        this.url = url;
        this.hideTopBar = hideTopBar;
        this.hideBack = hideBack;
        this.hideProgressBar = hideProgressBar;
        this.autoAdaptive = autoAdaptive;
        this.newsInfo = info;
        this.position = express_position;
        this.extraClass = express_class;

        return true;
    }

    /**
     * Requires parseArguments to have run, since the visibility flags and fromType are read here.
     */
    protected void initViews(ViewGroup contentView) {
        topBar = (RelativeLayout) contentView.findViewById(R.id.common_top_bar);
        titleView = (TextView) topBar.findViewById(R.id.title);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

        topBar.setVisibility(hideTopBar ? View.GONE : View.VISIBLE);
        topBar.findViewById(R.id.back).setVisibility(hideBack ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(hideProgressBar ? View.GONE : View.VISIBLE);
        webView = (WebView) contentView.findViewById(R.id.webView);
        // The bridge gets the Handler, so page JavaScript calling the "Android" object can post
        // messages that handleMessage processes on the main thread.
        webAppInterface = new WebAppInterface(getActivity(), handler);
        webView.addJavascriptInterface(webAppInterface, "Android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Allows remote debugging of every WebView in the process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");  //设置字符编码
        webSettings.setDomStorageEnabled(true); //设置可以使用localStorage
        // The app cache is limited to 2 × 1024 × 1024 = 2,097,152 bytes and stored in a private
        // app directory.
        webSettings.setAppCacheMaxSize(2 * 1024 * 1024);//设置应用缓存最大尺寸
        File file = BaseMainApplication.getInstance().getDir("cacheAgreementPage", Context.MODE_PRIVATE);
        String cacheDirPath = file.getPath(); //应用缓存路径
        webSettings.setAppCachePath(cacheDirPath);                                               //设置应用缓存路径
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setAppCacheEnabled(true);  //设置可以使用应用缓存
        webSettings.setSupportZoom(true);  //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true); //设置出现缩放工具
        webSettings.setBlockNetworkImage(false);
        // Fixes text scaling at 100%, so the system font size setting does not change page text
        // size.
        webSettings.setTextZoom(100);   //禁止用户在WebView中改变文字大小
        webSettings.setUseWideViewPort(true);
        // Starts without overview mode; configureView turns it on when autoAdaptive is set.
        webSettings.setLoadWithOverviewMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Link handling is tried in order: custom app scheme, store web URL, "market" scheme, then
        // the app's own deep-link scheme; the first match handles the link and the page does not
        // load it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Handed to whatever app handles this scheme; the result of startActivity is not
                // caught here.
                if (!TextUtils.isEmpty(url) && url.startsWith("whatsapp://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                } else if (!TextUtils.isEmpty(url) && url.contains("https://play.google.com/store/")) {
                    CommonUtil.openMarket(getActivity(), url);
                    return true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith("market")) {
                    CommonUtil.openMarket(getActivity(), url);
                    // In mode 4 the web screen also closes after the store is opened.
                    if(fromType == 4){
                        // 跳转应用商店后关闭当前页面
                        getActivity().finish();
                    }
                    return true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith(getString(com.module.base.R.string.scheme_deeplink))) {
                    Uri uri = Uri.parse(url);
                    if(uri != null) {

                        String page = uri.getQueryParameter("page");
                        String contentId = uri.getQueryParameter("contentid");
                        String linktype = uri.getQueryParameter("linktype");
                        String circleId = uri.getQueryParameter("circleId");
                        String postId  = uri.getQueryParameter("postId");

                        final int CIRCLE_CHAT = 2;//圈子聊天
                        final int NEWS_DETAIL = 1;//文章详情
                        int pageType = -1;

                        // A circle or post id wins over a content id. Example:
                        // circleId=7&contentid=9 opens the circle chat (type 2); contentid=9 alone
                        // opens the article (type 1); neither leaves -1 and the link falls through
                        // to normal loading.
                        if(!TextUtils.isEmpty(circleId) || !TextUtils.isEmpty(postId)) {
                            pageType = CIRCLE_CHAT;
                        } else if(!TextUtils.isEmpty(contentId)) {
                            pageType = NEWS_DETAIL;
                        }
                        if (pageType != -1) {

                            DeepLinkInfo info = new DeepLinkInfo();
                            info.page = page;
                            info.type = pageType;
                            info.contentId = contentId;
                            // linktype is parsed as hexadecimal; when it is missing the type
                            // defaults to 2.
                            info.linkType = !TextUtils.isEmpty(linktype) ? FlowNewsinfo.Parser.parseHexInt(linktype) : 2;
                            info.circleId = circleId;
                            info.postId = postId;
                            DeepLinkify.open(info, getActivity());
                            return true;
                        }
                    }
                }

                // The link is recorded before loading so a later retry reloads the page the user
                // asked for.
                currentUrl = url;
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                int interactType = 0;
                if (hitTestResult != null) {
                    interactType = hitTestResult.getType();
                }
                // A known hit-test type means the navigation came from user interaction on page
                // content, so the URL is loaded into this same view; an unknown type leaves the
                // decision to the default client.
                if (interactType != WebView.HitTestResult.UNKNOWN_TYPE) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, which then ends in onReceivedError or
                // a blank page.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only marks the failure; onPageFinished decides whether to show the error page or
                // report to the listener.
                hasLoadError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!hideProgressBar) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Reset for every page except the error page itself, so a later failure on a new
                // page can show the error page again.
                if (!"file:///android_asset/error.html".equals(url)) {
                    errorPageShown = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on every finish, even when hideProgressBar is false and onProgressChanged
                // has not yet reached 100.
                progressBar.setVisibility(View.GONE);
                // The listener is one-shot: it receives the result of the first finished page and
                // is then cleared, and the error page is not shown in that case.
                if (loadResultListener != null) {
                    if (!hasLoadError) {
                        loadResultListener.onLoadSuccess();
                    } else {
                        loadResultListener.onLoadFailed();
                    }
                    loadResultListener = null;
                } else if (hasLoadError || !NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                    showErrorPage();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Passes history updates on to a hook that subclasses can override.
                onUpdateVisitedHistory(view, url, isReload);
            }

        });


        //web view file upload
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!hideProgressBar) {
                    // Example: 45 shows the bar at 45; 100 hides it.
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogFactory.createLog().i("Alex " + "onJsAlert......");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogFactory.createLog().i("Alex " + "onJsConfirm......");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                LogFactory.createLog().i("Alex " + "onJsPrompt......");
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                LogFactory.createLog().i("Alex " + "onJsBeforeUnload......");
                return super.onJsBeforeUnload(view, url, message, result);
            }


            //Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Returning true makes this fragment responsible for the callback;
                // onActivityResult answers it once the chooser returns.
                fileUploadCallbackAboveL = filePathCallback;
                H5Fragment.this.openFileChooser();
                return true;
            }
        });
        // Links the WebView cannot display are handed to another app by MyWebViewDownLoadListener.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
         /*对状态栏高度进行处理*/
        if(fromType == 101){
            // In mode 101 the layout is extended by the status bar height.
            StatusBarUtil.addStatusBarHeight(contentView, 3);
        }

    }


    /**
     * Location events are only observed in mode 8; the login event is observed in every mode.
     */
    private void registerObservers() {
        if (fromType == 8) {
            EventEye.registerObserver("ACTION_LOCATE_COUNTRY_CHANGED", observerTag, H5Fragment.this);
            EventEye.registerObserver("ACTION_LOCATION_CHANGED", observerTag, H5Fragment.this);
        }
        EventEye.registerObserver("ACTION_AFTER_LOGIN", observerTag, H5Fragment.this);
    }

    /**
     * Also used by reloadWithIntent, so it must work on views already built; it ends by loading
     * the URL, so all settings are applied first.
     */
    private void configureView() {
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }

        if (fromType == 2 || fromType == 3) {
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
        } else if (fromType == 1) {
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            // Mode 1 sends a fixed mobile browser user-agent that includes the device model.
            String userAgent = "Mozilla/5.0 (Linux; Android 7.0; " + Build.MODEL + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0"
                    + " Chrome/55.0.2883.91 Mobile Safari/537.36";
            webSettings.setUserAgentString(userAgent);
        } else if (fromType == 5) {
            // In mode 5 the first page finish sends an analytics event on success and does nothing
            // on failure.
            setLoadResultListener(new WebPresenter.IWebViewLoadResult() {
                @Override
                public void onLoadSuccess() {
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "serivce_loading_success");
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }

        // Turns on overview mode, so wide pages start zoomed out to fit the screen width.
        if (autoAdaptive) {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }

        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }


    /**
     * The listener is cleared after the next onPageFinished, so it must be set before each load it
     * should observe.
     */
    public void setLoadResultListener(WebPresenter.IWebViewLoadResult listener) {
        this.loadResultListener = listener;
    }

    /**
     * Does nothing when the error page is already showing; the flag is reset by onPageStarted for
     * any other URL.
     */
    public void showErrorPage() {
        if (!errorPageShown) {
            errorPageShown = true;
            webView.loadUrl("file:///android_asset/error.html");
        }
    }

    public void loadUrl(String url) {
        // Clears the previous load's error so onPageFinished judges only this load.
        hasLoadError = false;
        webView.loadUrl(url);
        currentUrl = url;
    }


    /**
     * Returns false when the entry just behind the current one, or the first entry when going back
     * would reach it, is about:blank. Example: index 2 with entry 1 at about:blank gives false;
     * index 2 with entry 0 at about:blank also gives false; otherwise the WebView decides.
     */
    public boolean canGoBackInHistory() {
        int currentIndex = webView.copyBackForwardList().getCurrentIndex();
        if (currentIndex - 1 >= 0) {
            WebHistoryItem historyItem = webView.copyBackForwardList().getItemAtIndex(currentIndex - 1);
            if (historyItem != null
                    && "about:blank".equals(historyItem.getOriginalUrl())) {
                return false;
            }
            if (currentIndex - 1 == 1) {
                historyItem = webView.copyBackForwardList().getItemAtIndex(0);
                if (historyItem != null
                        && "about:blank".equals(historyItem.getOriginalUrl())) {
                    return false;
                }
            }
        }
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void back(View view) {
        getActivity().finish();
    }


    private void openFileChooser() {
        try {
            // Opens a chooser for one openable image; a failure to start it is only logged.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent
                    .createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The arguments are replaced by a bundle holding only the intent, so with no extra_from the
     * mode, URL and options all come from the intent; views are not rebuilt and the new URL is
     * loaded into the existing WebView.
     */
    public void reloadWithIntent(Intent intent) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("data", intent);
        setArguments(arguments);
        if(parseArguments()) {
            configureView();
        }
    }


    /**
     * Returns true when the press was used: on the bundled error page it closes the activity,
     * otherwise it steps back in history.
     */
    public boolean handleBackPress() {
        if (webView != null
                && webView.canGoBack()) {
            if ("file:///android_asset/error.html".equals(webView.getUrl())) {
                getActivity().finish();
            } else {
                webView.goBack();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded to the integration contract first when integration is enabled,
        // whatever the request code.
        if(CommonUtil.isIntegrationEnabled()) {
            IntegrationContract.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Ignored when no chooser callback is pending, for example after it was already
            // answered.
            if (null == fileUploadCallback && null == fileUploadCallbackAboveL) return;
            // A cancelled chooser or missing intent gives a null result.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (fileUploadCallbackAboveL != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(result);
                fileUploadCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // The pending callback is always answered, with null when the user cancelled, and then
        // cleared so it is never answered twice.
        if (requestCode == FILECHOOSER_RESULTCODE && fileUploadCallbackAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData; when the intent also carries a data URI,
                // that single URI replaces the array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            fileUploadCallbackAboveL.onReceiveValue(results);
            fileUploadCallbackAboveL = null;
            return;
        }
    }

    @Override
    public void onUpdate(String event, EventEye.CustomObservable observable, Bundle message) {
        if ("ACTION_LOCATE_COUNTRY_CHANGED".equals(event)) {
            if (locating) {
                handler.sendEmptyMessage(MSG_UPDATE_POSITION_DIALOG);
            }
        } else if ("ACTION_LOCATION_CHANGED".equals(event)) {
            // Only a false "data" flag while waiting schedules the result. The delay is the time
            // since the wait began, clamped to 3–15 seconds. Example: 1,000 ms gives 3,000 ms;
            // 20,000 ms gives 15,000 ms.
            if (locating && message != null && !message.getBoolean("data")) {
                long elapsed = Math.abs(System.currentTimeMillis() - locateStartTime);
                elapsed = Math.min(elapsed, 15000);
                elapsed = Math.max(elapsed, 3000);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION_DIALOG, elapsed);
            }
        } else if ("ACTION_AFTER_LOGIN".equals(event)) {
            // After a login, the page's onH5Resume JavaScript function is called through the
            // handler.
            handler.sendEmptyMessage(MSG_UPDATE_TOPIC_LIST);
        }
    }

    @Override
    public Object invoke(String methodName, Object... args) {
        return null;
    }


    /**
     * Web view download listener, if the file can't be handle by web view
     * will be pass to here
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // The URL is given to any app that handles ACTION_VIEW; NEW_TASK is set on the intent,
            // and a missing handler is logged instead of crashing.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Empty hook called from doUpdateVisitedHistory for subclasses to override.
     */
    protected void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }


    protected ViewGroup contentView;
    private static final int MSG_UPDATE_POSITION_DIALOG = 10007;
    private static final int MSG_UPDATE_TOPIC_LIST = 10005;
    private static final int MSG_CLEAR_WEB_CACHE = 10008;

    private ConfirmDialog confirmDialog;
    private LoadingDialog loadingDialog;

    /**
     * Runs on the main thread so WebView and dialog calls are made from the UI thread; messages
     * that arrive after the activity has gone are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }

            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 10000:
                    if (topBar != null) {
                        topBar.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10001:
                    getActivity().finish();
                    break;
                case 10002:
                    ToastUtils.showShort(BaseMainApplication.getInstance(), getResources().getString(R.string.photo_save_success));
                    break;
                case 10003:
                    ToastUtils.showShort(BaseMainApplication.getInstance(), getResources().getString(R.string.photo_save_fail));
                    break;
                case 10004:
                    // msg.obj is written inside a JavaScript string literal and passed to the
                    // page's shareSuccess function.
                    webView.loadUrl("javascript:shareSuccess(\"" + msg.obj + "\")");
                    break;
                case MSG_UPDATE_TOPIC_LIST:
                    webView.loadUrl("javascript:onH5Resume()");
                    break;
                // Starts a location wait: it records the start, replaces any open dialog with a
                // cancelable loading dialog, and requests a location when both permissions are
                // held.
                case 10006: {
                    locating = true;
                    locateStartTime = System.currentTimeMillis();
                    handler.removeMessages(MSG_UPDATE_POSITION_DIALOG);
                    DialogFactory.dismiss(loadingDialog);
                    loadingDialog = null;
                    DialogFactory.dismiss(confirmDialog);
                    confirmDialog = null;

                    loadingDialog = new LoadingDialog(getActivity()) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            setCancelable(true);
                            setCanceledOnTouchOutside(false);
                            setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the loading dialog ends the wait at once by
                                    // showing the result.
                                    handler.sendEmptyMessage(MSG_UPDATE_POSITION_DIALOG);
                                }
                            });
                        }
                    };
                    loadingDialog.setTextResId(R.string.position_loading);
                    loadingDialog.show();
                    InitiateTask.getInstance().scheduleLocate(false);
                    boolean hasCoarseLocationPer = PermissionUtil.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                    boolean hasFineLocationPer = PermissionUtil.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    if (hasCoarseLocationPer && hasFineLocationPer) {
                        LocationManager.getInstance().startRequest(BaseMainApplication.getInstance(), true);
                    }

                    handler.removeMessages(MSG_UPDATE_POSITION_DIALOG);
                    // msg.obj must carry an Integer; 1 gives a 25-second timeout and anything else
                    // 15 seconds.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION_DIALOG, (int) msg.obj == 1 ? 25000 : 15000);
                    break;
                }
                case MSG_UPDATE_POSITION_DIALOG: {

                    // Ends the wait in every case before deciding what to show.
                    locating = false;
                    locateStartTime = 0L;

                    DialogFactory.dismiss(loadingDialog);
                    loadingDialog = null;
                    DialogFactory.dismiss(confirmDialog);
                    confirmDialog = null;

                    // 已获得定位国家时直接刷新H5页面
                    String zodiacDomain = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "locate_country");
                    String zodiacResultFlag = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "locate_method");
                    // When a country is stored and the stored method is "1", the page is told to
                    // resume instead of showing the dialog.
                    if (!TextUtils.isEmpty(zodiacDomain) && "1".equals(zodiacResultFlag)) {
                        webView.loadUrl("javascript:onH5Resume()");
                        break;
                    }
                    confirmDialog = new ConfirmDialog(getActivity()) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            setCanceledOnTouchOutside(false);
                            // The dialog cannot be dismissed by back or outside touch; confirm
                            // closes the activity, cancel only closes the dialog.
                            setCancelable(false);
                        }
                    };
                    confirmDialog.setContentLayout(R.layout.position_dialog);
                    confirmDialog.setClickListener(new ConfirmDialog.IConfirmDialogClickListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            DialogFactory.dismiss(confirmDialog);
                            getActivity().finish();
                        }

                        @Override
                        public void onCancel(ConfirmDialog dialog) {
                            DialogFactory.dismiss(confirmDialog);
                        }
                    });
                    confirmDialog.show();
                    break;
                }
                case MSG_CLEAR_WEB_CACHE:
                    // Clears both the disk cache and the history, so canGoBack is false
                    // afterwards.
                    webView.clearCache(true);
                    webView.clearHistory();
                    break;
                case 10009:
                    // Retry: from the error page with history, the error flag is cleared and the
                    // failed page is revisited; otherwise currentUrl is loaded again.
                    if ("file:///android_asset/error.html".equals(webView.getUrl())
                            && webView.canGoBack()) {
                        hasLoadError = false;
                        webView.goBack();
                    } else {
                        webView.loadUrl(currentUrl);
                    }
                    break;
            }
        }
    };


    /**
     * Read by onPageFinished and cleared after one use.
     */
    private WebPresenter.IWebViewLoadResult loadResultListener;
    private WebAppInterface webAppInterface;
    /**
     * Remains non-null after releaseResources destroys it, so code run after release must not use
     * it.
     */
    protected WebView webView;
    private WebSettings webSettings;

    private boolean hideTopBar;
    private boolean hideBack;
    private boolean hideProgressBar;


    /**
     * Set by onReceivedError and cleared by loadUrl and the 10009 retry; onPageFinished reads it.
     */
    private boolean hasLoadError = false;


}
