/*
 * A data-free event; receivers react to its type alone.
 */
package vn.com.cyretro.tms.eventbus

class HideTwoFactorAuthEvent

