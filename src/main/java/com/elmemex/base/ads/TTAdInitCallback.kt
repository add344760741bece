/*
 * Logs whether TTAdSdk initialization succeeded or failed; the failure code and message are not
 * logged.
 */
package com.elmemex.base.ads

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.elmemex.base.iLog

class TTAdInitCallback : TTAdSdk.Callback {

    override fun success() {

        iLog("头条初始化成功")

    }

    override fun fail(code: Int, msg: String?) {
        iLog("头条初始化失败")
    }
}
