package com.elmemex.base

import android.util.Log

/**
 * Logs the given values, joined by spaces, under the receiver's class name.
 */
fun Any.iLog(vararg msg: Any?) {
    Log.i(javaClass.simpleName, msg.joinToString(" "))
}
