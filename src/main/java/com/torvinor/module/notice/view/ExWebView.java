/*
 * Builds a vertical container around a VideoEnabledWebView and wires it to a BaseWebClient. The
 * constructor stores its arguments and then lays out the children. For SIMPLE these are a title
 * header, a thin divider and a content frame with a progress bar over the page; for FULL only the
 * content frame with a close icon pinned top right. The view registers itself as the client's
 * LoadUrlSubscriber, and setAction routes header or close-icon clicks to a caller's Action. On
 * detach the web view is passed to WebViewManager.
 */
package com.torvinor.module.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.module.notice.BaseWebClient;
import com.torvinor.module.notice.constants.Icon;
import com.torvinor.module.notice.utils.NoticeUtils;
import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;
import com.landaRen.support.view.LoadingProgressbar;
import com.landaRen.support.view.WebViewManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ExWebView extends LinearLayout implements BaseWebClient.LoadUrlSubscriber {

    private Context context;

    private int type;
    private SimpleHeaderView headerView;

    private ImageView close;

    private RelativeLayout mHeadView;

    private VideoEnabledWebView mWebView;

    private RelativeLayout mRlCover;
    private LoadingProgressbar mProgressBar;

    private Action action;

    private BaseWebClient webClient;

    /**
     * Any other value builds only the content frame with the web view: no header, no close icon
     * and no progress bar.
     */
    public interface Type {
        int SIMPLE = 1;
        int FULL = 2;
    }

    /**
     * onBack can only fire through the SIMPLE header; the FULL close icon calls onClose alone.
     */
    public interface Action {
        void onClose();

        void onBack();
    }

    /**
     * Default header text, shown at build time and again whenever updateTitle receives an empty
     * title.
     */
    private String titleName;

    public ExWebView(Context context, int type, String titleName, BaseWebClient webClient) {
        // The LinearLayout itself is built on the application context. The passed context is kept
        // in the field for the web view and the close-icon drawables.
        super(context.getApplicationContext());
        this.type = type;
        this.context = context;
        this.webClient = webClient;
        this.titleName = titleName;
        // init must come last because it reads type, titleName, webClient and context, all set
        // just above.
        init();
    }

    public VideoEnabledWebView getWebView() {
        return mWebView;
    }

    /**
     * Returns true only when the press was consumed by moving one page back in the web history. It
     * returns false when interrupt is set or there is no history, leaving the press to the caller.
     */
    public boolean onBackPressed() {
        if (interrupt) {
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFFFFFF);
        // Children are added top to bottom: header (88 design units high), divider (2 units), then
        // the content frame.
        if (type == Type.SIMPLE) {
            addView(mHeadView = createHeadViewTypeSimple());
            addView(createLine());
        }
        addView(createContentLayout());
        // Runs after createContentLayout because it needs mWebView to exist.
        initSetting();
    }

    private RelativeLayout createHeadViewTypeSimple() {
        headerView = new SimpleHeaderView(getContext().getApplicationContext(), titleName);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getPx(88));
        headerView.setLayoutParams(layoutParams);
        headerView.setBackgroundColor(Color.WHITE);
        return headerView;
    }

    private TextView createLine() {
        TextView line = new TextView(getContext().getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getPx(2));
        line.setBackgroundColor(0xFFF1F1F1);
        line.setLayoutParams(layoutParams);
        return line;
    }

    private LoadingProgressbar createPb() {
        LoadingProgressbar progressbar = new LoadingProgressbar(getContext().getApplicationContext());
        // A solid color clipped horizontally from the left; with max 100, a progress of 40 shows
        // the left 40% of the bar's width.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(0xFF00C3FF), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressbar.setProgressDrawable(d);
        progressbar.setMax(100);
        progressbar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getPx(4)));
        return progressbar;
    }

    private FrameLayout createContentLayout() {
        FrameLayout frameLayout = new FrameLayout(getContext().getApplicationContext());
        frameLayout.setBackgroundColor(0xFFFFFF);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The web view used is whatever WebViewManager returns for a fresh VideoEnabledWebView on
        // the stored context. It is released through the same manager in onDetachedFromWindow.
        mWebView = WebViewManager.getInstance().getWebview(new VideoEnabledWebView(context));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        // Added first, so the later FrameLayout children, the close icon or progress bar, draw on
        // top of it.
        frameLayout.addView(mWebView);
        mWebView.setBackgroundColor(0xFFFFFF);
        if (type == Type.FULL) {
            close = new ImageView(getContext());
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(getPx(50), getPx(50));
            // Pairs a normal and a pressed image, each scaled to 34 by 34 design units, inside a
            // 50 by 50 touch area.
            close.setImageDrawable(DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(context,
                            Icon.INSTANCE.getIconPath("web_close.png"),
                            getPx(34),
                            getPx(34)
                    ),
                    DrawableUtils.getDrawable(context,
                            Icon.INSTANCE.getIconPath("web_close_pressed.png"),
                            getPx(34),
                            getPx(34))));

            close.setLayoutParams(closeParams);
            // Gravity is set after setLayoutParams but on the same params object, so it still pins
            // the icon to the top right corner.
            closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
            close.setPadding(8, 8, 8, 8);
            frameLayout.addView(close);
        }
        if (type == Type.SIMPLE) {
            frameLayout.addView(mProgressBar = createPb());
        }

        return frameLayout;
    }

    private RelativeLayout createCoverLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext().getApplicationContext());
        relativeLayout.setBackgroundColor(Color.WHITE);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout coverLayout = new LinearLayout(getContext().getApplicationContext());
        coverLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverLayout.setLayoutParams(coverParams);

        ImageView icon = new ImageView(getContext().getApplicationContext());
        icon.setImageDrawable(DrawableUtils.getDrawable(getContext(),
                Icon.INSTANCE.getIconPath("h5_network_error.png"), getPx(186), getPx(132)));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(getPx(186), getPx(132));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        icon.setLayoutParams(iconParams);
        coverLayout.addView(icon);

        TextView timeOut = new TextView(getContext().getApplicationContext());
        timeOut.setText(NoticeUtils.INSTANCE.getString("network_time_out"));
        timeOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
        timeOut.setTextColor(0xFF333333);
        LinearLayout.LayoutParams timeOutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeOutParams.topMargin = getPx(40);
        timeOutParams.gravity = Gravity.CENTER_HORIZONTAL;
        timeOut.setLayoutParams(timeOutParams);
        coverLayout.addView(timeOut);


        TextView checkNet = new TextView(getContext().getApplicationContext());
        checkNet.setText(NoticeUtils.INSTANCE.getString("check_network"));
        checkNet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
        checkNet.setTextColor(0xFF999999);
        LinearLayout.LayoutParams checkNetParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkNetParams.topMargin = getPx(32);
        checkNetParams.gravity = Gravity.CENTER_HORIZONTAL;
        checkNet.setLayoutParams(checkNetParams);
        coverLayout.addView(checkNet);


        TextView refresh = new TextView(getContext().getApplicationContext());
        refresh.setBackground(new RoundCorner(getPx(4), 1, 0xFF333333));
        refresh.setText(NoticeUtils.INSTANCE.getString("refresh"));
        refresh.setTextColor(0xFF333333);
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(getPx(180), getPx(78));
        refreshParams.topMargin = getPx(80);
        refreshParams.gravity = Gravity.CENTER_HORIZONTAL;
        refresh.setGravity(Gravity.CENTER);
        refresh.setLayoutParams(refreshParams);
        coverLayout.addView(refresh);

        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlCover.setVisibility(View.GONE);
                mWebView.reload();
            }
        });

        relativeLayout.addView(coverLayout);

        relativeLayout.setVisibility(View.GONE);
        return relativeLayout;
    }

    private boolean interrupt;

    @Override
    public void finish(String url) {

    }

    @Override
    public void onError() {
    }

    public void hideClose() {

    }

    private void initSetting() {
        // Links the two both ways: this view becomes the client's subscriber, and the client
        // handles the web view's navigation events.
        webClient.setSubscriber(this);
        mWebView.setWebViewClient(webClient);
    }

    public void hideCover() {
        // Checks for null first, so the call does nothing when no cover layout is held.
        if (Tools.isNotNull(mRlCover)) {
            mRlCover.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a size given in design units into pixels for this view's context through
     * ScreenUtils.getDesignPx.
     */
    private int getPx(int px) {
        return ScreenUtils.getDesignPx(getContext(), px);
    }

    @Override
    public void updateTitle(String title) {
        // Only SIMPLE views have a header, so for FULL this does nothing. An empty or null title
        // falls back to titleName, so a page with no title keeps the text passed to the
        // constructor.
        if (Tools.isNotNull(headerView)) {
            if (TextUtils.isEmpty(title)) {
                headerView.setHeader(titleName);
            } else {
                headerView.setHeader(title);
            }
        }
    }

    public void setAction(Action action) {
        // Only one path is wired: the header's close and back listeners when a header exists,
        // otherwise the close icon if it exists. For any other type nothing is attached. The
        // action is captured and only called on click, so a null action fails at click time, not
        // here.
        if (Tools.isNotNull(headerView)) {
            headerView.setCloseListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    action.onClose();
                    return null;
                }
            });
            headerView.setBackListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    action.onBack();
                    return null;
                }
            });
        } else if (Tools.isNotNull(close)) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClose();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passes the web view to WebViewManager.onDestroy and clears the stored context. init is
        // not rerun, so a view attached again later keeps the same mWebView reference.
        WebViewManager.getInstance().onDestroy(mWebView);
        context = null;
    }
}
