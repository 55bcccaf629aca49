/*
 * Keeps a process-wide list of agreement callbacks and sends call results back to other modules
 * through FrameworkHandler. Callbacks stay registered until clearCallback is called. Registering
 * the same object twice makes it run twice on each callbackInvoke.
 */
package com.torvinor.module.ua

import com.torvinor.framework.base.FrameworkHandler
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.interf.IUAModule
import java.util.HashMap

object CallbackManager {
    private val callbackList = arrayListOf<IUAModule.IUACallback>()
    fun registerCallback(callback: IUAModule.IUACallback) {
        callbackList.add(callback)
    }

    fun clearCallback() {
        callbackList.clear()
    }

    fun callbackInvoke(action: (IUAModule.IUACallback) -> Unit) {
        callbackList.forEach(action)
    }

    fun callFuncResult(moduleName:String, funcName:String, code: Int, msg: String) {
        // Sends the call as module "user_agreement" to the given module and function, carrying a
        // JSON object with keys ret and msg.
        FrameworkHandler.instance.moduleCall("user_agreement", moduleName, funcName, getResultJson(code, msg))
    }

    private fun getResultJson(code: Int, msg: String, data: Any? = null): String {
        val map = HashMap<String, Any>()
        map["ret"] = code
        map["msg"] = msg
        // The data key is left out when data is null, and callFuncResult never passes data, so its
        // JSON only ever holds ret and msg.
        if (data != null) map["data"] = data
        return GsonUtils.toString(map)
    }

}
