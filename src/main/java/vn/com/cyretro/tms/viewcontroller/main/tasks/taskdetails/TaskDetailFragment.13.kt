package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chinalwb.are.android.inner.Html
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.enums.TaskImportanceEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskChecklistEntity
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailFileAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.ApprovalDetailFragment

/**
 * Binds the presenter's task detail to the views. Each `setView*` method reads
 * `mPresenter.taskDetail` again, so it must run after the view is created.
 */
class TaskDetailFragment : BaseFragment<TaskDetailPresenter>(), ITaskDetailView {

    lateinit var fileAdapter: TaskDetailFileAdapter

    private var taskApproval: TaskApproval? = null

    private var builder: LocationSettingsRequest.Builder? = null

    // Opens the approval detail screen for the current task and its approval
    private fun openApprovalDetail(fragment: TaskDetailFragment, view: View) {
        // The presenter's current task detail and this fragment's approval, which may still be
        // null, are passed to the approval detail screen.
        AloneFragmentActivity.with(fragment.mActivity)
            .parameters(ApprovalDetailFragment.newBundle(fragment.mPresenter.taskDetail, fragment.taskApproval))
            .start(ApprovalDetailFragment::class.java)
    }

    private fun setViewAttachments() {
        // A null list counts as empty, so the document section is hidden.
        if (mPresenter.taskDetail?.attachFiles.isNullOrEmpty()==false) {
            requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.VISIBLE
            fileAdapter.setItems(mPresenter.taskDetail?.attachFiles)
        } else {
            requireView().findViewById<LinearLayout>(R.id.lnDocument).visibility = View.GONE
        }
    }

    private fun setViewCheckList() {
        // Any exception, such as malformed checklist JSON, is passed to `handleException`. Views
        // changed before the failure keep their new state.
        try {
            if (mPresenter.taskDetail?.checkList == null || mPresenter.taskDetail?.checkList?.isEmpty() == true) {
                requireView().findViewById<AppCompatImageView>(R.id.ivAddCheckList).setColorFilter(Color.parseColor("#878e94"))
                requireView().findViewById<TextView>(R.id.tvAddCheckList).setTextColor(Color.parseColor("#b7b7b7"))
            } else {
                // The `!!` relies on the outer check: this branch is reached only when `checkList`
                // was non-null and non-empty.
                val taskItems = MISACommon.convertJsonToList(mPresenter.taskDetail?.checkList!!, object : TypeToken<ArrayList<TaskChecklistEntity>>() {}.type)
                // The adapter is updated only when parsing yields items. An empty or null result
                // leaves the adapter's previous rows in place.
                if (taskItems != null && taskItems.isNotEmpty()) {
                    checkListAdapter.setNewData(taskItems)
                    checkListAdapter.notifyDataSetChanged()
                }
                if (taskItems.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivAddCheckList).setColorFilter(Color.parseColor("#878e94"))
                    requireView().findViewById<TextView>(R.id.tvAddCheckList).setTextColor(Color.parseColor("#b7b7b7"))
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.ivAddCheckList).setColorFilter(Color.parseColor("#2196f3"))
                    requireView().findViewById<TextView>(R.id.tvAddCheckList).setTextColor(Color.parseColor("#2196f3"))
                }
            }
            // The title's visibility follows the adapter's data, not the list just parsed, so rows
            // kept from an earlier call still show the title.
            if (checkListAdapter.data.isNullOrEmpty()) requireView().findViewById<AppCompatTextView>(R.id.tvTitleCheckList).gone() else requireView().findViewById<AppCompatTextView>(R.id.tvTitleCheckList).visible()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun setViewDescription() {
        if (mPresenter.taskDetail?.description.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.rlNoDataDescription).visible()
            requireView().findViewById<LinearLayout>(R.id.lnDataDescription).gone()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNoDataDescription).gone()
            requireView().findViewById<LinearLayout>(R.id.lnDataDescription).visible()
        }
        // A null description becomes an empty string, so the text view is cleared instead of
        // keeping old text.
        requireView().findViewById<TextView>(R.id.tvTaskDescription).text = Html.fromHtml(mPresenter.taskDetail?.description ?: "", 63)
    }

    fun setViewDueDate() {
        // With no task or no time range, neither the date row nor the no-data row is touched, so
        // both keep their earlier visibility.
        val taskDetail = mPresenter.taskDetail ?: return
        val timeRange = taskDetail.timeRange ?: return
        if (timeRange.endDate != null) {
            val textDate = StringBuilder()
            // The start date is prefixed only when present. Start "A" and end "B" give "A - B",
            // and end alone gives "B".
            if (timeRange.startDate != null) {
                textDate.append(mPresenter.taskDetail?.textStartDate ?: "")
                textDate.append(" - ")
            }
            textDate.append(mPresenter.taskDetail?.textEndDate ?: "")
            // The colour and icon come from the whole task detail, and are applied before the text
            // is set.
            TaskBusiness.setTextTimeColor(mActivity, requireView().findViewById<TextView>(R.id.tvDueDate), mPresenter.taskDetail, false, requireView().findViewById<AppCompatImageView>(R.id.ivDueDate))
            requireView().findViewById<TextView>(R.id.tvDueDate).text = textDate
            requireView().findViewById<RelativeLayout>(R.id.rlDueDateNoData).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlDueDate).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlDueDateNoData).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlDueDate).visibility = View.GONE
        }
    }


    private fun setViewHeader() {
        val taskDetail = mPresenter.taskDetail ?: return
        // A null importance returns early and leaves both icons unchanged.
        val importance = taskDetail.importanceEnum ?: return
        // The urgent icon is coloured for `URGENT` and `URGENT_IMPORTANCE`. The important icon is
        // coloured for `IMPORTANCE` and `URGENT_IMPORTANCE`. Every other case is grey.
        when (importance) {
            TaskImportanceEnum.IMPORTANCE -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivUrgent).setImageResource(R.drawable.ic_urgent_gray)
                requireView().findViewById<AppCompatImageView>(R.id.ivImportant).setImageResource(R.drawable.ic_important)
            }
            TaskImportanceEnum.URGENT -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivUrgent).setImageResource(R.drawable.ic_urgent)
                requireView().findViewById<AppCompatImageView>(R.id.ivImportant).setImageResource(R.drawable.ic_important_gray)
            }
            TaskImportanceEnum.NORMAL -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivUrgent).setImageResource(R.drawable.ic_urgent_gray)
                requireView().findViewById<AppCompatImageView>(R.id.ivImportant).setImageResource(R.drawable.ic_important_gray)
            }
            TaskImportanceEnum.URGENT_IMPORTANCE -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivUrgent).setImageResource(R.drawable.ic_urgent)
                requireView().findViewById<AppCompatImageView>(R.id.ivImportant).setImageResource(R.drawable.ic_important)
            }
            else -> {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setViewProcess() {
        // A null progress shows as "0 %".
        requireView().findViewById<TextView>(R.id.tvProcess).text = "${mPresenter.taskDetail?.process ?: 0} %"
        // The done state returns early. `clApproval` is hidden only in the not-done branch, so
        // here its visibility is left as it was.
        if (mPresenter.taskDetail?.statusEnum == TaskStatusEnum.DONE) {
            val textColor = ContextCompat.getColor(mActivity, R.color.white)
            requireView().findViewById<AppCompatImageView>(R.id.ivStatus).gone()
            requireView().findViewById<TextView>(R.id.tvStatus).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.tvProcess).setTextColor(textColor)
            requireView().findViewById<AppCompatImageView>(R.id.ivNavProcess).setColorFilter(textColor)
            requireView().findViewById<RelativeLayout>(R.id.lnSuccess).setBackgroundColor(Color.parseColor("#d6f0da"))
            requireView().findViewById<LinearLayout>(R.id.lnChooseProcess).gone()
            requireView().findViewById<LinearLayout>(R.id.lnDoneStatus).visible()
            requireView().findViewById<TextView>(R.id.tvStatus).text = getString(R.string.status_task_success)
            return
        }

        val textColor = ContextCompat.getColor(mActivity, R.color.textBlack)
        requireView().findViewById<AppCompatImageView>(R.id.ivStatus).visible()
        requireView().findViewById<LinearLayout>(R.id.lnChooseProcess).visible()
        requireView().findViewById<LinearLayout>(R.id.lnDoneStatus).gone()
        requireView().findViewById<LinearLayout>(R.id.clApproval).gone()
        requireView().findViewById<AppCompatImageView>(R.id.ivNavProcess).setColorFilter(Color.TRANSPARENT)
        requireView().findViewById<TextView>(R.id.tvStatus).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.tvProcess).setTextColor(ContextCompat.getColor(mActivity, R.color.textBlue))
        requireView().findViewById<TextView>(R.id.tvStatus).text = getString(R.string.status_task)
        requireView().findViewById<RelativeLayout>(R.id.lnSuccess).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBG))
    }

    private fun setViewProject() {
        try {
            if (mPresenter.taskDetail?.isProjectArchive == true) {
                // An archived project shows the fixed archive drawable as the background. Setting
                // image resource 0 clears any icon a previous bind loaded.
                requireView().findViewById<AppCompatImageView>(R.id.ivProject).setBackgroundResource(R.drawable.ic_luutru_chitiet)
                requireView().findViewById<AppCompatImageView>(R.id.ivProject).setImageResource(0)
            } else {
                // A missing or failed icon load falls back to the same default project drawable
                // used as the placeholder.
                Glide.with(mActivity)
                    .load(MISACommon.getLinkIcon(mPresenter.taskDetail?.projectIcon ?: ""))
                    .error(R.drawable.ic_project_24)
                    .placeholder(R.drawable.ic_project_24)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.ivProject))
                var background = ContextCompat.getDrawable(mActivity, R.drawable.bg_border_project)
                // This inner try means an unparsable project colour skips only the tinted border.
                // The white icon tint and the project texts below are still applied.
                try {
                    background?.setColorFilter(MISACommon.parseColor(mPresenter.taskDetail?.projectIconColor), PorterDuff.Mode.SRC)
                    requireView().findViewById<AppCompatImageView>(R.id.ivProject).background = background
                } catch (e: Exception) {
                    MISACommon.handleException(e)
                }
                // `SRC_ATOP` paints the loaded icon white, so it shows over the coloured border.
                requireView().findViewById<AppCompatImageView>(R.id.ivProject).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
            // Both texts are set for archived and active projects alike. A null name or column
            // clears the text.
            requireView().findViewById<TextView>(R.id.tvProject).text = mPresenter.taskDetail?.projectName
            requireView().findViewById<TextView>(R.id.tvProjectKanban).text = mPresenter.taskDetail?.kanbanItem?.columnName
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
