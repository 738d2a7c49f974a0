package com.solrebex.net

import com.solrebex.toolslibrary.net.bean.BaseResult

/**
 * 接口返回的数据模型: code, msg, data 与界面状态 msgBean
 */
open class ResultBean<T> : BaseResult<T>()
