package com.solrebex.net

import androidx.lifecycle.MutableLiveData

/**
 * 承载一次请求的界面状态与结果
 */
class NetLiveData<T> : MutableLiveData<ResultBean<T>>()
