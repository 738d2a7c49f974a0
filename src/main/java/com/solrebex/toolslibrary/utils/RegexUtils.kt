/*
 * Whole-string checks for a mobile number and for 15- or 18-digit ID numbers. Null and empty input
 * always give false.
 */
package com.solrebex.toolslibrary.utils

import java.util.regex.Pattern

object RegexUtils {
    private const val REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$"
    /**
     * Eight digits not starting with 0, a month from 01 to 12, a day from 01 to 31, then three
     * digits: 15 in all.
     */
    private const val REGEX_ID_CARD15 = "^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$"
    /**
     * Six digits, a year from 1800 to 2099, a month, a day, three digits, then a final digit or X:
     * 18 in all.
     */
    private const val REGEX_ID_CARD18 =
        "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$"

    /**
     * 11 digits starting with 13 to 19.
     */
    fun isMobileExact(input: CharSequence?): Boolean = isMatch(REGEX_MOBILE_EXACT, input)

    fun isIDCard15(input: CharSequence?): Boolean = isMatch(REGEX_ID_CARD15, input)

    fun isIDCard18(input: CharSequence?): Boolean = isMatch(REGEX_ID_CARD18, input)

    private fun isMatch(regex: String, input: CharSequence?): Boolean =
        input != null && input.isNotEmpty() && Pattern.matches(regex, input)
}
