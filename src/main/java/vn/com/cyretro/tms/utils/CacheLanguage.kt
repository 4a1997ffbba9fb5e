/*
 * Wraps one private SharedPreferences file named by APP_PREF behind typed getters and setters,
 * plus a Base64 string pair. init must run before any other call, since prefsShared is lateinit:
 * getters then throw, while setters go through edit, whose catch turns the failure into a log
 * line. Setters write asynchronously via apply, while clearByKey blocks and reports success.
 */
package vn.com.cyretro.tms.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log

import java.nio.charset.Charset

object CacheLanguage {

    private const val TAG = "CacheLanguage"
    const val APP_PREF = "LANGUAGE_TMS"

    private lateinit var prefsShared: SharedPreferences

    fun init(application: Application) {
        prefsShared = application.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
    }

    /**
     * Runs operator on a fresh editor, then calls apply; any Exception is logged, and one without
     * a message is dropped silently.
     */
    private fun edit(operator: (SharedPreferences.Editor) -> Unit) {
        try {
            val editor = prefsShared.edit()
            operator(editor)
            editor.apply()
        } catch (t: Exception) {
            Log.e(TAG, t.message ?: return)
        }
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return prefsShared.getInt(key, defaultValue)
    }

    fun setInt(key: String, value: Int) {
        edit {
            it.putInt(key, value)
        }
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return prefsShared.getString(key, defaultValue)
    }

    fun setString(key: String, value: String?) {
        edit {
            it.putString(key, value)
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return prefsShared.getBoolean(key, defaultValue)
    }

    fun setBoolean(key: String, value: Boolean) {
        edit {
            it.putBoolean(key, value)
        }
    }

    fun getFloat(key: String, defaultValue: Float = 0F): Float {
        return prefsShared.getFloat(key, defaultValue)
    }

    fun setFloat(key: String, value: Float) {
        edit {
            it.putFloat(key, value)
        }
    }

    fun setLong(key: String, value: Long) {
        edit {
            it.putLong(key, value)
        }
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return prefsShared.getLong(key, defaultValue)
    }

    /**
     * commit blocks and returns whether the write reached storage, unlike the apply used by the
     * setters and clear.
     */
    fun clearByKey(key: String): Boolean {
        return prefsShared.edit().remove(key).commit()
    }

    /**
     * Removes the key, then stores the Base64 form; an empty or blank value is stored as an empty
     * string.
     */
    fun putStringEncrypt(key: String, value: String) {
        edit {
            val encrypted = encrypt(value)
            it.remove(key)
            it.commit()
            it.putString(key, encrypted)
            it.commit()
        }
    }

    /**
     * A missing key reads as an empty string and decodes to an empty string; stored text that is
     * not valid Base64 makes decode throw.
     */
    fun getStringDecrypt(key: String): String {
        return decrypt(prefsShared.getString(key, ""))
    }


    /**
     * Encodes UTF-8 bytes with Base64.DEFAULT, which ends the output with a line break; blank
     * input such as "  " gives "" because isNullOrEmpty treats whitespace as empty.
     */
    fun encrypt(text: String): String {
        return if (!StringUtility.isNullOrEmpty(text)) {
            Base64.encodeToString(text.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        } else {
            ""
        }
    }

    fun decrypt(encrypted: String?): String {
        return if (!StringUtility.isNullOrEmpty(encrypted)) {
            val inputString = Base64.decode(encrypted, Base64.DEFAULT)
            String(inputString, Charset.forName("UTF-8"))
        } else {
            ""
        }

    }

    fun clear() {
        prefsShared.edit().clear().apply()
    }


}
