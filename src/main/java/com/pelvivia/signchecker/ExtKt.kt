/*
 * Helpers for the signature checker: reading an asset fully into memory, closing streams while
 * ignoring IOException, and testing strings for null or empty.
 */
@file:JvmName("ExtKt")

package com.pelvivia.signchecker

import android.content.Context
import android.text.TextUtils

import java.io.Closeable
import java.io.IOException
import java.io.InputStream

@Throws(IOException::class)
private fun Context.openAsset(assetFile: String): InputStream = assets.open(assetFile)

/**
 * Can be called on a nullable receiver; after the null check the inner close() resolves to the
 * Closeable member, not this extension, so it does not recurse.
 */
fun Closeable?.close() {
    if (this == null) {
        return
    }
    try {
        close()
    } catch (e: IOException) {
        // ignore exception
    }

}

/**
 * 读取Asset资源
 */
@Throws(IOException::class)
fun Context.loadAssetsUnsafe(assetFile: String): ByteArray {
    var inputStream: InputStream? = null
    try {
        inputStream = openAsset(assetFile)
        return inputStream.readBytes()
    } finally {
        inputStream.close()
    }
}

/**
 * 读取Asset资源
 */
fun Context.loadAssets(assetFile: String): ByteArray = try {
    loadAssetsUnsafe(assetFile)
} catch (e: IOException) {
    e.printStackTrace()
    ByteArray(0)
}

fun String?.isNull(): Boolean = TextUtils.isEmpty(this)

fun Context.currentPackageName(): String? = packageName
