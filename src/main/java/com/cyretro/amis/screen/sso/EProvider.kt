/*
 * Enumerates five constants, each paired with a fixed string in value.
 */
package com.cyretro.amis.screen.sso

enum class EProvider(val value: String) {
    GOOGLE("Google"),
    FACEBOOK("Facebook"),
    ZALO("Zalo"),
    APPLE("Apple"),
    MICROSOFT("Microsoft")
}
