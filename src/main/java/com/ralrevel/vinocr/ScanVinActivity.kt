/*
 * Runs a full-screen VIN scanner. It opens the back camera through Fotoapparat and converts each
 * preview frame to the app's own Frame type. Each converted frame goes to a DecodeDelegate, which
 * reports back through the DecodeResult callbacks on this activity. Those callbacks update the
 * result text views and the ScanMapView. In scan-once mode the first VIN result is returned to the
 * caller and the activity finishes. Camera start and stop depend on the CAMERA permission, which
 * is checked in onCreate or granted later through the permission callback.
 */
package com.ralrevel.vinocr

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.TextureView
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.vinocr.data.Result
import com.ralrevel.vinocr.decode.DecodeDelegate
import com.ralrevel.vinocr.interfaces.DecodeResult
import com.ralrevel.vinocr.interfaces.SimpleFrameCropRect
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.logcat
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraRenderer
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

class ScanVinActivity : AppCompatActivity(), DecodeResult {
    companion object {

        /**
         * Intent extra read in onCreate; when the caller omits it, scanning stops after the first
         * VIN.
         */
        const val EXTRA_SCAN_ONCE = "scan_once"
        /**
         * Key under which the whole Result is returned to the caller; the plain text is also added
         * under "text".
         */
        const val RESULT_VIN_RESULT: String = "vin_result"
        private const val REQUEST_CODE_PERMISSIONS = 10
        private const val TAG: String = "ScanVinActivity"
    }

    private lateinit var frameCropRect: SimpleFrameCropRect

    private lateinit var delegate: DecodeDelegate

    /**
     * When true, onVinResult ends the activity with RESULT_OK; when false it only updates tv_vin
     * and scanning continues.
     */
    private var scanOnce: Boolean = true

    /**
     * Set from the check in onCreate or the permission callback, and read by onStart and onStop so
     * the camera is never started or stopped without permission.
     */
    private var permissionGranted = false

    private lateinit var fotoapparat: Fotoapparat

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_vin)
        supportActionBar?.hide()

        scanOnce = intent.getBooleanExtra(EXTRA_SCAN_ONCE, true)
        fotoapparat =
            Fotoapparat(
                context = this,
                view = findViewById<CameraView>(R.id.camera_view) as CameraRenderer,
                focusView = findViewById<FocusView>(R.id.focus_view),
                scaleType = ScaleType.CenterCrop,
                lensPosition = back(),
                cameraConfiguration = CameraConfiguration(
                    frameProcessor = this::onFrame
                ),
                cameraErrorCallback = {
                    // If any error occurs, we want to see it in logs
                    it.printStackTrace()
                },
                logger = logcat()
            )
        permissionGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        // If permission is missing, the camera stays off until onRequestPermissionsResult starts
        // it.
        if (!permissionGranted) ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CAMERA),
            REQUEST_CODE_PERMISSIONS
        )

        // The TextureView is taken as the CameraView's first child, alongside the scan rectangle
        // view and the CameraView as container.
        frameCropRect = SimpleFrameCropRect(
            findViewById<CameraView>(R.id.camera_view).getChildAt(0) as TextureView,
            findViewById<ScanRectView>(R.id.scan_view),
            findViewById(R.id.camera_view)
        )
        delegate = DecodeDelegate(this, frameCropRect)
        delegate.decodeResult = this

        hookCheck()

        // The listener runs on every layout pass and is never removed, so ScanMapView gets the
        // geometry again after each layout; cropRect must be non-null by then or the !! throws.
        findViewById<CameraView>(R.id.camera_view).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    findViewById<ScanMapView>(R.id.scan_map_view).set(
                        frameCropRect.containerSize,
                        frameCropRect.getShowRect(),
                        frameCropRect.cropRect!!
                    )
                }
            })
    }

    @SuppressLint("PrivateApi")
    private fun hookCheck() {
        try {
            val cls: Class<*> = Class.forName("com.ralrevel.vinocr.decode.DecodeThread")

            // 遍历并输出所有字段名
            for (field in cls.declaredFields) {
                val fieldName = field.name
                val fieldType = field.type
                // 输出字段信息
                Log.i(TAG, "hookCheck: Field: $fieldName #${fieldType.name}")
            }

            // 遍历并输出所有方法名
            val methods = cls.declaredMethods
            for (method in methods) {
                val methodName = method.name
                // 输出方法信息
                Log.i(TAG, "hookCheck: Method: $methodName")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onFrameResult(result: Result) {
        // Destructuring follows Result's component order (text, bitmap, changed); tv_result shows
        // every frame's text, but tv_vin changes only when the flag is set.
        val (text, bitmap, changed) = result
        findViewById<TextView>(R.id.tv_result).text = text
        findViewById<ScanMapView>(R.id.scan_map_view).setScanBitmap(bitmap)
        if (changed) {
            findViewById<TextView>(R.id.tv_vin).text = text
        }
    }

    override fun onVinResult(result: Result) {
        findViewById<TextView>(R.id.tv_vin).text = result.text

        if (scanOnce) {
            setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_VIN_RESULT, result).putExtra("text", result.text))
            finish()
        }
    }

    /**
     * Called by Fotoapparat for each preview frame; decoding is handed to the delegate first, and
     * the rotation update is posted with runOnUiThread because views may only be touched on the UI
     * thread.
     */
    private fun onFrame(frame: Frame) {

        val converted = frame.convert()

        delegate.decode(converted)

        runOnUiThread(object : Runnable {
            override fun run() {
                findViewById<ScanMapView>(R.id.scan_map_view).setRotation(converted.rotation)
            }
        })
    }

    /**
     * Rotation is mapped to its complement modulo 360: 90 becomes 270, 270 becomes 90, and 0 gives
     * 360 % 360 = 0.
     */
    private fun Frame.convert(): com.ralrevel.vinocr.data.Frame = com.ralrevel.vinocr.data.Frame(
        image,
        size.width,
        size.height,
        (360 - rotation) % 360,
    )

    // 处理权限请求结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_PERMISSIONS -> {
                // Kotlin's all returns true for an empty array, so an empty grantResults also
                // counts as granted here.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    permissionGranted = true
                    fotoapparat.start()
                } else {
                    Toast.makeText(
                        this,
                        "Permissions not granted by the user.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (permissionGranted) fotoapparat.start()
    }

    override fun onStop() {
        super.onStop()
        if (permissionGranted) fotoapparat.stop()
    }

    override fun onDestroy() {
        // The decoder is released before super.onDestroy tears down the activity.
        delegate.destroy()
        super.onDestroy()
    }
}
