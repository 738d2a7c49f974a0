/*
 * Picks a contact phone for an order: the address's phone when an address exists, else the user's
 * mobile as a string, else an empty string.
 */
package com.qualanex.fishrun.bean;

import com.solrebex.toolslibrary.utils.extension.Object_ExtensionKt;

public final class OrderBeanKt {

    public static final String getTelPhone(AddressBean address, OrderUserInfo user) {
        if (address != null)
            return address.getPhone();
        else if (user != null)
            return Object_ExtensionKt.string(user.getMobile());
        else
            return "";
    }

}
