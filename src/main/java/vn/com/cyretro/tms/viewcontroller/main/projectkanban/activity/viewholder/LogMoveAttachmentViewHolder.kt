/*
 * Binds a log row for attachments being moved. The header gets the action text, the formatted time
 * and the actor's avatar. The entry's JSON value is then parsed into a
 * LogTransferAttachmentEntity. Each file name in that object becomes its own inflated text row in
 * a container. The project or projects it names go to a nested list driven by a MultiTypeAdapter.
 * Any exception during binding goes to MISACommon.handleException, and views set before the
 * failure keep their new values.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.LogTransferAttachmentEntity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.entity.kanban.log.ProjectLogEntity
import vn.com.cyretro.tms.extension.setupViewRecycler
import vn.com.cyretro.tms.extension.toDate

class LogMoveAttachmentViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {

    /**
     * One adapter per holder, reused across binds; only its items change each time the holder is
     * bound.
     */
    val adapter = MultiTypeAdapter()

    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.findViewById<TextView>(R.id.tvTitle).text =
                Html.fromHtml(entity.action?.toInt()?.let {
                    // valueOf with a constant's own name returns that same constant, so
                    // getLogAction always runs on CREATE_TASK and receives the real action code as
                    // its argument.
                    EActivity.valueOf(EActivity.CREATE_TASK.name)
                        .getLogAction(itemView.context, it, entity)
                })
            itemView.findViewById<TextView>(R.id.tvTime).text = entity.logTime?.toDate("dd/MM/yyyy HH:mm")
            itemView.findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
            // A recycled holder still holds file rows from the entry it showed before, so the
            // container is cleared before new rows are added.
            itemView.findViewById<LinearLayout>(R.id.lnContainer).removeAllViews()
            val logEntity =
                entity.value?.let {
                    MISACommon.convertJsonToObject(
                        it,
                        LogTransferAttachmentEntity::class.java
                    )
                }
            logEntity?.listFiles?.forEach {
                val view = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.item_log_document_text, null, false) as AppCompatTextView
                view.findViewById<AppCompatTextView>(R.id.tvDocument).text = it.fileName
                itemView.findViewById<LinearLayout>(R.id.lnContainer).addView(view)
            }

            var list = arrayListOf<ProjectLogEntity>()
            // A single project wins. When project is null, the whole listProject is used, or an
            // empty list if it is absent or parsing gave null. Otherwise the list holds just that
            // one project.
            if (logEntity?.project == null) list = logEntity?.listProject ?: arrayListOf()
            else {
                logEntity.project?.let { list.add(it) }
            }
            itemView.findViewById<RecyclerView>(R.id.rcvData).setupViewRecycler(itemView.context)

            // Maps ProjectLogEntity items to LogProjectTransferAttachmentViewHolder; this call
            // runs on every bind.
            adapter.register(
                ProjectLogEntity::class.java, LogProjectTransferAttachmentViewHolder()
            )
            adapter.apply {
                items = list
            }
            // The adapter is attached after its items are set, so the nested list shows this
            // entry's projects.
            itemView.findViewById<RecyclerView>(R.id.rcvData).adapter = adapter

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun findViewByID(itemView: View) {
        // Views are looked up in binData
    }
}
