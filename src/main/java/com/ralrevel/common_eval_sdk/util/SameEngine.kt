package com.ralrevel.common_eval_sdk.util

/**
 * Finds, among the candidates added, the one most like the target: the rate is the share (0-100)
 * of characters both have in common in order (twice the longest common subsequence over both
 * lengths), so "北京" and "北京市" rate 80.
 */
class SameEngine(private val target: String) {

    class SameBean(val i: Int, val sameRate: Int)

    var sameBean = SameBean(-1, 0)
        private set

    private var count = 0

    fun add(candidate: String) {
        val rate = rate(target, candidate)
        if (rate > sameBean.sameRate) {
            sameBean = SameBean(count, rate)
        }
        count++
    }

    private fun rate(a: String, b: String): Int {
        if (a.isEmpty() && b.isEmpty()) return 0
        val lcs = Array(a.length + 1) { IntArray(b.length + 1) }
        for (x in 1..a.length) {
            for (y in 1..b.length) {
                lcs[x][y] = if (a[x - 1] == b[y - 1]) lcs[x - 1][y - 1] + 1 else maxOf(lcs[x - 1][y], lcs[x][y - 1])
            }
        }
        return lcs[a.length][b.length] * 200 / (a.length + b.length)
    }
}
