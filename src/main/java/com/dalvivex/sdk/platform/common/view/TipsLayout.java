/*
 * Builds a vertical card in code, with no XML layout. At the top is a fixed-height row holding
 * three icon slots (left, centre, right), then a centred text, then one full-width button per
 * label. Icon taps are routed by slot position to TitleClickListener, and each button tap hands
 * that button to MultipleButtonClickListener. Every size passes through getPx, so the values are
 * design units converted by ScreenUtils.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;

/**
 * White card: a title row with up to three icons (an empty path shows none), a tips text and one
 * button per label.
 */
public class TipsLayout extends LinearLayout {

    /**
     * Each icon is wired by its position in createIcon: 0 calls onLeft, 1 calls onMid, and any
     * other value calls onRight.
     */
    public interface TitleClickListener {
        void onLeft();

        void onMid();

        void onRight();
    }

    public interface MultipleButtonClickListener {
        void onClick(MainStyleButton button);
    }

    /**
     * Read when an icon is clicked; if it is null, icon taps do nothing.
     */
    private final TitleClickListener titleClickListener;

    public TipsLayout(Context context, String leftIcon, String midIcon, String rightIcon, String tips,
                      TitleClickListener titleClickListener, final MultipleButtonClickListener buttonClickListener,
                      String[] btns) {
        super(context);
        this.titleClickListener = titleClickListener;
        setOrientation(VERTICAL);
        setPadding(getPx(30), getPx(10), getPx(30), getPx(40));
        // 0xffffffff is opaque white; the corner value goes through getPx like every other size.
        setBackgroundDrawable(new RoundCorner(0xffffffff, getPx(4)));

        RelativeLayout title = new RelativeLayout(context);
        // All three slots are always added, even for empty paths, so the row keeps its 64-unit
        // height and the icons keep their places; an empty path gives a blank view that cannot be
        // clicked.
        title.addView(createIcon(leftIcon, RelativeLayout.ALIGN_PARENT_LEFT, 0));
        title.addView(createIcon(midIcon, RelativeLayout.CENTER_HORIZONTAL, 1));
        title.addView(createIcon(rightIcon, RelativeLayout.ALIGN_PARENT_RIGHT, 2));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, getPx(64)));

        TextView tipsText = new TextView(context);
        tipsText.setText(tips);
        tipsText.setTextColor(0xff333333);
        // The size is given in raw pixels because getPx has already converted it.
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
        tipsText.setGravity(Gravity.CENTER);
        addView(tipsText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // btns must not be null, since the loop would throw; an empty array gives a card with no
        // buttons. Each button is 78 units high with 30 units of space above it.
        for (String text : btns) {
            final MainStyleButton button = new MainStyleButton(context);
            button.setText(text);
            // The final local lets the handler pass back the exact button tapped; the listener is
            // checked for null at click time.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onClick(button);
                    }
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(78));
            params.topMargin = getPx(30);
            addView(button, params);
        }
    }

    private View createIcon(String icon, int rule, final int position) {
        ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getPx(64), getPx(64));
        params.addRule(rule);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(params);
        // A null or empty path returns a view that is sized and positioned but has no drawable and
        // no click handler.
        if (TextUtils.isEmpty(icon)) {
            return imageView;
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The 24-unit icon sits inside a 64-unit view; CENTER_INSIDE centres it and only ever
        // shrinks it, never enlarges it.
        imageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), icon, getPx(24), getPx(24)));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener == null) {
                    return;
                }
                if (position == 0) {
                    titleClickListener.onLeft();
                } else if (position == 1) {
                    titleClickListener.onMid();
                } else {
                    titleClickListener.onRight();
                }
            }
        });
        return imageView;
    }

    private int getPx(int value) {
        return ScreenUtils.getDesignPx(getContext(), value);
    }
}
