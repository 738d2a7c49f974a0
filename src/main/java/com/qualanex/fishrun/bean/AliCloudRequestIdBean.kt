/*
 * Immutable record of a code, message, detail, request ID and risk level.
 */
package com.qualanex.fishrun.bean

data class AliCloudRequestIdBean(
    val Code: Int,
    val Detail: String,
    val Msg: String,
    val RequestId: String,
    val RiskLevel: String
)
