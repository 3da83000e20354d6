package com.ralrevel.common_eval_sdk

/**
 * What the host hands the SDK: its user and system, the page to open first, and whether the
 * release servers and the SDK's own http setup are used. Equal params give the same hashCode.
 */
data class KDJParams(
    val userName: String?,
    val systemId: String?,
    val pageKey: String?,
    val isRelease: Int,
    val withHttp: Boolean,
    val showLog: Boolean
) {
    class Builder {
        private var userName: String? = null
        private var systemId: String? = null
        private var pageKey: String? = null
        private var isRelease = 0
        private var withHttp = true

        fun setUserName(userName: String?) = apply { this.userName = userName }

        fun setSystemId(systemId: String?) = apply { this.systemId = systemId }

        fun setPageKey(pageKey: String?) = apply { this.pageKey = pageKey }

        fun setIsRelease(isRelease: Boolean) = apply { this.isRelease = if (isRelease) 1 else 0 }

        fun withHttp(withHttp: Boolean) = apply { this.withHttp = withHttp }

        fun build() = KDJParams(userName, systemId, pageKey, isRelease, withHttp, false)
    }
}
