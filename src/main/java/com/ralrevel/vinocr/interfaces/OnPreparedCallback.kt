package com.ralrevel.vinocr.interfaces

import com.ralrevel.vinocr.decode.DecodeDelegate

/**
 * 准备扫描回调
 */
interface OnPreparedCallback {

    /**
     * COC解码器准备完成
     */
    fun onPrepared(delegate: DecodeDelegate)
}
