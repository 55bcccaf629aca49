/*
 * Builds a popup-style panel: a centred vertical column with a nine-patch background, a title bar
 * on top and a content view supplied by a subclass below it. Every constructor funnels into one
 * init, which sizes the column, fills the title bar (back button, logo or text title, optional
 * scene label, close button), adds the content, optionally wraps the column in a fixed-height
 * wrapper and applies a configured font. The back and close buttons get default handlers that act
 * on the hosting activity; callers can replace them through the public setters. setInputFilter
 * attaches a watcher that reports text changes and strips input against a regular expression.
 */
package com.dalvivex.sdk.platform.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.H;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.util.ArrayList;
import java.util.List;

public class SimpleLayout extends RelativeLayout {
    /**
     * View ids set on the close button, the title view and a password field; the scene label
     * positions itself by ID_TITLE_SCENE, and ID_PASSWORD is passed to the font step.
     */
    protected static final int ID_CLOSE = 10;
    protected static final int ID_PASSWORD = 20;
    protected static final int ID_TITLE_SCENE = 30;
    protected static final int EXT_AREA = 15;
    /**
     * Screen-derived width used for both the column and the optional wrapper, read once at the
     * start of init.
     */
    private int mLayoutWidth;
    /**
     * Stays null when showBack is false, so setBackOnClickListener then does nothing.
     */
    protected RelativeLayout mIvBack;
    /**
     * Vertical column holding the title bar and the content view; it is added to this view either
     * directly or inside a wrapper.
     */
    protected LinearLayout parent;
    private RelativeLayout mIvClose;

    /**
     * Defaults passed by constructors: height -1 means full layout height, title bar height -1
     * means 92 design units, title size 0 means 36, close size 0 means the stock icon size, a null
     * close icon means the stock image, and showClose is true unless a constructor takes it.
     */
    public SimpleLayout(Context context, String title) {
        super(context);
        init(true, title, true, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean showBack) {
        super(context);
        init(true, null, showBack, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, String title, boolean showBack) {
        super(context);
        init(true, title, showBack, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBack) {
        super(context);
        init(showTitle, null, showBack, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBack, Object... args) {
        super(context);
        init(showTitle, null, showBack, -1, -1, 0, 0, null, 0, 0, true, args);
    }

    public SimpleLayout(Context context, boolean showBack, int height, int wrapperHeight, Object... args) {
        super(context);
        init(true, null, showBack, height, -1, 0, wrapperHeight, null, 0, 0, true, args);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBack, boolean showScene, int height, Object... args) {
        super(context);
        init(showTitle, null, showBack, showScene, height, -1, 0, 0, null, 0, 0, true, args);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBack, int height, Object... args) {
        super(context);
        init(showTitle, null, showBack, height, -1, 0, 0, null, 0, 0, true, args);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBack, int height, int titleBarHeight, Object... args) {
        super(context);
        init(showTitle, null, showBack, height, titleBarHeight, 0, 0, null, 0, 0, true, args);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBack, int height, boolean showClose, Object... args) {
        super(context);
        init(showTitle, null, showBack, height, -1, 0, 0, null, 0, 0, showClose, args);
    }

    /**
     * Height -2 keeps the column at wrap_content, so it is only as tall as its title bar and
     * content.
     */
    public SimpleLayout(Context context, boolean showTitle, String closeIcon, int closeWidth, int closeHeight, Object... args) {
        super(context);
        init(showTitle, null, true, -2, -1, 0, 0, closeIcon, closeWidth, closeHeight, true, args);
    }

    public SimpleLayout(Context context, String title, int titleSize, String closeIcon, int closeWidth, int closeHeight, Object... args) {
        super(context);
        init(true, title, true, -2, -1, titleSize, 0, closeIcon, closeWidth, closeHeight, true, args);
    }

    public SimpleLayout(Context context, boolean showBack, List<?> args) {
        super(context);
        init(true, null, showBack, -1, -1, 0, 0, null, 0, 0, true, args);
    }

    /**
     * A non-null list is spread with toArray, so getContentView(Object...) receives its elements
     * as separate args.
     */
    public SimpleLayout(Context context, boolean showBack, int height, List<?> args) {
        super(context);
        if (args != null) {
            init(true, null, showBack, height, -1, 0, 0, null, 0, 0, true, args.toArray());
        } else {
            init(true, null, showBack, height, -1, 0, 0, null, 0, 0, true, args);
        }
    }

    public SimpleLayout(Context context) {
        super(context);
        init(true, null, true, -1, -1, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean showBack, int height) {
        super(context);
        init(true, null, showBack, height, -1, 0, 0, null, 0, 0, true);
    }

    /**
     * Replaces the default handler set in init, which calls onCodeBackPressed on an SdkActivity
     * host.
     */
    public void setBackOnClickListener(View.OnClickListener onClickListener) {
        if (this.mIvBack != null) {
            this.mIvBack.setOnClickListener(onClickListener);
        }
    }

    /**
     * Replaces the default handler set in init, which finishes the host activity.
     */
    public void setCloseOnClickListener(View.OnClickListener onClickListener) {
        if (this.mIvClose != null) {
            this.mIvClose.setOnClickListener(onClickListener);
        }
    }

    /**
     * Child 0 is the only child added by init: the wrapper when wrapperHeight is non-zero,
     * otherwise the column itself.
     */
    protected void setBgHeight(int height) {
        getChildAt(0).getLayoutParams().height = height;
        getChildAt(0).requestLayout();
    }

    /**
     * Same as the full init with showScene true, so the scene label depends only on
     * H.INSTANCE.isDev().
     */
    private void init(boolean showTitle, String title, boolean showBack, int height, int titleBarHeight, int titleSize, int wrapperHeight, String closeIcon, int closeWidth, int closeHeight, boolean showClose, Object... args) {
        init(showTitle, title, showBack, true, height, titleBarHeight, titleSize, wrapperHeight, closeIcon, closeWidth, closeHeight, showClose, args);
    }

    private void init(boolean showTitle, String title, boolean showBack, boolean showScene, int height, int titleBarHeight, int titleSize, int wrapperHeight, String closeIcon, int closeWidth, int closeHeight, boolean showClose, Object... args) {
        this.mLayoutWidth = ScreenUtils.getLayoutWidth(getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        this.parent = new LinearLayout(getContext());
        this.parent.setOrientation(LinearLayout.VERTICAL);
        // -2 keeps wrap_content, -1 means the full layout height
        int layoutHeight = -2;
        // Any other value is used as raw pixels, not design units; for example 600 gives a 600px
        // column, while -1 gives ScreenUtils.getLayoutHeight.
        if (height != -2) {
            layoutHeight = height != -1 ? height : ScreenUtils.getLayoutHeight(getContext());
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.mLayoutWidth, layoutHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.parent.setLayoutParams(layoutParams);
        this.parent.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/bg.9.png")));
        RelativeLayout titleBar = new RelativeLayout(getContext());
        // An explicit titleBarHeight is raw pixels; -1 gives getPx(92).
        int barHeight = titleBarHeight == -1 ? getPx(92) : titleBarHeight;
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
        titleBarParams.leftMargin = getPx(0);
        titleBarParams.rightMargin = getPx(0);
        titleBarParams.topMargin = getPx(0);
        titleBar.setLayoutParams(titleBarParams);
        // The back button has no alignment rule, so it sits at the top-left of the title bar; its
        // default handler does nothing when the context is not an SdkActivity.
        if (showBack) {
            this.mIvBack = createBackOrClose(false, null, 0, 0);
            titleBar.addView(this.mIvBack);
            this.mIvBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (SimpleLayout.this.getContext() instanceof SdkActivity) {
                        ((SdkActivity) SimpleLayout.this.getContext()).onCodeBackPressed();
                    }
                }
            });
        }
        // An empty or null title shows the logo image instead of text; both views carry
        // ID_TITLE_SCENE.
        if (showTitle) {
            if (TextUtils.isEmpty(title)) {
                titleBar.addView(createTitleView());
            } else {
                titleBar.addView(createTitleView(title, titleSize));
            }
        }
        // The scene label is added after the title so its RIGHT_OF rule can refer to the title's
        // id.
        if (H.INSTANCE.isDev() && showScene) {
            titleBar.addView(createSceneView(showTitle));
        }
        // The close button is aligned right and has a larger hit area than its icon; by default it
        // finishes the context when it is an Activity.
        if (showClose) {
            this.mIvClose = createBackOrClose(true, closeIcon, closeWidth, closeHeight);
            titleBar.addView(this.mIvClose);
            this.mIvClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (SimpleLayout.this.getContext() instanceof Activity) {
                        ((Activity) SimpleLayout.this.getContext()).finish();
                    }
                }
            });
        }
        this.parent.addView(titleBar);
        // The no-argument override is tried first, and getContentView(args) is used only if it
        // returns null. Both run inside the constructor, before a subclass's own field
        // initializers, so data an override needs has to come in through args.
        View contentView = getContentView();
        if (contentView != null) {
            this.parent.addView(contentView);
        } else {
            this.parent.addView(getContentView(args));
        }
        // A non-zero wrapperHeight puts the column inside a centred LinearLayout of that pixel
        // height and the same width.
        if (wrapperHeight != 0) {
            LinearLayout wrapper = new LinearLayout(getContext());
            wrapper.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(this.mLayoutWidth, wrapperHeight);
            wrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            wrapper.setLayoutParams(wrapperParams);
            wrapper.addView(this.parent);
            addView(wrapper);
        } else {
            addView(this.parent);
        }
        // The font is applied only when a fonts path is configured; any exception is logged, so
        // construction still completes.
        String fontsPath = SdkConfig.getInstance().getFontsPath();
        if (!TextUtils.isEmpty(fontsPath)) {
            List arrayList = new ArrayList();
            arrayList.add(ID_PASSWORD);
            try {
                Tools.applyFont(this, fontsPath, Tools.createTypeface(getContext(), fontsPath), arrayList);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * Sits at the bottom of the title bar, right of the title when a title was added, otherwise
     * centred.
     */
    private TextView createSceneView(boolean alignToTitle) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.LTGRAY);
        textView.setText("海外测试");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        if (alignToTitle) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_TITLE_SCENE);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return textView;
    }

    /**
     * Builds a transparent container 60 design units larger than the icon in each direction, with
     * the icon centred. For example, a close button with width and height 0 uses 24, giving a
     * getPx(84) square container around a getPx(24) icon; a back button uses 28 and getPx(88).
     */
    private RelativeLayout createBackOrClose(boolean isClose, String iconPath, int width, int height) {
        int defaultWidth;
        int defaultHeight;
        String drawablePath;
        if (isClose) {
            defaultWidth = 24;
            defaultHeight = 24;
        } else {
            defaultWidth = 28;
            defaultHeight = 28;
        }
        if (width == 0) {
            width = defaultWidth;
        }
        if (height == 0) {
            height = defaultHeight;
        }
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setBackgroundColor(0x00FFFFFF);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPx(width + 60), getPx(height + 60));
        // Only the close button is aligned right and given an id; the back button keeps default
        // placement.
        if (isClose) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.setId(ID_CLOSE);
        }
        relativeLayout.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(getPx(width), getPx(height));
        String backIconPath = Icon.getIconPath("sdk/image/mdkos/normal/back.png");
        // A non-empty iconPath replaces the stock back or close image.
        if (TextUtils.isEmpty(iconPath)) {
            if (isClose) {
                drawablePath = Icon.getIconPath("sdk/image/mdkos/normal/close.png");
            } else {
                drawablePath = backIconPath;
            }
        } else {
            drawablePath = iconPath;
        }
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), drawablePath, getPx(width), getPx(height)));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(layoutParams2);
        relativeLayout.addView(imageView);
        return relativeLayout;
    }

    /**
     * Text title centred in the bar, with its size in design units converted to pixels; 0 selects
     * 36.
     */
    private TextView createTitleView(String content, int titleSize) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xff333333);
        textView.setId(ID_TITLE_SCENE);
        if (titleSize == 0) {
            titleSize = 36;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(titleSize));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.topMargin = getPx(30);
        textView.setText(content);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Logo title of fixed 176x62 design units, centred horizontally with a 30 unit top margin.
     */
    private ImageView createTitleView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(ID_TITLE_SCENE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPx(176), getPx(62));
        imageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/logo.png")));
        layoutParams.topMargin = getPx(30);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Subclasses override one of these two to supply the panel body; see the order in init.
     */
    protected View getContentView(Object... args) {
        return null;
    }

    protected View getContentView() {
        return null;
    }

    protected void setInputFilter(InputLayout inputLayout, InputListener inputListener) {
        setInputFilter(inputLayout, null, inputListener);
    }

    protected void setInputFilter(InputLayout inputLayout, String regEx) {
        setInputFilter(inputLayout, regEx, null);
    }

    /**
     * The listener receives every change, including empty text, before any filtering. When the
     * text is non-empty and regEx is non-empty, the text is replaced with the Tools.stringFilter
     * result and the cursor moves to its end.
     */
    protected void setInputFilter(final InputLayout inputLayout, final String regEx, final InputListener inputListener) {
        inputLayout.setInputListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (inputListener != null) {
                    inputListener.onTextChanged(charSequence.toString());
                }
                if (!TextUtils.isEmpty(charSequence)) {
                    if (!TextUtils.isEmpty(regEx)) {
                        String stringFilter = Tools.stringFilter(charSequence.toString(), regEx);
                        // Text is rewritten only when filtering changed it. If setText notifies
                        // this watcher again, the check ends the cycle as long as filtering the
                        // result leaves it unchanged.
                        if (!charSequence.toString().equals(stringFilter)) {
                            inputLayout.setText(stringFilter);
                            inputLayout.getInput().setSelection(stringFilter.length());
                        }
                    }
                }
            }
        });
    }

    /**
     * Converts design units to pixels with the platform common ScreenUtils, written out in full
     * because the imported ScreenUtils is a different class.
     */
    protected int getPx(int i) {
        return com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), i);
    }

    public interface InputListener {
        void onTextChanged(String text);
    }
}
