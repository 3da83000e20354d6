/*
 * Records a video while the start button is held, or lets the user pick an existing video, and
 * hands the file path back to the caller as the "path" extra with RESULT_OK. Pressing the button
 * starts Cameraer recording into a file named by the current time under the videoTemp folder, plus
 * a one-second AsyncTimer that shows the elapsed time as mm:ss. Releasing or cancelling the touch
 * stops both the recording and the timer. up() enables the ok button only when the counter has
 * passed 1. The camera is stopped in onStop and released in onDestroy.
 */
package com.ly.baselibrary.ui.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ly.baselibrary.R
import com.ly.baselibrary.actor.Cameraer
import com.ly.baselibrary.actor.async.Async
import com.ly.baselibrary.actor.async.AsyncTimer
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.ui.AlphaImageView
import com.ly.baselibrary.ui.AlphaTextView
import com.ly.baselibrary.util.FileUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.UriUtil
import com.ly.baselibrary.util.WindowUtil

class RecordPostActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener that uses it is attached.
     */
    private lateinit var cameraUtil: Cameraer

    private var isStart = false
    /**
     * Raised once per timer tick, after the label is drawn; up() reads it to judge whether the
     * clip is long enough.
     */
    private var seconds = 0
    private var timer: AsyncTimer? = null
    //获取的录像存储地址
    private var path = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowUtil.topBarAlpha(this)
        WindowUtil.topBarTextLight(this)
        setContentView(R.layout.record_post_activity)

        // The request does not block, and the camera is set up right after it without waiting for
        // ok. A denial closes the screen; the answer only reaches this callback through
        // onRequestPermissionsResult.
        PermissionUtil.request(this, PermissionUtil.Permission.RECORD, object : PermissionUtil.PermissionCallback {
            override fun error() {
                finish()
            }

            override fun ok() {

            }
        })

        cameraUtil = Cameraer(findViewById<SurfaceView>(R.id.surfaceView))

        findViewById<ImageView>(R.id.buttonStart).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> down()
                    MotionEvent.ACTION_UP -> up()
                    MotionEvent.ACTION_CANCEL -> up()
                }
                // Consuming the gesture is what makes the later ACTION_UP or ACTION_CANCEL reach
                // this listener.
                return true
            }
        })

        findViewById<AlphaTextView>(R.id.buttonSelect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.setType("video/*");
                // onActivityResult does not check this request code, so any OK result is taken as
                // the picked video.
                startActivityForResult(intent, 0)
            }
        })

        findViewById<AlphaImageView>(R.id.buttonChange).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cameraUtil.changeCamera()
            }
        })

        findViewById<AlphaTextView>(R.id.buttonOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Returns the path of the most recent recording, which stays empty if no recording
                // has been started.
                setResult(Activity.RESULT_OK, Intent().putExtra("path", path))
                finish()
            }
        })

    }

    /**
     * 录制开始
     */
    private fun down() {
        // An empty returned path means recording did not start.
        path = cameraUtil.startRecord(FileUtil.basePath + "videoTemp/", System.currentTimeMillis().toString())
        if (path.isNotEmpty()) {
            findViewById<ImageView>(R.id.buttonStart).setImageResource(R.mipmap.record_ing)
            isStart = true
            seconds = 0
            findViewById<TextView>(R.id.textTime).visibility = View.VISIBLE
            timer = Async.timer(1000, object : CallBack {
                override fun run() {
                    // The label shows the count before it is raised; for example, seconds = 75
                    // displays "01:15".
                    findViewById<TextView>(R.id.textTime).text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                    seconds++
                }
            })
        } else {
            // Resetting the counter makes up() hide the time label and disable the ok button.
            seconds = 0
            up()
        }
    }

    /**
     * 录制结束
     */
    private fun up() {
        // Because the counter is raised after each tick, a value of 2 means at least two ticks
        // have run.
        if (seconds > 1) {
            findViewById<AlphaTextView>(R.id.buttonOk).isEnabled = true
        } else {
            findViewById<TextView>(R.id.textTime).visibility = View.GONE
            findViewById<AlphaTextView>(R.id.buttonOk).isEnabled = false
        }
        // This runs even when down() failed to start a recording.
        cameraUtil.stopRecord()
        findViewById<ImageView>(R.id.buttonStart).setImageResource(R.mipmap.record_start)
        isStart = false
        // The null-safe call covers a release that comes before any timer was created.
        timer?.stop()
    }

    /**
     * 视频选择结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // This local path shadows the field and holds the picked file's path.
            val path = UriUtil.getUriPath(this, data.data)
            setResult(Activity.RESULT_OK, Intent().putExtra("path", path))
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result on is what makes PermissionUtil call ok() or error().
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() so that the exit transition applies to this screen.
        WindowUtil.transScaleOut(this)
    }

    override fun onStop() {
        super.onStop()
        cameraUtil.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraUtil.destroy()
    }

}
