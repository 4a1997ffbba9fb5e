package vn.com.cyretro.tms.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Spanned
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chinalwb.are.android.inner.Html
import com.ezylang.evalex.Expression
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.ColumnsParam
import vn.com.cyretro.tms.customview.recyclerviews.RecyclerViewSwipeToRefresh
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.login.MisaIdToken
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

// Shared helpers: text and JSON conversion, clipboard,
// view enable/disable and animation helpers, formula evaluation, and cached-data lookups.
object MISACommon {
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
                tempListUserMention.add(cloneObject(user, Member::class.java))
            }
            // Each newline (1 char) becomes "<br>" (4 chars), so every mention that starts after
            // it shifts right by 3. For example, "a\nb" with a mention at 2 gives "a<br>b" with
            // the mention at 5.
            while(tempText.contains("\n")) {
                val temp = tempText.indexOf("\n")
                for(user in tempListUserMention){
                    // Only mentions strictly after this newline move. Earlier ones keep their
                    // offsets.
                    if(user.startPosition > temp){
                        user.startPosition += 3
                    }
                }
                tempText = tempText.replaceFirst("\n","<br>")
            }
            tempHtml.append(tempText)

            // Tags are inserted from the last mention to the first so that earlier offsets stay
            // valid. This relies on listMention being in ascending startPosition order.
            for(user in tempListUserMention.asReversed()){
                val isAll = user.userID == "00000000-0000-0000-0000-000000000000"
                val temFullName = user.fullName ?: ""
                val tempUserID = user.userID ?: ""
                val startTag = String.format(context.getString(R.string.mention_start_tag),
                temFullName, tempUserID, temFullName, if (isAll) "" else user.email ?: "")

                // The end tag goes in before the start tag, so startPosition still points at the
                // mention text for the second insert.
                tempHtml.insert(user.startPosition + user.lenght, context.getString(R.string.mention_end_tag))
                tempHtml.insert(user.startPosition, startTag)
            }

        }catch (ex : Exception){
            // On failure, whatever was appended so far is still wrapped and returned.
            handleException(ex)
        }
        return String.format(context.getString(R.string.mention_text), tempHtml.toString())
    }

    fun convertDpToPixcel(dp: Int, context: Context): Int {
        // This uses dp * densityDpi / 160 and truncates. For example, 10 dp at 420 dpi gives
        // 26.25, which becomes 26.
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
        val scale = context.resources.displayMetrics.density
        val returnValue = width_dp * scale
        // This rounds instead of truncating. For example, 10 dp at density 2.75 gives 27.5, which
        // becomes 28.
        return returnValue.roundToInt()
    }


    /**
     * Convert từ string sang object
     *
     * @param json chuỗi json
     */
    fun <I> convertJsonToList(json: String, type: Type): ArrayList<I>? {
        return try {
            val g = GsonBuilder().create()
            // The cast is unchecked, so element types come from type. Any parse or cast failure
            // returns null.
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
        // Malformed JSON throws here. Unlike convertJsonToList, nothing is caught.
        return Gson().fromJson(json, classT)
    }

    fun convertObjectToJson(`object`: Any): String {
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
        if (text == null) {
            return
        }
        val clipboardManager = ContextCompat.getSystemService(context, ClipboardManager::class.java) ?: return
        // If there is no HTML, the plain text is used as the HTML part too.
        val clipData = ClipData.newHtmlText("", text, htmlText ?: text.toString())
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Tạo Gson theo định dạng ngày tháng
     *
     * @param formatDate định dạng ngày tháng
     */

    fun createGsonFormatDate(formatDate: String): Gson {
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
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }

    fun decrypt(encrypted: String): String {
        return try {
            if(isNullOrEmpty(encrypted)) return ""
            // This is plain Base64 decoding to UTF-8. Empty or invalid input yields "".
            String(Base64.decode(encrypted, Base64.DEFAULT), Charset.forName("UTF-8"))
        } catch (e1: Exception) {
            handleException(e1)
            ""
        }
    }

    fun dimBehind(popupWindow: PopupWindow) {
        try {
            // With a background set, PopupWindow wraps the content in one more container, so the
            // window root is one level higher.
            val container: View = if (popupWindow.background == null) {
                (popupWindow.contentView.parent as View)
            } else {
                (popupWindow.contentView.parent.parent as View)
            }
            val context = popupWindow.contentView.context
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val p = container.layoutParams as WindowManager.LayoutParams
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            // 0.5 dims the content behind the popup to half.
            p.dimAmount = 0.5f
            wm.updateViewLayout(container, p)
        } catch (e1: Exception) {
            handleException(e1)
        }
    }

    fun disableView(v: View) {
        try {
            // Clickability is dropped at once. disableViewDelayed runs 300 ms later.
            v?.postDelayed({ disableViewDelayed(v) }, 300)
            v?.isClickable = false
        } catch (e1: Exception) {
            handleException(e1)
        }
    }

    fun enableView(view : View) {
        // The view is disabled at once, and enableViewDelayed runs 1500 ms later. Handler() binds
        // to the calling thread's looper, so this must be called from a looper thread.
        view.isEnabled = false
        Handler().postDelayed({ enableViewDelayed(view) }, 1500)
    }

    fun encrypt(cleartext : String) : String{
        var result = ""
        try {
            if(!isNullOrEmpty(cleartext)) {
                // Base64.DEFAULT wraps lines and ends the output with a newline. decrypt's
                // Base64.DEFAULT decode accepts that.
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
        val matchParentMeasureSpec = makeMeasureSpec(
                (v.parent as View).width, EXACTLY)
        val wrapContentMeasureSpec = makeMeasureSpec(0, UNSPECIFIED)
        // The view is measured at the parent's exact width with unbounded height to get its
        // natural full height.
        v.measure(matchParentMeasureSpec, wrapContentMeasureSpec)
        val targetHeight = v.measuredHeight

        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a: Animation = ExpandAnimation(v, targetHeight)
        // The duration is the height in dp, in ms. For example, 300 px at density 3 animates over
        // 100 ms.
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
        val onScrollListener = RecyclerViewSwipeToRefresh(refreshLayout)
        recyclerView.addOnScrollListener(onScrollListener)
        return onScrollListener
    }

    fun formulaTable(formula : String?, listFormLayout : java.util.ArrayList<CustomField>?) : String?{
        try {
            var formLayout: String? = null
            // Each "CustomField<id>" token is replaced with the field's value. The first pass
            // reads from formula, and later passes read from the partly substituted text.
            listFormLayout?.forEach{

                if(formLayout.isNullOrEmpty()){
                    formLayout = formula?.replace(
                            "CustomField" + it.customFieldID,
                            when (it.dataType) {
                                // Percent values are divided by 100, so 25 becomes 0.25. A null
                                // value counts as "0".
                                EnumCustomFieldDataType.PERCENT.value -> "${(it.taskValue ?: "0").toDouble()/100}"
                                else -> it.taskValue ?: "0"
                            }
                    )
                }else{
                    formLayout = formLayout?.replace(
                            "CustomField" + it.customFieldID,
                            when (it.dataType) {
                                EnumCustomFieldDataType.PERCENT.value -> "${(it.taskValue ?: "0").toDouble()/100}"
                                else -> it.taskValue ?: "0"
                            }
                    )
                }
            }
            // With an empty or null list, formLayout stays null. Any failure here or above,
            // including a non-numeric percent value, returns "".
            val expression =
                    Expression(formLayout)
            val result = expression.evaluate()
            return result.stringValue
        }catch (ex : Exception){
            return ""
        }
    }

    /**
     * convert text html to spannable
     * @param html original text html
     */
    fun fromHtml(html: String): Spanned? {
        return Html.fromHtml(html, 0)
    }

    fun getAllPermission(context : Context) {
        try {
            // The request runs on the io scheduler, and AllPermissionSubscriber receives results
            // on the main thread.
            ServiceRetrofit.newInstance().getAllPermission()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(AllPermissionSubscriber())
        }catch (ex : Exception){
            handleException(ex)
        }
    }

    /**
     * lấy thông tin misaIdToken từ cache
     */
    fun getCacheMisaIdToken() : MisaIdToken?{
        val jsonMisaIdToken = AppPreferences.getString("CACHE_MISA_ID_TOKEN")
        // If there is no cached token, this returns null. Malformed JSON still throws.
        return if (jsonMisaIdToken != null) MISACommon.convertJsonToObject(jsonMisaIdToken, MisaIdToken::class.java) else null
    }

    fun getCacheUser(): User {
        val jsonUser = AppPreferences.getString("CACHE_USER")
        // This throws if nothing is cached under CACHE_USER.
        return MISACommon.convertJsonToObject(jsonUser!!, User::class.java)
    }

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
        // List toString gives "[a, b]". Stripping the brackets leaves "a, b", which is comma-space
        // separated.
        var keyWordTag = tagFilter.toString()
        keyWordTag = keyWordTag.replace("[", "")
        keyWordTag = keyWordTag.replace("]", "").trim()
        var keyWordRelated = relatedFilter.toString()
        keyWordRelated = keyWordRelated.replace("[", "")
        keyWordRelated = keyWordRelated.replace("]", "")

        // Without a filter or statusActive, this falls back to ETaskStatus.ALL.code.
        val FilterStartDate = currentFilter?.statusActive?.toInt()
                ?: ETaskStatus.ALL.code
        val keyWordSheetProject = currentFilter?.keyWord?:""
        columnsParam = ColumnsParam(keyWordSheetProject, keyWordRelated, keyWordTag, FilterStartDate)
        return MISACommon.convertObjectToJson(columnsParam)
    }

    fun getCountTheDays(startDate: Date, endDate: Date): Long {
        return try {
            // The result is start minus end, so it is negative when start is earlier. The
            // conversion truncates, so 36 hours counts as 1 day.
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
        // The numeric codes are 1, 2 and 3 in list order. Only "vi" is created with the flag set
        // to true.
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

}
