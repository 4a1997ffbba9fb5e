/*
 * Receives freshly fetched task detail and copies its involved people and assignee fields onto the
 * displayed entity. It then opens ImplementAndRelateDialog in implementer mode, wired to
 * ImplementerSelector, RelatePeopleSetter and BatchDeliverySelector.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog

class ShowImplementDialogAction(
    private val entity: TaskDetailEntity,
    private val fragment: OverviewFragment
) : (Any?) -> Unit {

    private fun showImplementDialog(detail: TaskDetailEntity?) {
        // These fields are copied before the dialog is built, so its current member uses the
        // fetched assignee name and ID.
        entity.peopleInvolved = detail?.peopleInvolved
        entity.assignee = detail?.assignee
        entity.assigneeName = detail?.assigneeName
        entity.assigneeID = detail?.assigneeID
        entity.assigneeEmail = detail?.assigneeEmail

        val dialog = ImplementAndRelateDialog()
            .setChooseImplementerMode(true)
            .setTaskDetail(entity)
            .setCurrentMember(
                Member(
                    name = entity.assigneeName,
                    accountId = entity.assigneeID
                )
            )
            .setProjectId(entity.projectID)
            .setRelatePeopleList(entity.peopleRelate)
            .setSelectImplementerConsumer(ImplementerSelector(entity, fragment))
            .setSelectRelatePeopleConsumer(RelatePeopleSetter(entity))

        // This is set after construction because BatchDeliverySelector needs a reference to the
        // dialog in order to dismiss it later.
        dialog.setSelectBatchDeliveryConsumer(BatchDeliverySelector(fragment, entity, dialog))
        dialog.show(fragment.parentFragmentManager)
    }

    override fun invoke(p1: Any?) {
        // The cast is to a non-null type, so a null detail throws here before showImplementDialog
        // runs.
        showImplementDialog(p1 as TaskDetailEntity)
    }
}
