/*
 * Builds, in code, an overlay that centres a rounded dark panel with two rows: a bold white title
 * next to a tip icon, and a spinning progress bar next to loading text. The constructor runs init,
 * which creates the panel and then adds the rows in order, so the title row sits above the loading
 * row. After that, setTitle only changes the text of the view held in loginAccount. All sizes go
 * through getPx, which converts design pixels for the current screen.
 */
package com.dalvivex.sdk.platform.module.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

public class AutoLoginNoticeLayout extends RelativeLayout {

    /**
     * Created in createTitle during construction, so it is set before any caller can reach
     * setTitle.
     */
    private TextView loginAccount;
    
    public AutoLoginNoticeLayout(Context context) {
        super(context);
        init();
    }

    public void setTitle(String title){
        loginAccount.setText(title);
    }

    private void init() {
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setPadding(0,getPx(38),0,0);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel width is a fixed 403 design pixels. The height is a third of the layout height
        // from the support ScreenUtils, so a layout height of 1080 gives 360.
        LayoutParams mainLayoutParams = new LayoutParams(getPx(403), ScreenUtils.getLayoutHeight(getContext()) / 3);
        mainLayoutParams.addRule(CENTER_IN_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setBackgroundDrawable(new RoundCorner(0xB3000000, getPx(4)));
        addView(mainLayout);

        mainLayout.addView(createTitle());
        // Added after the title row, so the vertical panel shows the loading row under it.
        mainLayout.addView(createBottomView());
    }

    private LinearLayout createTitle() {
        LinearLayout titleLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER;
        titleLayout.setLayoutParams(titleLayoutParams);

        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/mdkos/normal/tips.png", getPx(50), getPx(50)));
        titleLayout.addView(icon);

        loginAccount = new TextView(getContext());
        // MATCH_PARENT height together with centre gravity keeps the text vertically aligned with
        // the 50-pixel icon beside it.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.leftMargin = getPx(10);
        loginAccount.setLayoutParams(textParams);
        loginAccount.setGravity(Gravity.CENTER);
        loginAccount.setText("138****0000");
        loginAccount.setTextColor(Color.WHITE);
        // COMPLEX_UNIT_PX makes the size raw pixels, so the value getPx has already converted is
        // not scaled again as sp.
        loginAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(30));
        loginAccount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleLayout.addView(loginAccount);
        return titleLayout;
    }

    private LinearLayout createBottomView() {
        LinearLayout bottomLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The small top margin and centre gravity place the loading row just under the title,
        // centred across the panel width.
        bottomParam.topMargin = getPx(5);
        bottomParam.gravity = Gravity.CENTER;
        bottomLayout.setLayoutParams(bottomParam);

        ProgressBar bar = new ProgressBar(getContext());
        bar.setLayoutParams(new LinearLayout.LayoutParams(getPx(50), getPx(50)));
        bottomLayout.addView(bar);

        TextView loadingText = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.leftMargin = getPx(10);
        loadingText.setLayoutParams(textParams);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
        loadingText.setText("登录中...");
        loadingText.setTextColor(Color.WHITE);
        bottomLayout.addView(loadingText);
        return bottomLayout;
    }
    
    private int getPx(int size){
        // Fully qualified because the imported ScreenUtils is the support library's class, which
        // is used above for the layout height. This class converts design sizes.
        return com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), size);
    }
}
