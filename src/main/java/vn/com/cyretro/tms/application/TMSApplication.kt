/*
 * Sets up process-wide libraries and caches at app start and exposes the running instance through
 * the companion's mInstance. onCreate stores the instance first, then initialises preferences,
 * caches, the downloader, language, error handlers, Firebase and the VM policy. Instance fields
 * hold per-session state such as needReLogin and the front activity. The companion holds state
 * reachable without an instance, such as the push list and the permission item.
 */
package vn.com.cyretro.tms.application

import android.os.StrictMode
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.plugins.RxJavaPlugins
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.BackupServiceEntity
import vn.com.cyretro.tms.entity.permission.TaskPermissionItem
import vn.com.cyretro.tms.entity.push.PushDataEntity
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment
import vn.com.cyretro.tms.utils.CacheFree
import vn.com.cyretro.tms.utils.CacheLanguage

class TMSApplication : MultiDexApplication() {
    val TAG = TMSApplication::class.java.simpleName

    //Token đang được cập nhật thì các api khác cũng đang bị hết hạn token
    var needReLogin = false

    companion object {
        /**
         * Assigned by init, which onCreate calls first; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mInstance: TMSApplication
        var listPush = arrayListOf<PushDataEntity>()

        /**
         * The JVM setter is renamed so it does not clash with the explicit setPermissionItemEntity
         * function of the same signature.
         */
        @set:JvmName("permissionItemEntityValue")
        var permissionItemEntity: TaskPermissionItem? = null

        var isShowServiceAgreement = false

        /**
         * Both accessors are renamed because the default getter and setter would clash with the
         * isReasonDelayDeadline and setReasonDelayDeadline functions below.
         */
        @get:JvmName("reasonDelayDeadlineValue")
        @set:JvmName("reasonDelayDeadlineValue")
        var isReasonDelayDeadline = false

        // Setter- and getter-style accessors some callers use.
        fun setPermissionItemEntity(permissionItem: TaskPermissionItem?) {
            permissionItemEntity = permissionItem
        }

        fun setReasonDelayDeadline(isReasonDelayDeadline: Boolean) {
            // Here this is the companion, so the property is assigned rather than the parameter
            // that shadows it.
            this.isReasonDelayDeadline = isReasonDelayDeadline
        }

        fun isReasonDelayDeadline(): Boolean = isReasonDelayDeadline
    }


    var listBackupService = arrayListOf<BackupServiceEntity>()

    // Per-session reload state, cleared with the re-login state (MISACommon.resetReLoginState).
    var isReloginServiceOverviewProject = false
    var isReloginServiceFeedMember = false
    var isRefreshAllDataSuccess = false
    /**
     * Renamed for the same clash, with setCurrentActivity declared below.
     */
    @set:JvmName("currentActivityValue")
    var currentActivity: BaseActivity<*>? = null
    var hasBeenCheckedUpdate: Boolean = false


    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this);
        init(this)
        AppPreferences.init(this)
        CacheEnvironment.init(this)
        CacheLanguage.init(this)
        CacheFree.init(this)
        // Runs after AppPreferences.init and drops CACHE_CHECK_UPDATE on every process start.
        AppPreferences.clearByKey("CACHE_CHECK_UPDATE")

        PRDownloader.initialize(applicationContext)
        MISACommon.setCurrentLanguage()
        val config = PRDownloaderConfig.newBuilder()
            .setReadTimeout(30000)
            .setConnectTimeout(30000)
            .build()
        // Applies the 30000 ms (30 s) read and connect timeouts built above.
        PRDownloader.initialize(applicationContext, config)
        // Undeliverable RxJava errors are ignored
        RxJavaPlugins.setErrorHandler { throwable ->

        }

        // Wraps the default handler. Uncaught errors are logged when they have a message, then
        // passed on to the previous handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            e.message?.let { Log.e("Error application", it) }
            // When there was no earlier handler, the error is only logged.
            previousHandler?.uncaughtException(t, e)
        }
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // A builder with no detections or penalties gives a policy that checks nothing and
        // replaces any earlier one.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }

    /**
     * The screen in front, for code that needs an activity without being given one.
     */
    fun setCurrentActivity(activity: BaseActivity<*>?) {
        currentActivity = activity
    }

    /**
     * Lets code without a context reach the app as TMSApplication.mInstance.
     */
    fun init(application: TMSApplication) {
        Companion.mInstance = application
    }
}
