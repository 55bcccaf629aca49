/*
 * Builds a centred card with a message above a row of two buttons: a framed button on the left and
 * a MainStyleButton on the right. Clicks go to the Action set through setAction and are ignored
 * while none is set. The first constructor gives both button texts; the second passes
 * forwardNotice, which only changes the fallback message, and leaves the right button on its
 * default text. Colours for the left button text can come from per-class game resource maps in
 * SdkConfig.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.StringUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.util.Map;

public class TwoBottomBtnLayout extends RelativeLayout {
    private Action mAction;
    /**
     * Resource map for this class name, may be null; checked before reading btnLeftColor.
     */
    private Map<String, String> gameResource;

    public TwoBottomBtnLayout(Context context, String noticeTxt, String cancelTxt, String ensureTxt) {
        super(context);
        init(null, null, noticeTxt, cancelTxt, ensureTxt);
    }

    public TwoBottomBtnLayout(Context context, String noticeTxt, String cancelTxt, String forwardNotice, Intent intent) {
        super(context);
        init(forwardNotice, intent, noticeTxt, cancelTxt, null);
    }

    public void setAction(Action mAction) {
        this.mAction = mAction;
    }

    private void init(String forwardNotice, Intent intent, String noticeTxt, String cancelTxt, String ensureTxt) {
        gameResource = SdkConfig.getInstance().getGameResource().get(getClass().getName());
        LinearLayout layout = new LinearLayout(getContext());

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(getPx(30), getPx(50), getPx(30), getPx(40));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        Drawable nineDrawable = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/bg_two.9.png"));
        // Without the nine-patch, a white rounded rectangle with a 4 design unit radius is used
        // instead.
        if (nineDrawable != null) {
            layout.setBackgroundDrawable(nineDrawable);
        } else {
            layout.setBackgroundDrawable(new RoundCorner(0xffffffff, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        }

        layout.setLayoutParams(lp);

        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // With no notice text, the message is realname_close_notice formatted with the login
        // string, or with the bind string when forwardNotice is non-empty.
        if (!TextUtils.isEmpty(noticeTxt)) {
            textView.setText(noticeTxt);
        } else {
            String txt = OSTools.getString("login");
            if (!TextUtils.isEmpty(forwardNotice)) {
                txt = OSTools.getString("bind");
            }
            textView.setText(String.format(OSTools.getString("realname_close_notice"), txt));
        }
        textView.setTextColor(0xff333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        layout.addView(textView);
        layout.addView(createBottomView(forwardNotice, intent, cancelTxt, ensureTxt));

        this.addView(layout);
    }

    /**
     * Row is full width and 78 design units tall, 40 below the message. The left button keeps
     * default placement and the right one is aligned to the right edge; both are 230x78.
     */
    private RelativeLayout createBottomView(String forwardNotice, final Intent intent, String cancelTxt, String ensureTxt) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(78));
        params.topMargin = getPx(40);
        relativeLayout.setLayoutParams(params);

        final Button button = new Button(getContext());
        button.setLayoutParams(new RelativeLayout.LayoutParams(getPx(230), getPx(78)));
        // btnLeftColor from the game resource map wins over the default colour when present.
        button.setTextColor(gameResource != null && gameResource.get("btnLeftColor") != null ? (int) StringUtils.str2Hex(gameResource.get("btnLeftColor")) : 0xFF00C3FF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 28.0F));
        button.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(cancelTxt)) {
            button.setText(cancelTxt);
        } else {
            button.setText(OSTools.getString("ensure_back"));
        }
        // A press-state selector is used only when the pressed nine-patch loads; otherwise the
        // button shows the plain frame in every state.
        if (DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png") == null) {
            button.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"));
        } else {
            button.setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"), DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png")));
        }
        // Clearing the state list animator on API 21+ removes the default Button elevation change
        // when pressed.
        if (Build.VERSION.SDK_INT >= 21) {
            button.setStateListAnimator(null);
        }
        relativeLayout.addView(button);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (TwoBottomBtnLayout.this.mAction != null) {
                    TwoBottomBtnLayout.this.mAction.onLeftClick();
                }
            }
        });

        MainStyleButton mainButton = new MainStyleButton(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPx(230), getPx(78));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainButton.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(ensureTxt)) {
            mainButton.setText(ensureTxt);
        } else {
            mainButton.setText(OSTools.getString("realname_continue"));
        }
        relativeLayout.addView(mainButton);

        mainButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mAction != null) {
                    mAction.onRightClick();
                }
            }
        });
        // Applied after btnLeftColor, so a non-empty cancelColor overrides it. The returned map is
        // read without a null check.
        Map<String, String> resource = SdkConfig.getInstance().getCurrentGameResource(getClass().getName());
        if (!TextUtils.isEmpty(resource.get("cancelColor"))) {
            button.setTextColor((int) StringUtils.str2Hex(resource.get("cancelColor")));
        }

        return relativeLayout;
    }

    private int getPx(int i) {
        return ScreenUtils.getDesignPx(getContext(), i);
    }

    /**
     * Left maps to the framed button, right to the MainStyleButton.
     */
    public interface Action {
        void onLeftClick();

        void onRightClick();
    }
}
