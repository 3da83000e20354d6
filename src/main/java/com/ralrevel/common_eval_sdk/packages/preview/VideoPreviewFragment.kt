/*
 * Plays one video path into a TextureView inside a fragment and shows a play button over it while
 * playback is stopped. onCreate creates the player. onSurfaceTextureAvailable wraps the texture in
 * a Surface and calls prepare only if a path was supplied. Tapping the button starts playback and
 * tapping the video pauses it. The play button reappears on pause, on onStop and when the video
 * ends, and onDestroy stops and releases the player.
 */
package com.ralrevel.common_eval_sdk.packages.preview

import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.util.notNull

internal class VideoPreviewFragment : Fragment(), MediaPlayer.OnCompletionListener,
    TextureView.SurfaceTextureListener {

    /**
     * Filled from the "path" argument in onCreate; it stays null when getInstance got no path, and
     * then prepare is never called.
     */
    private var path: String? = null
    /**
     * Created in onCreate and released in onDestroy, so every other method assumes onCreate has
     * already run.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Null until onSurfaceTextureAvailable, and set back to null when the texture is destroyed.
     */
    private var surface: Surface? = null
    /**
     * Does nothing when the player is already playing, so extra taps on the button do not restart
     * the video.
     */
    private fun videoStart() {
        if (!mediaPlayer.isPlaying) {
            val ivPlay = requireView().findViewById<ImageView>(R.id.iv_preview_play)
            ivPlay.visibility = View.GONE    //隐藏播放按钮
            mediaPlayer.start()       //开始播放视频
        }
    }

    /**
     * Only acts while the player is playing, so onStop and taps on a paused video leave the button
     * state as it is.
     */
    private fun videoPause() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()              //暂停播放视频
            val ivPlay = requireView().findViewById<ImageView>(R.id.iv_preview_play)
            ivPlay.visibility = View.VISIBLE //显示播放按钮
        }
    }

    /**
     * The player is reset first, so this can run again each time a new texture surface becomes
     * available. prepareAsync returns at once, and the video only starts when the user taps the
     * button.
     */
    private fun prepare(path: String) {
        try {
            mediaPlayer.reset()                         //重置
            // 设置音频流类型
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaPlayer.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()
                )
            } else {
                @Suppress("DEPRECATION")
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }

            // 设置是否循环播放
            mediaPlayer.isLooping = false

            //记录视频尺寸变化
            mediaPlayer.setOnVideoSizeChangedListener { mp, width, height ->
                Log.i("VideoPlayerFragment", "prepare: $width : $height")
            }

            // 准备完成后回调
            mediaPlayer.setOnPreparedListener {
                // 定位到视频开头
                mediaPlayer.seekTo(0)
            }
            mediaPlayer.setDataSource(path)
            // Uses the Surface that onSurfaceTextureAvailable stored just before it called
            // prepare.
            mediaPlayer.setSurface(surface)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // Exceptions are only printed, not thrown again.
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one getInstance writes.
        path = arguments?.getString("path")
        mediaPlayer = MediaPlayer()
        mediaPlayer.setOnCompletionListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = View.inflate(context, R.layout.common_eval_sdk_fragment_video_player, null)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val previewVideo = requireView().findViewById<TextureView>(R.id.preview_video)
        previewVideo.surfaceTextureListener = this
        val ivPlay = requireView().findViewById<ImageView>(R.id.iv_preview_play)
        ivPlay.setOnClickListener {
            videoStart()
        }
        val previewVideo2 = requireView().findViewById<TextureView>(R.id.preview_video)
        previewVideo2.setOnClickListener {
            videoPause()
        }
        // post waits until layout is done, so measuredWidth is known. The height is then set to
        // three quarters of the width: a view 1080 px wide becomes 810 px tall.
        view.post {
            val layoutParams = view.layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.height = (view.measuredWidth / 4f * 3).toInt()
            view.layoutParams = layoutParams
        }
    }

    override fun onStop() {
        super.onStop()
        videoPause()
    }

    /**
     * Looping is off, so the play button is shown again when the video ends and the user can start
     * it again.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        val ivPlay = requireView().findViewById<ImageView>(R.id.iv_preview_play)
        ivPlay.visibility = View.VISIBLE
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface = Surface(surface)
        if (notNull(this.path)) {
            prepare(this.path!!)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    /**
     * The Surface wrapper is released and cleared, so the next onSurfaceTextureAvailable creates a
     * new one. Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        this.surface?.release()
        this.surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onDestroy() {
        mediaPlayer.stop()
        mediaPlayer.release()
        super.onDestroy()
    }


    companion object {
        /**
         * The path is stored in arguments only when notNull accepts it; otherwise the fragment has
         * no arguments.
         */
        fun getInstance(path: String? = null): VideoPreviewFragment {
            return VideoPreviewFragment().apply {
                if (notNull(path)) {
                    val bundle = Bundle()
                    bundle.putString("path", path)
                    arguments = bundle
                }
            }
        }

    }
}
