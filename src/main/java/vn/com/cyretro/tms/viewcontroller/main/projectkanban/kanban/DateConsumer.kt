package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import androidx.fragment.app.FragmentManager

import com.woxthebox.draglistview.BoardView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ESelectDateType

/**
 * Takes the dates picked for a card. A later due date may first ask for the reason of the delay;
 * then the dates are sent and the card's column is redrawn with them.
 */
class DateConsumer(
    private val fragmentManager: FragmentManager?,
    private val task: TaskDetailEntity?,
    private val fragment: KanBanFragment,
    private val column: Int
) : (RangeDateTimeEntity?, ESelectDateType) -> Unit {

    override fun invoke(time: RangeDateTimeEntity?, selectType: ESelectDateType) {
        try {
            TaskBusiness.processHasDelayTime(time, fragmentManager, task) { isUpdate ->
                if (isUpdate) {
                    fragment.mPresenter.updateDueDate(task, time)
                    task?.timeRange = time
                    fragment.requireView().findViewById<BoardView>(R.id.mBoardView)
                        .getAdapter(column).notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
