/*
 * Turns the reordered widget groups into a MobileWidget payload and sends it to the server when
 * the user confirms. sortWidget runs after each reorder and replaces the pending payload.
 * callServiceSortItem then sends that payload, or reports no change if sortWidget never ran. The
 * department and project lists are kept across calls, so a later reorder of one section keeps the
 * order already built for the other.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview

import io.reactivex.disposables.CompositeDisposable

import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.entity.login.MobileWidget
import vn.com.cyretro.tms.entity.login.MobileWidgetItem
import vn.com.cyretro.tms.entity.overview.WidgetDisplaySortEntity
import vn.com.cyretro.tms.entity.overview.WidgetSortItem
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class WidgetSortPresenter(
    view: IWidgetSortContract.IWidgetSortView,
    disposable: CompositeDisposable
) : BasePresenter<IWidgetSortContract.IWidgetSortView, OverviewModel>(view, disposable),
    IWidgetSortContract.IWidgetSortPresenter {

    //biến
    private var mobileWidget: MobileWidget? = null
    /**
     * These lists are kept between sortWidget calls. Only the section just reordered is cleared
     * and rebuilt; the other is filled from the full group list only while it is still empty.
     */
    val department = arrayListOf<MobileWidgetItem>()
    val project = arrayListOf<MobileWidgetItem>()

    //khởi tạo model
    override fun createModel(): OverviewModel {
        return OverviewModel()
    }

    //call api để sắp xếp lại vị trí Widget
    override fun callServiceSortItem() {
        // Loading is shown before the null check, so both branches have to hide it again.
        view.showDialogLoading()
        // mobileWidget stays null until sortWidget has run at least once, which means the user
        // moved nothing.
        if (mobileWidget != null) {
            model?.async(this, getApiService().sortWidget(mobileWidget!!), object : ICallbackResponse<Any?> {
                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    view.onSortSuccess(mobileWidget!!)
                }

                // On failure the screen stays open and the payload is kept, so pressing done again
                // sends it again.
                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                }
            })
        } else {
            view.hideDialogLoading()
            view.onSortWithNoChange()
        }
    }

    //chia lại vị trí các Block theo mobileWidget để pass json
    override fun sortWidget(listAll: ArrayList<WidgetSortItem>, listChildInBlockAfterSort: ArrayList<WidgetDisplaySortEntity>) {
        val mobileWidgetItems = arrayListOf<MobileWidgetItem>()

        // Each group whose first child has no widget ID is the home block. It is sent as one entry
        // with the fixed values 0 and 1 and with the visibility taken from that child's isHide
        // flag, inverted.
        listAll.forEach {
            //Block home
            if (it.listData[0].widgetID == null) {
                mobileWidgetItems.add(
                    MobileWidgetItem(
                        null, null, null, null, 0, 1,
                        !it.listData[0].isHide
                    )
                )
            }
        }

        //Department/Project
        if (listChildInBlockAfterSort[0].widgetID != null) {
            // The first sorted entry decides which section was reordered. If that entry has no
            // widget ID, department and project keep whatever earlier calls built.
            if (listChildInBlockAfterSort[0].isDepartment) {
                department.clear()
                // The position in the sorted list becomes the order, so [B, A] sends B as 0 and A
                // as 1. Department entries carry their ID and name in the first two slots, and
                // project entries carry them in the third and fourth.
                listChildInBlockAfterSort.forEachIndexed { index, i ->
                    department.add(
                        MobileWidgetItem(
                            i.widgetID, i.widgetName, null, null, index, null, !i.isHide
                        )
                    )
                }
                // Project is seeded from the non-department groups only while it is empty, so a
                // project order set by an earlier call is not overwritten. Children are numbered
                // by their position inside their own group.
                if (project.isEmpty()) {
                    listAll.forEach {
                        if (!(it.listData[0].isDepartment) && it.listData[0].widgetID != null) {
                            it.listData.forEachIndexed { indexChild: Int, itemChild: Any ->
                                project.add(
                                    MobileWidgetItem(
                                        null, null,
                                        (itemChild as WidgetDisplaySortEntity).widgetID,
                                        itemChild.widgetName,
                                        indexChild, null, !itemChild.isHide
                                    )
                                )
                            }
                        }
                    }
                }
            } else {
                // This is the mirror case: department is seeded once from the department groups,
                // and then project is rebuilt from the sorted list.
                if (department.isEmpty()) {
                    listAll.forEach {
                        if (it.listData[0].isDepartment && it.listData[0].widgetID != null) {
                            it.listData.forEachIndexed { indexChild: Int, itemChild: Any ->
                                department.add(
                                    MobileWidgetItem(
                                        (itemChild as WidgetDisplaySortEntity).widgetID,
                                        itemChild.widgetName,
                                        null, null, indexChild, null, !itemChild.isHide
                                    )
                                )
                            }
                        }
                    }
                }
                project.clear()
                listChildInBlockAfterSort.forEachIndexed { index, i ->
                    project.add(
                        MobileWidgetItem(
                            null, null, i.widgetID, i.widgetName, index, null, !i.isHide
                        )
                    )
                }
            }
        }
        // The new payload replaces any earlier one and is what callServiceSortItem sends.
        mobileWidget = MobileWidget(mobileWidgetItems, project, department)
    }
}
