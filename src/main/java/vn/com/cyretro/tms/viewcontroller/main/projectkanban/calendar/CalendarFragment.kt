/*
 * Shows a project's tasks as a calendar, with a horizontal day/week/month strip on top and, below
 * it, either a list grouped under date headers or a flat filtered list when the strip is in filter
 * mode. A date range is derived from selectDay and the strip's expanded state. It is turned into a
 * request body carrying the current filter's custom-field conditions and handed to the presenter,
 * whose callbacks onSuccessCalendar, onFailCalendar and setShimmerLoading then rebuild the views.
 * selectDay, items and the adapters are shared state, so initView must set them up before any
 * strip listener or EventBus handler reads them. EventBus events for an added task, an updated
 * task and a new filter each trigger a reload.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.lang.reflect.Type
import java.util.Calendar
import org.joda.time.DateTime
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.calendarkanban.Config
import vn.com.cyretro.tms.customview.calendarkanban.HorizontalCalendar
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.OrganizationFilterEntity
import vn.com.cyretro.tms.entity.calendar.DataCalendarEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.kanban.CustomFieldFilterParam
import vn.com.cyretro.tms.entity.kanban.CustomParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.eventbus.FilterImplementerKanban
import vn.com.cyretro.tms.eventbus.OnAddTaskSuccess
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.HeaderCalendarEntity
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter.CalendarFilterViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter.HeaderCalendarViewHolder
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.adapter.ItemCalendarViewHolder
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * Acts as the view side of ICalendarContact. getPresenter builds the presenter from this fragment
 * and the base class's compositeDisposable.
 */
class CalendarFragment: BaseFragment<CalendarPresenter>(), ICalendarContact.ICalendarView {
    /**
     * Adapter of the grouped main list. It is created in initRecyclerView, and setShimmerLoading
     * and processClickCalendar use it afterwards.
     */
    lateinit var adapter: MultiTypeAdapter
    /**
     * Assigned only through newInstance. getData and reloadData read its projectID, and initView
     * matches that ID against the cached filters.
     */
    lateinit var project: Project
    var isCallApiSuccess = false
    /**
     * initView loads data at once only when this is 2. For any other value the first load waits
     * for a strip scroll, an event or recallApi.
     */
    var mCurrentScreenIndex:Int = 0
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Backing list of the main adapter, holding HeaderCalendarEntity and TaskDetailEntity objects
     * in display order. adapter.items is set to this same instance, so it is cleared and refilled
     * in place rather than replaced.
     */
    lateinit var items: ArrayList<Any>
    /**
     * Filter used to build request bodies. initView takes it from the cache entry for this
     * project, and OnFilterImplementerKanban replaces it. When it is null, getData sends no
     * custom-field conditions.
     */
    var currentFilter: CacheFilterProjectEntity? = null
    lateinit var filter: ByteArray
    /**
     * Stays false until a filter event arrives. It is then passed to bodyParamFilter in the
     * non-filter-mode request.
     */
    private var isFilter: Boolean = false
    /**
     * Anchor day for every range computation below. It is set in initView, in onDateSelected and
     * by the today button.
     */
    lateinit var selectDay:DateTime
    /**
     * Dates that have at least one task, with one entry per distinct end date. Rebuilt on each
     * grouped response and passed to renderCustomMarks.
     */
    var eventDateTime: ArrayList<DateTime> = ArrayList()
    /**
     * End dates, formatted dd/MM/yyyy, that already have a header in items. Used to decide whether
     * a task needs a new header.
     */
    var listCalendar: ArrayList<String> = ArrayList()
    /**
     * Adapter of the flat filter list rcvCalendarFilter, which holds only TaskDetailEntity rows.
     */
    var adapterFilter:MultiTypeAdapter = MultiTypeAdapter()
    /**
     * One binder shared by every task row of the main list. initRecyclerView sets its context,
     * fragment manager and listeners, and mRelateEntity is refreshed on each response.
     */
    private val  itemCalendarViewHolder = ItemCalendarViewHolder()
    var calendarFilterViewHolder: CalendarFilterViewHolder

    /**
     * Builds the filter-list binder with a click consumer. An item whose taskID is null (mapped to
     * -1) or negative first asks for confirmation through a dialog wired to OpenTaskDetailAction.
     * Any other ID opens TaskDetailFragment in AloneFragmentActivity, so taskID 15 opens at once
     * while -3 or null shows the dialog.
     */
    init {
        calendarFilterViewHolder = CalendarFilterViewHolder(
            consumer = { item->
                if((item?.taskID ?: -1) < 0){
                    // Both the fragment manager and the context are null while the fragment is not
                    // attached, and the click then does nothing.
                    fragmentManager?.let {
                        DialogConfimrMessage.newInstance(null,context?.getString(R.string.confirm_open_original_task),
                            null,null,OpenTaskDetailAction(this,item),null,
                            R.drawable.bg_accept_blue_selector).show(it)
                    }
                }else{
                    context?.let { context ->
                        AloneFragmentActivity.with(context!!)
                            .parameters(TaskDetailFragment.newBundle(item.taskID))
                            .start(TaskDetailFragment::class.java)
                    }
                }
            }
        )
    }

    companion object {
        /**
         * Fills the lateinit project on a fresh instance. If the fragment is created any other
         * way, project stays uninitialised and getData ends in its exception handler.
         */
        fun newInstance(project: Project,currentScreenIndex: Int) = CalendarFragment().apply {
            this.project = project
            this.mCurrentScreenIndex = currentScreenIndex
        }
    }

    /**
     * Giao việc popup show
     */
    fun callServiceAssginee(entity: TaskDetailEntity){
        // Any exception from the presenter goes to MISACommon.handleException instead of reaching
        // the caller.
        try{
            getMPresenter()?.taskAssignee(entity)
        }catch (ex: Exception){
            MISACommon.handleException(ex)
        }
    }

    /**
     * Called by the base class to create the presenter. It passes this view and the base class's
     * compositeDisposable.
     */
    override fun getPresenter(): CalendarPresenter {
        return CalendarPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar
    }

    /**
     * Passes the activity's supportFragmentManager to MISACommon.checkShowNPS. Nothing happens
     * while the fragment has no activity.
     */
    override fun checkShowNPS(){
        try {
            activity?.let { MISACommon.checkShowNPS(it.supportFragmentManager,true) }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Requests calendar data for startDate..endDate, given as yyyy-MM-dd strings. The strip's
     * isFilter flag picks the base body: bodyParamFilterWeek in filter mode, otherwise
     * bodyParamFilter with the project ID and the isFilter field. Both branches then turn each
     * custom-field condition of currentFilter into a CustomFieldFilterParam, attach the list as
     * CustomParam and forward isShowSharmmer to the presenter.
     */
    private fun getData(startDate: String,endDate:String,isShowSharmmer:Boolean = false) {
        try {
            isCallApiSuccess = true
            // The filter-list binder receives the requested range before the request is sent, in
            // both modes.
            calendarFilterViewHolder.startDate = startDate
            calendarFilterViewHolder.endDate = endDate
            if(requireView().findViewById<HorizontalCalendar>(R.id.calendar).isFilter){
                calendarFilterViewHolder.endDate = endDate
                val body = MISACommon.bodyParamFilterWeek(currentFilter,startDate,endDate)
                val list = currentFilter?.customFieldFilter
                val newList: MutableList<CustomFieldFilterParam> = mutableListOf()
                // Each condition keeps its field ID, name, type and operator, and its value format
                // depends on dataType. Organization units become a JSON array of ID/name pairs,
                // and a DATE value fills both fromDate and toDate. Multi-select becomes a JSON
                // array of option names, and any other type passes filterValue through unchanged.
                list?.forEach {item->
                    val xfilter = CustomFieldFilterParam(
                        item?.customFieldID,
                        item?.customFieldName,
                        item?.dataType,
                        item?.condition?.operator)
                    when (item?.dataType) {
                        EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                            val listDepartment: MutableList<OrganizationFilterEntity> = mutableListOf()
                            item.organizationList?.forEach {
                                listDepartment.add(
                                    OrganizationFilterEntity(
                                        it.organizationUnitID,
                                        it.organizationUnitName
                                    )
                                )
                            }
                            xfilter.value = Gson().toJson(listDepartment)
                        }
                        // The single filter value serves as both bounds, so the condition covers
                        // exactly that one day.
                        EnumCustomFieldDataType.DATE.value -> {
                            xfilter.fromDate = item.filterValue
                            xfilter.toDate = item.filterValue
                        }
                        EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                            val listCustomFieldValue: MutableList<String?> = mutableListOf()
                            // taskValueMultiID is a semicolon-separated list of option IDs, and
                            // item.value is the JSON list of all options. A name is collected for
                            // each option whose id string equals one of the IDs, so IDs "2;5" with
                            // options 1:A, 2:B, 5:C give ["B","C"]. If either input is missing, an
                            // empty JSON array is sent.
                            if(!MISACommon.isNullOrEmpty(item.taskValueMultiID)){
                                val valueIDs = item.taskValueMultiID?.split(";")
                                if(!valueIDs.isNullOrEmpty() && item.value != null){
                                    val savedValue = MISACommon.convertJsonToList<CustomFieldItemInList>(
                                        item.value ?: "", object :
                                            TypeToken<MutableList<CustomFieldItemInList?>?>() {}.type
                                    )
                                    // The outer loop runs over the saved options, so names come
                                    // out in option order, not ID order. A repeated ID adds the
                                    // same name again.
                                    savedValue?.forEach { valueItem ->
                                        valueIDs.forEach {
                                            if(valueItem.id.toString() == it ){
                                                valueItem.name?.let { name -> listCustomFieldValue.add(name) }
                                            }
                                        }
                                    }
                                }
                            }
                            xfilter.value = Gson().toJson(listCustomFieldValue)
                        }
                        else -> {
                            xfilter.value = item?.filterValue
                        }
                    }
                    newList.add(xfilter)
                }
                val customParams = CustomParam(null,newList)
                body.CustomParam = customParams
                getMPresenter()?.getListCalendar(project!!.projectID!!,-420,null,body,isShowSharmmer)
            }else{
                // Outside filter mode the body also carries the project ID and the isFilter flag.
                // The condition conversion below matches the filter-mode branch step for step.
                val body = MISACommon.bodyParamFilter(true,project.projectID,currentFilter,startDate,endDate,isFilter)
                val list = currentFilter?.customFieldFilter
                val newList: MutableList<CustomFieldFilterParam> = mutableListOf()
                list?.forEach {item->
                    val xfilter = CustomFieldFilterParam(
                        item?.customFieldID,
                        item?.customFieldName,
                        item?.dataType,
                        item?.condition?.operator)
                    when (item?.dataType) {
                        EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                            val listDepartment: MutableList<OrganizationFilterEntity> = mutableListOf()
                            item.organizationList?.forEach {
                                listDepartment.add(
                                    OrganizationFilterEntity(
                                        it.organizationUnitID,
                                        it.organizationUnitName
                                    )
                                )
                            }
                            xfilter.value = Gson().toJson(listDepartment)
                        }
                        EnumCustomFieldDataType.DATE.value -> {
                            xfilter.fromDate = item.filterValue
                            xfilter.toDate = item.filterValue
                        }
                        EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                            val listCustomFieldValue: MutableList<String?> = mutableListOf()
                            if(!MISACommon.isNullOrEmpty(item.taskValueMultiID)){
                                val valueIDs = item.taskValueMultiID?.split(";")
                                if(!valueIDs.isNullOrEmpty() && item.value != null){
                                    val savedValue = MISACommon.convertJsonToList<CustomFieldItemInList>(
                                        item.value ?: "", object :
                                            TypeToken<MutableList<CustomFieldItemInList?>?>() {}.type
                                    )
                                    savedValue?.forEach { valueItem ->
                                        valueIDs.forEach {
                                            if(valueItem.id.toString() == it ){
                                                valueItem.name?.let { name -> listCustomFieldValue.add(name) }
                                            }
                                        }
                                    }
                                }
                            }
                            xfilter.value = Gson().toJson(listCustomFieldValue)
                        }
                        else -> {
                            xfilter.value = item?.filterValue
                        }
                    }
                    newList.add(xfilter)
                }
                val customParams = CustomParam(null,newList)
                body.CustomParam = customParams
                getMPresenter()?.getListCalendar(project!!.projectID!!,-420,null,body,isShowSharmmer)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Wires the strip's callbacks. Each one looks the strip up by id through requireView(), so it
     * throws into a catch block if it fires after the view is gone.
     */
    private fun initCalendarHorizontal(){
        try {
            this.requireView().findViewById<HorizontalCalendar>(R.id.calendar).setHorizontalExpCalListener(object : HorizontalCalendar.HorizontalExpCalListener {
                // A collapsed strip reloads seven days, from
                // DateTimeUtil.firstDayOfWeek(selectDay) to six days later. An expanded strip
                // re-selects its own dateTime and reloads the whole month of selectDay. The range
                // comes from selectDay, not from the scrolled dateTime argument, and both requests
                // show the shimmer.
                override fun onCalendarScroll(dateTime: DateTime?) {
                    if (!this@CalendarFragment.requireView().findViewById<HorizontalCalendar>(R.id.calendar).isExpanded) {
                        val date = DateTimeUtil.firstDayOfWeek(selectDay.toDate())
                        val dateTime2 = DateTime(date)
                        val startDate = DateTimeUtil.convertDateToString(date,"yyyy-MM-dd")
                        val endDate = DateTimeUtil.convertDateToString(dateTime2.plusDays(6).toDate(),"yyyy-MM-dd")
                        getData(startDate!!,endDate!!,true)

                    }else{
                        requireView().findViewById<HorizontalCalendar>(R.id.calendar).onDayClick(requireView().findViewById<HorizontalCalendar>(R.id.calendar).dateTime)
                        getData(DateTimeUtil.getFirstDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),
                            DateTimeUtil.getLastDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),true)
                    }
                }

                override fun onDateSelected(date: DateTime?) {
                    // Stores the chosen day before the list is updated, so later reloads and week
                    // arrows start from it.
                    selectDay = date!!
                    processClickCalendar(date)
                }

                override fun onChangeViewPager(viewPagerType: Config.ViewPagerType?) {
                }

                override fun onListenerViewPager(i: Int) {
                }
            })
            // Week arrows: 0 selects seven days before selectDay, 1 selects seven days after it,
            // and any other value is ignored.
            requireView().findViewById<HorizontalCalendar>(R.id.calendar).setScrollWeekListener { i ->
                when (i) {
                    0 -> {
                        requireView().findViewById<HorizontalCalendar>(R.id.calendar).onDayClick(selectDay.minusDays(7))
                    }
                    1 -> {
                        requireView().findViewById<HorizontalCalendar>(R.id.calendar).onDayClick(selectDay.plusDays(7))
                    }
                }
            }
            // Tapping the week view re-selects the current selectDay on the strip.
            requireView().findViewById<HorizontalCalendar>(R.id.calendar).setOnClickViewWeek {
                requireView().findViewById<HorizontalCalendar>(R.id.calendar).onDayClick(selectDay)
            }
            // true shows the flat filter list and hides the grouped list, false does the reverse.
            // Afterwards exactly one of rlCalendar and rlCalendarFilter is visible.
            requireView().findViewById<HorizontalCalendar>(R.id.calendar).setOnClickViewWeekFilter {
                if(it){
                    requireView().findViewById<RelativeLayout>(R.id.rlCalendar).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlCalendarFilter).visibility = View.VISIBLE
                }
                else{
                    requireView().findViewById<RelativeLayout>(R.id.rlCalendar).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlCalendarFilter).visibility = View.GONE
                }
            }
            // Selects today on the strip and then makes now the anchor for later range
            // computations.
            requireView().findViewById<HorizontalCalendar>(R.id.calendar).setOnClickToDay {
                requireView().findViewById<HorizontalCalendar>(R.id.calendar).onDayClick(DateTime.now())
                selectDay = DateTime.now()
            }

        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Sets up the flat filter list as a fixed-size vertical list whose only row type is
     * TaskDetailEntity, bound by calendarFilterViewHolder.
     */
    private fun initFilterRecyclerview(){
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvCalendarFilter).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rcvCalendarFilter).setHasFixedSize(true)
            adapterFilter.register(TaskDetailEntity::class.java,calendarFilterViewHolder)
            requireView().findViewById<RecyclerView>(R.id.rcvCalendarFilter).adapter = adapterFilter
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Creates items and adapter, so it must run before onSuccessCalendar, processClickCalendar or
     * setShimmerLoading use them. initView calls it before the first getData.
     */
    private fun initRecyclerView() {
        try {
            items = arrayListOf()
            adapter = MultiTypeAdapter()
            // The shared row binder receives the context and parentFragmentManager before any row
            // is bound.
            itemCalendarViewHolder.context = context
            itemCalendarViewHolder.fragmentManager = parentFragmentManager
            adapter.register(HeaderCalendarEntity::class.java, HeaderCalendarViewHolder())
            adapter.register(TaskDetailEntity::class.java, this.itemCalendarViewHolder)
            // Lets row actions show and hide the fragment's loading dialog, after the interface's
            // own default behaviour runs.
            this.itemCalendarViewHolder.hideDialogListener = object : ItemCalendarViewHolder.HideDialogListener {
                override fun hideDialog() {
                    super.hideDialog()
                    this@CalendarFragment.hideDialogLoading()
                }

                override fun showDialog() {
                    super.showDialog()
                    this@CalendarFragment.showDialogLoading()

                }
            }
            // Maps row action codes to actions: 1 uses AssigneeServiceAction, 2 uses
            // CheckDoneTaskAction and 3 uses RelatePeopleUpdateAction. Each goes through
            // TaskBusiness.getHasEditPermission first. Any other code only triggers the refresh
            // below.
            this.itemCalendarViewHolder.onClickItem = object : ItemCalendarViewHolder.OnClickItem {
                override fun onClickItem(type: Int, entity: TaskDetailEntity) {
                    try {
                        when(type){
                            //giao viec
                            1 -> {
                                TaskBusiness.getHasEditPermission(entity, mActivity, AssigneeServiceAction(this@CalendarFragment,entity))
                            }
                                //additem
                            2 -> {
                                TaskBusiness.getHasEditPermission(entity,mActivity, CheckDoneTaskAction(entity, this@CalendarFragment))
                            }
                            //relate people
                            3 -> {
                                TaskBusiness.getHasEditPermission(entity, mActivity, RelatePeopleUpdateAction(this@CalendarFragment,entity))
                            }
                        }
                        // The whole list is redrawn after every click, whatever the code.
                        adapter.notifyDataSetChanged()
                    } catch (ex: java.lang.Exception) {
                        MISACommon.handleException(ex)
                    }
                }
            }
            // The adapter shares the items instance, so later clear and add calls change its data
            // directly. notifyDataSetChanged is still needed to redraw.
            adapter.items = items
            linearLayoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = linearLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }
    /**
     * Handles a presenter response. In filter mode it replaces the flat list with the response's
     * non-null tasks, each stamped with selectDay. Otherwise it rebuilds items as date sections
     * sorted by endDate, marks task days on the strip, re-selects selectDay and highlights today's
     * header when today has tasks.
     */
    override fun onSuccessCalendar(response: DataCalendarEntity?) {
        try {
            val swFresh: SwipeRefreshLayout = requireView().findViewById(R.id.swFreshLayout) as SwipeRefreshLayout
            // In either mode, the refresh spinner and any running list animation are stopped
            // first.
            swFresh.isRefreshing = false
            requireView().findViewById<RecyclerView>(R.id.rcvData).clearAnimation()
            if(requireView().findViewById<HorizontalCalendar>(R.id.calendar).isFilter){
                adapterFilter.items = arrayListOf()
                val data = arrayListOf<TaskDetailEntity>()
                // With null or empty pageData the flat list stays as the empty list assigned just
                // above.
                if(!response?.pageData.isNullOrEmpty()){
                    response?.pageData?.forEach {
                        it?.selectDay = selectDay
                        it?.let { it1 -> data.add(it1) }
                    }
                    adapterFilter.items = data
                }
                // An empty Member is used when there is no filter or the filter has no related
                // person. The grouped branch does the same.
                itemCalendarViewHolder.mRelateEntity = currentFilter?.related ?: Member()
                adapterFilter.notifyDataSetChanged()
            }else{
                // All three collections are cleared in place. items is the adapter's own list, so
                // it must not be reassigned.
                eventDateTime.clear()
                listCalendar.clear()
                val data = arrayListOf<TaskDetailEntity?>()
                items.clear()
                response?.pageData?.let {
                    data.addAll(
                        it
                    )
                }
                // The no-data view follows the raw response, before tasks without an end date are
                // dropped.
                if(response?.pageData.isNullOrEmpty()){
                    requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.GONE
                }
                // Sorting is by the endDate string as returned, and null end dates sort first.
                if(data.size > 1){
                    data.sortBy { it?.endDate }
                }
                // Tasks without an endDate are skipped. The first task of a day adds an unselected
                // dd/MM/yyyy header, then the task, and records that day in listCalendar and
                // eventDateTime. Later tasks of the same day are appended without a header, so end
                // dates A, A, B give header A, t1, t2, header B, t3. The check only asks whether
                // the day already has a header, so correct sections depend on the sort above.
                for(item in data){
                    if(!item?.endDate.isNullOrEmpty()){
                        if(listCalendar.contains(item?.endDate?.let { DateTimeUtil.convertDateTime(it,"dd/MM/yyyy").trim() })){
                            item?.let { items.add(it) }
                        }else{
                            items.add(HeaderCalendarEntity(item?.endDate?.let {
                                DateTimeUtil.convertDateTime(it,"dd/MM/yyyy")
                            },false))
                            items.add(item!!)
                            listCalendar.add(DateTimeUtil.convertDateTime(item.endDate ?: "","dd/MM/yyyy"))
                            eventDateTime.add(DateTimeUtil.getDateFromString(item.endDate))
                        }
                    }
                }

                // Marks every day that has tasks on the strip, then re-selects selectDay.
                requireView().findViewById<HorizontalCalendar>(R.id.calendar).renderCustomMarks(eventDateTime);
                requireView().findViewById<HorizontalCalendar>(R.id.calendar).onDayClick(selectDay)
                // Every header's isSelect is rewritten here. If today has a header, only that
                // header is selected; otherwise none is. The final highlight therefore follows
                // today's date, not selectDay.
                if(listCalendar.contains(DateTimeUtil.convertDateToString(Calendar.getInstance().time,"dd/MM/yyyy"))){
                    items.forEach {
                        if(it is HeaderCalendarEntity){
                            it.isSelect = it.date == DateTimeUtil.convertDateToString(Calendar.getInstance().time,"dd/MM/yyyy")
                        }
                    }
                }else{
                    items.forEach {
                        if(it is HeaderCalendarEntity){
                            it.isSelect = false
                        }
                    }
                }
                // A fresh layout animation is loaded for each grouped response, after
                // clearAnimation above stopped the previous one.
                val animation: LayoutAnimationController = AnimationUtils.loadLayoutAnimation(context,R.anim.layout_animation)
                requireView().findViewById<RecyclerView>(R.id.rcvData).layoutAnimation = animation
                itemCalendarViewHolder.mRelateEntity = currentFilter?.related ?: Member()
                adapter.notifyDataSetChanged()
            }
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Only stops the refresh spinner. The lists keep their previous content, and error is not
     * shown.
     */
    override fun onFailCalendar(error: String?) {
        try {
            val swFresh: SwipeRefreshLayout = requireView().findViewById(R.id.swFreshLayout) as SwipeRefreshLayout
            swFresh.isRefreshing = false
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    override fun onHideDialog() {
        try {
            hideDialogLoading()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * The shimmer appears only when loading starts while the main list is empty, and the list and
     * no-data views are hidden meanwhile. In every other call, a visible shimmer is stopped and
     * the list shown again. Loading over existing rows therefore keeps them on screen.
     */
    override fun setShimmerLoading(isVisible: Boolean) {
        try {
            if (isVisible && adapter.itemCount <= 0) {
                requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.INVISIBLE
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlNoData).visibility = View.INVISIBLE
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).startShimmer()
            } else if (requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility == View.VISIBLE) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.VISIBLE
            }
        } catch (ex: java.lang.Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Marks the header of the clicked day as selected and scrolls to it
     */
    private fun processClickCalendar(date: DateTime) {
        try {
            // The clicked day is formatted as dd/MM/yyyy to match header dates. If no header
            // matches, nothing scrolls and every header ends unselected.
            for ((i, item) in items.withIndex()) {
                if (item is HeaderCalendarEntity) {
                    if (item.date == DateTimeUtil.convertDateToString(date.toDate(), "dd/MM/yyyy")) {
                        item.isSelect = true
                        linearLayoutManager?.scrollToPositionWithOffset(i, 0)
                    } else {
                        item.isSelect = false
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Registered on attach and unregistered on detach. Handlers that run while no view exists fail
     * in requireView() and end in their catch blocks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * After a task is added, an expanded strip re-selects its dateTime and reloads the month of
     * selectDay. A collapsed strip reloads the seven days starting at firstDayOfWeek(selectDay).
     * No shimmer is requested.
     */
    @Subscribe
    fun OnAddTaskSuccessEvent(event: OnAddTaskSuccess){
        try {
            if(requireView().findViewById<HorizontalCalendar>(R.id.calendar).isExpanded) {
                requireView().findViewById<HorizontalCalendar>(R.id.calendar).onDayClick(requireView().findViewById<HorizontalCalendar>(R.id.calendar).dateTime)
                getData(DateTimeUtil.getFirstDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),
                    DateTimeUtil.getLastDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"))

            }else{
                val date = DateTimeUtil.firstDayOfWeek(selectDay.toDate())
                val dateTime2 = DateTime(date)
                val startDate = DateTimeUtil.convertDateToString(date,"yyyy-MM-dd")
                val endDate = DateTimeUtil.convertDateToString(dateTime2.plusDays(6).toDate(),"yyyy-MM-dd")
                getData(startDate!!,endDate!!)
            }
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Any task update reloads the whole month of selectDay, even while the strip shows a week.
     */
    @Subscribe
    fun onChangeUpdateTaskDetail(event: TaskDetailUpdateEvent){
        try {
            getData(DateTimeUtil.getFirstDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),
                DateTimeUtil.getLastDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"))
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Stores the new filter and sets isFilter, then computes the month or seven-day range the same
     * way as the add-task handler. reloadData then builds conditions from the event's
     * customFieldFilterList instead of currentFilter's.
     */
    @Subscribe
    fun OnFilterImplementerKanban(implementerKanban: FilterImplementerKanban){
        try {
            currentFilter = implementerKanban.currentFilter
            isFilter = true
            var startDate = ""
            var endDate = ""
            if(requireView().findViewById<HorizontalCalendar>(R.id.calendar).isExpanded) {
                startDate = DateTimeUtil.getFirstDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd")
                endDate = DateTimeUtil.getLastDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd")

            }else{
                val date = DateTimeUtil.firstDayOfWeek(selectDay.toDate())
                val dateTime2 = DateTime(date)
                startDate = DateTimeUtil.convertDateToString(date,"yyyy-MM-dd")!!
                // The week range here ends six days after its first day.
                endDate = DateTimeUtil.convertDateToString(dateTime2.plusDays(6).toDate(),"yyyy-MM-dd")!!
            }
            reloadData(implementerKanban,startDate,endDate)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds the request like getData, but the custom-field conditions come from
     * implementerKanban.customFieldFilterList, while the base body still comes from currentFilter.
     * The filter-list binder gets the range first, and in filter mode its endDate is set again
     * just before the call.
     */
    private fun reloadData(implementerKanban: FilterImplementerKanban, startDate: String, endDate: String,isShowSharmmer:Boolean = false){
        try {
            calendarFilterViewHolder.startDate = startDate
            calendarFilterViewHolder.endDate = endDate
            if(requireView().findViewById<HorizontalCalendar>(R.id.calendar).isFilter){
                val body = MISACommon.bodyParamFilterWeek(currentFilter,startDate,endDate)
                val list = implementerKanban.customFieldFilterList
                val newList: MutableList<CustomFieldFilterParam> = mutableListOf()
                list?.forEach {item->
                    val xfilter = CustomFieldFilterParam(
                        item?.customFieldID,
                        item?.customFieldName,
                        item?.dataType,
                        item?.condition?.operator)
                    when (item?.dataType) {
                        EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                            val listDepartment: MutableList<OrganizationFilterEntity> = mutableListOf()
                            item.organizationList?.forEach {
                                listDepartment.add(
                                    OrganizationFilterEntity(
                                        it.organizationUnitID,
                                        it.organizationUnitName
                                    )
                                )
                            }
                            xfilter.value = Gson().toJson(listDepartment)
                        }
                        EnumCustomFieldDataType.DATE.value -> {
                            xfilter.fromDate = item.filterValue
                            xfilter.toDate = item.filterValue
                        }
                        EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                            val listCustomFieldValue: MutableList<String?> = mutableListOf()
                            if(!MISACommon.isNullOrEmpty(item.taskValueMultiID)){
                                val valueIDs = item.taskValueMultiID?.split(";")
                                if(!valueIDs.isNullOrEmpty() && item.value != null){
                                    val savedValue = MISACommon.convertJsonToList<CustomFieldItemInList>(
                                        item.value ?: "", object :
                                            TypeToken<MutableList<CustomFieldItemInList?>?>() {}.type
                                    )
                                    savedValue?.forEach { valueItem ->
                                        valueIDs.forEach {
                                            if(valueItem.id.toString() == it ){
                                                valueItem.name?.let { name -> listCustomFieldValue.add(name) }
                                            }
                                        }
                                    }
                                }
                            }
                            xfilter.value = Gson().toJson(listCustomFieldValue)
                        }
                        else -> {
                            xfilter.value = item?.filterValue
                        }
                    }
                    newList.add(xfilter)
                }
                val customParams = CustomParam(null,newList)
                body.CustomParam = customParams
                calendarFilterViewHolder.endDate = endDate
                getMPresenter()?.getListCalendar(project!!.projectID!!,-420,null,body,isShowSharmmer)
            }else{
                val body = MISACommon.bodyParamFilter(true,project.projectID,currentFilter,startDate,endDate,isFilter)
                val list = implementerKanban.customFieldFilterList
                val newList: MutableList<CustomFieldFilterParam> = mutableListOf()
                list?.forEach {item->
                    val xfilter = CustomFieldFilterParam(
                        item?.customFieldID,
                        item?.customFieldName,
                        item?.dataType,
                        item?.condition?.operator)
                    when (item?.dataType) {
                        EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
                            val listDepartment: MutableList<OrganizationFilterEntity> = mutableListOf()
                            item.organizationList?.forEach {
                                listDepartment.add(
                                    OrganizationFilterEntity(
                                        it.organizationUnitID,
                                        it.organizationUnitName
                                    )
                                )
                            }
                            xfilter.value = Gson().toJson(listDepartment)
                        }
                        EnumCustomFieldDataType.DATE.value -> {
                            xfilter.fromDate = item.filterValue
                            xfilter.toDate = item.filterValue
                        }
                        EnumCustomFieldDataType.MUTIL_SELECT.value -> {
                            val listCustomFieldValue: MutableList<String?> = mutableListOf()
                            if(!MISACommon.isNullOrEmpty(item.taskValueMultiID)){
                                val valueIDs = item.taskValueMultiID?.split(";")
                                if(!valueIDs.isNullOrEmpty() && item.value != null){
                                    val savedValue = MISACommon.convertJsonToList<CustomFieldItemInList>(
                                        item.value ?: "", object :
                                            TypeToken<MutableList<CustomFieldItemInList?>?>() {}.type
                                    )
                                    savedValue?.forEach { valueItem ->
                                        valueIDs.forEach {
                                            if(valueItem.id.toString() == it ){
                                                valueItem.name?.let { name -> listCustomFieldValue.add(name) }
                                            }
                                        }
                                    }
                                }
                            }
                            xfilter.value = Gson().toJson(listCustomFieldValue)
                        }
                        else -> {
                            xfilter.value = item?.filterValue
                        }
                    }
                    newList.add(xfilter)
                }
                val customParams = CustomParam(null,newList)
                body.CustomParam = customParams
                getMPresenter()?.getListCalendar(project!!.projectID!!,-420,null,body,isShowSharmmer)
            }

        }catch (ex: Exception) {
            // An exception is passed to handleException. If that call itself throws, the new
            // exception is passed once more, and a failure there propagates to the event caller.
            try{
                MISACommon.handleException(ex)
            }catch (ex: Exception) {
                MISACommon.handleException(ex)
            }
        }
    }

    /**
     * Public reload of the whole month of selectDay with the shimmer, whatever the strip's mode.
     * It needs initView to have set selectDay.
     */
    fun recallApi(){
        try {
            getData(DateTimeUtil.getFirstDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),
                DateTimeUtil.getLastDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),true)
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Steps run in a fixed order: cached filter, selectDay, strip listeners, both lists, the
     * optional first load, then refresh wiring. getData and the callbacks read everything set
     * before them.
     */
    override fun initView(view: View) {
        try {
            var listFilter =  arrayListOf<CacheFilterProjectEntity>()
            // The cache is a JSON array of filters for several projects. When several entries
            // match, the last one whose projectId equals this project's wins. Without a cache or a
            // match, currentFilter stays null.
            AppPreferences.getString("CACHE_FILTER_KANBAN")?.let { it ->
                val arrayData: Type = object : TypeToken<ArrayList<CacheFilterProjectEntity>>() {}.type
                listFilter = MISACommon.convertJsonToList(it, arrayData) ?: ArrayList()
            }
            if(listFilter.isNotEmpty()){
                for(item in listFilter){
                    if(this.project.projectID == item.projectId){
                        currentFilter = item
                    }
                }
            }
            selectDay = DateTime.now()
            initCalendarHorizontal()
            initRecyclerView()
            initFilterRecyclerview()
            // Loads the current month with the shimmer only when the fragment was opened with
            // screen index 2.
            if(mCurrentScreenIndex == 2) {
                getData(DateTimeUtil.getFirstDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),DateTimeUtil.getLastDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),true)
            }
            // Pull-to-refresh is disabled, but the listener below still reloads the month when the
            // strip is expanded, or a week range otherwise.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swFreshLayout).isEnabled = false
            val swFresh: SwipeRefreshLayout = requireView().findViewById(R.id.swFreshLayout) as SwipeRefreshLayout
            swFresh.setOnRefreshListener {
                if(requireView().findViewById<HorizontalCalendar>(R.id.calendar).isExpanded) {
                    getData(DateTimeUtil.getFirstDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"),
                        DateTimeUtil.getLastDateOfMonth(selectDay.monthOfYear,selectDay.year,"yyyy-MM-dd"))
                }else{
                    val date = DateTimeUtil.firstDayOfWeek(selectDay.toDate())
                    val dateTime2 = DateTime(date)
                    val startDate = DateTimeUtil.convertDateToString(date,"yyyy-MM-dd")
                    // The end here is seven days after the first day, so this range covers eight
                    // dates, while the scroll and event handlers use six days.
                    val endDate = DateTimeUtil.convertDateToString(dateTime2.plusDays(7).toDate(),"yyyy-MM-dd")
                    getData(startDate!!,endDate!!)
                }
            }
        }catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
}
