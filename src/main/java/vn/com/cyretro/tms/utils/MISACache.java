/*
 * Keeps app settings in one private preferences file through a lazily created singleton. Reads go
 * straight to the SharedPreferences object and return fixed defaults when a key is absent. Every
 * write and removal goes through one shared editor and is committed at once. The application
 * instance must exist before the first getInstance call.
 */
package vn.com.cyretro.tms.utils;

import android.content.Context;
import android.content.SharedPreferences;

import vn.com.cyretro.tms.application.TMSApplication;

/**
 * Process-wide wrapper over the private "vn.com.cyretro.tms" preferences file. One editor is shared
 * by every write.
 */
public class MISACache {
    public static final String KEYPERMISSION = "Key permission";
    private SharedPreferences _sharedPreferences;
    /**
     * Created once and reused, so edits from any caller are staged on this same editor; each
     * method commits right after staging.
     */
    private SharedPreferences.Editor _editor;
    private static MISACache _Cache;

    private MISACache() {
        _sharedPreferences = TMSApplication.mInstance
                .getSharedPreferences("vn.com.cyretro.tms",
                                      Context.MODE_PRIVATE);
        _editor = _sharedPreferences.edit();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static MISACache getInstance() {
        if (_Cache == null) {
            _Cache = new MISACache();
        }
        return _Cache;
    }

    public void clear(String key) {
        _editor.remove(key);
        _editor.commit();
    }

    public void clearAll() {
        _editor.clear();
        _editor.commit();
    }

    public boolean getBoolean(String key) {
        return _sharedPreferences.getBoolean(key, false);
    }

    /**
     * Returns -1 for a missing key, so a stored -1 cannot be told apart from an absent one; use
     * contains or the overload that takes a default.
     */
    public int getInt(String key) {
        return _sharedPreferences.getInt(key, -1);
    }

    public String getString(String key) {
        return _sharedPreferences.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        // A null key is dropped without storing anything or committing.
        if (key == null)
            return;

        _editor.putBoolean(key, value);
        _editor.commit();
    }

    public void putInt(String key, int value) {
        if (key == null)
            return;

        _editor.putInt(key, value);
        _editor.commit();
    }

    public void putLong(String key, long value) {
        if (key == null)
            return;

        _editor.putLong(key, value);
        _editor.commit();
    }

    public void putString(String key, String value) {
        if (key == null)
            return;

        // SharedPreferences treats a null string as a removal, so a null value deletes the key.
        if (value == null) {
            _editor.remove(key);
        }
        _editor.putString(key, value);
        _editor.commit();
    }

    public boolean getBoolean(String key, boolean value) {
        return _sharedPreferences.getBoolean(key, value);
    }

    public int getInt(String key, int value) {
        return _sharedPreferences.getInt(key, value);
    }

    public String getString(String key, String value) {
        return _sharedPreferences.getString(key, value);
    }

    public boolean contains(String key) {
        return _sharedPreferences.contains(key);
    }

    public long getLong(String key) {
        return _sharedPreferences.getLong(key, -1);
    }

}
