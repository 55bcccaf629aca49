/*
 * Ties an SDK screen to a presenter. Both constructors get the presenter from the subclass's
 * getPresenter, and onDestroy tears the screen down before the presenter.
 */
package com.dalvivex.sdk.platform.common.mvp;

import android.content.Intent;

import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.module.BaseActivity;

public abstract class BaseMvpActivity<T extends BaseMvpPresenter> extends BaseActivity {
    protected T mPresenter;

    public BaseMvpActivity(SdkActivity activity){
        this(activity, null);
    }

    public BaseMvpActivity(SdkActivity activity, Intent intent) {
        super(activity, intent);
        // getPresenter runs inside the base constructor, before the subclass's field initializers
        // run, so implementations must not read their own fields here.
        mPresenter = getPresenter();
    }

    protected abstract T getPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
