/*
 * Builds a centered card in code. It is a vertical stack holding a white, centered message and a
 * row with two buttons. The left button is styled by hand with a frame image, and the right one is
 * a MainStyleButton. Both buttons forward clicks to an Action that the owner sets with setAction.
 * The background paths come from calls into the framework, and the font is chosen by the current
 * language.
 */
package com.torvinor.module.platform.zxing.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;

public class TwoBottomBtnLayout extends RelativeLayout {

    /**
     * Null until setAction is called, and clicks made before then are ignored.
     */
    private Action mAction;

    public TwoBottomBtnLayout(Context context, String contentText, String leftBtnText, String rightBtnText) {
        super(context);
        // This constructor always passes null for the top-left text and the intent.
        init(null, null, contentText, leftBtnText, rightBtnText);
    }

    public void setAction(Action action) {
        mAction = action;
    }

    private void init(String topLeftText, Intent intent, String contentText, String leftBtnText, String rightBtnText) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is 30 on each side, so the 560-wide card leaves 500 design units of inner
        // width for the message and the button row.
        layout.setPadding(getPx(30), getPx(50), getPx(30), getPx(40));
        LayoutParams layoutParams = new LayoutParams(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        // The nine-patch path is returned by a framework call with "login", "get_icon_path" and
        // the file name.
        final String bg = FrameworkHandler.Companion.getInstance().moduleCallReturn("login", "get_icon_path", "bg.9.png");
        layout.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), bg));
        layout.setLayoutParams(layoutParams);
        TextView contentTextView = new TextView(getContext());
        contentTextView.setGravity(Gravity.CENTER);
        contentTextView.setText(contentText);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(30));
        layout.addView(contentTextView);
        // The button row is added after the message, so the vertical layout places it below the
        // text.
        layout.addView(createBottomView(topLeftText, intent, leftBtnText, rightBtnText));
        addView(layout);
        // This runs after every child view has been added, so the whole card exists when the font
        // is applied.
        setFont();
    }

    private RelativeLayout createBottomView(String topLeftText, Intent intent, String leftBtnText, String rightBtnText) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The row is 78 high, the same as the buttons, with 40 units of space above the message.
        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(78));
        relativeLayoutParams.topMargin = getPx(40);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        Button leftButton = new Button(getContext());
        // No alignment rule is set here, so RelativeLayout places this button at the row's
        // top-left.
        LayoutParams leftParams = new LayoutParams(getPx(230), getPx(78));
        leftButton.setLayoutParams(leftParams);
        // The text colour and size match MainStyleButton, but the background is a frame image and
        // not the pressed/normal selector.
        leftButton.setTextColor(0xFF333332);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 30.0F));
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setText(leftBtnText);
        final String btnFrame = FrameworkHandler.Companion.getInstance().moduleCallReturn("login", "get_icon_path", "btn_frame.9.png");
        leftButton.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), btnFrame));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leftButton.setStateListAnimator(null);
        }
        relativeLayout.addView(leftButton);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    mAction.onLeftClick();
                }
            }
        });


        MainStyleButton rightButton = new MainStyleButton(getContext());
        LayoutParams rightParams = new LayoutParams(getPx(230), getPx(78));
        // Aligned right in a 500-wide row, two 230-wide buttons leave a 40-unit gap between them.
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightButton.setLayoutParams(rightParams);
        rightButton.setText(rightBtnText);
        relativeLayout.addView(rightButton);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    mAction.onRightClick();
                }
            }
        });

        return relativeLayout;
    }


    private void setFont() {
        try {
            // The font asset path is built from the language code, so a language of "en" loads
            // "sdk/font/en.ttf". Any exception is only logged, and the layout is still shown.
            Tools.applyFont(this, "sdk/font/" + InfoModuleHandler.Companion.getInstance().getLanguage() + ".ttf", Tools.createTypeface(getContext(), "sdk/font/" + InfoModuleHandler.Companion.getInstance().getLanguage() + ".ttf"));
        } catch (Exception e) {
            ComboLog.d("zxing set font error", e);
        }
    }

    /**
     * Converts a size in design units to screen pixels through ScreenUtils.
     */
    private int getPx(int value) {
        return ScreenUtils.getDesignPx(getContext(), value);
    }

    /**
     * Receives the clicks from the two bottom buttons, and which button fired is told by the
     * method called.
     */
    public interface Action {
        void onLeftClick();

        void onRightClick();
    }
}
