/*
 * A TextView subclass that can be built from the usual constructors or from create. create builds
 * one with a stroke color and width, then sets the text size in sp, the text color, the text and
 * centered gravity. Its overrides only forward to TextView.
 */
package com.torvinor.module.notice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView{

    private int strokeColor;
    private int strokeWidth;
    /**
     * 静态的创建方法，不用另外写setText等一堆方法
     * @param context
     * @param textSize
     * @param textColor
     * @param text
     * @param strokeColor
     * @param strokeWidth
     * @return
     */
    public static StrokeTextView create(Context context, int textSize, int textColor,
                                        String text, int strokeColor, int strokeWidth) {
        // textSize is read in sp, so 14 gives 14 scaled by the user's font scale, not 14 pixels.
        StrokeTextView tv = new StrokeTextView(context, strokeColor, strokeWidth);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setTextColor(textColor);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     *
     * @param context
     * @param strokeColor 颜色值
     * @param strokeWidth 描边宽度
     */
    public StrokeTextView(Context context, int strokeColor, int strokeWidth) {
        // Chains to (context, null) and then (context, null, 0), so the stroke fields are assigned
        // only after TextView setup has finished.
        this(context, null);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //开放部分方法
    @Override
    public void setTextSize(int unit, float size) {
        // This and the following overrides only call the TextView version and change no behavior.
        super.setTextSize(unit, size);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
