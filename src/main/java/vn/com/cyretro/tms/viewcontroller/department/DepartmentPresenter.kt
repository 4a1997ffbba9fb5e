/*
 * Presents department data. Each request shows the loading dialog, runs an API call through the
 * model's async helper with this presenter, and hides the dialog in both the success and failure
 * callbacks. getAllDepartmentAndProjectOfThose searches the full department list for one ID and
 * uses it to set the screen title, or reports that there is no data. getDepartmentByID fills
 * listMemberInDepartment with the members sorted by roleType, then asks the view to revalidate its
 * right toolbar button, so the list is assigned before that call.
 */
package vn.com.cyretro.tms.viewcontroller.department

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentResponse
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class DepartmentPresenter(view: IDepartmentContact.IDepartmentView, disposable: CompositeDisposable) :
    BasePresenter<IDepartmentContact.IDepartmentView, BaseModel>(view, disposable), IDepartmentContact.IDepartmentPresenter {

    /**
     * Null until the first non-empty member response arrives, and an empty response leaves the
     * earlier value in place. It refers to the same list object as the response, already sorted.
     */
    var listMemberInDepartment: ArrayList<Member>? = null

    override fun getAllDepartmentAndProjectOfThose(
        departmentID: Int?,
        callback: DepartmentFragment.ILoadProjectInDepartmentCallback
    ) {
        try {
            view.showDialogLoading()
            model?.async(
                this,
                apiService.getAllDepartmentAndProjectOfThose(
                    SearchProjectParam("", -1)
                ),
                object : ICallbackResponse<DepartmentResponse> {
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: DepartmentResponse?) {
                        view.hideDialogLoading()
                        response?.let {
                            // A null or empty departments list falls through to onNoData, while a
                            // null response calls neither setTitleDepartment nor onNoData.
                            it.departments.let { departments ->
                                if (departments?.isNotEmpty() == true) {
                                    for (department in departments) {
                                        if (department?.departmentID == departmentID) {
                                            department?.departmentName?.let { name ->
                                                view.setTitleDepartment(name)
                                            }
                                            // Returns from onSuccess, not just from the loop, so
                                            // onNoData is skipped once the ID matches, even when
                                            // the matching department has no name. Example: with
                                            // IDs [3, 7] and departmentID 7, the title of the
                                            // second entry is set.
                                            return
                                        }
                                    }
                                }
                                view.onNoData()
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getDepartmentByID(id: Int) {
        try {
            view.showDialogLoading()
            model?.async(
                this,
                apiService.getDepartmentById(id),
                object : ICallbackResponse<DataDepartmentEntity> {
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                    }

                    override fun onSuccess(response: DataDepartmentEntity?) {
                        view.hideDialogLoading()
                        response?.listDepartmentUser?.let { listMember ->
                            if (listMember.isNotEmpty()) {
                                // Sorts in place, ascending by roleType, so roles 2, 0, 1 become
                                // 0, 1, 2. A member with a null roleType throws from the !!
                                // operator.
                                listMember.sortWith { member1, member2 -> member1.roleType!!.compareTo(member2.roleType!!) }
                                listMemberInDepartment = listMember
                                view.validateButtonToolbarRight()
                            }
                        }
                    }

                })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
