/*
 * Presenter for a department's member screen. It sends department, member and role-area requests
 * through the base model's async helpers and passes the results to the view or to caller-supplied
 * lambdas. getDepartmentByID caches the fetched department in dataDepartmentEntity. save later
 * reuses that same object, replacing its member list, state and name before sending it, so the
 * loaded department's other fields go with the request. Most calls show a loading dialog before
 * the request and hide it in the callbacks they handle; the role-area, update and delete-member
 * calls show none.
 */
package vn.com.cyretro.tms.viewcontroller.department.memberindepartment

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.LeaveDepartChild
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.ValidateInfo
import vn.com.cyretro.tms.entity.department.BodyListDepartmentUser
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.ListDepartmentUserEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class MemberInDepartPresenter(view: IMemberInDepartContract.IMemberInDepartView, disposable: CompositeDisposable) :
    BasePresenter<IMemberInDepartContract.IMemberInDepartView, BaseModel>(view, disposable), IMemberInDepartContract.IMemberInDepartPresenter {

    /**
     * Written only by getDepartmentByID, and only when the member list is non-empty. If it is
     * still null when save runs, save creates an empty entity here, so save works without a prior
     * load.
     */
    var dataDepartmentEntity: DataDepartmentEntity? = null

    override fun getDepartmentByID(id: Int) {
        try {
            view.showDialogLoading()
            model?.async(this, apiService.getDepartmentById(id), object : ICallbackResponse<DataDepartmentEntity> {
                override fun onSuccess(response: DataDepartmentEntity?) {
                    view.hideDialogLoading()
                    // Only a non-null, non-empty member list updates the cache and the view. An
                    // empty list hides the loader but leaves the previous cache and display as
                    // they were.
                    if (response != null && response.listDepartmentUser != null && response.listDepartmentUser!!.isNotEmpty()) {
                        // Sort members in place by role type
                        response.listDepartmentUser!!.sortWith { member, member1 -> member.roleType!!.compareTo(member1.roleType!!) }
                        // The cached object is the sorted one, so a later save sends members in
                        // role-type order unless the list is replaced.
                        dataDepartmentEntity = response
                        view.displayMemberInDepartment(response.listDepartmentUser!!)
                    }
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * No loader and no failure handling. Only a successful reply reaches the view, and its list
     * may be null.
     */
    override fun callServiceGetRoleArea(departmentID: String) {
        model?.async(this, apiService.getRoleArea(1, departmentID), object : ICallbackResponse<List<RoleAreaEntity>> {
            override fun onSuccess(response: List<RoleAreaEntity>?) {
                view.onSuccessGetRoleArea(response)
            }

            override fun onFail(error: String?) {

            }

        })
    }

    override fun changeDepartmentParent(param: DataDepartmentEntity) {
        try {
            // A successful reply triggers nothing here; only a failure's text reaches the view, as
            // a toast.
            model?.async(this, apiService.changeDepartmentParent(param), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                }

                override fun onFail(error: String?) {
                    view.showToastError(error)
                }

                // Unlike the other methods, the loader is tied to the callback's onStart and
                // onFinish hooks rather than to success and failure. Each hook calls super first.
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun addMemberInDepartment(body: BodyListDepartmentUser) {
        try {
            // Goes through asyncAddMember rather than async. On success the returned members go to
            // onSuccessActionMember.
            model?.asyncAddMember(this, apiService.addListDepartmentUserapi(body), object : ICallbackResponse<ArrayList<Member>> {
                override fun onSuccess(response: ArrayList<Member>?) {
                    view.onSuccessActionMember(response)
                }

                override fun onFail(error: String?) {
                    // The failure text is read as a JSON array of ValidateInfo. A null error gives
                    // a null list, and nothing reaches the view.
                    val listError = error?.let {
                        MISACommon.convertJsonToList<ValidateInfo>(it, object : TypeToken<ArrayList<ValidateInfo>>() {}.type)
                    }
                    // Only the first validation entry is checked. Its additionInfo, when present,
                    // goes to onSuccessAddMemberLicense; otherwise the failure is silent.
                    listError?.first()?.let {
                        it.additionInfo?.let { it1 -> view.onSuccessAddMemberLicense(it1) }
                    }
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * No loader and no exception guard. Success is ignored and the failure text goes to
     * view.onFail.
     */
    override fun updateMemberInDepartment(body: ListDepartmentUserEntity) {
        model?.async(this, apiService.updateDepartmentUserapi(body), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
            }

            override fun onFail(error: String?) {
                view.onFail(error)
            }
        })
    }

    /**
     * Same pattern as the update call: only a failure is reported, through view.onFail.
     */
    override fun deleteMemberInDepartment(body: BodyListDepartmentUser) {
        try {
            model?.async(this, apiService.deleteUserDepartment(body), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                }

                override fun onFail(error: String?) {
                    view.onFail(error)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun leaveDepartment(department: Int, consumer: () -> Unit) {
        try {
            // The request body is a JSON object with the single property DepartmentID. For
            // department 12 it is {"DepartmentID":12}.
            val jsonObject = JsonObject()
            jsonObject.addProperty("DepartmentID", department)
            view.showDialogLoading()
            model?.async(this, apiService.leaveDepartment(jsonObject), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    // The caller's consumer runs only after a successful reply. On failure the
                    // loader is hidden and nothing else happens.
                    consumer()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                }

            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
            // Runs after handleException so the loader opened above does not stay on screen when
            // building or sending the request throws.
            view.hideDialogLoading()
        }
    }

    override fun deleteDepartment(departmentId: Int, subCode: (Int?) -> Unit) {
        try {
            view.showDialogLoading()
            model?.async(this, apiService.deleteDepartment(departmentId), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    // Success is signalled to the caller as subCode(null), keeping it apart from a
                    // sub-code reply.
                    subCode(null)
                }

                // Left empty because the loader is hidden in onError or handleSubCode instead.
                override fun onFail(error: String?) {
                }

                // A failed call (no reply) gets no handleSubCode or onFail, so the loader is hidden here.
                override fun onError(e: Throwable) {
                    view.hideDialogLoading()
                }

                override fun handleSubCode(s: Int?) {
                    view.hideDialogLoading()
                    // A reply carrying a sub-code passes it on, defaulting to 1 when absent.
                    // handleSubCode(3) gives subCode(3) and handleSubCode(null) gives subCode(1).
                    subCode(s ?: 1)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
            view.hideDialogLoading()
        }
    }

    override fun save(list: ArrayList<Member>, departmentName: String?) {
        try {
            view.showDialogLoading()
            if (dataDepartmentEntity == null)
                dataDepartmentEntity = DataDepartmentEntity()
            dataDepartmentEntity?.listDepartmentUser = list
            // The entity is mutated in place, so these values also stay in the cache after the
            // call, whether it succeeds or fails.
            dataDepartmentEntity?.state = 2
            dataDepartmentEntity?.departmentName = departmentName
            model?.async(this, apiService.saveDepartment(dataDepartmentEntity), object : ICallbackResponse<DataDepartmentEntity> {
                override fun onSuccess(response: DataDepartmentEntity?) {
                    view.hideDialogLoading()
                    // Reports the name stored on the cached entity, which is the departmentName
                    // argument, not a value from the response.
                    view.saveDepartmentSuccess(dataDepartmentEntity?.departmentName)
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onFail(error)
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * On every handled path the consumer is called once: with the reply on success, and with null
     * on failure or on an exception. A null therefore cannot tell a failure apart from an empty
     * reply.
     */
    override fun validateBeforeLeave(department: Int, consumer: (ArrayList<LeaveDepartChild>?) -> Unit) {
        try {
            view.showDialogLoading()
            model?.async(this, apiService.validateBeforeLeaveDepartment(department), object : ICallbackResponse<ArrayList<LeaveDepartChild>> {
                override fun onSuccess(response: ArrayList<LeaveDepartChild>?) {
                    view.hideDialogLoading()
                    consumer(response)
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    consumer(null)
                }
            })
        } catch (e: Exception) {
            // The loader is hidden and the consumer is answered before the exception is logged, so
            // the caller always gets its callback.
            view.hideDialogLoading()
            consumer(null)
            MISACommon.handleException(e)
        }
    }
}
