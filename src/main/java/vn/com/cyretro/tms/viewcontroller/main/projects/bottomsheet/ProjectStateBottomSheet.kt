/*
 * Shows project status choices as checkable rows and reports the row that is tapped. initView
 * fills the adapter from initData, writes the constructor title and, if itemSelected is set, marks
 * the matching row by value code. Because initData picks its list from enumProjectFilter, both
 * fields must be assigned before initView runs. A tap goes through clickListener, which by default
 * marks the row, passes the item to itemCLickConsumer and dismisses the sheet. setClickListener
 * replaces that behaviour.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet

import android.view.View
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.bottomsheet.BaseBottomSheet
import vn.com.cyretro.tms.customview.bottomsheet.BottomSheetModel
import vn.com.cyretro.tms.customview.bottomsheet.EBottomSheetType
import vn.com.cyretro.tms.customview.bottomsheet.ETypeCustom
import vn.com.cyretro.tms.entity.project.EProjectStatus
import vn.com.cyretro.tms.viewcontroller.main.projects.bottomsheet.filterproject.EFilterProject

class ProjectStateBottomSheet(val title: String) :
    BaseBottomSheet() {
    /**
     * PROJECT_TEAM selects the four team entries, and any other value, including null, selects
     * ALL, ACTIVE and STORED.
     */
    var enumProjectFilter: EFilterProject? = null
    /**
     * Called only by the default click listener, so it is ignored once setClickListener installs
     * another one.
     */
    var itemCLickConsumer: ((BottomSheetModel) -> Unit)? = null
    override fun initView(rootView: View) {
        try {
            adapter.setItems(initData())
            // Sets the heading from the constructor argument, separately from the resource that
            // getTitleId returns.
            tvTitle.text = title
            // Matching is by value code, so itemSelected need not be one of the instances built by
            // initData.
            itemSelected?.let {
                adapter.setSelectedItemByValueCode(it)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun getIconLeftId(): Int {
        return R.drawable.ic_nav_back
    }

    override fun getTitleId(): Int {
        return R.string.project_state
    }

    /**
     * The left action closes the sheet without calling itemCLickConsumer or changing the
     * selection.
     */
    override fun getOnClickLeft(): (() -> Unit)? {
        return {
            dismissAllowingStateLoss()
        }
    }

    override fun getClickListener(): ((BottomSheetModel, Int) -> Unit)? {
        return clickListener
    }

    /**
     * Read only in initView, so assigning it after the view is built does not change the marked
     * row.
     */
    var itemSelected: BottomSheetModel? = null
    private var clickListener: ((BottomSheetModel, Int) -> Unit)? = null

    private fun initData(): ArrayList<BottomSheetModel> {
        try {
            // Titles need a Context, so when context is null the block is skipped and the empty
            // list at the end is returned.
            context?.apply {
                // For example, PROJECT_TEAM gives four rows starting with ALL_PROJECT_TEAM, while
                // a null filter gives the three-row list starting with ALL.
                return if (enumProjectFilter == EFilterProject.PROJECT_TEAM) {
                    arrayListOf(
                        BottomSheetModel(
                            title = EProjectStatus.ALL_PROJECT_TEAM.getTitle(this),
                            value = EProjectStatus.ALL_PROJECT_TEAM.value,
                            type = EBottomSheetType.TEXT_WITH_CHECK.code,
                            typeCustom = ETypeCustom.PROJECT_STATE
                        ),
                        BottomSheetModel(
                            title = EProjectStatus.PROJECT_MY_TEAM.getTitle(this),
                            value = EProjectStatus.PROJECT_MY_TEAM.value,
                            type = EBottomSheetType.TEXT_WITH_CHECK.code,
                            typeCustom = ETypeCustom.PROJECT_STATE
                        ),
                        BottomSheetModel(
                            title = EProjectStatus.PROJECT_CREATE.getTitle(this),
                            value = EProjectStatus.PROJECT_CREATE.value,
                            type = EBottomSheetType.TEXT_WITH_CHECK.code,
                            typeCustom = ETypeCustom.PROJECT_STATE
                        ),
                        BottomSheetModel(
                            title = EProjectStatus.PROJECT_SEARCH.getTitle(this),
                            value = EProjectStatus.PROJECT_SEARCH.value,
                            type = EBottomSheetType.TEXT_WITH_CHECK.code,
                            typeCustom = ETypeCustom.PROJECT_STATE
                        )
                    )
                } else {
                    arrayListOf(
                        BottomSheetModel(
                            title = EProjectStatus.ALL.getTitle(this),
                            value = EProjectStatus.ALL.value,
                            type = EBottomSheetType.TEXT_WITH_CHECK.code,
                            typeCustom = ETypeCustom.PROJECT_STATE
                        ),
                        BottomSheetModel(
                            title = EProjectStatus.ACTIVE.getTitle(this),
                            value = EProjectStatus.ACTIVE.value,
                            type = EBottomSheetType.TEXT_WITH_CHECK.code,
                            typeCustom = ETypeCustom.PROJECT_STATE
                        ),
                        BottomSheetModel(
                            title = EProjectStatus.STORED.getTitle(this),
                            value = EProjectStatus.STORED.value,
                            type = EBottomSheetType.TEXT_WITH_CHECK.code,
                            typeCustom = ETypeCustom.PROJECT_STATE
                        )
                    )
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
        // Reached only when context is null or building the list threw, which leaves the sheet
        // with no rows.
        return arrayListOf()
    }

    /**
     * Runs at construction, so the default listener exists before any view is built; adapter is
     * used only when a row is actually tapped.
     */
    init {
        // A tap on row 2 marks index 2, passes that row's model to itemCLickConsumer, then
        // dismisses; dismissAllowingStateLoss does not throw if state was already saved.
        clickListener = { item, pos ->
            adapter.setSelectedItemByIndex(pos)
            itemCLickConsumer?.invoke(item)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Replaces the whole default behaviour; passing null makes getClickListener return null.
     */
    fun setClickListener(clickListener: ((BottomSheetModel, Int) -> Unit)?) {
        this.clickListener = clickListener
    }
}
