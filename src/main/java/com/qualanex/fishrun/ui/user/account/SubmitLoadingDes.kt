/*
 * Supplies the fixed loading text shown while identity submission runs.
 */
package com.qualanex.fishrun.ui.user.account

internal object SubmitLoadingDes : Function0<String> {
    override fun invoke(): String {
        return "正在提交"
    }

}
