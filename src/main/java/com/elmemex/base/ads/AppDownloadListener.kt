/*
 * Implements every TTAppDownloadListener callback with an empty body, so download-ad events are
 * accepted and then ignored.
 */
package com.elmemex.base.ads

import com.bytedance.sdk.openadsdk.TTAppDownloadListener

/**
 * Progress, pause, failure, finish and install events all reach this listener but leave no state
 * or log behind.
 */
class AppDownloadListener : TTAppDownloadListener {
    override fun onIdle() {

    }

    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

    }

    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {

    }

    override fun onInstalled(fileName: String, appName: String) {

    }

}
