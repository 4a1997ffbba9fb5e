package vn.com.cyretro.tms.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.angads25.filepicker.model.DialogConfigs
import com.github.angads25.filepicker.model.DialogProperties
import com.github.angads25.filepicker.view.FilePickerDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.text.Normalizer
import java.util.regex.Pattern
import org.joda.time.DateTime
import retrofit2.HttpException
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.customview.CustomProgressDialog
import vn.com.cyretro.tms.customview.MisaToast
import vn.com.cyretro.tms.customview.recyclerviews.NestedScrollViewSwipeToRefresh
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.utils.DateTimeUtil

object MISACommon {

    /**
     * tintColor
     * @param context: Tên Activity tương ứng
     * @param imageView đối tượng ImageView
     * @param color Tham chiếu tới giá trị màu R.color.**
     */
    fun setTintColor(context: Context, imageView: ImageView, color: Int) {
        // MULTIPLY keeps the image's own shading and darkens it with the colour.
        imageView.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Hàm để thêm màu vào vector drawable
     */
    fun setTintColorVector(context: Context, imageView: ImageView, color: Int) {
        // SRC_IN replaces every visible pixel with the colour and keeps only the alpha shape,
        // which suits single-colour vector icons.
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
            if (on) {
                // OR sets the translucent-status bit and leaves the other flags untouched.
                winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            } else {
                // AND with the inverted mask clears only the translucent-status bit.
                winParams.flags = winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            }
            // The attributes must be assigned back to the window for the changed flags to take
            // effect.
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
    fun shakeError(): TranslateAnimation? {
        // Moves 0 to 10 px along X. CycleInterpolator(7) repeats this seven times within the 500
        // ms, about 71 ms per shake.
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
        // Request code 100 is what onActivityResult must check for the chosen file.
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

        val properties = DialogProperties()
        properties.selection_mode = DialogConfigs.SINGLE_MODE
        properties.selection_type = DialogConfigs.FILE_SELECT
        properties.root = File(Environment.getExternalStorageDirectory().toString())
        properties.error_dir = File(Environment.getExternalStorageDirectory().toString())
        properties.offset = File(Environment.getExternalStorageDirectory().toString())
        // Null extensions means no type filter, so any file can be picked.
        properties.extensions = null
        val dialog = FilePickerDialog(context, properties)
        dialog.setTitle(context.getString(R.string.select_attachment))
        dialog.setDialogSelectionListener({ files ->
            if (files == null || files.isEmpty() || files.size != 1) return@setDialogSelectionListener

            try {
                val realPath = files!![0]
                var file = File(realPath)
                //lấy file từ path
                var uri: Uri? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uri = getUriFromFileProvider(context as Activity, file)
                    // When EmptyUtils reports the file as empty, the URI is rebuilt from the raw
                    // path and the File is recreated from that URI's path.
                    if (EmptyUtils.isEmpty(file)) {
                        uri = realPath.toUri()
                        file = File(uri!!.path)
                    }

                } else {
                    uri = realPath.toUri()
                    file = File(uri!!.path)
                }

                if (consumer != null) {
                    // uri is always assigned on both branches above before it reaches here.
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
        val intent = Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        try {
            // Request code 200 identifies the image pick in onActivityResult.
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
            // A synthetic tap (down, then up, at 0,0) makes the field react as if the user touched
            // it. Both events carry timestamps taken at call time.
            editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
            // Places the cursor after the last character.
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
        val loadingDialog = CustomProgressDialog(activity, "", true, false, null)
        return loadingDialog
    }

    /**
     * showToastError
     * Hiển thị thông tin dạng Toast
     * @param context:
     * @param message: tin nhắn cần hiển thị
     * @param durationToast: thời gian hiển thị của toast
     *
     */
    fun showToastError(context: Context, message: String, durationToast: Int): MisaToast? {
        try {
            val activity = context as? AppCompatActivity
            // The toast is only shown when the context is an AppCompatActivity. It is posted to
            // the UI thread, so this can be called from a background thread.
            activity?.runOnUiThread {
                showToastErrorOnUiThread(context, message, durationToast)
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        // Always returns null, even when a toast is shown.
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
            // Handler() binds to the calling thread's looper, so this must run on a thread that
            // has one. The tooltip is dismissed 5000 ms after it is shown.
            Handler().postDelayed({ showTooltipNPSDismiss(simpleTooltip) }, 5000)

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun slideDown(view: View, duration: Int) {
        view.animate().translationY(0f).alpha(1f).setListener(SlideDownAnimatorListener(view)).duration = duration.toLong()
    }

    fun slideUp(view: View, duration: Int) {
        // Slides the view down by its own height while fading it out. slideDown reverses this back
        // to position 0 and alpha 1.
        view.animate().translationY(view.height.toFloat()).alpha(0f).setListener(SlideUpAnimatorListener(view)).duration = duration.toLong()
    }

    /**
     * startCamera
     * mở camera cho phép chụp ảnh
     * @param activity: Tên Activity tương ứng
     * @param fileName: tên file muốn lưu lại
     */
    fun startCamera(activity: BaseActivity<*>, fileName: String): Uri? {
        activity.requestPermissions(OpenCameraLambda(activity), Manifest.permission.CAMERA)
        return null
    }

    /**
     * A null input returns null. Any failure during normalisation also returns null instead of a
     * partly stripped string.
     */
    fun stripAcents(s: String?): String? {
        var s = s
        if (s == null) {
            return null
        }
        try {
            s = Normalizer.normalize(s, Normalizer.Form.NFD)
            // NFD splits each accented letter into a base letter plus combining marks, and this
            // pattern deletes the marks. For example, "Việt" becomes "Viet".
            s = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(s).replaceAll("")
            // "Đ" and "đ" have no NFD decomposition, so they survive the step above and are mapped
            // by hand. For example, "Đà Nẵng" becomes "Da Nang".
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

            // EditTexts get no listener, so touching an input does not trigger the hide action.
            // Any touch listener already set on other views is replaced.
            if (view !is EditText) {
                view.setOnTouchListener { v, event ->
                    val result = unHideSoftKeyboardOnTouch(action, v, event)
                    result
                }
            }
            // Recurses through the whole view tree, so it must be called after the layout is
            // inflated. Views added later are not covered.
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
        nestedScrollView.setOnScrollChangeListener(result)
        return result
    }

    fun getLinkAvatar(empID: String?, user: User): String {
        val linkUrl = MISACommon.getUrlCdn() + "APIS/PlatformAPI/api/Avatar/%s/%s.jpg?avatarID=%s&height=100&width=100&v=%s"
        var tenantID = user.tenantID
        if (tenantID == null) tenantID = ""
        // Placeholders are filled in this order: tenantID, tenantCode, empID, then today's date as
        // yyyyMMdd. The "v" value changes each calendar day, so the URL changes daily. Only
        // tenantID is defaulted to an empty string. A null tenantCode or empID is formatted as the
        // text "null".
        val linkAvatar = String.format(linkUrl, tenantID, user.tenantCode, empID, DateTimeUtil.convertDateToString(DateTime.now().toDate(), "yyyyMMdd"))
        return linkAvatar
    }

    /**
     * Only logs the error and never rethrows. A null message is printed as a stack trace only.
     */
    fun handleException(e: Exception) {
        try {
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
        // Nothing happens when the fragment is detached or its activity is not a BaseActivity.
        if (fragment.activity is BaseActivity<*>) {
            val activity: BaseActivity<*> = fragment.activity as BaseActivity<*>
            activity.requestPermissions(CaptureImageToFileLambda(fragment, fileName), Manifest.permission.CAMERA)

        }
    }

    fun <V> handleError(throwable: Throwable) {
        try {
            // Only HTTP 401 triggers a re-login. Every other error is ignored here.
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
        // requestEachCombined emits one result covering both storage permissions. It is observed
        // on the main thread because the result may open a dialog.
        rxPermission.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe { permission -> showChooseFileResult(fragment, permission) }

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
                // Without EXTRA_OUTPUT the camera returns no full-size file. With it, the
                // FileProvider URI plus the write-grant flag below lets the camera app write into
                // that file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFileProvider(activity, fileUri))
            }
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // Request code 300. The caller's onActivityResult must match it, as with 100 for files
            // and 200 for images.
            activity.startActivityForResult(cameraIntent, 300)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    fun hideSoftKeyboard(activity: Activity) {
        try {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // When nothing has focus, the token is null and no keyboard is hidden.
            imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
            // Clearing focus stops the focused field from bringing the keyboard back.
            activity.currentFocus?.clearFocus()

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }
}
