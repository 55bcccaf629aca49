/*
 * Builds a vertical screen with a white header bar, a thin divider and a content area. The content
 * area stacks a WebView, a hidden network-error cover and a loading strip. The constructor stores
 * the type, title and web client, then init builds the views in order and subscribes this view to
 * the client. Later page-finished, error and title callbacks come back here and update navigation
 * selection, show the cover or set the header text. Header back first tries WebView history, then
 * a custom listener, then the hosting SdkActivity; close skips history. On detach the WebView goes
 * to WebViewManager's onDestroy and the context reference is cleared.
 */
package com.dalvivex.sdk.platform.module.web.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.view.LoadingProgressbar;
import com.landaRen.support.view.WebViewManager;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.constants.Icon;
import com.dalvivex.sdk.platform.module.web.webclient.BaseWebClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ExWebView extends LinearLayout implements BaseWebClient.LoadUrlSubscriber, View.OnClickListener {

    /**
     * onClick compares v.getId() against these ids to pick back, forward or refresh.
     */
    private static final int EXT_AREA = 15;
    private static final int ID_REFRESH = 1;
    private static final int ID_NEXT = 2;
    private static final int ID_BACK = 3;



    /**
     * Holds one of the Type values; in this class only TRANSPARENT changes behavior, in
     * createContentLayout.
     */
    private int type;

    public interface Type{
        int NAVIGATION = 1;
        int SIMPLE = 2;
        int OTHER = 3;

        int BIND_FIND_PWD = 4;

        int WX_PAY = 5;

        int TWITTER_LOGIN = 6;

        int REAL_NAME = 7;

        int TRANSPARENT = 8;
    }

    /**
     * The caller's own context, while the superclass gets the application context; it is checked
     * for SdkActivity in the back and close fallbacks and set to null on detach.
     */
    private Context context;
    private LoadingProgressbar mProgressBar;
    private RelativeLayout mRlCover;
    /**
     * When set, these replace the default SdkActivity fallbacks for the header's back and close
     * actions.
     */
    private OnClickListener backListener;

    private OnClickListener closeListener;

    private WebView mWebView;
    private ImageView mIvNext;
    private ImageView mIvBack;
    private RelativeLayout mHeadView;
    private BaseWebClient webClient;

    private SimpleHeaderView headerView;

    private String titleName;

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Fields are assigned before init because init reads type, titleName and webClient while
     * building views.
     */
    public ExWebView(Context context, int type, String titleName, BaseWebClient client) {
        super(context.getApplicationContext());
        this.type = type;
        this.context = context;
        this.webClient = client;
        this.titleName = titleName;
        init();
    }


    public void setBackOnClickListener(OnClickListener onClickListener) {
        this.backListener = onClickListener;
    }

    public void setCloseOnClickListener(OnClickListener onClickListener) {
        this.closeListener = onClickListener;
    }

    /**
     * Each button's selected state mirrors whether the WebView can move that way in history; a
     * null button is skipped.
     */
    public void updateLoadState() {
        if (mIvBack != null){
            if (mWebView.canGoBack()) {
                mIvBack.setSelected(true);
            } else {
                mIvBack.setSelected(false);
            }
        }
        if (mIvNext != null) {
            if (mWebView.canGoForward()) {
                mIvNext.setSelected(true);
            } else {
                mIvNext.setSelected(false);
            }
        }
    }

    /**
     * While true, onBackPressed reports the press as unhandled without touching WebView history.
     */
    private boolean interrupt;

    /**
     * Returns true only when it consumed the press by going back one page; false tells the caller
     * to handle it.
     */
    public boolean onBackPressed() {
        if (interrupt) return false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }



    /**
     * Order matters: createContentLayout assigns mWebView, which initSetting and the chrome client
     * both need. The progress values passed to setSchedule run 0–100, matching the bar's max.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        addView(mHeadView = createHeadViewTypeSimple());
        addView(createLine());
        addView(createContentLayout());
        initSetting();
        mWebView.setWebChromeClient(
                new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        LogUtils.d("onProgressChanged:" + newProgress);
                        mProgressBar.setSchedule(newProgress);
                    }
                });
    }

    /**
     * Back first tries page history; only if nothing was popped does it call backListener, or else
     * the hosting SdkActivity's onBackPressed.
     */
    private RelativeLayout createHeadViewTypeSimple() {
        headerView = new SimpleHeaderView(getContext().getApplicationContext(), titleName);
        headerView.setBackListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Example: on the first page with no listener set and an SdkActivity context,
                // canGoBack is false, so the activity's onBackPressed runs.
                if (!onBackPressed()) {
                    if (backListener == null) {
                        if (context instanceof SdkActivity) {
                            SdkActivity sdkActivity = (SdkActivity) context;
                            sdkActivity.onBackPressed();
                        }
                    } else {
                        backListener.onClick(headerView);
                    }
                }
                return null;
            }
        });
        // Close never consults page history, so it leaves even from a deep page; with no listener,
        // an SdkActivity context gets onCodeBackPressed.
        headerView.setCloseListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (closeListener == null) {
                    if (context instanceof SdkActivity){
                        SdkActivity sdkActivity = (SdkActivity) context;
                        sdkActivity.onCodeBackPressed();
                    }
                }else {
                    closeListener.onClick(headerView);
                }
                return null;
            }
        });
        // Header height is 88 design units, converted through getPx like every size in this class.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(88));
        headerView.setLayoutParams(layoutParams);
        headerView.setBackgroundColor(Color.WHITE);
        return headerView;
    }

    private TextView createLine() {
        TextView headLine = new TextView(getContext().getApplicationContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(2));
        headLine.setBackgroundColor(0xFFF1F1F1);
        headLine.setLayoutParams(layoutParams);
        return headLine;
    }

    /**
     * The ClipDrawable reveals the colored fill from the left in proportion to its level, so a
     * progress of 50 out of the max of 100 shows half the width.
     */
    private LoadingProgressbar createPb() {
        LoadingProgressbar loadingProgressbar = new LoadingProgressbar(getContext().getApplicationContext());
        ClipDrawable horDrawablePopup = new ClipDrawable(new ColorDrawable(0xFF00C3FF),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        loadingProgressbar.setProgressDrawable(horDrawablePopup);
        loadingProgressbar.setMax(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(4));
        loadingProgressbar.setLayoutParams(params);
        return loadingProgressbar;
    }

    /**
     * Children stack in add order: the WebView at the bottom, then the cover, then the progress
     * strip, which stays visible even while the cover is shown.
     */
    private FrameLayout createContentLayout() {
        FrameLayout contentLayout = new FrameLayout(getContext().getApplicationContext());
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mWebView = WebViewManager.getInstance().getWebView(context.getApplicationContext());
        LayoutParams webViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mWebView.setLayoutParams(webViewLayoutParams);
        contentLayout.addView(mWebView);
        mRlCover = createCoverLayout();
        contentLayout.addView(mRlCover);
        mProgressBar = createPb();
        contentLayout.addView(mProgressBar);
        // For TRANSPARENT both the container and the WebView drop their backgrounds, so whatever
        // lies behind this view shows through.
        if (type == Type.TRANSPARENT){
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        return contentLayout;
    }

    /**
     * Builds the error cover: a centered column with an image, two lines of text and a refresh
     * button. It starts GONE and is shown only by onError.
     */
    private RelativeLayout createCoverLayout() {
        RelativeLayout cover = new RelativeLayout(getContext().getApplicationContext());
        cover.setBackgroundColor(Color.WHITE);
        cover.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = new LinearLayout(getContext().getApplicationContext());
        linearLayout.setOrientation(VERTICAL);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(param);

        ImageView image = new ImageView(getContext().getApplicationContext());
        image.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/h5_network_error.png"), getPx(186), getPx(132)));
        LayoutParams layoutParam = new LayoutParams(getPx(186), getPx(132));
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(layoutParam);

        linearLayout.addView(image);

        TextView timeoutText = new TextView(getContext().getApplicationContext());
        timeoutText.setText(OSTools.getString("network_time_out"));
        timeoutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
        timeoutText.setTextColor(Color.parseColor("#333333"));
        LayoutParams layoutParam1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam1.topMargin = getPx(40);
        layoutParam1.gravity = Gravity.CENTER_HORIZONTAL;
        timeoutText.setLayoutParams(layoutParam1);
        linearLayout.addView(timeoutText);

        TextView checkNetworkText = new TextView(getContext().getApplicationContext());
        checkNetworkText.setText(OSTools.getString("check_network"));
        checkNetworkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
        checkNetworkText.setTextColor(Color.parseColor("#999999"));
        LayoutParams layoutParam2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam2.topMargin = getPx(32);
        layoutParam2.gravity = Gravity.CENTER_HORIZONTAL;
        checkNetworkText.setLayoutParams(layoutParam2);
        linearLayout.addView(checkNetworkText);

        TextView refreshButton = new TextView(getContext().getApplicationContext());
        refreshButton.setBackground(new RoundCorner(getPx(4), 1, Color.parseColor("#333333")));
        refreshButton.setText(OSTools.getString("refresh"));
        refreshButton.setTextColor(Color.parseColor("#333333"));
        LayoutParams layoutParam3 = new LayoutParams(getPx(180), getPx(78));
        layoutParam3.topMargin = getPx(80);
        layoutParam3.gravity = Gravity.CENTER_HORIZONTAL;
        refreshButton.setGravity(Gravity.CENTER);
        refreshButton.setLayoutParams(layoutParam3);
        linearLayout.addView(refreshButton);
        // The cover is hidden before reload; if the reload fails again, onError makes it visible
        // again.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExWebView.this.mRlCover.setVisibility(View.GONE);
                mWebView.reload();
            }
        });

        cover.addView(linearLayout);

        cover.setVisibility(View.GONE);
        return cover;
    }

    /**
     * Registering this view as subscriber routes the client's finish, onError and updateTitle
     * calls back here. Setting it as the WebViewClient makes those events flow.
     */
    private void initSetting() {
        webClient.setSubscriber(this);
        mWebView.setWebViewClient(webClient);
    }

    private int getTitlePaddingY() {

        return 0;
    }

    /**
     * Returns 65 design units, or 45 when the context is an SdkActivity requested in portrait.
     */
    private int getTitlePaddingX() {
        int titlePaddingX = getPx(65);
        if (getContext() instanceof SdkActivity && ((SdkActivity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            titlePaddingX = getPx(45);
        }
        return titlePaddingX;
    }
    /**
     * Returns 100 design units, or 90 under the same portrait SdkActivity check.
     */
    private int getIntervalMargin() {
        int intervalMargin = getPx(100);
        if (getContext() instanceof SdkActivity && ((SdkActivity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            intervalMargin = getPx(90);
        }
        return intervalMargin;
    }

    /**
     * Converts a design-unit size to pixels through ScreenUtils.getDesignPx for the current
     * context.
     */
    private int getPx(int dp) {
        return ScreenUtils.getDesignPx(getContext(), dp);
    }

    /**
     * Called after a page load so the back and next buttons reflect the new history.
     */
    @Override
    public void finish(String currentUrl) {
        updateLoadState();
    }

    /**
     * Null check guards a call before the content layout has been built.
     */
    @Override
    public void onError() {
        if (mRlCover != null) {
            mRlCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TextUtils.isEmpty is true for null or "", so a page without a title falls back to the
     * constructor's titleName.
     */
    @Override
    public void updateTitle(String title) {
        if (headerView != null){
            if (TextUtils.isEmpty(title)){
                headerView.setHeader(titleName);
            }else {
                headerView.setHeader(title);
            }
        }
    }

    /**
     * Views whose id matches none of the three constants fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID_BACK:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case ID_NEXT:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            // The bar is reset before reload so progress restarts from zero, and the cover is
            // hidden so the page can show.
            case ID_REFRESH:
                if (mProgressBar != null) {
                    mProgressBar.reset();
                }
                mWebView.reload();
                mRlCover.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the WebView back to WebViewManager when this view leaves the window, and drops the
     * context so it is not held after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WebViewManager.getInstance().onDestroy(mWebView);
        context = null;
    }
}
