/*
 * Exposes one SQLite table of login account rows to other processes through a ContentProvider.
 * onCreate registers the URI patterns on the shared matcher, fills the column projection map and
 * opens the writable database through DatabaseHelper. Every other method works on the db field
 * that onCreate sets, so a null db makes update and delete return 0 and makes insert throw. Writes
 * call notifyChange, and query registers its cursor on the requested URI, so observers refresh
 * after each change. Most failures go to MISACommon.handleException, but an SQLException from
 * insert and errors from update or the query itself reach the caller.
 */
package vn.com.cyretro.tms.application.contentproviders

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import java.util.HashMap
import vn.com.cyretro.tms.common.MISACommon

class SharedProvider : ContentProvider() {
    companion object {
        /**
         * Authority that onCreate registers and CONTENT_URI is built from; its value equals
         * PROVIDER_NAME_TMS.
         */
        private const val PROVIDER_NAME = "com.cyretro.amis.tms.SharedProvider"
        const val PROVIDER_NAME_RECRUITMENT = "com.cyretro.amis.recruitment.SharedProvider"
        const val PROVIDER_PLATFORM = "com.cyretro.amis.platform.SharedProvider"
        const val PROVIDER_NAME_TMS = "com.cyretro.amis.tms.SharedProvider"
        const val PROVIDER_NAME_ROOM_BOOKING = "com.cyretro.amis.roombooking.SharedProvider"
        private const val URL = "content://$PROVIDER_NAME/cte"
        /**
         * Base URI that insert appends the new row id to, so row 5 becomes this URI with /5 on the
         * end.
         */
        val CONTENT_URI: Uri = Uri.parse(URL)
        const val DATABASE_NAME = "AMIS_TMS"
        const val DATABASE_VERSION = 1
        const val TABLE_NAME = "LoginObject"
        /**
         * Lives in the companion object, so it is shared by all instances, and onCreate adds its
         * patterns again each time it runs.
         */
        var uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        const val uriCode = 1
        /**
         * Maps each column name to itself; query installs it as a strict projection map, so only
         * ID and LoginAccount can be requested.
         */
        private var values: HashMap<String, String> = HashMap()
        const val COLUMN_ID = "ID"
        const val COLUMN_LOGIN_ACCOUNT = "LoginAccount"
        const val CREATE_DB_TABLE = " CREATE TABLE " + TABLE_NAME +
                " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " LoginAccount TEXT NOT NULL);"
    }

    private var db: SQLiteDatabase? = null
    /**
     * onUpgrade drops and recreates the table, so stored rows are lost whenever DATABASE_VERSION
     * is raised.
     */
    class DatabaseHelper(val context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase?) {
            db?.execSQL(CREATE_DB_TABLE)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db?.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            onCreate(db)
        }
    }
    override fun onCreate(): Boolean {
        val context: Context? = context
        uriMatcher.addURI(SharedProvider.PROVIDER_NAME, "cte", uriCode)
        // Both "cte" and "cte/<anything>" resolve to uriCode, so the trailing segment does not
        // narrow the rows that query, update or delete touch.
        SharedProvider.uriMatcher.addURI(SharedProvider.PROVIDER_NAME, "cte/*", uriCode)
        values[COLUMN_ID] = COLUMN_ID
        values[COLUMN_LOGIN_ACCOUNT] = COLUMN_LOGIN_ACCOUNT
        // With no context, dbHelper is null, db stays null and onCreate reports failure by
        // returning false.
        val dbHelper = context?.let { DatabaseHelper(it) }
        db = dbHelper?.writableDatabase
        return db != null
    }
    override fun getType(uri: Uri): String {
        try {
            when (uriMatcher.match(uri)) {
                // Any URI that does not match falls through to the empty string below.
                uriCode -> return "vnd.android.cursor.dir/cte"
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        return ""
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        try {
            // The matcher is not consulted here, so any URI writes into LoginObject; -1 means
            // SQLite rejected the row, for example a missing LoginAccount under NOT NULL.
            val rowID = db?.insert(TABLE_NAME, "", values)
            if (rowID != null && rowID != -1L) {
                val _uri = ContentUris.withAppendedId(CONTENT_URI, rowID)
                context!!.contentResolver.notifyChange(_uri, null)
                return _uri
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        // Reached when db is null, when insert returned -1 or after a caught exception.
        throw SQLException("Failed to add a record into $uri")
    }
    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor {
        val qb = SQLiteQueryBuilder()
        qb.tables = TABLE_NAME
        // With strict mode, a requested column that is missing from the projection map makes the
        // query fail instead of passing through.
        qb.isStrict = true
        try {
            when (uriMatcher.match(uri)) {
                uriCode -> qb.projectionMap = values
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        val c = qb.query(
            db,
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        )
        c.setNotificationUri(context!!.contentResolver, uri)
        return c
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        db?.let {
            // This IllegalArgumentException is not caught, so an unknown URI propagates to the
            // calling resolver.
            val count: Int = when (uriMatcher.match(uri)) {
                uriCode -> it.update(TABLE_NAME, values, selection, selectionArgs)
                else -> throw IllegalArgumentException("Unknown URI $uri")
            }
            // Notifies the URI passed in, not a per-row URI.
            context!!.contentResolver.notifyChange(uri, null)
            return count
        }
        return 0
    }
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        var count = 0
        db?.let {
            try {
                // Here the surrounding try catches the unknown-URI exception, so delete returns 0
                // for it.
                count = when (uriMatcher.match(uri)) {
                    uriCode -> it.delete(
                        TABLE_NAME,
                        selection,
                        selectionArgs
                    )
                    else -> throw IllegalArgumentException("Unknown URI $uri")
                }
                context!!.contentResolver.notifyChange(uri, null)
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
        return count
    }
}
