/*
 * Exposes named web views to a caller such as a Unity game through static methods keyed by a
 * string name. Each call checks the name on the calling thread, then posts its work to the main
 * looper. There, init creates a ContentWebViewHolder and stores it in cacheContentWebViews, and
 * later calls look it up by name and forward to it. When no holder exists, they do nothing. One
 * Handler carries every posted task, so tasks run on the main thread in the order they were
 * posted, and init must come before the other per-name methods. User agents live in three places:
 * a per-name map, a default read from the newest holder, and a global value that, when set, is
 * pushed into each new holder and becomes the default.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.constants.WebConfig;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so holders and user agents are shared by every caller for the life of the
 * process.
 */
public class MiHoYoWebview {
    /**
     * Written only by setCallbackListener; nothing in this class reads it.
     */
    public static Listener listener;
    /**
     * Bound to the main looper when the class loads; every WebView operation goes through it so
     * that view work happens on the UI thread in posting order.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps name to holder. It is concurrent because the main thread writes it, while get,
     * contains, remove and getNameByWebView read or change it from whatever thread calls them.
     */
    private static ConcurrentHashMap<String, ContentWebViewHolder> cacheContentWebViews = new ConcurrentHashMap();
    /**
     * Per-name user agents recorded by setUserAgent; only getUserAgent reads them, and init does
     * not apply them to new holders.
     */
    private static ConcurrentHashMap<String, String> cacheUserAgents = new ConcurrentHashMap();
    /**
     * Null until the first init task runs on the main thread; volatile so that the spinning loops
     * in init see the main thread's write.
     */
    private static volatile String defaultUa;
    /**
     * Set by setGlobalUserAgent or filled lazily by getGlobalUserAgent; when non-empty, init
     * applies it to every holder it creates.
     */
    private static volatile String globalUserAgent;

    /**
     * Only the name "preload_webview_name" is protected from re-creation. Any other name is
     * replaced on each call, so init("a") twice leaves a fresh holder under "a", and the earlier
     * one is neither closed nor reachable from the map.
     */
    public static void init(final Activity activity, final String name) {
        LogUtils.d(String.format("init:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    // For the preload name with a cached holder, both tests fail and the task does
                    // nothing. For every other name, the first test alone lets it through.
                    if (!"preload_webview_name".equals(name) || MiHoYoWebview.cacheContentWebViews.get(name) == null) {
                        ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(activity, name);
                        MiHoYoWebview.cacheContentWebViews.put(name, contentWebViewHolder);
                        // The global agent wins over the holder's built-in one. The return only
                        // skips the line that would overwrite defaultUa with the holder's own
                        // string.
                        if (!TextUtils.isEmpty(MiHoYoWebview.globalUserAgent)) {
                            contentWebViewHolder.setUserAgent(MiHoYoWebview.globalUserAgent);
                            MiHoYoWebview.defaultUa = MiHoYoWebview.globalUserAgent;
                            return;
                        }
                        MiHoYoWebview.defaultUa = contentWebViewHolder.getUserAgent();
                    }
                }
            });
            // Off the main thread, wait until the holder has been created and the user agent is known
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Ends as soon as defaultUa is non-empty. Because defaultUa keeps its value from
                // an earlier init, only the first init actually waits for its task. On the main
                // thread there is no wait, since the posted task cannot run until the current one
                // returns.
                while (TextUtils.isEmpty(defaultUa)) {
                }
            }
        }
    }

    /**
     * Reads UnityPlayer.currentActivity when the task runs, not when init is called, and always
     * replaces the holder, even for the preload name.
     */
    public static void init(final String name) {
        LogUtils.d(String.format("init:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(UnityPlayer.currentActivity, name);
                    LogUtils.d("init contentWebViewHolder " + contentWebViewHolder);
                    MiHoYoWebview.cacheContentWebViews.put(name, contentWebViewHolder);
                    if (!TextUtils.isEmpty(MiHoYoWebview.globalUserAgent)) {
                        contentWebViewHolder.setUserAgent(MiHoYoWebview.globalUserAgent);
                        MiHoYoWebview.defaultUa = MiHoYoWebview.globalUserAgent;
                        return;
                    }
                    MiHoYoWebview.defaultUa = contentWebViewHolder.getUserAgent();
                }
            });
            // Same wait as the Activity overload, with the same exit once any init has set
            // defaultUa.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                while (TextUtils.isEmpty(defaultUa)) {
                }
            }
        }
    }

    /**
     * An empty url is dropped without a log. Unlike the other per-name methods, a missing holder
     * is reported as an error here rather than skipped silently.
     */
    public static void load(final String name, final String url) {
        LogUtils.d(String.format("load:%s,url:%s", name, url));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else if (!TextUtils.isEmpty(url)) {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder == null) {
                        LogUtils.e(String.format("the name %s does not init,please check it!!!", new Object[]{name}));
                    } else {
                        contentWebViewHolder.load(url);
                    }
                }
            });
        }
    }

    /**
     * Hides the view without removing the holder, so show can bring it back later.
     */
    public static void hide(final String name) {
        LogUtils.d(String.format("hide:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.hide();
                    }
                }
            });
        }
    }

    /**
     * The name and the holder found, possibly null, are logged on the main thread, which helps
     * trace calls that arrived before init.
     */
    public static void show(final String name) {
        LogUtils.d(String.format("show:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    LogUtils.d("Runnable show:" + name + ",contentWebViewHolder:" + contentWebViewHolder);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.show();
                    }
                }
            });
        }
    }

    /**
     * Primitive and boxed overloads behave the same and both forward to setZoomEnable on the
     * holder.
     */
    public static void setZoomEnable(final String name, final boolean enabled) {
        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s", new Object[]{name, enabled + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.setZoomEnable(enabled);
                    }
                }
            });
        }
    }

    public static void setZoomEnabled(final String name, final Boolean enabled) {
        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s", new Object[]{name, enabled + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.setZoomEnable(enabled);
                    }
                }
            });
        }
    }

    /**
     * Coordinates and size are passed through unchanged; the holder decides their units and how
     * they apply.
     */
    public static void setFrame(final String name, final int x, final int y, final int width, final int height) {
        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s", new Object[]{name, x + "", y + "", width + "", height + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.setFrame(x, y, width, height);
                    }
                }
            });
        }
    }

    /**
     * Same as the int overload, but the boxed values are captured as they are and handed to the
     * holder on the main thread.
     */
    public static void setFrame(final String name, final Integer x, final Integer y, final Integer width, final Integer height) {
        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s", new Object[]{name, x + "", y + "", width + "", height + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.setFrame(x, y, width, height);
                    }
                }
            });
        }
    }

    /**
     * Boxed and primitive overloads both forward to setBouncesEnabled on the holder.
     */
    public static void setBouncesEnabled(final String name, final Boolean enabled) {
        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s", new Object[]{name, enabled + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.setBouncesEnabled(enabled);
                    }
                }
            });
        }
    }

    public static void setBouncesEnabled(final String name, final boolean enabled) {
        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s", new Object[]{name, enabled + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.setBouncesEnabled(enabled);
                    }
                }
            });
        }
    }

    public static void setShowSpinnerWhileLoading(final String name, final Boolean enabled) {
    }

    public static void setShowSpinnerWhileLoading(final String name, final boolean enabled) {
    }

    /**
     * Closing leaves the holder in cacheContentWebViews; call remove to drop the entry.
     */
    public static void close(final String name) {
        LogUtils.d(String.format("close:%s", new Object[]{name}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.close();
                    }
                }
            });
        }
    }

    /**
     * Forwards to setBackEnabled on the holder; boxed and primitive overloads behave the same.
     */
    public static void setBackButtonEnabled(final String name, final Boolean enabled) {
        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s", new Object[]{name, enabled + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.setBackEnabled(enabled);
                    }
                }
            });
        }
    }

    public static void setBackButtonEnabled(final String name, final boolean enabled) {
        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s", new Object[]{name, enabled + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.setBackEnabled(enabled);
                    }
                }
            });
        }
    }

    /**
     * Checked in this order: an empty name gives "", a name with a stored agent gives that agent,
     * and anything else gives defaultUa. For example, after setUserAgent("a", "X"),
     * getUserAgent("a") returns "X" and getUserAgent("b") returns defaultUa, which is null if no
     * init task has run yet.
     */
    public static String getUserAgent(String name) {
        LogUtils.d(String.format("getUserAgent:%s", new Object[]{name}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return "";
        } else if (cacheUserAgents.containsKey(name)) {
            return cacheUserAgents.get(name);
        } else {
            return defaultUa;
        }
    }

    /**
     * Only stores the value. Holders that already exist keep their agent, and holders created by
     * later init calls receive it.
     */
    public static void setGlobalUserAgent(String userAgent) {
        globalUserAgent = userAgent;
    }

    /**
     * Returns the cached value when one exists. Otherwise it probes by borrowing a WebView from
     * WebViewManager, reading the agent from its settings and passing the view back to onDestroy.
     * The cached result also makes every later init push this agent into its new holder.
     */
    public static String getGlobalUserAgent() {
        if (TextUtils.isEmpty(globalUserAgent)) {
            // The user agent can only be read from a WebView on the main thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(new Runnable() {
                    public void run() {
                        WebView webView = WebViewManager.getInstance().getWebView(UnityPlayer.currentActivity);
                        MiHoYoWebview.globalUserAgent = webView.getSettings().getUserAgentString();
                        WebViewManager.getInstance().onDestroy(webView);
                    }
                });
                // Spins until the posted probe stores a non-empty agent; volatile makes that write
                // visible here.
                while (TextUtils.isEmpty(globalUserAgent)) {
                }
            } else {
                // Already on the main thread, so the probe runs inline, which avoids posting a
                // task that could never run while this call blocks the looper.
                WebView webView = WebViewManager.getInstance().getWebView(UnityPlayer.currentActivity);
                globalUserAgent = webView.getSettings().getUserAgentString();
                WebViewManager.getInstance().onDestroy(webView);
            }
        }
        return globalUserAgent;
    }

    /**
     * The value is stored on the calling thread before posting, so getUserAgent returns it at
     * once. The holder is updated only if it exists when the task runs.
     */
    public static void setUserAgent(final String name, final String content) {
        LogUtils.d(String.format("setUserAgent:%s,content:%s", new Object[]{name, content}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        cacheUserAgents.put(name, content);
        mMainHandler.post(new Runnable() {
            public void run() {
                ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setUserAgent(content);
                }
            }
        });
    }

    /**
     * Forwards to hideNavigationBar on the holder; the main-thread task logs the holder found,
     * possibly null.
     */
    public static void hideNavigationBar(final String name, final Boolean enabled) {
        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", new Object[]{name, enabled + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.hideNavigationBar(enabled);
                    }
                }
            });
        }
    }

    public static void hideNavigationBar(final String name, final boolean enabled) {
        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", new Object[]{name, enabled + ""}));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.cacheContentWebViews.get(name);
                    LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                    if (contentWebViewHolder != null) {
                        contentWebViewHolder.hideNavigationBar(enabled);
                    }
                }
            });
        }
    }

    /**
     * Reads the map directly on the calling thread; returns null for an unknown name or a holder
     * not yet created by its posted init task.
     */
    public static ContentWebViewHolder get(String name) {
        return cacheContentWebViews.get(name);
    }

    public static boolean contains(String name) {
        return cacheContentWebViews.containsKey(name);
    }

    /**
     * Compares each holder's inner WebView by identity and returns the first matching name. It
     * returns "" for null or no match.
     */
    public static String getNameByWebView(WebView webView) {
        if (webView != null) {
            for (Map.Entry<String, ContentWebViewHolder> next : cacheContentWebViews.entrySet()) {
                ContentWebViewHolder contentWebViewHolder = next.getValue();
                if (contentWebViewHolder != null) {
                    ContentWebView contentWebView = contentWebViewHolder.getContentWebView();
                    if (contentWebView != null && contentWebView.getWebView() == webView) {
                        return next.getKey();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Sets env, game biz and, in two overloads, the API preload flag before PreloadManager.load
     * runs, so the load sees them. Overloads without the flag leave that setting as it was.
     */
    public static void preload(String name, String gameBiz) {
        WebConfig.setEnv();
        WebConfig.setGameBiz(gameBiz);
        PreloadManager.load(UnityPlayer.currentActivity);
    }

    public static void preload(String name, String gameBiz, boolean needPreloadApi) {
        WebConfig.setEnv();
        WebConfig.setGameBiz(gameBiz);
        WebConfig.setEnableApiPreLoad(needPreloadApi);
        PreloadManager.load(UnityPlayer.currentActivity);
    }

    public static void preload(Activity activity, String name, String gameBiz) {
        WebConfig.setEnv();
        WebConfig.setGameBiz(gameBiz);
        PreloadManager.load(activity);
    }

    public static void preload(Activity activity, String name, String gameBiz, boolean needPreloadApi) {
        WebConfig.setEnv();
        WebConfig.setGameBiz(gameBiz);
        WebConfig.setEnableApiPreLoad(needPreloadApi);
        PreloadManager.load(activity);
    }

    /**
     * Drops the map entry only; it does not close or hide the holder.
     */
    public static void remove(String name) {
        cacheContentWebViews.remove(name);
    }

    /**
     * True for both null and "", so every public method treats them alike.
     */
    private static boolean nameIsNull(String name) {
        return TextUtils.isEmpty(name);
    }

    /**
     * Replaces any earlier listener, since the static field holds only one.
     */
    public static void setCallbackListener(Listener listener) {
        MiHoYoWebview.listener = listener;
    }

    public interface Listener {
        void onClose();

        void onPageFinish();
    }
}
