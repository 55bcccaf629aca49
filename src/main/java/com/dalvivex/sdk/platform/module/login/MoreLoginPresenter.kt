/*
 * Binds the more-login screen to the generic flexible login presenter and model.
 */
package com.dalvivex.sdk.platform.module.login

class MoreLoginPresenter(activity: MoreLoginActivity) : FlexibleLoginPresenter<MoreLoginPresenter, MoreLoginActivity, FlexibleLoginModel>(activity, FlexibleLoginModel())
