/*
 * Plays the video whose path arrives in the "path" extra in a VideoView with standard media
 * controls, under a transparent top bar with light text, and finishes with a custom exit
 * animation.
 */
package com.ly.baselibrary.ui.video

import android.os.Bundle
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import com.ly.baselibrary.R
import com.ly.baselibrary.util.WindowUtil
import kotlinx.android.synthetic.main.video_activity.*

class VideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //顶部透明
        WindowUtil.topBarAlpha(this)
        WindowUtil.topBarTextLight(this)
        setContentView(R.layout.video_activity)
        val path = intent.getStringExtra("path")
        videoView.setVideoPath(path) // 设置视频文件的路径
        //创建一个控制器
        val mediaController = MediaController(this)
        //绑定视频控件 ，videoView是videoview的控件ID
        videoView.setMediaController(mediaController)
        videoView.requestFocus()
        // 开始播放视频
        videoView.start()
    }

    override fun finish() {
        super.finish()
        // Must run after super.finish to replace the default closing transition.
        overridePendingTransition(R.anim.on, R.anim.scale_out)
    }
}
