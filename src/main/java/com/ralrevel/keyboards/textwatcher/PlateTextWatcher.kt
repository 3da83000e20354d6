/*
 * Cleans a licence-plate field as the user types. After every edit, it drops any character outside
 * the allowed set and writes the result back to the same EditText, moving the cursor to the end.
 */
package com.ralrevel.keyboards.textwatcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.regex.Pattern

class PlateTextWatcher(var et: EditText): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

        //过滤首位空格
        run {
            // Only the listed characters and ASCII letters and digits survive the filter.
            val p =
                Pattern.compile("[^京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领警学港澳A-Za-z0-9]")
            // For example, "粤B 1-2a" becomes "粤B12a"; lowercase letters are kept as typed.
            val src = p.matcher(s.toString()).replaceAll("")
            val chars = src
            var st = 0
            var en = chars.length - 1
            var startFlag = false
            var endFlag = false
            while (st <= en) {
                val ch = chars[if (!startFlag) st else en]
                if (ch <= ' ') {
                    if (!startFlag) {
                        st++
                    } else {
                        en--
                    }
                } else {
                    if (!startFlag)
                        startFlag = true
                    else
                        endFlag = true
                }
                if (startFlag && endFlag) {
                    break
                }
            }
            val result = chars.subSequence(st, en + 1).toString()
            // Writing back triggers afterTextChanged once more, where the text already equals the
            // result, so this equality check ends the cycle. The cursor jumps to the end even when
            // the edit was made in the middle.
            if (s.toString() != result) {
                et.setText(result)
                et.setSelection(result.length)
            }
        }
    }
}
