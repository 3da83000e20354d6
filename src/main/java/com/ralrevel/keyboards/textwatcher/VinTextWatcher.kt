/*
 * Formats a VIN field as the user types: spaces are stripped, letters are uppercased, and a space
 * is inserted after the 4th, 8th and 12th characters. The cursor is then put back beside the same
 * character. beforeTextChanged records whether the edit only removed text, and afterTextChanged
 * uses that to choose how to place the cursor.
 */
package com.ralrevel.keyboards.textwatcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.Locale

class VinTextWatcher(private val et: EditText) : TextWatcher {

    private var isDelete = false
    private var isChange: Boolean = true


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        isDelete = after == 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (isChange) {
            //改变之前的光标位置
            val nowPosition = et.selectionStart
            val isFinish = nowPosition == 17 && !s.toString().contains(" ")
            val text = s.toString().replace(" ", "")
            var newText = ""
            val charArrays = text.uppercase(Locale.CHINA).toCharArray()
            // Spaces go before indices 4, 8 and 12 only, so 17 characters become "ABCD EFGH JKLM
            // NPRST", 20 long, with a last group of five.
            charArrays.forEachIndexed { index, item ->
                newText += (if (1 <= index && 15 >= index) {
                    if (index % 4 == 0) " " else ""
                } else "") + item
            }
            val selection = if (isDelete) {
                //光标落在分组空格之后时左移一位
                if (nowPosition % 5 == 0 && nowPosition > 0) {
                    nowPosition - 1
                } else nowPosition
            } else {
                //按光标前的字符数（不含空格）重新定位光标
                val rawBefore = s.toString().substring(0, nowPosition.coerceIn(0, s?.length ?: 0)).replace(" ", "").length
                // Adds one space for each full group of four before the cursor, capped at three:
                // rawBefore 5 gives 6, rawBefore 4 gives 4, rawBefore 17 gives 20.
                rawBefore + ((rawBefore - 1) / 4).coerceIn(0, 3)
            }
            // Stops the afterTextChanged call fired by setText from reformatting again; the flag
            // is restored once the cursor is placed.
            isChange = false
            et.setText(newText)
            try {
                et.setSelection(if (isFinish) newText.length else selection)
            } catch (e: IndexOutOfBoundsException) {
            }

            isChange = true
        }
    }
}
