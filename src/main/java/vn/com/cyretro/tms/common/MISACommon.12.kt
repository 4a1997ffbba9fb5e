package vn.com.cyretro.tms.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.ListFragment
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.Normalizer
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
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

object MISACommon {
    lateinit var filter: ByteArray
    var memberAvatarColor: HashMap<String, Int> = HashMap()

    @ColorInt
    @Throws(Exception::class)
    fun parseColor(colorString: String?): Int {
        // Null or empty input gets a random color rather than the gray fallback.
        if (isNullOrEmpty(colorString)) {
            return getRandomColor(TMSApplication.mInstance)
        }
        try {
            if (colorString!!.startsWith("#")) {
                return Color.parseColor(colorString)
            }

            if (colorString.startsWith("rgba")) {
                // Strips the leading "rgba(" and the trailing ")", so "rgba(10, 20, 30, 0.5)"
                // leaves "10, 20, 30, 0.5", which gives alpha (255 * 0.5).toInt() = 127.
                val rgbValues = colorString.substring(5, colorString.length - 1)
                val values = rgbValues.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                if (values.size == 4) {
                    val r = Integer.parseInt(values[0].trim { it <= ' ' })
                    val g = Integer.parseInt(values[1].trim { it <= ' ' })
                    val b = Integer.parseInt(values[2].trim { it <= ' ' })
                    val a = java.lang.Float.parseFloat(values[3].trim { it <= ' ' })

                    // A channel outside 0..255, an alpha outside 0..1, a value count other than
                    // four, or a form like "rgb(" all fall through to the fixed gray below.
                    if (r in 0..255 && g >= 0 && g <= 255 && b >= 0 && b <= 255 && a >= 0 && a <= 1) {
                        return Color.argb((255 * a).toInt(), r, g, b)
                    }
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

        return Color.parseColor("#757575")
    }

    fun processCallBackupService() {
        try {
            if (TMSApplication.mInstance?.listBackupService?.isNotEmpty() == true) {
                // If a callback throws, the rest are skipped and the clear below never runs, so
                // those callbacks stay queued.
                for (item in TMSApplication.mInstance?.listBackupService ?: mutableListOf()) {
                    item.callBackService?.onSuccessRelogin()
                }
            }
            // Runs even when the list is empty, so every pending callback fires at most once per
            // successful relogin.
            TMSApplication.mInstance?.listBackupService?.clear()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    fun refreshLayout(activity: Activity) {
        val intent = activity.intent
        activity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // From API R on, finish is delayed 2 seconds, so the restarted activity starts while the
        // old one is still alive. Below R, the old one finishes first.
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
            // Only the exact tags <p> and </p> are removed. A tag carrying attributes, such as <p
            // style=...>, is kept.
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
                // NFD splits each accented letter into a base letter plus combining marks, which
                // the pattern then removes.
                var temp = Normalizer.normalize(str, Normalizer.Form.NFD)
                val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
                temp = pattern.matcher(temp).replaceAll("")
                // Đ and đ have no NFD decomposition, so stripping combining marks leaves them
                // untouched. For example, "Đặng" becomes "Dang" only because of these two
                // replacements.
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
        // Leftover style or href text means inline markup survived the simple stripping, so the
        // original text is sent through html2text instead.
        if (msg.contains("style") || msg.contains("href")) {
            // "///" marks paragraph breaks so they can be turned into newlines after html2text has
            // run.
            var msgReplaced = text.replace("<p>", "///")
                    .replace("</p>", "")
                    .replace("</br>", "///")
                    .replace("<br>", "")
            // Each span closing inside a paragraph is forced to end that paragraph, so styled
            // paragraphs still come out on separate lines.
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
            // Plain paragraphs become newline-separated lines, and the leading newline from the
            // first <p> is trimmed.
            return text.replace("<p>", "\n")
                    .replace("</p>", "")
                    .trim { it <= ' ' }
                    .replace("</br>", "\n")
                    .replace("<br>", "\n")

        }
    }

    fun resetReLoginState() {
        try {
            // The three flags are cleared together 250 ms later on the main thread, not at the
            // moment of the call.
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
        // Gives 23:59:59.999 on the same date, so the day it falls on does not change.
        time.set(Calendar.HOUR_OF_DAY, time.getActualMaximum(Calendar.HOUR_OF_DAY))
        time.set(Calendar.MINUTE, time.getActualMaximum(Calendar.MINUTE))
        time.set(Calendar.SECOND, time.getActualMaximum(Calendar.SECOND))
        time.set(Calendar.MILLISECOND, time.getActualMaximum(Calendar.MILLISECOND))
    }

    /**
     * Thiết lập của của một ngày về lúc bắt đầu ngày
     */
    fun resetTimeInDayToStart(time: Calendar) {
        time.set(Calendar.HOUR_OF_DAY, time.getActualMinimum(Calendar.HOUR_OF_DAY))
        time.set(Calendar.MINUTE, time.getActualMinimum(Calendar.MINUTE))
        time.set(Calendar.SECOND, time.getActualMinimum(Calendar.SECOND))
        time.set(Calendar.MILLISECOND, time.getActualMinimum(Calendar.MILLISECOND))
    }

    fun setCurrentLanguage() {
        try {
            // A language is cached only once. If the device language matches none of en, vi or de,
            // nothing is stored and the check runs again on the next call.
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
            // The class simple name is sent as the screen class, and the Vietnamese label as the
            // screen name.
            FirebaseAnalytics.getInstance(TMSApplication.mInstance!!).setCurrentScreen(activity, mClass.simpleName, screenName)
        } catch (ex: Exception) {
            handleException(ex)
        }

    }

    fun setFocusDelay(context: Context, textView: EditText) {
        // The handler runs on the calling thread's looper, so this must be called from a thread
        // that has one, usually the main thread.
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
        // Posting to the view queue delays the focus request until the view is attached and laid
        // out.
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
            activity.window.decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setWindowFlag(activity, false)
            activity.window.statusBarColor = Color.TRANSPARENT
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun setFullStatusBarLight(activity: Activity){
        setWindowFlag(activity, false)
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.gray_dark)
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.background_v2)
    }

    fun setHeightStatusBar(activity: Activity, view: View?) {
        try {
            val layoutParams = view?.layoutParams
            // The height is changed in place on the existing layout params and applies at the next
            // layout pass. A null view does nothing.
            layoutParams?.height = getHeightStatusBar(activity)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }

    }

    fun setLocale(lang: String?, resources: Resources) {
        try {
            // A null lang makes the Locale constructor throw, which is caught below, leaving the
            // configuration unchanged.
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
        // Posted so the cursor moves to the end after any pending text update has been applied.
        textView.post {
            val text: String = textView.text.toString()
            textView.setSelection(text.length)
        }
    }

    fun setSelectionNoDelay(textView: EditText) {
        val str = textView.text.toString()
        // Empty text is skipped, leaving the cursor where it is.
        if (!isNullOrEmpty(str)) {
            textView.setSelection(str.length)
        }
    }

}
