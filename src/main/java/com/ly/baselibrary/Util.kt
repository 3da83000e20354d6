/*
 * Holds the network-failure message text shared across the library.
 */
package com.ly.baselibrary

const val NET_ERROR = "网络连接失败，请检查网络"
