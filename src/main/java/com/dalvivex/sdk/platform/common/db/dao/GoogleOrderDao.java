/*
 * Declares the queries on stored store orders: create, update or replace one order, or replace
 * them all; look one up by purchase token, store order number or SDK order number; list by product
 * id, product type or time; and delete by product id, by store order id, or only a product's
 * origin or successful orders.
 */
package com.dalvivex.sdk.platform.common.db.dao;

import com.dalvivex.sdk.platform.entity.GoogleOrder;

import java.util.List;

/**
 * Stored Google Play orders kept until the server has verified them.
 */
public interface GoogleOrderDao {
    void replaceAllOrder(List<GoogleOrder> orderList);

    void updateOrder(GoogleOrder order);

    void replaceOrder(GoogleOrder order);

    GoogleOrder getOrderByToken(String token);

    GoogleOrder getOrderByGoogleOrderNo(String googleOrderNo);

    GoogleOrder getOrderByMDKOrder(String mdkOrder);

    void createOrder(GoogleOrder order);

    List<GoogleOrder> getAllOrderByProductId(String productId);

    List<GoogleOrder> getAllOrderByTime();

    List<GoogleOrder> getAllOrderByProductType(String productType);

    void deleteOriginOrdersByProductId(String productId);

    void deleteSuccessfulOrderByProductId(String productId);

    void deleteOrderByProductId(String productId);

    void deleteOrderByGoodleOrderId(String googleOrderId);
}
