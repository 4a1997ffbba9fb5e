package vn.com.cyretro.tms.entity.tasks

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.entity.project.member.Member

/** Job 56: how choosing approvers again changes an approval's rows before it is saved. */
class TaskApprovalTest {

    @Test
    fun choosingApproversAgainMarksRemovedAndNewRows() {
        val approval = TaskApproval(detailTaskApprovalUsers = arrayListOf(
            TaskApprovalUser(taskApprovalUserID = 1, userID = "u1", fullName = "An", status = 3, state = 2),
            TaskApprovalUser(taskApprovalUserID = 2, userID = "u2", fullName = "Binh", status = 3, state = 2)
        ))
        approval.setMemberApproval(arrayListOf(Member(userID = "u2", fullName = "Binh"), Member(userID = "u3", fullName = "Chi")))
        // The saved approver left out is sent as removed (3), the kept one stays (2), the new one is added (1) and waits (3).
        assertEquals(listOf("u1" to 3, "u2" to 2, "u3" to 1), approval.detailTaskApprovalUsers!!.map { it.userID to it.state })
        assertEquals(3, approval.detailTaskApprovalUsers!!.last().status)
        assertEquals(listOf("u2", "u3"), approval.detailTaskApprovalUsersDisplay!!.map { it.userID })
        // The same choice applied again changes nothing: the unsaved approver is still to be created (1).
        approval.setMemberApproval(arrayListOf(Member(userID = "u2", fullName = "Binh"), Member(userID = "u3", fullName = "Chi")))
        assertEquals(listOf("u1" to 3, "u2" to 2, "u3" to 1), approval.detailTaskApprovalUsers!!.map { it.userID to it.state })
        // A new approver dropped again before saving just disappears.
        approval.setMemberApproval(arrayListOf(Member(userID = "u2", fullName = "Binh")))
        assertEquals(listOf("u1" to 3, "u2" to 2), approval.detailTaskApprovalUsers!!.map { it.userID to it.state })
    }

    /** Job 56: every approver left out keeps the saved ones, marked removed, so their removal is sent. */
    @Test
    fun job56LeavingOutEveryApproverSendsTheSavedOnesRemoved() {
        val approval = TaskApproval(detailTaskApprovalUsers = arrayListOf(
            TaskApprovalUser(taskApprovalUserID = 1, userID = "u1", fullName = "An", status = 3, state = 2),
            TaskApprovalUser(userID = "u3", fullName = "Chi", status = 3, state = 1)
        ))
        approval.setMemberApproval(arrayListOf())
        // The saved approver stays, marked removed (3); the unsaved one just goes. None is shown.
        assertEquals(listOf("u1" to 3), approval.detailTaskApprovalUsers!!.map { it.userID to it.state })
        assertTrue(approval.detailTaskApprovalUsersDisplay!!.isEmpty())
        // Chosen again afterwards, the saved approver is kept (2), not added a second time.
        approval.setMemberApproval(arrayListOf(Member(userID = "u1", fullName = "An")))
        assertEquals(listOf("u1" to 2), approval.detailTaskApprovalUsers!!.map { it.userID to it.state })
    }
}
