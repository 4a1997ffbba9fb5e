/*
 * Shows one card per child department in a list: onCreateViewHolder inflates
 * item_project_department, and onBindViewHolder hands the row's item and the adapter's list to
 * Holder. Holder.binData then fills in the header, the finished and unfinished task counts, the
 * total and the percentage. A click on a card passes that department to the optional consumer
 * callback. Holder also keeps the whole list, so getLastestEndDate can fold every endDate into the
 * latest one through getDayAfter. Exceptions raised while binding or looking up views go to
 * MISACommon.handleException and do not propagate.
 */
package vn.com.cyretro.tms.viewcontroller.department.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import java.util.Date
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * consumer is a var, so it can be swapped after construction; while it is null, clicks do nothing.
 */
class DepartmentChildAdapter(context: Context, var consumer : ((DataDepartmentEntity) -> Unit)? = null) : BaseListAdapter<DataDepartmentEntity,DepartmentChildAdapter.Holder>(context)  {
        override fun onBindViewHolder(k: Holder, i: Int) {
            try {
                val item = mData[i]
                k.apply {
                    // The cast reuses the adapter's list object, so getLastestEndDate can scan
                    // every department and not just this row; if the list is not an ArrayList, the
                    // cast throws and the catch below handles it.
                    this.mData = (this@DepartmentChildAdapter.mData as ArrayList<DataDepartmentEntity>)
                    binData(item, i)
                    // The listener is set again on every bind so that it captures the current
                    // item, and a recycled card reports the department it now shows.
                    itemView.onClick {
                        consumer?.invoke(item)
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): Holder {
            return Holder(LayoutInflater.from(context).inflate(R.layout.item_project_department, viewGroup, false))
        }

        override fun getFilter(): Filter {
            TODO("Not yet implemented")
        }

        class Holder(itemView: View) :
            BaseViewHolder<DataDepartmentEntity>(itemView) {

            /**
             * These views are assigned in findViewByID; reading one before that throws
             * UninitializedPropertyAccessException.
             */
            lateinit var ivIcon : AppCompatImageView
            lateinit var tvHeader : TextView
            lateinit var tvDone : TextView
            lateinit var tvNotDone : TextView
            lateinit var tvCenterTotal : TextView
            lateinit var tvCenterPercent : TextView
            lateinit var progressFinish : ProgressBar
            lateinit var tvTime  : TextView
            lateinit var tvNodata : TextView
            lateinit var lnTaskcount : LinearLayout
            lateinit var lnTaskProgress : LinearLayout
            lateinit var imgNodata : ImageView
            /**
             * The list stays empty until onBindViewHolder assigns the adapter's list to it.
             */
            var mData : ArrayList<DataDepartmentEntity> = arrayListOf()

            /**
             * Returns the later of two dates given as yyyy-MM-dd strings; if only one is present
             * or parses, it returns that one, and it returns null when neither does; for equal
             * dates after() is false, so the second is returned.
             */
            private fun getDayAfter(dataNguoiTraNghiem : String?, dayNow : String?) : Date?{
                if (dataNguoiTraNghiem == null && dayNow == null){
                    return null
                }
                val setTime1 = if (dataNguoiTraNghiem != null) DateTimeUtil.convertStringToDate(dataNguoiTraNghiem, fomat = "yyyy-MM-dd") else null
                val setTime2 = if (dayNow != null) DateTimeUtil.convertStringToDate(dayNow, fomat = "yyyy-MM-dd") else null

                if (setTime1 == null && setTime2 != null)
                    return setTime2;

                if (setTime2 == null && setTime1 != null)
                    return setTime1;

                // At this point a null setTime1 means setTime2 is null too, because the checks
                // above returned in every other case; past this line both dates are non-null for
                // the comparison.
                if (setTime1 == null)
                    return null;

                if (setTime1.after(setTime2)) {
                    return setTime1
                } else

                    return setTime2;
            }

            override fun binData(entity: DataDepartmentEntity, position: Int) {
                try {
                    ivIcon.background = ContextCompat.getDrawable(context, R.drawable.ic_child_department)
                    tvHeader.text = entity.departmentName
                    if (entity.startDate != null){
                        DateTimeUtil.convertDateTime(entity.startDate!!, "dd/MM/yyyy")
                    }
                    if (entity.endDate != null){
                        DateTimeUtil.convertDateTime(entity.endDate!!, "dd/MM/yyyy")
                    }
                    tvTime.visibility = View.GONE
                    // Missing counts are treated as 0 so that the total and the percentage can
                    // still be computed.
                    val finish = entity.finish ?: 0
                    val rest = entity.unFinish ?: 0
                    tvDone.text = if (entity.finish == null) "0" else entity.finish.toString()
                    tvNotDone.text = if (entity.unFinish == null) "0" else entity.unFinish.toString()
                    val total = finish + rest
                    tvCenterTotal.text = "%s %s".format((total).toString(),context.getString(R.string.tab_task))

                    // The finish > 0 guard keeps total above zero before dividing; e.g. finish 3
                    // and rest 1 give 3/4*100 = 75, shown as "75%"; finish 2 and rest 1 truncate
                    // to 66.
                    val perCent  = if (finish > 0) ((finish.toDouble() / total) * 100).toInt() else 0
                    tvCenterPercent.text =
                        "$perCent%"
                    progressFinish.progress = perCent
                    // A total of zero swaps the counters and the progress bar for the no-data
                    // image and text; both branches set every view because holders are reused
                    // between rows.
                    if (total == 0){
                        imgNodata.visibility = View.VISIBLE
                        progressFinish.visibility = View.GONE
                        lnTaskcount.visibility = View.GONE
                        lnTaskProgress.visibility = View.GONE
                        tvNodata.visibility = View.VISIBLE
                    }else{
                        imgNodata.visibility = View.GONE
                        progressFinish.visibility = View.VISIBLE
                        lnTaskcount.visibility = View.VISIBLE
                        lnTaskProgress.visibility = View.VISIBLE
                        tvNodata.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }

            /**
             * Walks mData and keeps the latest endDate; an empty list returns null, and an
             * exception partway through returns whatever had been found up to that point.
             */
            fun getLastestEndDate() : Date? {
                var lastEndDate : Date? = null
                try {
                    if(mData.size <= 0){
                        return null
                    }
                    for (item in mData) {
                        // The running result is turned back into a yyyy-MM-dd string so that
                        // getDayAfter can compare it with the item's string endDate.
                        lastEndDate = getDayAfter(DateTimeUtil.convertDateToString(lastEndDate, "yyyy-MM-dd"),item.endDate)
                    }

                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
                return lastEndDate
            }

            /**
             * Every id here must exist in item_project_department; otherwise the lookup fails and
             * the field it was meant to set stays uninitialized.
             */
            override fun findViewByID(itemView: View) {
                try {
                    tvHeader = itemView.findViewById(R.id.tvHeader)
                    tvTime = itemView.findViewById(R.id.tvTime)
                    tvDone = itemView.findViewById(R.id.tvDone)
                    tvNotDone = itemView.findViewById(R.id.tvNotDone)
                    tvCenterTotal = itemView.findViewById(R.id.tvCenterTotal)
                    tvCenterPercent = itemView.findViewById(R.id.tvCenterPercent)
                    progressFinish = itemView.findViewById(R.id.progressFinish)
                    ivIcon = itemView.findViewById(R.id.ivIcon)
                    imgNodata = itemView.findViewById(R.id.imgNodata)
                    lnTaskcount = itemView.findViewById(R.id.lnTaskcount)
                    lnTaskProgress = itemView.findViewById(R.id.lnTaskProgress)
                    tvNodata = itemView.findViewById(R.id.tvNodata)
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
            }
        }
    }
