/*
 * Toast shortcuts on the application context, so they work without an Activity. The retrunToast
 * forms show a message and pass their argument on, letting a check return in one expression.
 */
package com.solrebex.toolslibrary.utils

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.solrebex.net.ResultBean
import com.solrebex.toolslibrary.base.BaseApplication

fun showToast(msg: String?) {
    Toast.makeText(BaseApplication.getApplicationContext(), msg, Toast.LENGTH_SHORT).show()
}

fun toast(msg: String?) {
    showToast(msg)
}

/**
 * Shows msg and hands back liveData unchanged, for checks that stop before a request is made.
 */
fun <T> retrunToast(liveData: MutableLiveData<ResultBean<T>>, msg: String): MutableLiveData<ResultBean<T>> {
    showToast(msg)
    return liveData
}

/**
 * Shows msg and hands back the receiver.
 */
fun <T> T.retrunToast(msg: String): T {
    showToast(msg)
    return this
}
