/*
 * Builds a single-row input field on a rounded, light-gray bordered background. Its contents
 * depend on the type code chosen at construction: a plain field, a phone field with a fixed
 * prefix, a verification-code field with a countdown button, a field with a leading label, or a
 * password field with a visibility toggle. Every constructor goes through init, which creates the
 * EditText and clear button, wires their listeners, and then calls one assemble method that adds
 * child views left to right. A text watcher and a focus listener keep the clear button shown only
 * while the field is focused and non-empty. Only the code type creates the countdown handler, so
 * the timing methods do nothing for the other types. Sizes go through design-pixel conversion, and
 * several colors can be overridden by keys in the "all" game resource map.
 */
package com.dalvivex.sdk.platform.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.StringUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.lang.reflect.Field;
import java.util.Map;

public class InputLayout extends LinearLayout {
    /**
     * Type codes passed to the constructors and switched on in init; any other value builds an
     * empty bordered row, because neither the input nor the clear button gets added.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_CODE = 2;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_PASSWORD = 4;

    /**
     * Countdown length in seconds; time equals this value exactly when no countdown is running,
     * which is what isOnTime tests.
     */
    private static final int MAX_TIME = 60;
    private int time = MAX_TIME;
    private ImageView ivClear;
    private EditText etInput;
    private View intervalView;
    private TextView tvCode;
    private OnTimeFinishListener mTimeFinishListener;

    // 输入框不为空，显示清除按钮
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Hides and disables the clear button as soon as the text becomes empty; showing it also
          // requires focus, so text set on an unfocused field leaves it hidden.
          if(TextUtils.isEmpty(s)){
              ivClear.setVisibility(View.INVISIBLE);
              ivClear.setClickable(false);
          }else if(etInput.isFocused()){
              ivClear.setVisibility(View.VISIBLE);
              ivClear.setClickable(true);
          }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // 获取到焦点时，显示清除按钮
    private OnFocusChangeListener focusChangeListener=new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Losing focus always hides the button; gaining focus shows it only when there is
            // text, matching the rule the text watcher applies.
            if(!hasFocus){
                ivClear.setVisibility(View.INVISIBLE);
                ivClear.setClickable(false);
            }else{
                if(!TextUtils.isEmpty(etInput.getText())){
                    ivClear.setVisibility(View.VISIBLE);
                    ivClear.setClickable(true);
                }
            }
        }
    };

    public InputLayout(Context context, int type) {
        super(context);
        // -1 is the sentinel init uses to keep the EditText's default IME options.
        init(type, null, null, -1);
    }

    public InputLayout(Context context, int type, String hint) {
        super(context);
        init(type, hint, null, -1);
    }

    public InputLayout(Context context, int type, String hint, String notice) {
        super(context);
        init(type, hint, notice, -1);
    }

    public InputLayout(Context context, int type, String hint, int imeOptions) {
        super(context);
        init(type, hint, null, imeOptions);
    }

    public void setText(String text) {
        if (etInput != null) {
            // Places the cursor after the last character of the new text.
            etInput.setText(text);
            etInput.setSelection(text.length());
        }
    }

    public EditText getInput() {
        return etInput;
    }

    /**
     * True from the first countdown tick until the tick that resets time, so it is still false in
     * the short gap between startTiming posting its message and the handler running it.
     */
    public boolean isOnTime() {
        return time != MAX_TIME;
    }

    public String getText() {
        return etInput != null ? etInput.getText().toString() : "";
    }

    public void setMaxLength(int length) {
        if (etInput != null) {
            // Replaces the whole filter array, including the 11-digit phone limit or 6-digit code
            // limit set during assembly.
            InputFilter[] filters = {new InputFilter.LengthFilter(length)};
            etInput.setFilters(filters);
        }
    }

    public void setCodeClickListener(View.OnClickListener onClickListener) {
        if (tvCode != null) {
            tvCode.setOnClickListener(onClickListener);
        }
    }

    public void startTiming() {
        // mTimeHandler exists only for TYPE_CODE and is cleared on detach; tvCode is disabled so
        // the code button cannot be pressed again while counting down.
        if (mTimeHandler != null) {
            mTimeHandler.sendEmptyMessage(0);
        }
        if (tvCode != null) {
            tvCode.setClickable(false);
        }
    }

    public void startTiming(int timingColor, int finishColor) {
        if (mTimeHandler != null) {
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = timingColor;
            // A timing color of 0 means the configured codeTimeColor is used if present; if that
            // key is absent arg1 stays 0 and the handler falls back to gray 0xFF999999. A
            // finishColor of 0 likewise makes the handler use 0xFF00C3FF.
            if (timingColor == 0) {
                Map<String, String> data = SdkConfig.getInstance().getCurrentGameResource("all");
                if (data.containsKey("codeTimeColor")) {
                    message.arg1 = (int) StringUtils.str2Hex(data.get("codeTimeColor"));
                }
            }
            message.arg2 = finishColor;
            mTimeHandler.sendMessage(message);
        }
        if (tvCode != null) {
            tvCode.setClickable(false);
        }
    }

    public void setInputType(int type) {
        if (etInput != null) {
            // Overrides the input type set during assembly, such as the numeric class used for
            // phone and code fields.
            etInput.setInputType(type);
        }
    }

    public void setFinishInputListener(TextView.OnEditorActionListener listener) {
        if (etInput != null) {
            etInput.setOnEditorActionListener(listener);
        }
    }

    public void setInputListener(TextWatcher listener) {
        if (etInput != null) {
            // Adds rather than replaces, so the internal clear-button watcher keeps running
            // alongside the caller's.
            etInput.addTextChangedListener(listener);
        }
    }

    public void setTimeFinishListener(OnTimeFinishListener listener) {
        mTimeFinishListener = listener;
    }

    public void setHintColor(int color) {
        if (etInput != null) {
            etInput.setHintTextColor(color);
        }
    }

    public void setTextColor(int color) {
        if (etInput != null) {
            etInput.setTextColor(color);
        }
    }

    public void setTextSize(int size) {
        if (etInput != null) {
            // Size is taken as raw pixels, unlike the design-pixel sizes used elsewhere in this
            // class.
            etInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setClearImage(final String iconPath){
        if(ivClear!=null){
            // The drawable is loaded from the view's message queue at 24 by 24 design pixels; if
            // loading returns null, the current icon is kept and a warning is logged.
            ivClear.post(new Runnable() {
                @Override
                public void run() {
                    Drawable clear=DrawableUtils.getDrawable(getContext(),iconPath,getPx(24),getPx(24));
                    if(clear==null){
                        LogUtils.w("clear is null!");
                        return;
                    }
                    ivClear.setImageDrawable(clear);
                }
            });
        }
    }

    public TextView getTvCode() {
        return tvCode;
    }

    public void setCursorColor(int color) {
        if (etInput != null) {
            // Uses the same reflection-based tint that init applies with the default 0xFF00C3FF.
            setCursorDrawableColor(etInput, color);
        }
    }

    private void init(int type, String hint, String notice, int imeOption) {
        DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdkos/normal/input_bg.9.png"));
        RoundCorner background = new RoundCorner(getPx(5), getPx(1), 0xFFE6E6E6);
        setBackgroundDrawable(background);
        // The row fills the parent width and is 80 design pixels tall.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getPx(80)));
        // The EditText and clear button must exist before the assemble methods run, because each
        // of them lays out and adds both views.
        etInput = createEt(hint);
        ivClear=createClear();
        etInput.addTextChangedListener(textWatcher);
        etInput.setOnFocusChangeListener(focusChangeListener);
        // Default cursor tint, replaced below when the resource map has a cursorColor entry.
        setCursorDrawableColor(etInput, 0xFF00C3FF);
        switch (type) {
            case TYPE_NONE:
                assembleNone();
                break;
            case TYPE_PHONE:
                assemblePhone();
                break;
            case TYPE_CODE:
                assembleCode();
                break;
            case TYPE_NOTICE:
                assembleNotice(notice);
                break;
            case TYPE_PASSWORD:
                assemblePassword();
                break;
            default:
                break;
        }
        // Skipped for the -1 sentinel passed by constructors without an imeOptions argument.
        if (imeOption != -1) {
            etInput.setImeOptions(imeOption);
        }
        // Starts hidden and unclickable; the listeners above show it once the field is focused and
        // has text.
        ivClear.setVisibility(INVISIBLE);
        ivClear.setClickable(false);

        Map<String, String> data = SdkConfig.getInstance().getCurrentGameResource("all");
        // A missing or empty cursorColor leaves the default tint in place.
        if (!TextUtils.isEmpty(data.get("cursorColor"))) {
            setCursorColor((int) StringUtils.str2Hex(data.get("cursorColor")));
        }
    }

    private void assembleNone() {
        // The field is 514 design pixels wide and is followed by the 85-pixel clear button slot.
        LayoutParams et = new LayoutParams(getPx(514), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(et);
        etInput.setPadding(ScreenUtils.getDesignPx(getContext(), 22), 0, 0, 0);
        addView(etInput);
        addView(ivClear);
    }

    private void assemblePhone() {
        TextView tvPrefix = new TextView(getContext());
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Fixed prefix label, separated from the number by a divider.
        tvPrefix.setText("+86");
        tvPrefix.setGravity(Gravity.CENTER);
        tvPrefix.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), 28));
        tvPrefix.setTextColor(0xFF333333);
        tvPrefix.setPadding(ScreenUtils.getDesignPx(getContext(), 20), 0, ScreenUtils.getDesignPx(getContext(), 20), 0);
        tvPrefix.setLayoutParams(tp);
        addView(tvPrefix);
        addView(getIntervalView());
        LayoutParams et = new LayoutParams(getPx(428), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(et);
        etInput.setPadding(getPx(20), 0, 0, 0);
        // Digits-only keyboard and at most 11 characters; a later setMaxLength call replaces this
        // limit.
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        etInput.setFilters(filters);
        addView(etInput);
        addView(ivClear);
    }

    /**
     * Created only in assembleCode; null for every other type and after detach.
     */
    @SuppressLint("HandlerLeak")
    private Handler mTimeHandler;

    private void assembleCode() {
        mTimeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Shows the current count, then decrements it. Starting from 60, the ticks show
                // 60s down to 1s one second apart. The tick at 60 seconds shows 0s, leaves time at
                // -1, and in the same pass resets it to 60 and replaces the text with the re-get
                // label, so 0s is never visible.
                tvCode.setText(time-- + "s");
                if (time >= 0) {
                    // Colors travel in arg1 and arg2 of each re-posted message, so every tick
                    // keeps the caller's timing and finish colors; 0 in either selects the
                    // built-in default.
                    if (msg.arg1 != 0) {
                        tvCode.setTextColor(msg.arg1);
                    } else {
                        tvCode.setTextColor(0xFF999999);
                    }
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = msg.arg1;
                    message.arg2 = msg.arg2;
                    mTimeHandler.sendMessageDelayed(message, 1000);
                } else {
                    time = MAX_TIME;
                    tvCode.setText(OSTools.getString("input_re_get_code"));
                    if (msg.arg2 != 0) {
                        tvCode.setTextColor(msg.arg2);
                    } else {
                        tvCode.setTextColor(0xFF00C3FF);
                    }
                    // Re-enables the button and notifies the listener only when the countdown runs
                    // out, not when detach cancels it.
                    tvCode.setClickable(true);
                    if (mTimeFinishListener != null)
                        mTimeFinishListener.onFinish();
                }
                return false;
            }
        });
        // The narrower 321 design-pixel field leaves room for the clear button, a divider and the
        // code button, which takes the remaining width.
        LayoutParams et = new LayoutParams(getPx(321), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(et);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Codes are limited to 6 digits.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        etInput.setFilters(filters);
        etInput.setPadding(getPx(20), 0, 0, 0);
        addView(etInput);
        addView(ivClear);
        addView(getIntervalView());
        tvCode = new TextView(getContext());
        LayoutParams tp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, com.landaRen.support.utils.ScreenUtils.px2sp(getContext(), getPx(28)));
        tvCode.setTextColor(0xFF999999);
        tvCode.setGravity(Gravity.CENTER);
        tvCode.setText(OSTools.getString("input_get_code"));
        tvCode.setLayoutParams(tp);
        addView(tvCode);
    }

    private void assembleNotice(String notice) {
        TextView noticeView = new TextView(getContext());
        // The label gets a fixed 128 design-pixel slot.
        LayoutParams notP = new LayoutParams(getPx(128), LayoutParams.MATCH_PARENT);
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setText(notice);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        noticeView.setTextColor(0xFF666666);
        noticeView.setLayoutParams(notP);
        addView(noticeView);
        LayoutParams et = new LayoutParams(getPx(364), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(et);
        // Set after setLayoutParams but still applied, because the view holds this same params
        // object and is added afterwards.
        et.leftMargin = getPx(30);
        addView(etInput);
        addView(ivClear);
    }

    private void assemblePassword() {
        LayoutParams et = new LayoutParams(getPx(471), LayoutParams.MATCH_PARENT);
        etInput.setLayoutParams(et);
        etInput.setPadding(ScreenUtils.getDesignPx(getContext(), 20), 0, 0, 0);
        addView(etInput);
        // Shrinks the clear button slot from 85 to 64 design pixels, matching the eye toggle's
        // width.
        ivClear.getLayoutParams().width=getPx(64);
        addView(ivClear);
        final ImageView eyeView = new ImageView(getContext());
        LayoutParams iw = new LayoutParams(getPx(64), LayoutParams.MATCH_PARENT);
        Drawable eyeSelector = DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/image/mdkos/normal/eyes_close.png", getPx(26), getPx(13)),
                DrawableUtils.getDrawable(getContext(), "sdk/image/mdkos/normal/eyes_open.png", getPx(26), getPx(21))
        );
        eyeView.setImageDrawable(eyeSelector);
        eyeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        eyeView.setLayoutParams(iw);
        eyeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state doubles as "password visible": selected uses the
                // visible-password variation, and unselected masks the text.
                eyeView.setSelected(!eyeView.isSelected());
                if (eyeView.isSelected()) {
                    etInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Keeps the cursor at the end after the input type change.
                etInput.setSelection(etInput.getText().length());

            }
        });
        // Starts selected, which matches the unmasked default input type from createEt, so the
        // first tap masks the text.
        eyeView.setSelected(true);
        addView(eyeView);

    }

    private View getIntervalView() {
        // Each call creates a new divider and the field keeps only the latest one, which
        // setIntervalViewColor recolors.
        intervalView = new View(getContext());
        Map<String, String> data = SdkConfig.getInstance().getCurrentGameResource("all");
        int lineWidth = 1;
        if (data.containsKey("inputLineWidth")) {
            // Width in design pixels comes from inputLineWidth, with 1 passed as the fallback
            // value; the height is fixed at 32 design pixels.
            lineWidth = OSTools.string2IntSafely(data.get("inputLineWidth"), 1);
        }
        LayoutParams lpre = new LayoutParams(com.landaRen.support.utils.ScreenUtils.getDesignPx(getContext(), lineWidth), com.landaRen.support.utils.ScreenUtils.getDesignPx(getContext(), 32));
        intervalView.setBackgroundColor(0xFFEDEDED);
        // lineColor overrides the default 0xFFEDEDED.
        if (data.containsKey("lineColor")) {
            intervalView.setBackgroundColor((int) StringUtils.str2Hex(data.get("lineColor")));
        }
        lpre.gravity = Gravity.CENTER_VERTICAL;
        intervalView.setLayoutParams(lpre);
        return intervalView;
    }

    public void setIntervalViewColor(final int color) {
        // Only the phone and code layouts create a divider; for the other types the field stays
        // null and this call does nothing.
        if (intervalView != null) {
            intervalView.setBackgroundColor(color);
        }
    }

    private EditText createEt(String hint) {
        EditText et = new EditText(getContext());
        et.setHint(hint);
        // Single line with no background of its own, so the row's rounded border is the only
        // frame; text is 28 design pixels, dark gray, with a light-gray hint.
        et.setSingleLine();
        et.setBackgroundDrawable(null);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        et.setTextColor(0xFF333333);
        et.setHintTextColor(0xFFCCCCCC);
        return et;
    }

    private ImageView createClear(){
        ImageView imageView = new ImageView(getContext());
        int px=getPx(24);
        // An 85 design-pixel wide slot with the 24 by 24 icon centered inside it.
        LayoutParams iw = new LayoutParams(getPx(85), LayoutParams.MATCH_PARENT);
        imageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/mdkos/normal/clear.png", px, px));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(iw);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etInput!=null){
                    // Clearing the text triggers the text watcher, which then hides this button.
                    etInput.setText("");
                }
            }
        });
        return imageView;

    }

    // Tints the cursor drawable through reflection on TextView's private fields
    private void setCursorDrawableColor(EditText editText, int color) {
        // The editor's two cursor slots both receive the same tinted drawable; any exception along
        // this path is swallowed, leaving the cursor as it was.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Class<?> clazz = editor.getClass();
            Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = drawables[0];
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }

    }

    /**
     * Converts a size given in design pixels to real pixels for the current screen.
     */
    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimeHandler != null) {
            // Drops pending ticks so the callback no longer touches tvCode after detach; because
            // the handler is nulled, startTiming has no effect if the view is attached again.
            mTimeHandler.removeMessages(0);
            mTimeHandler = null;
        }
    }

    /**
     * Called from the countdown handler when the countdown runs out.
     */
    public interface OnTimeFinishListener {
        void onFinish();
    }

}
