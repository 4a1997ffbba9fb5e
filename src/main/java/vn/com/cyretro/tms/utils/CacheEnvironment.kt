/*
 * Keeps app settings and caches in one private SharedPreferences file: typed values,
 * Base64-encoded strings, and JSON copies of the logged-in user and their projects. init must run
 * before any other call, because prefsShared is lateinit. Setters go through edit, which applies
 * writes asynchronously and logs failures instead of throwing them, while getters read directly.
 * Caching a user also writes that user, with the stored password and login name, as Base64-encoded
 * JSON into the shared content provider, and clear empties both stores.
 */
package vn.com.cyretro.tms.utils

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.nio.charset.Charset
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.application.contentproviders.SharedProvider
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project

object CacheEnvironment {
    const val APP_PREF = "ENVIRONMENT_TMS"
    private const val TAG = "AppPreferences"
    const val KEY_LOGIN_ACCOUNT = "KEY_LOGIN_ACCOUNT"

    private val salt = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    private lateinit var prefsShared: SharedPreferences

    //region init
    fun init(application: Application) {
        prefsShared = application.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
    }

    /**
     * Builds one editor, lets the operator fill it, then applies it; any exception, including a
     * call before init, is logged under TAG and swallowed, so setters fail silently.
     */
    private fun edit(operator: (SharedPreferences.Editor) -> Unit) {
        try {
            prefsShared.edit().also { operator(it) }.apply()
        } catch (e: Exception) {
            e.message?.let { Log.e(TAG, it) }
        }
    }

    //endregion
    //region encrypt
    fun encrypt(text: String): String {
        // Returns Base64 of the UTF-8 bytes, e.g. "abc" gives "YWJj" plus a trailing newline
        // because Base64.DEFAULT wraps lines; null or empty input gives "".
        return if (!StringUtility.isNullOrEmpty(text)) {
            Base64.encodeToString(text.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        } else {
            ""
        }
    }

    fun decrypt(encrypted: String?): String {
        return if (!StringUtility.isNullOrEmpty(encrypted)) {
            // Reverses encrypt; input that isn't valid Base64 makes Base64.decode throw
            // IllegalArgumentException, which is not caught here.
            String(Base64.decode(encrypted, Base64.DEFAULT), Charset.forName("UTF-8"))
        } else {
            ""
        }
    }

    //endregion
    //region normal save
    fun setString(key: String, value: String?) {
        edit {
            it.putString(key, value)
        }
    }

    /**
     * Returns defaultValue when the key is absent; a non-string value stored under the key makes
     * SharedPreferences throw ClassCastException.
     */
    fun getString(key: String, defaultValue: String? = null): String? {
        return prefsShared.getString(key, defaultValue)
    }

    fun setBoolean(key: String, value: Boolean) {
        edit {
            it.putBoolean(key, value)
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return prefsShared.getBoolean(key, defaultValue)
    }

    fun setInt(key: String, value: Int) {
        edit {
            it.putInt(key, value)
        }
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return prefsShared.getInt(key, defaultValue)
    }

    fun setFloat(key: String, value: Float) {
        edit {
            it.putFloat(key, value)
        }
    }

    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return prefsShared.getFloat(key, defaultValue)
    }

    fun setLong(key: String, value: Long) {
        edit {
            it.putLong(key, value)
        }
    }

    fun getLong(key: String, defaultValue: Long = 0): Long {
        return prefsShared.getLong(key, defaultValue)
    }

    //endregion
    fun clear() {
        // Wipes every key in this preferences file, then also removes the login row from the
        // content provider.
        prefsShared.edit().also { it.clear() }.apply()
        deleteUserLogin()
    }

    fun clearByKey(key: String): Boolean {
        // Unlike the other setters this writes synchronously with commit and returns whether the
        // write succeeded.
        return prefsShared.edit().remove(key).commit()
    }

    fun getStringDecrypt(key: String): String {
        // A missing key reads as "", which decrypt returns unchanged as "".
        return decrypt(prefsShared.getString(key, ""))
    }

    fun putStringEncrypt(key: String, value: String) {
        edit {
            // Encodes first, then removes the key and commits, then puts the encoded value and
            // commits again on the same editor; edit applies it once more afterwards.
            val encrypt = encrypt(value)
            it.remove(key)
            it.commit()
            it.putString(key, encrypt)
            it.commit()
        }
    }

    // cache người dùng
    fun setCacheUser(cacheUser: User) {
        // Lưu thông tin user xuống sharePref
        setString("CACHE_USER", Gson().toJson(cacheUser))

        // Lưu thông tin user xuống database
        saveUserLogin(cacheUser)
    }

    fun getCacheUser(): User {
        // get User
        return Gson().fromJson(getString("CACHE_USER"), User::class.java)
    }

    fun setCacheProjectsOfUser(listProject: ArrayList<Project>?) {
        // A null list leaves any earlier cached list in place rather than clearing it.
        if (listProject != null) {
            setString("LIST_PROJECTS_OF_USER", Gson().toJson(listProject))
        }
    }

    fun getCacheProjectsOfUser(): ArrayList<Project>? {
        val jsonValue = getString("LIST_PROJECTS_OF_USER")
        return if (!jsonValue.isNullOrEmpty()) {
            // The anonymous TypeToken keeps the generic element type so Gson builds Project
            // objects rather than untyped maps.
            val typeObject = object : TypeToken<ArrayList<Project>>() {}.type
            Gson().fromJson(jsonValue, typeObject)
        } else {
            null
        }
    }

    //region store provider
    private fun saveUserLogin(user: User) {
        try {
            // The earlier login row is removed first, so it is gone even when the checks below
            // skip the insert.
            deleteUserLogin()
            val password = getStringDecrypt("CACHE_PASSWORD")
            val misaId = getStringDecrypt("CACHE_MISA_ID")
            // Inserts only when both CACHE_PASSWORD and CACHE_MISA_ID are non-empty; the fields
            // are set on the caller's object after setCacheUser already saved its JSON, so the
            // preferences copy lacks them.
            if (password.isNotEmpty() && misaId.isNotEmpty()) {
                user.password = password
                user.loginName = misaId

                val content = ContentValues()
                // The provider's LoginAccount column receives the user's JSON in Base64.
                content.put("LoginAccount", encrypt(MISACommon.convertObjectToJsonString(user)))

                TMSApplication.mInstance.contentResolver.insert(SharedProvider.CONTENT_URI, content)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    fun deleteUserLogin() {
        try {
            // Resolver errors go to handleException instead of propagating, so clear and
            // saveUserLogin carry on.
            TMSApplication.mInstance.contentResolver.delete(SharedProvider.CONTENT_URI, " 'data' = ?", arrayOf("data"))
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    //endregion
}
