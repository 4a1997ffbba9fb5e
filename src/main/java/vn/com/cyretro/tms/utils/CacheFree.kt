package vn.com.cyretro.tms.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Device-wide choices that outlive sign-out (AppPreferences.clear() does not touch them), such as
 * whether update prompts are wanted.
 */
object CacheFree {
    const val APP_PREF = "FREE_TMS"

    private lateinit var prefsShared: SharedPreferences

    fun init(application: Application) {
        prefsShared = application.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
    }

    fun setBoolean(key: String, value: Boolean) {
        prefsShared.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return prefsShared.getBoolean(key, defaultValue)
    }
}
