/*
 * Central names for the preference keys PrefUtils reads and writes: phone, token, user, user id
 * and rider image check. Each key has a static getter and a forwarding getter on the single
 * COMPANION instance, which mirrors a Kotlin companion object; PrefUtils goes through COMPANION.
 * Changing a key string makes values stored under the old key unreadable.
 */
package com.qualanex.fishrun.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PrefKeys {


    public static final Companion COMPANION = new Companion(null);


    private static final String KEY_PHONE = "phone";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_RIDER_IMAGE_CHECK = "rider_image_check";

    public static final String getPhoneKey() {
        return KEY_PHONE;
    }

    public static final String getRiderImageCheckKey() {
        return KEY_RIDER_IMAGE_CHECK;
    }

    public static final String getTokenKey() {
        return KEY_TOKEN;
    }

    public static final String getUserKey() {
        return KEY_USER;
    }

    public static final String getUserIdKey() {
        return KEY_USER_ID;
    }

    public final static class Companion {
        private Companion() {
        }

        /**
         * The marker constructor just delegates to the private one so COMPANION can be created
         * from the outer class.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getPhoneKey() {
            return PrefKeys.getPhoneKey();
        }

        public final String getRiderImageCheckKey() {
            return PrefKeys.getRiderImageCheckKey();
        }

        public final String getTokenKey() {
            return PrefKeys.getTokenKey();
        }

        public final String getUserKey() {
            return PrefKeys.getUserKey();
        }

        public final String getUserIdKey() {
            return PrefKeys.getUserIdKey();
        }
    }
}
