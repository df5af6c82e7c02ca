/*
 * Holds eight nullable Strings in an immutable data class; @JvmField makes each one a public field
 * for Java, without getters.
 */
package com.xs.blecheck.check

data class CheckBean(
    @JvmField val limit: String?,
    @JvmField val xsBc: String?,
    @JvmField val noXsBc: String?,
    @JvmField val xsDetail: String?,
    @JvmField val noXsDetail: String?,
    @JvmField val wifi: String?,
    @JvmField val sys: String?,
    @JvmField val conDevs: String?
)
