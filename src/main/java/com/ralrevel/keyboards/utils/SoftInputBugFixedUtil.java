package com.ralrevel.keyboards.utils;

/**
 * The keyboards' name for the base library's soft input helpers.
 */
public class SoftInputBugFixedUtil extends com.ly.baselibrary.ui.keyboard.SoftInputBugFixedUtil {

    public interface onSoftInputChangeListener extends com.ly.baselibrary.ui.keyboard.SoftInputBugFixedUtil.onSoftInputChangeListener {
    }
}
