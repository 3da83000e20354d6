/*
 * Holds one upload entry; status and percent are mutable, both starting at zero.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader

class UploadItem(
    val type: Int,
    val name: String,
    var status: Int = 0,
    var percent: Int = 0,
    val size: String = "",
    val obj: Any? = null,
    val key: IUploadItemKey? = null,
)
