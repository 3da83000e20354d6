/*
 * Integer codes that name which keyboard is shown: engine number, plate or VIN.
 */
package com.ralrevel.keyboards.constants

/**
 * 键盘切换位置
 */
object KeyBoardConstants {
    const val ENGINE = 0
    const val PLATE = 1
    const val VIN = 2
}
