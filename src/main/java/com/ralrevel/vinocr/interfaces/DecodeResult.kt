package com.ralrevel.vinocr.interfaces

import com.ralrevel.vinocr.data.Result

/**
 * 解码的回调
 */
interface DecodeResult {
    /**
     * 原始帧识别的结果回调
     */
    fun onFrameResult(result: Result)

    /**
     * 校验后的vin结果，回调
     */
    fun onVinResult(result: Result)


}
