/*
 * Holds the screen and model a presenter works with, plus a CompositeSubscription that collects
 * its subscriptions; BaseMvpActivity.onDestroy calls onDestroy, which unsubscribes all of them.
 */
package com.dalvivex.sdk.platform.common.mvp;

import com.torvinor.lib.third.rx.subscriptions.CompositeSubscription;

public class BaseMvpPresenter<T extends BaseMvpActivity, M extends BaseMvpModel> {
    public T mActivity;
    public M mModel;

    protected CompositeSubscription compositeSubscription;

    public BaseMvpPresenter(T activity, M model) {
        mActivity = activity;
        mModel = model;
        compositeSubscription = new CompositeSubscription();
    }

    public void onDestroy() {
        compositeSubscription.unsubscribe();
    }
}
