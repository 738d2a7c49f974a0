/*
 * Suspends while the fragment's api fetches user info; no parameters needed.
 */
package com.qualanex.fishrun.ui.order

suspend fun loadUserInfoCoroutine(fragment:OrderFragment) = fragment.api.getUserInfo()
