/*
 * Renders each Project as a row in a MultiType list. onCreateViewHolder inflates
 * item_project_template, and onBindViewHolder fills the row through Holder.bindData. Tapping the
 * row sends that Project to the consumer callback. Any exception raised while binding goes to
 * MISACommon.handleException and is not rethrown.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.projecttemplate.holder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.item_project_template.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.ImageEntity
import vn.com.cyretro.tms.entity.project.Project

class ProjectTemplateViewHolder : ItemViewBinder<Project, ProjectTemplateViewHolder.Holder>() {
    /**
     * Without the renamed JVM setter, the property setter and the explicit setConsumer would both
     * compile to setConsumer(Function1) and clash.
     */
    @set:JvmName("assignConsumer")
    var consumer: ((Project) -> Unit)? = null

    fun setConsumer(consumer: ((Project) -> Unit)?) {
        this.consumer = consumer
    }

    override fun onBindViewHolder(holder: Holder, item: Project) {
        try {
            holder.bindData(item)
            // The listener is reassigned on every bind and captures the current item, so a
            // recycled row reports the project it now shows.
            holder.itemView.setOnClickListener {
                consumer?.invoke(item)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_project_template, parent, false))
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(project: Project) {
            try {
                with(itemView) {
                    tvProjectName.text = project.projectName
                    tvProjectDescription.text = project.decription
                    // A null isSelected counts as not selected, so the check mark stays hidden.
                    ivCheck.isVisible = project.isSelected == true
                    // ivImage is hidden for a null or empty image string, but the Glide load below
                    // still runs.
                    ivImage.isGone = project.image.isNullOrEmpty()
                    // The image field holds a JSON array of ImageEntity. A null parse result
                    // becomes an empty list, so firstOrNull yields null and an empty attachment ID
                    // goes to getLinkImage.
                    val images = MISACommon.convertJsonToList<ImageEntity>(
                        project.image ?: "",
                        object : TypeToken<ArrayList<ImageEntity>>() {}.type
                    ) ?: arrayListOf()
                    Glide
                        .with(context)
                        .load(MISACommon.getLinkIcon(project.icon ?: ""))
                        .placeholder(R.drawable.ic_project_24)
                        .into(ivIcon)

                    Glide
                        .with(context)
                        .load(MISACommon.getLinkImage(images.firstOrNull()?.attachmentID.orEmpty()))
                        .placeholder(R.drawable.ic_project_24)
                        .into(ivImage)
                    // Color.parseColor throws on a malformed color string. The catch below then
                    // ends the bind, so the description visibility step after it is skipped.
                    cardBorder.setCardBackgroundColor(Color.parseColor(project.iconColor ?: "#2680EB"))
                    tvProjectDescription.isGone = project.decription.isNullOrEmpty()
                }
            } catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }
}
