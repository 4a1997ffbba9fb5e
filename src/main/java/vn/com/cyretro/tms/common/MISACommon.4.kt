package vn.com.cyretro.tms.common

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.chinalwb.are.android.inner.Html
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.regex.Pattern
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

object MISACommon {

    /**
     * Scans the comment HTML for mentions, renders it into textView with coloured mention spans,
     * and returns the mentioned members in order of appearance with their positions in the
     * rendered text. Returns an empty list if anything throws.
     */
    fun buildMention(textView: TextView, text: String, context: Context, owner: String?, color :Int): ArrayList<Member> {
        try {
            val listMember = ArrayList<Member>()
            // The id must be exactly 36 characters between the quotes; an id of any other length
            // is not collected and gets no position.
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
            // The lazy match ends each opening span tag at its first '>'. Each resulting segment
            // begins with span content.
            val splitter =
                Regex("<span([\\w\\W]+?)>").split(newpath, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (splitter.isNotEmpty()) {
                val commentText = SpannableStringBuilder()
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
                var countSpan = -1
                for (i in splitter.indices) {
                    val string = splitter[i]
                    if (string.contains("</span>")) {
                        // A segment ending in three closing spans marks a mention. Only these
                        // advance countSpan, so the n-th such segment is paired with the n-th
                        // collected id.
                        val last = Regex(".+((</span></span></span>).*)$").matches(string)
                        val split =
                            Regex("</span>").split(string, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (split.isNotEmpty()) {
                            if (!isNullOrEmpty(split[0])) {
                                if (last) {
                                    countSpan++
                                    if (countSpan == 0) {
                                        // Only the first mention is trimmed, which drops the
                                        // whitespace left before it after flattening.
                                        split[0] = split[0].trim()
                                    }
                                    if (splitter.size > countSpan) {
                                        // Positions count from the start of commentText, so they
                                        // include the owner prefix when one is present.
                                        listMember[countSpan].startPosition = commentText.length
                                        listMember[countSpan].lenght = split[0].length
                                    }
                                }
                                commentText.append(split[0])
                                // The click handler is empty. The span only recolours the text and
                                // removes the underline, and it covers the text before the first
                                // closing span of every segment, not just mentions.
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
                                // Text after the first closing span is appended without the colour
                                // span.
                                for (child in 1 until split.size) {
                                    commentText.append(split[child])
                                }
                                // A ClickableSpan only gets touch events when the TextView uses
                                // LinkMovementMethod.
                                textView.movementMethod = LinkMovementMethod.getInstance()
                            }
                        }
                    } else {
                        // Plain segments are parsed as HTML again. A bare pair of closing spans
                        // left from nesting is skipped.
                        if (!isNullOrEmpty(string) && string != "</span></span>") commentText.append(
                            Html.fromHtml(string, 0)
                        )
                    }
                    // The text is re-set on every segment, so if an exception is thrown later, the
                    // view keeps the text built so far.
                    textView.setText(commentText, TextView.BufferType.SPANNABLE)
                }
            }
            return listMember
        } catch (e: Exception) {
            handleException(e)
            return arrayListOf()
        }
    }

    fun buildUriSharedProvider(path: String): String {
        // The provider authority is given by the caller, and the fixed "cte" segment is appended
        // to it.
        return "content://$path/cte"
    }

    fun captureImage(fragment: Fragment, fileUri: File?) {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) //basically a String CONSTANT
            if (fileUri != null) {
                takePictureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    fragment.context?.let { getUriFromFileProvider(it, fileUri) }
                )
            }
            // The result comes back to the fragment under request code 300.
            fragment.startActivityForResult(takePictureIntent, 300)
        } catch (e: Exception) {
            handleException(e)
        }
    }


    /**
     * Returns true when the current user may edit a task under an automation lock. When editing is
     * denied and isShowToast is set with a non-null context, it shows the no-permission toast.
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
        // The lock is bypassed only when the global project permissions are non-empty and a
        // private-project entry exists with an empty permission list. In every other case the lock
        // rules below apply.
        if (permissionGlobal.isNullOrEmpty() || permissionPrivate?.isEmpty() != true) {
            val permissionUser: ArrayList<User> = ArrayList()
            automationLockEntity?.permissionUser?.let {
                val dataConvert = convertJsonToList<User>(it, object : TypeToken<ArrayList<User>>() {}.type)
                permissionUser.addAll(dataConvert)
            }
            // Users listed explicitly in permissionUser pass regardless of permissionTask.
            if (permissionUser.any { user.userID == it.userID }) {
                return true
            } else {
                when {
                    // An empty permissionTask lets nobody else through.
                    automationLockEntity?.permissionTask.isNullOrEmpty() -> {
                        if (isShowToast && context != null) {
                            showToastError(context, context.getString(R.string.no_permission_update_for_kanban))
                        }
                        return false
                    }

                    else -> {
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
                            // Only the first approval step whose status is not 3 is checked, and
                            // only its first approval user.
                            if (taskData?.taskData?.approvals_2?.firstOrNull { it?.status != 3 }?.detailTaskApprovalUsers?.firstOrNull()?.userID == user.userID) {
                                return true
                            }
                        }
                    }
                }
            }
        } else {
            return true
        }
        // Reached when no role rule matched.
        if (isShowToast && context != null) {
            showToastError(context, context.getString(R.string.no_permission_update_for_kanban))
        }
        return false

    }

    fun checkFinishTaskSetting(
        task: TaskDetailEntity?,
        context: Context?,
        isShowToast: Boolean
    ): Boolean {
        // The flag may arrive as Boolean, Int or Double, since Gson maps JSON numbers to Double.
        // Any other value, or null, allows editing.
        if (task?.isNotAllowEditTaskDone != null && (task.isNotAllowEditTaskDone == true ||
            task.isNotAllowEditTaskDone == 1 || task.isNotAllowEditTaskDone == 1.0)
        ) {
            // Only tasks already in DONE status are blocked.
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

}
