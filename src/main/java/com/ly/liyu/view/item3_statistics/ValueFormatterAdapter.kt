/*
 * Adapts a plain (Float) -> String function to MPAndroidChart's ValueFormatter, so chart labels
 * can come from lambdas or function objects.
 */
package com.ly.liyu.view.item3_statistics

import com.github.mikephil.charting.formatter.ValueFormatter

class ValueFormatterAdapter(private val format: (value: Float) -> String) : ValueFormatter() {
    override fun getFormattedValue(value: Float) = format.invoke(value)
}
