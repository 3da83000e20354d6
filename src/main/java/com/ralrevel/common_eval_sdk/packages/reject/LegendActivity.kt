/*
 * Shows an example screen built from intent extras: a title, a text, a main image, and optional
 * posture and angle images. All images go through the SDK's shared image loader. The posture and
 * angle sections are visible only when their extra passes notNull and are hidden otherwise.
 */
package com.ralrevel.common_eval_sdk.packages.reject

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.notNull

internal class LegendActivity : SDKBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_legend)
        // Uses a fixed default title when the intent has no "title" extra.
        val title = intent.getStringExtra("title") ?: "拍摄示例"
        initToolBar(this, title)
        val img = intent.getStringExtra("img")
        val text = intent.getStringExtra("text")
        val posture = intent.getStringExtra("posture")
        val angle = intent.getStringExtra("angle")
        findViewById<TextView>(R.id.tv_legend_text).text = text
        // If imageLoader is null, no image is loaded, but the posture and angle sections are still
        // shown or hidden by the notNull checks.
        val imageLoader = KDJSdk.instance.imageLoader
        imageLoader?.display(this, img, findViewById(R.id.iv_legend))
        if (notNull(posture)) {
            findViewById<LinearLayout>(R.id.ll_posture).visibility = View.VISIBLE
            imageLoader?.display(this, posture, findViewById(R.id.iv_posture))
        } else {
            findViewById<LinearLayout>(R.id.ll_posture).visibility = View.GONE
        }
        if (notNull(angle)) {
            findViewById<LinearLayout>(R.id.ll_angle).visibility = View.VISIBLE
            imageLoader?.display(this, angle, findViewById(R.id.iv_angle))
        } else {
            findViewById<LinearLayout>(R.id.ll_angle).visibility = View.GONE
        }

    }
}
