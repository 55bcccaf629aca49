/*
 * Builds a rounded banner that tells the player which account has just entered the game, with an
 * icon and one line of text centered inside it. Construction first makes sure a current account
 * exists: when none is set it falls back to the first stored account, reports which case happened,
 * and makes that account current before the icon and the text read it. Per-game overrides come
 * from the game-resource map that SdkConfig keeps under this class's name, supplying the text
 * colour and an extra top distance that getDistance2Top reads.
 */
package com.dalvivex.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.KibanaDataReport;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;
import com.dalvivex.sdk.platform.entity.Account;

import java.util.HashMap;
import java.util.Map;

public class LoginSuccessTipsLayout extends RelativeLayout {

    /**
     * Optional per-game settings for this view, looked up by class name; the map may be null, and
     * each reader checks for that before using a key.
     */
    private Map<String, String> gameResource;

    public LoginSuccessTipsLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Returns duration plus the converted distance2top value when the game supplies one, otherwise
     * defaultDuration unchanged; for example, duration 100 with distance2top "20" gives 100 +
     * getPx(20). A non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public int getDistance2Top(int duration, int defaultDuration){
        if (gameResource != null && gameResource.get("distance2top") != null) {
            return duration + getPx(Integer.parseInt(gameResource.get("distance2top")));
        }
        return defaultDuration;
    }

    private void init() {
        gameResource = SdkConfig.getInstance().getGameResource().get(getClass().getName());
        Account account = SdkConfig.getInstance().getCurrentAccount();
        if (account == null) {
            // With no current account the first stored account is used; the report sends that
            // account's string form, or a null_account flag when storage is empty as well.
            account = new AccountDaoImpl().getFirstAccount();

            Map<String, String> args = new HashMap<>();
            if (account != null) {
                args.put("account", account.toString());
                KibanaDataReport.Companion.getInstance().report(args);

                // Making the fallback current here is what lets the icon check further down see
                // it.
                SdkConfig.getInstance().setCurrentAccount(account);
            } else {
                args.put("null_account", "true");
                KibanaDataReport.Companion.getInstance().report(args);
            }
        }

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout layout = new RelativeLayout(getContext());
        // The banner takes the layout width from the support ScreenUtils and is 90 design px high;
        // design-pixel conversion comes from the platform's own ScreenUtils instead.
        LayoutParams params = new LayoutParams(ScreenUtils.getLayoutWidth(getContext()), getPx(90));
        params.addRule(CENTER_IN_PARENT);
        layout.setLayoutParams(params);
        layout.setBackgroundDrawable(new RoundCorner(0xe5ffffff, com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), 4.0F)));
        //背景
        Drawable tipsDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("tips_bg.png"), ScreenUtils.getLayoutWidth(getContext()), getPx(90));
        // The rounded translucent fill set above stays only when tips_bg.png cannot be loaded; a
        // loaded image replaces it.
        if (tipsDrawable != null) {
            layout.setBackground(tipsDrawable);
        }
        addView(layout);

        LinearLayout textLayout = new LinearLayout(getContext());

        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(CENTER_IN_PARENT);
        textLayout.setLayoutParams(params1);

        layout.addView(textLayout);

        LinearLayout.LayoutParams tipsIconParams = new LinearLayout.LayoutParams(getPx(50), getPx(50));
        tipsIconParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView tipsIcon = new ImageView(getContext());

        // Third-party accounts show their own icon; every other case, including no current
        // account, uses the bundled tips icon.
        if (SdkConfig.getInstance().getCurrentAccount() != null && SdkConfig.getInstance().getCurrentAccount().isThirdPartyAccount()) {
            tipsIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(), SdkConfig.getInstance().getCurrentAccount().getIcon(), getPx(50), getPx(50)));
        } else {
            tipsIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/tips.png"), getPx(50), getPx(50)));
        }

        tipsIcon.setLayoutParams(tipsIconParams);
        textLayout.addView(tipsIcon);

        TextView text = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        text.setGravity(Gravity.CENTER);
        textParams.leftMargin = getPx(15);
        text.setLayoutParams(textParams);
        // A game-supplied textColor string is converted with StringUtils.str2Hex and cast to an
        // int colour; otherwise dark grey is used.
        if (gameResource != null && !TextUtils.isEmpty(gameResource.get("textColor"))) {
            text.setTextColor((int) StringUtils.str2Hex(gameResource.get("textColor")));
        } else {
            text.setTextColor(0xff333333);
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        // type 3 is a guest account
        if (account != null && account.getType() == Account.TYPE_GUEST) {
            text.setText(OSTools.getString("guest_login_tips"));
        } else if (account != null) {
            // Any other account fills the tips_enter_game format string with getTipsAccount; when
            // no account could be found at all, the text view is added with no text.
            text.setText(String.format(OSTools.getString("tips_enter_game"), account.getTipsAccount()));
        }
        textLayout.addView(text);


        // The font is applied last, once the icon and text exist, and only when a font path is
        // configured; failures are printed and the default typeface stays.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getFontsPath())) {
            try {
                Typeface t = Tools.createTypeface(getContext(), SdkConfig.getInstance().getFontsPath());
                Tools.applyFont(this, SdkConfig.getInstance().getFontsPath(), t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Uses the platform's ScreenUtils for design-pixel conversion, not the support ScreenUtils
     * imported above.
     */
    private int getPx(int px) {
        return com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), px);
    }
}
