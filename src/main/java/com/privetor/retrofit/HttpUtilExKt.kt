/*
 * Casts the builder's GET and POST calls to Call<String?> without checking the response type at
 * runtime.
 */
package com.privetor.retrofit

import retrofit2.Call

@Suppress("UNCHECKED_CAST")
fun HttpUtil.Builder.getCall(): Call<String?> {
    return callGet() as Call<String?>
}

@Suppress("UNCHECKED_CAST")
fun HttpUtil.Builder.postCall(): Call<String?> {
    return callPost() as Call<String?>
}
