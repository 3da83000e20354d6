package com.fennetra.ext.view

import android.view.View

/*
 * Property forms of the functions in ExtViewKt.kt; they live here because their JVM accessors
 * (getVisible, setVisible, getTagString, getString) would clash with those functions.
 */

var View.visible: Boolean
    get() = getVisible()
    set(value) = setVisible(value)

var View.isVisible: Boolean
    get() = getVisible()
    @JvmName("setIsVisible")
    set(value) = setVisible(value)

val View.tagString: String? get() = getTagString()

val View?.string: String get() = getString()
