/*
 * Builds the Koin modules. The network module holds one RiderApi and one FileApi for the whole
 * container, and each ViewModel factory takes its constructor argument from the container by type.
 */
package com.qualanex.fishrun.di

import com.qualanex.fishrun.api.RiderApi
import com.qualanex.fishrun.ui.goods.GoodsViewModel
import com.qualanex.fishrun.ui.order.request.OrderViewModel
import com.qualanex.fishrun.ui.user.account.AccountViewModel
import com.qualanex.fishrun.ui.user.account.IdentityVerifyViewModel
import com.qualanex.fishrun.ui.user.account.LoginViewModel
import com.qualanex.fishrun.ui.user.account.SmsCodeViewModel
import com.solrebex.toolslibrary.net.FileApi
import com.solrebex.toolslibrary.net.NetManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * App.configInjectModule 返回的 Koin 模块: 接口与各页面的 ViewModel
 */
object Injects {
    private val netModule = module {
        // single makes every get() for this type return the same instance.
        single { NetManager.create(RiderApi::class.java) }
        single { NetManager.create(FileApi::class.java) }
    }

    private val viewModelModule = module {
        // GoodsViewModel takes nothing from the container.
        viewModel { GoodsViewModel() }
        viewModel { OrderViewModel(get()) }
        viewModel { IdentityVerifyViewModel(get()) }
        viewModel { LoginViewModel(get()) }
        viewModel { AccountViewModel(get()) }
        viewModel { SmsCodeViewModel(get()) }
    }

    /**
     * Koin resolves get() when a ViewModel is created, so a missing definition fails only when
     * that ViewModel is first requested.
     */
    val modules = listOf(netModule, viewModelModule)
}
