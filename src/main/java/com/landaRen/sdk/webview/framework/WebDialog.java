/*
 * Puts a ContentWebView in a transparent, full-screen, non-touch-modal dialog over the host
 * activity, places the web view inside it and keeps the system bars hidden. setContentView must
 * run before show, setFrame or setPosition, because it stores the content view and creates the
 * main-thread handler those methods use. hide either shrinks the decor view to 0×0 or removes it
 * from the window manager, and records the old size and the path taken in width, height, isHidden
 * and isViewRemoved. show, close and setPosition read those fields to restore the decor view
 * before going on. Touches outside the web view are forwarded to the activity, and onStop destroys
 * the web view.
 */
package com.landaRen.sdk.webview.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;

import java.util.List;

/**
 * 提供webDialog 分装
 */
public class WebDialog extends Dialog {
    private Activity activity;
    /**
     * When false, onBackPressed returns at once and the back key does nothing.
     */
    private boolean backEnabled;
    private ContentWebView contentView;
    /**
     * Set by hide when the decor view was removed from the window manager, so the restore step
     * re-adds it instead of resizing it.
     */
    private boolean isViewRemoved;
    /**
     * True from a hide until the next show, close or setPosition restores the decor view; it stops
     * a second hide from overwriting the saved size with zeros.
     */
    private boolean isHidden;
    /**
     * width and height hold the decor view's layout size as captured by hide before it shrinks the
     * view to 0×0.
     */
    private int width;
    private int height;
    private Handler mainHandler;
    /**
     * Kept in a field so onStop can unregister it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * 初始化Web窗口
     *
     * @param activity    活动角色
     * @param backEnabled 是否启用返回
     */
    public WebDialog(final Activity activity, boolean backEnabled) {
        super(activity, android.R.style.Theme_Holo_NoActionBar);
        this.activity = activity;
        this.backEnabled = backEnabled;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    /**
     * 设置 WebView 页面
     *
     * @param contentView WebView 页面
     */
    public void setContentView(ContentWebView contentView) {
        this.contentView = contentView;
        // The handler is bound to the activity's main looper and setFrame posts to it; it stays
        // null until this method runs.
        mainHandler = new android.os.Handler(activity.getMainLooper());
        // Window flags and the cutout listener are applied before the content view is attached to
        // the window.
        prepareWindow();
        //调用父类的 setContentView 完成设置
        super.setContentView(contentView);

        Window window = getWindow();
        globalLayoutListener = contentView.getGlobalLayoutListener(activity);
        contentView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);
        if (window != null && contentView != null) {
            // The dialog's decor view becomes the parent used for full-screen video.
            contentView.setVideoShowParentView((ViewGroup) window.getDecorView());
            // Watches layout passes for the soft keyboard opening or closing and reapplies
            // immersive mode on each change.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                /**
                 * 默认键盘的高度 冗余
                 */
                private final int defaultKeyboardHeightDP = 100;
                /**
                 * 先按照默认键盘的高度+ Android5.0 StatusBar + Navigation 的高度
                 */
                private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
                /**
                 * 缓存 rect 避免不停的重新创建
                 */
                private final Rect rect = new Rect();
                /**
                 * 是否已经开启
                 */
                private boolean alreadyOpen;

                /**
                 * 监听布局发生变化做出调整
                 */
                @Override
                public void onGlobalLayout() {
                    Resources resources = contentView.getResources();
                    DisplayMetrics metrics = resources.getDisplayMetrics();
                    // With EstimatedKeyboardDP of 148 on API 21+ and a density of 3.0, the
                    // threshold is 444 px.
                    int defaultKeyboardHeightPX =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, metrics);
                    // Then calculate the size of the keyboard
                    contentView.getWindowVisibleDisplayFrame(rect);
                    // Example: root height 2400, visible frame top 0 and bottom 1500 give a
                    // difference of 900, which is at least 444, so the keyboard counts as showing.
                    int heightDifference = contentView.getRootView().getHeight() - rect.bottom - rect.top;
                    // Check if the keyboard is open
                    boolean isKeyboardShowing = heightDifference >= defaultKeyboardHeightPX;
                    // Only a change of state goes on; because alreadyOpen starts false, layouts
                    // without a keyboard return here.
                    if (isKeyboardShowing == alreadyOpen) {
                        return;
                    }
                    alreadyOpen = isKeyboardShowing;
                    hideSystemUI();
                }
            });
        }
        hideSystemUI();
    }

    /**
     * Sets immersive-sticky full-screen flags on the dialog's decor view and installs a listener
     * that sets the same flags again whenever system UI visibility changes, so bars the user
     * brings up are hidden again. Does nothing if the window is null.
     */
    private void hideSystemUI() {
        Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            decorView.setSystemUiVisibility(uiOptions);

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            });

        }
    }

    /**
     * 准备窗口，设置窗口透明 全屏幕 显示
     */
    private void prepareWindow() {
        LogUtils.d("Preparing window layout for web view dialog.");
        Window window = getWindow();
        // A transparent background lets the activity show around the web view.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_NOT_TOUCH_MODAL sends touches outside the dialog window to the windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // On Android P and later, the dialog copies the activity's cutout mode so both lay out the
        // same way around a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams activityAttributes = activity.getWindow().getAttributes();
            int cutoutMode = activityAttributes.layoutInDisplayCutoutMode;
            WindowManager.LayoutParams dialogAttributes = getWindow().getAttributes();
            dialogAttributes.layoutInDisplayCutoutMode = cutoutMode;
            getWindow().setAttributes(dialogAttributes);
            // The insets listener is installed only in short-edges mode while the activity is in
            // portrait.
            if (cutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //  使可以显示带缺口的界面
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout == null) {
                            LogUtils.e("cutout==null, is not notch screen");
                        } else {
                            List<Rect> rects = cutout.getBoundingRects();
                            if (rects != null && rects.size() != 0) {
                                // contentView.adaptLiuhai(cutout) runs once for each bounding
                                // rect; an empty list only logs. The insets are returned
                                // unchanged.
                                for (Rect rect : rects) {
                                    if (contentView != null) {
                                        contentView.adaptLiuhai(cutout);
                                    }
                                }
                            } else {
                                LogUtils.d("不支持刘海");
                            }
                        }
                        return insets;
                    }
                });
            }
        }

    }

    /**
     * 触摸事件
     *
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Event coordinates are compared with the web view's position and size. Example: a view at
        // x=100 with width 500 and a touch at x=50 gives a forwarded, consumed event. During
        // full-screen video every touch stays in the dialog.
        if (contentView != null && !contentView.isFullscreenVideo() && (event.getX() < contentView.getX() ||
                event.getX() > contentView.getX() + contentView.getWidth() ||
                event.getY() < contentView.getY() ||
                event.getY() > contentView.getY() + contentView.getHeight())) {
            activity.dispatchTouchEvent(event);
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    private Point displaySize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes the areas taken by system bars.
        display.getRealSize(size);
        return size;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void show() {
        Window w = getWindow();
        View decorView = w.getDecorView();
        // Undoes a previous hide: it restores the saved size, or re-adds a removed decor view.
        if (decorView != null && isHidden) {
            ViewGroup.LayoutParams layoutParams = decorView.getLayoutParams();
            if (!isViewRemoved) {
                layoutParams.width = width;
                layoutParams.height = height;
                w.getWindowManager().updateViewLayout(decorView, layoutParams);
            } else {
                w.getWindowManager().addView(decorView, layoutParams);
                isViewRemoved = false;
            }
            isHidden = false;
        }
        // The window is shown without focus and the immersive flags are applied; only then is
        // focus allowed again, so the flags are in place before the dialog can take focus.
        w.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideSystemUI();
        w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * 设置Frame
     *
     * @param gameFrame Frame
     */
    public void setFrame(final GameFrame gameFrame) {
        // A null frame is ignored. Otherwise the work runs on the main thread:
        // contentView.setFrame first, then the position, then the size.
        if (gameFrame != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    contentView.setFrame();
                    setPosition(gameFrame.getX(), gameFrame.getY());
                    setSize(gameFrame.getWidth(), gameFrame.getHeight());
                }
            });
        }
    }

    /**
     * 关闭窗口
     */
    public void close() {
        Window w = getWindow();
        View decorView = w.getDecorView();
        // Restores a hidden decor view before dismissing, so the window manager holds the view
        // again when dismiss removes it.
        if (decorView != null && isHidden) {
            ViewGroup.LayoutParams layoutParams = decorView.getLayoutParams();
            if (!isViewRemoved) {
                layoutParams.width = width;
                layoutParams.height = height;
                w.getWindowManager().updateViewLayout(decorView, layoutParams);
            } else {
                w.getWindowManager().addView(decorView, layoutParams);
                isViewRemoved = false;
            }
            isHidden = false;
        }
        dismiss();
    }

    /**
     * 窗口定位
     *
     * @param x x坐标
     * @param y y坐标
     */
    public void setPosition(int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window is pinned to the top-left at 0,0; x and y move only the web view inside the
        // full-screen window.
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        wlp.x = 0;
        wlp.y = 0;
        View decorView = window.getDecorView();
        if (decorView != null && isHidden) {
            ViewGroup.LayoutParams layoutParams = decorView.getLayoutParams();
            if (!isViewRemoved) {
                layoutParams.width = width;
                layoutParams.height = height;
                window.getWindowManager().updateViewLayout(decorView, layoutParams);
            } else {
                window.getWindowManager().addView(decorView, layoutParams);
                isViewRemoved = false;
            }
            isHidden = false;
        }
        window.setAttributes(wlp);
        contentView.setX(x);
        contentView.setY(y);
    }

    /**
     * 设置窗口大小
     *
     * @param width  width
     * @param height height
     */
    public void setSize(int width, int height) {
        Window window = getWindow();
        Point point = displaySize();
        // The window is stretched to the full real display size and only the web view takes the
        // requested size. Example: on a 2400×1080 display, setSize(800, 600) gives a 2400×1080
        // window holding an 800×600 web view.
        window.setLayout(point.x, point.y);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        contentView.setLayoutParams(layoutParams);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        //不响应返回键，则直接 return
        if (!backEnabled) {
            return;
        }
        //能返回则返回事件，不能返回时再关闭窗口
        if (contentView != null && contentView.getWebView().canGoBack()) {
            contentView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (contentView != null) {
            contentView.destroy();
        }
        if (globalLayoutListener != null) {
            // The listener is removed from the activity decor view's observer, and only while that
            // observer is alive, because removing from a dead observer throws
            // IllegalStateException.
            ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    @Override
    public void hide() {
        Window w = getWindow();
        View decorView = w.getDecorView();
        // Acts only when not already hidden. super.hide is called only inside this branch.
        if (decorView != null && !isHidden) {
            // With a null token the decor view stays attached but is shrunk to 0×0 after its size
            // is saved. Otherwise it is removed outright and isViewRemoved is set.
            if (w.getAttributes().token == null) {
                ViewGroup.LayoutParams layoutParams = decorView.getLayoutParams();
                width = layoutParams.width;
                height = layoutParams.height;
                layoutParams.height = 0;
                layoutParams.width = 0;
                w.getWindowManager().updateViewLayout(decorView, layoutParams);
            } else {
                w.getWindowManager().removeView(decorView);
                isViewRemoved = true;
            }
            isHidden = true;
            super.hide();
        }
    }

}
