/*
 * A process-wide singleton that wraps the GeeTest captcha SDK and fans its results out to
 * registered GeeSubscriber objects. configGee must run first with an Activity: it builds the
 * config bean, attaches the listener and calls init. When the user presses the captcha button, the
 * listener takes the api1 JSON from the subscribers and starts the check. Each dialog result is
 * then passed to every subscriber's onSuccess. onDestroy removes a subscriber and releases the SDK
 * object once none remain. The subscriber list is one ArrayList, shared by the listener callbacks
 * and the public methods.
 */
package com.dalvivex.sdk.platform.config;

import android.app.Activity;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.geetest.sdk.utils.GT3ServiceNode;
import com.landaRen.support.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GeeManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final GeeManager INSTANCE = new GeeManager();

    public static GeeManager getInstance() {
        return INSTANCE;
    }


    /**
     * Null until configGee runs, and null again after onDestroy removes the last subscriber.
     * startFlow, showSuccessDialog and showFailedDialog use it without a check, so they need
     * configGee to have run since the last release.
     */
    private GT3GeetestUtils gt3GeetestUtils;
    private GT3ConfigBean gt3ConfigBean;
    /**
     * Kept in registration order. add does not check for duplicates, so a subscriber added twice
     * gets each result twice and needs two onDestroy calls to be removed.
     */
    private ArrayList<GeeSubscriber> subscribers = new ArrayList<>();

    /**
     * Each call creates a new utils object and bean bound to the given activity. Registered
     * subscribers are kept across calls.
     */
    public void configGee(Activity activity) {
        gt3GeetestUtils = new GT3GeetestUtils(activity);

        // 配置bean文件
        gt3ConfigBean = new GT3ConfigBean();
        // 设置验证模式
        gt3ConfigBean.setPattern(1);
        // 设置点击灰色区域是否消失
        gt3ConfigBean.setCanceledOnTouchOutside(false);
        // 设置语言
        gt3ConfigBean.setLang(null);
        // 设置超时
        gt3ConfigBean.setTimeout(10000);
        // 设置webview超时
        gt3ConfigBean.setWebviewTimeout(10000);
        gt3ConfigBean.setGt3ServiceNode(GT3ServiceNode.NODE_NORTH_AMERICA);
        // 设置回调监听
        gt3ConfigBean.setListener(new GT3Listener() {

            // Captcha codes reported here are ignored.
            @Override
            public void onReceiveCaptchaCode(int code) {
            }

            /**
             * 验证结果回调，转发给所有订阅者
             *
             * @param result
             */
            @Override
            public void onDialogResult(String result) {
                // Loops over the live list with for-each. A subscriber that calls add or onDestroy
                // from inside onSuccess makes the loop throw ConcurrentModificationException.
                for (GeeSubscriber subscriber : subscribers) {
                    subscriber.onSuccess(result);
                }
            }

            // Ignored; results reach subscribers only through onDialogResult.
            @Override
            public void onSuccess(String result) {
            }


            @Override
            public void onFailed(GT3ErrorBean result) {
                // Failures are only logged; subscribers are not told.
                LogUtils.d("onError :" + result.toString());
            }

            /**
             * 点击按钮后，用订阅者的参数开启验证
             */
            @Override
            public void onButtonClick() {
                // 添加subscribers的api1_json参数
                for (GeeSubscriber subscriber : subscribers) {
                    // getGeeKey must not return null, because toString is called on it. The bean's
                    // api1 JSON is overwritten per subscriber, so the last subscriber's key is used
                    // and getGeetest runs once.
                    JSONObject json = subscriber.getGeeKey();

                    LogUtils.d("onButtonClick :" + json.toString());
                    gt3ConfigBean.setApi1Json(json);
                }
                // With no subscribers, no api1 JSON was set, so the button press does nothing.
                if (!subscribers.isEmpty()) {
                    gt3GeetestUtils.getGeetest();
                }

            }

            /**
             * 关闭验证码窗口回调
             */
            @Override
            public void onClosed(int num) {
            }

            @Override
            public void onStatistics(String result) {
            }
        });
        // 调用初始化方法
        gt3GeetestUtils.init(gt3ConfigBean);

    }


    public void add(GeeSubscriber subscriber) {
        subscribers.add(subscriber);

    }

    /**
     * 开启验证流程
     */
    public void startFlow() {
        // Throws NullPointerException if configGee has not run or the utils were released by
        // onDestroy.
        gt3GeetestUtils.startCustomFlow();
    }

    /**
     * 显示验证成功和失败状态
     */
    public void showSuccessDialog() {
        gt3GeetestUtils.showSuccessDialog();
    }

    public void showFailedDialog() {
        gt3GeetestUtils.showFailedDialog();
    }


    /**
     * 配置变化时调整对话框布局
     */
    public void onConfigurationChanged() {
        // The null check makes this a no-op before configGee runs or after release.
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.changeDialogLayout();
        }
    }

    /**
     * 释放资源
     */
    public void onDestroy(GeeSubscriber subscriber) {
        if (subscribers != null) {
            // ArrayList.remove drops only the first equal entry. Removing a subscriber that is not
            // in the list changes nothing.
            subscribers.remove(subscriber);
        }

        // The shared utils are released when the last subscriber leaves. The next startFlow
        // needs configGee to run again.
        if (gt3GeetestUtils != null && subscribers.isEmpty()) {
            gt3GeetestUtils.destory();
            // Clearing the field lets onConfigurationChanged and a repeated onDestroy skip the
            // released object.
            gt3GeetestUtils = null;
        }
    }


}
