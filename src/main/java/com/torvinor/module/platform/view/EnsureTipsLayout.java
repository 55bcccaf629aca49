/*
 * Builds a confirm-tips card entirely in code at construction: a vertical LinearLayout centered in
 * this RelativeLayout holds a header row with a hidden title and a close button, then the tips
 * text, then a main-style confirm button. init fills the fields, so the setters act on existing
 * views and only change text, visibility and listeners. When the app id is 1 the card switches to
 * white text, a gray close icon and a nine-patch button selector. The font is loaded last from a
 * per-language .ttf file.
 */
package com.torvinor.module.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.zxing.view.MainStyleButton;
import com.torvinor.support.base.PathConfigKt;
import com.torvinor.support.base.Text;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;

public class EnsureTipsLayout extends RelativeLayout {

    private TextView mTitleText;
    private TextView mTipsText;
    private MainStyleButton ensureButton;
    /**
     * Right padding of the card, smaller than the 30 on the left; the children's right margins
     * make up the difference.
     */
    protected static final int EXT_AREA = 10;

    private RelativeLayout closeButton;

    public EnsureTipsLayout(Context context) {
        super(context);
        init();
    }

    public void setClickListener(OnClickListener listener) {
        ensureButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        // The title starts GONE, so it only takes space in the header once this is called.
        mTitleText.setVisibility(View.VISIBLE);
        mTitleText.setText(title);
    }

    public void setCloseable(boolean closeable) {
        // GONE rather than INVISIBLE, so a hidden close button frees its 64-unit slot; it is
        // visible by default.
        if (closeable) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setTipsText(String tips) {
        // Null or empty tips are ignored, leaving the earlier text in place.
        if (!TextUtils.isEmpty(tips)) {
            if (null != mTipsText) {
                mTipsText.setText(tips);
            }
        }
    }

    public void setButtonText(String text) {
        // Null or empty text is ignored, so the button keeps its current label.
        if (!TextUtils.isEmpty(text)) {
            if (null != ensureButton) {
                ensureButton.setText(text);
            }
        }
    }

    private void init() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is left 30, top 0, right EXT_AREA (10), bottom 40, each passed through getPx.
        layout.setPadding(getPx(30), 0, getPx(EXT_AREA), getPx(40));
        RelativeLayout.LayoutParams rootLayoutParams = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
        rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Drawable drawable = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg_two.9.png");
        // Falls back to a white rounded rectangle with a 4-unit radius when the nine-patch asset
        // cannot be loaded.
        if (null == drawable) {
            layout.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4f)));
        } else {
            layout.setBackgroundDrawable(drawable);
        }
        layout.setLayoutParams(rootLayoutParams);
        //添加关闭按钮
        layout.addView(createHeaderView());
        layout.addView(createTextView());
        ensureButton = new MainStyleButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78f));
        layoutParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40f);
        // 20 plus the card's 10 right padding equals its 30 left padding, so the button sits
        // centered.
        layoutParams.rightMargin = getPx(20);
        ensureButton.setLayoutParams(layoutParams);
        layout.addView(ensureButton);
        // Only app id 1 gets the selector with separate normal and pressed images; other ids keep
        // whatever background MainStyleButton sets.
        if (InfoModuleHandler.Companion.getInstance().getAppId() == 1) {
            ensureButton.setBackgroundDrawable(
                    DrawableUtils.newSelector(
                            DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two.9.png"),
                            DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two_pressed.9.png")
                    )
            );
        }
        addView(layout);
        // Runs last, once every child is attached.
        setFont();
    }

    private RelativeLayout createHeaderView() {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTitleText = new TextView(getContext());
        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered in the header with 20-unit margins above and below; the header stays at least
        // as tall as the 64-unit close button.
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayoutParams.topMargin = getPx(20);
        titleLayoutParams.bottomMargin = getPx(20);
        mTitleText.setVisibility(GONE);
        if (InfoModuleHandler.Companion.getInstance().getAppId() == 1) {
            mTitleText.setTextColor(Color.WHITE);
        } else {
            mTitleText.setTextColor(0xff333333);
        }
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_30()));
        mTitleText.setLayoutParams(titleLayoutParams);
        closeButton = new RelativeLayout(getContext());
        // A 64-unit square touch area aligned right, with the 24-unit icon centered inside it.
        LayoutParams layoutParams = new LayoutParams(getPx(64), getPx(64));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(layoutParams);
        ImageView image = new ImageView(getContext());
        if (InfoModuleHandler.Companion.getInstance().getAppId() == 1) {
            image.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/common/close_gray.png", getPx(24), getPx(24)));
        } else {
            image.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/common/close.png", getPx(24), getPx(24)));
        }
        LayoutParams params = new LayoutParams(getPx(24), getPx(24));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setLayoutParams(params);
        closeButton.addView(image);
        // The close button is added after the title, so it draws on top wherever the two overlap.
        layout.addView(mTitleText);
        layout.addView(closeButton);
        return layout;
    }

    private TextView createTextView() {
        mTipsText = new TextView(getContext());
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left 45 plus card padding 30 and right 65 plus padding 10 both total 75, so the centered
        // text sits in the middle of the card.
        tipsParams.leftMargin = getPx(45);
        tipsParams.rightMargin = getPx(65);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(tipsParams);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        if (InfoModuleHandler.Companion.getInstance().getAppId() == 1) {
            mTipsText.setTextColor(Color.WHITE);
        } else {
            mTipsText.setTextColor(0xff333333);
        }
        return mTipsText;
    }


    private int getPx(int px) {
        return ScreenUtils.getDesignPx(getContext(), px);
    }

    private void setFont() {
        try {
            // The same path, font parent folder plus current language plus .ttf, goes both to
            // applyFont and to createTypeface; any exception is only logged, and the text keeps
            // its current font.
            Tools.applyFont(this, PathConfigKt.getFontParentPath(getContext()) + InfoModuleHandler.Companion.getInstance().getLanguage() + ".ttf", Tools.createTypeface(getContext(), PathConfigKt.getFontParentPath(getContext()) + InfoModuleHandler.Companion.getInstance().getLanguage() + ".ttf"));
        } catch (Exception e) {
            ComboLog.d("platform set font error", e);
        }
    }
}
