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

object MISACommon {
    lateinit var filter: ByteArray

    const val IMAGE_PNG = ".JPEG"
    const val CHOOSE_FILE_CODE = 100
    const val CHOOSE_IMAGE_CODE = 200
    const val TAKE_IMAGE_CODE = 300
    const val USER_ID = "USER_ID_TEST"
    const val USER_FULL_NAME = "USER_FULL_NAME_TEST"
    const val TENNART_CODE = "TENNART_CODE"
    private const val TIME_DELAY_300 = 300
    const val VERSION_NAME = "1.0"

    var memberAvatarColor = HashMap<String, Int>()

    var uri: Uri? = null
    private var dirPath: String? = null

    fun Fragment.showChooseFileIntent(permission: Permission) {
        // A denied permission does nothing; failures starting the chooser are printed and ignored.
        if (permission.granted) {
            val intent = createIntentChooseFile()
            try {
                startActivityForResult(
                    Intent.createChooser(intent, "Choose File"),
                    CHOOSE_FILE_CODE
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun Context.showChooseFileResult(
        onSelected: ((fileName: File, uri: Uri) -> Unit)? = null,
        files: Array<String>
    ) {
        val fileModel = FileModel()
        // Only the first path is used; an empty array throws here.
        val uri = Uri.fromFile(File(files[0]))
        uri?.let { uri ->
            val file: File? = try {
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

    fun Activity.hideKeyboardOnTouch(onTouch: (() -> Unit)? = null) {
        window.decorView.setOnTouchListener { _, event ->
            hideSoftKeyboard()
            onTouch?.invoke()
            // Returning false leaves the touch unconsumed, so normal touch handling still runs.
            false
        }
    }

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
        // Deferred with post so focus and the keyboard request run after the current message. The
        // flag 1 is InputMethodManager.SHOW_IMPLICIT.
        post {
            requestFocus()
            val backSpaceView = context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as? InputMethodManager
            if (backSpaceView != null) {
                backSpaceView.showSoftInput(this@requestFocusDelayed, 1)
                this@requestFocusDelayed.setSelection()
            }
        }
    }

    fun enableViewSafely(view: View) {
        try {
            view.isEnabled = true
        } catch (ex: Exception) {
            ex.handleException("MISACommon  run")
        }
    }

    private fun checkShowStopUpdateApp(
        mRemoteConfig: FirebaseRemoteConfig,
        mActivity: AppCompatActivity,
        task: Task<Void>
    ) {
        try {
            // The dialog appears only when the fetch task is complete and the config holds at
            // least one key. Any exception is reported and no dialog is shown.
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
     * Builds the date part of a filter expression as JSON-like array fragments. A null filter or
     * no date ranges gives "". A missing start or end date becomes "", so only the time suffix
     * remains.
     */
    private fun filterCreateDateAndStartDate(filterObject: CacheFilterProjectEntity?): String {
        var createDate =
            if (filterObject?.createDate != null) {
                // Only the date before "T" is kept; the time comes from houseStartDate for the
                // lower bound and is fixed at T17:00:00.000Z for the upper bound.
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
        // With both ranges set, createDate ends in ",\"AND\"," so it joins straight onto
        // startDate. With only one set, that range is rebuilt to start with ",\"AND\"," and end
        // with the closing "\"]".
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
        // The created-date part always comes before the start-date part.
        return createDate.plus(startDate)
    }

    fun EditText.requestFocusNow(context: Context) {
        requestFocus()
        val backSpaceView = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as? InputMethodManager
        if (backSpaceView != null) {
            backSpaceView.showSoftInput(this@requestFocusNow, 1)
            this@requestFocusNow.setSelection()
        }
    }

    fun EditText.setSelectionDeferred() {
        this@setSelectionDeferred.setSelectionNoDelay()
    }

    fun animateExpanding(view: View, distance: Int, isExpand: Boolean) {
        val duration = 400L
        view.animate().setDuration(duration).setUpdateListener { animation ->
            var temp = animation.animatedValue as Float
            if (isExpand) {
                view.visibility = View.VISIBLE
            } else {
                temp = 1 - temp
            }
            val layoutParams = view.layoutParams
            val newHeight = (temp * distance).roundToInt()
            // At zero height the view is hidden, but its height stays at least 1.
            if (newHeight <= 0) {
                view.visibility = View.INVISIBLE
            }
            layoutParams.height = newHeight.coerceAtLeast(1)
            view.layoutParams = layoutParams
        }.start()
    }
}
