/*
 * Checks a 17-character vehicle identification number, after removing spaces and uppercasing it,
 * against its check character at index 8. Each character's value from charValue is multiplied by a
 * position weight, and the sum is reduced modulo 11.
 */
package app.vin

object VinValidator {
    //判断车辆识别码有效性
    fun isValidVin(origin: String?): Boolean {
        var number = 0
        var start = 0
        if (origin == null) {
            return false
        }
        val vin = origin.replace(" ", "").toUpperCase()
        if (vin.length != 17) {
            return false
        }
        for (i in vin.indices) {
            val char = vin[i]

            val value = when (char) {
                'Q', 'I', 'O' -> return false
                else -> charValue(char)
            }
            // position weights: 8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, ...
            var weight = 9 - (i + 1) % 10
            if (weight == 1) {
                weight *= 10
            }
            start += value * weight
        }
        number = start % 11
        val checkChar = vin[8]
        // A remainder of 10 must be matched by 'X'; any other remainder must equal the value of
        // the check character.
        return if (number == 10) checkChar == 'X' else number == charValue(checkChar)
    }

    fun charValue(c: Char): Int {
        return when (c) {
            in '0'..'9' -> {
                // 大括号内的代码会在 c 是 '0', '1', '2', ..., '9' 时执行
                c - '0'
            }

            in 'A'..'H' -> {
                c - 'A' + 1
            }
            in 'J'..'N', 'P', 'R' -> {
                c - 'I'
            }
            in 'S'..'Z' -> {
                c - 'Q'
            }
            else -> 0
        }

    }
}
