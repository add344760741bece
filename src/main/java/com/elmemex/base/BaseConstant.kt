package com.elmemex.base

import com.elmemex.base.util.PackageUtils

object BaseConstant {
    /**
     * The build's channel, from the CHANNEL meta-data of the manifest.
     */
    val channel: String by lazy {
        PackageUtils.getAppMetaData(BaseApplication.getBaseAppContext(), "CHANNEL")
    }
}
