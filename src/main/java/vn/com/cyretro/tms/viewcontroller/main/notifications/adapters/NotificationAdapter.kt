/*
 * Binds notification rows in a RecyclerView list, filling each row with the sender avatar, an HTML
 * sentence, priority markers, a relative date, read or unread styling and a click callback. A
 * notification of type 2 is a group: its raw data is a JSON array of entries, and the number of
 * distinct senders picks between a singular and a grouped string resource. Either content builder
 * stores its decoded raw data in the shared field rawDataEntity, and the bind step reads it right
 * after to show the importance and urgency markers. So within a bind, the text must be built
 * before the markers are set.
 */
package vn.com.cyretro.tms.viewcontroller.main.notifications.adapters

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.notification.NotificationEntity
import vn.com.cyretro.tms.entity.notification.NotificationRawDataEntity
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import kotlinx.android.synthetic.main.item_notification.view.*
import vn.com.cyretro.tms.entity.notification.EMarkImportance
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.utils.DateTimeUtil

// Adapter for notification rows; also turns a notification's grouped raw data
// into its display sentence.
class NotificationAdapter(
    ctx: Context,
    its: ArrayList<NotificationEntity>?,
    private val onClickItemNotificationListener: ((item: NotificationEntity?) -> Unit)?,
) :
    ExtRecyclerViewAdapter<NotificationEntity, NotificationAdapter.ViewHolder>(ctx, its) {
    /**
     * Holds the raw data of the row being bound: the first entry for a group, or the decoded
     * object for a single notification. Each content builder clears it first, and
     * onBindContentViewHolder reads it for markImportance.
     */
    private var rawDataEntity: NotificationRawDataEntity? = null
    /**
     * Holds the distinct non-null sender IDs of the grouped notification last built. It is rebuilt
     * on every call and only its size is used.
     */
    private var listGroup: ArrayList<String> = arrayListOf()

    /**
     * Adds no fields of its own; the bind code reaches the row's views through the synthetic
     * properties on itemView.
     */
    class ViewHolder(view: View) : ExtRecyclerViewHolder(view)

    /**
     * Serialises rawData to a Gson tree, reads it as an array and converts it to a list of
     * entries. The first entry supplies the sender name and the task, project or department name.
     * If more than one distinct sender appears, the grouped string also gets the count of the
     * other entries (entries minus one). For example, three entries from two senders give the
     * first sender's name and 2, but three entries from one sender give the singular sentence. An
     * action that is not listed returns an empty string, as does any failure.
     */
    private fun getNotificationTypeGroupContent(data: NotificationEntity): String {
        try {
            var notifyContent = ""
            // Cleared before parsing so a row whose rawData is null, or fails to parse, shows no
            // markers from the row bound before it.
            rawDataEntity = null
            if (data.rawData != null) {
                val json = Gson()
                val jsonElement = json.toJsonTree(data.rawData)
                // asJsonArray throws if rawData did not serialise to an array; the catch below
                // turns that into an empty sentence.
                val jsonArray = jsonElement.asJsonArray
                val arrayData: ArrayList<NotificationRawDataEntity>? =
                    MISACommon.convertJsonToList(
                        jsonArray.toString(),
                        object : TypeToken<ArrayList<NotificationRawDataEntity>>() {}.type
                    )
                // On an empty array, get(0) throws, so the method returns "" and rawDataEntity
                // stays null.
                rawDataEntity = arrayData?.get(0)
                // Distinct senders decide between the single and the grouped sentence
                listGroup = arrayListOf()
                // The contains check keeps each sender once, and entries with a null senderID are
                // never added. So a group whose entries all lack a sender counts as singular.
                arrayData?.forEach {
                    if (!listGroup.contains(it.senderID)) {
                        it.senderID?.let { it1 -> listGroup.add(it1) }
                    }
                }
                // Both sides are lowercased, so the action matches regardless of case. A null
                // action matches no branch and leaves the sentence empty.
                when (data.action?.lowercase()) {
                    "Group_Task_UpdateInMyTaskOwner".lowercase() -> {
                        // Grouped form arguments: first sender, entries minus one, task name.
                        // Singular form arguments: first sender, task name. For example, four
                        // entries from three senders pass 3 as the count.
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_task_update_task_owner),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_task_update_task_owner),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            )
                    }
                    "Group_Task_CommentInMyTaskOwner".lowercase() -> {
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_task_comment_owner),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_task_comment_owner),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            )
                    }
                    "Group_Task_CommentInMyTaskInvolved".lowercase() -> {
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_task_comment_involved),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_task_comment_involved),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            )
                    }
                    "Group_Task_CommentInMyTaskAssigner".lowercase() -> {
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_task_comment_assigner),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_task_comment_assigner),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            )
                    }
                    "Group_Task_CommentInMyTaskAssignee".lowercase() -> {
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_task_comment_assignee),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_task_comment_assignee),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            )
                    }
                    "Group_Task_UpdateInMyTaskAssignee".lowercase() -> {
                        // Unlike the other task updates, both forms here also pass the first
                        // entry's projectName as a final argument.
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_task_update_task_assignee),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.taskName ?: "",
                                arrayData?.get(0)?.rawData?.projectName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_task_update_task_assignee),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.get(0)?.rawData?.taskName ?: "",
                                arrayData?.get(0)?.rawData?.projectName ?: ""
                            )
                    }
                    "Group_Task_UpdateInMyTaskInvolved".lowercase() -> {
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_task_update_task_involved),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_task_update_task_involved),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            )
                    }
                    "Group_Task_UpdateInMyTaskAssigner".lowercase() -> {
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_task_update_task_assigner),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_task_update_task_assigner),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.get(0)?.rawData?.taskName ?: ""
                            )
                    }
                    "Group_Department_Add_Users".lowercase() -> {
                        // The department name comes from the notification's own groupRawData, not
                        // from the first entry. The singular form passes the full entry count, so
                        // one sender adding two users passes 2 rather than 1.
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_department_add_users),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                data.groupRawData?.departmentName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_department_add_users),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size,
                                data.groupRawData?.departmentName ?: ""
                            )
                    }
                    "Group_Project_Add_Users".lowercase() -> {
                        // As with departments, the singular form passes the total entry count and
                        // the grouped form passes entries minus one. The project name is read from
                        // the first entry.
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_project_add_users),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.projectName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_project_add_users),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size,
                                arrayData?.get(0)?.rawData?.projectName ?: ""
                            )
                    }
                    "Group_Department_Remove_Users".lowercase() -> {
                        // Here the department name is read from the first entry's rawData, whereas
                        // the add-users branch reads it from groupRawData.
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_department_remove_users),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.departmentName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_department_remove_users),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size,
                                arrayData?.get(0)?.rawData?.departmentName ?: ""
                            )
                    }
                    "Group_Project_Remove_Users".lowercase() -> {
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_project_remove_users),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.projectName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_project_remove_users),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size,
                                arrayData?.get(0)?.rawData?.projectName ?: ""
                            )
                    }
                    "Group_Project_Add_Tasks".lowercase() -> {
                        // Same argument layout as the project add-users branch: first sender,
                        // count, and the first entry's projectName.
                        notifyContent =
                            if (listGroup.size > 1) String.format(
                                context.getString(R.string.tms_group_project_add_tasks),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size?.minus(1),
                                arrayData?.get(0)?.rawData?.projectName ?: ""
                            ) else String.format(
                                context.getString(R.string.tms_project_add_tasks),
                                arrayData?.get(0)?.senderName ?: "",
                                arrayData?.size,
                                arrayData?.get(0)?.rawData?.projectName ?: ""
                            )
                    }
                }
            }
            // Only reached without an exception; an empty string here means no rawData or an
            // unlisted action.
            return notifyContent
        } catch (e: Exception) {
            // Exceptions from parsing, indexing or formatting are passed to the common handler
            // instead of reaching the bind call.
            MISACommon.handleException(e)
        }
        return ""
    }

    /**
     * The sentence of a single notification is the server's own text. Its raw data is decoded
     * into rawDataEntity, which the priority markers read. Empty when there is no text.
     */
    private fun getNotificationContent(data: NotificationEntity): String {
        try {
            // Clearing before the assignment matters: if the conversion below throws, the
            // assignment never happens and the field would otherwise keep the previous row's data.
            rawDataEntity = null
            // rawData is turned into a Gson tree and back into JSON text so it can be decoded as a
            // single NotificationRawDataEntity. Null rawData leaves the field null.
            rawDataEntity = data.rawData?.let {
                MISACommon.convertJsonToObject(
                    Gson().toJsonTree(it).toString(),
                    NotificationRawDataEntity::class.java
                )
            }
            // NotificationText wins; Message is used only when NotificationText is null, and an
            // empty string only when both are null.
            return data.NotificationText ?: data.Message ?: ""
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return ""
    }

    /**
     * Each content row is inflated from this layout, whose views the synthetic imports expose.
     */
    override fun getLayoutContentId(): Int {
        return R.layout.item_notification
    }

    /**
     * Runs in a fixed order: avatar, text (which also sets rawDataEntity), row visibility,
     * priority markers, date, read styling, click listener. Moving the marker code above the text
     * would make it read the previous row's raw data.
     */
    override fun onBindContentViewHolder(
        holder: ViewHolder,
        data: NotificationEntity?,
        position: Int,
    ) {
        holder.itemView.apply {
            // A null data or a null senderID both get the default drawable instead of a text
            // avatar.
            if (data?.senderID == null) {
                // Set avatar mặc định
                avAvatar.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_select_assignto
                    )
                );
            } else {
                // A throwaway Member carrying only the sender ID, built just so the avatar color
                // helper has a user to work from.
                val user = Member()
                user.userID = data.senderID
                avAvatar.setTextAvatar(
                    data.senderName, MISACommon.getUserAvatarColor(
                        user, context
                    )
                ).setAvatarFromId(
                    data.senderID
                )
            }
            // Set text notification
            when (data?.type) {
                // Grouped notifications; the non-null assertion holds because data?.type can only
                // equal 2 when data is not null.
                2 -> {
                    tvNotifyContent.text =
                        HtmlCompat.fromHtml(
                            getNotificationTypeGroupContent(data!!),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        );
                }
                else -> {
                    // For a null data the chain short-circuits and the text becomes null, which
                    // then reads as empty below.
                    tvNotifyContent.text =
                        data?.let { getNotificationContent(it) }?.let {
                            HtmlCompat.fromHtml(
                                it,
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        };
                }
            }
            // A row whose sentence came out empty is hidden. This covers unlisted group actions,
            // missing text and parse failures.
            rlLayoutItem.visibility = if (tvNotifyContent.text.toString()
                    .isEmpty()
            ) View.GONE else View.VISIBLE
            // Set mức độ ưu tiên
            lnPrioritize.visibility =
                if (rawDataEntity?.markImportance == null) View.GONE else View.VISIBLE
            // A null or empty markImportance is replaced with "0" on the shared entity, so the
            // toInt below gets a number instead of an empty string. With no entity at all, the
            // when receives null and takes the else branch.
            if (rawDataEntity?.markImportance.isNullOrEmpty()) rawDataEntity?.markImportance = "0"
            // ALL shows both markers, Importance and URGENT show one each, and any other value
            // (including null) hides both. Every branch sets both views, so recycled rows never
            // keep stale markers.
            when (rawDataEntity?.markImportance?.toInt()) {
                EMarkImportance.ALL.value -> {
                    lnImportant.visibility = View.VISIBLE
                    lnUrgent.visibility = View.VISIBLE
                }
                EMarkImportance.Importance.value -> {
                    lnImportant.visibility = View.VISIBLE
                    lnUrgent.visibility = View.GONE
                }
                EMarkImportance.URGENT.value -> {
                    lnImportant.visibility = View.GONE
                    lnUrgent.visibility = View.VISIBLE
                }
                else -> {
                    lnImportant.visibility = View.GONE
                    lnUrgent.visibility = View.GONE
                }
            }
            // Shows the creation date as a relative label computed by DateTimeUtil from the
            // current context.
            tvNotifyDate.apply {
                // Set ngày thông báo cho create date
                text = DateTimeUtil.getTimeAgoLabel(context, data?.createdDate)
            }

            // Read rows (isView true) get the white background; unread rows, including a null
            // isView, get the light-blue one.
            if (data?.isView == true) {
                rlLayoutItem.setBackgroundResource(R.drawable.bg_white_radius_medium_selector)
            } else {
                rlLayoutItem.setBackgroundResource(R.drawable.bg_blue_light_radius_medium_selector)
            }
            // Read rows draw the icons and labels in the theme's gray; unread rows use fixed
            // colors, the same one for the importance icon and label and another for the urgency
            // pair.
            ivImportant.setColorFilter(if (data?.isView == true) ContextCompat.getColor(context, R.color.textGray) else Color.parseColor("#fd612c"))
            ivUrgent.setColorFilter(if (data?.isView == true) ContextCompat.getColor(context, R.color.textGray) else Color.parseColor("#e8384f"))
            tvUrgent.setTextColor(if (data?.isView == true) ContextCompat.getColor(context, R.color.textGray) else Color.parseColor("#e8384f"))
            tvImportant.setTextColor(if (data?.isView == true) ContextCompat.getColor(context, R.color.textGray) else Color.parseColor("#fd612c"))
            // The listener is set again on every bind so it captures this row's data rather than
            // the data of whatever row the holder showed before.
            holder.itemView.setOnClickListener {
                try {
                    MISACommon.disableView(it)
                    // Exceptions thrown by disableView or the callback go to the common handler,
                    // so a failing click does not propagate out of the listener.
                    onClickItemNotificationListener?.invoke(data)
                } catch (ex: Exception) {
                    MISACommon.handleException(ex)
                }
            }
        }
    }

    /**
     * The holder needs nothing beyond the inflated view, because binding reads the views straight
     * from itemView.
     */
    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }
}
