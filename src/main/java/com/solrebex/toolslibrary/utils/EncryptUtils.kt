/*
 * Hex-encodes an MD5 digest. %02X pads each byte to two upper-case digits, so a byte of 10 becomes
 * 0A.
 */
package com.solrebex.toolslibrary.utils

import java.security.MessageDigest

object EncryptUtils {
    /**
     * The MD5 of the UTF-8 bytes as 32 upper-case hex digits.
     */
    fun encryptMD5ToString(data: String): String =
        MessageDigest.getInstance("MD5").digest(data.toByteArray()).joinToString("") { "%02X".format(it) }
}
