/*
 * Builds the username-and-password sign-in panel in code and sends its clicks to one
 * OnClickListener. getContentView stacks the account field, the password field, a row with the
 * forgot-password and register links, the enter-game button and, if other login views were passed
 * in, a divider and a row holding them. Per-game colours, sizes and backgrounds are read from a
 * string map that SdkConfig keeps under this class's name, and each builder method falls back to
 * built-in colours when a key is absent. The three clickable views are told apart only by the
 * small IDs given to them with setId.
 */
package com.dalvivex.sdk.platform.module.login.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaRen.support.view.ViewUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.view.InputLayout;
import com.dalvivex.sdk.platform.common.view.MainStyleButton;
import com.dalvivex.sdk.platform.common.view.SimpleLayout;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账号登录布局
 *
 */
public class AccountLoginLayout extends SimpleLayout implements View.OnClickListener{

    /**
     * View IDs set with setId on the register link, the forgot-password link and the enter-game
     * button. onClick switches on them.
     */
    private static final int ID_REGISTER = 0;
    private static final int ID_FORGET_PWD = 1;
    private static final int ID_ENTER_GAME = 2;

    private InputLayout mIlAccount;
    private InputLayout mIlPassword;
    //游戏定制资料数据
    private Map<String,String> gameResource;

    /**
     * Receives register, forgot-password and enter-game events. When it is null, clicks are logged
     * and dropped, and the keyboard's done action does nothing.
     */
    private OnClickListener mListener;

    /**
     * The constructors that take no showBack value show the back control. The list forms pass
     * other login entry views up to the parent layout.
     */
    public AccountLoginLayout(Context context) {
        super(context, true, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public AccountLoginLayout(Context context, boolean showBack) {
        super(context, showBack, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public AccountLoginLayout(Context context, List<MultipleLoginLayout> list) {
        super(context, true, ViewGroup.LayoutParams.WRAP_CONTENT,list);
    }

    public AccountLoginLayout(Context context, boolean showBack, List<MultipleLoginLayout> list) {
        super(context, showBack, ViewGroup.LayoutParams.WRAP_CONTENT,list);
    }

    /**
     * Empty or null accounts are ignored, so a field that already has text keeps it. This needs
     * mIlAccount to exist, which happens in getContentView.
     */
    public void setUserInfo(String account) {
        if (!TextUtils.isEmpty(account)) {
            mIlAccount.setText(account);
        }
    }

    public void setClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected View getContentView(Object... obj) {
        // The lookup key is the runtime class name, so a subclass gets its own entry. A null
        // result turns off every per-game override below.
        gameResource = SdkConfig.getInstance().getGameResource().get(getClass().getName());
        Drawable drawable = null;
        // The plain layout uses bg.png at full layout size. The temple layout uses a shorter image
        // whose height is the layout height divided by 1.19, so 595 px becomes 500 px. A missing
        // image leaves the background as it was.
        if (!SdkConfig.getInstance().getInitConfig().isTemple()) {
            drawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("bg.png"), ScreenUtils.getLayoutWidth(getContext()), ScreenUtils.getLayoutHeight(getContext()));
        } else {
            drawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("height_460.png"), ScreenUtils.getLayoutWidth(getContext()), ScreenUtils.getLayoutHeight(getContext()) / 1.19f);
        }
        if (drawable != null) {
            parent.setBackground(drawable);
        }
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The bottom margin of 5 is only a starting value. It is overwritten just before
        // returning, once it is known whether other logins are shown.
        LinearLayout.LayoutParams layoutnew = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutnew.topMargin = getPx(30);
        layoutnew.rightMargin = getPx(40);
        layoutnew.leftMargin = getPx(40);
        layoutnew.bottomMargin = getPx(5);
        linearLayout.setLayoutParams(layoutnew);
        
        mIlAccount = new InputLayout(getContext(), InputLayout.TYPE_NONE, OSTools.getString("oversea_input_account"));
        mIlAccount.setMaxLength(50);
        // The email-address variation gives the keyboard an email layout, but any text of up to 50
        // characters is still accepted.
        mIlAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        linearLayout.addView(mIlAccount);
        setInputGameRes(mIlAccount);
        
        mIlPassword = new InputLayout(getContext(), InputLayout.TYPE_NONE, OSTools.getString("input_password"));
        mIlPassword.setMaxLength(50);
        //字体
        try {
            Tools.createTypeface(getContext(), SdkConfig.getInstance().getFontsPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIlPassword.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Pressing the keyboard action on the password field sends the same values as the
                // enter-game button. Returning false leaves the action unconsumed, so the
                // platform's default handling still runs.
                if (mListener != null)
                    mListener.enterGame(mIlAccount.getText(), mIlPassword.getText());
                return false;
            }
        });
        // This changes the margin on the params object InputLayout already set, so it only works
        // if those are LinearLayout params. requestLayout then applies the 20-unit gap.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIlPassword.getLayoutParams();
        layoutParams.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(),20.0f);
        mIlPassword.requestLayout();
        // Masks the password characters. The account field is left in plain text.
        mIlPassword.getInput().setTransformationMethod(PasswordTransformationMethod.getInstance());
        linearLayout.addView(mIlPassword);
        setInputGameRes(mIlPassword);
        // The links row goes between the password field and the button, so the button's 36-unit
        // top margin is measured from that row.
        linearLayout.addView(createCenterView());

        MainStyleButton btnEnter = new MainStyleButton(getContext());
        // The button is full width and 80 px high after getPx scaling. Its drawn background is
        // replaced only when btn.png loads.
        LinearLayout.LayoutParams layoutBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(80));
        layoutBtn.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), 36.0f);
        btnEnter.setLayoutParams(layoutBtn);
        btnEnter.setText(OSTools.getString("enter_game"));
        linearLayout.addView(btnEnter);
        btnEnter.setId(ID_ENTER_GAME);
        btnEnter.setOnClickListener(this);
        Drawable draw = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("btn.png"));
        if (draw != null) {
            btnEnter.setBackgroundDrawable(draw);
        }

        //多种登陆入口
        final List<MultipleLoginLayout> list = castType(MultipleLoginLayout.class,obj);
        // castType returns null when no extra arguments were given, so both null and an empty list
        // mean no divider and no extra login row.
        boolean hasOtherLogin = list != null && list.size()>0;

        if(hasOtherLogin){
            //分割线
            linearLayout.addView(createDivider());
            //多种登陆入口
            linearLayout.addView(createOtherLoginLayout(list));
        }
        if (gameResource != null) {
            String color = gameResource.get("enterGameColor");
            if (!TextUtils.isEmpty(color)) {
                // Colours are strings in the resource map, turned into a number by
                // StringUtils.str2Hex and narrowed to an int ARGB value. One cursorColor is used
                // for both fields.
                btnEnter.setTextColor((int) StringUtils.str2Hex(color));
            }
            String cursorColor = gameResource.get("cursorColor");
            if (!TextUtils.isEmpty(cursorColor)) {
                mIlAccount.setCursorColor((int) StringUtils.str2Hex(cursorColor));
                mIlPassword.setCursorColor((int) StringUtils.str2Hex(cursorColor));
            }
        }

        // The params object is the one already attached to linearLayout, so this sets the final
        // bottom margin: 24 when other logins are shown, 40 when not.
        layoutnew.bottomMargin = getPx(hasOtherLogin?24:40);
        return linearLayout;
    }

    /**
     * Keeps only arguments whose class is exactly clazz, so subclasses and other types are
     * skipped. Returns null for a null or empty array, and an empty list when nothing matches.
     */
    private <T> List<T> castType(Class<T> clazz,Object[] obj){
        List<T> list = null;
        if(obj!=null&&obj.length>0){
            list = new ArrayList<>();
            for(Object object : obj){
                if(object.getClass().equals(clazz)){
                    list.add((T)object);
                }
            }
        }
        return list;
    }

    /**
     * The forgot-password link is pinned to the right. The register link is added only when
     * registration is not disabled in the init config.
     */
    private RelativeLayout createCenterView() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getPx(15);
        relativeLayout.setLayoutParams(layoutParams);

        TextView forgetPwdView = createForgetPwd();
        RelativeLayout.LayoutParams lpPwd = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpPwd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        forgetPwdView.setLayoutParams(lpPwd);
        relativeLayout.addView(forgetPwdView);

        if (!SdkConfig.getInstance().getInitConfig().getDisableRegist()) {
            lpPwd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LinearLayout register = createRegister();
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The register link has no horizontal rule, so it sits at the left edge, vertically
            // centred against the forgot-password link.
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            register.setLayoutParams(layoutParams1);
            relativeLayout.addView(register);
        }

        return relativeLayout;
    }

    private LinearLayout createRegister() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // The alpha byte is zero, so this colour is fully transparent.
        linearLayout.setBackgroundColor(0xffffff);
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(OSTools.getString("register_now"));
        textView.setPadding(0, getPx(15), 0, getPx(15));
        textView.setLayoutParams(layoutParams);
        textView.setId(ID_REGISTER);
        // Uses the "registerColor" override when one is present, otherwise opaque light blue. The
        // forgot-password link below reads the same key.
        textView.setTextColor(gameResource == null || gameResource.get("registerColor") == null ? 0xFF00B2FF : (int) StringUtils.str2Hex(gameResource.get("registerColor")));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
        linearLayout.addView(textView);

        textView.setOnClickListener(this);
        return linearLayout;
    }

    private TextView createForgetPwd() {
        TextView textView = new TextView(getContext());
        textView.setBackgroundColor(0xffffff);
        textView.setText(OSTools.getString("forget_pwd"));
        textView.setPadding(0, getPx(15), 0, getPx(15));
        textView.setId(ID_FORGET_PWD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(getContext(), 24.0f));
        textView.setTextColor(gameResource == null || gameResource.get("registerColor") == null ? 0xFF00B2FF : (int) StringUtils.str2Hex(gameResource.get("registerColor")));
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * A horizontal "sign in with" label between two lines. Each line has weight 1, so the lines
     * share the width left beside the text equally.
     */
    private LinearLayout createDivider(){
        Context context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getPx(30);
        linearLayout.setLayoutParams(layoutParams);

        View leftView = createLineDivider(context);
        View rightView = createLineDivider(context);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.leftMargin = getPx(19);
        textViewParams.rightMargin = getPx(26);
        textView.setLayoutParams(textViewParams);
        // "signInWithColor" colours the label and both lines. Without it, the label and lines get
        // two different greys.
        textView.setTextColor(gameResource == null || gameResource.get("signInWithColor")==null?0xffcccccc:(int)StringUtils.str2Hex(gameResource.get("signInWithColor")));
        textView.setText(OSTools.getString("sign_in_with"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context,18.0f));
        linearLayout.addView(leftView);
        linearLayout.addView(textView);
        linearLayout.addView(rightView);
        return linearLayout;
    }

    private View createLineDivider(Context context){
        View view = new View(context);
        // Width is wrap-content with weight 1, so the line stretches to fill its share. Its height
        // is 1 px after getPx scaling.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,getPx(1),1));
        view.setBackgroundColor(gameResource == null || gameResource.get("signInWithColor")==null?0xffe6e6e6:(int)StringUtils.str2Hex(gameResource.get("signInWithColor")));
        return view;
    }

    /**
     * Only called with a non-empty list. Exactly one view is centred, and two views each get half
     * the width through equal weights. Three or more are placed left, centre and right, and any
     * entries past the third are not added.
     */
    private ViewGroup createOtherLoginLayout(List<MultipleLoginLayout> list){
        ViewGroup container;
        final int size = list.size();
        if(size == 1){
            container = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = getPx(35);
            container.setLayoutParams(params);

            final MultipleLoginLayout loginLayout = list.get(0);
            RelativeLayout.LayoutParams item0Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            item0Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            loginLayout.setLayoutParams(item0Params);

            container.addView(loginLayout);
        }else if(size == 2){
            container = new LinearLayout(getContext());
            ((LinearLayout)container).setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams container_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            container_params.topMargin = getPx(35);
            container.setLayoutParams(container_params);
            for (MultipleLoginLayout loginLayout:list){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                RelativeLayout itemContainer = new RelativeLayout(getContext());
                // Equal weight of 1 on each wrapper splits the row in half, and each login view is
                // centred inside its half.
                params.weight = 1.f;
                itemContainer.setLayoutParams(params);

                RelativeLayout.LayoutParams item0Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                item0Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                loginLayout.setLayoutParams(item0Params);

                itemContainer.addView(loginLayout);
                container.addView(itemContainer);
            }
        }else{
            container = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = getPx(35);
            container.setLayoutParams(params);

            // Placement here depends on the index: 0 aligns left, 1 is centred, 2 aligns right.
            for(int i=0;i<3;i++){
                RelativeLayout.LayoutParams item0Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                final MultipleLoginLayout loginLayout = list.get(i);
                if(i==0){
                    item0Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }else if(i==1){
                    item0Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }else{
                    item0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                loginLayout.setLayoutParams(item0Params);
                container.addView(loginLayout);
            }
        }
        return container;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The view ID is logged so a dropped click can still be traced to its control.
        if (mListener == null) {
            LogUtils.w("Listener is null when click startMMT or forget password,and the id is " + id);
            return;
        }

        switch (id) {
            case ID_REGISTER:
                mListener.register();
                break;
            case ID_FORGET_PWD:
                mListener.forgetPwd();
                break;
            case ID_ENTER_GAME:
                mListener.enterGame(mIlAccount.getText(), mIlPassword.getText());
                break;
        }

    }

    private View createBottomView(){
        RelativeLayout container = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getPx(25);
        container.setLayoutParams(params);

        LinearLayout child = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        child.setPadding(0,getPx(15),0,getPx(15));
        child.setLayoutParams(params2);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(new LinearLayout.LayoutParams(getPx(50),getPx(50)));
        icon.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(),Icon.getIconPath("sdk/image/mdkos/normal/guest.png")));
        child.addView(icon);

        TextView tips = ViewUtils.createTextViewSP(getContext(),12,0xff333333,OSTools.getString("fast_game"));
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tips.setLayoutParams(tipsParams);
        tipsParams.gravity = Gravity.CENTER_VERTICAL;
        tipsParams.leftMargin = getPx(16);
        child.addView(tips);

        container.addView(child);
        return container;
    }

    /**
     * Implemented by whoever hosts the panel. enterGame gets the raw field text, and nothing is
     * checked here.
     */
    public interface OnClickListener {
        void register();

        void forgetPwd();

        void enterGame(String account, String pwd);
    }

    /**
     * Skipped entirely without a game resource map. With one, the field gets the input_bg.9.png
     * background when it loads and the clear image, and colour or size are set only for keys that
     * are present.
     */
    private void setInputGameRes(InputLayout view) {
        if (gameResource != null) {
            Drawable drawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("input_bg.9.png"));
            if (drawable != null) {
                view.setBackground(drawable);
            }
            String hint = gameResource.get("inputHintColor");
            if (!TextUtils.isEmpty(hint)) {
                view.setHintColor((int) StringUtils.str2Hex(hint));
            }
            String text = gameResource.get("inputTextColor");
            if (!TextUtils.isEmpty(text)) {
                view.setTextColor((int) StringUtils.str2Hex(text));
            }
            String textSize = gameResource.get("inputTextSize");
            if (!TextUtils.isEmpty(textSize)) {
                // inputTextSize must be a whole number, or Integer.parseInt throws
                // NumberFormatException. The value is scaled by getPx, so "24" becomes the scaled
                // size of 24 design units.
                view.setTextSize(getPx(Integer.parseInt(textSize)));
            }
            view.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"));
        }
    }
}
