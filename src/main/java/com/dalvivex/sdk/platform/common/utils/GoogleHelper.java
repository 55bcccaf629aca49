/*
 * Bridges the SDK to a payment manager that it reaches only by reflection. The singleton reads the
 * static Companion field of PayManager and calls its getInstance, and each public method then
 * forwards its arguments to a method on that object. If the lookup fails, payManager stays null
 * and every call does nothing. Reflective errors are logged at debug level and swallowed, so
 * callers get no error signal from this class.
 */
package com.dalvivex.sdk.platform.common.utils;

import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ReflectionUtils;
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback;
import com.dalvivex.sdk.platform.callback.PayCallback;
import com.dalvivex.sdk.platform.callback.ProductPriceCallback;

import java.util.List;

/**
 * google 流程
 */
@SuppressWarnings("ALL")
public class GoogleHelper {

    /**
     * Null when the reflective lookup in the constructor failed; each method checks it before
     * forwarding.
     */
    private Object payManager;

    private GoogleHelper() {
        try {
            Object googleControl = ReflectionUtils.getStaticFieldValue("com.dalvivex.sdk.platform.module.pay.PayManager", "Companion");
            this.payManager = ReflectionUtils.invokeMethod(googleControl, "getInstance", null, null);
        } catch (Exception e) {
            LogUtils.d("GoogleHelper constructor", e);
        }
    }

    /**
     * The JVM initializes this holder, and so builds the helper, on the first getInstance call,
     * and class initialization runs once even with concurrent callers.
     */
    private static class GoogleHelperHolder {
        private final static GoogleHelper INSTANCE = new GoogleHelper();
    }

    public static final GoogleHelper getInstance() {
        return GoogleHelperHolder.INSTANCE;
    }

    /**
     * Forwards to retryGoogleOrder with no arguments.
     */
    public void enterGame() {
        if (payManager != null) {
            try {
                ReflectionUtils.invokeMethod(payManager, "retryGoogleOrder", null, null);
            } catch (Exception e) {
                LogUtils.d("GoogleHelper enterGame", e);
            }
        }
    }

    public void pay(int productQuantity, String productId, String roleId, String serverId, String userId,  String orderId, String extraData, String paymentId, String deliveryUrl, PayCallback payCallback) {
        if (payManager != null) {
            try {
                // The two arrays must line up with the target's parameter list slot for slot. A
                // fixed "1" fills the sixth slot, between userId and orderId.
                Class[]classTypes= {int.class, String.class, String.class, String.class, String.class,String.class, String.class, String.class, String.class,PayCallback.class};
                Object[]paramsObject={productQuantity,productId,roleId,serverId,userId,"1",orderId, extraData,paymentId,payCallback};

                ReflectionUtils.invokeMethod(payManager, "pay",classTypes,paramsObject);
            } catch (Exception e) {
                LogUtils.d("GoogleHelper enterGame", e);
            }
        }
    }

    /**
     * Forwards products, discountInfo and the callback to getProductInfos on the manager.
     */
    public void setProducts(List<String> products, String discountInfo, GetProductInfosCallback getProductInfosCallback) {
        if (payManager != null) {
            try {
                Class[]classTypes= {List.class, String.class, GetProductInfosCallback.class};
                Object[]paramsObject={products,discountInfo,getProductInfosCallback};
                ReflectionUtils.invokeMethod(payManager, "getProductInfos", classTypes, paramsObject);
            } catch (Exception e) {
                LogUtils.d("GoogleHelper setProducts", e);
            }
        }
    }

    /**
     * Forwards only list, skuList and the callback, in that order, to getProductList on the
     * manager.
     */
    public void getProductList(String discountInfo, String skuList, List<String> list, ProductPriceCallback productPriceCallback) {
        if (payManager != null) {
            try {
                Class[]classTypes= {List.class, String.class, ProductPriceCallback.class};
                Object[]paramsObject={list, skuList,productPriceCallback};
                ReflectionUtils.invokeMethod(payManager, "getProductList",classTypes, paramsObject);
            } catch (Exception e) {
                LogUtils.d("GoogleHelper getProductList", e);
            }
        }
    }

}
