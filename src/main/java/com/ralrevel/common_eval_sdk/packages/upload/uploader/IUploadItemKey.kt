/*
 * Supplies the string key that an UploadItem can optionally carry.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader

interface IUploadItemKey {
    val key: String
}
