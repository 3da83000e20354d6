/*
 * No-op DecodeResult so subclasses override only the callbacks they need.
 */
package com.ralrevel.vinocr.interfaces

import com.ralrevel.vinocr.data.Result

open class SimpleDecodeResult : DecodeResult {

    override fun onFrameResult(result: Result) = Unit

    override fun onVinResult(result: Result) = Unit
}
