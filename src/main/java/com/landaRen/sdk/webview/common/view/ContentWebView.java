/*
 * Builds a full-screen web page container: a frame holding a navigation bar (close, refresh,
 * forward, back), a loading image and a pooled VideoEnabledWebView placed below the bar. Page
 * lifecycle callbacks from the WebViewClient and the chrome client's progress callback flip the
 * shared isLoading flag, show or hide the loading image, and enable or disable the back and
 * forward buttons. Page finish, page errors and close events are reported through
 * UnityUtils.sendUnityMessage under this view's name. A "fullscreen" value in the URL's win_mode
 * or mode query parameter hides the bar. A static list of share bridges keeps one JS share handler
 * registered while any instance remains, and destroy() undoes that registration.
 */
package com.landaRen.sdk.webview.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvinor.support.basewebview.ProgressCallback;
import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.torvinor.support.basewebview.WebViewChromeClient;
import com.torvinor.support.basewebview.js.JsFactory;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.broswer.JsBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.OnMenuShareBridge;
import com.landaRen.sdk.webview.common.system.software.keyboard.GlobalLayoutListener;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.UnityUtils;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.event.KeyboardDownEvent;
import com.landaRen.sdk.webview.entity.event.KeyboardUpEvent;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.support.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ContentWebView extends FrameLayout {

    /**
     * View ids for the navigation bar's children; RelativeLayout rules such as LEFT_OF and BELOW
     * look siblings up by these ids, so each rule depends on its target keeping its id.
     */
    private final static int LIU_HAI_ID = 2;
    private final static int ID_REFRESH = 1;
    private final static int ID_NEXT = 2;
    private final static int ID_BACK = 3;
    private final static int ID_NAVIGATION_BAR = 4;
    private final String SHARE_BRIDGE_NAME = "onMenuShare";
    /**
     * Shared by every ContentWebView in the process, in creation order; destroy() relies on that
     * order to pick which remaining bridge owns the "onMenuShare" JS name.
     */
    private static final List<OnMenuShareBridge> SHARE_BRIDGES = new ArrayList<>();
    private RelativeLayout webviewParent;
    private ViewGroup mNavigationBar;
    private ImageView mRefresh;
    private ImageView mClose;
    private ImageView mIvNext;
    private ImageView mIvBack;
    /**
     * Loading image, added by setBg before the navigation bar and the WebView, so those two are
     * drawn over it.
     */
    private ImageView mLoading;
    private OnCloseListener closeListener;
    private VideoEnabledWebView webView;
    private WebViewChromeClient webChromeClient;
    /**
     * Set once by setFrame() and never cleared, after which hideNavigationBar(false) can no longer
     * bring the bar back.
     */
    private boolean isSetFramed;
    private OnKeyboardChangedListener keyboardChangedListener;
    /**
     * Key for the static webview registry and the target name of every sendUnityMessage call, so
     * it must match the name the instance was registered under.
     */
    private String name;
    /**
     * True from page start or any progress below 100 until page finish or progress 100; the
     * delayed runnable in openFullScreenMode reads it five seconds later.
     */
    private boolean isLoading;
    private Activity activity;
    private JsBridge jsBridge;
    public OnMenuShareBridge onMenuShareBridge;

    /**
     * Everything is built in the constructor, so the activity must already be set when init()
     * runs; later calls to setActivity only affect code that reads the field afterwards.
     */
    public ContentWebView(Activity context, String webViewName) {
        super(context);
        this.name = webViewName;
        this.activity = context;
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Turns keyboard changes into JS events: the keyboard height in pixels is converted to dip
        // and rounded before KeyboardUpEvent is sent, and hiding sends a KeyboardDownEvent with no
        // size. It is only called once the listener returned by getGlobalLayoutListener has been
        // attached somewhere.
        keyboardChangedListener = new OnKeyboardChangedListener() {
            @Override
            public void onChange(boolean keyboardShown, int height, int windowBottom, int windowTop) {
                if (keyboardShown) {
                    int dip = Math.round(ScreenUtils.px2dip(activity, height));
                    jsBridge.callMiHoYoGameJS(new KeyboardUpEvent(dip));
                } else {
                    jsBridge.callMiHoYoGameJS(new KeyboardDownEvent());
                }
            }
        };
        //内容区域
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        //content
        RelativeLayout content = new RelativeLayout(activity);
        // Content layer is added GONE and empty, so only webviewParent is drawn, above it.
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(contentParams);

        //webviewParent
        webviewParent = new RelativeLayout(activity);
        ViewGroup.LayoutParams webviewParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webviewParent.setLayoutParams(webviewParentParams);
        // setBg must run before the bar and the WebView are added, because it puts the loading
        // image in as the first child of webviewParent.
        setBg(webviewParent);
        //创建导航栏
        mNavigationBar = createNavigationBar();
        webviewParent.addView(mNavigationBar);

        // Each instance creates its own share bridge and registers it under the shared JS name, so
        // the newest instance replaces whatever bridge was registered before.
        onMenuShareBridge = new OnMenuShareBridge(name);
        SHARE_BRIDGES.add(onMenuShareBridge);
        JsFactory.INSTANCE.register(SHARE_BRIDGE_NAME, onMenuShareBridge);

        //创建内置WebView
        webView = createWebView();
        // Added after the navigation bar; its BELOW rule on ID_NAVIGATION_BAR puts it under the
        // bar whenever the bar is visible.
        webviewParent.addView(webView);

        content.setVisibility(View.GONE);
        this.addView(content);
        // Added last so webviewParent is on top of the empty content layer.
        this.addView(webviewParent);
    }

    /**
     * 创建内置WebView
     */
    @SuppressLint("AddJavascriptInterface")
    private VideoEnabledWebView createWebView() {
        // The WebView comes from the WebViewManager pool rather than being created here, and
        // destroy() gives it back through WebViewManager.onDestroy.
        VideoEnabledWebView webView = WebViewManager.getInstance().getWebView(activity);
        // Alpha 0 makes the WebView transparent until a page paints, so webviewParent's background
        // image shows through.
        webView.setBackgroundColor(0x00ffffff);
        WebViewClient webViewClient = getWebViewClient();
        webView.setWebViewClient(webViewClient);
        webChromeClient = getWebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        jsBridge = new JsBridge(activity, webView);
        webView.addJavascriptInterface(jsBridge, "messageHandlers");
        webView.addJavascriptInterface(new com.torvinor.support.basewebview.js.JsBridge(webView), "MiHoYoSDKInvoke");
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        // The rule is added after setLayoutParams, but it changes the same params object, so it
        // still takes effect.
        webViewParams.addRule(RelativeLayout.BELOW, ID_NAVIGATION_BAR);
        return webView;
    }

    /**
     * 创建导航栏
     */
    private ViewGroup createNavigationBar() {
        // Bar padding is 4 top and bottom and 33 on the right, converted by getPx; adaptLiuhai
        // later replaces all four padding values.
        RelativeLayout navBar = new RelativeLayout(getContext().getApplicationContext());
        navBar.setPadding(0, com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 4), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 33), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 4));
        navBar.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/navigation_bg.png"));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 88));
        navBar.setLayoutParams(param);

        //关闭按钮
        RelativeLayout rlClose = createNavCloseView();
        navBar.addView(rlClose);

        //刷新按钮
        RelativeLayout rlRefresh = createNavRefreshView();
        navBar.addView(rlRefresh);

        //前进按钮
        RelativeLayout rlNext = createNavNextView();
        navBar.addView(rlNext);

        //回退按钮
        RelativeLayout rlBack = createNavBackView();
        navBar.addView(rlBack);

        // Starting state before any page loads: back and forward are selected and not clickable,
        // refresh is clickable. The progress callback keeps updating back and forward from then
        // on.
        mIvBack.setSelected(true);
        mIvNext.setSelected(true);
        mRefresh.setSelected(false);
        mIvBack.setClickable(false);
        mIvNext.setClickable(false);
        mRefresh.setClickable(true);
        // Id given last so the WebView's BELOW rule can find the bar.
        navBar.setId(ID_NAVIGATION_BAR);
        return navBar;
    }

    /**
     * 创建关闭按钮
     */
    private RelativeLayout createNavCloseView() {
        RelativeLayout rlClose = new RelativeLayout(getContext().getApplicationContext());
        // Close button area is 109 by 52 units, aligned to the bar's bottom with no horizontal
        // rule, so it sits at the left edge.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 109), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 52));
        rlParams.topMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 1);
        rlParams.bottomMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 15);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlClose.setLayoutParams(rlParams);

        this.mClose = new ImageView(getContext().getApplicationContext());
        this.mClose.setClickable(true);
        Drawable closeSelector = DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/close.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 109), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 52)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/close_selected.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 109), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 52)));
        this.mClose.setImageDrawable(closeSelector);

        RelativeLayout.LayoutParams mBackParams = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 109), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 52));
        mBackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.mClose.setLayoutParams(mBackParams);
        this.mClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only notifies the listener set through setOnCloseListener; it does not
                // destroy the view, and with no listener the tap does nothing.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        rlClose.addView(this.mClose);
        return rlClose;
    }

    /**
     * 创建刷新按钮
     */
    private RelativeLayout createNavRefreshView() {
        RelativeLayout rlRefresh = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams rfParams = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56));
        // Refresh sits at the right edge of the bar; forward is placed left of it by id, and back
        // left of forward, each with a 20-unit right margin as the gap.
        rfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rfParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rfParams.bottomMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 12);
        rlRefresh.setLayoutParams(rfParams);
        rlRefresh.setId(ID_REFRESH);

        this.mRefresh = new ImageView(getContext().getApplicationContext());
        this.mRefresh.setClickable(true);
        Drawable refreshSelector = DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload_selected.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload_unclicked.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)));
        this.mRefresh.setImageDrawable(refreshSelector);

        RelativeLayout.LayoutParams mRefreshParams = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56));
        mRefreshParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mRefresh.setLayoutParams(mRefreshParams);
        this.mRefresh.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload runs whatever the progress state, since refresh stays clickable.
                webView.reload();
            }
        });
        rlRefresh.addView(this.mRefresh);
        return rlRefresh;
    }

    /**
     * 创建前进按钮
     */
    private RelativeLayout createNavNextView() {
        RelativeLayout rlNext = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56));
        nextParams.rightMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 20);

        nextParams.addRule(RelativeLayout.LEFT_OF, ID_REFRESH);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nextParams.bottomMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 12);
        rlNext.setLayoutParams(nextParams);
        rlNext.setId(ID_NEXT);

        this.mIvNext = new ImageView(getContext().getApplicationContext());
        this.mIvNext.setClickable(true);
        Drawable forwardSelector = DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward_selected.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward_unclicked.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)));
        this.mIvNext.setImageDrawable(forwardSelector);

        RelativeLayout.LayoutParams mIvNextParams = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56));
        mIvNextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mIvNext.setLayoutParams(mIvNextParams);
        this.mIvNext.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mIvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The canGoForward check is kept even though the button is made non-clickable when
                // there is no forward history, because that state is only updated on progress
                // callbacks.
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        rlNext.addView(this.mIvNext);
        return rlNext;
    }

    /**
     * 创建后退按钮
     */
    private RelativeLayout createNavBackView() {
        RelativeLayout rlBack = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56));
        backParams.rightMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 20);

        backParams.addRule(RelativeLayout.LEFT_OF, ID_NEXT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backParams.bottomMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 12);
        rlBack.setLayoutParams(backParams);
        rlBack.setId(ID_BACK);

        this.mIvBack = new ImageView(getContext().getApplicationContext());
        this.mIvBack.setClickable(true);
        Drawable backClicked = DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back_selected.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back_unclicked.png", com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56)));
        this.mIvBack.setImageDrawable(backClicked);

        RelativeLayout.LayoutParams mIvBackParams = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 80), com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 56));
        mIvBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mIvBack.setLayoutParams(mIvBackParams);
        this.mIvBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as forward: without back history the tap does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        rlBack.addView(this.mIvBack);
        return rlBack;
    }

    /**
     * 设置背景
     */
    private void setBg(RelativeLayout root) {
        Drawable loadingDrawable;
        root.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/bg.png"));
        mLoading = new ImageView(getContext());
        // Loading image is 325 by 39 units, pinned bottom-right with margins of 28 and 33; the
        // rules are added after setLayoutParams on the same params object.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 325),
                com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 39));
        params.bottomMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 28);
        params.rightMargin = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 33);
        mLoading.setLayoutParams(params);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        loadingDrawable = DrawableUtils.getDrawable(getContext(), "sdk/webview/loading.png");
        mLoading.setImageDrawable(loadingDrawable);
        root.addView(mLoading);
    }

    /**
     * 判断NavigationView是否存在
     */
    private boolean isNavigationExist() {
        // Returns true only when the close, forward and back image views all exist; callers use it
        // before touching the navigation views.
        return (mClose != null) && (mIvNext != null) && (mIvBack != null) && (mIvBack != null);
    }

    /**
     * 获得WebViewClient的实现
     */
    private WebViewClient getWebViewClient() {
        WebViewClient webViewClient = new WebViewClient() {

            // Per-page result: onPageStarted sets it to true, and either error callback sets it to
            // false before onPageFinished reads it.
            private boolean isSuccess;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on every start so one failed page does not mark later pages as failed.
                isSuccess = true;
                isLoading = true;
                if (isNavigationExist()) {
                    // The loading image is shown only while the bar is visible, so fullscreen
                    // pages never show it.
                    if (mNavigationBar.getVisibility() == View.VISIBLE) {
                        mLoading.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                // Runs before the success check, so the fullscreen decision for the finished URL
                // is also made on failed loads, with isSuccess choosing whether the bar is hidden
                // or shown.
                loadingFinish(url, isSuccess);
                if (isSuccess) {
                    // Finish is reported to the engine and to the static listener only for loads
                    // with no error since their start.
                    UnityUtils.sendUnityMessage(name, "OnGetWebViewPageFinish", url);
                    if (MiHoYoWebview.listener != null) {
                        MiHoYoWebview.listener.onPageFinish();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                isSuccess = false;
                // Reported with code -1202 and the WebView's current URL, because this callback
                // has no failing URL; cancel() then stops the load.
                UnityUtils.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(webView.getUrl(), -1202, "ssl error"));
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isSuccess = false;
                // Error JSON has url, code and message keys, as built by getErrorJson; for example
                // code -2 with description "net error" for a given URL gives
                // {"url":...,"code":-2,"message":"net error"}.
                UnityUtils.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(failingUrl, errorCode, description));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("uniwebview://")) {
                        jsBridge.jsCallNative(name, url);
                        return true;
                    }
                    if (!(url.startsWith("http") || url.startsWith("https"))) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            private String getErrorJson(String url, int errorCode, String message) {
                JSONObject object = new JSONObject();
                // putOpt skips null values, so a null URL or message simply leaves that key out;
                // the catch only logs, and whatever was added before the error is still returned.
                try {
                    object.putOpt("url", url);
                    object.putOpt("code", errorCode);
                    object.putOpt("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object.toString();
            }
        };

        return webViewClient;
    }

    private void checkOnRedirected(WebViewClient client, WebView view, String url) {
        openFullScreenMode(url);
    }


    /**
     * 获得WebChromeClient的实现
     */
    private WebViewChromeClient getWebChromeClient() {
        // Progress and window callbacks are attached to the support library's chrome client; they
        // read this view's webView field when they run.
        WebViewChromeClient webChromeClient = new WebViewChromeClient(activity, webView);
        webChromeClient.setProgressCallback(new ProgressCallback() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress 100 is treated as loaded even if onPageFinished has not fired yet; it
                // clears isLoading and hides the loading image when the bar is visible.
                if (progress == 100) {
                    isLoading = false;
                    if (isNavigationExist()) {
                        if (mNavigationBar.getVisibility() == View.VISIBLE) {
                            mLoading.setVisibility(View.GONE);
                        }
                    }
                } else {
                    isLoading = true;
                }
                if (isNavigationExist()) {
                    // Back and forward are refreshed on every progress tick: with history the
                    // button becomes clickable and unselected, without it non-clickable and
                    // selected, matching the starting state set in createNavigationBar.
                    if (ContentWebView.this.webView.canGoBack()) {
                        mIvBack.setClickable(true);
                        mIvBack.setSelected(false);
                    } else {
                        mIvBack.setClickable(false);
                        mIvBack.setSelected(true);
                    }
                    if (ContentWebView.this.webView.canGoForward()) {
                        mIvNext.setClickable(true);
                        mIvNext.setSelected(false);
                    } else {
                        mIvNext.setClickable(false);
                        mIvNext.setSelected(true);
                    }
                }
            }
        });
        webChromeClient.setWindowCallback(new WebViewChromeClient.WindowCallback() {
            private final String PREFIX = "WEBVIEW_NEW_WINDOW_";

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A page's window.open builds a new named container through the static registry
                // and shows it; returning true tells WebView that a window is on its way.
                final String newWebViewName = findValidName();
                MiHoYoWebview.init(activity, newWebViewName);
                MiHoYoWebview.show(newWebViewName);
                // Posted to the main handler so the lookup runs after init and show have
                // registered the new holder; if the holder, view or WebView is missing, resultMsg
                // is never sent.
                MiHoYoWebview.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContentWebViewHolder holder = MiHoYoWebview.get(newWebViewName);
                        if (holder == null) {
                            return;
                        }
                        ContentWebView contentWebView = holder.getContentWebView();
                        if (contentWebView == null) {
                            return;
                        }
                        VideoEnabledWebView webView = contentWebView.getWebView();
                        if (webView == null) {
                            return;
                        }
                        // The new WebView is handed back through the WebViewTransport in
                        // resultMsg, and sendToTarget lets WebView finish opening the window in
                        // it.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(webView);
                        resultMsg.sendToTarget();
                    }
                });
                return true;
            }

            @Override
            public void onCloseWindow(WebView webView) {
                // Window close from script is mapped back to a registered name; a WebView that is
                // not in the registry gives an empty name and nothing is closed.
                String name = MiHoYoWebview.getNameByWebView(webView);
                if (!TextUtils.isEmpty(name)) {
                    MiHoYoWebview.close(name);
                }
            }

            // Picks the first free suffix: if WEBVIEW_NEW_WINDOW_0 and WEBVIEW_NEW_WINDOW_1 are
            // taken, it returns WEBVIEW_NEW_WINDOW_2.
            private String findValidName() {
                int idx = 0;
                while (MiHoYoWebview.contains(PREFIX + idx)) {
                    idx++;
                }
                return PREFIX + idx;
            }

        });
        return webChromeClient;
    }

    /**
     * 打开全屏模式
     */
    public void openFullScreenMode(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                // Either win_mode or mode equal to the FULLSCREEN value is enough; a missing
                // parameter is null, which TextUtils.equals treats as not equal.
                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");
                if ((TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) || TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get()))) {
                    hideNavigationBar(true);
                    // If the page is still loading five seconds later, the bar is shown again;
                    // hideNavigationBar(false) still does nothing when setFrame was called.
                    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading) {
                                hideNavigationBar(false);
                            }
                        }
                    }, 5000L);
                }
            } catch (Exception e) {
                LogUtils.d("openFullScreenMode", e);
            }
        }
    }

    /**
     * 关闭全屏模式
     */
    public void closeFullScreenMode(String url, boolean isSwitch) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");
                // Same test as openFullScreenMode; isSwitch comes from the page's success flag, so
                // a fullscreen page that loaded hides the bar and one that failed shows it again.
                if (TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) || TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get())) {
                    hideNavigationBar(isSwitch);
                }
            } catch (Exception e) {
                LogUtils.d("closeFullScreenMode", e);
            }
        }
    }

    public VideoEnabledWebView getWebView() {
        return webView;
    }

    public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final Activity activity) {
        // Builds a listener on the activity's decor view that forwards to keyboardChangedListener;
        // it is returned, not attached here, so keyboard events arrive only after the caller adds
        // it to a view tree observer.
        return new GlobalLayoutListener(activity.getWindow().getDecorView(), keyboardChangedListener);
    }

    private void loadingFinish(String url, boolean isSuccess) {
        closeFullScreenMode(url, isSuccess);
    }

    public void hideNavigationBar(boolean hidden) {
        if (hidden) {
            // Hiding also removes webviewParent's background image, so the transparent WebView
            // shows whatever lies behind this view.
            mLoading.setVisibility(View.GONE);
            mNavigationBar.setVisibility(View.GONE);
            webviewParent.setBackgroundDrawable(null);
        } else {
            // Showing does not touch the loading image; onPageStarted makes it visible again on
            // the next page start.
            if (!isSetFramed) {
                mNavigationBar.setVisibility(View.VISIBLE);
                webviewParent.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/bg.png"));
            }
        }
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public OnKeyboardChangedListener getKeyboardChangedListener() {
        return keyboardChangedListener;
    }

    public void setVideoShowParentView(ViewGroup videoLayout) {
        webChromeClient.setVideoShowParentView(videoLayout);
    }

    public boolean isFullscreenVideo() {
        return webChromeClient.isVideoFullscreen();
    }

    public void setFrame() {
        // Framed mode is one-way: the flag stays true, so no later hideNavigationBar(false) brings
        // the bar back.
        isSetFramed = true;
        hideNavigationBar(true);
    }

    public void destroy() {
        // Unregisters this instance's bridge; if other instances remain, the most recently created
        // one still in the list takes over the "onMenuShare" name, otherwise the name is removed
        // from JsFactory.
        SHARE_BRIDGES.remove(onMenuShareBridge);
        if (SHARE_BRIDGES.isEmpty()) {
            JsFactory.INSTANCE.remove(SHARE_BRIDGE_NAME);
        } else {
            JsFactory.INSTANCE.register(SHARE_BRIDGE_NAME, SHARE_BRIDGES.get(SHARE_BRIDGES.size() - 1));
        }
        jsBridge.onWebDialogStop();
        // The WebView goes back to the pool before the name is removed from the registry and the
        // close message is sent.
        WebViewManager.getInstance().onDestroy(webView);
        MiHoYoWebview.remove(name);
        UnityUtils.sendUnityMessage(name, "OnGetWebViewPageClose", "close");
    }

    public void adaptLiuhai(final DisplayCutout displayCutout) {
        if (mNavigationBar != null) {
            // Posted so it runs after the bar has been laid out and has layout params. For
            // example, with getPx(88) equal to 132 and a top safe inset of 80, the height becomes
            // 212.
            mNavigationBar.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = mNavigationBar.getLayoutParams();
                    int expectHeight = com.landaRen.sdk.webview.common.utils.ScreenUtils.getPx(activity, 88);
                    int actualHeight = expectHeight + displayCutout.getSafeInsetTop();
                    params.height = actualHeight;
                    // Replaces all padding: the top becomes the cutout inset, and the original
                    // right and bottom padding are set to zero.
                    mNavigationBar.setPadding(0, displayCutout.getSafeInsetTop(), 0, 0);
                }
            });
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public interface OnCloseListener {
        void onClose();
    }

}
