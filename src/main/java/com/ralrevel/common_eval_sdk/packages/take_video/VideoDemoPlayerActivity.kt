/*
 * Plays a video whose path comes from the "url" intent extra in a VideoView, with a bottom bar
 * that holds play/pause buttons, a 0–100 seek bar, current and total time labels and a
 * portrait/fullscreen toggle. An inner Handler drives two kinds of timed work on one queue. One is
 * a progress loop that repeats every 100 ms; onResume starts it and onPause stops it. The other is
 * a one-shot message that hides the bottom bar dismissTime ms after a touch ends or the screen
 * resumes. The fullscreen flag is shared by switchScreen, portScreenSetting and onResume, so those
 * methods decide together which layout is in force.
 */
package com.ralrevel.common_eval_sdk.packages.take_video

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.screenHeight

import java.text.SimpleDateFormat
import java.util.TimeZone

class VideoDemoPlayerActivity : SDKBaseActivity() {

    companion object {
        /**
         * Delay in milliseconds before the bottom bar is hidden; onTouchEvent and onResume both
         * use it.
         */
        private const val dismissTime = 2000
        /**
         * The two message codes share one Handler, so removeMessages can clear one kind without
         * cancelling the other.
         */
        private const val UPDATE_PROGRESS = 0
        private const val DISMISS_PROGRESS_BAR = 1
    }

    /**
     * Formats millisecond counts as minutes:seconds; UTC keeps the local offset out of the result,
     * e.g. 75000 gives "01:15".
     */
    var df: SimpleDateFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    private var url: String? = null
    /**
     * True only from switchScreen's fullscreen branch until the next portScreenSetting call.
     */
    private var fullscreen = false
    private val updater = VideoProgressUpdater()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_video_demo_player)
        initToolBar("示例")
        // May be null if the extra is absent; it is passed to setVideoPath unchanged.
        url = intent.getStringExtra("url")
        findViewById<ImageView>(R.id.iv_video_pause).setOnClickListener { pauseVideoClick() }
        findViewById<ImageView>(R.id.iv_video_switch_screen).setOnClickListener { switchScreen() }
        findViewById<ImageView>(R.id.iv_video_start).setOnClickListener { startVideoClick() }
        // Listeners are set here before startVideo supplies the path, so the prepared callback can
        // fill in the total time.
        initVideoView()
        startVideo()
    }

    private fun switchScreen() {
        if (!fullscreen) {
            fullScreenSetting()
            fullscreen = true
        } else {
            portScreenSetting()
        }
    }

    /**
     * Undoes fullScreenSetting, but fills the parent instead of restoring the 3/8-height layout
     * from initVideoView.
     */
    private fun portScreenSetting() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val attr = window.attributes
        // ANDing with the inverse clears only the fullscreen bit and keeps every other window
        // flag.
        attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        // Assigning the attributes back is what makes the window apply the changed flags.
        window.attributes = attr
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val rllp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT)
        findViewById<VideoView>(R.id.videoView).layoutParams = rllp
        findViewById<ImageView>(R.id.iv_video_switch_screen).setImageResource(R.drawable.common_eval_sdk_ic_video_fullscreen)
        findViewById<LinearLayout>(R.id.ll_bottom_bar).alpha = 1f
        fullscreen = false
    }

    private fun fullScreenSetting() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        val attr = window.attributes
        attr.flags = attr.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = attr
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val rllp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The four alignment rules stretch the video to every edge of the parent.
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<VideoView>(R.id.videoView).layoutParams = rllp
        findViewById<ImageView>(R.id.iv_video_switch_screen).setImageResource(R.drawable.common_eval_sdk_ic_video_fullsize)
        // The bar is translucent in fullscreen so the video shows through it.
        findViewById<LinearLayout>(R.id.ll_bottom_bar).alpha = 0.6f
    }

    private fun hiddenBottomBar() {
        findViewById<LinearLayout>(R.id.ll_bottom_bar).visibility = View.INVISIBLE
    }

    private fun showBottmBar() {
        findViewById<LinearLayout>(R.id.ll_bottom_bar).visibility = View.VISIBLE
    }

    private fun initVideoView() {
        // Initial height is 3/8 of the screen height, e.g. a 1600 px screen gives 600 px.
        val rllp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight(this) * (3f / 8)).toInt())
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT)
        findViewById<VideoView>(R.id.videoView).layoutParams = rllp
        // Duration is only reliable once the video is prepared, so the total-time label is set
        // here.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { findViewById<TextView>(R.id.tv_total_time).text = df.format(findViewById<VideoView>(R.id.videoView).duration) }
        // Returning false leaves error reporting to VideoView's own handling.
        findViewById<VideoView>(R.id.videoView).setOnErrorListener { _, _, _ -> false }
        findViewById<SeekBar>(R.id.progressBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Converts the 0–100 seek position to milliseconds, e.g. an 80000 ms video at progress
            // 25 seeks to 20000. Multiplying before dividing keeps integer precision. Playback
            // then resumes even if it was paused.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val total_time = findViewById<VideoView>(R.id.videoView).duration
                val time = total_time * findViewById<SeekBar>(R.id.progressBar).progress / 100
                findViewById<VideoView>(R.id.videoView).seekTo(time)
                startVideoClick()
                findViewById<TextView>(R.id.tv_current_time).text = df.format(time)
            }
        })
    }

    /**
     * Only touches that no child view consumes reach this method.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //按下时显示bottom
                showBottmBar()
            }
            MotionEvent.ACTION_UP -> {
                //开始计时，开始计时前清掉之前的handler
                updater.removeMessages(DISMISS_PROGRESS_BAR)
                updater.sendEmptyMessageDelayed(DISMISS_PROGRESS_BAR, dismissTime.toLong())
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Exactly one of the start and pause buttons is visible at a time; this method and
     * startVideoClick swap them.
     */
    private fun pauseVideoClick() {
        findViewById<ImageView>(R.id.iv_video_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_video_start).visibility = View.VISIBLE
        findViewById<VideoView>(R.id.videoView).pause()
    }

    private fun startVideoClick() {
        findViewById<ImageView>(R.id.iv_video_start).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_video_pause).visibility = View.VISIBLE
        findViewById<VideoView>(R.id.videoView).start()
    }

    private fun startVideo() {
        findViewById<ImageView>(R.id.iv_video_start).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_video_pause).visibility = View.VISIBLE
        // Must come before start() so the player has a source to prepare.
        findViewById<VideoView>(R.id.videoView).setVideoPath(url)
        startVideoClick()
    }

    override fun onResume() {
        super.onResume()
        // Paired with stop() in onPause, so the loop runs only while the screen is in the
        // foreground.
        updater.start()
        findViewById<LinearLayout>(R.id.ll_bottom_bar).visibility = View.VISIBLE
        // Hides the bar after the delay even if the user never touches the screen.
        updater.sendEmptyMessageDelayed(DISMISS_PROGRESS_BAR, dismissTime.toLong())
        // Returning to the screen always leaves fullscreen and goes back to portrait.
        if (fullscreen) portScreenSetting()
    }

    override fun onPause() {
        super.onPause()
        updater.stop()
        // Leaving the screen pauses playback and shows the start button.
        pauseVideoClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.videoView).stopPlayback()
    }

    /**
     * Percent is integer position*100/duration, e.g. 30500 of 61000 gives 50. A zero duration
     * throws ArithmeticException, which is caught and turned into 0.
     */
    private fun updateVideoProgress() {
        val duration = findViewById<VideoView>(R.id.videoView).duration
        val currentTime = findViewById<VideoView>(R.id.videoView).currentPosition
        val b = currentTime * 100
        var percent: Int
        try {
            percent = b / duration
        } catch (e: ArithmeticException) {
            percent = 0
            e.printStackTrace()
        }
        findViewById<SeekBar>(R.id.progressBar).progress = percent
        findViewById<TextView>(R.id.tv_current_time).text = df.format(currentTime)
        // Near or at the end, only the buttons are swapped so the user can replay. Playback itself
        // is left alone.
        if (percent >= 99 || currentTime == duration) {
            findViewById<ImageView>(R.id.iv_video_pause).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_video_start).visibility = View.VISIBLE
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the activity, so handleMessage runs
     * on that thread and may touch views.
     */
    private inner class VideoProgressUpdater : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                UPDATE_PROGRESS -> {
                    updateVideoProgress()
                    // Re-posts itself every 100 ms until stop() removes the pending message.
                    sendEmptyMessageDelayed(UPDATE_PROGRESS, 100)
                }
                DISMISS_PROGRESS_BAR -> hiddenBottomBar()
            }
        }

        fun start() {
            sendEmptyMessage(UPDATE_PROGRESS)
        }

        /**
         * Removes only progress updates; a pending bar-hide message still fires.
         */
        fun stop() {
            removeMessages(UPDATE_PROGRESS)
        }

    }

}
