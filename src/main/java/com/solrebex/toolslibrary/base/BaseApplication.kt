/*
 * Stores itself in the companion on creation and starts Koin with the modules subclasses supply.
 * Subclasses also provide the network config and may reshape failures in handleNetException.
 */
package com.solrebex.toolslibrary.base

import android.app.Application
import android.content.Context
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.net.bean.NetRequestConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/**
 * 应用基类: 启动 Koin, 提供网络配置与全局异常处理
 */
abstract class BaseApplication : Application() {

    companion object {
        /**
         * Set only in onCreate; reading it or getApplicationContext before then throws, as the
         * lateinit is still uninitialized.
         */
        lateinit var application: BaseApplication

        fun getApplicationContext(): Context = application.applicationContext
    }

    /** 屏幕宽度(px) */
    val mWidth: Int
        get() = resources.displayMetrics.widthPixels

    /** 屏幕高度(px) */
    val mHeight: Int
        get() = resources.displayMetrics.heightPixels

    override fun onCreate() {
        super.onCreate()
        // Assigned before startKoin, so anything Koin creates during start-up already finds it
        // set.
        application = this
        startKoin {
            androidContext(this@BaseApplication)
            modules(configInjectModule())
        }
    }

    /** 需要注入的 Koin 模块 */
    open fun configInjectModule(): List<Module> = emptyList()

    /** 网络请求配置 */
    abstract fun requestConfig(): NetRequestConfig

    /** 请求失败时的全局处理, 如登录过期 */
    open fun handleNetException(netMsgBean: NetMsgBean): NetMsgBean = netMsgBean
}
