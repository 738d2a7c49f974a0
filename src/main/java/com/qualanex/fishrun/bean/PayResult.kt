/*
 * Reads two keys from the map, and a missing key becomes an empty string.
 */
package com.qualanex.fishrun.bean

/**
 * The result map that Alipay's PayTask.payV2 returns.
 */
class PayResult(map: Map<String, String>) {
    val resultStatus: String = map["resultStatus"] ?: ""
    val result: String = map["result"] ?: ""
}
