/*
 * Extension helpers check whether every listed permission is granted. If so they return true;
 * otherwise they start an asynchronous system request and return false. The outcome arrives in the
 * host's permission callback under requestCode.
 */
package com.valrobex.lupingds

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtil {
    fun Fragment.requestPermission(
        permission: Array<String>,
        requestCode: Int = 0
    ): Boolean {
        val results =
            permission.map { ContextCompat.checkSelfPermission(requireContext(), it) }
        // An empty array passes this check, so nothing is requested.
        if (results.all { it == PackageManager.PERMISSION_GRANTED }) {
            //权限已经授予
            return true
        } else {
            requestPermissions(permission, requestCode)
            return false
        }
    }
    fun Activity.requestPermission2(
        permission: Array<String>,
        requestCode: Int = 0
    ): Boolean {
        val results =
            permission.map { ContextCompat.checkSelfPermission(this, it) }
        if (results.all { it == PackageManager.PERMISSION_GRANTED }) {
            //权限已经授予
            return true
        } else {
            // Before API 23 permissions are granted at install, so this reports true without
            // asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permission, requestCode)
                return false
            }else{
                return true
            }
        }
    }

}
