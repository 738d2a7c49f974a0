package com.qualanex.fishrun.bean

/**
 * A step of the SMS countdown; time is the number of seconds shown while counting.
 */
data class SmsBean(
    val status: SmsSendStatus,
    val time: Long = 0
)
