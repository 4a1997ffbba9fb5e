/*
 * Abstract base screen that every presenter-driven activity extends. onCreate runs in a fixed
 * order: it picks the theme from a cached flag, records the current activity, calls the
 * beforeInitView hook, gets the presenter and applies the cached locale. It then sets the layout,
 * binds views, builds the navigator and finally calls initView. On each resume of a data screen, a
 * license check may show an alert dialog. Permission requests and delayed tasks share
 * compositeDisposable, which onDestroy disposes together with the view binding and any EventBus
 * registration.
 */
package vn.com.cyretro.tms.base.activitites

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import butterknife.Unbinder
import com.tbruyelle.rxpermissions2.RxPermissions
import de.greenrobot.event.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.concurrent.TimeUnit
import unnamed.StringEqualityUtil
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.Navigator
import vn.com.cyretro.tms.customview.CustomProgressDialog
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.entity.enums.ELicense
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheLanguage
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity

abstract class BaseActivity<P : IBasePresenter> : AppCompatActivity(), IBaseView {

    /**
     * The JVM getter is renamed so it does not clash with the explicit getMPresenter function
     * declared below.
     */
    @get:JvmName("mPresenter")
    lateinit var mPresenter: P
    @get:JvmName("mNavigator")
    lateinit var mNavigator: Navigator
    private var mDialog: CustomProgressDialog? = null
    var toastDialog: MisaToast? = null
    var unBinder: Unbinder? = null
    /**
     * Disposed in onDestroy; tasks added to a disposed CompositeDisposable are disposed at once
     * instead of running.
     */
    open var compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * The setter is renamed to avoid a JVM clash with setDataScreen; when this is true, onResume
     * runs the license check.
     */
    @set:JvmName("assignDataScreen")
    var isDataScreen: Boolean = true
    lateinit var rxPermissions: RxPermissions

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so it applies to the views this activity
        // inflates; a missing key counts as true.
        if (MISACache.getInstance().getBoolean("USING_BACKGROUND", true)) {
            setTheme(R.style.AppTheme)
        } else {
            setTheme(R.style.AppTheme1)
        }

        super.onCreate(savedInstanceState)
        TMSApplication.mInstance.setCurrentActivity(this)
        beforeInitView()
        // The presenter is created after beforeInitView and before the layout exists, so
        // subclasses can use it in initView but not in beforeInitView.
        mPresenter = getPresenter()
        if (CacheLanguage.getString("CACHE_LANGUAGE") != null) {
            MISACommon.setLocale(MISACommon.getCacheLanguage(), resources)
        }
        // rxPermissions is lateinit, so calling requestPermissions before onCreate throws.
        rxPermissions = RxPermissions(this)
        setContentView(getLayoutId())

        // Binding has to follow setContentView, because the views must already be inflated.
        unBinder = ButterKnife.bind(this)

        mNavigator = Navigator(this)
        // Runs last, once the presenter, navigator and bound views are all ready.
        initView()
    }

    /**
     * kiem tra license
     */
    private fun checkLicenseApp(licenseEntity: LicenseEntity?) {
        try {
            // With no entity, body or title, no dialog is shown at all.
            if (licenseEntity?.body == null || licenseEntity.title == null) return
            val dialog = DialogMessageAlertLicense.newInstance(licenseEntity)
            when (licenseEntity.type) {
                // These five types show the dialog on every check, with a close action that ends
                // the session.
                ELicense.TRIAL_DURATION_FOR_USER_IS_ADMIN.type, ELicense.TRIAL_DURATION_FOR_NON_ADMIN_USER.type, ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_8.type, ELicense.NO_RIGHT_TO_ACCESS_THE_APP.type, ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_7.type -> {
                    dialog.onClickClose = object : DialogMessageAlertLicense.OnClickClose {
                        override fun onClickClose() {
                            // Preferences are cleared before login starts; CLEAR_TASK with
                            // NEW_TASK drops the existing back stack, so the user cannot return to
                            // this screen.
                            AppPreferences.clear()
                            startActivity(
                                Intent(
                                    applicationContext,
                                    LoginActivity::class.java
                                ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                    dialog.show(supportFragmentManager)
                }
                else -> {
                    // Today's date as dd/MM/yyyy is compared with the stored one, which limits the
                    // other license types to at most one dialog per calendar day.
                    val facebookDate =
                        DateTimeUtils.convertDateToString(Calendar.getInstance().time, "dd/MM/yyyy")
                    val splashScreenCacheFirstDay =
                        AppPreferences.getString("FIRST_TIME_DATE_CACHE")
                    if (splashScreenCacheFirstDay.isNullOrEmpty() || !StringEqualityUtil.equals(
                            splashScreenCacheFirstDay,
                            facebookDate,
                            true
                        )
                    ) {
                        // Today is stored before the type check, so even a skipped dialog uses up
                        // the day's chance.
                        AppPreferences.setString("FIRST_TIME_DATE_CACHE", facebookDate)
                        val getOfficialSubscription = ELicense.OFFICIAL_SUBSCRIPTION_SHELF_LIFE_5
                        // Null or other types pass on each new day; the shelf-life-5 type passes
                        // only while its flag is unset. The flag is then set, so that type's
                        // dialog appears once until the flag is reset.
                        if (licenseEntity.type == null || licenseEntity.type != getOfficialSubscription.type || !AppPreferences.getBoolean(
                                "CACHE_SHOW_LICENSE_5_T0_30_DAYS"
                            )
                        ) {
                            if (licenseEntity.type == getOfficialSubscription.type) {
                                AppPreferences.setBoolean(
                                    "CACHE_SHOW_LICENSE_5_T0_30_DAYS",
                                    true
                                )
                            }
                            // A close action set on an earlier dialog does not carry over, so
                            // closing this one only dismisses it.
                            dialog.onClickClose = null
                            dialog.show(supportFragmentManager)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Any failure is passed to the shared handler, so a bad license response cannot crash
            // onResume.
            MISACommon.handleException(ex)
        }
    }

    /**
     * go to screen setting permission
     */
    private fun gotoSettingPermission() {
        // Opens this app's own details page in system settings, where the user can grant
        // permissions by hand.
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    // Getter-style accessors some screens call.
    fun getMPresenter(): P = mPresenter

    fun getMNavigator(): Navigator = mNavigator

    fun setDataScreen(isDataScreen: Boolean) {
        this.isDataScreen = isDataScreen
    }

    open fun beforeInitView() {

    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getPresenter(): P

    abstract fun initView()

    override fun onDestroy() {
        super.onDestroy()
        if (unBinder != null) unBinder!!.unbind()
        compositeDisposable.dispose()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Shows the done status instead of dismissing; does nothing if the dialog was never created.
     */
    override fun hideDiaLogDone() {
        if (mDialog != null) {
            mDialog?.showDoneStatus()
        }
    }

    /**
     * The dialog is created once, on first use, and reused after that; it can be cancelled with
     * back.
     */
    override fun showDialogLoading() {
        if (mDialog == null) {
            mDialog = MISACommon.showProgressDialog(this)
            mDialog?.setCancelable(true)
        }
        if (mDialog != null) mDialog!!.show()
    }

    override fun hideDialogLoading() {
        if (mDialog != null) {
            mDialog?.dismiss()
        }
    }

    /**
     * Null or empty messages are ignored; the previous toast is cancelled so toasts do not stack
     * up.
     */
    override fun showToastError(error: String?) {
        if (!error.isNullOrEmpty()) {
            if (toastDialog != null) {
                toastDialog?.cancel()
            }
            toastDialog = MISACommon.showToastError(this, error, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isDataScreen) {
            // Runs on every resume, so the license can be checked again each time the user comes
            // back.
            MISACommon.checkLicenseSubScription {
                checkLicenseApp(it)
            }
        }
    }

    /**
     * yeu cau quyen calendar
     */
    fun requestPermissionCalendar(allowConsumer: () -> Unit) {
        requestPermissions(allowConsumer, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    }

    /**
     * yeu cau quyen camera
     */
    fun requestPermissionCamerasOrFile(allowConsumer: () -> Unit) {
        // On Android 13 and later, the separate media permissions replace the storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(
                allowConsumer,
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.CAMERA,
            )
        } else {
            requestPermissions(
                allowConsumer,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
    }

    /**
     * Asks for the device location; allowConsumer runs once it is granted.
     */
    fun requestPermissionGetLocation(allowConsumer: () -> Unit) {
        requestPermissions(
            allowConsumer,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /**
     * yeu cau quyen bo nho
     */
    fun requestPermissionStorage(allowConsumer: () -> Unit) {
        requestPermissions(
            allowConsumer, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * function yeu cau quyen
     * paramete allowConsumer: ham callback khi user dong y cap quyen
     * paramater permissions: danh sach cac quyen can yeu cau
     */
    fun requestPermissions(allowConsumer: () -> Unit, vararg permissions: String) {
        // The request is deferred by the default 100 ms. requestEachCombined emits one combined
        // result, so allowConsumer runs only when every listed permission is granted, and a denial
        // does nothing.
        subscribeWithDelay {
            compositeDisposable.add(rxPermissions.requestEachCombined(*permissions)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.granted) {
                        allowConsumer.invoke()
                    }
                })
        }
    }

    /**
     * ham dung de subscribe sau 1 khoan thoi gian
     */
    fun subscribeWithDelay(
        timeDelay: Long = 100L,
        timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
        consumer: () -> Unit
    ) {
        // Added to the composite so a task still pending is cancelled in onDestroy.
        compositeDisposable.add(MISACommon.getDisposableFromSubscribeWith(timeDelay, timeUnit, consumer))
    }
}
