/*
 * Cleans an engine-number field as the user types. After every edit, the text is cut down to ASCII
 * letters and digits and written back to the same EditText, with the cursor at the end.
 */
package com.ralrevel.keyboards.textwatcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.regex.Pattern

class EngineTextWatcher(var et: EditText): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

        //过滤首位空格
        run {
            // Every character outside A–Z, a–z and 0–9 is removed, so "ab-12 c" becomes "ab12c".
            val p = Pattern.compile("[^a-zA-Z0-9]")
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
            // setText fires afterTextChanged again; on that pass the text already matches the
            // result, so this check is what stops the rewrite from repeating.
            if (s.toString() != result) {
                et.setText(result)
                et.setSelection(result.length)
            }
        }
    }
}
