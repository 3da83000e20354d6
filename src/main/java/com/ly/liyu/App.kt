/*
 * Sets up the application process. On start it records the Application instance, picks release or
 * debug mode from the build, and initializes the shared utilities, the HTTP client with its base
 * address, and a response-code hook that can force a logout. It then initializes the messaging and
 * video SDKs, turns on crash reporting in release only, and sets up single-image picking for the
 * custom camera. The companion holds the static app reference and installs the BaseIniter that
 * other code reaches through baseIniter, which supplies the logout and network-check behavior.
 * Both of those read app, so app must be assigned first in onCreate.
 */
package com.ly.liyu

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.multidex.MultiDex

import com.privetor.customcamera.CustomCamera
import com.privetor.customcamera.interfaces.PhotoGetter
import com.privetor.retrofit.HttpUtilBuilder
import com.ly.baselibrary.IS_MAJOR
import com.ly.baselibrary.BaseIniter
import com.ly.baselibrary.baseIniter
import com.ly.baselibrary.init
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.actor.async.DelayTask
import com.ly.baselibrary.actor.result.ActivityResult
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.net.LoeHttp
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.AppLogger
import com.ly.baselibrary.util.ColorUtil
import com.ly.baselibrary.util.FileUtil
import com.ly.baselibrary.util.SysUtil
import com.ly.baselibrary.util.ToastUtil
import com.ly.liyu.other.MatisseImgEngine
import com.ly.liyu.other.UmManager
import com.ly.liyu.view.base.NetErrorActivity
import com.ly.liyu.view.enter.LoginActivity
import com.netease.nim.avchatkit.AVChatKit
import com.netease.nim.avchatkit.config.AVChatOptions
import com.netease.nimlib.sdk.util.NIMUtil
import com.tencent.bugly.Bugly
import com.umeng.message.UTrack
import com.ysxc.ecarloan.Icbc
import com.qualevel.facesignlibrary.NIMManager

import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.utils.PathUtils
import com.zhihu.matisse.ui.MatisseActivity

import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class App : Application() {

    companion object{


        /**
         * Assigned once in onCreate; the private setter keeps writes inside App. Because it is
         * lateinit, reading it before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var app: Application
            private set

        /**
         * Calls init() and then replaces baseIniter with an anonymous BaseIniter. onCreate runs
         * this after registering the response dealer, which reaches exitLogin through baseIniter.
         */
        private fun initBase() {
            init()
            baseIniter = object : BaseIniter {
                // The body is empty, so the call to it from testNetError has no effect.
                override fun updateAddress() {
                }


                // 退出登录操作
                override fun exitLogin(msg: String) {
                    // The logout work starts only inside the alias-clear callback and ignores its
                    // boolean result, then runs through a DelayTask.
                    UmManager.clearAlias(object : UTrack.ICallBack {
                        override fun onMessage(b: Boolean, s: String?) {
                            object : DelayTask() {
                                override fun run() {
                                    // The toast and the jump to LoginActivity happen only while a
                                    // user id is set. Token and id are cleared either way, so once
                                    // id is empty, later calls clear state silently without
                                    // navigating again.
                                    if (UserModel.id.isNotEmpty()) {
                                        // An empty msg falls back to the default token-expired
                                        // text.
                                        ToastUtil.show(if (msg.isEmpty()) "token失效，请重新登录" else msg)
                                        // Starting an activity from the Application context needs
                                        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK drops the existing
                                        // back stack, so Back cannot return to screens that used
                                        // the old token.
                                        App.app.startActivity(
                                            Intent(App.app, LoginActivity::class.java)
                                                .setFlags(
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                            or Intent.FLAG_ACTIVITY_NEW_TASK
                                                )
                                        )
                                    }
                                    UserModel.token = ""
                                    UserModel.id = ""
                                }
                            }.start()
                        }
                    })
                }

                // 测试网络是否正常
                override fun testNetError(ok: () -> Unit) {
                    updateAddress()
                    // When offline, NetErrorActivity opens only if more than 5000 ms have passed
                    // since CacheModel.lastNetError, and ok is not called. For example, with
                    // lastNetError at 10000 and the clock at 13000, the gap is 3000, so nothing
                    // opens.
                    if (!SysUtil.isNet(app)) {
                        if (System.currentTimeMillis() - CacheModel.lastNetError > 5000) {
                            app.startActivity(
                                Intent(
                                    app,
                                    NetErrorActivity::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    } else {
                        // The callback runs only when SysUtil reports a connection.
                        ok()
                    }
                }

            }
        }



        // 设备唯一Id
        fun getDeviceId(): String {
            // An empty, "null" or "0" stored value is replaced with "and_" plus the 32 lowercase
            // hex digits of a random UUID. The value is written back on every call, so later calls
            // return the same id while the stored preference survives.
            var deviceId = SharedManager.getString("device_id")
            if (deviceId.isEmpty() || deviceId == "null" || deviceId == "0") {
                deviceId = "and_" + UUID.randomUUID().toString().replace("-", "").lowercase()
            }
            SharedManager.putString("device_id", deviceId)
            return deviceId
        }
    }

    override fun attachBaseContext(base: Context) {
        // MultiDex.install comes after super.attachBaseContext so the base context is already set
        // when secondary dex files load.
        super.attachBaseContext(base)
        // 初始化分包
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before everything else because the init calls and later callbacks read app.
        app = this
        // 测试地址、正式地址
        IS_MAJOR = !SysUtil.isDebug(app)
        SharedManager.init(app)
        MyGlide.init(app)
        LoeHttp.init(app)
        ToastUtil.init(app)
        FileUtil.init(app)
        UmManager.init(app)
        ColorUtil.init(app)
        AppLogger.init(app, IS_MAJOR)

        // 网络请求的时间
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        // 地址初始值
        HttpUtilBuilder("https://203.0.113.10", null, null, client).create()
        // 错误处理
        LoeHttp.setOkBeanDealer(object : NetCallBack {
            // Each bean handed to this dealer is matched on code. The listed codes call exitLogin
            // with the server message, and all other codes are ignored. The safe call does nothing
            // while baseIniter is null.
            override fun result(bean: NetBean) {
                when (bean.code) {
                    401, 4002, 4007, 1002, 1003, 4254, 4255 -> //token无效
                        baseIniter?.exitLogin(bean.msg)//退出登录
                    else -> {
                    }
                }
            }
        })


        // Runs after the dealer is registered, so it sets baseIniter before most later requests
        // need it.
        initBase()
        NIMManager.initSDK(this)


        /**
         * 音视频通话初始化
         */
        if (NIMUtil.isMainProcess(this)) {
            // AVChatKit is set up only in the main process. Its logout override is empty, so an
            // SDK logout triggers nothing here.
            AVChatKit.setContext(this)
            AVChatKit.init(object : AVChatOptions() {
                override fun logout(context: Context) {

                }

            })
        }

        Icbc.init(this)
        // 统计结果
        if (IS_MAJOR) Bugly.init(app, "YOUR_BUGLY_APP_ID", false)

        // 相机选择图片
        CustomCamera.setPhotoGetter(object : PhotoGetter {
            // The context is cast to Activity, so calling this with a non-Activity context throws
            // ClassCastException. Selection is limited to one image with no counter.
            override fun getPhoto(context: Context, result: PhotoGetter.Result) { // 取选择图片
                Matisse.from(context as Activity)
                    .choose(MimeType.ofImage())
                    .countable(false) //单选设置
                    .maxSelectable(1) //单选设置
                    .imageEngine(MatisseImgEngine()).apply {
                        // Launches MatisseActivity through ActivityResult so the outcome comes
                        // back to the listener below, not to an activity's onActivityResult.
                        ActivityResult.startActivityForCallback(
                            context,
                            Intent(
                                context,
                                MatisseActivity::class.java
                            ),
                            object : ActivityResult.OnActivityResultListener {
                                override fun onActivityResult(resultCode: Int, intent: Intent?) {
                                    // A cancelled or empty selection returns without calling
                                    // result, so the caller gets no callback at all in that case.
                                    if (resultCode != Activity.RESULT_OK) return
                                    val selected = Matisse.obtainResult(intent)
                                    if (selected == null || selected.isEmpty()) return
                                    // Only the first selected URI is used, and PathUtils turns it
                                    // into a file path for the camera's result.
                                    result.result(PathUtils.getPath(context, selected[0]))
                                }
                            })
                    }
            }
        })
    }


}
