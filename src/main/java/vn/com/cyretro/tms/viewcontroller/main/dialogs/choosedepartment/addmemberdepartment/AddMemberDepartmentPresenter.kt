/*
 * Presents the add-member screen. It loads pages of active users, the departments the user may add
 * to, and the organization list. Each load goes through model.async with an apiService call, and
 * the results are reported to the view. getOrganization shows the loading dialog and hides it in
 * both callbacks. getDepartmentActiveUser hides the dialog in both callbacks but never shows it.
 * Exceptions thrown while building the user request or the department request go to
 * MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.dialogs.choosedepartment.addmemberdepartment

import android.util.Base64
import io.reactivex.disposables.CompositeDisposable
import kotlin.text.Charsets
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.base.SearchUserParams
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.department.DepartmentResponse
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.AppPreferences

class AddMemberDepartmentPresenter (
    view: IAddMemberDepartmentContact.IAddMemberDepartmentView,
    disposable: CompositeDisposable
) : BasePresenter<IAddMemberDepartmentContact.IAddMemberDepartmentView, BaseModel>(
    view,
    disposable
), IAddMemberDepartmentContact.IAddMemberDepartmentPresenter{
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getDepartmentActiveUser(
        name: String,
        organization: OrganizationEntity?,
        pageIndex: Int
    ) {
        try {
            // Builds the custom filter that excludes the signed-in user: the JSON array with
            // UserID "<>" and the cached user ID is UTF-8 encoded and then Base64 encoded.
            // Base64.DEFAULT wraps lines and appends a newline.
            val filterBySearchDecode = Base64.encodeToString(
                ("[[\"UserID\",\"<>\",\"" + MISACommon.getCacheUser().userID + "\"]]").toByteArray(Charsets.UTF_8),
                Base64.DEFAULT
            )

            // With an organization, users are limited to those whose code starts with the
            // organization's code, and newlines are stripped from the JSON text before encoding. A
            // null organization leaves filterByDepartment null.
            val filterDecode = organization?.let {
                "[\"MisaCode\",\"startswith\",\"${it.MISACode}\"]".replace(
                    "\n",
                    ""
                ).toByteArray(Charsets.UTF_8)
            }
            val filterByDepartment = filterDecode?.let { Base64.encodeToString(it, Base64.DEFAULT) }

            // Each page holds 20 users. pageIndex comes from the caller, and the sort is a fixed
            // encoded value.
            val baseParams = BaseParams(
                pageSize = 20,
                sort = "W3sic2VsZWN0b3IiOiJGdWxsTmFtZSIsImRlc2MiOiJmYWxzZSJ9XQ==",
                filter = filterByDepartment,
                customFilter = filterBySearchDecode,
                pageIndex = pageIndex,
            )

            val params = SearchUserParams(name, baseParams)

            model?.async(
                this,
                apiService.getActiveUsers(
                    params
                ),
                object : ICallbackResponse<BaseListResponse<Member>> {
                    override fun onSuccess(response: BaseListResponse<Member>?) {
                        view.hideDialogLoading()
                        // A null response or an empty page shows the no-data view instead of a
                        // list.
                        if (response == null || response.PageData.isNullOrEmpty()) {
                            view.displayViewNoData()
                        } else {
                            // The current user is removed again on the client, even though the
                            // custom filter already excludes that ID. The removal happens before
                            // both view calls, so both receive the same list. If that user was the
                            // only entry, an empty list is still passed on and the no-data view is
                            // not shown.
                            response.PageData?.removeIf {
                                it.userID == AppPreferences.getCacheUser().userID
                            }
                            view.setListDepartmentUser(response.PageData)
                            view.displayAllMember(response.PageData)
                        }
                    }

                    // A failure hides the loading dialog and shows the no-data view, the same as
                    // an empty result.
                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        view.displayViewNoData()
                    }
                }
            )
        }catch (e:java.lang.Exception){
            MISACommon.handleException(e)
        }
    }

    override fun getListDepartmentPermissionAdd() {
        try {
            model?.async(
                this,
                apiService.getListDepartmentPermissionAdd(
                    0,
                    false
                ),
                object : ICallbackResponse<DepartmentResponse> {
                    override fun onSuccess(response: DepartmentResponse?) {
                        // Only listRole reaches the view, and it is null when the response is
                        // null. Failures are ignored, so the view gets no callback in that case.
                        view.onSuccessListRole(response?.listRole)
                    }
                    override fun onFail(error: String?) {}
                }
            )
        }catch (e:java.lang.Exception){
            MISACommon.handleException(e)
        }
    }

    override fun getOrganization() {
        view.showDialogLoading()
        // getOrganizationSuccess is called on both outcomes, with null on failure, so the view
        // receives null both when the request fails and when the response is empty.
        model?.async(this, apiService.getOrganization(), object : ICallbackResponse<ArrayList<OrganizationEntity>>{
            override fun onFail(error: String?) {
                view.hideDialogLoading()
                view.getOrganizationSuccess(null)
            }

            override fun onSuccess(response: ArrayList<OrganizationEntity>?) {
                view.hideDialogLoading()
                view.getOrganizationSuccess(response)
            }
        })
    }
}
