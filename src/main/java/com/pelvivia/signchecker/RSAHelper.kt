/*
 * Decrypts a Base64-encoded RSA payload with a public key read from a Base64 X.509 asset, and
 * returns either plain text or an empty string.
 */
package com.pelvivia.signchecker

import android.content.Context
import android.util.Base64

import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

/**
 * RSA解密
 */
object RSAHelper {

    /**
     * 解密
     *
     * @param content 已加密后的字符串
     * @return 已解密字符串
     */
    internal fun decrypt(ctx: Context, publicKeyName: String, content: ByteArray): String {
        // Any failure gives an empty string, including a missing key asset, bad Base64 or a
        // padding mismatch; SignChecker's JSONObject constructor then rejects that string as a
        // parse error.
        return try {
            val publicKey = getPublicKey(ctx, publicKeyName)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, publicKey)
            String(cipher.doFinal(decodeBase64(content)))
        } catch (e: Exception) {
            ""
        }
    }

    private fun decodeBase64(bytes: ByteArray): ByteArray {
        return Base64.decode(bytes, Base64.DEFAULT)
    }


    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun getPublicKey(context: Context, publicKeyName: String): PublicKey {
        // The asset bytes are Base64-decoded first; an unreadable asset becomes an empty array, so
        // key generation throws.
        val keySpec = X509EncodedKeySpec(decodeBase64(context.loadAssets(publicKeyName)))
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(keySpec)
    }
}
