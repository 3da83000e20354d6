/*
 * Runs once the form fragment is created. It sets up the fragment's image and video pickers, then
 * builds the form from a JSON array taken from the fragment's tag, or failing that from its "data"
 * argument.
 */
package com.ly.liyu.view.pub.form

import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.ui.select.VideoSelect
import com.fennetra.ext.java.safe
import com.fennetra.json.JsonArray

class OnCreatedAction(private val formFragment: FormFragment) : () -> Unit {
    override fun invoke() {
        safe {
            formFragment.imageSelect = ImageSelect(formFragment.activity)
            formFragment.videoSelect = VideoSelect(formFragment.activity)
            if (formFragment.tag != null) {
                formFragment.init(JsonArray(formFragment.tag))
            } else if (formFragment.arguments != null) {
                formFragment.init(JsonArray(formFragment.arguments!!.getString("data")))
            }
        }
    }
}
