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
            // Inside the negated class, "(", "|", ")", "," and "^" are literal members, so they
            // survive along with the listed characters and ASCII letters and digits.
            val p =
                Pattern.compile("[^(京|津|沪|渝|冀|豫|云|辽|黑|湘|皖|鲁|新|苏|浙|赣|鄂|桂|甘|晋|蒙|陕|吉|闽|贵|粤|青|藏|川|宁|琼|使|领|警|学|港|澳),^A-Za-z0-9]")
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
            // An empty filtered string gives en = -1 and an empty result.
            val result = chars.subSequence(st, en + 1).toString()
            // setText fires this watcher again; the repeat pass leaves the text unchanged, which
            // ends the cycle.
            if (s.toString() != result) {
                et.setText(result)
                et.setSelection(result.length)
            }
        }
    }
}
