/*
 * Runs one purchase for the game entity passed in the launching intent and turns its result into
 * one final callback. Construction starts the presenter's Google payment request, and the result
 * is observed on the main thread. Each outcome goes to one of three terminal methods (success,
 * fail or cancel). Each of them marks the shared report map with the PayEnd scene, calls
 * PayManager's callback, sends a report message and finishes the host activity.
 */
package com.dalvivex.sdk.platform.module.pay

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvinor.lib.third.rx.android.schedulers.AndroidSchedulers
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.constants.PayScene
import com.dalvivex.sdk.platform.entity.GamePayEntity
import com.dalvivex.sdk.platform.module.web.WebManager

class PayActivity(sdkActivity: SdkActivity,intent: Intent) :
    BaseMvpActivity<PayPresenter>(sdkActivity,intent) {

  /**
   * Report map shared by the presenter's payment call and every report sent from this screen, so
   * fields set during payment appear in the final message.
   */
  private var dataMap:MutableMap<String, Any?> = KibanaDataReportUtils.create()

  init {
    // Payment starts as soon as the object is built. A missing "pay" extra passes null on to the
    // presenter.
    pay(intent.getParcelableExtra("pay"))
  }

  private fun pay(entity: GamePayEntity?) {
    mPresenter.googlePay(dataMap,entity).observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : NoContextSubscriber<String>() {
        override fun call(orderId: String) {
          paySucceed(orderId)
        }

        override fun handleOnError(throwable: Throwable?) {
          var failedDesc = ""
          if (throwable is APIException) {
            failedDesc = throwable.describle
            //限制支付
            if (throwable.isPayLimit4Janpan && SdkConfig.getInstance().getCurrentAccount().type != 3) {
              WebManager.getInstance().load(
                MDKOverSeaDomain.getPayLimitUrl(
                  SdkConfig.getInstance().currentAccount.uid,
                  SdkConfig.getInstance().currentAccount.token,
                  SdkConfig.getInstance().lang
                ),
                null,
                null,
                8,
                ""
              )
              payCancel(failedDesc)
              return
            } //ai
            else if (throwable.isAi) {
              ToastUtils.showLong(sdkActivity as Context, failedDesc)
              payCancel(failedDesc)
              return
            }
          }
          // Code 1 is treated as a cancel and returns before the throwable is reported.
          if (throwable is OSException && throwable.code == 1) return payCancel(throwable.message.orEmpty()) // USER_CANCELED
          // An APIException with an empty describle, or any other error, falls back to the
          // throwable's message.
          if (TextUtils.isEmpty(failedDesc)) failedDesc = throwable?.message ?: ""


          throwable?.let {
            //上报
            KibanaDataReportUtils.handleThrowable(
              dataMap,
              it,""
            )
          }
          payFail(failedDesc)
        }
      })
  }


  private fun payFail(failedDesc: String = "") {
    dataMap["scene"] = PayScene.PayEnd.name
    // The failure text reaches the callback prefixed, for example "pay fail| timeout".
    PayManager.getInstance().callback(failedDesc = "pay fail| $failedDesc")
    KibanaDataReportUtils.handleMessage(
      dataMap,
      "failed | $failedDesc"
    )
    mSdkActivity.finish()
  }

  private fun paySucceed(orderId: String) {
    dataMap["scene"] = PayScene.PayEnd.name
    PayManager.getInstance().callback(orderId)
    KibanaDataReportUtils.handleMessage(
      dataMap,
      "success"
    )
    mSdkActivity.finish()
  }

  private fun payCancel(cancelDesc: String = "") {
    dataMap["scene"] = PayScene.PayEnd.name
    PayManager.getInstance().callback(cancelDesc = cancelDesc)
    KibanaDataReportUtils.handleMessage(
      dataMap,
      "cancel | $cancelDesc"
    )
    mSdkActivity.finish()
  }

  override fun getPresenter(): PayPresenter {
    return PayPresenter(this)
  }

}
