/*
 * Builds, in code, a centered white rounded card holding a close button row, a centered tips
 * message and a full-width action button, with every size converted from design pixels. The
 * constructor runs init once, which creates the child views and keeps the close box, the text view
 * and the button in fields, so the public setters only change views that already exist. The close
 * box finishes the hosting SdkActivity by default until setCloseListener replaces that listener,
 * and the button has no listener until setClickListener is called.
 */
package com.dalvivex.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.Typeface;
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
import com.landaRen.support.utils.Tools;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.common.view.MainStyleButton;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

public class GuestBindTipsLayout extends RelativeLayout {

    protected static final int EXT_AREA = 10;
    private MainStyleButton enterGame;
    private TextView mTipsText;
    /**
     * Clickable 64-by-64 transparent box around the close icon; createDeleteView assigns it, so it
     * is non-null once the constructor returns.
     */
    private RelativeLayout delete;

    public GuestBindTipsLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Replaces any earlier listener on the button; enterGame is created in init, so this can be
     * called right after construction.
     */
    public void setClickListener(View.OnClickListener listener) {
        enterGame.setOnClickListener(listener);
    }

    /**
     * Overrides the default listener set in createDeleteView, so the hosting activity is no longer
     * finished automatically unless the new listener does it.
     */
    public void setCloseListener(View.OnClickListener listener) {
        if (delete != null) {
            delete.setOnClickListener(listener);
        }
    }

    /**
     * Null or empty strings are ignored, which leaves the previous message in place instead of
     * blanking it.
     */
    public void setTipsText(String string) {
        if (!TextUtils.isEmpty(string)) {
            if (mTipsText != null) {
                mTipsText.setText(string);
            }
        }
    }

    /**
     * Same rule as setTipsText: empty text keeps the button's current label.
     */
    public void setButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (enterGame != null) {
                enterGame.setText(text);
            }
        }
    }

    private void init() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Left padding is 30 design px but right only 10, so the close box sits near the right
        // edge while the text and button add their own right margins of 65 and 20.
        layout.setPadding(getPx(30), 0, getPx(10), getPx(40));
        // The card is 560 design px wide and centered in this RelativeLayout; its height follows
        // its children.
        LayoutParams params = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        layout.setBackgroundDrawable(new RoundCorner(0xffffffff, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        layout.setLayoutParams(params);

        // close button row
        layout.addView(createDeleteView());
        layout.addView(createTextView());
        enterGame = new MainStyleButton(getContext());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78.0F));
        params1.topMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        params1.rightMargin = getPx(20);
        enterGame.setLayoutParams(params1);
        layout.addView(enterGame);
        addView(layout);
        // The font is applied last, once every child view has been added, and only when a font
        // path is configured; any failure to load or apply it is printed and the default typeface
        // stays.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getFontsPath())) {
            try {
                Typeface t = Tools.createTypeface(getContext(), SdkConfig.getInstance().getFontsPath());
                Tools.applyFont(this, SdkConfig.getInstance().getFontsPath(), t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private RelativeLayout createDeleteView() {
        RelativeLayout deleteLayout = new RelativeLayout(getContext());
        deleteLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        delete = new RelativeLayout(getContext());
        delete.setBackgroundColor(0x00ffffff);
        // The 64-by-64 touch box is larger than the 24-by-24 icon centered inside it, which gives
        // the close button a bigger hit area than the image.
        LayoutParams params = new LayoutParams(getPx(64), getPx(64));
        params.addRule(ALIGN_PARENT_RIGHT);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when this layout was built with an SdkActivity context; with any
                // other context the default click does nothing.
                if (GuestBindTipsLayout.this.getContext() instanceof SdkActivity) {
                    ((SdkActivity) GuestBindTipsLayout.this.getContext()).finish();
                }
            }

        });
        delete.setLayoutParams(params);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/close.png"), getPx(24), getPx(24)));
        LayoutParams params2 = new LayoutParams(getPx(24), getPx(24));
        params2.addRule(CENTER_IN_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(params2);
        delete.addView(imageView);
        deleteLayout.addView(delete);

        return deleteLayout;
    }

    private TextView createTextView() {
        mTipsText = new TextView(getContext());
        android.widget.LinearLayout.LayoutParams textParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins of 45 on the left and 65 on the right, added to the card padding, keep the
        // centered text narrower than the button below it.
        textParams.leftMargin = getPx(45);
        textParams.rightMargin = getPx(65);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(textParams);
        // The size is given in raw pixels through COMPLEX_UNIT_PX because getPx already returns a
        // screen-scaled pixel value.
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        mTipsText.setTextColor(0xff333333);
        return mTipsText;
    }

    /**
     * Converts a design-pixel value for this screen through ScreenUtils.getDesignPx, the
     * conversion used for the sizes throughout this layout.
     */
    private int getPx(int px) {
        return ScreenUtils.getDesignPx(getContext(), px);
    }
}
