/*
 * Runs the bulk action picked from the list's all-task action sheet. Each branch stores the action
 * in fragment.actionMultiple before opening the matching dialog or calling the fragment method.
 * Adding tags is the only action finished here: the chosen tags become one update per selected
 * task, and the updates go to the presenter in a single call.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EActionProcessAllTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.AddTagProcessFragment

class BulkActionHandler(private val fragment: ListFragment) : (EActionProcessAllTask) -> Unit {
    override fun invoke(action: EActionProcessAllTask) {
        // The counter is reset to 0 on every call, including actions that fall to the empty else
        // branch.
        fragment.taskNotUpdate = 0
        // Actions not listed below only reset the counter and change nothing else.
        when (action) {
            EActionProcessAllTask.CHOOSE_DATE -> {
                fragment.actionMultiple = EActionProcessAllTask.CHOOSE_DATE
                fragment.showDialogChooseDate(null, DueDateRangeHandler(fragment))
            }

            EActionProcessAllTask.ADD_TAG -> {
                fragment.actionMultiple = EActionProcessAllTask.ADD_TAG
                (fragment.mActivity as? AloneFragmentActivity)?.addFragment(
                    AddTagProcessFragment.newInstance { tags ->
                        fragment.tagList?.clear()
                        // tagList is replaced by the chosen tags; if tagList is null this step is
                        // skipped, but the update is still sent.
                        fragment.tagList?.addAll(tags)

                        // IDs are joined with a trailing separator, so tags with IDs 3 and 7 give
                        // "3;7;".
                        val strIds = StringBuilder()
                        tags.forEach { tag ->
                            strIds.append(tag.tagID).append(";")
                        }
                        // One UpdateFieldParams per selected task, across every group in the
                        // adapter, each writing the same tagID string and tag JSON to the Task row
                        // keyed by TaskID. With nothing selected the presenter still gets an empty
                        // list.
                        val totalTask = arrayListOf<UpdateFieldParams>()
                        fragment.adapter?.data?.forEach { item ->
                            item.tasks?.filter {
                                // Only tasks whose isSelect is exactly true are kept; null tasks
                                // and null flags are skipped.
                                it?.isSelect == true
                            }?.forEach { task ->
                                totalTask.add(
                                    UpdateFieldParams(
                                        tableName = "Task",
                                        primaryKeyName = "TaskID",
                                        primaryKeyValue = task?.taskID,
                                        sqlParam = TaskDetailEntity(
                                            tagID = strIds.toString(),
                                            tags = toJson(tags)
                                        )
                                    )
                                )
                            }
                        }
                        (fragment.mPresenter).insertTagsMultipleTask(
                            UpdateMultiTaskParam(
                                txtSql = totalTask
                            )
                        )
                    }
                )
            }

            EActionProcessAllTask.DELETE_DATE -> {
                fragment.actionMultiple = EActionProcessAllTask.DELETE_DATE
                fragment.showDialogDeleteDueDate()
            }

            EActionProcessAllTask.CHOOSE_EXECUTOR -> {
                fragment.actionMultiple = EActionProcessAllTask.CHOOSE_EXECUTOR
                // true selects executors; CHOOSE_INVOLVES calls the same method with false.
                fragment.chooseExecutorRelate(true)
            }

            EActionProcessAllTask.DELETE_EXECUTOR -> {
                fragment.actionMultiple = EActionProcessAllTask.DELETE_EXECUTOR
                fragment.deleteExecutor()
            }

            EActionProcessAllTask.CHOOSE_INVOLVES -> {
                fragment.actionMultiple = EActionProcessAllTask.CHOOSE_INVOLVES
                fragment.chooseExecutorRelate(false)
            }

            EActionProcessAllTask.DELETE_INVOLVES -> {
                fragment.actionMultiple = EActionProcessAllTask.DELETE_INVOLVES
                fragment.deleteRelate()
            }

            else -> {}
        }
    }
}
