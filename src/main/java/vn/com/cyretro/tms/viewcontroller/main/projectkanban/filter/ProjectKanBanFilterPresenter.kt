/*
 * Presenter for the kanban filter screen that fetches tags from the API and supplies the starting
 * filter rows. getAllTag asks for the first page of up to 1000 tags through the model's async
 * helper and hands a successful response to the view's onSuccessListTag. getListFilter builds new
 * entries on every call, so a caller can edit the rows it gets without changing what later calls
 * return. Both methods depend on the view, model, apiService and mContext that the base presenter
 * provides.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter

import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.KanBanFilterEntity
import vn.com.cyretro.tms.entity.enums.EDueDate
import vn.com.cyretro.tms.entity.kanban.EStatus
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagResponse
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class ProjectKanBanFilterPresenter(
    view: IProjectKanBanFilterContact.IProjectKanBanFilterView,
    disposable: CompositeDisposable
) : BasePresenter<IProjectKanBanFilterContact.IProjectKanBanFilterView, BaseModel>(
    view, disposable
), IProjectKanBanFilterContact.IProjectKanBanFilterPresenter {
    override fun getAllTag() {
        try {
            // model is nullable; when it is null the request is skipped and the view gets no
            // callback.
            model?.async(
                this,
                apiService.getAllTag(BaseParams(pageSize = 1000, filter = "", pageIndex = 1)),
                object : ICallbackResponse<TaskTagResponse> {
                    override fun onSuccess(data: TaskTagResponse?) {
                        // data may be null and is passed on as is, so the view has to handle a
                        // null response.
                        this@ProjectKanBanFilterPresenter.view.onSuccessListTag(data)
                    }

                    override fun onFail(error: String?) {
                    }

                    override fun onFinish() {
                    }

                    override fun onStart() {
                    }
                })
        } catch (e: Exception) {
            // Exceptions raised while building or sending the request go to the shared handler
            // instead of leaving this try block.
            MISACommon.handleException(e)
        }
    }

    // Filter types: 0 implementer, 1 tag, 2 relater, 3 start date, 4 due date,
    // 5 create date, 6 custom field, 8 active status, 7 complete status
    override fun getListFilter(): MutableList<KanBanFilterEntity> {
        // List position is separate from the type number, so active status (8) comes before
        // complete status (7). The date and custom-field rows start at EDueDate.NONE, the two
        // status rows start at ALL, and the people and tag rows start with an empty value. Each
        // row gets its own empty tag list and custom-field list.
        return arrayListOf(
            KanBanFilterEntity(
                mContext.getString(R.string.implementer),
                "",
                0,
                ArrayList<TaskTagEntity>(),
                ArrayList<CustomFieldFilter>()
            ),
            KanBanFilterEntity(mContext.getString(R.string.tag), "", 1, ArrayList<TaskTagEntity>(), ArrayList<CustomFieldFilter>()),
            KanBanFilterEntity(mContext.getString(R.string.title_task_relater), "", 2, ArrayList<TaskTagEntity>(), ArrayList<CustomFieldFilter>()),
            KanBanFilterEntity(mContext.getString(R.string.start_date), EDueDate.NONE.name, 3, ArrayList<TaskTagEntity>(), ArrayList<CustomFieldFilter>()),
            KanBanFilterEntity(mContext.getString(R.string.due_date), EDueDate.NONE.name, 4, ArrayList<TaskTagEntity>(), ArrayList<CustomFieldFilter>()),
            KanBanFilterEntity(mContext.getString(R.string.create_date), EDueDate.NONE.name, 5, ArrayList<TaskTagEntity>(), ArrayList<CustomFieldFilter>()),
            KanBanFilterEntity(mContext.getString(R.string.custom_field), EDueDate.NONE.name, 6, ArrayList<TaskTagEntity>(), ArrayList<CustomFieldFilter>()),
            KanBanFilterEntity(
                mContext.getString(R.string.active_status),
                ETaskStatus.ALL.name,
                8,
                ArrayList<TaskTagEntity>(),
                ArrayList<CustomFieldFilter>()
            ),
            KanBanFilterEntity(mContext.getString(R.string.complete_status), EStatus.ALL.name, 7, ArrayList<TaskTagEntity>(), ArrayList<CustomFieldFilter>())
        )
    }

    /**
     * The generic model is enough here, because getAllTag only uses its async helper.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
