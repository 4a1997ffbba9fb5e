/*
 * Binds a list of Project items to rows showing the project name and an icon drawn over a tinted
 * circle, and passes each row tap to the optional consumer callback. onCreateViewHolder inflates
 * each row, and onBindViewHolder fills it straight from mData through the layout's synthetic view
 * references.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_department_list_project_name.view.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.extension.onClick

class DepartmentListProjectNameReportAdapter(
    context: Context,
    var consumer: ((Project) -> Unit)? = null
): BaseListAdapter<Project, DepartmentListProjectNameReportAdapter.ViewHolder>(context) {
    override fun onBindViewHolder(k: ViewHolder, i: Int) {
        try {
            val itemData = mData[i]
            k.itemView.apply {
                tvProjectName.text = itemData.projectName
                // The circle drawable is tinted with iconColor when that is set, and with
                // projectIconColor otherwise; with both null it keeps its resource colour.
                // Color.parseColor throws on a string it cannot read. The catch below then logs
                // the error, and the rest of the row, including its click handler, stays unbound.
                val iconProject = ContextCompat.getDrawable(context, R.drawable.circle_red)
                when {
                    itemData.iconColor != null-> {
                        iconProject?.setColorFilter(Color.parseColor(itemData.iconColor), PorterDuff.Mode.SRC_ATOP)
                    }

                    itemData.projectIconColor != null-> {
                        iconProject?.setColorFilter(Color.parseColor(itemData.projectIconColor), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                ivProjectIcon.background = iconProject

                // As with the colour choice above, icon takes priority over projectIcon. Whichever
                // is chosen goes through MISACommon.getLinkIcon before Glide loads it into the
                // image view.
                if (itemData.icon == null){
                    Glide.with(context).load(itemData.projectIcon?.let { MISACommon.getLinkIcon(it) }).into(ivProjectIcon)
                }else{
                    Glide.with(context).load(itemData.icon?.let { MISACommon.getLinkIcon(it) }).into(ivProjectIcon)
                }

                // The loaded image is tinted white so it stands out against the coloured circle
                // set as the view's background.
                ivProjectIcon.setColorFilter(ContextCompat.getColor(context, R.color.white))

                // The handler captures this row's itemData and does nothing while consumer is
                // null.
                onClick {
                    consumer?.invoke(itemData)
                }
            }
        }catch (ex: Exception){
            MISACommon.handleException(ex)
        }
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_department_list_project_name,
            viewGroup,
            false
        )
        return ViewHolder(view)
    }
    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }
    class ViewHolder(itemView: View) : BaseViewHolder<Project>(itemView) {
        override fun findViewByID(itemView: View) {

        }
        override fun binData(entity: Project, position: Int) {

        }
    }
}
