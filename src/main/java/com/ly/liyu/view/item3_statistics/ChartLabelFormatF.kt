/*
 * Formats a chart value as text using the Float getString extension.
 */
package com.ly.liyu.view.item3_statistics

import com.fennetra.ext.java.getString

object ChartLabelFormatF : (Float) -> String {
    override fun invoke(value: Float) = value.getString()
}
