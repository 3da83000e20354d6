/*
 * Shows a JSON string in a JsonRecyclerView, reading it from SharedManager under DATA_KEY, where
 * putJson stores it. Callers should call putJson before starting this screen; a missing value
 * falls back to "{}".
 */
package com.ly.baselibrary.ui.json

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ly.baselibrary.R
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.util.WindowUtil
import com.fennetra.ext.java.safe

class JsonActivity : AppCompatActivity() {

    companion object {

        /**
         * The private setter means only the companion can change this key.
         */
        var DATA_KEY = "jsonRecyclerView-data"
            private set

        fun putJson(json: String) {
            SharedManager.putString(DATA_KEY, json)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.json_activity)

        safe {
            findViewById<JsonRecyclerView>(R.id.jsonRecyclerView).bindJson(SharedManager.getString(DATA_KEY, "{}"))
        }
    }

}
