/*
 * Builds a tools screen whose tiles each open a measuring activity or toggle the flashlight. Tiles
 * that need the camera, microphone or location first go through askPermission. askPermission shows
 * an explanatory dialog only when some permission is missing, then hands the request to
 * XXPermissions, and runs the tile's action only when every listed permission is granted. initView
 * wires the tiles, initializes the shared FlashLightManager singleton and builds an AdController.
 * onPause and onResume pair analytics calls and hide or show ads, and onDestroy turns the
 * flashlight off.
 */
package com.valrobex.lupingds.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.elmemex.base.BaseConstant
import com.elmemex.base.ads.ADConstants
import com.elmemex.base.ads.AdController
import com.elmemex.base.ads.LifecycleCallbacks
import com.elmemex.base.util.AdVIPUtil
import com.elmemex.base.util.NetworkUtils
import com.elmemex.base.util.toast
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.sr.cejuyiczclds.activity.CompassActivity
import com.sr.cejuyiczclds.activity.CycleRulerActivity
import com.sr.cejuyiczclds.activity.DistanceActivity
import com.sr.cejuyiczclds.activity.HorizontalActivity
import com.sr.cejuyiczclds.activity.MirrorActivity
import com.sr.cejuyiczclds.activity.RulerActivity2
import com.sr.cejuyiczclds.activity.SoundActivity
import com.sr.cejuyiczclds.flashlight_controller.FlashLightManager
import com.valrobex.lupingds.R
import com.umeng.analytics.MobclickAgent

class Fragment4 : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.layout_fragment4

    override fun initView() {
        // initClick looks up every tile through requireView(), so the fragment's view must already
        // exist when this runs.
        initClick()
        // The ad controller is created only once the view exists, so the lifecycle methods below
        // use safe calls while it may still be null.
        adController = AdController.Builder(requireActivity())
            .setContainer(requireView().findViewById(R.id.ll_ad_banner))
            .setNativeAdLayout(requireView().findViewById(R.id.ll_ad_native)).setPage(ADConstants.TOOLS_PAGE).create()
    }

    private fun initClick() {
        // The ruler tile opens directly with no permission prompt, unlike the camera, microphone
        // and location tiles below.
        requireView().findViewById<RelativeLayout>(R.id.rel_ruler).setOnClickListener {
            startActivity(Intent(context, RulerActivity2::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.rel_compass).setOnClickListener {
            askPermission(
                listOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
                ), "使用指南针功能需要获取定位权限，是否允许申请？"
            ) {
                // Connectivity is checked only after the location permissions are granted, so a
                // user without a network still goes through the permission flow first and then
                // gets only a toast.
                if (NetworkUtils.isConnected(context)) startActivity(Intent(context, CompassActivity::class.java)) else toast("未连接到网络")
            }

        }
        requireView().findViewById<RelativeLayout>(R.id.rel_decibel).setOnClickListener {
            // The decibel tile needs only the microphone permission.
            askPermission(listOf("android.permission.RECORD_AUDIO"), "使用分贝仪功能需要录音机权限，是否允许申请？") {
                startActivity(Intent(context, SoundActivity::class.java))
            }

        }
        requireView().findViewById<RelativeLayout>(R.id.rel_distance).setOnClickListener {
            // The distance, protractor and mirror tiles each ask only for the camera permission,
            // each with its own dialog text.
            askPermission(listOf("android.permission.CAMERA"), "使用测距功能需要相机权限，是否允许申请？") {
                startActivity(Intent(context, DistanceActivity::class.java))
            }

        }

        requireView().findViewById<RelativeLayout>(R.id.rel_protractor).setOnClickListener {
            askPermission(listOf("android.permission.CAMERA"), "使用量角器功能需要相机权限，是否允许申请？") {
                startActivity(Intent(context, CycleRulerActivity::class.java))
            }

        }
        // The level tile is hidden for one channel value only. Its click listener is attached
        // regardless, so for every other channel tapping it opens HorizontalActivity.
        if (BaseConstant.channel == "_huawei") {
            requireView().findViewById<RelativeLayout>(R.id.rel_level).visibility = View.GONE
        }
        requireView().findViewById<RelativeLayout>(R.id.rel_level).setOnClickListener {
            startActivity(Intent(context, HorizontalActivity::class.java))
        }
        // The singleton is initialized with this fragment's context before the flashlight tile can
        // be tapped. onDestroy turns the light off through the same instance.
        FlashLightManager.getInstance().init(context)
        requireView().findViewById<RelativeLayout>(R.id.rel_flashlight).setOnClickListener {
            //判断闪光灯当前状态
            val flashLightState = FlashLightManager.getInstance().getFlashLightState()
            //然后再进行相反的状态调整即可。
            FlashLightManager.getInstance().startFlashLight(!flashLightState)
        }
        requireView().findViewById<RelativeLayout>(R.id.rel_mirror).setOnClickListener {
            askPermission(listOf("android.permission.CAMERA"), "使用高清镜子需要相机权限，是否允许应用申请？") {
                startActivity(Intent(context, MirrorActivity::class.java))
            }
        }
    }

    /**
     * Runs method only when every permission in the list ends up granted, and shows msg in the
     * explanatory dialog. Example: for the compass tile, if fine location is denied but coarse
     * location is granted, allGranted is false and the compass never opens.
     */
    private fun askPermission(permission: List<String>, msg: String, method: () -> Unit) {
        // This flag is cleared before each request, whether or not a dialog ends up being shown.
        // Nothing in this fragment sets it back.
        LifecycleCallbacks.isShowAd = false
        XXPermissions.with(this).permission(permission)
            .interceptor(object : IPermissionInterceptor {
                override fun launchPermissionRequest(
                    activity: Activity,
                    allPermissions: List<String>,
                    callback: OnPermissionCallback?
                ) {
                    // The explanatory dialog appears only if at least one listed permission is
                    // missing. When all are already held, the request goes straight to the default
                    // handling with no dialog.
                    if (!XXPermissions.isGranted(activity, allPermissions)) {
                        // Choosing the negative button does nothing. The system request is never
                        // launched, so the callback never fires and method is not run.
                        AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage(msg)
                            .setPositiveButton("允许") { _, _ ->
                                super.launchPermissionRequest(
                                    activity,
                                    allPermissions,
                                    callback
                                )
                            }
                            .setNegativeButton("不允许") { _, _ ->
                            }
                            .show()
                    } else {
                        super.launchPermissionRequest(
                            activity,
                            allPermissions,
                            callback
                        )
                    }
                }

                // This override and the two after it only forward to the default interceptor
                // behaviour.
                override fun deniedPermissionRequest(
                    activity: Activity?,
                    allPermissions: MutableList<String>?,
                    deniedPermissions: MutableList<String>?,
                    doNotAskAgain: Boolean,
                    callback: OnPermissionCallback?
                ) {
                    super.deniedPermissionRequest(
                        activity,
                        allPermissions,
                        deniedPermissions,
                        doNotAskAgain,
                        callback
                    )
                }

                override fun finishPermissionRequest(
                    activity: Activity?,
                    allPermissions: MutableList<String>?,
                    skipRequest: Boolean,
                    callback: OnPermissionCallback?
                ) {
                    super.finishPermissionRequest(
                        activity,
                        allPermissions,
                        skipRequest,
                        callback
                    )
                }

                override fun grantedPermissionRequest(
                    activity: Activity?,
                    allPermissions: MutableList<String>?,
                    grantedPermissions: MutableList<String>?,
                    allGranted: Boolean,
                    callback: OnPermissionCallback?
                ) {
                    super.grantedPermissionRequest(
                        activity,
                        allPermissions,
                        grantedPermissions,
                        allGranted,
                        callback
                    )
                }
            })
            .request(OnPermissionCallback { permissions, allGranted ->
                if (allGranted) {
                    method()
                }
            })
    }


    /**
     * Held so that pause and resume act on the single instance built in initView.
     */
    private var adController: AdController? = null


    override fun onPause() {
        super.onPause()
        // This analytics pause call is paired with the resume call in onResume.
        MobclickAgent.onPause(activity)
        // The ad controller is destroyed and the native container hidden on every pause. onResume
        // calls show on the same ad controller.
        adController?.destroy()
        // requireView() here assumes the fragment's view still exists at the time the fragment is
        // paused.
        requireView().findViewById<FrameLayout>(R.id.ll_ad_native).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // VIP users get no ad shown, although initView still builds the controller for them.
        if (!AdVIPUtil.isVIP()) {
            adController?.show()
        }
        MobclickAgent.onResume(activity)

    }

    override fun onDestroy() {
        // Turns the flashlight off when the fragment is destroyed, so a light left on through the
        // tile does not outlive this screen.
        super.onDestroy()
        FlashLightManager.getInstance().killFlashLight()
    }
}
