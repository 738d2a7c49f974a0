/*
 * A ViewModel base that can fetch dependencies from Koin through KoinComponent.
 */
package com.solrebex.toolslibrary.net

import androidx.lifecycle.ViewModel
import org.koin.core.KoinComponent

open class BaseViewModel : ViewModel(), KoinComponent
