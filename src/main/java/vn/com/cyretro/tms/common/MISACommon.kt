/*
 * Gathers app-wide helpers in one singleton: keyboard and focus control, view animations, toasts
 * and tooltips, file, image and camera intents, Gson conversion, date, color and text utilities,
 * and builders for the filter, sort and column values of task list requests. The builders assemble
 * JSON-array expressions as text and Base64-encode them into BaseParams; bodyParamFilter also
 * leaves the raw bytes in the shared filter field. Permission checks read the entries cached on
 * TMSApplication.permissionItemEntity and the user cached in AppPreferences. Network helpers
 * subscribe on the io scheduler and deliver on the main thread. Shared mutable state is filter,
 * uri and the memberAvatarColor cache.
 */
package vn.com.cyretro.tms.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tbruyelle.rxpermissions2.Permission
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import java.io.File
import java.util.HashMap
import kotlin.math.roundToInt
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.viewcontroller.main.dialogs.StopUpdateDialog
import android.util.Base64
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.ColumnsParam
import vn.com.cyretro.tms.base.ECalendarType
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.entity.CustomParamCalendar
import vn.com.cyretro.tms.entity.kanban.EStatus
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import android.graphics.Typeface
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chinalwb.are.android.inner.Html
import com.google.gson.reflect.TypeToken
import java.util.regex.Pattern
import vn.com.cyretro.tms.BuildConfig
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.entity.enums.SubSystemCodePermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.AutomationLockEntity
import vn.com.cyretro.tms.entity.tasks.EPermissionCustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.utils.AppPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.service.ServiceRetrofit
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import java.util.Date
import vn.com.cyretro.ms_system_error_notification_library.SystemErrorNotification
import vn.com.cyretro.tms.entity.enums.DepartmentPermissionEnum
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.nps.NPSCommon
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ezylang.evalex.Expression
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import vn.com.cyretro.tms.customview.recyclerviews.RecyclerViewSwipeToRefresh
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.login.MisaIdToken
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import android.os.Environment
import android.provider.OpenableColumns
import android.provider.Settings
import io.reactivex.Observable
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.DateTime
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import io.reactivex.disposables.CompositeDisposable
import java.io.ByteArrayOutputStream
import java.util.regex.Matcher
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.entity.BackgroundEntity
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.login.LoginResponse
import java.util.TimeZone
import retrofit2.HttpException
import vn.com.cyretro.tms.entity.enums.EnumTimeFilter
import vn.com.cyretro.tms.entity.enums.SystemPermissionEnum
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Patterns
import android.view.ViewGroup
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import kotlin.math.min
import org.jsoup.Jsoup
import vn.com.cyretro.tms.base.ICallBackRelogin
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.utils.CacheEnvironment
import android.content.res.Resources
import android.os.Build
import android.os.Looper
import androidx.annotation.ColorInt
import androidx.fragment.app.ListFragment
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.Normalizer
import vn.com.cyretro.tms.utils.CacheLanguage
import vn.com.cyretro.tms.viewcontroller.department.adddepartment.AddDepartmentBottomSheetFragment
import vn.com.cyretro.tms.viewcontroller.department.memberindepartment.MemberInDepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.OverviewFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar.CalendarFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DocumentFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.document.DocumentListFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.report.ProjectReportFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.AddProjectBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projects.userinproject.UserInProjectFragment
import vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch.QuickSearchFragment
import vn.com.cyretro.tms.viewcontroller.main.searchs.searchresult.SearchResultFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.TaskFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.DialogAddTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import android.Manifest
import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.core.net.toUri
import androidx.core.widget.NestedScrollView
import com.github.angads25.filepicker.model.DialogConfigs
import com.github.angads25.filepicker.model.DialogProperties
import com.github.angads25.filepicker.view.FilePickerDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.customview.CustomProgressDialog
import vn.com.cyretro.tms.customview.recyclerviews.NestedScrollViewSwipeToRefresh
import vn.com.cyretro.tms.utils.DateTimeUtil
import android.os.LocaleList
import vn.com.cyretro.tms.entity.enums.EDueDate
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.TaskApproval

object MISACommon {
    /**
     * Holds the unencoded filter expression of the most recent bodyParamFilter call and is
     * overwritten on every call; because it is lateinit, reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var filter: ByteArray

    const val IMAGE_PNG = ".JPEG"
    /**
     * Request codes for startActivityForResult. showChooseFile(activity), showChooseImage and both
     * captureImage overloads pass the literal numbers 100, 200 and 300, which equal these
     * constants, so onActivityResult handlers can compare against the constants.
     */
    const val CHOOSE_FILE_CODE = 100
    const val CHOOSE_IMAGE_CODE = 200
    const val TAKE_IMAGE_CODE = 300
    const val USER_ID = "USER_ID_TEST"
    const val USER_FULL_NAME = "USER_FULL_NAME_TEST"
    const val TENNART_CODE = "TENNART_CODE"
    /**
     * Default animation length in milliseconds for slideDown and slideUp.
     */
    private const val TIME_DELAY_300 = 300
    const val VERSION_NAME = "1.0"

    /**
     * Process-wide cache from user ID to avatar color, filled by getUserAvatarColor, so a member
     * without a stored color keeps the same random color for the life of the process. A null key
     * is allowed, so all members with a null ID share one entry, and nothing in this object ever
     * clears it.
     */
    var memberAvatarColor = HashMap<String?, Int>()

    /**
     * The setter is renamed because the property's generated setter would have the JVM signature
     * setUri(Uri), the same as the explicit setUri function, and the two would clash.
     */
    @set:JvmName("uriValue")
    var uri: Uri? = null
    private var dirPath: String? = null

    /**
     * The signed-in user (an empty User before the first user-info reply).
     */
    @get:JvmName("cacheUserValue")
    val cacheUser: User
        get() = AppPreferences.getCacheUser()

    /**
     * The reply of the last password login, kept for choosing another company.
     */
    val responseLogin: LoginResponse?
        @JvmName("responseLoginValue")
        get() = AppPreferences.getString("RESPONSE_LOGIN")
            ?.takeIf { it.isNotEmpty() }
            ?.let { convertJsonToObject(it, LoginResponse::class.java) }

    /**
     * A new empty file for a camera shot.
     */
    @get:JvmName("imageUrlPngValue")
    val imageUrlPng: File
        get() = getImageUrlPng()

    /**
     * The getter is renamed because its default name, getLinkBackgroundUser(), is already taken by
     * the function of that name; each read rebuilds the link from the cached user and nothing is
     * stored.
     */
    @get:JvmName("linkBackgroundUserValue")
    val linkBackgroundUser: String
        get() = getLinkBackgroundUser()

    /**
     * Same effect as assigning uri directly; kept as a callable setter.
     */
    fun setUri(uri: Uri?) {
        this.uri = uri
    }

    /**
     * Shows the soft keyboard for the view that has focus in the activity.
     */
    fun openKeyboard(activity: Activity) {
        // The safe cast leaves inputMethodManager null when the service is missing, and then
        // nothing happens at all.
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val focused = activity.currentFocus
        if (focused != null) {
            // With a focused view the keyboard is requested for that view; otherwise a toggle is
            // sent with no target, which hides a keyboard that is already open instead of showing
            // it.
            inputMethodManager?.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
        } else {
            inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
    }

    /**
     * Called by showChooseFile(fragment) with the combined storage permission result; nothing is
     * launched unless every requested permission was granted, and the picked file comes back to
     * the fragment's onActivityResult under CHOOSE_FILE_CODE.
     */
    fun Fragment.showChooseFileIntent(permission: Permission) {
        if (permission.granted) {
            val intent = createIntentChooseFile()
            try {
                startActivityForResult(
                    Intent.createChooser(intent, "Choose File"),
                    CHOOSE_FILE_CODE
                )
            } catch (ex: Exception) {
                // A failure to start the chooser is only printed; the caller gets no signal.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Turns the paths returned by a file picker into a File and a Uri and hands them to
     * onSelected. files must hold at least one entry, since files[0] is read without a check and
     * an empty array throws.
     */
    fun Context.showChooseFileResult(
        onSelected: ((fileName: File, uri: Uri) -> Unit)? = null,
        files: Array<String>
    ) {
        val fileModel = FileModel()
        // Uri.fromFile never returns null, so the let block below always runs; only the first path
        // is used and any others are ignored.
        val uri = Uri.fromFile(File(files[0]))
        uri?.let { uri ->
            val file: File? = try {
                // If FileUtility cannot produce a file, the exception is logged and onSelected is
                // not called.
                FileUtility.getFileFromUri(this, uri)
            } catch (e: Exception) {
                e.handleException()
                null
            }
            file?.let { myFile ->
                onSelected?.invoke(myFile, uri)
            }
        }
    }

    fun dismissTooltip(simpleTooltip: SimpleTooltip) {
        simpleTooltip.dismiss()
    }

    /**
     * Installs one touch listener on the window's decor view, replacing any listener already
     * there; every touch event, not only the first press, hides the keyboard, clears focus and
     * then runs onTouch.
     */
    fun Activity.hideKeyboardOnTouch(onTouch: (() -> Unit)? = null) {
        window.decorView.setOnTouchListener { _, event ->
            hideSoftKeyboard()
            onTouch?.invoke()
            // Returning false leaves the touch unconsumed, so the decor view still handles it
            // normally.
            false
        }
    }

    /**
     * The toast step that showToastError posts through runOnUiThread; durationToast ends up as the
     * type argument of showToast.
     */
    private fun showToastErrorOnUiThread(context: Context, message: String, durationToast: Int) {
        showToast(context, message, durationToast)
    }

    /**
     * Runs from the 5-second Handler callback set up in showTooltipNPS.
     */
    private fun showTooltipNPSDismiss(simpleTooltip: SimpleTooltip) {
        dismissTooltip(simpleTooltip)
    }

    /**
     * Touch on a view that is not a text field: the keyboard goes away and the action runs. The
     * touch is not consumed.
     */
    private fun unHideSoftKeyboardOnTouch(action: (() -> Unit)?, view: View, event: MotionEvent): Boolean {
        // Acting only on ACTION_DOWN means one gesture hides the keyboard and runs the action
        // once, rather than on every move or lift event.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val inputMethodManager =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
            action?.invoke()
        }
        return false
    }

    /**
     * type is passed straight to MisaToast; showToastError routes its durationToast value through
     * this parameter.
     */
    fun showToast(context: Context, message: String, type: Int) {
        val misaCustomToast = MisaToast(context, message, type)
        misaCustomToast.show()
    }

    fun Activity.finishActivity() {
        finish()
    }

    fun makeViewClickable(view: View) {
        view.isClickable = true
    }

    fun EditText.requestFocusDelayed(
        context: Context
    ) {
        // Deferred with post so focus and the keyboard request run after the current message.
        post {
            requestFocus()
            val inputMethodManager = context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as? InputMethodManager
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(this@requestFocusDelayed, InputMethodManager.SHOW_IMPLICIT)
                // The no-argument setSelection here resolves to the private EditText extension in
                // this object, which places the cursor after the last character.
                this@requestFocusDelayed.setSelection()
            }
        }
    }

    /**
     * Any exception from setting the flag is logged with a fixed label instead of reaching the
     * caller.
     */
    fun enableViewSafely(view: View) {
        try {
            view.isEnabled = true
        } catch (ex: Exception) {
            ex.handleException("MISACommon  run")
        }
    }

    /**
     * Shows StopUpdateDialog with a text and a required flag read from remote config once the
     * fetch task has finished.
     */
    private fun checkShowStopUpdateApp(
        mRemoteConfig: FirebaseRemoteConfig,
        mActivity: AppCompatActivity,
        task: Task<Void>
    ) {
        try {
            // isComplete is also true for failed or cancelled tasks, so the key check is what
            // keeps the dialog hidden when the remote config holds no parameters at all.
            if (task.isComplete && mRemoteConfig.all.keys.isNotEmpty()) {
                val contentUpdate: String =
                    mRemoteConfig.getString("DateStringShow")
                val isRequiredUpdate: Boolean =
                    mRemoteConfig.getBoolean("isRequired")
                val dialogDownloadBrowser = StopUpdateDialog.newInstance(
                    contentUpdate,
                    isRequiredUpdate
                )
                dialogDownloadBrowser.show(mActivity.supportFragmentManager)
            }
        } catch (ex: Exception) {
            ex.handleException("checkShowStopUpdateApp")
        }
    }

    /**
     * Builds the CreatedDate and StartDate range clauses appended by bodyParamFilterWeek. When
     * both ranges exist, the created-date part starts and ends with ,"AND", so the two join into
     * one chain; when only one exists it is rebuilt below without the trailing ,"AND"; with
     * neither it returns "".
     */
    private fun filterCreateDateAndStartDate(filterObject: CacheFilterProjectEntity?): String {
        var createDate =
            if (filterObject?.createDate != null) {
                val fromDate = filterObject.createDate?.startDate.orEmpty()
                    .split("T")[0] + houseStartDate(filterObject.createDate?.type.orEmpty())
                val toDate =
                    filterObject.createDate?.endDate.orEmpty()
                        .split("T")[0] + "T17:00:00.000Z"
                ",\"AND\",[\"CreatedDate\",\">=\",\"$fromDate\"],\"AND\",[\"CreatedDate\",\"<=\",\"$toDate\"],\"AND\","
            } else {
                ""
            }
        var startDate =
            if (filterObject?.startDate != null) {
                val endDate =
                    filterObject.startDate?.startDate.orEmpty()
                        .split("T")[0] + houseStartDate(filterObject.startDate?.type.orEmpty())
                val startDate =
                    filterObject.startDate?.endDate.orEmpty()
                        .split("T")[0] + "T17:00:00.000Z"
                "[\"StartDate\",\">=\",\"$endDate\"],\"AND\",[\"StartDate\",\"<=\",\"$startDate\"]"
            } else {
                ""
            }
        // Reached when one or both ranges are set; only the two one-range cases are rebuilt, and
        // the both-set case keeps the strings built above.
        if (startDate.isNotEmpty() || createDate.isNotEmpty()) {
            when {
                startDate.isEmpty() && createDate.isNotEmpty() -> {
                    createDate =
                        ",\"AND\",[\"CreatedDate\",\">=\",\"" + filterObject?.createDate?.startDate.orEmpty()
                            .split("T")[0] + houseStartDate(filterObject?.createDate?.type.orEmpty()) + "\"],\"AND\",[\"CreatedDate\",\"<=\",\"" + filterObject?.createDate?.endDate.orEmpty()
                            .split("T")[0] + "T17:00:00.000Z" + "\"]"

                }
                startDate.isNotEmpty() && createDate.isEmpty() -> {
                    startDate =
                        ",\"AND\",[\"StartDate\",\">=\",\"" + filterObject?.startDate?.startDate.orEmpty()
                            .split("T")[0] + houseStartDate(filterObject?.startDate?.type.orEmpty()) + "\"],\"AND\",[\"StartDate\",\"<=\",\"" + filterObject?.startDate?.endDate.orEmpty()
                            .split("T")[0] + "T17:00:00.000Z" + "\"]"
                }
                else -> {
                    //Nothing happen
                }
            }
        }
        // Both set yields ,"AND",[Created >=],"AND",[Created <=],"AND",[Start >=],"AND",[Start
        // <=]; only one set yields its own two clauses with a leading ,"AND", and no trailing one.
        return createDate.plus(startDate)
    }

    /**
     * Same steps as requestFocusDelayed but run at once rather than posted, so the view must
     * already be attached and focusable when this is called.
     */
    fun EditText.requestFocusNow(context: Context) {
        requestFocus()
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as? InputMethodManager
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this@requestFocusNow, InputMethodManager.SHOW_IMPLICIT)
            // The cursor is moved to the end only when the input method service was found.
            this@requestFocusNow.setSelection()
        }
    }

    /**
     * Moves the cursor to the end straight away through setSelectionNoDelay, which leaves blank
     * text alone.
     */
    fun EditText.setSelectionDeferred() {
        this@setSelectionDeferred.setSelectionNoDelay()
    }

    /**
     * Animates a view's height between 0 and distance pixels over 400 ms, reading the animator's
     * 0..1 fraction in the update listener rather than animating a view property.
     */
    fun animateExpanding(view: View, distance: Int, isExpand: Boolean) {
        val duration = 400L
        view.animate().setDuration(duration).setUpdateListener { animation ->
            var temp = animation.animatedValue as Float
            if (isExpand) {
                view.visibility = View.VISIBLE
            } else {
                // When collapsing, the fraction is reversed: with distance 200 and a fraction of
                // 0.25 the height is (1 - 0.25) × 200 = 150 px.
                temp = 1 - temp
            }
            val layoutParams = view.layoutParams
            val newHeight = (temp * distance).roundToInt()
            // A height that rounds to 0 or less hides the view with INVISIBLE, so it keeps its
            // place in the layout.
            if (newHeight <= 0) {
                view.visibility = View.INVISIBLE
            }
            // The height never drops below 1 px; the empty state is shown through visibility
            // instead.
            layoutParams.height = newHeight.coerceAtLeast(1)
            view.layoutParams = layoutParams
        }.start()
    }

    /**
     * Builds the request params for a project's task list or calendar. The filter comes from four
     * cases: no filter and no calendar sends an empty filter; no filter with calendar limits
     * EndDate to the calendar days; a filter with calendar adds assignee, status and date clauses
     * around that EndDate range; a filter without calendar uses getFilterProjectData.
     */
    fun bodyParamFilter(
        isCalendar: Boolean,
        projectID: Int?,
        currentFilter: CacheFilterProjectEntity?,
        startDateCalendar: String? = null,
        endDateCalendar: String? = null,
        isFilter: Boolean
    ): BaseParams {
        val filter = if (currentFilter == null) {
            // Calendar bounds here carry no Z suffix: calendar days "D1" and "D2" give EndDate >=
            // "D1T00:00:00.000" and EndDate <= "D2T23:59:59.000".
            if (!isCalendar) "".toByteArray() else ("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"EndDate\",\">=\",\"$startDateCalendar" + "T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"$endDateCalendar" + "T23:59:59.000\"]]").toByteArray()
        } else {
            // These fragments start with ,"AND", and end with a closing bracket, so each slots in
            // just before the final "]" of the expression.
            val createDateParams = if (currentFilter.createDate != null) {
                ",\"AND\",[\"CreatedDate\",\">=\",\"${(currentFilter.createDate?.startDate ?: "")
                    .split("T")[0]}${houseStartDate(currentFilter.createDate?.type ?: "")}\"],\"AND\",[\"CreatedDate\",\"<=\",\"${(currentFilter.createDate?.endDate ?: "")
                    .split("T")[0]}T17:00:00.000Z\"]"
            } else {
                ""
            }
            val startDateParams = if (currentFilter.startDate != null) {
                ",\"AND\",[\"StartDate\",\">=\",\"${(currentFilter.startDate?.startDate ?: "")
                    .split("T")[0]}${houseStartDate(currentFilter.startDate?.type ?: "")}\"],\"AND\",[\"StartDate\",\"<=\",\"${(currentFilter.startDate?.endDate ?: "")
                    .split("T")[0]}T17:00:00.000Z\"]"
            } else {
                ""
            }
            if (isCalendar) {
                // An empty (but not null) calendar range falls back to the filter's due date range
                when (currentFilter.status) {
                    // COMPLETE matches the stored status exactly, UNFULFILLED matches any status
                    // other than COMPLETE, and every other status adds no status clause; in each
                    // case an AssigneeID clause follows ProjectID when an assignee is set.
                    EStatus.COMPLETE.value -> {
                        if (currentFilter.assgineeId == null) {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"],\"AND\",[\"Status\",\"=\",\"${currentFilter.status}\"]$createDateParams$startDateParams]".toByteArray()
                        } else {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"],\"AND\",[\"Status\",\"=\",\"${currentFilter.status}\"]$createDateParams$startDateParams]".toByteArray()
                        }
                    }
                    EStatus.UNFULFILLED.value -> {
                        if (currentFilter.assgineeId == null) {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"],\"AND\",[\"Status\",\"<>\",\"${EStatus.COMPLETE.value}\"]$createDateParams$startDateParams]".toByteArray()
                        } else {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"],\"AND\",[\"Status\",\"<>\",\"${EStatus.COMPLETE.value}\"]$createDateParams$startDateParams]".toByteArray()
                        }
                    }
                    else -> {
                        if (currentFilter.assgineeId == null) {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"]$createDateParams$startDateParams]".toByteArray()
                        } else {
                            "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",[\"EndDate\",\">=\",\"${if (startDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.startDate ?: "").split("T")[0] else startDateCalendar}T00:00:00.000\"],\"AND\",[\"EndDate\",\"<=\",\"${if (endDateCalendar?.isEmpty() == true) (currentFilter.dueDate?.endDate ?: "").split("T")[0] else endDateCalendar}T23:59:59.000\"]$createDateParams$startDateParams]".toByteArray()
                        }
                    }
                }
            } else {
                // Non-calendar filters reuse the project filter builder, which also covers the
                // due-date range.
                getFilterProjectData(
                    currentFilter, projectID
                )
            }
        }
        // The raw bytes stay in the shared field until the next call, and the Base64 value below
        // is encoded from that field.
        this.filter = filter
        val sort = if (isCalendar) {
            "[{\"selector\":\"EndDate\",\"desc\":\"false\"}]".toByteArray()
        } else {
            "[{\"selector\":\"KanbanSortOrder\",\"desc\":\"false\"}]".toByteArray()
        }
        // The calendar sort is a fixed pre-encoded string rather than an encoding of the sort text
        // built above; the list sort is KanbanSortOrder ascending.
        val sortResult = if (isCalendar) {
            "W3sic2VsZWN0b3IiOiJFbmREYXRlIiwiZGVzYyI6ZmFsc2V9LHsic2VsZWN0b3IiOiJTdGFydERhdGUiLCJkZXNjIjpmYWxzZX0seyJzZWxlY3RvciI6IlRhc2tOYW1lIiwiZGVzYyI6ZmFsc2V9XQ=="
        } else {
            // Base64.DEFAULT wraps its output with a line break every 76 characters and ends with
            // a newline; trimming and removing "\n" leave a single-line value.
            Base64.encodeToString(sort, Base64.DEFAULT).trim().replace("\n", "")
        }
        val base64 = Base64.encodeToString(this.filter, Base64.DEFAULT)
        // pageSize = -1 and pageIndex = 1 go in every request built here.
        val params = BaseParams(
            pageSize = -1,
            filter = base64.trim().replace("\n", ""),
            sort = sortResult,
            pageIndex = 1,
            Columns = convertObjectToJson(ColumnsParam())
        )
        // The Columns value given to the constructor is replaced with keyword, related user, tags
        // and active-status data from getColumnProjectData.
        params.Columns = getColumnProjectData(currentFilter)
        // Null or empty calendar dates send null bounds; a day "D" becomes "DT00:00:00.000Z" and
        // "DT23:59:59.000Z".
        val startDate =
            if (startDateCalendar == null || startDateCalendar.isEmpty()) null else "${startDateCalendar}T00:00:00.000Z"
        val endDate =
            if (endDateCalendar == null || endDateCalendar.isEmpty()) null else "${endDateCalendar}T23:59:59.000Z"
        // The calendar type is always DUE_DATE here, also for non-calendar requests.
        params.CustomParam =
            CustomParamCalendar(startDate, endDate, ECalendarType.DUE_DATE.type)
        return params
    }

    /**
     * Builds the request params for the week calendar filter.
     */
    fun bodyParamFilterWeek(
        currentFilter: CacheFilterProjectEntity?, startDateCalendar: String?, endDateCalendar: String?
    ): BaseParams {
        // Status and assignee clauses appended after the date group; it stays "" when
        // currentFilter is null. Inside run, status and assgineeId are the filter's own fields.
        var statusFilter = ""
        currentFilter?.run {
            statusFilter =
                if (status == EStatus.COMPLETE.value) {
                    if (assgineeId == null) {
                        // chi loc status
                        ",\"AND\",[\"Status\",\"=\",\"${status}\"]" + filterCreateDateAndStartDate(
                            currentFilter
                        ) + "]"
                    } else {
                        ",\"AND\",[[\"AssigneeID\",\"=\",\"${assgineeId?.userID ?: ""}\"],\"AND\",[\"Status\",\"=\",\"${status}\"]" + "${
                            filterCreateDateAndStartDate(
                                currentFilter
                            )
                        }]"
                    }
                } else {
                    if (status == EStatus.UNFULFILLED.value) {
                        if (assgineeId == null) {
                            ",\"AND\",[\"Status\",\"<>\",\"" + EStatus.COMPLETE.value + "\"]" + filterCreateDateAndStartDate(
                                currentFilter
                            ) + "]"
                        } else {
                            ",\"AND\",[[\"AssigneeID\",\"=\",\"${assgineeId?.userID ?: ""}\"],\"AND\",[\"Status\",\"<>\",\"" + EStatus.COMPLETE.value + "\"]" + "${
                                filterCreateDateAndStartDate(
                                    currentFilter
                                )
                            }]"
                        }
                    } else {
                        if (assgineeId == null) {
                            filterCreateDateAndStartDate(currentFilter)
                        } else {
                            ",\"AND\",[\"AssigneeID\",\"=\",\"${assgineeId?.userID ?: ""}\"]" + "${
                                filterCreateDateAndStartDate(
                                    currentFilter
                                )
                            }]"
                        }
                    }
                }
        }

        // An empty (non-null) calendar start date falls back to the filter's start date
        val columnsFilter =
            "[[[[" +
                    "[\"StartDate\",\">=\",\"" + if (startDateCalendar?.isEmpty() == true) {
                // Only this bound tests whether the calendar value is empty; every later bound
                // uses the filter's own date part when it is set and the calendar date otherwise.
                currentFilter?.startDate?.startDate?.split("T")
                    ?.get(0) ?: ""
            } else {
                startDateCalendar
            } + "T00:00:00.000Z" +
                    "\"]," +
                    "\"AND\"," +
                    " [\"StartDate\",\"<=\", \"" + if (currentFilter?.startDate?.endDate.isNullOrEmpty()) {
                // Upper bound of the first alternative, in which StartDate falls within the
                // window.
                endDateCalendar
            } else {
                currentFilter?.startDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z" +
                    "\"]]," +
                    "\"OR\"," +//ngay tao
                    "[[\"CreatedDate\",\">=\",\"" + if (currentFilter?.createDate?.startDate.isNullOrEmpty()) {
                // Second alternative: a task with no StartDate whose CreatedDate lies within the
                // window.
                startDateCalendar
            } else {
                currentFilter?.createDate?.startDate?.split("T")?.get(0) ?: ""
            } + "T00:00:00.000Z" + "\"] , " + "\"AND\"," + "[\"CreatedDate\",\"<=\", \"" + if (currentFilter?.createDate?.endDate.isNullOrEmpty()) {
                endDateCalendar
            } else {
                currentFilter?.createDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z" + "\"]," + "\"AND\"," + "[\"StartDate\",\"isnull\"]]" + "], " +

                    "\"OR\" ," +
                    "[[\"EndDate\",\"<=\", \"" + if (currentFilter?.dueDate?.endDate.isNullOrEmpty()) {
                // Third alternative: EndDate lies within the window; with calendar days D1 to D7
                // and no filter dates it reads EndDate <= "D7T23:59:59.000Z" AND EndDate >=
                // "D1T00:00:00.000Z".
                endDateCalendar
            } else {
                currentFilter?.dueDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z\"]," +
                    "\"AND\"," +
                    "[\"EndDate\",\">=\",\"" + //lich trinh
                    if (currentFilter?.dueDate?.startDate.isNullOrEmpty()) {
                        startDateCalendar
                    } else {
                        currentFilter?.dueDate?.startDate?.split("T")?.get(0) ?: ""
                    } + "T00:00:00.000Z\"], " +

                    "\"OR\" ," +
                    "[[[\"StartDate\",\"<=\",\"" + if (currentFilter?.startDate?.startDate.isNullOrEmpty()) {
                // Fourth alternative: the task starts on or before the window's start and ends on
                // or after its end, so it spans the whole window.
                startDateCalendar
            } else {
                currentFilter?.startDate?.startDate?.split("T")?.get(0) ?: ""
            } + "T00:00:00.000Z" + "\"]," +
                    "\"AND\"," +
                    "[\"EndDate\",\">=\",\"" + if (currentFilter?.dueDate?.endDate.isNullOrEmpty()) {
                endDateCalendar
            } else {
                currentFilter?.dueDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z\"]]," +

                    "\"OR\"," +
                    "[[\"CreatedDate\",\"<=\",\"" + if (currentFilter?.createDate?.startDate.isNullOrEmpty()) {
                // Fifth alternative: a task with no StartDate, created on or before the window's
                // start and due on or after its end.
                startDateCalendar
            } else {
                currentFilter?.createDate?.startDate?.split("T")?.get(0) ?: ""
            } + "T00:00:00.000Z" + "\"]," +
                    "\"AND\"," + "[\"EndDate\",\">=\",\"" + if (currentFilter?.dueDate?.endDate.isNullOrEmpty()) {
                endDateCalendar
            } else {
                currentFilter?.dueDate?.endDate?.split("T")?.get(0) ?: ""
            } + "T23:59:59.000Z\"]," +

                    "\"AND\"," + "[\"StartDate\",\"isnull\"]]" + "]]" +
                    statusFilter +
                    "]"


        // The expression is encoded from explicit UTF-8 bytes, and the same newline stripping as
        // in bodyParamFilter follows.
        val encodedColumnsFilter = Base64.encodeToString(columnsFilter.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        // The sort is the same fixed pre-encoded string the calendar case of bodyParamFilter
        // sends; the Columns JSON here is a placeholder replaced further down.
        val bodyParams = BaseParams(
            pageSize = -1, filter = encodedColumnsFilter.trim().replace("\n", ""), sort = "W3sic2VsZWN0b3IiOiJFbmREYXRlIiwiZGVzYyI6ZmFsc2V9LHsic2VsZWN0b3IiOiJTdGFydERhdGUiLCJkZXNjIjpmYWxzZX0seyJzZWxlY3RvciI6IlRhc2tOYW1lIiwiZGVzYyI6ZmFsc2V9XQ==", pageIndex = 1, Columns = "{\"TagIDs\":\"\",\"KeyWord\":\"\",\"RelevantID\":\"\"}"
        )
        val tag = ArrayList<String>()
        val related = ArrayList<String>()
        if (currentFilter?.tag?.isNotEmpty() == true) {
            currentFilter.tag?.forEach {
                // Tag IDs are collected as text so they can be joined into one value below.
                tag.add("${it.tagID.toString()}".trim())
            }
        }

        // At most one related user is sent; a related entry without userID adds nothing.
        if (currentFilter?.related != null && currentFilter.related?.userID != null) {
            related.add(currentFilter.related?.userID ?: "")
        }

        // A list's toString gives "[a, b]"; removing the brackets leaves "a, b", so tags 5 and 9
        // are sent as "5, 9" and no tags as "".
        val tagFilter = tag.toString()
        val getNewTagFilter: String = tagFilter.replace("[", "")
        val newTagFilter = getNewTagFilter.replace("]", "")

        val relatedFilter = related.toString()
        val getNewRelatedFilter: String = relatedFilter.replace("[", "")
        val newRelatedFilter = getNewRelatedFilter.replace("]", "")

        // TaskStatus falls back to ETaskStatus.ALL.code when the filter or its statusActive is
        // missing.
        val filterEntity = ColumnsParam(
            KeyWord = currentFilter?.keyWord ?: "",
            RelevantID = newRelatedFilter,
            TagIDs = newTagFilter.trim(),
            TaskStatus = currentFilter?.statusActive ?: ETaskStatus.ALL.code

        )

        bodyParams.Columns = convertObjectToJson(filterEntity)

        // Unlike bodyParamFilter, both bounds are always built, even from null or empty calendar
        // values, and the type asks for tasks from start date to due date.
        bodyParams.CustomParam =
            CustomParamCalendar(
                startDate = "${startDateCalendar}T00:00:00.000Z",
                endDate = "${endDateCalendar}T23:59:59.000Z",
                CalendarType = ECalendarType.FROM_START_DATE_TO_DUE_DATE.type
            )

        return bodyParams
    }

    /**
     * Renders an HTML comment with mentions into textView and returns the mentioned members. IDs
     * are collected first from user-id attributes, the HTML is flattened to text and split at each
     * opening span tag; mention text is colored with a ClickableSpan, and its position and length
     * in the built text are written onto the matching Member. Any exception yields an empty list.
     */
    fun buildMention(textView: TextView, text: String, context: Context, owner: String?, color :Int = R.color.textBlue): ArrayList<Member> {
        try {
            val listMember = ArrayList<Member>()
            // The pattern takes exactly 36 characters between the quotes, the length of a
            // hyphenated UUID string; members are created in the order the IDs appear.
            val pattern = Pattern.compile("user-id=\".{36}\"")
            val matcher = pattern.matcher(text)
            while (matcher.find()) {
                val id = matcher.group()
                    .replace("user-id=", "").replace("\"", "")
                listMember.add(Member(userID = id))
            }
            // The HTML is flattened to plain text before splitting, so paragraphs, breaks and list
            // items become newlines. Note that &quot; becomes two single quotes.
            var newpath = Regex("<p>").replace(text, "")
            newpath = Regex("</p>").replace(newpath, "\n")
            newpath = newpath.replace("&nbsp;", "")
            newpath = newpath.replace("</br>", "\n")
            newpath = newpath.replace("<br>", "\n")
            newpath = newpath.replace("<ol>", "")
            newpath = newpath.replace("<li>", "")
            newpath = newpath.replace("</ol>", "")
            newpath = newpath.replace("</li>", "\n")
            newpath = newpath.replace("<strong>", "")
            newpath = newpath.replace("</strong>", "")
            newpath = newpath.replace("&quot;", "''")
            newpath = newpath.replace("&amp;", "&")
            newpath = newpath.replace("&#39;", "'")
            // The lazy match ends each opening span tag at its first ">", so every piece after the
            // first begins with the text that was inside a span.
            val splitter =
                Regex("<span([\\w\\W]+?)>").split(newpath, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (splitter.isNotEmpty()) {
                val commentText = SpannableStringBuilder()
                // The owner's name and a space are written first in bold, so every recorded
                // mention position includes that prefix.
                if (owner != null) {
                    val boldSpan = StyleSpan(Typeface.BOLD)
                    val startContentLength = commentText.length
                    commentText.append("$owner ")
                    // Apply the bold span to the commentText
                    commentText.setSpan(
                        boldSpan,
                        startContentLength,
                        commentText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                // countSpan walks listMember in order and advances only for pieces recognised as
                // mentions.
                var countSpan = -1
                for (i in splitter.indices) {
                    val string = splitter[i]
                    if (string.contains("</span>")) {
                        // A piece counts as a mention when, after at least one character, it
                        // contains three closing span tags in a row.
                        val last = Regex(".+((</span></span></span>).*)$").matches(string)
                        // split[0] is the span's own text; anything after the first closing tag is
                        // ordinary text that follows it.
                        val split =
                            Regex("</span>").split(string, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (split.isNotEmpty()) {
                            if (!isNullOrEmpty(split[0])) {
                                if (last) {
                                    countSpan++
                                    if (countSpan == 0) {
                                        // Only the first mention's text is trimmed.
                                        split[0] = split[0].trim()
                                    }
                                    // When there are more mention pieces than collected IDs, the
                                    // extra pieces get no position.
                                    if (listMember.size > countSpan) {
                                        listMember[countSpan].startPosition = commentText.length
                                        listMember[countSpan].lenght = split[0].length
                                    }
                                }
                                commentText.append(split[0])
                                // Every piece that holds a closing span gets this color span,
                                // mention or not; the click handler does nothing, and the color
                                // comes from the color resource argument with underline turned
                                // off.
                                commentText.setSpan(
                                    object : ClickableSpan() {
                                        override fun onClick(widget: View) {
                                        }

                                        override fun updateDrawState(ds: TextPaint) {
                                            super.updateDrawState(ds)
                                            ds.color = ContextCompat.getColor(context, color)
                                            ds.isUnderlineText = false
                                        }
                                    },
                                    commentText.length - split[0].length,
                                    commentText.length,
                                    0
                                )
                                // The remaining parts are appended as raw text, without HTML
                                // parsing.
                                for (child in 1 until split.size) {
                                    commentText.append(split[child])
                                }
                                // LinkMovementMethod is what lets the clickable spans receive
                                // taps.
                                textView.movementMethod = LinkMovementMethod.getInstance()
                            }
                        }
                    } else {
                        // Pieces with no closing span are parsed as HTML by the rich-text editor
                        // library's Html class; a lone double closing span is skipped.
                        if (!isNullOrEmpty(string) && string != "</span></span>") commentText.append(
                            Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
                        )
                    }
                    // The text view is updated after each piece, so its final content is the whole
                    // built text.
                    textView.setText(commentText, TextView.BufferType.SPANNABLE)
                }
            }
            return listMember
        } catch (e: Exception) {
            handleException(e)
            return arrayListOf()
        }
    }

    /**
     * Builds a content URI string from the given authority path with a fixed "cte" path segment.
     */
    fun buildUriSharedProvider(path: String): String {
        return "content://$path/cte"
    }

    /**
     * Starts the camera from a fragment; request code 300 equals TAKE_IMAGE_CODE.
     */
    fun captureImage(fragment: Fragment, fileUri: File?) {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) //basically a String CONSTANT
            if (fileUri != null) {
                // The output target is a FileProvider URI for the file, so the camera app writes
                // the photo there; when the fragment has no context, the extra is put with a null
                // value.
                takePictureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    fragment.context?.let { getUriFromFileProvider(it, fileUri) }
                )
            }
            fragment.startActivityForResult(takePictureIntent, 300)
        } catch (e: Exception) {
            handleException(e)
        }
    }


    /**
     * Decides whether the current user may change a task under an automation lock, optionally
     * showing a toast on refusal. It looks up the public project permission entry (area 0) and the
     * private entry for the task's project, then checks the lock's user list and role codes.
     */
    fun checkAutomationLock(
        context: Context?,
        automationLockEntity: AutomationLockEntity?,
        taskData: TaskDetailResponse?,
        isShowToast: Boolean
    ): Boolean {

        val user = AppPreferences.cacheUser
        val permissionGlobal =
            TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == 0 && it?.isPrivateProject == false
            }?.permissions

        val permissionPrivate =
            TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == (taskData?.taskData?.projectID) && it?.isPrivateProject == true
            }?.permissions
        // The quick true branch is taken only when public permissions are present and the private
        // entry's permissions exist but are empty; in every other case the lock's own rules
        // decide.
        if (permissionGlobal.isNullOrEmpty() || permissionPrivate?.isEmpty() != true) {
            val permissionUser: ArrayList<User> = ArrayList()
            automationLockEntity?.permissionUser?.let {
                // permissionUser is JSON text of users; anyone listed there passes whatever their
                // role.
                val dataConvert = convertJsonToList<User>(it, object : TypeToken<ArrayList<User>>() {}.type)
                dataConvert?.let { users -> permissionUser.addAll(users) }
            }
            if (permissionUser.any { user.userID == it.userID }) {
                return true
            } else {
                when {
                    // A lock with no role codes refuses everyone not listed above.
                    automationLockEntity?.permissionTask.isNullOrEmpty() -> {
                        if (isShowToast && context != null) {
                            showToastError(context, context.getString(R.string.no_permission_update_for_kanban))
                        }
                        return false
                    }

                    else -> {
                        // Role codes are tested with contains against the string form of each
                        // EPermissionCustomField value, and any one matching role is enough.
                        if (automationLockEntity?.permissionTask?.contains(
                                EPermissionCustomField.ASSIGNER_OR_OWNER.value.toString()
                            ) == true
                        ) {
                            if (user.userID == taskData?.taskData?.ownerID || user.userID == taskData?.taskData?.assignerID) {
                                return true
                            }
                        }

                        if (automationLockEntity?.permissionTask?.contains(
                                EPermissionCustomField.IMPLEMENTER.value.toString()
                            ) == true
                        ) {
                            if (user.userID == taskData?.taskData?.assigneeID) {
                                return true
                            }
                        }

                        if (automationLockEntity?.permissionTask?.contains(
                                EPermissionCustomField.PEOPLE_INVOLVED.value.toString()
                            ) == true
                        ) {
                            if (taskData?.taskData?.peopleRelate?.any { it?.userID == user.userID } == true) {
                                return true
                            }
                        }

                        if (automationLockEntity?.permissionTask?.contains(
                                EPermissionCustomField.APPROVER.value.toString()
                            ) == true
                        ) {
                            // Only the first user of the first approval whose status is not 3
                            // counts as the approver.
                            if (taskData?.taskData?.approvals?.firstOrNull { it?.status != 3 }?.detailTaskApprovalUsers?.firstOrNull()?.userID == user.userID) {
                                return true
                            }
                        }
                    }
                }
            }
        } else {
            return true
        }
        // Reached when role codes exist but none matched the user.
        if (isShowToast && context != null) {
            showToastError(context, context.getString(R.string.no_permission_update_for_kanban))
        }
        return false

    }

    /**
     * Returns false only when the task's isNotAllowEditTaskDone setting is on and the task is
     * DONE; a null task or a missing setting gives true.
     */
    fun checkFinishTaskSetting(
        task: TaskDetailEntity?,
        context: Context?,
        isShowToast: Boolean = true
    ): Boolean {
        // The setting may arrive as Boolean true, Int 1 or Double 1.0, so all three are accepted.
        if (task?.isNotAllowEditTaskDone != null && (task.isNotAllowEditTaskDone == true ||
            task.isNotAllowEditTaskDone == 1 || task.isNotAllowEditTaskDone == 1.0)
        ) {
            if (task.status == TaskStatusEnum.DONE.codeInt) {
                if (isShowToast && context != null) {
                    showToastError(context, context.getString(R.string.do_not_allow_editing))
                }
                return false
            } else {
                return true
            }
        } else return true
    }

    /**
     * True when the project's permission entry lists all twelve project permissions named below.
     * pers1 is the first Project entry for this area, private or not, and it is only tested when a
     * public entry for the same area also exists.
     */
    fun checkFullPermission(projectID: Int?) : Boolean {
        var pers1 = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == projectID
        }?.permissions

        TMSApplication.permissionItemEntity?.permissionDetails?.forEach {
            if (it?.isPrivateProject == false && it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == projectID) {
                val permStr = if (pers1 == null) null else pers1!!.toJson()
                // The checks are substring tests on the serialized text, so a name contained in a
                // longer one, such as ViewProject inside ViewProjectOnly, is met by the longer one
                // alone.
                if (permStr != null
                    && permStr!!.contains(ProjectPermissionEnum.AddTask.name)
                    && permStr!!.contains(ProjectPermissionEnum.ViewAllTaskInProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.ViewProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.EditAllTaskInProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.EditProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.AddUserInSystemToProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.DeleteProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.ViewReportDepartmentProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.ViewProjectOnly.name)
                    && permStr!!.contains(ProjectPermissionEnum.AddFormProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.DeleteAllTaskInProject.name)
                    && permStr!!.contains(ProjectPermissionEnum.EditFormProject.name)
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sends the account licence check and ignores all outcomes; the Disposable is not kept, so the
     * request cannot be cancelled, and failures reach an onError that does nothing.
     */
    fun checkLicenseAccount() {
        try {
            ServiceRetrofit.newInstance().checkLicenseAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Same fire-and-forget pattern as checkLicenseAccount, for the capacity check.
     */
    fun checkLicenseCapacity() {
        try {
            ServiceRetrofit.newInstance().checkLicenseCapacity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * licenseCallBack runs only for a reply whose data is non-null; on error it is never called.
     */
    fun checkLicenseSubScription(licenseCallBack: ((LicenseEntity) -> Unit)?) {
        try {
            ServiceRetrofit.newInstance().checkLicenseSubScription()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<LicenseEntity>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: BaseAppResponse<LicenseEntity>) {
                        t.data?.let { licenseCallBack?.invoke(it) }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Reads the active network info; no active network counts as offline, which shows the
     * need-network toast and returns false.
     */
    fun checkNetworkWithToast(context: Context): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true
        if (isConnected) {
            return true
        } else {
            showToastError(
                context,
                message = context.getString(R.string.need_network),
                durationToast = 0
            )
            return false
        }
    }

    /**
     * Decides whether the current user may edit a custom field of a task. Full project permission
     * wins first, then public project-group permission when the project has no private list, then
     * the field's own viewer list and role codes.
     */
    fun checkPerEditCustomFieldInTask(customField: CustomField, taskData: TaskDetailResponse?):Boolean {
        //kiem tra quyền toàn quyền ở trong dự án
        val projectID = taskData?.taskData?.projectID
        val isFullPers = checkFullPermission(projectID)
        if (isFullPers) {
            return true
        }
        val currentUser = AppPreferences.cacheUser
        //kiem tra quyền theo nhóm dự án
        val permContainPermProjectPublic = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == 0 && it?.isPrivateProject == false
        }
        val permContainPermProjectPrivate = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it?.subSystemCode == SubSystemCodePermissionEnum.Project.name && it?.areaID == taskData?.taskData?.projectID && it?.isPrivateProject == true
        }
        val listPermContainPermProjectPublic = permContainPermProjectPublic?.listPermission
        val listPermContainPermProjectPrivate = permContainPermProjectPrivate?.listPermission
        // The public project group grants the permission unless the private project has its own list
        if (!listPermContainPermProjectPublic.isNullOrEmpty() && listPermContainPermProjectPrivate.isNullOrEmpty()) {
            return true
        }
        // forEach is inline, so each return below leaves checkPerEditCustomFieldInTask itself, not
        // just the lambda.
        taskData?.projectCustomField?.forEach { customFieldEdit ->
            if (customFieldEdit.customFieldID == customField.customFieldID) {
                // Users named in the field's permissionViewUser JSON pass before any role check.
                if (!customFieldEdit.permissionViewUser.isNullOrEmpty()) {
                    val listPermissionViewUser = convertJsonToList<User>(
                        customFieldEdit.permissionViewUser!!, object : TypeToken<ArrayList<User>>() {}.type
                    )
                    if (listPermissionViewUser?.any { it?.userID == currentUser.userID } == true) {
                        return true
                    }
                }
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.VIEW_MEMBER.value.toString()) == true) {
                    return true
                }
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.ASSIGNER_OR_OWNER.value.toString()) == true && (currentUser.userID == taskData?.taskData?.ownerID || currentUser.userID == taskData?.taskData?.assignerID)) {
                    return true
                }
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.IMPLEMENTER.value.toString()) == true && (currentUser.userID == taskData?.taskData?.assigneeID)) {
                    return true
                }
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.PEOPLE_INVOLVED.value.toString()) == true && taskData?.taskData?.peopleRelate?.any {
                        currentUser.userID == it?.userID
                    } == true) {
                    return true
                }
                // Only the first user of the first approval whose status is not 3 counts as the
                // approver.
                if (customFieldEdit.permissions?.contains(EPermissionCustomField.APPROVER.value.toString()) == true && taskData?.approval?.firstOrNull {
                        it?.status != 3
                    }?.detailTaskApprovalUsers?.firstOrNull()?.userID == currentUser.userID) {
                    return true
                }
                // An empty role list refuses at once; a field with no matching entry also ends in
                // false.
                if (customFieldEdit.permissions?.isEmpty() == true) {
                    return false
                }
            }
        }
        return false
    }

    /**
     * Decides whether the current user may see a custom field of a task. Checks run in this order:
     * full project permission, public project-group permission without a private list, EditProject
     * on the first matching project entry, full department permission for the project's
     * department, then the field's viewer list and view role codes.
     */
    fun checkPerViewCustomFieldInTask(
        project: Project?,
        customField: CustomField,
        taskData: TaskDetailResponse?
    ): Boolean {
        // Kiểm tra người có quyền tiến trình
        if (checkFullPermission(taskData?.taskData?.projectID)) {
            return true
        }
        // Xem quyền người xem của trường
        val permissionProject = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it != null && it.subSystemCode == "Project" && it.areaID == 0 && it.isPrivateProject == false
        }
        val permissionPrivateProject =
            TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                it != null && it.subSystemCode == "Project" && it.areaID == taskData?.taskData?.projectID && it.isPrivateProject == true
            }
        if (!permissionProject?.listPermission.isNullOrEmpty() && permissionPrivateProject?.listPermission.isNullOrEmpty()) {
            return true
        }
        // Xem quyền chỉnh sửa tiến trình
        val user = AppPreferences.cacheUser
        // Only the first Project entry whose area is 0 or the task's project is read.
        val permissionItemEntity = TMSApplication.permissionItemEntity?.permissionDetails
            ?.filter { it?.subSystemCode == "Project" }
            ?.firstOrNull { it?.areaID == 0 || it?.areaID == taskData?.taskData?.projectID }
        if (permissionItemEntity?.listPermission?.contains(ProjectPermissionEnum.EditProject.name) == true) {
            return true
        }

        // Kiểm tra quyền full phòng ban
        if (hasDepartmentPermissionV2(
                project?.departmentID,
                arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment)
            )
        ) {
            return true
        }
        taskData?.projectCustomField?.forEach {
            if (it.customFieldID == customField.customFieldID) {
                // Kiểm tra người xem user cụ thể của 1 cột
                if (!it.permissionViewUser.isNullOrEmpty()) {
                    val listView = convertJsonToList<User>(
                        it.permissionViewUser!!,
                        object : TypeToken<ArrayList<User>>() {}.type
                    )
                    if (listView?.any { viewer -> viewer.userID == user.userID } == true) {
                        return true
                    }
                }
                // Tất cả thành viên
                if ((it.permissionsView?.contains(EPermissionCustomField.VIEW_MEMBER.value.toString()))==true) {
                    return true
                }
                // Người giao/Người phụ trách
                if ((it.permissionsView?.contains(EPermissionCustomField.ASSIGNER_OR_OWNER.value.toString()))==true) {
                    if (user.userID == taskData?.taskData?.ownerID || user.userID == taskData?.taskData?.assignerID) {
                        return true
                    }
                }
                // Người thực hiện
                if ((it.permissionsView?.contains(EPermissionCustomField.IMPLEMENTER.value.toString()))==true) {
                    if (user.userID == taskData?.taskData?.assigneeID) {
                        return true
                    }
                }
                // Người liên quan
                if ((it.permissionsView?.contains(EPermissionCustomField.PEOPLE_INVOLVED.value.toString()))==true) {
                    // return inside these inline forEach calls leaves the whole function.
                    taskData?.taskData?.peopleRelate?.forEach { p ->
                        run {
                            if (user.userID == p?.userID) {
                                return true
                            }
                        }
                    }
                }
                // Người duyệt
                if ((it.permissionsView?.contains(EPermissionCustomField.APPROVER.value.toString()))==true) {
                    // Here any approval that lists the user among its approvers counts, not only
                    // the first pending one.
                    if (taskData?.approval?.find { p ->
                            p.detailTaskApprovalUsers?.firstOrNull { b -> b?.userID == user.userID } != null
                        } != null) {
                        return true
                    }
                }
                // Không cấu hình quyền xem
                if (it.permissionsView?.isEmpty() == true) {
                    return false
                }
            }
        }
        return false
    }

    /**
     * Kiểm tra quyền tạo yêu cầu ký điện tử WeSign cho công việc
     */
    fun checkPermissionRequestSignWeSign(
        taskDetail: TaskDetailEntity?,
        context: Context?,
        isHasSignRequestList: Boolean?
    ): Boolean {
        // The user's applications must contain a fixed application code; then full project
        // permission, full department permission, or being assignee, owner or assigner is needed.
        // A task not DONE passes; a DONE task passes when checkFinishTaskSetting allows it, which
        // shows a toast when it does not, or when a sign request list already exists.
        val user = getCacheUser()
        // Công ty có WeSign
        if (user.applications?.contains("WeSign") == true) {
            // Có quyền chỉnh sửa
            if ((checkFullPermission(taskDetail?.projectID) || hasDepartmentPermissionV2(
                    taskDetail?.departmentID,
                    arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment)
                )) || taskDetail?.assigneeID == user.userID || taskDetail?.ownerID == user.userID || taskDetail?.assignerID == user.userID
            ) {
                // Trạng thái công việc khác hoàn thành
                if (taskDetail?.statusEnum != TaskStatusEnum.DONE) {
                    return true
                } else {
                    return checkFinishTaskSetting(taskDetail, context) || isHasSignRequestList == true
                }
            }
        }
        return false
    }

    /**
     * Skipped entirely when isMisa() is true; otherwise NPSCommon handles the "Task" area and
     * reports to consumer.
     */
    fun checkShowNPS(
        fragmentManager: FragmentManager,
        isCheckAutoShowNPS: Boolean,
        consumer: ((Boolean) -> Unit)? = null
    ) {
        try {
            if (isMisa()) return
            NPSCommon.getMonitorPersonalProcess(
                "Task",
                isCheckAutoShowNPS,
                fragmentManager,
                consumer
            )
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * Passes a fixed app code and false to the error-notification library for this activity.
     */
    fun checkShowNotifyError(activity: FragmentActivity) {
        SystemErrorNotification.checkSystemErrorNotification(
            activity,
            "YOUR_APP_CODE",
            false
        )
    }

    /**
     * Fetches remote config and shows DialogStopUseApp when the remote minimum version is above
     * this build's VERSION_CODE.
     */
    fun checkShowStopUpdateApp(mActivity: AppCompatActivity) {
        try {
            val remoteConfig = Firebase.remoteConfig
            val configSettings = remoteConfigSettings {
                // A 1-second minimum interval means nearly every call fetches from the server
                // instead of reusing cached values.
                minimumFetchIntervalInSeconds = 1
            }
            remoteConfig.setConfigSettingsAsync(configSettings)
            // The listener is tied to mActivity, so Play services drops it when that activity
            // stops.
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(mActivity
                ) { task ->
                    if (task.isSuccessful) {
                        // A missing key reads as 0, which never exceeds VERSION_CODE, so no dialog
                        // appears.
                        val versionUpdateNeedFound = remoteConfig[Constants.VERSION_UPDATE_NEED_FOUND_APP].asLong()
                        if(versionUpdateNeedFound > BuildConfig.VERSION_CODE) DialogStopUseApp(mActivity).show()
                    }
                }
        } catch (ex: Exception) {
            handleException(ex, "checkShowStopUpdateApp")
        }
    }

    /**
     * Kiểm tra token hết hạn chưa
     */
    fun checkTokenExpired(): Boolean {
        // No stored login time is treated as expired.
        val lastLoginTime = AppPreferences.getString("CACHE_LAST_TIME_LOGIN")
        if (lastLoginTime.isNullOrEmpty()) {
            return true
        } else {
            val expiresIn = AppPreferences.getInt("CACHE_ExpiresInSeconds")
            val loginTime = DateTimeUtils.convertStringToDate(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", lastLoginTime
            ).time
            val currentTime = Date().time
            val differenceTime = currentTime - loginTime
            // A login time in the future, as after a clock change, also counts as expired.
            if (differenceTime < 0) {
                return true
            }

            // Thời hạn token (giây) trừ 30 phút, đổi sang mili giây
            val tokenExpiresIn = (expiresIn - 30 * 60) * 1000L
            // With expiresIn 3600 the limit is (3600 - 1800) × 1000 = 1,800,000 ms, so the token
            // counts as expired 30 minutes after login; an expiresIn of 1800 or less makes it
            // expired at once.
            return differenceTime >= tokenExpiresIn
        }
    }

    /**
     * Deep copy by a Gson round trip, so fields Gson does not serialize are lost and later edits
     * to the copy leave the source list untouched.
     */
    fun cloneMemberList(list: ArrayList<Member>): ArrayList<Member> {
        return Gson().fromJson(Gson().toJson(list), object : TypeToken<ArrayList<Member>>() {}.type) ?: arrayListOf()
    }

    /**
     * Gson round-trip copy; type must be a class Gson can build.
     */
    fun <T> cloneObject(obj: T, type: Class<out T>): T {
        return Gson().fromJson(Gson().toJson(obj), type)
    }

    /**
     * Shrinks the view from its current measured height to 0 and then sets it GONE; the layout
     * height is left at its last animated value.
     */
    fun collapse(v: View) {
        val initialHeight = v.measuredHeight
        // Thu nhỏ chiều cao view dần về 0 rồi ẩn đi
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        // The duration is the height in dp read as milliseconds: 300 px at density 2 runs for 150
        // ms.
        a.duration = (initialHeight / v.context.resources.displayMetrics.density).toInt().toLong()
        v.startAnimation(a)
    }

    /**
     * convert commentMention to comemntHtml
     * @param comment nội dung comment
     * @param listMention thông tin mention
     */
    fun convertCommentMentionToCommentHtml(context : Context, comment : String, listMention : List<Member>) : String{
        var tempHtml = StringBuilder()
        try {
            var tempText = comment
            var tempListUserMention = ArrayList<Member>()

            //clone object
            for (user in listMention) {
                // Mentions are copied first so the position shifts below never change the caller's
                // objects.
                tempListUserMention.add(cloneObject(user, Member::class.java))
            }
            // Each "\n" becomes "<br>", three characters longer, so every mention starting after
            // that newline moves 3 places right; a mention at 3 in "ab\n@x" ends up at 6.
            while(tempText.contains("\n")) {
                val temp = tempText.indexOf("\n")
                for(user in tempListUserMention){
                    if(user.startPosition > temp){
                        user.startPosition += 3
                    }
                }
                tempText = tempText.replaceFirst("\n","<br>")
            }
            tempHtml.append(tempText)

            // Inserting from the last mention backwards keeps earlier offsets valid, and the end
            // tag goes in before the start tag for the same reason; this relies on listMention
            // being in text order.
            for(user in tempListUserMention.asReversed()){
                // For the one fixed user ID tested here the email argument is left empty; every
                // other mention passes its email or "".
                val isAll = user.userID == "00000000-0000-0000-0000-000000000000"
                val temFullName = user.fullName ?: ""
                val tempUserID = user.userID ?: ""
                val startTag = String.format(context.getString(R.string.mention_start_tag),
                temFullName, tempUserID, temFullName, if (isAll) "" else user.email ?: "")

                // Positions refer to the text after the <br> shift; a position beyond the text
                // throws, and the handler keeps whatever was built so far.
                tempHtml.insert(user.startPosition + user.lenght, context.getString(R.string.mention_end_tag))
                tempHtml.insert(user.startPosition, startTag)
            }

        }catch (ex : Exception){
            handleException(ex)
        }
        // Even after an exception, the text built so far is wrapped in the mention_text format.
        return String.format(context.getString(R.string.mention_text), tempHtml.toString())
    }

    /**
     * Scales by densityDpi / 160 and truncates: 15 dp at 480 dpi gives 15 × 480 / 160 = 45 px.
     */
    fun convertDpToPixcel(dp: Int, context: Context): Int {
        return (dp.toFloat() * context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT).toInt()
    }

    /**
     * Quy đổi kích thước tính theo dp sang px
     *
     * @param width_dp Kích thước width dùng dp
     * @param context Context
     * @return Kích thước đơn vị px
     */
    fun convertDpToPx(width_dp: Float, context: Context): Int {
        // Rounds to the nearest pixel: 1.5 dp at density 2.625 is 3.9375, returned as 4.
        val scale = context.resources.displayMetrics.density
        val returnValue = width_dp * scale
        return returnValue.roundToInt()
    }


    /**
     * Convert từ string sang object
     *
     * @param json chuỗi json
     */
    fun <I> convertJsonToList(json: String, type: Type): ArrayList<I>? {
        // The cast is unchecked, so type should be a full TypeToken list type for the elements to
        // be real objects. Malformed input, or empty text that Gson turns into null, ends in the
        // catch and returns null.
        return try {
            val g = GsonBuilder().create()
            g.fromJson<Any>(json, type) as ArrayList<I>
        } catch (ex: Exception) {
            handleException(ex)
            null
        }
    }

    /**
     * Convert từ string sang object
     *
     * @param json   dạng Json
     * @param classT kiểu object
     */
    fun <T> convertJsonToObject(json: String, classT: Class<T>): T {
        // Throws Gson's syntax exception on malformed JSON; callers such as getCacheUser rely on
        // the stored text being valid.
        return Gson().fromJson(json, classT)
    }

    /**
     * A null object serializes to the text "null".
     */
    fun convertObjectToJson(`object`: Any?): String {
        return Gson().toJson(`object`)
    }

    fun convertObjectToJsonString(`object`: Any): String {
        return Gson().toJson(`object`)
    }

    fun copyTextToClipBoard(context: Context, text: String?) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("", text)
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Copy a text to clipboard with the given html text.
     *
     * @param context  The context
     * @param text     The text
     * @param htmlText The html text
     */
    fun copyToClipboard(context: Context, text: CharSequence?, htmlText: String?) {
        // A null text leaves the clipboard unchanged; when htmlText is null, the plain text also
        // serves as the HTML version.
        if (text == null) {
            return
        }
        val clipboardManager = ContextCompat.getSystemService(context, ClipboardManager::class.java) ?: return
        val clipData = ClipData.newHtmlText("", text, htmlText ?: text.toString())
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Tạo Gson theo định dạng ngày tháng
     *
     * @param formatDate định dạng ngày tháng
     */

    fun createGsonFormatDate(formatDate: String): Gson {
        // disableHtmlEscaping changes the builder itself, so the Gson returned below also writes
        // characters such as < and > unescaped.
        val gsonBuilder = GsonBuilder()
        gsonBuilder.disableHtmlEscaping().create()
        gsonBuilder.setDateFormat(formatDate)
        gsonBuilder.setDateFormat(formatDate)
        return gsonBuilder.create()
    }

    fun createGsonISODate(): Gson {
        // The pattern is month/day/year with a 12-hour clock and an AM/PM marker.
        return createGsonFormatDate("MM/dd/yyyy hh:mm:ss a")
    }

    /**
     * Tạo 1 intent cho phép chọn file
     */

    fun createIntentChooseFile(): Intent {
        // GET_CONTENT with any MIME type; CATEGORY_OPENABLE limits results to documents that can
        // be opened as streams.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }

    fun decrypt(encrypted: String): String {
        return try {
            // Blank input, including whitespace only, returns ""; otherwise the text is plain
            // Base64 decoded and read as UTF-8, and invalid Base64 also returns "".
            if(isNullOrEmpty(encrypted)) return ""
            String(Base64.decode(encrypted, Base64.DEFAULT), Charset.forName("UTF-8"))
        } catch (e1: Exception) {
            handleException(e1)
            ""
        }
    }

    /**
     * Adds a 50% dim to the window behind a popup.
     */
    fun dimBehind(popupWindow: PopupWindow) {
        try {
            // Without a background the content's parent is the popup's root view; with a
            // background there is one more container level. The popup must already be showing, or
            // the layout params are not WindowManager params and the cast fails into the handler.
            val container: View = if (popupWindow.background == null) {
                (popupWindow.contentView.parent as View)
            } else {
                (popupWindow.contentView.parent.parent as View)
            }
            val context = popupWindow.contentView.context
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val p = container.layoutParams as WindowManager.LayoutParams
            p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            p.dimAmount = 0.5f
            wm.updateViewLayout(container, p)
        } catch (e1: Exception) {
            handleException(e1)
        }
    }

    /**
     * Blocks clicks for 300 ms to absorb double taps: clicks are turned off now and back on in
     * disableViewDelayed.
     */
    fun disableView(v: View) {
        try {
            v?.postDelayed({ disableViewDelayed(v) }, 300)
            v?.isClickable = false
        } catch (e1: Exception) {
            handleException(e1)
        }
    }

    // Second half of disableView: the view takes clicks again.
    private fun disableViewDelayed(view: View) {
        view.isClickable = true
    }

    // Second half of enableView: the view is enabled again.
    private fun enableViewDelayed(view: View) {
        view.isEnabled = true
    }

    /**
     * Disables the view for 1500 ms; the no-argument Handler uses the calling thread's Looper, so
     * this must run on a Looper thread such as the main thread.
     */
    fun enableView(view : View) {
        view.isEnabled = false
        Handler().postDelayed({ enableViewDelayed(view) }, 1500)
    }

    /**
     * Blank text gives ""; the result keeps the trailing newline from Base64.DEFAULT, unlike the
     * request filters, which strip it.
     */
    fun encrypt(cleartext : String) : String{
        var result = ""
        try {
            if(!isNullOrEmpty(cleartext)) {
                result = Base64.encodeToString(cleartext.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
            }
        }catch (ex : Exception){
            handleException(ex)
        }
        return result
    }

    /**
     * Mở rộng view
     *
     * @param v view cần mở rộng
     */
    fun expand(v: View) {
        // Measures the natural height at the parent's exact width with unbounded height; the
        // parent must already be laid out, or its width is 0.
        val matchParentMeasureSpec = makeMeasureSpec(
                (v.parent as View).width, EXACTLY)
        val wrapContentMeasureSpec = makeMeasureSpec(0, UNSPECIFIED)
        v.measure(matchParentMeasureSpec, wrapContentMeasureSpec)
        val targetHeight = v.measuredHeight

        // Starting at 1 px keeps the view visible but collapsed until ExpandAnimation grows it.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a: Animation = ExpandAnimation(v, targetHeight)
        // Same duration rule as collapse: height in dp read as milliseconds.
        a.duration = (targetHeight / v.context.resources.displayMetrics.density).toInt().toLong()
        v.startAnimation(a)
    }

    /**
     * Fixed swipe to refresh conflict in Recyclerview
     *
     * @param recyclerView  RecyclerView
     * @param refreshLayout SwipeRefreshLayout
     */
    fun fixSwipeToRefresh(recyclerView: RecyclerView, refreshLayout: SwipeRefreshLayout): RecyclerViewSwipeToRefresh {
        // The listener is added, not set, and returned so the caller can remove it later.
        val onScrollListener = RecyclerViewSwipeToRefresh(refreshLayout)
        recyclerView.addOnScrollListener(onScrollListener)
        return onScrollListener
    }

    /**
     * Evaluates a formula whose operands are written as CustomField<ID>, putting each field's task
     * value in place of its token and passing the text to the EvalEx Expression. Percent fields
     * are divided by 100, and a null value counts as 0.
     */
    fun formulaTable(formula : String?, listFormLayout : java.util.ArrayList<CustomField>?) : String?{
        try {
            var formLayout: String? = null
            listFormLayout?.forEach{

                // formLayout stays empty until the first replacement, so the first pass reads from
                // formula and later passes from the partly replaced text.
                if(formLayout.isNullOrEmpty()){
                    // The lookahead stops CustomField1 from matching the start of CustomField12,
                    // and escapeReplacement keeps $ or \ in a value literal. Formula
                    // "CustomField1*CustomField2" with field 1 as percent "50" and field 2 as
                    // "200" becomes "0.5*200", which evaluates to 100.
                    formLayout = formula?.replace(
                            Regex(Regex.escape("CustomField" + it.customFieldID) + "(?![0-9])"),
                            Regex.escapeReplacement(when (it.dataType) {
                                EnumCustomFieldDataType.PERCENT.value -> "${(it.taskValue ?: "0").toDouble()/100}"
                                else -> it.taskValue ?: "0"
                            })
                    )
                }else{
                    formLayout = formLayout?.replace(
                            Regex(Regex.escape("CustomField" + it.customFieldID) + "(?![0-9])"),
                            Regex.escapeReplacement(when (it.dataType) {
                                EnumCustomFieldDataType.PERCENT.value -> "${(it.taskValue ?: "0").toDouble()/100}"
                                else -> it.taskValue ?: "0"
                            })
                    )
                }
            }
            val expression =
                    Expression(formLayout)
            val result = expression.evaluate()
            return result.stringValue
        }catch (ex : Exception){
            // Any failure, such as a non-numeric percent value or an unparsable expression,
            // returns "".
            return ""
        }
    }

    /**
     * convert text html to spannable
     * @param html original text html
     */
    fun fromHtml(html: String): Spanned? {
        // Parses with the rich-text editor library's Html class in legacy mode.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    }

    fun getAllPermission(context : Context) {
        try {
            // The request runs on the io scheduler, and PermissionObserver receives results
            // on the main thread.
            ServiceRetrofit.newInstance().getAllPermission()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(PermissionObserver())
        }catch (ex : Exception){
            handleException(ex)
        }
    }

    /**
     * lấy thông tin misaIdToken từ cache
     */
    fun getCacheMisaIdToken() : MisaIdToken?{
        // Returns null when nothing is stored; malformed stored JSON throws.
        val jsonMisaIdToken = AppPreferences.getString("CACHE_MISA_ID_TOKEN")
        return if (jsonMisaIdToken != null) MISACommon.convertJsonToObject(jsonMisaIdToken, MisaIdToken::class.java) else null
    }

    fun getCacheUser(): User {
        // The !! throws when no user JSON is stored, so this may only be called after a user has
        // been cached; the cacheUser property reads through AppPreferences.getCacheUser instead.
        val jsonUser = AppPreferences.getString("CACHE_USER")
        return MISACommon.convertJsonToObject(jsonUser!!, User::class.java)
    }

    /**
     * Builds the Columns JSON: tags joined as "a, b", the related user ID if any, the keyword, and
     * statusActive as an Int or ETaskStatus.ALL.code.
     */
    fun getColumnProjectData(currentFilter: CacheFilterProjectEntity?): String {

        var tagFilter = ArrayList<String>()
        var relatedFilter = ArrayList<String>()
        var columnsParam: ColumnsParam
        currentFilter?.let {
            currentFilter.tag?.let {
                if (!it.isNullOrEmpty())
                    for (tag in it) {
                        tagFilter.add("${tag.tagID}".trim())
                    }
            }

            currentFilter?.related?.let {
                it.userID?.let { userID -> relatedFilter.add(userID) }
            }
        }
        var keyWordTag = tagFilter.toString()
        keyWordTag = keyWordTag.replace("[", "")
        keyWordTag = keyWordTag.replace("]", "").trim()
        var keyWordRelated = relatedFilter.toString()
        keyWordRelated = keyWordRelated.replace("[", "")
        keyWordRelated = keyWordRelated.replace("]", "")

        val FilterStartDate = currentFilter?.statusActive?.toInt()
                ?: ETaskStatus.ALL.code
        val keyWordSheetProject = currentFilter?.keyWord?:""
        // The arguments are positional, so they must stay in the order of ColumnsParam's
        // constructor parameters.
        columnsParam = ColumnsParam(keyWordSheetProject, keyWordRelated, keyWordTag, FilterStartDate)
        return MISACommon.convertObjectToJson(columnsParam)
    }

    fun getCountTheDays(startDate: Date, endDate: Date): Long {
        return try {
            // startDate minus endDate, so the result is positive when startDate is later; TimeUnit
            // truncates, so 36 hours gives 1.
            val diff = startDate.time - endDate.time
            TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
        } catch (ex: Exception) {
            handleException(ex, " countTheDays")
            0
        }
    }

    /**
     * function: lấy tên ngôn ngữ và mã code ngôn ngữ
     */
    fun getDataLanguage(context: Context): ArrayList<ObjectPopup> {
        // The codes vi, en and de match the values setCurrentLanguage stores in CacheLanguage.
        return arrayListOf(
            ObjectPopup("vi", null, 1,
                true, null, context.getString(R.string.vietnamese)
            ),
            ObjectPopup("en" , null, 2,
                false, null,  context.getString(R.string.english)
            ),
            ObjectPopup("de" , null, 3,
                false, null,  context.getString(R.string.german)
            )
        )
    }

    fun getDateFromString(stringDate: String, stringFormat: String): Date {
        // Uses the default locale; an unparsable string returns the current time, while an invalid
        // pattern throws from the constructor uncaught.
        val format: DateFormat = SimpleDateFormat(stringFormat)
        try {
            return format.parse(stringDate)!!
        } catch (e: ParseException) {
            e.printStackTrace()
            return Calendar.getInstance().time
        }

    }

    fun getEndOfDate(date: Date?): Date? {
        // Returns midnight at the start of the following day, not the last moment of this one: any
        // time on day D gives D+1 00:00:00.000.
        if (date == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        removeTimeForcalendar(calendar)
        calendar.add(Calendar.DATE, 1);
        return calendar.time
    }

    fun getDaysDifference(fromDate: Date?, toDate: Date?, isRemoveTime: Boolean): Int {
        var fromCalendar: Calendar? = null
        var toCalendar: Calendar? = null
        return try {
            fromCalendar = Calendar.getInstance()
            toCalendar = Calendar.getInstance()
            if (isRemoveTime) {
                fromCalendar.time = getStartOfDate(fromDate) ?: DateTime.now().toDate()
                toCalendar.time = getStartOfDate(toDate) ?: DateTime.now().toDate()
            } else {
                fromCalendar.time = fromDate ?: DateTime.now().toDate()
                toCalendar.time = toDate ?: DateTime.now().toDate()
            }
            // A null date is replaced by now. The day count is truncated toward zero, so 1.9 days
            // gives 1, and with times removed a 23-hour day around a daylight-saving change gives
            // 0.
            val diff = (toCalendar.timeInMillis - fromCalendar.timeInMillis).toFloat() / (24 * 60 * 60 * 1000)
            diff.toInt()
        } catch (e: Exception) {
            handleException(e)
            0
        }
    }

    fun getDeviceID(): String {
        // Prefixes the platform ANDROID_ID with "Android_".
        return "Android_" + Settings.Secure.getString(TMSApplication.mInstance.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getExtensionFile(fileName: String?): String {
        // Returns the part after the last dot in lower case: "a.tar.GZ" gives "gz", ".env" gives
        // "env", and a name with no dot or a null name gives "".
        val splitList = fileName?.split(".") ?: ArrayList<String>()
        if (splitList.size < 2)
            return ""
        return splitList.last().toLowerCase(Locale.getDefault())
    }

    fun getFileExtension(fileName: String): String? {
        // Keeps the dot and the case: "a.PDF" gives ".PDF", while a name with no dot or only a
        // leading dot gives "".
        return if (fileName.lastIndexOf(".") == -1 || fileName.lastIndexOf(".") == 0) "" else fileName.substring(fileName.lastIndexOf("."))
    }

    /**
     * Emits once after the delay and runs consumer on the main thread; the caller disposes the
     * result to cancel it. A null timeDelay throws at the !!.
     */
    fun getDisposableFromSubscribeWith(timeDelay: Long? = 0, timeUnit: TimeUnit? = null, consumer: (() -> Unit)? = null): Disposable {
        val mTimeUnit = timeUnit ?: TimeUnit.MILLISECONDS
        return Observable.just("")
            .delay(timeDelay!!, mTimeUnit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { consumer?.invoke() }
    }

    fun getFileName(context: Context, uri: Uri?): String? {
        var result: String? = null
        // Content URIs are asked for their display name; anything else, or a query with no row,
        // falls back to the last path segment. A null uri throws at the !!.
        if (uri != null && uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor.use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        return result ?: uri!!.lastPathSegment
    }

    fun getExternalPath(context: Context): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
    }

    // Builds the project filter expression (project, assignee, status and date ranges) as UTF-8 bytes
    fun getFilterProjectData(currentFilter: CacheFilterProjectEntity?, projectID: Int?): ByteArray {
        // A null filter gives empty bytes, which encode to an empty filter.
        if (currentFilter == null) {
            return "".toByteArray()
        }
        var createDateString = ""
        if (currentFilter.createDate != null) {
            val createDateEntity = currentFilter.createDate
            val startInt = createDateEntity?.startDate ?: ""
            val createFilterString = StringBuilder()
                .append(",\"AND\",")
                .append("[\"CreatedDate\",\">=\",\"${startInt.split("T")[0]}${houseStartDate(createDateEntity?.type ?: "")}\"]")
                .append(",\"AND\",")
                .append("[\"CreatedDate\",\"<=\",\"${(createDateEntity?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"")
                .append("]")
            createDateString = createFilterString.toString()
        }

        var startDateString = ""
        if (currentFilter.startDate != null) {
            val startDate = currentFilter.startDate
            val startInt = startDate?.startDate ?: ""
            val startFilterString = StringBuilder()
                .append(",\"AND\",")
                .append("[\"StartDate\",\">=\",\"${startInt.split("T")[0]}${houseStartDate(startDate?.type ?: "")}\"]")
                .append(",\"AND\",")
                .append("[\"StartDate\",\"<=\",\"${(startDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"")
                .append("]")
            startDateString = startFilterString.toString()
        }
        // With both due-date bounds set the EndDate range is included; in this branch COMPLETE and
        // UNFULFILLED both add Status = the stored status value.
        if (!currentFilter.dueDate?.startDate.isNullOrEmpty() && !currentFilter.dueDate?.endDate.isNullOrEmpty())
            if (currentFilter.status == EStatus.UNFULFILLED.value || currentFilter.status == EStatus.COMPLETE.value) {
                if (currentFilter.assgineeId == null) {
                    val dataStr = StringBuilder()
                        .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                        .append("[\"Status\",\"=\",\"${currentFilter.status}\"],\"AND\",")
                        .append("[\"EndDate\",\">=\",\"${(currentFilter.dueDate?.startDate ?: "").split("T")[0]}${houseStartDate(currentFilter.dueDate?.type ?: "")}\"],\"AND\",")
                        .append("[\"EndDate\",\"<=\",\"${(currentFilter.dueDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"]")
                        .append(createDateString)
                        .append(startDateString)
                        .append("]").toString()
                    return dataStr.toByteArray()
                } else {
                    val dataStr = StringBuilder()
                        .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                        .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",")
                        .append("[\"Status\",\"=\",\"${currentFilter.status}\"],\"AND\",")
                        .append("[\"EndDate\",\">=\",\"${(currentFilter.dueDate?.startDate ?: "").split("T")[0]}${houseStartDate(currentFilter.dueDate?.type ?: "")}\"],\"AND\",")
                        .append("[\"EndDate\",\"<=\",\"${(currentFilter.dueDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"]")
                        .append(createDateString)
                        .append(startDateString)
                        .append("]").toString()
                    return dataStr.toByteArray()
                }
            } else {
                if (currentFilter.assgineeId == null) {
                    val dataStr = StringBuilder()
                        .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                        .append("[\"EndDate\",\">=\",\"${(currentFilter.dueDate?.startDate ?: "").split("T")[0]}${houseStartDate(currentFilter.dueDate?.type ?: "")}\"],\"AND\",")
                        .append("[\"EndDate\",\"<=\",\"${(currentFilter.dueDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"]")
                        .append(createDateString)
                        .append(startDateString)
                        .append("]").toString()
                    return dataStr.toByteArray()
                } else {
                    val dataStr = StringBuilder()
                        .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                        .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",")
                        .append("[\"EndDate\",\">=\",\"${(currentFilter.dueDate?.startDate ?: "").split("T")[0]}${houseStartDate(currentFilter.dueDate?.type ?: "")}\"],\"AND\",")
                        .append("[\"EndDate\",\"<=\",\"${(currentFilter.dueDate?.endDate ?: "").split("T")[0]}T17:00:00.000Z\"]")
                        .append(createDateString)
                        .append(startDateString)
                        .append("]").toString()
                    return dataStr.toByteArray()
                }
            }

        // Without a full due date, COMPLETE tests status equality and UNFULFILLED tests status not
        // equal to COMPLETE.
        if (currentFilter.status == EStatus.COMPLETE.value) {
            if (currentFilter.assgineeId == null) {
                return "[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",[\"Status\",\"=\",\"${currentFilter.status}\"]$createDateString$startDateString]".toByteArray()
            } else {
                val dataStr = StringBuilder()
                    .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                    .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",")
                    .append("[\"Status\",\"=\",\"${currentFilter.status}\"]")
                    .append(createDateString)
                    .append(startDateString)
                    .append("]").toString()
                return dataStr.toByteArray()
            }
        } else if (currentFilter.status == EStatus.UNFULFILLED.value) {
            if (currentFilter.assgineeId == null) {
                val dataStr = StringBuilder()
                    .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                    .append("[\"Status\",\"<>\",\"${EStatus.COMPLETE.value}\"]")
                    .append(createDateString)
                    .append(startDateString)
                    .append("]").toString()
                return dataStr.toByteArray()
            } else {
                val dataStr = StringBuilder()
                    .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                    .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"],\"AND\",")
                    .append("[\"Status\",\"<>\",\"${EStatus.COMPLETE.value}\"]")
                    .append(createDateString)
                    .append(startDateString)
                    .append("]").toString()
                return dataStr.toByteArray()
            }
        } else {
            if (currentFilter.assgineeId == null) {
                // With no status, assignee or dates, projectID 7 produces [["ProjectID","=","7"]].
                return "[[\"ProjectID\",\"=\",\"$projectID\"]$createDateString$startDateString]".toByteArray()
            } else {
                val dataStr = StringBuilder()
                    .append("[[\"ProjectID\",\"=\",\"$projectID\"],\"AND\",")
                    .append("[\"AssigneeID\",\"=\",\"${currentFilter.assgineeId?.userID ?: ""}\"]")
                    .append(createDateString)
                    .append(startDateString)
                    .append("]").toString()
                return dataStr.toByteArray()
            }
        }
    }

    /**
     * Hàm cắt ten-> ho
     */
    fun getFirstName(fullName: String?): String {
        // Returns the last word split on single spaces: "X Y Z" gives "Z", and a trailing space
        // gives "".
        if (fullName.isNullOrEmpty()) {
            return ""
        }
        val fullNameSplit = fullName.split(" ")
        return fullNameSplit.last()
    }

    /**
     * Hàm bỏ phần thập phân
     */
    fun getFormulaWithFormat(value: String, count: Int): String {
        // Cuts extra decimals without rounding: ("3.14159", 2) gives "3.14"; fewer decimals than
        // count, or a count of 0, returns value unchanged.
        val splitString = value.split(".")
        if (splitString.size > 1 && count > 0 && splitString[1].length >= count) {
            val end = splitString[1].substring(0, count)
            return "${splitString[0]}.$end"
        }
        return value
    }

    /**
     * Lấy chiều cao của status bar
     * @param context: Context
     */
    fun getHeightStatusBar(context: Context): Int {

        try {
            // Reads the platform's status bar height dimension by name; 0 when it is missing.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return context.resources.getDimensionPixelSize(resourceId)
            }
        } catch (ex: Exception) {
            handleException(ex)
        }

        return 0
    }

    /**
     * Lấy link ở cdn
     */
    fun getImageCdnLink(fileName: String): String {
        // Three non-production base URLs share one test image host; any other base URL uses the
        // production host.
        return when (ServiceRetrofit.getBaseUrl()) {
            "https://test-apps.example" -> {
                // môi trường test
                "https://test-cdn.example/images/imagesapps/task/" + fileName
            }
            "https://test-demo.example" -> {
                // môi trường demo
                "https://test-cdn.example/images/imagesapps/task/" + fileName
            }
            "https://test-jsc.example" -> {
                // môi trường testjsc
                "https://test-cdn.example/images/imagesapps/task/$fileName"
            }
            else -> {
                // môi trường production
                "https://cdn.example/images/imagesapps/task/" + fileName
            }
        }
    }

    /**
     * Hàm lấy uri từ bitmap
     * @param inImage: Bitmap
     * @param inContext: Context
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage saves the bitmap to the shared image collection with the title "Title" and
        // returns its URI as text.
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Tạo intent để mở file theo loại file
     */
    fun getIntentViewFile(context: Context, file: File): Intent {
        // The FileProvider authority is the package name plus ".provider" and must match a
        // provider declared for the app.
        val intent = Intent(Intent.ACTION_VIEW)
        val imagePath = Uri.fromFile(file)

        context.contentResolver.getType(imagePath)
        val photoURI = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName + ".provider",
            file
        )

        /*
        * Open audio (mp3, m4a, amr)
        * */
        when {
            // The name test is a plain substring check anywhere in the name, so "mp3" inside a
            // longer word also selects audio.
            file.name.contains("mp3") -> intent.setDataAndType(photoURI, "audio/*")
            file.name.contains("m4a") -> intent.setDataAndType(photoURI, "audio/*")
            file.name.contains("amr") -> intent.setDataAndType(photoURI, "audio/*")
            else -> when {
                // Open file microsoft( with VIP)
                file.name.split(".").size > 1 && "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf".contains(file.name.split(".").last()) -> intent.setDataAndType(
                    photoURI,
                    typeFileMicrosoft(file.name.split(".").last())
                )
                else -> intent.setDataAndType(photoURI, "application/*")
            }

        }

        // The receiving app gets read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        return intent
    }

    /**
     * Tạo intent để mở file với kiểu mặc định
     */
    fun getIntentViewFileDefault(context: Context, file: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val imagePath = Uri.fromFile(file)

        context.contentResolver.getType(imagePath)
        val photoURI = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName + ".provider",
            file
        )
        intent.setDataAndType(photoURI, "application/*")

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        return intent
    }

    fun getLinkAvatar(): String {
        // Avatar link of the signed-in user through the two-argument overload.
        val user = AppPreferences.getCacheUser()

        return getLinkAvatar(user.userID, user)

    }

    /**
     * Hàm lấy link hinh nen
     *
     */
    fun getLinkBackgroundUser(): String {
        // The background setting is JSON text inside the user's options.
        val user = getCacheUser()
        val background = user.userOptions?.background?.let { convertJsonToObject(it, BackgroundEntity::class.java) }
        // Uploaded backgrounds use their stored link, or an image API link built from the tenant
        // code and file name when that link is empty; any other background uses the fixed image
        // CDN path plus its name.
        if (background?.isUpload == true) {
            val backgrounds = getCacheUser().userOptions?.background?.let { convertJsonToObject(it, BackgroundEntity::class.java) }
            var backgroundLink = backgrounds?.backgroundLink ?: ""
            if (backgroundLink.isEmpty()) {
                backgroundLink =
                        MISACommon.getUrlCdn() + "APIS/TaskAPI/api/image?tenantCode=" + MISACommon.getCacheUser().tenantCode + "&storageType=50&fileName=" + background.background + "&isScale=false&temp=false&width=&height=&preview=false"
            }
            return backgroundLink
        }
        return "https://cdn.example/images/imagesapps/task/" + background?.background
    }


    /**
     * Hàm lấy icon ở cdn mobile theo tên file
     */
    fun getLinkIcon(icon: String): String {
        // Builds the path of the white "_3x.png" icon for the given name under a fixed CDN folder.
        return "https://cdn.example/images/imagesapps/task/icon/white/ios/" + icon + "_3x.png"
    }


    /**
     * ham convert tu string sang array member
     */
    fun getMemberList(listString: String): ArrayList<Member>? {
        // Malformed JSON returns null; "" also yields null because Gson gives null for empty text.
        return try {
            val mHashMapType = object : TypeToken<ArrayList<Member>>() {}.type
            val listLikeDTO = Gson().fromJson<ArrayList<Member>>(listString, mHashMapType)
            listLikeDTO
        } catch (ex: java.lang.Exception) {
            null
        }

    }

    /**
     * Lấy ra mime type của file
     * @param fileName: tên file
     */
    fun getMimeType(fileName: String?): String? {
        // getExtensionFile already lower-cases; an unknown or missing extension returns null.
        if (fileName == null) return null
        // Lấy ra đuôi file không phải viết hoa
        val extension = getExtensionFile(fileName).lowercase(Locale.getDefault())
        // Lấy ra mime type của file, nếu không lấy được trả về null
        return if (MimeTypeMap.getSingleton().hasExtension(extension)) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else {
            null
        }
    }

    /**
     * Hàm lấy vị trí 1 chuỗi trong 1 chuỗi
     */

    fun getPositionInString(text: String, wordToFind: String): Matcher? {
        return try {
            // wordToFind is compiled as a regular expression, so "a.b" also matches "axb", and an
            // invalid pattern returns null. The returned Matcher sits on the first match, so
            // start() and end() give its place.
            val pattern = Pattern.compile(wordToFind)
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                matcher
            } else {
                null
            }
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }


    /**
     * Lấy data project của user
     */
    fun getProjectOfUser(listUserCallBack: ((ArrayList<DataDepartmentEntity>?) -> Unit)? = null, callBackFail: (() -> Unit)? = null, callBackFinish: (() -> Unit)? = null) {
        // The CompositeDisposable is created here and not returned, so the caller cannot cancel
        // the request; the three callbacks are handed to ProjectOfUserCallback.
        BaseModel().async(CompositeDisposable(), ServiceRetrofit.newInstance().getProjectUser(), ProjectOfUserCallback(listUserCallBack, callBackFail, callBackFinish))
    }

    /**
     * Lấy màu ngẫu nhiên cho avatar
     * @param context: Context
     */
    fun getRandomColor(context: Context): Int {
        var colors: IntArray // Colors of HEX codes
        colors = intArrayOf(Color.GRAY)

        // Looks up the md_color_700 array by name; when it is missing the result stays Color.GRAY.
        val resourceId = context.resources.getIdentifier("md_color_700", "array", TMSApplication.mInstance.packageName)
        if (resourceId != 0) {
            val ta = context.resources.obtainTypedArray(resourceId)
            // Picks a uniform random index from 0 up to the array length.
            val indexColorRandom = (Math.random() * ta.length()).toInt()
            colors[0] = ta.getColor(indexColorRandom, Color.GRAY)
            ta.recycle()
        }
        return colors[0]
    }
    /**
     * Hàm lấy dữ liệu user đang đăng nhập, lưu trong cache
     * @return User nếu có
     *          null nếu chưa đăng nhập
     */

    fun getResponseLogin(): LoginResponse? {
        // Returns null when nothing is stored; malformed JSON throws. The responseLogin property
        // also treats an empty stored string as missing.
        val loginString = AppPreferences.getString("RESPONSE_LOGIN")
        if (loginString != null) {
            return convertJsonToObject(loginString, LoginResponse::class.java)
        }
        return null
    }

    /**
     * Hàm trả về đường dẫn cho folder gốc
     * @param context: Context
     */
    fun getRootDirPath(context: Context): String {
        // Uses the first app-specific external files folder when external storage is mounted, and
        // internal storage otherwise.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file = ContextCompat.getExternalFilesDirs(context.applicationContext, null)[0]
            file.absolutePath
        } else {
            context.applicationContext.filesDir.absolutePath
        }
    }

    /**
     * getRoundedCornerBitmap: lấy phần tròn góc của bitmap
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, pixel: Int): Bitmap? {
        // Clips a bitmap to a rounded rectangle whose corner radius is pixel, in pixels; any
        // failure returns null.
        return try {
            val output: Bitmap?
            output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val color = -0xbdbdbe
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            val roundPx = pixel.toFloat()
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
            // SRC_IN keeps the bitmap's pixels only where the rounded mask was drawn, so the
            // mask's own color never shows.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            output
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * Hàm lấy chiều cao của màn hình
     * @param context: Context
     */
    fun getScreenHeight(context: Context): Int {
        // Screen height in pixels from the default display's metrics.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * Hàm lấy chiều rộng của màn hình
     * @param context: Context
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        return metrics.widthPixels.toFloat().toInt()
    }

    /**
     * Lấy thông tin user mỗi lần resume app( chỉ sử dụng cho web. end-point getUserInfo)
     */
    fun getServiceUserInfo() {
        try {
            Log.e("user1_imhire", "user2")
            // Results go to ServiceUserInfoObserver on the main thread.
            ServiceRetrofit.newInstance().getUserInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(ServiceUserInfoObserver())
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Lấy avatar cho từ tên
     */
    fun getShortName(name: String?): String {
        return try {
            if (isNullOrEmpty(name)) {
                return ""
            }
            val result: String
            // Splits on single spaces after trimming and uses only the first and last words, so "x
            // y z" gives "XZ" and a single word gives its first letter upper-cased.
            val elements = name!!.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (elements.size >= 2) {
                result = "${elements[0].trim().toCharArray()[0].toString().uppercase(Locale.getDefault())}${elements[elements.size - 1].trim().toCharArray()[0].toString().uppercase(Locale.getDefault())}"
            } else {
                result = elements[elements.size - 1].trim().toCharArray()[0].toString().uppercase(Locale.getDefault())
            }
            return result
        } catch (ex: java.lang.Exception) {
            handleException(ex)
            ""
        }
    }

    /**
     * Hàm lấy date theo thời gian gần đây nhất 00:00:00
     * @param date: Date
     */
    fun getStartOfDate(date: Date?): Date? {
        // Sets the time to 00:00:00.000 in the default time zone.
        if (date == null) return null
        val calendar = Calendar.getInstance()
        calendar.time = date

        removeTimeForcalendar(calendar)
        return calendar.time
    }

    /**
     * Trả về chuỗi rỗng nếu dữ liệu rỗng
     */
    fun getStringData(data: String): String {
        // Whitespace-only text also returns "".
        return if (isNullOrEmpty(data)) "" else data
    }

    /**
     * Hàm lấy string từ date
     * @param date: Date
     */
    fun getStringFromDate(date: Date, stringFormat: String): String? {
        return try {
            // Uses the default locale; an invalid pattern returns null.
            val sdf = SimpleDateFormat(stringFormat)
            sdf.format(date)
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * Định dạng giờ phút
     *
     * @param hour Giờ cần format
     * @param minutes Phút cần format
     *
     * @return String kiểu 00:00 dùng cho time picker
     */
    fun getTextHourFormat(hour: Int?, minutes: Int?): String {
        val time: Int = hour ?: 0
        val minute: Int = minutes ?: 0
        // Pads to two digits: (9, 5) gives "09:05"; null parts count as 0.
        val hourText = if (time < 10) "0$time" else time.toString()
        val minuteText = if (minute < 10) "0$minute" else minute.toString()
        return "$hourText:$minuteText"
    }

    fun getTimeFilterByEnum(timeEnum: EnumTimeFilter?, default: EnumTimeFilter = EnumTimeFilter.DEFAULT, consumer: ((from: Calendar, to: Calendar) -> Unit)? = null) {
        // CUSTOM never calls consumer; the caller supplies its own range.
        if (timeEnum == EnumTimeFilter.CUSTOM) {

        } else {
            val fromCalendar = Calendar.getInstance()
            val toCalendar = Calendar.getInstance()
            // Any other value, including null and DEFAULT, gives today from start to end.
            when (timeEnum) {
                EnumTimeFilter.THIS_MONTH -> {
                    fromCalendar.set(Calendar.DAY_OF_MONTH, 1)
                    toCalendar.set(Calendar.DAY_OF_MONTH, toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                EnumTimeFilter.LAST_7_DAYS -> {
                    // Today plus the six days before it, seven days in all.
                    fromCalendar.add(Calendar.DAY_OF_MONTH, -6)
                }
                EnumTimeFilter.LAST_30_DAYS -> {
                    fromCalendar.add(Calendar.DAY_OF_MONTH, -29)
                }
                EnumTimeFilter.THIS_WEEK -> {
                    // Maps DAY_OF_WEEK to days since Monday: Sunday (1) gives 6, Monday (2) gives
                    // 0, Wednesday (4) gives 2, so a Wednesday range runs from two days back to
                    // four days ahead.
                    val daysFromMonday = (fromCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
                    fromCalendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday)
                    toCalendar.add(Calendar.DAY_OF_MONTH, 6 - daysFromMonday)
                }
                EnumTimeFilter.THIS_YEAR -> {
                    fromCalendar.set(Calendar.MONTH, 0)
                    fromCalendar.set(Calendar.DAY_OF_MONTH, 1)
                    // MONTH's maximum is December, then its last day is set.
                    toCalendar.set(Calendar.MONTH, toCalendar.getActualMaximum(Calendar.MONTH))
                    toCalendar.set(Calendar.DAY_OF_MONTH, toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                else -> {}
            }
            // Bounds are widened to 00:00:00.000 and 23:59:59.999.
            resetTimeInDayToStart(fromCalendar)
            resetTimeInDayToEnd(toCalendar)
            consumer?.invoke(fromCalendar, toCalendar)
        }

    }


    fun getTimezone(date: Date): Int {
        // Uses a fixed time zone, not the device's; the offset is returned in minutes with the
        // sign flipped, so +7 hours gives -420.
        val timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh")
        val offsetInMillis = timeZone.getOffset(date.time)
        return offsetInMillis / 60000 * -1
    }

    fun getUriFromFileProvider(context: Context, file: File): Uri {
        // The authority must match the app's FileProvider declaration; a file outside its
        // configured paths makes getUriForFile throw.
        return FileProvider.getUriForFile(
            context,
            context.packageName
                .toString() + ".provider", file
        )
    }

    fun getUserAvatarColor(member: Member, context: Context): Int {
        // A member's own color string wins and overwrites the cache; an invalid color string
        // throws from Color.parseColor.
        member.avatarColor?.apply {
            val color = Color.parseColor(this)
            memberAvatarColor[member.userID] = color
            return color
        }
        // Otherwise a cached color is reused, or a random one is picked and cached for next time.
        return if (memberAvatarColor.containsKey(member.userID)) {
            memberAvatarColor[member.userID] ?: ContextCompat.getColor(context, R.color.gray_dark)
        } else {
            val randomColor = getRandomColor(context)
            memberAvatarColor[member.userID] = randomColor
            randomColor
        }
    }

    fun goToLoginScreen(context: Context) {
        try {
            // Clears all stored preferences, schedules the relogin flags to reset after 250 ms,
            // drops queued services and cached permissions, then opens the login screen.
            AppPreferences.clear()
            resetReLoginState()
            TMSApplication.mInstance.listBackupService.clear()
            TMSApplication.permissionItemEntity = null
            context.startActivity(Intent(context, LoginActivity::class.java))
        } catch (e: java.lang.Exception) {
            handleException(e)
        }
    }

    fun <V> handleError(throwable: Throwable, iCallbackResponse: ICallbackResponse<V>) {
        try {
            // Only an HttpException carries a status code; anything else becomes -1.
            val errorCode = when (throwable) {
                is HttpException -> {
                    throwable.code()
                }
                else -> -1

            }
            // A 401 starts a relogin with an empty callback and does not call onError; every other
            // error goes to iCallbackResponse.onError.
            if (errorCode == 401) {
                LoginModel().reLogin(TMSApplication.mInstance) {
                }
            } else {
                iCallbackResponse.onError(throwable)
            }
        } catch (e: java.lang.Exception) {
            handleException(e)
        }
    }

    // Receiver forms of helpers in this object, for the code here that is written against them.
    @JvmName("handleExceptionOf")
    private fun Exception.handleException(description: String = "") {
        // The JvmName keeps this extension, which compiles to a static method taking (Exception,
        // String), from clashing with the public handleException of the same JVM signature.
        handleException(this, description)
    }

    /**
     * The same renaming keeps these extensions from clashing with hideSoftKeyboard(Activity),
     * setSelection(EditText) and setSelectionNoDelay(EditText) declared in this object.
     */
    @JvmName("hideSoftKeyboardOf")
    private fun Activity.hideSoftKeyboard() {
        hideSoftKeyboard(this)
    }

    // Puts the cursor after the last character.
    @JvmName("setSelectionOf")
    private fun EditText.setSelection() {
        // Calls EditText's own setSelection(int); absent text gives 0.
        setSelection(text?.length ?: 0)
    }

    @JvmName("setSelectionNoDelayOf")
    private fun EditText.setSelectionNoDelay() {
        setSelectionNoDelay(this)
    }

    fun handleException(ex: Exception, description: String) {
        try {

            // Prints only the stack trace.
            ex.printStackTrace()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    fun hasDepartmentPermission(departmentId: Int?, permissions: Array<DepartmentPermissionEnum>, departmentCode: String? = null): Boolean {
        // Takes the first Department entry that covers all departments (area 0), this department,
        // or, when departmentCode is given, a code containing it case-insensitively; only that one
        // entry is examined.
        val department_permissions = TMSApplication.permissionItemEntity?.permissionDetails
                ?.firstOrNull {
                    SubSystemCodePermissionEnum.Department.name == it?.subSystemCode && (it.areaID == 0 || it.areaID == departmentId || departmentCode != null && it.departmentCode?.contains(departmentCode, true) == true)
                }
                ?.permissions
        // True when that entry lists any of the requested permission names.
        return department_permissions != null && department_permissions.any { permission -> permissions.any { it.name == permission } }
    }

    fun hasDepartmentPermissionV2(departmentId: Int?, permission: DepartmentPermissionEnum, departmentCode: String? = null): Boolean {
        return hasDepartmentPermissionV2(departmentId, arrayOf(permission), departmentCode)
    }

    fun hasDepartmentPermissionV2(departmentId: Int?, permissions: Array<DepartmentPermissionEnum>, departmentCode: String? = null): Boolean {
        // The first Department entry for area 0 or this department is checked against the
        // requested names.
        val department_permissions = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull { SubSystemCodePermissionEnum.Department.name == it?.subSystemCode && (it.areaID == 0 || it.areaID == departmentId) }?.permissions
        if (department_permissions != null && department_permissions.any { permission -> permissions.any { it.name == permission } }) {
            return true
        } else if (departmentCode == null) {
            return false
        } else {
            // Otherwise, with a departmentCode, an entry whose code starts with it and whose area
            // is another department grants only when it lists FullPermissonAllProjectInDepartment,
            // whatever was requested.
            return TMSApplication.permissionItemEntity?.permissionDetails
                    ?.firstOrNull {
                        SubSystemCodePermissionEnum.Department.name == it?.subSystemCode && (it.departmentCode?.startsWith(departmentCode) == true && it.areaID != departmentId)
                    }
                    ?.permissions?.contains(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment.name) == true

        }
    }


    fun hasMention(commentContent: String): Boolean {
        try {
            // Detects mentions by the dx-mention span class in the raw HTML.
            if (commentContent.contains("<span class=\"dx-mention\""))
                return true
        } catch (e: java.lang.Exception) {
            handleException(e)
        }
        return false
    }

    fun hasProjectPermission(projectID: Int?, vararg permissions: ProjectPermissionEnum): Boolean {
        // Public project permissions with no private entry for this project grant every project
        // permission.
        val firstLoad =
            TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                "Project" == it?.subSystemCode && it.areaID == 0 && it.isPrivateProject == false
            }
            val getPrivateProject = TMSApplication.permissionItemEntity?.permissionDetails
            ?.firstOrNull {
                "Project" == it?.subSystemCode && it.areaID == projectID && it.isPrivateProject == true
            }
        if (firstLoad != null && !firstLoad.listPermission.isNullOrEmpty() && getPrivateProject == null) {
            return true
        }

        // Otherwise the first Project entry for this project decides: true when it lists any
        // requested name.
        val department_permissions = TMSApplication.permissionItemEntity?.permissionDetails
                ?.firstOrNull {
                    SubSystemCodePermissionEnum.Project.name == it?.subSystemCode && it.areaID == projectID
                }
                ?.permissions

        val detailPermissionInPrivateProject = TMSApplication.permissionItemEntity?.permissionDetails
                ?.firstOrNull {
                    it?.isPrivateProject == true && SubSystemCodePermissionEnum.Project.name == it.subSystemCode && it.areaID == projectID
                }

        return if (detailPermissionInPrivateProject != null) {
            department_permissions != null && department_permissions.any { permission -> permissions.any { it.name == permission } }
        } else {
            department_permissions != null && department_permissions.any { permission -> permissions.any { it.name == permission } }

        }
    }


    fun hasSystemPermission(vararg permissions: SystemPermissionEnum): Boolean {
        // The first System entry decides; no such entry gives false.
        val system_permissions = TMSApplication.permissionItemEntity?.permissionDetails
                ?.firstOrNull {
                    SubSystemCodePermissionEnum.System.name == it?.subSystemCode
                }
                ?.permissions
        return system_permissions != null && system_permissions.any { permission -> permissions.any { it.name == permission } }
    }

    /**
     * Description: kiểm tra quyền của người dùng hiện tại trên công việc
     */
    fun hasTaskPermissionV2(
        task: TaskDetailEntity?,
        permission: TaskPermissionEnum,
        context: Context?
    ): Boolean {
        val user = cacheUser
        // Full department permission on a non-private Department entry for the task's department
        // grants everything, as do non-empty public project permissions when the project has no
        // private entry.
        val hasPermissionFullPermissionAllProjectInDepartment =
            TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                it != null && it.subSystemCode == "Department" &&
                        it.isPrivateProject == false && it.areaID == task?.departmentID
            }
                ?.run {
                    this.listPermission?.contains(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment.name)
                }
                ?: false
        if (!hasPermissionFullPermissionAllProjectInDepartment) {
            val topHasPermissionFullPermissionAllProject =
                TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                    it != null && it.subSystemCode == "Project" &&
                            it.areaID == 0 && it.isPrivateProject == false
                }?.run {
                    !this.listPermission.isNullOrEmpty()
                } ?: false

            val topPermissionInCurrentProject = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
                it != null &&
                        it.subSystemCode == "Project" &&
                        it.areaID == task?.projectID &&
                        it.isPrivateProject == true
            }

            if (topHasPermissionFullPermissionAllProject && topPermissionInCurrentProject == null) {
                return true
            }
        } else {
            return true
        }
        // Except for editing reminders and commenting, a finished task blocked by its settings is
        // refused here, with a toast.
        if (permission != TaskPermissionEnum.EditRemindTask && permission != TaskPermissionEnum.CommentTask) {
            //#1: Ràng buộc thông tin kết thúc task
            if (!checkFinishTaskSetting(task, context)) return false
        }
        // The first entry of any subsystem whose area equals the project ID supplies the role
        // sub-lists, which are text searched with contains.
        val topPermissionInCurrentProject = TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull {
            it?.areaID == task?.projectID
        }
        if (task?.ownerID == user.userID || task?.assignerID == user.userID) {

            if (topPermissionInCurrentProject?.listSubRoleTaskOwnerOrAssigner?.contains(permission.name) == true)
                return true
        }
        if (task?.assigneeID == user.userID) {
            if (topPermissionInCurrentProject?.listSubRoleTaskAssignee?.contains(permission.name) == true) {
                return true
            }
        }
        // peopleInvolved is JSON text; null gives a null list and skips this role.
        val peopleInvolves: ArrayList<Member>? =
            Gson().fromJson(task?.peopleInvolved, object : TypeToken<ArrayList<Member>>() {}.type)
        if (peopleInvolves?.any { it?.userID == user.userID } == true) {
            if (topPermissionInCurrentProject?.listSubRoleTaskInvolve?.contains(permission.name) == true) {
                return true
            }
        }
        // Any approval listing the user counts here.
        if (task?.approvals?.filter { it?.detailTaskApprovalUsers?.size ?: 0 > 0 }
                ?.any {
                    it?.detailTaskApprovalUsers?.any { userApproval -> userApproval?.userID == user.userID } == true
                } == true) {
            if (topPermissionInCurrentProject?.listSubRoleTaskApprover?.contains(permission.name) == true) {
                return true
            }
        }
        // Users with project-wide task editing rights still need the permission in the entry's
        // listPermission or listSubRoleEditAllTask text.
        if (hasProjectPermission(
                task?.projectID,
                ProjectPermissionEnum.EditAllTaskInProject,
                ProjectPermissionEnum.EditAllTaskAssignMeInProject
            )
        ) {
            if (topPermissionInCurrentProject?.listPermission?.isBlank() == false && topPermissionInCurrentProject.listPermission?.contains(
                    permission.name
                ) == true
            ) {
                return true
            }
            if (topPermissionInCurrentProject?.listSubRoleEditAllTask?.isBlank() == false && topPermissionInCurrentProject.listSubRoleEditAllTask?.contains(
                    permission.name
                ) == true
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Description: Ẩn bàn phím
     */
    fun hideKeyBoard(context: Context) {
        try {
            // The context must be an Activity, or the cast throws into the handler; with no
            // focused view nothing happens.
            val view = (context as Activity).currentFocus
            if (view != null) {
                val inputManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to the decor view's token, so it works even with no focused view.
        imm.hideSoftInputFromWindow(
            (activity.currentFocus ?: activity.window.decorView).windowToken,
            0
        )
    }

    /**
     * Description: ẩn bàn phím khi chạm vào các khu vực khác ngoài EditText
     */
    fun hideSoftKeyboard(activity: Activity, view: View, function: (() -> Unit)? = null) {
        try {
            // Set up touch listener for non-text box views to hide keyboard.
            if (view !is EditText) {
                // Each non-text view gets a listener that hides the keyboard and clears focus on
                // every touch event, then runs function; any earlier touch listener on that view
                // is replaced, and EditTexts are left alone so tapping them keeps the keyboard.
                view.setOnTouchListener { _, _ ->
                    hideSoftKeyboard(activity)
                    function?.invoke()
                    // false leaves the touch for the view's own handling.
                    false
                }
            }
            //If a layout container, iterate over children and seed recursion.
            if (view is ViewGroup) {
                // Recurses through the whole subtree.
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    hideSoftKeyboard(activity, innerView, function)
                }
            }

        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    fun html2text(html: String): String {
        // Jsoup's text() collapses whitespace, so HTML line breaks are lost; replaceHtml swaps
        // them for a marker first for this reason.
        return Jsoup.parse(html).text()
    }

    fun initColorSwipeRefreshLayout(mSwipeRefresh: SwipeRefreshLayout?) {
        mSwipeRefresh?.run {
            setColorSchemeResources(R.color.colorPrimary)
        }
    }

    fun isMisa(): Boolean {
        try {
            // Reads the cached environment URL, with a fixed default, and tests it for a fixed
            // marker; checkShowNPS skips NPS when this is true.
            CacheEnvironment.getString("URL_ENVIRONMENT", "https://app.example")?.run {
                return (this.contains("examplecorp"))
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
        return false
    }

    fun isNullOrEmpty(content: String?): Boolean {
        if (content == null) {
            return true
        } else {
            // Trims every character up to the space code, so "  \n" counts as empty.
            return content.trim { it <= ' ' }.isEmpty()
        }
    }

    fun isTablet(context: Context): Boolean {
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE)
    }

    fun isValidEmail(content: String): Boolean {
        // The platform EMAIL_ADDRESS pattern decides.
        return (!TextUtils.isEmpty(content) && Patterns.EMAIL_ADDRESS.matcher(content).matches())
    }

    fun isValidEmailId(email: String): Boolean {
        val containsAt = email.contains("@")
        val len = email.length
        val domainNameLen = email.replace("@", "").length

        // Only the pattern decides the result.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()


    }

    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // Spaces are removed, then exactly ten digits starting with 0 pass: "0 123 456 789"
        // becomes "0123456789" and passes, while a number with a + prefix fails.
        val phone = phoneNumber.trim { it <= ' ' }.replace(Regex(" "), "")
        val regex = "[0]{1}[0-9]{9}"
        return phone.matches(Regex(regex))
    }

    /**
     * Description: kiểm tra file có đúng định dạng cho phép không
     */
    fun isValidateFile(fileName: String): Boolean {
        val listExtension =
            "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf;rtf;xmind;mmap;zip;7z;rar;png;jpg;jpeg;gif;html;htm;dwg;dwf;edb;e2k;mp3;m4a;aac;amr;mp4;mov"
        // A name without an extension yields "", which is not in the list, so it fails.
        val extension: String = getExtensionFile(fileName)

        // The check is a case-insensitive match against each listed extension, so "PDF" passes.
        return listExtension.split(";").any { it.equals(extension, true) }
    }

    fun loginWithTenant(
        context: Context,
        loginResponse: LoginResponse,
        iCallBackRelogin: ICallBackRelogin? = null
    ) {
        try {
            // A missing token, MISAID or cached TENANT_ID throws at its !!, which the handler
            // catches, so no request is sent.
            val data = RequestTenantLogin(
                token = loginResponse.data?.accessToken?.token!!,
                misaUserID = loginResponse.data?.MISAID!!,
                tenantID = AppPreferences.getString("TENANT_ID")!!
            )
            val o = ServiceRetrofit.newInstance().loginWithTenant(data)
            // The reply goes to LoginWithTenantObserver on the main thread.
            o.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(LoginWithTenantObserver(context))
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * Description: Tạo file cache dùng để upload
     */
    @Throws(IOException::class)
    fun moveFile(fileUri: File?, context: Context): File {
        // The copy gets a random UUID name in the cache folder so parallel copies never collide.
        val tempFile: File = File(context.cacheDir, UUID.randomUUID().toString())
        try {

            val iStream: InputStream =
                context.contentResolver.openInputStream(Uri.fromFile(fileUri))!!
            val outputStream = FileOutputStream(tempFile)
            // at least one byte, so that read() can reach the end of the stream
            val buffer = ByteArray(min(iStream.available(), 1048576).coerceAtLeast(1))
            while (true) {
                val length = iStream.read(buffer)
                if (length == -1) break
                outputStream.write(buffer, 0, length)
            }
            Log.e("File Size", "Size " + tempFile.length())
            iStream.close()
            outputStream.close()

            Log.e("File Path", "Path " + tempFile.path)
            Log.e("File Size", "Size " + tempFile.length())
        } catch (e: Exception) {
            Log.e("Exception", e.message ?: e.toString())
            // On failure the partial copy is deleted and the cause is rethrown wrapped in
            // IOException.
            tempFile.delete()
            throw IOException(e)
        }
        // The file is returned only when the copy succeeded.
        return tempFile
    }

    @ColorInt
    @Throws(Exception::class)
    fun parseColor(colorString: String?): Int {
        // Blank input picks a random avatar color.
        if (isNullOrEmpty(colorString)) {
            return getRandomColor(TMSApplication.mInstance)
        }
        try {
            if (colorString!!.startsWith("#")) {
                return Color.parseColor(colorString)
            }

            if (colorString.startsWith("rgba")) {
                // "rgba(r, g, b, a)" loses the "rgba(" prefix and ")" suffix; alpha 0.5 becomes
                // (255 × 0.5).toInt() = 127.
                val rgbValues = colorString.substring(5, colorString.length - 1)
                val values = rgbValues.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                if (values.size == 4) {
                    val r = Integer.parseInt(values[0].trim { it <= ' ' })
                    val g = Integer.parseInt(values[1].trim { it <= ' ' })
                    val b = Integer.parseInt(values[2].trim { it <= ' ' })
                    val a = java.lang.Float.parseFloat(values[3].trim { it <= ' ' })

                    if (r in 0..255 && g >= 0 && g <= 255 && b >= 0 && b <= 255 && a >= 0 && a <= 1) {
                        return Color.argb((255 * a).toInt(), r, g, b)
                    }
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

        // Any other format, out-of-range value or parse error gives a fixed fallback color.
        return Color.parseColor("#757575")
    }

    fun processCallBackupService() {
        try {
            // Each queued service is told the relogin succeeded, then the queue is emptied.
            if (TMSApplication.mInstance?.listBackupService?.isNotEmpty() == true) {
                for (item in TMSApplication.mInstance?.listBackupService ?: mutableListOf()) {
                    item.callBackService?.onSuccessRelogin()
                }
            }
            TMSApplication.mInstance?.listBackupService?.clear()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun refreshLayout(activity: Activity) {
        // Restarts the activity with its own intent, finishing the current one either at once or,
        // on Android 11 and later, 2 seconds after the new one is started.
        val intent = activity.intent
        activity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Handler().postDelayed({
                activity.finish()
            }, 2000)
        } else {
            activity.finish()
        }
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        activity.startActivity(intent)
    }

    fun removeSpecialCharacter(commentContent: String): String {
        var str = commentContent

        try {
            // Only <p> and </p> tags are removed.
            val withoutOpenTag = commentContent.replace("<p>".toRegex(), "")
            str = withoutOpenTag.replace("</p>".toRegex(), "")
        } catch (ex: Exception) {
            handleException(ex)
        }

        return str
    }

    fun removeTimeForcalendar(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    fun removeVietnameseSign(str: String): String {
        try {
            if (!isNullOrEmpty(str)) {
                // NFD splits letters from their accent marks, which the pattern then removes; Đ
                // and đ do not decompose, so they are replaced separately, and "Đồng" becomes
                // "Dong".
                var temp = Normalizer.normalize(str, Normalizer.Form.NFD)
                val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
                temp = pattern.matcher(temp).replaceAll("")
                temp = temp.replace("Đ", "D")
                temp = temp.replace("đ", "d")
                return temp
            } else {
                return ""
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
            return ""
        }
    }

    fun replaceHtml(text: String): String {
        // Strips common tags and entities only to decide which path to take below.
        val msg = text.replace("&nbsp;", "")
                .replace("</br>", "\n")
                .replace("<br>", "\n")
                .replace("<ol>", "")
                .replace("<li>", "")
                .replace("</ol>", "")
                .replace("</li>", "\n")
                .replace("<strong>", "")
                .replace("</strong>", "")
                .replace("&quot;", "''")
                .replace("&amp;", "&")
                .replace("&#39;", "'")
                .replace("<s>", "")
                .replace("</s>", "")
                .replace("<ul>", "")
                .replace("<u>", "")
                .replace("</u>", "")
                .replace("<em>", "")
                .replace("</em>", "")
                .replace("</ul>", "")
                .replace("<a[^>]*>(.*?)</a>", "")
                .trim { it <= ' ' }
        // Text still holding style or href goes through Jsoup: paragraph starts and </br> become a
        // "///" marker that survives html2text and is turned back into newlines.
        if (msg.contains("style") || msg.contains("href")) {
            var msgReplaced = text.replace("<p>", "///")
                    .replace("</p>", "")
                    .replace("</br>", "///")
                    .replace("<br>", "")
            // Paragraphs that contain spans get an extra break before them and after their closing
            // span before conversion.
            if (msgReplaced.contains("<p") && msgReplaced.contains("</span>")) {
                msgReplaced = msgReplaced.replace("</span>".toRegex(), "</span></p></br>")
                        .replace("<p".toRegex(), "<br><p")
                        .replace("</br>", "///")
                        .replace("<br>", "")
                        .trim { it <= ' ' }
            }
            return html2text(msgReplaced)
                    .trim { it <= ' ' }
                    .replace("///", "\n")
                    .replace("\n ", "\n")
                    .trim { it <= ' ' }

        } else {
            // Otherwise tags become newlines directly: "<p>a</p><p>b</p>" becomes "\na\nb", and
            // trim gives "a\nb".
            return text.replace("<p>", "\n")
                    .replace("</p>", "")
                    .trim { it <= ' ' }
                    .replace("</br>", "\n")
                    .replace("<br>", "\n")

        }
    }

    fun resetReLoginState() {
        try {
            // Posts to the main looper, so the flags are reset there 250 ms later whatever thread
            // calls this.
            Handler(Looper.getMainLooper()).postDelayed({
                TMSApplication.mInstance?.isReloginServiceOverviewProject = false
                TMSApplication.mInstance?.isReloginServiceFeedMember = false
                TMSApplication.mInstance?.isRefreshAllDataSuccess = false
            }, 250)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Thiết lập của của một ngày về lúc kết thúc ngày
     */
    fun resetTimeInDayToEnd(time: Calendar) {
        // Sets 23:59:59.999 of the same day.
        time.set(Calendar.HOUR_OF_DAY, time.getActualMaximum(Calendar.HOUR_OF_DAY))
        time.set(Calendar.MINUTE, time.getActualMaximum(Calendar.MINUTE))
        time.set(Calendar.SECOND, time.getActualMaximum(Calendar.SECOND))
        time.set(Calendar.MILLISECOND, time.getActualMaximum(Calendar.MILLISECOND))
    }

    /**
     * Thiết lập của của một ngày về lúc bắt đầu ngày
     */
    fun resetTimeInDayToStart(time: Calendar) {
        // Sets 00:00:00.000 of the same day.
        time.set(Calendar.HOUR_OF_DAY, time.getActualMinimum(Calendar.HOUR_OF_DAY))
        time.set(Calendar.MINUTE, time.getActualMinimum(Calendar.MINUTE))
        time.set(Calendar.SECOND, time.getActualMinimum(Calendar.SECOND))
        time.set(Calendar.MILLISECOND, time.getActualMinimum(Calendar.MILLISECOND))
    }

    fun setCurrentLanguage() {
        try {
            // Runs only when no language is cached; a device language other than en, vi or de
            // leaves it unset, so getCacheLanguage keeps returning "en".
            if (CacheLanguage.getString("CACHE_LANGUAGE") == null) {
                if (getCurrentLanguage()?.contains("en") == true) {
                    CacheLanguage.setString("CACHE_LANGUAGE", "en")
                } else if (getCurrentLanguage()?.contains("vi") == true) {
                    CacheLanguage.setString("CACHE_LANGUAGE", "vi")
                } else if (getCurrentLanguage()?.contains("de") == true) {
                    CacheLanguage.setString("CACHE_LANGUAGE", "de")
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    fun setFirebaseCurrentScreen(activity: Activity, mClass: Class<*>) {
        try {
            // Maps known screens to analytics names; any other class returns before logging.
            val screenName: String = when (mClass) {
                OverviewFragment::class.java -> "Tổng quan"
                TaskFragment::class.java -> "Việc của tôi"
                ProjectReportFragment::class.java -> "Báo cáo dự án"
                UserInProjectFragment::class.java -> "Thông tin dự án"
                DocumentListFragment::class.java -> "Xem dự án dạng bảng"
                ListFragment::class.java -> "Xem dự án dạng danh sách"
                CalendarFragment::class.java -> "Xem dự án dạng danh lịch"
                DocumentFragment::class.java -> "Tài liệu dự án"
                MemberInDepartmentFragment::class.java -> "Thông tin phòng ban"
                AddProjectBottomSheet::class.java -> "Thêm dự án"
                AddDepartmentBottomSheetFragment::class.java -> "Thêm phòng ban"
                SearchResultFragment::class.java, QuickSearchFragment::class.java -> "Tìm kiếm"
                DialogAddTask::class.java -> "Thêm công việc"
                TaskDetailFragment::class.java -> "Chi tiết công việc"
                else -> return

            }
            FirebaseAnalytics.getInstance(TMSApplication.mInstance!!).setCurrentScreen(activity, mClass.simpleName, screenName)
        } catch (ex: Exception) {
            handleException(ex)
        }

    }

    fun setFocusDelay(context: Context, textView: EditText) {
        // Waits 150 ms, then makes the field focusable, focuses it and asks for the keyboard.
        Handler().postDelayed({
            textView.let { editText ->
                editText.isFocusable = true
                editText.isFocusableInTouchMode = true
                editText.requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, 0)
            }
        }, 150)
    }

    fun setFocusNoDelay(context: Context, textView: EditText) {
        // Same steps posted to the field's message queue instead of a fixed delay.
        textView.post {
            textView.isFocusable = true
            textView.isFocusableInTouchMode = true
            textView.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun setFullStatusBar(activity: Activity) {
        try {
            // Lays content out behind the status bar, clears the translucent flag and makes the
            // bar transparent.
            activity.window.decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setWindowFlag(activity, false)
            activity.window.statusBarColor = Color.TRANSPARENT
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun setFullStatusBarLight(activity: Activity){
        setWindowFlag(activity, false)
        // This first status bar color is overwritten below; the light-status-bar flag gives dark
        // icons.
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.gray_dark)
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.background_v2)
    }

    fun setHeightStatusBar(activity: Activity, view: View?) {
        try {
            val layoutParams = view?.layoutParams
            // Sets the height on the existing params without requesting layout; a null view is
            // ignored.
            layoutParams?.height = getHeightStatusBar(activity)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    fun setLocale(lang: String?, resources: Resources) {
        try {
            // Updates the given Resources' configuration in place; a null lang throws into the
            // handler.
            val myLocale = Locale(lang)
            val res = resources
            val dm = res.displayMetrics
            val conf = res.configuration
            conf.locale = myLocale
            res.updateConfiguration(conf, dm)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    fun setSelection(textView: EditText) {
        // Posted so the cursor moves after pending text changes are applied.
        textView.post {
            val text: String = textView.text.toString()
            textView.setSelection(text.length)
        }
    }

    fun setSelectionNoDelay(textView: EditText) {
        val str = textView.text.toString()
        // Blank text leaves the cursor where it is.
        if (!isNullOrEmpty(str)) {
            textView.setSelection(str.length)
        }
    }

    /**
     * tintColor
     * @param context: Tên Activity tương ứng
     * @param imageView đối tượng ImageView
     * @param color Tham chiếu tới giá trị màu R.color.**
     */
    fun setTintColor(context: Context, imageView: ImageView, color: Int) {
        // MULTIPLY tints by multiplying the image's colors with the given color.
        imageView.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Hàm để thêm màu vào vector drawable
     */
    fun setTintColorVector(context: Context, imageView: ImageView, color: Int) {
        // SRC_IN replaces the image's colors with the given color, keeping its shape and alpha.
        imageView.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Enable translucent status bar.
     *
     * @param on Whether to enable translucent status bar or not.
     */
    fun setWindowFlag(activity: Activity, on: Boolean) {
        try {
            val win = activity.window
            val winParams = win.attributes
            // Adds or clears only the translucent status flag; the attributes are reassigned so
            // the window applies the change.
            if (on) {
                winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            } else {
                winParams.flags = winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            }
            activity.window.attributes = winParams

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Dùng để tạo animation khi nhập sai.
     *
     * @return TranslateAnimation tạo.
     */
    fun shakeError(): TranslateAnimation {
        // A 10 px horizontal shift repeated by CycleInterpolator(7) gives seven back-and-forth
        // cycles in 500 ms.
        val shakeAnimation = TranslateAnimation(0f, 10f, 0f, 0f)
        shakeAnimation.duration = 500
        shakeAnimation.interpolator = CycleInterpolator(7f)
        return shakeAnimation
    }

    /**
     * showChooseFile
     * mở 1 dialog, cho phép người dùng chọn tập tin với tên là Choose file
     * @param activity: Tên Activity tương ứng
     */
    fun showChooseFile(activity: BaseActivity<*>) {
        // 100 equals CHOOSE_FILE_CODE; no storage permission is asked for here, unlike the
        // fragment overload.
        val openDialogId = 100
        val intent = MISACommon.createIntentChooseFile()
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "Choose File"), openDialogId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * showChooseFileDialog
     * hiển thị dialog chọn file
     * @param context: Tên Activity tương ứng
     * @param consumer: xử lý kết quả
     */
    fun showChooseFileDialog(context: Context, consumer: ((File, Uri) -> Unit)?) {

        // Single file selection starting at the external storage root, with no extension filter.
        val properties = DialogProperties()
        properties.selection_mode = DialogConfigs.SINGLE_MODE
        properties.selection_type = DialogConfigs.FILE_SELECT
        properties.root = File(Environment.getExternalStorageDirectory().toString())
        properties.error_dir = File(Environment.getExternalStorageDirectory().toString())
        properties.offset = File(Environment.getExternalStorageDirectory().toString())
        properties.extensions = null
        val dialog = FilePickerDialog(context, properties)
        dialog.setTitle(context.getString(R.string.select_attachment))
        dialog.setDialogSelectionListener({ files ->
            if (files == null || files.isEmpty() || files.size != 1) return@setDialogSelectionListener

            try {
                // Anything other than exactly one selection has already been ignored by the check
                // above.
                val realPath = files!![0]
                var file = File(realPath)
                //lấy file từ path
                var uri: Uri? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // A FileProvider URI is built first; if EmptyUtils reports the file as empty,
                    // a URI parsed from the raw path is used and the file is rebuilt from it.
                    uri = getUriFromFileProvider(context as Activity, file)
                    if (EmptyUtils.isEmpty(file)) {
                        uri = realPath.toUri()
                        file = File(uri!!.path)
                    }

                } else {
                    uri = realPath.toUri()
                    file = File(uri!!.path)
                }

                // If the path lies outside the provider's configured folders, getUriForFile throws
                // into the handler and consumer is not called.
                if (consumer != null) {
                    consumer(file, uri!!)
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        })
        dialog.show()

    }

    /**
     * showChooseImage
     * tạo một intent để hiển thị dialog mở họp thoại chọn ảnh trong hệ thống
     */
    fun showChooseImage(activity: BaseActivity<*>) {
        // Opens a chooser for images with request code 200, equal to CHOOSE_IMAGE_CODE.
        val intent = Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "Choose Image"), 200)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * showKeyboardWithEditText
     * hiển thị bàn phím và focus vào 1 EditText
     * @param editText EditText để focus đến
     */
    fun showKeyboardWithEditText(editText: EditText) {
        try {
            editText.requestFocus()
            // A synthetic press and release at the field's top-left point make it behave as if
            // tapped, which brings up the keyboard; the cursor is then placed at the end.
            editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
            editText.setSelection(editText.length())

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * showProgressDialog
     * hiển thị màn hình chờ và không cho phép thao tác khi đang load dữ liệu
     * @param activity:  màn hình chứa Dialog
     */
    fun showProgressDialog(activity: Activity): CustomProgressDialog {
        // Returns a new CustomProgressDialog built with an empty message and the given flags.
        return CustomProgressDialog(activity, "", true, false, null)
    }

    /**
     * showToastError
     * Hiển thị thông tin dạng Toast
     * @param context:
     * @param message: tin nhắn cần hiển thị
     * @param durationToast: thời gian hiển thị của toast
     *
     */
    fun showToastError(context: Context, message: String?, durationToast: Int = 0): MisaToast? {
        // A missing message shows nothing.
        if (message == null) return null
        try {
            // Only an AppCompatActivity context shows the toast; other contexts show nothing, and
            // the return value is always null.
            val activity = context as? AppCompatActivity
            activity?.runOnUiThread {
                showToastErrorOnUiThread(context, message, durationToast)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        return null
    }

    /**
     * showTooltipNPS
     * Hiển thị tooltip NPS, tự đóng sau 5 giây
     * @param context:
     * @param view: view neo tooltip
     * @param message: tin nhắn cần hiển thị
     * @param gravity: vị trí hiển thị
     * @param animation: có dùng hiệu ứng hay không (mặc định là có)
     *
     */
    fun showTooltipNPS(context: Context, view: View?, message: String?, gravity: Int, vararg animation: Boolean) {
        try {
            // The tooltip is modal and closes on any touch inside or outside it.
            val simpleTooltip = SimpleTooltip.Builder(context)
                    .anchorView(view)
                    .gravity(gravity)
                    .arrowWidth(MISACommon.convertDpToPixcel(15, context).toFloat())
                    .arrowHeight(MISACommon.convertDpToPixcel(7, context).toFloat())
                    .arrowColor(context.resources.getColor(R.color.bg_tooltip_nps))
                    .contentView(R.layout.view_tooltip_custom_nps, R.id.tv_nps_tooltip_cus)
                    .modal(true)
                    .animated(if (animation.isNotEmpty()) animation[0] else true)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(true)
                    .focusable(true)
                    .build()
            val tv = simpleTooltip.findViewById<TextView>(R.id.tv_nps_tooltip_cus)
            tv.text = message
            simpleTooltip.show()
            // dismiss is called after 5 seconds whether or not a touch already closed the tooltip.
            Handler().postDelayed({ showTooltipNPSDismiss(simpleTooltip) }, 5000)

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun slideDown(view: View, duration: Int = TIME_DELAY_300) {
        // Moves the view back to its resting place and fades it in; the duration is in
        // milliseconds.
        view.animate().translationY(0f).alpha(1f).setListener(SlideDownListener(view)).duration = duration.toLong()
    }

    fun slideUp(view: View, duration: Int = TIME_DELAY_300) {
        // Moves the view down by its own height while fading it out.
        view.animate().translationY(view.height.toFloat()).alpha(0f).setListener(SlideUpListener(view)).duration = duration.toLong()
    }

    /**
     * startCamera
     * mở camera cho phép chụp ảnh
     * @param activity: Tên Activity tương ứng
     * @param fileName: tên file muốn lưu lại
     */
    fun startCamera(activity: BaseActivity<*>, fileName: String): Uri? {
        // Asks for CAMERA through BaseActivity and hands the result to OpenCameraLambda; the
        // return value is always null.
        activity.requestPermissions(OpenCameraLambda(activity), Manifest.permission.CAMERA)
        return null
    }

    fun stripAcents(s: String?): String? {
        var s = s
        if (s == null) {
            return null
        }
        try {
            // Same steps as removeVietnameseSign, except that null input or a failure returns
            // null.
            s = Normalizer.normalize(s, Normalizer.Form.NFD)
            s = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(s).replaceAll("")
            s = s.replace(("Đ").toRegex(), "D")
            s = s.replace(("đ").toRegex(), "d")
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
            return null
        }

        return s
    }

    /**
     * Ẩn bàn phím mềm khi user chạm vào màn hình
     *
     * @param activity activity cần setting
     */
    @SuppressLint("ClickableViewAccessibility")
    fun unHideSoftKeyboardWhenTouchOut(activity: Activity, view: View, action: (() -> Unit)?) {
        try {

            // Unlike hideSoftKeyboard, this acts only on ACTION_DOWN and does not clear focus;
            // EditTexts are skipped and every descendant is visited.
            if (view !is EditText) {
                view.setOnTouchListener { v, event ->
                    val result = unHideSoftKeyboardOnTouch(action, v, event)
                    result
                }
            }
            if (view is ViewGroup) {
                val size = view.childCount
                for (i in 0 until size) {
                    val innerView = view.getChildAt(i)
                    unHideSoftKeyboardWhenTouchOut(activity, innerView, action)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Fix SwipeToRefresh not show for NestedScrollView.
     *
     * @param nestedScrollView Tên NestedScrollView cần fix.
     * @param refreshLayout Tên SwipeRefreshLayout cần fix.
     * @return Đối tượng NestedScrollViewSwipeToRefresh đã được tạo.
     */
    fun fixSwipeToRefresh(nestedScrollView: NestedScrollView, refreshLayout: SwipeRefreshLayout): NestedScrollViewSwipeToRefresh {
        val result = NestedScrollViewSwipeToRefresh(refreshLayout)
        // setOnScrollChangeListener replaces any scroll listener already on the NestedScrollView.
        nestedScrollView.setOnScrollChangeListener(result)
        return result
    }

    fun getLinkAvatar(empID: String?, user: User): String {
        // Fills the four placeholders with tenant ID (empty when null), tenant code, empID and
        // today's date as yyyyMMdd, so the link text changes each day.
        val linkUrl = MISACommon.getUrlCdn() + "APIS/PlatformAPI/api/Avatar/%s/%s.jpg?avatarID=%s&height=100&width=100&v=%s"
        var tenantID = user.tenantID
        if (tenantID == null) tenantID = ""
        return String.format(linkUrl, tenantID, user.tenantCode, empID, DateTimeUtil.convertDateToString(DateTime.now().toDate(), "yyyyMMdd"))
    }

    fun handleException(e: Exception) {
        try {
            // Prints the stack trace and logs the message, when there is one, under the tag
            // "Error".
            e.printStackTrace()
            val message = e.message
            if (message != null) {
                Log.e("Error", message)
            }
        } catch (exception: Exception) {
            val message = exception.message
            if (message != null) {
                Log.e("Error Exception", message)
            }
        }

    }

    /**
     * startCamera
     * mở camera cho phép chụp ảnh
     * @param fragment: Tên fragment tương ứng
     * @param fileName: tên file muốn lưu lại
     */
    fun startCamera(fragment: Fragment, fileName: String?) {
        // Does nothing when the fragment's activity is not a BaseActivity.
        if (fragment.activity is BaseActivity<*>) {
            val activity: BaseActivity<*> = fragment.activity as BaseActivity<*>
            activity.requestPermissions(CaptureImageToFileLambda(fragment, fileName), Manifest.permission.CAMERA)

        }
    }

    fun <V> handleError(throwable: Throwable) {
        try {
            // Only a 401 triggers relogin; every other error is dropped silently.
            if (throwable is HttpException && throwable.code() == 401) {
                LoginModel().reLogin(TMSApplication.mInstance, {
                })
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    /**
     * Xin quyền truy cập bộ nhớ trước khi chọn file.
     */
    @SuppressLint("CheckResult")
    fun showChooseFile(fragment: Fragment) {
        val rxPermission = RxPermissions(fragment)
        // requestEachCombined emits one Permission that is granted only when both storage
        // permissions are; the subscription is not kept.
        rxPermission.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe { permission -> fragment.showChooseFileIntent(permission) }

    }

    /**
     * captureImage
     * mở camera cho phép chụp ảnh
     * @param activity: Tên activity tương ứng
     * @param fileUri: tên file muốn lưu lại
     */
    fun captureImage(activity: Activity, fileUri: File?) {
        try {
            val cameraIntent = Intent(MediaStore
                    .ACTION_IMAGE_CAPTURE)
            cameraIntent.putExtra("android.intent.extra.screenOrientation", 1)

            if (fileUri != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFileProvider(activity, fileUri))
            }
            // Grants the camera app write access to the output URI.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startActivityForResult(cameraIntent, 300)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    fun hideSoftKeyboard(activity: Activity) {
        try {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // With no focused view the token is null; focus is then cleared so the cursor
            // disappears.
            imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
            activity.currentFocus?.clearFocus()

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    fun checkPerViewCustomFieldInTask(
        project: Project?,
        customField: CustomField,
        taskDetail: TaskDetailEntity?,
        projectCustomField: List<CustomFieldFilter?>?,
    ): Boolean {
        // Same order of checks as the other overload, but task fields come from TaskDetailEntity
        // and field settings from projectCustomField.
        if (checkFullPermission(taskDetail?.projectID)) return true
        val permissionItemEntity = TMSApplication.permissionItemEntity
        // Permission on all public projects, with no override on this private project
        if (permissionItemEntity?.permissionDetails?.firstOrNull { it?.subSystemCode == "Project" && it.areaID == 0 && it.isPrivateProject == false }?.listPermission?.isNotEmpty() == true && TMSApplication.permissionItemEntity?.permissionDetails?.firstOrNull { it?.subSystemCode == "Project" && it.areaID == taskDetail?.projectID && it.isPrivateProject == true }?.listPermission.isNullOrEmpty()) {
            return true
        }
        val cacheUser = AppPreferences.getCacheUser()
        when {
            // Only the first Project entry whose area is 0 or the task's project is read.
            TMSApplication.permissionItemEntity?.permissionDetails?.filter { it?.subSystemCode == "Project" }?.firstOrNull { it?.areaID == 0 || it?.areaID == taskDetail?.projectID }?.listPermission?.contains(
                    ProjectPermissionEnum.EditProject.name) == true -> {
                return true
            }
            hasDepartmentPermissionV2(project?.departmentID, arrayOf(DepartmentPermissionEnum.FullPermissonAllProjectInDepartment)) -> {
                return true
            }

        }
        projectCustomField?.forEach {
            if (it?.customFieldID == customField.customFieldID) {

                if (it?.permissionViewUser?.isNotEmpty() == true) {
                    val listContributionUserToken = object : TypeToken<ArrayList<User>>() {}.type
                    val listViewer: ArrayList<User>? = convertJsonToList(it.permissionViewUser!!, listContributionUserToken)
                    if (listViewer?.any { viewer -> viewer.userID == cacheUser.userID } == true) return true
                }

                if (it?.permissionsView?.contains(EPermissionCustomField.VIEW_MEMBER.value.toString()) == true) return true
                if (it?.permissionsView?.contains(EPermissionCustomField.ASSIGNER_OR_OWNER.value.toString()) == true && (cacheUser.userID == taskDetail?.ownerID || cacheUser.userID == taskDetail?.assignerID)) return true
                if (it?.permissionsView?.contains(EPermissionCustomField.IMPLEMENTER.value.toString()) == true && cacheUser.userID == taskDetail?.assigneeID) return true
                if (it?.permissionsView?.contains(EPermissionCustomField.PEOPLE_INVOLVED.value.toString()) == true && taskDetail?.peopleRelate?.any { peopleRelate -> peopleRelate?.userID == cacheUser.userID } == true) return true
                // Approvals is JSON text; only the first user of the first approval whose status
                // is not 3 counts, and an empty string makes convertJsonToList log an error and
                // return null.
                if (it?.permissionsView?.contains(EPermissionCustomField.APPROVER.value.toString()) == true && convertJsonToList<TaskApproval>(taskDetail?.Approvals ?: "", object : TypeToken<List<TaskApproval>>() {}.type)?.firstOrNull { it.status != 3 }?.detailTaskApprovalUsers?.firstOrNull()?.userID == cacheUser.userID) return true
                // An empty view-role string refuses at once.
                if (it?.permissionsView?.length == 0) return false

            }
        }
        return false
    }

    private fun getCurrentLanguage(): String? {
        // First entry of the device's preferred locale list.
        return LocaleList.getDefault()[0].language
    }

    /**
     * Maps each known base URL to its own CDN host with a trailing slash, which callers rely on
     * when appending "APIS/..."; any other base URL uses the platform default host.
     */
    private fun getUrlCdn() = when (ServiceRetrofit.baseUrl) {
        "https://test-demo.app.example" -> "https://cdn-demo.app.example/"
        "https://test.app.example" -> "https://cdn-test.app.example/"
        "https://test-company.app.example" -> "https://cdn-test-company.app.example/"
        "https://company.app.example" -> "https://cdn-company.app.example/"
        else -> "https://cdn-platform.app.example/"
    }

    /**
     * TODAY, TOMORROW and YESTERDAY ranges start at T17:00:00.000Z; every other type starts at
     * T00:00:00.000Z.
     */
    private fun houseStartDate(type : String) : String = when (type) {
        EDueDate.TOMORROW.name, EDueDate.YESTERDAY.name,
        EDueDate.TODAY.name -> "T17:00:00.000Z"
        else -> "T00:00:00.000Z"
    }

    private fun typeFileMicrosoft(type : String) : String = when (type) {
        "doc", "dot" -> "application/msword"
        "mdb" -> "application/vnd.ms-access"
        "pdf" -> "application/pdf"
        "pot", "ppa", "pps", "ppt" -> "application/vnd.ms-powerpoint"
        "xla", "xls", "xlt" -> "application/vnd.ms-excel"
        "docm" -> "application/vnd.ms-word.document.macroEnabled.12"
        "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        "dotm" -> "application/vnd.ms-word.template.macroEnabled.12"
        "dotx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.template"
        "potm" -> "application/vnd.ms-powerpoint.template.macroEnabled.12"
        "potx" -> "application/vnd.openxmlformats-officedocument.presentationml.template"
        "ppam" -> "application/vnd.ms-powerpoint.addin.macroEnabled.12"
        "ppsm" -> "application/vnd.ms-powerpoint.slideshow.macroEnabled.12"
        "ppsx" -> "application/vnd.openxmlformats-officedocument.presentationml.slideshow"
        "pptm" -> "application/vnd.ms-powerpoint.presentation.macroEnabled.12"
        "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        "xlam" -> "application/vnd.ms-excel.addin.macroEnabled.12"
        "xlsb" -> "application/vnd.ms-excel.sheet.binary.macroEnabled.12"
        "xlsm" -> "application/vnd.ms-excel.sheet.macroEnabled.12"
        "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        "xltm" -> "application/vnd.ms-excel.template.macroEnabled.12"
        "xltx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.template"
        else -> "application/*"
    }

    fun getCacheLanguage(): String? {
        // Returns "en" when no language is cached.
        return CacheLanguage.getString("CACHE_LANGUAGE", "en")
    }

    fun getImageNamePng(): String {
        // A random UUID name with the literal ".JPEG" suffix, the same text as IMAGE_PNG.
        return UUID.randomUUID().toString() + ".JPEG"
    }

    fun getImageUrlPng(): File {
        // Creates a new empty file with a unique name in the cache folder on each call; an
        // IOException from File.createTempFile reaches the caller.
        return File.createTempFile(
            "temp", ".jpg",
            TMSApplication.mInstance.cacheDir
        )
    }

    fun getLinkImage(fileName: String?): String {
        // Requests a 100×100 image of fileName for the cached user's tenant; a null fileName is
        // sent as "null".
        return getUrlCdn() + "APIS/TaskAPI/api/image?tenantCode=" + AppPreferences.cacheUser.tenantCode + "&storageType=50&fileName=" + fileName + "&isScale=false&temp=false&width=100&height=100"
    }

    fun getLinkImageFull(fileName: String?): String {
        // Same link without size or scaling arguments.
        return getUrlCdn() + "APIS/TaskAPI/api/image?tenantCode=" + AppPreferences.cacheUser.tenantCode + "&storageType=50&fileName=" + fileName
    }

    /**
     * Kiểm tra file tồn tại ko
     */
    fun isFileExist(file: File?): Boolean {
        // True only for an existing regular file, not a folder.
        return file != null && file.exists() && !file.isDirectory
    }

    fun showChooseImage(fragment: Fragment) {
    }
}
