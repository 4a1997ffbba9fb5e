/*
 * Searches active users one page at a time, either project-wide or within a department, and loads
 * organizations, passing each result to the add-member view. Both search methods build the same
 * request: a Base64 filter that excludes the cached current user, an optional Base64 organization
 * filter, a page size of 10 and a fixed sort value. Each runs through the model's async helper. In
 * every callback the search spinner is hidden first, then either the list or the no-data view is
 * shown. getOrganization uses the blocking dialog spinner instead.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment.addmember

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
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AddMemberToDepartmentPresenter(
    view: IAddMemberToDepartmentContract.IAddMemberToDepartmentView,
    disposable: CompositeDisposable
) : BasePresenter<IAddMemberToDepartmentContract.IAddMemberToDepartmentView, BaseModel>(
    view,
    disposable
), IAddMemberToDepartmentContract.IAddMemberToDepartmentPresenter {
    override fun getActiveUser(
        name: String,
        currentID: Int,
        isAddUserNotInSystem: Boolean,
        organization: OrganizationEntity?,
        pageIndex: Int
    ) {
        try {
            //Filter
            val listFilter = "[[\"UserID\",\"<>\",\"${MISACommon.getCacheUser().userID}\"]]"
            // Base64.DEFAULT does not set NO_WRAP, so the encoded text ends with a newline and is
            // sent that way.
            val encodeFilter = Base64.encodeToString(listFilter.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

            // With no organization the filter is null, so results are not limited by organization;
            // with MISACode "A1" the encoded text is ["MisaCode","startswith","A1"].
            val encodeOrganization: String? = if (organization != null) {
                val listOrganization = "[\"MisaCode\",\"startswith\",\"${organization.MISACode}\"]"
                Base64.encodeToString(listOrganization.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            } else null

            //Param
            val baseParam = BaseParams(
                pageSize = 10,
                filter = encodeOrganization,
                customFilter = encodeFilter, sort = "W3sic2VsZWN0b3IiOiJGdWxsTmFtZSIsImRlc2MiOiJmYWxzZSJ9XQ==",
                pageIndex = pageIndex
            )
            // The name is the free-text search. The paging params above fix pageSize at 10, so
            // pageIndex picks successive blocks of 10, and the sort string is passed already
            // encoded.
            val params = SearchUserParams(FilterValue = name, PagingParam = baseParam)
            getModel()?.async(this, getApiService().getProjectActiveUser(params, currentID, isAddUserNotInSystem),
                object : ICallbackResponse<BaseListResponse<Member>> {
                    override fun onSuccess(data: BaseListResponse<Member>?) {
                        view.hideLoadingSearch()
                        // A null or empty page, such as a pageIndex past the last page, shows the
                        // no-data view instead of an empty list.
                        if (data?.PageData != null && data.PageData!!.isNotEmpty()) {
                            // The same list is first handed to the view to keep and then
                            // displayed.
                            view.setListDepartmentUser(data.PageData)
                            view.displayAllMember(data.PageData!!)
                        } else {
                            view.displayViewNodata()
                        }
                    }

                    // Server failure and transport error are handled like an empty result, and the
                    // error text is dropped.
                    override fun onFail(error: String?) {
                        view.hideLoadingSearch()
                        view.displayViewNodata()
                    }

                    override fun onError(e: Throwable) {
                        view.hideLoadingSearch()
                        view.displayViewNodata()
                    }
                }
            )
        } catch (e: Exception) {
            // Covers exceptions thrown while building the params or starting the call, such as
            // from getCacheUser.
            MISACommon.handleException(e)
        }
    }

    /**
     * Works like getActiveUser, but the search is scoped by departmentID through a different API
     * endpoint.
     */
    override fun getDepartmentActiveUser(
        name: String,
        departmentID: Int,
        isAddUserNotInSystem: Boolean,
        organization: OrganizationEntity?,
        pageIndex: Int
    ) {
        try {
            //Filter
            val listFilter = "[[\"UserID\",\"<>\",\"${MISACommon.getCacheUser().userID}\"]]"
            val encodeFilter = Base64.encodeToString(listFilter.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

            val encodeOrganization: String? = if (organization != null) {
                val listOrganization = "[\"MisaCode\",\"startswith\",\"${organization.MISACode}\"]"
                // Newlines are stripped from the raw JSON before encoding, not from the Base64
                // output, which still ends with a newline.
                Base64.encodeToString(listOrganization.replace("\n", "").toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            } else null

            //Param
            val baseParam = BaseParams(
                pageSize = 10,
                filter = encodeOrganization,
                customFilter = encodeFilter, sort = "W3sic2VsZWN0b3IiOiJGdWxsTmFtZSIsImRlc2MiOiJmYWxzZSJ9XQ==",
                pageIndex = pageIndex
            )
            val params = SearchUserParams(FilterValue = name, PagingParam = baseParam)
            getModel()?.async(this,
                getApiService().getDepartmentActiveUser(params, departmentID, isAddUserNotInSystem),
                object : ICallbackResponse<BaseListResponse<Member>> {
                    override fun onSuccess(data: BaseListResponse<Member>?) {
                        view.hideLoadingSearch()
                        if (data?.PageData != null && data.PageData!!.isNotEmpty()) {
                            view.setListDepartmentUser(data.PageData)
                            view.displayAllMember(data.PageData!!)
                        } else {
                            view.displayViewNodata()
                        }
                    }

                    override fun onFail(error: String?) {
                        view.hideLoadingSearch()
                        view.displayViewNodata()
                    }

                    override fun onError(e: Throwable) {
                        view.hideLoadingSearch()
                        view.displayViewNodata()
                    }
                }
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun getOrganization() {
        // Uses the dialog spinner, not the search spinner, and both callbacks hide it again.
        view.showDialogLoading()
        getModel()?.async(this, getApiService().getOrganization(), object : ICallbackResponse<ArrayList<OrganizationEntity>> {
            override fun onSuccess(data: ArrayList<OrganizationEntity>?) {
                view.hideDialogLoading()
                view.getOrganizationSuccess(data)
            }

            override fun onFail(error: String?) {
                view.hideDialogLoading()
                // A failure arrives through the success callback as null, so the view must treat
                // null as "not loaded".
                view.getOrganizationSuccess(null)
            }
        })
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
