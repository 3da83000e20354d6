/*
 * Construction writes the base URL, parameter interceptor, client, extra interceptors and message
 * into HttpUtil's shared settings. create then obtains the HttpUtil instance, so the builder must
 * be constructed before create is called.
 */
package com.privetor.retrofit

import com.privetor.retrofit.interfaces.ParamsInterceptor

import okhttp3.Interceptor
import okhttp3.OkHttpClient

class HttpUtilBuilder @JvmOverloads constructor(
    baseUrl: String,
    paramsInterceptor: ParamsInterceptor? = null,
    interceptors: List<Interceptor>? = null,
    client: OkHttpClient? = null,
    message: String? = null,
) {
    init {
        HttpUtil.setBaseUrl(baseUrl)
        HttpUtil.setParamsInterceptor(paramsInterceptor)
        HttpUtil.setClient(client)
        HttpUtil.addInterceptors(interceptors)
        HttpUtil.message(message)
    }

    fun create() {
        HttpUtil.getInstance()
    }
}
