/*
 * Loads a signature file from assets, decrypts it with a bundled RSA public key into JSON, and
 * checks its package name, expiry and platform against the running app. The constructor runs
 * readSignature, copies the three fields and then picks a status code. It stores that code
 * together with its description in message. Decode or decryption failures yield an empty
 * JSONObject, and a missing signature file is flagged so that it maps to its own code.
 */
package app.signature

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import app.vin.readAssetBytes
import java.io.FileNotFoundException
import java.io.IOException
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import org.json.JSONObject

/**
 * 签名文件不存在
 */
private const val ERR_SIG_LOAD = 4001

/**
 * 签名不合法
 */
private const val ERR_SIG_BAD = 4002

/**
 * 包名校验失败
 */
private const val ERR_SIG_PKG = 4003

/**
 * 签名过期
 */
private const val ERR_SIG_EXP = 4004

/**
 * 签名平台错误
 */
private const val ERR_SIG_PLATFORM = 4005

/**
 * 签名合法
 */
private const val SIG_VALID = 1

class SignatureVerifier(
  private val context: Context,
) {

  private val packageName: String

  private val expiresTime: Long

  private val platform: String

  val message: String

  init {
    val json = readSignature()
    packageName = json.optString("package_name", "")
    expiresTime = json.optLong("expires_time", 0)
    platform = json.optString("platform", "")
    // Only a missing signature file sets this flag to true. Other read errors and decrypt failures
    // leave package_name empty, so validate reports ERR_SIG_BAD.
    val validateStatus = if (json.optBoolean("sign_not_fount", false)) {
      ERR_SIG_LOAD
    } else {
      validate()
    }
    // An expired signature, for example, gives 4004 followed by the description and the expiry
    // shown as a Date.
    message = "$validateStatus ${describeStatus(validateStatus)}"
  }

  /**
   * 校验签名中的包名、过期时间和平台
   * @return 校验通过时返回 SIG_VALID, 否则返回对应的错误码
   */
  fun validate(): Int {
    // 包名和过期时间
    val errStatus = if (TextUtils.isEmpty(packageName) || expiresTime == 0L) {
      // The checks run in order and the first failure wins. expiresTime -1 means no expiry, while
      // 0, the default when the key is absent, counts as invalid. An empty platform is accepted.
      ERR_SIG_BAD
    } else if (packageName != context.packageName) {
      ERR_SIG_PKG
    } else if (expiresTime != -1L && System.currentTimeMillis() > expiresTime) {
      ERR_SIG_EXP
    } else if (!TextUtils.isEmpty(platform) && platform.lowercase(Locale.getDefault()) != "android") {
      ERR_SIG_PLATFORM
    } else {
      return SIG_VALID
    }
    return errStatus
  }

  private fun describeStatus(status: Int): String {
    return when (status) {
      SIG_VALID -> "签名校验通过"
      ERR_SIG_LOAD -> "签名文件不存在"
      ERR_SIG_BAD -> "签名不合法"
      ERR_SIG_PKG -> "包名校验失败: $packageName"
      ERR_SIG_EXP -> "签名已过期: ${Date(expiresTime)}"
      ERR_SIG_PLATFORM -> "签名平台错误: $platform"
      else -> "未知错误"
    }
  }

  /**
   * 读取签名文件返回Json, 判断的话用 sign_not_fount
   */
  private fun readSignature(assetFilePath: String? = null): JSONObject {
    // 从assets中获取字节  // 签名文件
    try {
      val signFilePath = assetFilePath ?: "che300/vin_android.sign"
      val authorizationValue = context.readAssetBytes(signFilePath)

      val jsonString = try {
        // 公钥文件
        val pemTextBytes: ByteArray = try {
          context.readAssetBytes("che300/vin_pub.pem")
        } catch (e: IOException) {
          e.printStackTrace()
          byteArrayOf()
        }

        // 将Base64形式的RSA公钥解码为字节数据
        val publicKeyBytes = Base64.decode(pemTextBytes, Base64.DEFAULT)

        // 构造 X.509 公钥规格
        val keySpec = X509EncodedKeySpec(publicKeyBytes)

        // 从'KeyFactory'获得 RSA公钥
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec)

        // 创建RSA解密器，并使用公钥初始化
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        // Decrypting with the public key only yields readable text for data produced with the
        // matching private key.
        cipher.init(Cipher.DECRYPT_MODE, publicKey)
        val encryptedData = Base64.decode(authorizationValue, Base64.DEFAULT)
        val decryptData = cipher.doFinal(encryptedData)
        String(decryptData, Charsets.UTF_8)
      } catch (e: Exception) {
        // Any key, decode or decryption failure ends here with an empty object, which validate
        // treats as ERR_SIG_BAD.
        return JSONObject()
      }
      return JSONObject(jsonString)
    } catch (e: IOException) {
      return JSONObject().apply {
        // Read errors other than FileNotFoundException store false, so they fall through to
        // validation and report ERR_SIG_BAD instead of ERR_SIG_LOAD.
        put("sign_not_fount", e is FileNotFoundException)
      }
    }
  }

}
