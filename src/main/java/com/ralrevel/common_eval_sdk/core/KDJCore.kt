/*
 * Starts the SDK once its parameters arrive. init stores params and callback, copies user and
 * system ids into Constants, sets up HTTP, routes the camera's image display to the SDK image
 * loader, then opens the database and loads the access token. Constants.isRelease reads params
 * from the SDK core, so any host read before params are stored resolves to the test address unless
 * stub.server is set.
 */
package com.ralrevel.common_eval_sdk.core

import android.content.Context
import com.privetor.customcamera.CustomCamera
import com.privetor.retrofit.HttpUtilBuilder
import com.ralrevel.common_eval_sdk.KDJParams
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.interfaces.KDJCallback
import com.ralrevel.common_eval_sdk.model.lib.DbBase
import com.ralrevel.common_eval_sdk.packages.ContextProvider
import com.ralrevel.common_eval_sdk.util.AccessTokenHelp
import com.ralrevel.common_eval_sdk.util.isNull
import com.danikula.videocache.HttpProxyCacheServer
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class KDJCore {
    /**
     * Built lazily, so the ContextProvider context is needed only once something uses the cache.
     */
    internal val cacheServer: HttpProxyCacheServer by lazy {
        HttpProxyCacheServer.Builder(ContextProvider.context).build()
    }

    /**
     * Guards initHttp so that calling init again does not rebuild the HTTP utility.
     */
    private var httpInited = false

    internal var params: KDJParams? = null
    internal var callback: KDJCallback? = null

    fun init(params: KDJParams, callback: KDJCallback?) {
        this.callback = callback
        this.params = params
        if (this.params == null) {
            callback?.error(Constants.CODE_PARAMS_ERROR, "SDK传参错误")
            return
        }
        Constants.userName = this.params?.userName
        Constants.systemId = this.params?.systemId
        val instance = KDJSdk.instance
        this.initHttp(params)
        CustomCamera.setImageDisplayer { context, url, imageView ->
            if (url.isNull()) {
                return@setImageDisplayer
            }

            // The loader is read when each image is displayed, so if none is set, nothing is
            // shown.
            instance.imageLoader?.display(context, url, -1, imageView)
        }

        val context = ContextProvider.context
        DbBase.init(context)
        AccessTokenHelp.initAccessToken(context, true)
    }

    private fun setCustomDatabaseFiles(context: Context) {
    }

    private fun initHttp(params: KDJParams) {
        // Skipped entirely when the caller turns HTTP off. The host is taken from KDJHttpTarget at
        // this moment, so it reflects the release flag as it reads now.
        if (params.withHttp && !httpInited) {
            val target = KDJHttpTarget
            val interceptors = if (params.showLog) {
                listOf(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
            } else {
                null
            }
            val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS) //设置连接超时时间
                .writeTimeout(15, TimeUnit.SECONDS) //设置向服务器发送数据的超时时间
                .readTimeout(15, TimeUnit.SECONDS) //设置从服务器读取数据的超时时间
                .build()
            HttpUtilBuilder(target.getHost(), null, interceptors, client).create()
            httpInited = true
        }
    }

}
