/*
 * Keeps the session and user settings in one private SharedPreferences file opened by init, which
 * must run before any other call. Writes go through edit and are applied in the background; reads
 * go straight to the file. The "Encrypt"/"Decrypt" pairs store Base64 of the UTF-8 text, and
 * cached objects are stored as Gson JSON strings. Saving the cached user also republishes the
 * account to SharedProvider, and clear removes both.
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
import vn.com.cyretro.tms.entity.login.MisaIdToken
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project

/**
 * The signed-in session and the user's settings: session cookie, tokens, cached user, tenant,
 * filters and flags. clear() empties it at sign-out; the server environment is kept apart in
 * CacheEnvironment so it survives.
 */
object AppPreferences {
    const val APP_PREF = "APP_TMS"
    private const val TAG = "AppPreferences"

    /**
     * lateinit: a getter called before init throws UninitializedPropertyAccessException, while
     * setters only log it through edit.
     */
    private lateinit var prefsShared: SharedPreferences

    //region init
    fun init(application: Application) {
        prefsShared = application.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
    }

    private fun edit(operator: (SharedPreferences.Editor) -> Unit) {
        try {
            // apply updates memory at once and the disk later; any exception is logged, not
            // rethrown, so a failed write goes unnoticed by the caller.
            prefsShared.edit().also { operator(it) }.apply()
        } catch (e: Exception) {
            e.message?.let { Log.e(TAG, it) }
        }
    }

    //endregion
    //region encrypt
    fun encrypt(text: String): String {
        return if (!StringUtility.isNullOrEmpty(text)) {
            // DEFAULT wraps long output and ends it with a newline, so "abc" is stored as
            // "YWJj\n"; decrypt accepts that form back.
            Base64.encodeToString(text.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        } else {
            ""
        }
    }

    fun decrypt(encrypted: String?): String {
        return if (!StringUtility.isNullOrEmpty(encrypted)) {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which is
            // not caught here, so getStringDecrypt on a plainly stored key fails.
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

    fun setLong(key: String, value: Long) {
        edit {
            it.putLong(key, value)
        }
    }

    fun getLong(key: String, defaultValue: Long = 0): Long {
        return prefsShared.getLong(key, defaultValue)
    }

    //endregion
    /**
     * Sign-out: also removes the account this app shares with the other suite apps.
     */
    fun clear() {
        // Empties this file only; the environment file is not cleared, just the shared login
        // account.
        prefsShared.edit().clear().apply()
        CacheEnvironment.deleteUserLogin()
    }

    fun clearByKey(key: String): Boolean {
        // Unlike the other writes, commit is synchronous and returns whether the removal reached
        // the disk.
        return prefsShared.edit().remove(key).commit()
    }

    fun getStringDecrypt(key: String): String {
        return decrypt(prefsShared.getString(key, ""))
    }

    fun putStringEncrypt(key: String, value: String) {
        setString(key, encrypt(value))
    }

    //region cached objects
    @get:JvmName("cacheUserValue")
    @set:JvmName("cacheUserValue")
    var cacheUser: User
        get() = getCacheUser()
        set(value) = setCacheUser(value)

    fun setCacheUser(cacheUser: User) {
        // The JSON is stored before saveUserLogin runs, so the shared account is built from the
        // user just saved.
        setString("CACHE_USER", Gson().toJson(cacheUser))
        saveUserLogin(cacheUser)
    }

    /**
     * The signed-in user, or an empty User before the first user-info reply.
     */
    fun getCacheUser(): User {
        val json = getString("CACHE_USER")
        // Gson returns null for the text "null", hence the empty User fallback.
        return if (json.isNullOrEmpty()) User() else Gson().fromJson(json, User::class.java) ?: User()
    }

    @get:JvmName("cacheMisaIdTokenValue")
    @set:JvmName("cacheMisaIdTokenValue")
    var cacheMisaIdToken: MisaIdToken?
        get() = getCacheMisaIdToken()
        set(value) {
            if (value == null) clearByKey("CACHE_MISA_ID_TOKEN") else setCacheMisaIdToken(value)
        }

    fun setCacheMisaIdToken(misaIdToken: MisaIdToken) {
        setString("CACHE_MISA_ID_TOKEN", Gson().toJson(misaIdToken))
    }

    fun getCacheMisaIdToken(): MisaIdToken? {
        val json = getString("CACHE_MISA_ID_TOKEN")
        // No fallback here: null means no token is cached.
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, MisaIdToken::class.java)
    }

    @get:JvmName("cacheProjectsOfUserValue")
    val cacheProjectsOfUser: ArrayList<Project>?
        get() = getCacheProjectsOfUser()

    fun setCacheProjectsOfUser(listProject: ArrayList<Project>?) {
        // A null list keeps the previous cache; an empty list overwrites it with "[]".
        if (listProject != null) {
            setString("LIST_PROJECTS_OF_USER", Gson().toJson(listProject))
        }
    }

    fun getCacheProjectsOfUser(): ArrayList<Project>? {
        val jsonValue = getString("LIST_PROJECTS_OF_USER")
        return if (!jsonValue.isNullOrEmpty()) {
            // The TypeToken keeps the element type; a bare ArrayList class would give
            // LinkedTreeMap elements instead of Project.
            val typeObject = object : TypeToken<ArrayList<Project>>() {}.type
            Gson().fromJson(jsonValue, typeObject)
        } else {
            null
        }
    }

    /**
     * Shares the signed-in account with the other suite apps through SharedProvider (see
     * IntroActivity), when it was a password login.
     */
    private fun saveUserLogin(user: User) {
        try {
            // Removed first, so a sign-in without a cached password leaves no shared account
            // behind.
            CacheEnvironment.deleteUserLogin()
            val password = getStringDecrypt("CACHE_PASSWORD")
            val misaId = getStringDecrypt("CACHE_MISA_ID")
            if (password.isNotEmpty() && misaId.isNotEmpty()) {
                // The JSON round trip makes a separate User, so setting password and loginName
                // does not change the caller's object.
                val account = Gson().fromJson(Gson().toJson(user), User::class.java)
                account.password = password
                account.loginName = misaId
                val content = ContentValues()
                content.put("LoginAccount", encrypt(MISACommon.convertObjectToJsonString(account)))
                TMSApplication.mInstance.contentResolver.insert(SharedProvider.CONTENT_URI, content)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Project a new task goes to when it is added from a department's screen; 0 when none.
     */
    var projectID: Int
        get() = getInt("PROJECT_ID")
        set(value) = setInt("PROJECT_ID", value)
    //endregion
}
