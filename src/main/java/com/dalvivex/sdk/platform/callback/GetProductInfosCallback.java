package com.dalvivex.sdk.platform.callback;

import com.dalvivex.sdk.platform.entity.ProductInfoEntity;

import java.util.List;

/**
 * The store's details of the products asked for
 */
public interface GetProductInfosCallback {

    void onSuccess(List<ProductInfoEntity> list);

    void onFailed(String msg);
}
