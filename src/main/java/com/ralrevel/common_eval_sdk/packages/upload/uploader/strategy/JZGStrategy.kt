/*
 * Uploads a file in two steps: it fetches a Token of url, sign, user and time fields from an
 * upload-config endpoint, then posts the file and those fields as a multipart form on its own
 * OkHttpClient. Start, progress, success, error and cancel are all reported through the item's
 * IUploadStrategy.IUploadCallback. Each enqueued call is stored with a cancel hook in a concurrent
 * map, so cancel() can stop the calls that have no result yet. The request body is wrapped so that
 * each chunk written to the network becomes a progress fraction.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader.strategy

import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.packages.upload.uploader.IUploadStrategy
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadItem
import com.ralrevel.common_eval_sdk.util.JsonUtil
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.Util
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

class JZGStrategy : IUploadStrategy {

    override val storageCode: Int
        get() = 3

    private val client: OkHttpClient = OkHttpClient.Builder()
        .build()

    /**
     * Maps each enqueued call to a hook that takes that same call, so cancel() can stop it and
     * report onItemCancel for the right item.
     */
    private val cancelCallbackMap = ConcurrentHashMap<Call, (call: Call) -> Unit>()

    override fun upload(uploadItem: UploadItem, file: File, callback: IUploadStrategy.IUploadCallback) {
        callback.onItemStart(uploadItem)
        // onItemStart fires before the token request. If the token fetch fails, the failure lambda
        // reports onItemError and no upload request is built.
        getToken(uploadItem, { token ->
            val request = createRequest(uploadItem.type, token, file) {
                callback.onItemProgress(uploadItem, it)
            }
            val call = client.newCall(request)
            // Register the cancel hook before enqueue; onFailure and onResponse remove it, so
            // the map only holds uploads that have no result yet.
            cancelCallbackMap[call] = {
                if (!it.isCanceled) {
                    it.cancel()
                }
                callback.onItemCancel(uploadItem)
            }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A canceled call also ends up here, but its hook has already reported
                    // onItemCancel, so it is not reported a second time as an error.
                    if (!call.isCanceled) {
                        callback.onItemError(uploadItem, "上传失败", e)
                    }
                    cancelCallbackMap.remove(call)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Success needs both a 2xx HTTP status and a JSON Status of 100; then ImageUrl
                    // becomes the result. Any other Status reports the body's Msg field as the
                    // error.
                    if (response.isSuccessful) {
                        val body = response.body()?.string()
                        val status = JsonUtil.getInt(body, "Status")
                        if (status == 100) {
                            val result = JsonUtil.getString(body, "ImageUrl")
                            callback.onItemSuccess(uploadItem, IUploadStrategy.Result(result))
                        } else {
                            val msg = JsonUtil.getString(body, "Msg")
                            callback.onItemError(uploadItem, msg, null)
                        }
                    } else {
                        callback.onItemError(uploadItem, response.message(), null)
                        response.close()
                    }
                    cancelCallbackMap.remove(call)
                }
            })
        }, { msg, throwable ->
            callback.onItemError(uploadItem, msg, throwable)
        })
    }

    private fun createRequest(type: Int, token: Token, file: File, progressCallback: (Double) -> Unit): Request {
        val name = try {
            // Percent-encodes the file name for the form part. If UTF-8 is somehow unsupported,
            // the raw name is used instead.
            URLEncoder.encode(file.name, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            file.name
        }
        // type 2 is a video, everything else is uploaded as an image
        val requestBody = RequestBody.create(
            if (type == 2) MediaType.parse("video/*")
            else MediaType.parse("image/*"),
            file
        )
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", name, requestBody)
            .addFormDataPart("tokenId", token.tokenId ?: "")
            .addFormDataPart("sign", token.sign ?: "")
            .addFormDataPart("userId", token.userId ?: "")
            .addFormDataPart("time", token.time.toString())
            .build()
        val request = Request.Builder()
            .url(token.url ?: "")
            .post(ProgressRequestBody(multipartBody, progressCallback))
            .build()
        return request
    }

    private fun getToken(uploadItem: UploadItem, success: (Token) -> Unit, failure: (String, Throwable?) -> Unit) {
        val context = KDJSdk.instance.context
        HttpUtil.Builder("/liyu-sdk/upload_config").params("storage", "jzg_server").target(KDJHttpTarget)
            .success {
                val baseModel = BaseModel(it)
                if (baseModel.isSuccess(context, false)) {
                    // A config response the server accepts whose data cannot be parsed into a
                    // Token is reported as a failure instead of starting an upload with no URL.
                    val token = JsonUtil.fromJson(baseModel.data, Token::class.java)
                    if (token == null) {
                        failure("token解析失败", null)
                    } else {
                        success(token)
                    }
                } else {
                    failure(baseModel.msg, null)
                }
            }
            .failure { _, errorMsg, throwable ->
                failure(errorMsg, throwable)
            }.post()
    }

    override fun cancel() {
        cancelCallbackMap.forEach {
            // component2 is the cancel hook and component1 is its call. The map is cleared
            // afterwards, so a later cancel() does not report these items again.
            it.component2()(it.component1())
        }
        cancelCallbackMap.clear()
    }

    // Wraps a request body and reports the written fraction of its length
    private class ProgressRequestBody(private val base: RequestBody, private val callback: ((Double) -> Unit)?) : RequestBody() {
        override fun contentType(): MediaType? {
            return base.contentType()
        }

        @Throws(IOException::class)
        override fun contentLength(): Long {
            return base.contentLength()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            val bufferedSink = object : ForwardingSink(sink) {
                // The total is read once per write. For example, a 1000-byte body written as 400
                // and then 600 bytes reports 0.4 and then 1.0.
                private val total = contentLength()
                private var current = 0L

                override fun write(source: Buffer, byteCount: Long) {
                    this.current += byteCount
                    super.write(source, byteCount)
                    callback?.invoke(1.0 * current / total)
                }
            }.let {
                // Buffering the forwarding sink makes the base body's writes pass through the
                // counting write() above.
                Okio.buffer(it)
            }
            try {
                base.writeTo(bufferedSink)
                bufferedSink.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                // The exception is rethrown after logging, so OkHttp still fails the call and
                // onFailure runs.
                throw e
            } finally {
                Util.closeQuietly(bufferedSink)
            }
        }
    }

    /**
     * Carries the upload-config data that createRequest turns into the target URL and the signed
     * form fields.
     */
    private data class Token(
        val time: Long = 0L,
        val sign: String? = null,
        val url: String? = null,
        val tokenId: String? = null,
        val userId: String? = null,
    )
}
