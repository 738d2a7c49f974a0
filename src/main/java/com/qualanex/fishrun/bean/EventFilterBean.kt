/*
 * The fields are exposed as plain Java fields. OrderCenterItemFragment matches ORDER_ChANGE_DELETE
 * events on no to find the row to drop.
 */
package com.qualanex.fishrun.bean

import com.qualanex.fishrun.dialog.EventType

/**
 * An EventBus event: its type and a value. An int value is kept as its text, which is how the
 * subscribers read it.
 */
class EventFilterBean @JvmOverloads constructor(
    @JvmField val type: EventType,
    @JvmField val value: Any?,
    @JvmField val no: String? = null
) {
    constructor(type: EventType, value: Int) : this(type, value.toString())
}
