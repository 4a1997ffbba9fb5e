/*
 * Builds the bottom-sheet filter for one project's kanban board: a list of filter rows
 * (implementer, tag, related, three date kinds, custom fields, status, archive status) whose taps
 * open a picker fragment or dialog, each writing its choice into the working filter currentFilter
 * and into the matching adapter row. When the view is created, the rows are built and this
 * project's cached filter is read from preferences under CACHE_FILTER_KANBAN and copied into both
 * currentFilter and the rows. Apply either stores currentFilter in that per-project cache or, when
 * nothing is chosen, removes the project's entry. It then posts a FilterImplementerKanban event
 * and a close event on EventBus. Clear resets rows and filter without touching the cache. Rows are
 * addressed by the companion constants used as list positions, and project must be set through
 * newInstance before the view is initialised.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter

import android.os.Handler
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_project_kanban_filter.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.KanBanFilterEntity
import vn.com.cyretro.tms.entity.enums.EDueDate
import vn.com.cyretro.tms.entity.filter.CreateDateFilterEntity
import vn.com.cyretro.tms.entity.filter.DueDateFilterEntity
import vn.com.cyretro.tms.entity.filter.StartDateFilterEntity
import vn.com.cyretro.tms.entity.kanban.EStatus
import vn.com.cyretro.tms.entity.kanban.ETaskStatus
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagResponse
import vn.com.cyretro.tms.eventbus.CloseBottomSheetKanBan
import vn.com.cyretro.tms.eventbus.FilterImplementerKanban
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseFromAndEndDate
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseWhoMade
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter.ProjectKanBanFilterAdapter
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.CustomFieldFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.duedate.DueDateFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.status.StatusFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.tag.TagFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban.KanBanFragment

/**
 * Acts as the view side of ProjectKanBanFilterPresenter: the presenter supplies the row list and
 * delivers tag results through onSuccessListTag.
 */
class ProjectKanBanFilterFragment :
    BaseFragment<ProjectKanBanFilterPresenter>(), IProjectKanBanFilterContact.IProjectKanBanFilterView {
    /**
     * Set by Apply when an existing cache entry matches this project. While it is false, Apply
     * appends currentFilter to the cache list instead.
     */
    private var isHaveProjectId = false
    /**
     * Only its projectCustomFieldFilter is read, as the fallback source of custom fields when none
     * were passed to newInstance.
     */
    var kanbanFragment: KanBanFragment? = null
    /**
     * Read in initRecyclerData and saveCacheFilter during initView, so newInstance must assign it
     * before the view is created, or the access throws.
     */
    lateinit var project: Project
    var listMember: ArrayList<Member> = arrayListOf()
    var listTagTask: ArrayList<TaskTagEntity> = arrayListOf()
    /**
     * Cached filters of all projects, matched by projectId. It is loaded in saveCacheFilter and
     * written back as JSON by Apply, and it is non-null once saveCacheFilter has run without
     * error.
     */
    var listCacheFilterProjectEntity: ArrayList<CacheFilterProjectEntity>? = null
    /**
     * Working filter edited by the pickers. It is replaced by this project's cached entry when one
     * exists, set to null by an Apply that found nothing chosen, and replaced by a fresh entity on
     * Clear.
     */
    var currentFilter: CacheFilterProjectEntity? =
        CacheFilterProjectEntity()
    lateinit var adapter: ProjectKanBanFilterAdapter
    /**
     * Becomes true when Apply finds every field empty. It then makes Apply remove the project's
     * cache entry and is sent in the event so listeners know the filter was dropped.
     */
    var isCancelFilter = false
    /**
     * Custom field definitions passed to newInstance. When null, processCustomField uses the
     * kanban fragment's list.
     */
    var listCustomFieldFilter: ArrayList<CustomFieldFilter>? = null
    /**
     * A new presenter is built on every call.
     */
    override fun getPresenter(): ProjectKanBanFilterPresenter =
        ProjectKanBanFilterPresenter(this, compositeDisposable)

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_kanban_filter
    }

    /**
     * initRecyclerData must run first because it creates the adapter that saveCacheFilter fills.
     * initSearchView only configures the search header.
     */
    override fun initView(view: View) {
        try {
            initRecyclerData()
            initSearchView()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Add fragment
     */
    private fun addFragment(fragment: BaseFragment<*>, isAddToBackStack: Boolean, tag: String) {
        try {
            // The picker is added over frmContainer in the parent manager rather than replacing
            // it, so this sheet's views stay underneath. Pickers hide rcvDataFilter themselves and
            // show it again in their callbacks. With a back stack entry, Back pops the picker
            // using the reverse animations.
            val transaction = parentFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out
            )
            transaction.add(R.id.frmContainer, fragment, tag)
            if (isAddToBackStack) transaction.addToBackStack(null)
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initRecyclerData() {
        try {
            rcvDataFilter.layoutManager = LinearLayoutManager(context)
            rcvDataFilter.setHasFixedSize(true)
            // The presenter's rows must be in the order of the companion constants: every later
            // listKanBanFilter[X] and notifyItemChanged(X) relies on the row of type X sitting at
            // position X.
            adapter = ProjectKanBanFilterAdapter(requireContext(), mPresenter.getListFilter())

            adapter.onClickItem = object : ProjectKanBanFilterAdapter.OnClickItem {
                override fun onClickItem(entity: KanBanFilterEntity, position: Int) {
                    clickAdapter(entity, position)
                }
            }
            // A tap inside the custom field row is handled as a tap on that whole row, whatever
            // entity the adapter passes. The position is handed on but clickAdapter does not use
            // it.
            adapter.onClickItemCustomField = object : ProjectKanBanFilterAdapter.OnClickCustomFieldItem {
                override fun onClickCustomFieldItem(entity: CustomFieldFilter?, position: Int) {
                    clickAdapter(adapter.listKanBanFilter[CUSTOM_FIELD], position)
                }
            }
            // Stamped before saveCacheFilter so that a filter with no cached entry still carries
            // this project's id when Apply appends it. If a cached entry exists, it replaces
            // currentFilter entirely.
            currentFilter?.projectId = project.projectID
            rcvDataFilter.adapter = adapter
            // Runs after rcvDataFilter.adapter is set, so the restored row values reach the list
            // through the adapter's notifications.
            saveCacheFilter()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun initSearchView() {
        try {
            // The header is shared with the document filter: here its close icon closes the sheet
            // like Cancel, and its clear text is hidden (ivClear and Cancel cover that).
            ivCancelFilter.setOnClickListener { EventBus.getDefault().post(CloseBottomSheetKanBan()) }
            tvCancelFilter.visibility = View.GONE
            searchView.setBackgroundSearch(R.drawable.style_edittext_border)
            // The text box is the edtSearch view inside searchView. Apply later reads its content
            // through searchView.getQuery().
            val searchEdt = searchView.findViewById<EditText>(R.id.edtSearch)
            searchEdt.hint = getString(R.string.search_by_task_name)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @OnClick(
        R.id.tvCancel,
        R.id.tvApply,
        R.id.ivClear
    )
    /**
     * Handles Cancel, Apply and Clear. MISACommon.disableView is called on the tapped view for all
     * three, before the id is checked.
     */
    fun onClickCancel(view: View) {
        try {
            MISACommon.disableView(view)
            val tagList = adapter.listKanBanFilter[TAG].listTag
            when (view.id) {
                R.id.tvCancel -> {
                    // Cancel only closes the sheet. Picker edits made since opening remain in
                    // currentFilter in memory but are neither written to preferences nor posted.
                    EventBus.getDefault().post(CloseBottomSheetKanBan())
                }
                R.id.tvApply -> {
                    // The keyword is read at the moment Apply is pressed, so the search box needs
                    // no text listener.
                    currentFilter?.keyWord = searchView.getQuery()
                    // Nothing chosen counts as a cancel: every field null, no custom fields, and
                    // an empty keyword. An empty cache seeds status and statusActive with the ALL
                    // values, so a filter started that way has non-null statuses and does not
                    // enter this branch.
                    if (currentFilter?.tag == null && currentFilter?.assgineeId == null && currentFilter?.related == null && currentFilter?.startDate == null && currentFilter?.dueDate == null && currentFilter?.createDate == null && currentFilter?.type == null && currentFilter?.customFieldFilter.isNullOrEmpty()
                        && currentFilter?.status == null
                        && currentFilter?.statusActive == null
                        && currentFilter?.keyWord.isNullOrEmpty()
                    ) {
                        searchView.findViewById<EditText>(R.id.edtSearch).setText("")
                        searchView.findViewById<EditText>(R.id.edtSearch).clearFocus()
                        // With currentFilter null, the event below carries a null filter. The rows
                        // are rebuilt from the presenter, with the date rows showing NONE.
                        currentFilter = null
                        adapter.listKanBanFilter = mPresenter.getListFilter()
                        adapter.listKanBanFilter.forEach {
                            when (it.type) {
                                START_DATE,
                                CREATE_DATE,
                                DUE_DATE -> {
                                    it.body = EDueDate.NONE.name
                                }
                            }
                        }
                        listMember = arrayListOf()
                        listTagTask = arrayListOf()
                        isCancelFilter = true
                    }

                    // Upsert. Fields are copied into this project's existing cached entry instead
                    // of replacing the object. When currentFilter is that same cached entry (see
                    // saveCacheFilter), each copy assigns a field to itself.
                    if (!isCancelFilter) {
                        listCacheFilterProjectEntity?.forEach {
                            if (project.projectID == (it.projectId)) {
                                it.projectId = currentFilter?.projectId
                                it.assgineeId = currentFilter?.assgineeId
                                it.tag = currentFilter?.tag
                                it.related = currentFilter?.related
                                it.startDate = currentFilter?.startDate
                                it.dueDate = currentFilter?.dueDate
                                it.status = currentFilter?.status
                                it.statusActive = currentFilter?.statusActive
                                it.createDate = currentFilter?.createDate
                                it.type = currentFilter?.type
                                // Reads the query again instead of currentFilter.keyWord. Both
                                // come from the same box a few lines above.
                                it.keyWord = searchView.getQuery()
                                it.customFieldFilter = currentFilter?.customFieldFilter
                                isHaveProjectId = true
                            }
                        }
                        // If there is no entry for this project yet, the working filter object
                        // itself is added, so later edits to currentFilter also change the list
                        // entry.
                        if (!isHaveProjectId) {
                            currentFilter?.let { listCacheFilterProjectEntity?.add(it) }
                        }
                    } else {
                        // Removes every cached entry of this project. A later opening then finds
                        // no match and keeps a fresh filter with only projectId set.
                        listCacheFilterProjectEntity?.removeAll { it.projectId == project.projectID }
                    }
                    // The whole multi-project list is stored as one JSON string under this key.
                    // saveCacheFilter reads it back with a TypeToken of the same list type.
                    AppPreferences.setString(
                        "CACHE_FILTER_KANBAN",
                        Gson().toJson(listCacheFilterProjectEntity!!)
                    )
                    // Posted before the close event, so listeners receive the filter first. The
                    // custom fields are also passed as a separate argument next to the filter.
                    EventBus.getDefault().post(FilterImplementerKanban(currentFilter, isCancelFilter,currentFilter?.customFieldFilter))
                    EventBus.getDefault().post(CloseBottomSheetKanBan())
                }
                R.id.ivClear -> {
                    searchView.findViewById<EditText>(R.id.edtSearch).setText("")
                    searchView.findViewById<EditText>(R.id.edtSearch).clearFocus()
                    // Clear builds a fresh filter for this project and resets the rows and search
                    // text, but stores nothing. The cache and the board change only on a later
                    // Apply.
                    currentFilter = CacheFilterProjectEntity()
                    currentFilter?.projectId = project.projectID
                    adapter.listKanBanFilter = mPresenter.getListFilter()
                    adapter.listKanBanFilter.forEach {
                        when (it.type) {
                            START_DATE, CREATE_DATE, DUE_DATE -> {
                                it.body = EDueDate.NONE.name
                            }
                        }
                    }
                    // The row list object itself was replaced, so a full refresh is used rather
                    // than item notifications.
                    adapter.notifyDataSetChanged()

                    listMember = arrayListOf()
                    listTagTask = arrayListOf()
                    // A later Apply takes the cancel path only if no new values were chosen: it
                    // then removes this project's cached entry and posts isCancelFilter = true.
                    isCancelFilter = false
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun clickAdapter(entity: KanBanFilterEntity?, position: Int) {
        try {
            // Focus is taken off the search box before any picker opens.
            val searchEdt = searchView.findViewById<EditText>(R.id.edtSearch)
            searchEdt.clearFocus()
            // Each row type opens its picker. Implementer and related share one dialog, the three
            // date rows share DueDateFragment with a different ETypeDate, and the two status rows
            // share StatusFragment. A null entity or an unlisted type does nothing.
            when (entity?.type) {
                IMPLEMENTER -> {
                    processImplementer(EChooseMember.IMPLEMENTED.value)
                }
                TAG -> {
                    processTag()
                }
                RELATED -> {
                    processImplementer(EChooseMember.RELATED.value)
                }
                START_DATE -> {
                    processDueDate(entity, ETypeDate.START_DATE.value)
                }
                DUE_DATE -> {
                    processDueDate(entity, ETypeDate.DUE_DATE.value)
                }
                CREATE_DATE -> {
                    processDueDate(entity, ETypeDate.CREATE_DATE.value)
                }
                CUSTOM_FIELD -> {
                    processCustomField()
                }
                STATUS -> {
                    processStatus(entity, false)
                }
                STATUS_ARCHIVE -> {
                    processStatus(entity, true)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Open Fragment
     */
    private fun processCustomField() {
        try {
            // Rows and Apply are hidden while the custom field picker covers them. They are shown
            // again in its callback, whether the picker was confirmed or cancelled.
            rcvDataFilter.visibility = View.INVISIBLE
            tvApply.visibility = View.INVISIBLE
            // A null project id becomes 0. The field list comes from newInstance when given,
            // otherwise from the board fragment, and the currently chosen values are passed along
            // with it.
            val customFieldFragment = CustomFieldFragment.newInstance(
                project.projectID ?: 0,
                listCustomFieldFilter ?: kanbanFragment?.projectCustomFieldFilter, currentFilter?.customFieldFilter
            ) { list, isCancel ->
                rcvDataFilter.visible()
                tvApply.visible()
                // Besides the immediate return of the rows, focus is cleared again after a 200 ms
                // delay, posted on the looper of the thread running the callback.
                Handler().postDelayed({
                    searchView.findViewById<EditText>(R.id.edtSearch).clearFocus()
                    searchView.clearFocus()
                }, 200)
                // Only a non-null list with isCancel exactly false is applied. A null isCancel
                // counts as not confirmed, so the previous choice stays.
                if (list != null && isCancel == false) {
                    currentFilter?.customFieldFilter = list
                    adapter.listKanBanFilter.find { it.type == CUSTOM_FIELD }?.customFieldList = currentFilter?.customFieldFilter
                    // CUSTOM_FIELD doubles as the row's adapter position, so only that row
                    // rebinds.
                    adapter.notifyItemChanged(CUSTOM_FIELD)
                }
            }
            addFragment(customFieldFragment, true, CustomFieldFragment::class.java.simpleName)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processDueDate(entity: KanBanFilterEntity, typeDate: Int) {
        try {
            // Uses GONE here, unlike INVISIBLE in the tag and custom field pickers. Both the
            // cancel and choose callbacks set it back to VISIBLE.
            rcvDataFilter.visibility = View.GONE
            // Due date and create date have their own titles; any other type, here START_DATE,
            // gets the start date title. The row's body, the current EDueDate name, is passed to
            // the picker as the current choice.
            val dueDateFragment = DueDateFragment.newInstance(
                when (typeDate) {
                    ETypeDate.DUE_DATE.value -> {
                        getString(R.string.due_date)
                    }
                    ETypeDate.CREATE_DATE.value -> {
                        getString(R.string.create_date)
                    }
                    else -> {
                        getString(R.string.start_date)
                    }
                },
                entity.body,
                object : DueDateFragment.CallBackDueDate {
                    override fun cancelFilterDueDate() {
                        super.cancelFilterDueDate()
                        rcvDataFilter.visibility = View.VISIBLE
                    }

                    override fun callBackDueDate(value: String) {
                        // Three outcomes. OPTION opens a from/to dialog and fills the range once
                        // the dialog delivers it. NONE clears that date kind. Any other EDueDate
                        // name is a preset whose range EDueDate.getDate supplies.
                        if (value == EDueDate.OPTION.name) {
                            // Start date of Date Option
                            val startDate =
                                DateTimeUtil.getDateFromString(
                                    if (typeDate == ETypeDate.START_DATE.value)
                                        currentFilter?.startDate?.startDate
                                    else if (typeDate == ETypeDate.DUE_DATE.value) currentFilter?.dueDate?.startDate
                                    else currentFilter?.createDate?.startDate,
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                )

                            // End date of Date Option
                            val endDate =
                                DateTimeUtil.getDateFromString(
                                    if (typeDate == ETypeDate.START_DATE.value) currentFilter?.startDate?.endDate
                                    else if (typeDate == ETypeDate.DUE_DATE.value) currentFilter?.dueDate?.endDate
                                    else currentFilter?.createDate?.endDate,
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                )

                            // If the end date is before the start date, the range starts at the end date
                            val initialFromDate =
                                if (endDate != null && endDate.isBefore(startDate)) endDate else startDate

                            // Example: a stored range with start on day 10 and end on day 5 opens
                            // the dialog with from = day 5 and to = day 5, so from is never after
                            // to when the dialog starts.
                            DialogChooseFromAndEndDate()
                                .setFromDate(initialFromDate.toGregorianCalendar())
                                .setToDate(endDate.toGregorianCalendar())
                                .setConsumer { fromDate, toDate ->
                                    if (typeDate == ETypeDate.DUE_DATE.value) {
                                        // The date object is created on first use. Both bounds are
                                        // written with the same pattern the parser above reads, so
                                        // reopening the dialog can parse them back.
                                        if (currentFilter?.dueDate == null)
                                            currentFilter?.dueDate = DueDateFilterEntity()
                                        currentFilter?.dueDate?.type = EDueDate.OPTION.name
                                        currentFilter?.dueDate?.startDate =
                                            DateTimeUtil.convertDateToString(
                                                fromDate?.time,
                                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            )
                                        currentFilter?.dueDate?.endDate =
                                            DateTimeUtil.convertDateToString(toDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")

                                        // Copied onto the due date row so it can show the chosen
                                        // range. notifyItemChanged(DUE_DATE) targets it because
                                        // the row position equals the constant.
                                        val dueDate =
                                            this@ProjectKanBanFilterFragment.adapter.listKanBanFilter[DUE_DATE]
                                        dueDate.dueDate = currentFilter?.dueDate
                                        adapter.notifyItemChanged(DUE_DATE)
                                    } else if (typeDate == ETypeDate.START_DATE.value) {
                                        if (currentFilter?.startDate == null)
                                            currentFilter?.startDate = StartDateFilterEntity()
                                        currentFilter?.startDate?.type = EDueDate.OPTION.name
                                        currentFilter?.startDate?.startDate =
                                            DateTimeUtil.convertDateToString(
                                                fromDate?.time,
                                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            )
                                        currentFilter?.startDate?.endDate =
                                            DateTimeUtil.convertDateToString(toDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")

                                        val startDate =
                                            this@ProjectKanBanFilterFragment.adapter.listKanBanFilter[START_DATE]
                                        startDate.startDate = currentFilter?.startDate
                                        adapter.notifyItemChanged(START_DATE)
                                    } else {
                                        if (currentFilter?.createDate == null)
                                            currentFilter?.createDate = CreateDateFilterEntity()
                                        currentFilter?.createDate?.type = EDueDate.OPTION.name
                                        currentFilter?.createDate?.startDate =
                                            DateTimeUtil.convertDateToString(
                                                fromDate?.time,
                                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                                            )
                                        currentFilter?.createDate?.endDate =
                                            DateTimeUtil.convertDateToString(toDate?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")

                                        // The create date range goes onto the CREATE_DATE row, in
                                        // the same way as the other two kinds.
                                        val startDate =
                                            this@ProjectKanBanFilterFragment.adapter.listKanBanFilter[CREATE_DATE]
                                        startDate.createDate = currentFilter?.createDate
                                        adapter.notifyItemChanged(CREATE_DATE)
                                    }
                                }.show(fragmentManager!!)
                        } else if (value == EDueDate.NONE.name) {
                            // Only the chosen date kind is set to null in currentFilter.
                            if (typeDate == ETypeDate.DUE_DATE.value) {
                                currentFilter?.dueDate = null
                            } else if (typeDate == ETypeDate.START_DATE.value) {
                                currentFilter?.startDate = null
                            } else {
                                currentFilter?.createDate = null
                            }
                            // All three current date values are copied onto the row at DUE_DATE,
                            // whichever kind was cleared.
                            val dueDate =
                                this@ProjectKanBanFilterFragment.adapter.listKanBanFilter[DUE_DATE]
                            dueDate.dueDate = currentFilter?.dueDate
                            dueDate.startDate = currentFilter?.startDate
                            dueDate.createDate = currentFilter?.createDate
                        } else {
                            // For a preset, the object is created when absent. Its type gets the
                            // preset name, and each bound comes from its own EDueDate.getDate
                            // call.
                            if (typeDate == ETypeDate.DUE_DATE.value) {
                                if (currentFilter?.dueDate == null) {
                                    currentFilter?.dueDate = DueDateFilterEntity()
                                }
                                currentFilter?.dueDate?.type = value
                                currentFilter?.dueDate?.startDate =
                                    EDueDate.getDate(value).startDate
                                currentFilter?.dueDate?.endDate =
                                    EDueDate.getDate(value).endDate
                            } else if (typeDate == ETypeDate.START_DATE.value) {
                                if (currentFilter?.startDate == null) {
                                    currentFilter?.startDate = StartDateFilterEntity()
                                }
                                currentFilter?.startDate?.type = value
                                currentFilter?.startDate?.startDate =
                                    EDueDate.getDate(value).startDate
                                currentFilter?.startDate?.endDate = EDueDate.getDate(value).endDate
                            } else {
                                if (currentFilter?.createDate == null) {
                                    currentFilter?.createDate = CreateDateFilterEntity()
                                }
                                currentFilter?.createDate?.type = value
                                currentFilter?.createDate?.startDate =
                                    EDueDate.getDate(value).startDate
                                currentFilter?.createDate?.endDate =
                                    EDueDate.getDate(value).endDate
                            }
                        }
                        // Runs for all three outcomes. For OPTION it runs right after the dialog
                        // is shown, so the row body becomes OPTION before any range is delivered.
                        rcvDataFilter.visibility = View.VISIBLE
                        entity.body = value
                        adapter.notifyDataSetChanged()
                    }
                }
            )
            addFragment(dueDateFragment, true, DueDateFragment::class.java.simpleName)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processImplementer(typeChooseMember: Int) {
        try {
            // The title is the related title for RELATED and the implementer title otherwise.
            val dialogChooseWhoMade = DialogChooseWhoMade.newInstance(
                if (typeChooseMember == EChooseMember.RELATED.value) getString(
                    R.string.title_task_relater
                ) else getString(R.string.implementer)
            )
            dialogChooseWhoMade.projectID = project.projectID
            // A local copy of the reference allows smart casts in the checks below. The selection
            // callback instead writes through this.currentFilter, reading the property as it is
            // when a member is picked.
            val currentFilter = currentFilter
            if (typeChooseMember == EChooseMember.IMPLEMENTED.value) {
                if (currentFilter?.assgineeId == null) {
                    dialogChooseWhoMade.currentImplementer = null
                } else {
                    // The preselection is a new Member holding only the userID and fullName of the
                    // stored member.
                    dialogChooseWhoMade.currentImplementer = Member(
                            userID = currentFilter.assgineeId?.userID,
                            fullName = currentFilter.assgineeId?.fullName
                        )
                }
            } else {
                if (currentFilter?.related == null) {
                    dialogChooseWhoMade.currentImplementer = null
                } else {
                    dialogChooseWhoMade.currentImplementer = Member(
                            userID = currentFilter.related?.userID,
                            fullName = currentFilter.related?.fullName
                        )
                }
            }
            // Each branch stores the picked member in its own field and shows the member's full
            // name on its row, or empty text when there is none. The related branch creates a
            // filter first if currentFilter is null.
            dialogChooseWhoMade.selectMember = { member ->
                if (typeChooseMember == EChooseMember.IMPLEMENTED.value) {
                    this.currentFilter?.assgineeId = member
                    val implementer = adapter.listKanBanFilter[IMPLEMENTER]
                    implementer.body = this.currentFilter?.assgineeId?.fullName ?: ""
                    adapter.notifyItemChanged(IMPLEMENTER)
                } else {
                    if (this.currentFilter == null) {
                        this.currentFilter = CacheFilterProjectEntity()
                    }
                    this.currentFilter?.related = member
                    val related = adapter.listKanBanFilter[RELATED]
                    related.body = this.currentFilter?.related?.fullName ?: ""
                    adapter.notifyItemChanged(RELATED)
                }
            }
            dialogChooseWhoMade.show(parentFragmentManager)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processStatus(entity: KanBanFilterEntity, isStatusActive: Boolean) {
        try {
            rcvDataFilter.visibility = View.GONE
            // The row's body carries the current status name. isStatusActive is passed on and also
            // decides which enum the chosen name is read with below.
            val statusFragment = StatusFragment.newInstance(
                entity.body,
                isStatusActive,
                object :
                    StatusFragment.CallBackStatus {
                    override fun cancelFilterStatus() {
                        super.cancelFilterStatus()
                        rcvDataFilter.visibility = View.VISIBLE
                    }

                    override fun callBackStatus(value: String, position: Int) {
                        entity.body = value
                        if (isStatusActive) {
                            // valueOf needs value to be an exact constant name. The filter stores
                            // the constant's code or value, while the row keeps the name as its
                            // body.
                            currentFilter?.statusActive = ETaskStatus.valueOf(entity.body).code
                        } else {
                            currentFilter?.status = EStatus.valueOf(entity.body).value
                        }
                        rcvDataFilter.visibility = View.VISIBLE
                        adapter.notifyDataSetChanged()
                    }

                })
            addFragment(statusFragment, true, StatusFragment::class.java.simpleName)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    private fun processTag() {
        try {
            // Seeded from the filter's tags so the picker starts with them. This is the same list
            // object, not a copy.
            listTagTask = currentFilter?.tag ?: arrayListOf()
            rcvDataFilter.visibility = View.INVISIBLE
            val tagFragment =
                TagFragment.newInstance(
                    project.projectID ?: 0,
                    listTagTask
                ) { list ->
                    rcvDataFilter.visible()
                    // A null list means nothing was confirmed: the rows return but the tags stay.
                    // A non-null list is set on the row, on listTagTask and on the filter.
                    if (list != null) {
                        listTagTask = list
                        adapter.listKanBanFilter[TAG].listTag = list
                        currentFilter?.tag = listTagTask
                        adapter.notifyDataSetChanged()
                    }
                }
            addFragment(tagFragment, true, TagFragment::class.java.simpleName)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Restore the cached filter of the current project
     *
     */
    private fun saveCacheFilter() {
        try {
            // Despite the method's name, this only reads: it restores this project's cached filter
            // into currentFilter and the rows.
            val cacheFilter = AppPreferences.getString("CACHE_FILTER_KANBAN", "")
            // With no cache at all, a new empty list is used and the filter gets ALL for both
            // status fields. The rows keep whatever the presenter gave them.
            if (cacheFilter.isNullOrEmpty()) {
                listCacheFilterProjectEntity = arrayListOf()
                currentFilter?.status = EStatus.ALL.value
                currentFilter?.statusActive = ETaskStatus.ALL.code
            } else {
                // TypeToken keeps the generic ArrayList<CacheFilterProjectEntity> type for Gson,
                // which type erasure would otherwise lose.
                val typeToken = object : TypeToken<ArrayList<CacheFilterProjectEntity>>() {}.type
                listCacheFilterProjectEntity =
                    MISACommon.convertJsonToList(
                        AppPreferences.getString("CACHE_FILTER_KANBAN")!!,
                        typeToken
                    )
                // Every entry with this project's id is applied in turn, so if there are
                // duplicates the last one wins. Row bodies are set from the entry: member names,
                // each date kind's EDueDate name (NONE if absent), and status text derived from
                // the stored code.
                listCacheFilterProjectEntity?.forEach { entityCache ->
                    if (entityCache.projectId == project.projectID) {
                        adapter.listKanBanFilter.forEach { entityAdapter ->
                            when (entityAdapter.type) {
                                IMPLEMENTER -> {
                                    entityAdapter.body = entityCache.assgineeId?.fullName
                                        ?: ""
                                }
                                TAG -> {
                                    entityAdapter.listTag =
                                        entityCache.tag ?: arrayListOf()
                                }
                                RELATED -> {
                                    entityAdapter.body = entityCache.related?.fullName ?: ""
                                }
                                START_DATE -> {
                                    entityAdapter.body = entityCache.startDate?.type
                                        ?: EDueDate.NONE.name
                                    entityAdapter.startDate = entityCache.startDate
                                }
                                DUE_DATE -> {
                                    entityAdapter.body = entityCache.dueDate?.type
                                        ?: EDueDate.NONE.name
                                    entityAdapter.dueDate = entityCache.dueDate
                                }
                                CREATE_DATE -> {
                                    entityAdapter.body = entityCache.createDate?.type
                                        ?: EDueDate.NONE.name
                                    entityAdapter.createDate = entityCache.createDate
                                }
                                CUSTOM_FIELD -> {
                                    entityAdapter.body = entityCache.createDate?.type
                                        ?: EDueDate.NONE.name
                                }
                                STATUS -> {
                                    // A missing status code falls back to ALL before it is turned
                                    // into display text, and the same holds for the archive status
                                    // below.
                                    entityAdapter.body = EStatus.getString(entityCache.status ?: EStatus.ALL.value)
                                }
                                STATUS_ARCHIVE -> {
                                    entityAdapter.body = ETaskStatus.getString(entityCache.statusActive ?: ETaskStatus.ALL.code)
                                }
                            }
                        }
                        // currentFilter becomes the cached object itself, not a copy, so picker
                        // edits change the list entry directly even before Apply writes it back.
                        currentFilter = entityCache
                        adapter.listKanBanFilter[CUSTOM_FIELD].customFieldList = currentFilter?.customFieldFilter ?: arrayListOf()
                        adapter.notifyItemChanged(CUSTOM_FIELD)
                        // The saved keyword refills the search box, where Apply will read it
                        // again.
                        searchView.findViewById<EditText>(R.id.edtSearch).setText(currentFilter?.keyWord ?: "")
                    }
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onSuccessListTag(taskTagResponse: TaskTagResponse?) {
        try {
            // Null or empty pageData stores an empty tag list. Otherwise the page is cast to
            // ArrayList, which requires the response to hold that list type. The tags go to the
            // TAG row of the list returned by getListFilter, and the adapter is then fully
            // refreshed.
            if (taskTagResponse?.pageData.isNullOrEmpty()) {
                mPresenter.getListFilter()[TAG].listTag = arrayListOf()
            } else {
                mPresenter.getListFilter()[TAG].listTag = taskTagResponse?.pageData as ArrayList<TaskTagEntity>
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Row positions in the adapter list, which also serve as row type values. clickAdapter and
     * saveCacheFilter switch on the type while the rest of the code indexes by position, so the
     * two must agree.
     */
    companion object {
        const val IMPLEMENTER = 0
        const val TAG = 1
        const val RELATED = 2
        const val START_DATE = 3
        const val DUE_DATE = 4
        const val CREATE_DATE = 5
        const val CUSTOM_FIELD = 6
        const val STATUS = 7
        const val STATUS_ARCHIVE = 8
        /**
         * Sets project, which initView needs, plus the optional board fragment and custom field
         * list. All three are plain field assignments on the new instance.
         */
        fun newInstance(
            kanbanFragment: KanBanFragment? = null,
            project: Project,
            listCustomFieldFilter: ArrayList<CustomFieldFilter>? = null
        ): ProjectKanBanFilterFragment {
            val instance = ProjectKanBanFilterFragment()
            instance.project = project
            instance.kanbanFragment = kanbanFragment
            instance.listCustomFieldFilter = listCustomFieldFilter
            return instance
        }
    }
}
