package com.dalvivex.sdk.platform.callback;

import com.dalvivex.sdk.platform.entity.ProductPriceEntity;

import java.util.List;

/**
 * The store's prices of the products asked for
 */
public interface ProductPriceCallback {

    void onSuccess(List<ProductPriceEntity> list);

    void onFailed(String msg);
}
