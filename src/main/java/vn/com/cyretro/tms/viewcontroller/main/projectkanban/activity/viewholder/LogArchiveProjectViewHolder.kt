/*
 * Binds an activity-log row for a project archive or restore. The entity's value JSON is parsed
 * into a Project. That Project supplies the project name and the projectUsers, which
 * initListMember shows in a horizontal DeleteMemberAdapter list. The action decides which icon is
 * loaded. The icon is then tinted gray with no padding, and the description and date rows are
 * hidden. Title, time, avatar and unread dot are set as in the other log holders, and any
 * exception goes to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.viewholder

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.entity.enums.EActivity
import vn.com.cyretro.tms.entity.kanban.log.PageLogDataItem
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.toDate
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.activity.adapter.DeleteMemberAdapter

@SuppressLint("SetTextI18n")
class LogArchiveProjectViewHolder(itemView: View) : BaseViewHolder<PageLogDataItem>(itemView) {
    override fun findViewByID(itemView: View) {

    }

    /**
     * Attaches a new horizontal list on each call. A null or empty input becomes an empty
     * ArrayList, so the adapter never receives null.
     */
    private fun initListMember(listMember: ArrayList<User>?, rvMember: RecyclerView) {
        try {
            rvMember.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rvMember.setHasFixedSize(true)
            val listMemberAdapter = DeleteMemberAdapter(context)
            if (listMember.isNullOrEmpty()) {
                listMemberAdapter.members = arrayListOf()
            } else {
                listMemberAdapter.members = listMember
            }
            rvMember.adapter = listMemberAdapter
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun binData(entity: PageLogDataItem, position: Int) {
        try {
            itemView.run {
                findViewById<TextView>(R.id.tvTitle).text = Html.fromHtml(entity.action?.let {
                    EActivity.valueOf(EActivity.CREATE_TASK.name).getLogAction(context, it, entity)
                })
                findViewById<TextView>(R.id.tvTime).text = entity.logTime?.let { it.toDate("dd/MM/yyyy HH:mm") }
                findViewById<AvatarView>(R.id.ivAvatar).setAvatarFromId(entity.userID)
                // A null value gives a null valueProject. The project name is then null, and
                // initListMember receives null, which produces an empty member list.
                val valueProject = entity.value?.let {
                    MISACommon.convertJsonToObject(it, Project::class.java)
                }
                findViewById<TextView>(R.id.tvProjectName).text = valueProject?.projectName
                // Only an action equal to EActivity.StoreProject.value loads ic_archive_task. Any
                // other action, including null, loads ic_restore.
                Glide.with(context).load(
                    if (entity.action == EActivity.StoreProject.value) R.drawable.ic_archive_task
                    else R.drawable.ic_restore
                ).into(findViewById<AppCompatImageView>(R.id.ivIcon))
                // Padding is reset to zero and the tint is applied on every bind, so the icon
                // looks the same whichever drawable was loaded.
                findViewById<AppCompatImageView>(R.id.ivIcon).setPadding(0, 0, 0, 0)
                findViewById<AppCompatImageView>(R.id.ivIcon).setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.textGray
                    )
                )
                // This row type shows neither a description nor a date block, so both views are
                // hidden.
                findViewById<TextView>(R.id.tvDescription).gone()
                findViewById<LinearLayout>(R.id.lnDate).gone()
                // initListMember is given the rvMember view found in this row.
                initListMember(valueProject?.projectUsers, findViewById(R.id.rvMember))
                findViewById<CircleImageView>(R.id.ivNew).visibility = if (entity.isRead == 0) {
                    View.VISIBLE
                } else View.INVISIBLE
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

}
