/*
 * Shows one project's tasks as a drag-and-drop board, where each server column becomes a board
 * column of task cards. When the user holds EditProject, a trailing placeholder column opens the
 * add-column sheet. getData builds a filter body from the cached filter and its custom-field
 * conditions and asks the presenter for the project; onSuccessGetProjectData hands the reply to
 * resetBoard, which rebuilds every column through addColumn and then attaches per-column scroll
 * listeners that page in ten more tasks. Ending a drag sends either a reorder or a column move to
 * the presenter, both checked against the automation lock. EventBus handlers reload or patch the
 * board after edits made elsewhere, and the two DragItem classes draw the floating copy of a card
 * or a column.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.woxthebox.draglistview.BoardView
import com.woxthebox.draglistview.ColumnProperties
import com.woxthebox.draglistview.DragItem
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import java.util.Calendar
import java.util.Random
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.ParamPaging
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.boardview.ItemAdapter
import vn.com.cyretro.tms.customview.bottomsheet.bottomsheetaddkanban.AddKanBanBottomSheet
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.customview.image.RoundedImageView
import vn.com.cyretro.tms.entity.CacheFilterProjectEntity
import vn.com.cyretro.tms.entity.OrganizationFilterEntity
import vn.com.cyretro.tms.entity.enums.EnumCustomFieldDataType
import vn.com.cyretro.tms.entity.enums.ProjectPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.kanban.CacheFilterKanban
import vn.com.cyretro.tms.entity.kanban.CustomFieldFilterParam
import vn.com.cyretro.tms.entity.kanban.CustomParam
import vn.com.cyretro.tms.entity.kanban.DataDetailKanBanProject
import vn.com.cyretro.tms.entity.kanban.DisplaySettingKanban
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.TagKanBan
import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam
import vn.com.cyretro.tms.entity.kanban.addcolumn.DataAddColumnEntity
import vn.com.cyretro.tms.entity.kanban.kanbansortorder.OrderInColumnParam
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.CustomFieldFilter
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList
import vn.com.cyretro.tms.entity.tasks.DataObject
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponse
import vn.com.cyretro.tms.eventbus.AddColumnKanBanEvent
import vn.com.cyretro.tms.eventbus.FilterImplementerKanban
import vn.com.cyretro.tms.eventbus.OnAddTaskSuccess
import vn.com.cyretro.tms.eventbus.ProjectKanbanEvent
import vn.com.cyretro.tms.eventbus.ReloadDeleteKanban
import vn.com.cyretro.tms.eventbus.ReloadProjectEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.main.dialogs.FormDateDialog
import vn.com.cyretro.tms.viewcontroller.main.dialogs.ImplementAndRelateDialog
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.customfield.condition.EnumFilterCondition
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EFilterList
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.FilterListBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.popup.ColumnKanBanPopup
import vn.com.cyretro.tms.viewcontroller.main.searchs.quicksearch.RelatePeopleConsumer
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment

/**
 * View side of the kanban screen. The presenter built in getPresenter is given this fragment and
 * reports every request result back through the IKanBanView callbacks further down, which redraw
 * the board or show a toast.
 */
@SuppressLint("NonConstantResourceId")
class KanBanFragment : BaseFragment<KanBanPresenter>(), IKanBanContact.IKanBanView {

	companion object {
		/**
		 * Sets project and the screen index straight on the new instance. Both must be in place
		 * before initView runs, because project is lateinit and getData and initViewKanban read it
		 * at once.
		 */
		fun newInstance(project: Project, currentScreenIndex: Int): KanBanFragment {
			val kanBanFragment = KanBanFragment()
			kanBanFragment.project = project
			kanBanFragment.mCurrentScreenIndex = currentScreenIndex
			return kanBanFragment
		}
	}

	/**
	 * Chooses the grid item layout and turns off the custom drag items when true. It starts false
	 * and nothing in this class changes it.
	 */
	private var mGridLayout: Boolean = false

	/**
	 * Running source of stable item ids for the board adapters. addColumn, onSuccessLoadMoreColumn
	 * and OnAddTaskSuccessEvent each take the next value, and resetBoard never resets it, so ids
	 * stay unique across all columns and reloads for the life of the fragment.
	 */
	private var sCreatedItems = 0
	/**
	 * Counts the addColumn calls, placeholder included, and is not reset when the board is
	 * cleared.
	 */
	private var mColumns = 0
	/**
	 * Becomes true in resetBoard once the user holds EditProject and is never set back to false.
	 * Every ItemAdapter built afterwards receives it.
	 */
	private var isAddColumn = false

	/**
	 * Holds only the adapter of the column added most recently. Each addColumn call overwrites it
	 * before passing it to ColumnProperties.
	 */
	private lateinit var listAdapter: ItemAdapter

	/**
	 * Server columns from the last load, in board order, so index i here is board column i. The
	 * drag handlers, the paging listeners and the add-task event all index into it. The
	 * placeholder column has no entry, so the board can have one more column than this list.
	 */
	var listKanBan: List<KanbansItem> = arrayListOf()

	lateinit var project: Project

	/**
	 * Saved quick-filter choices for each project, read from preferences in initViewKanban. The
	 * entry whose projectID matches this project sets selectFilter.
	 */
	var listProject: ArrayList<CacheFilterKanban> = arrayListOf()

	/**
	 * True when any column name is longer than 26 characters. In that case every header,
	 * placeholder included, gets two title lines.
	 */
	private var mCheckKanban = false

	var ttkien: String? = null

	lateinit var taskDetailEntity: TaskDetailEntity

	/**
	 * Display settings parsed from the project's settingDisplayTask JSON in resetBoard and handed
	 * to every ItemAdapter. It falls back to an empty list when the parser returns null.
	 */
	var displaySettingKanbanList = arrayListOf<DisplaySettingKanban>()

	/**
	 * The first checked display setting that has the custom-field view key. Its listCustomfieldID,
	 * a ";"-separated id list, decides which custom fields addColumn puts on the cards; null means
	 * no custom fields are shown.
	 */
	var customFieldDisplaySettingKanban: DisplaySettingKanban? = null

	/**
	 * Starts false and becomes true once a FilterImplementerKanban event arrives. Every later
	 * getData passes it to the filter body builder.
	 */
	private var isFilter = false

	lateinit var filter: ByteArray

	/**
	 * Set to true by reinitView after a successful result; nothing in this class reads it.
	 */
	var isCallApiSuccess = false

	/**
	 * 0 sets up the filter bar, the board layout and the drag callbacks before loading; 1 only
	 * loads data, so the board has no drag listener; any other value does nothing in initView.
	 */
	var mCurrentScreenIndex = 0

	/**
	 * Quick filter sent as the first argument of CustomParam on every load and every paging
	 * request. It is restored from preferences and its title is shown in tvFilter.
	 */
	var selectFilter: EFilterList = EFilterList.NONE

	/**
	 * This project's saved filter, taken from preferences or from the last FilterImplementerKanban
	 * event. Its customFieldFilter list is turned into the CustomFieldFilterParam list of each
	 * request.
	 */
	var currentFilter: CacheFilterProjectEntity? = null

	var listCustomFieldFilterSelected: ArrayList<CustomFieldFilter>? = null

	/**
	 * Project-level custom field definitions from the last load. addColumn uses them for the
	 * per-task view check and to copy customSetting onto each field it shows.
	 */
	var projectCustomFieldFilter: ArrayList<CustomFieldFilter>? = null

	/**
	 * Filled by onSuccessGetAutomationLockSetting. While true, each drop and each reorder is
	 * checked against the presenter's automationLockEntity before it is allowed or sent.
	 */
	var isAutomationLock: Boolean = false

	/**
	 * Single listener shared by every column adapter. It opens the task detail screen in a
	 * standalone activity with the context the adapter passes in, so it holds no reference to this
	 * fragment.
	 */
	object TaskClickListener : ItemAdapter.OnItemClick {

		/**
		 * Opens the tapped task's detail; a null task passes a null id to newBundle.
		 */
		override fun onItemClick(context: Context, tasksItem: TaskDetailEntity?) {
			try {
				AloneFragmentActivity.with(context)
					.parameters(TaskDetailFragment.newBundle(tasksItem?.taskID))
					.start(TaskDetailFragment::class.java)
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

		/**
		 * Opens the detail of the card's parent task instead of the card itself; a null parent
		 * passes a null id to newBundle.
		 */
		override fun onClickTaskParentData(context: Context, taskParentObject: DataObject?) {
			try {
				AloneFragmentActivity.with(context)
					.parameters(TaskDetailFragment.newBundle(taskParentObject?.taskID))
					.start(TaskDetailFragment::class.java)
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

	}

	/**
	 * Called by the base fragment. The presenter shares compositeDisposable from the base class
	 * with this view.
	 */
	override fun getPresenter(): KanBanPresenter {
		return KanBanPresenter(this, compositeDisposable)
	}

	/**
	 * Builds the project request from currentFilter, isFilter and selectFilter and hands it to the
	 * presenter. The board is redrawn later, in onSuccessGetProjectData. isShowShimmer is passed
	 * on to the presenter, and the default false reloads quietly.
	 */
	fun getData(isShowShimmer: Boolean = false) {
		try {
			// The base body carries the saved filter. The custom-field conditions are added below
			// as CustomParam.
			val bodyParam = MISACommon.bodyParamFilter(false, project.projectID, currentFilter, isFilter = isFilter)
			val listCustomFieldFilter = arrayListOf<CustomFieldFilterParam>()
			// Each saved condition becomes one CustomFieldFilterParam that carries its id, name,
			// type and operator. The shape of the value depends on dataType, as the when below
			// shows; a null list of conditions leaves the list empty.
			currentFilter?.customFieldFilter?.forEach {
				val customFieldFilterParam = CustomFieldFilterParam(
					it?.customFieldID,
					it?.customFieldName,
					it?.dataType,
					it?.condition?.operator
				)
				when (it?.dataType) {
					// Organization fields send a JSON array of unit id and name pairs, one pair
					// per selected unit.
					EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
						val list = arrayListOf<OrganizationFilterEntity>()
						it.organizationList?.forEach { item ->
							list.add(OrganizationFilterEntity(
								item.organizationUnitID,
								item.organizationUnitName)
							)
						}
						customFieldFilterParam.value = Gson().toJson(list)
					}
					EnumCustomFieldDataType.DATE.value -> {
						// A from-to condition sends both bounds. Any other date condition sends
						// only fromDate and clears toDate.
						if (it.condition == EnumFilterCondition.FROM_TO_DATE) {
							customFieldFilterParam.fromDate = it.fromDate
							customFieldFilterParam.toDate = it.toDate
						} else {
							customFieldFilterParam.fromDate = it.fromDate
							customFieldFilterParam.toDate = null
						}
					}
					EnumCustomFieldDataType.MUTIL_SELECT.value -> {
						customFieldFilterParam.value = multiSelectNames(it)
					}
					else -> {
						// Every other type sends the raw filterValue text unchanged.
						customFieldFilterParam.value = it?.filterValue
					}
				}
				listCustomFieldFilter.add(customFieldFilterParam)
			}
			bodyParam.CustomParam = CustomParam(selectFilter.value, listCustomFieldFilter)
			// project.projectID!! throws when the id is null. The catch logs the error and no
			// request is sent.
			mPresenter.getProjectData(bodyParam, project.projectID!!, isShowShimmer)
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	private fun multiSelectNames(filter: CustomFieldFilter?): String {
		val list = arrayListOf<String?>()
		// taskValueMultiID holds ";"-separated item IDs, and value holds the JSON list of choices.
		// The filter sends the names of matching items, for the board, load-more and the implementer
		// filter alike. For example, "3;7" against items {3,"A"}, {5,"B"}, {7,"C"} sends ["A","C"].
		val taskValueMultiID = filter?.taskValueMultiID
		// A null or empty id string, or a null value, sends the JSON of an empty list, which is
		// "[]".
		if (!MISACommon.isNullOrEmpty(taskValueMultiID)) {
			val listTaskValueMultiID = taskValueMultiID?.split(";")
			if (!listTaskValueMultiID.isNullOrEmpty() && filter?.value != null) {
				val listData: List<CustomFieldItemInList?>? = MISACommon.convertJsonToList(
					filter.value ?: "",
					object : TypeToken<List<CustomFieldItemInList?>?>() {}.type
				)
				// Names come out in the order of the choice list, not of the id list. Ids are
				// compared as text, so an id with a stray space matches nothing, and an id listed
				// twice adds its name twice.
				listData?.forEach { customFieldItem ->
					listTaskValueMultiID.forEach { idChecked ->
						if ("${customFieldItem?.ID}" == idChecked) {
							customFieldItem?.name?.let { it1 -> list.add(it1) }
						}
					}
				}
			}
		}
		return Gson().toJson(list)
	}

	/**
	 * Rebuilds the whole board from one project load. It clears the columns, sets the drag items,
	 * adds one column for each server kanban and, with EditProject, a trailing placeholder. It
	 * then attaches the paging listeners and broadcasts the columns. Everything runs inside one
	 * try, so an exception partway leaves the columns added so far.
	 */
	private fun resetBoard(data: DataDetailKanBanProject?) {
		try {
            val mBoardView = requireView().findViewById<BoardView>(R.id.mBoardView)
            mBoardView.clearBoard()
            // In list layout the card and column drags use the custom drag items below. In grid
            // layout both are null.
            mBoardView.setCustomDragItem(if (mGridLayout) null else MyDragItem(mActivity, R.layout.column_item))
            mBoardView.setCustomColumnDragItem(if (mGridLayout) null else ColumnDragItem(mActivity, R.layout.column_drag_layout))

			// The field listKanBan holds the server columns. The local list of the same name below
			// collects the items stored on project.kanbans.
			listKanBan = arrayListOf()
			//Thêm cột phải check xem user có quyền với API nào không, nếu có thì mới đc phép thêm
			if (MISACommon.hasProjectPermission(project.projectID, ProjectPermissionEnum.EditProject)) {
				isAddColumn = true
			}
			val listKanBan = arrayListOf<KanbansItem>()
			mBoardView.clearBoard()
			var i = 0
			// With no server columns, listKanBan stays empty and only the placeholder may be added
			// at index 0.
			if (data?.kanbans?.isNullOrEmpty() == false) {
				// The display settings and custom-field settings are refreshed only when columns
				// arrive. An empty load keeps the previous values.
				displaySettingKanbanList = MISACommon.convertJsonToList(
					data.settingDisplayTask ?: "", object : TypeToken<ArrayList<DisplaySettingKanban>>() {}.type
				)
					?: arrayListOf()

				projectCustomFieldFilter = data.projectCustomField
				customFieldDisplaySettingKanban = displaySettingKanbanList.firstOrNull {
					it.key == EnumDisplaySettingKanban.TMS_CUSTOM_FIELD_VIEW.key && it.isCheck
				}
				this.listKanBan = data.kanbans ?: arrayListOf()
				mCheckKanban = checkLenghKanbanColumn(data.kanbans ?: arrayListOf())
				this.listKanBan.forEach {
					// A column that arrives with 10 or more tasks loses its last task before it is
					// shown; for example 10 tasks show 9. Load-more then asks from offset 9 / 10 *
					// 10 = 0, and its duplicate check skips the nine already on screen.
					if ((it.tasks?.size ?: 0) >= 10) {
						it.tasks?.removeAt(it.tasks?.size?.minus(1) ?: 0)
					}
					listKanBan.add(it)
					// i is both the board column index and the adapter position, and it matches
					// the column's index in this.listKanBan.
					addColumn(it, i)
					i++
				}
			}
			if (MISACommon.hasProjectPermission(project.projectID, ProjectPermissionEnum.EditProject)) {
				// An empty KanbansItem has a null columnName, which addColumn draws as the
				// add-column tile with no tasks.
				addColumn(KanbansItem(), i)
			}
			// project.kanbans gets the trimmed server columns, the same objects this.listKanBan
			// holds.
			project.kanbans = listKanBan
			// The scroll listeners are attached only after every column exists, because they look
			// up each column's RecyclerView by its index.
			listenerScrollRecyclerview()
			// Other screens receive the project and its current columns through this event.
			EventBus.getDefault().post(ProjectKanbanEvent(project, this.listKanBan))
		} catch (ex: Exception) {
			MISACommon.handleException(ex)
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_kanban
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		EventBus.getDefault().register(this)
	}

	override fun onDetach() {
		super.onDetach()
		EventBus.getDefault().unregister(this)
	}

	/**
	 * Any loading dialog is dismissed when the fragment stops.
	 */
	override fun onStop() {
		super.onStop()
		hideDialogLoading()
	}

	/**
	 * Screen index 0 sets up the board first and then loads with shimmer. Index 1 loads with
	 * shimmer without that setup.
	 */
	override fun initView(view: View) {
		try {
			if (mCurrentScreenIndex == 0) {
				initViewKanban()
				getData(true)
			} else if (mCurrentScreenIndex == 1) {
				getData(true)
			}
		} catch (ex: Exception) {
			MISACommon.handleException(ex)
		}
	}

	/**
	 * Restores the cached filters, shows the filter title, asks for the automation lock setting,
	 * and sets the board's layout, listeners and drop rules. Without this call, as on screen index
	 * 1, drags reach no listener. reinitView calls it again after a successful result.
	 */
	fun initViewKanban() {
		try {
			if (!AppPreferences.getString("CACHE_FILTER_KANBAN_TASK").isNullOrEmpty()) {
				listProject = MISACommon.convertJsonToList(
					AppPreferences.getString(
						"CACHE_FILTER_KANBAN_TASK"
					) ?: "", object : TypeToken<ArrayList<CacheFilterKanban>>() {}.type
				) ?: arrayListOf()
				// If several cached entries share this project id, the last one wins. With no
				// match, selectFilter keeps its current value.
				listProject.forEach { item ->
					if (item.projectID == project.projectID) {
						selectFilter = item.filter ?: EFilterList.NONE
					}
				}
			}
			requireView().findViewById<AppCompatTextView>(R.id.tvFilter).text = selectFilter.getTitle(mActivity)
			// The reply arrives in onSuccessGetAutomationLockSetting and sets isAutomationLock.
			mPresenter.getAutomationLockSetting(project.projectID)
			val listCacheFilter: ArrayList<CacheFilterProjectEntity> =
				MISACommon.convertJsonToList(
					AppPreferences.getString("CACHE_FILTER_KANBAN") ?: "",
					object : TypeToken<ArrayList<CacheFilterProjectEntity>>() {}.type
				) ?: arrayListOf()
			// As with the quick filter, the last cached entry for this project becomes
			// currentFilter. With none, currentFilter keeps its current value.
			if (listCacheFilter.isNotEmpty()) {
				listCacheFilter.forEach {
					if (project.projectID == it.projectId) {
						currentFilter = it
					}
				}
			}
			// The bottom sheet reports the chosen quick filter back through FilterSelectListener,
			// which is given this fragment.
			requireView().findViewById<LinearLayout>(R.id.lnFilter).onClick {
				FilterListBottomSheet(selectFilter, FilterSelectListener(this), true)
					.show(
						parentFragmentManager,
						FilterListBottomSheet::class.java.simpleName
					)
			}
            val mBoardView = requireView().findViewById<BoardView>(R.id.mBoardView)
			// Column width is the screen width cached in preferences minus the 30sdp dimension.
			// For example, 1080 px minus a dimension of 90 px gives 990 px columns.
			mBoardView.setColumnWidth(AppPreferences.getInt("CACHE_SCREEN_WIDTH") - mActivity.resources.getDimensionPixelOffset(R.dimen._30sdp))
			mBoardView.setSnapToColumnsWhenScrolling(true)
			mBoardView.setSnapToColumnWhenDragging(true)
			mBoardView.setColumnSpacing(8)
			// Dragged cards snap to the touch point. ColumnDragItem turns snapping off for
			// whole-column drags.
			mBoardView.setSnapDragItemToTouch(true)
			mBoardView.setSnapToColumnInLandscape(false)
			mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER)
			mBoardView.setBoardListener(object : BoardView.BoardListener {
				override fun onItemDragStarted(column: Int, row: Int) {

				}

				// The board has already moved the item when this runs, so itemList[toRow] of
				// toColumn is the dragged task. Both branches read it from there.
				override fun onItemDragEnded(fromColumn: Int, fromRow: Int, toColumn: Int, toRow: Int) {
					try {
						// Move Item
						if (fromColumn == toColumn) {
							val task = (requireView().findViewById<BoardView>(R.id.mBoardView)
								.getAdapter(toColumn).itemList[toRow] as Pair<*, *>).second as TaskDetailEntity?
							val param = OrderInColumnParam(
								task?.taskID,
								fromRow,
								toRow
							)
							// With the automation lock on, a reorder that fails the lock check
							// shows the no-permission toast and sends nothing.
							if (isAutomationLock) {
								val taskDetailResponse = TaskDetailResponse(
									task,
									null,
									arrayListOf(),
									arrayListOf())
								if (isAutomationLock && !MISACommon.checkAutomationLock(context,
										mPresenter.automationLockEntity, taskDetailResponse, false)) {
									showToastError(getString(R.string.no_permission_update_for_kanban))
									return
								}
							}
							mPresenter.updateOrderInColumn(param)
						}
						// Swap Item
						else if (fromColumn != toColumn || fromRow != toRow) {
							val task = (requireView().findViewById<BoardView>(R.id.mBoardView)
								.getAdapter(toColumn).itemList[toRow] as Pair<*, *>).second as TaskDetailEntity?
							mPresenter.updateKanBanForTask(
								task?.taskID,
								listKanBan[toColumn].kanbanID,
								toRow,
								toColumn,
								fromColumn
							)
						}
					} catch (ex: Exception) {
						MISACommon.handleException(ex)
					}

				}

				override fun onItemChangedPosition(
					oldColumn: Int,
					oldRow: Int,
					newColumn: Int,
					newRow: Int
				) {
				}

				override fun onItemChangedColumn(oldColumn: Int, newColumn: Int) {
				}

				override fun onColumnDragStarted(position: Int) {

				}

				override fun onColumnDragChangedPosition(oldPosition: Int, newPosition: Int) {

				}

				override fun onColumnDragEnded(position: Int) {

				}

				override fun onFocusedColumnChanged(oldColumn: Int, newColumn: Int) {
				}

			})
			mBoardView.setBoardCallback(object : BoardView.BoardCallback {
				// Every card may be picked up; the rules apply only at drop time.
				override fun canDragItemAtPosition(column: Int, dragPosition: Int): Boolean {
					return true
				}

				override fun canDropItemAtPosition(
					oldColumn: Int,
					oldRow: Int,
					newColumn: Int,
					newRow: Int
				): Boolean {
					// With EditProject, drops into the last column are refused, since that last
					// column is the add-column placeholder appended by resetBoard.
					if (MISACommon.hasProjectPermission(project.projectID, ProjectPermissionEnum.EditProject)
						&& newColumn == requireView().findViewById<BoardView>(R.id.mBoardView).columnCount - 1) {
						return false
					}
					// With the lock on, a drop is allowed only when the lock check passes for the
					// dragged task, read from its original column and row.
					if (isAutomationLock) {
						val task = (requireView().findViewById<BoardView>(R.id.mBoardView)
							.getAdapter(oldColumn).itemList[oldRow] as Pair<*, *>).second as TaskDetailEntity?
						val taskDetailResponse = TaskDetailResponse(
							task,
							null,
							arrayListOf(),
							arrayListOf())
						return MISACommon.checkAutomationLock(context, this@KanBanFragment.mPresenter.automationLockEntity, taskDetailResponse, false)
					}
					// Without EditProject there is no placeholder, so every column accepts drops.
					return true
				}
			})

		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * Adds one scroll listener to each server column; the placeholder column gets none. Each
	 * listener closes over its column's index and KanbansItem, so paging requests and their
	 * replies stay tied to that column.
	 */
	private fun listenerScrollRecyclerview() {
		try {
			listKanBan.forEachIndexed { index, kanbansItem ->
                val mRecyclerView = requireView().findViewById<BoardView>(R.id.mBoardView).getRecyclerView(index)
				mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
					override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
						super.onScrollStateChanged(recyclerView, newState)
						// Fires when the column has stopped scrolling and cannot move further
						// down, that is when the user has reached its last card.
						if (!recyclerView.canScrollVertically(1)
							&& newState == RecyclerView.SCROLL_STATE_IDLE
						) {
							// The saved filter bytes are sent as Base64 with line breaks removed,
							// so the value stays on one line.
							val task = Base64.encodeToString(
								MISACommon.getFilterProjectData(
									currentFilter,
									project.projectID
								), Base64.DEFAULT
							).toString().trim().replace("\n", "")
							val columnProject =
								MISACommon.getColumnProjectData(currentFilter)
							// Page 1 with size -1, the encoded filter, a fixed encoded sort
							// descriptor and the selected columns. The real window is set by
							// pageSize and Offset below.
							val paging =
								ParamPaging(1, -1, task, "W3sic2VsZWN0b3IiOiJLYW5iYW5Tb3J0T3JkZXIiLCJkZXNjIjpmYWxzZX1d", columnProject)
							val listCustomFieldFilter = arrayListOf<CustomFieldFilterParam>()
							currentFilter?.customFieldFilter?.forEach {
								val customFieldFilterParam = CustomFieldFilterParam(
									it?.customFieldID,
									it?.customFieldName,
									it?.dataType,
									it?.condition?.operator
								)
								// MUTIL_SELECT fields send the names of matching items, as in
								// getData.
								when (it?.dataType) {
									EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
										val list = arrayListOf<OrganizationFilterEntity?>()
										it.organizationList?.forEach { item ->
											list.add(
												OrganizationFilterEntity(
												item.organizationUnitID,
												item.organizationUnitName)
											)
										}
										customFieldFilterParam.value = Gson().toJson(list)
									}
									EnumCustomFieldDataType.DATE.value -> {
										if (it.condition == EnumFilterCondition.FROM_TO_DATE) {
											customFieldFilterParam.fromDate = it.fromDate
											customFieldFilterParam.toDate = it.toDate
										} else {
											customFieldFilterParam.fromDate = it.fromDate
											customFieldFilterParam.toDate = null
										}
									}
									EnumCustomFieldDataType.MUTIL_SELECT.value -> {
										customFieldFilterParam.value = multiSelectNames(it)
									}
									else -> {
										customFieldFilterParam.value = it?.filterValue
									}
								}
								listCustomFieldFilter.add(customFieldFilterParam)
							}
							paging.CustomParam = CustomParam(selectFilter.value, listCustomFieldFilter)
							// Loads the next 10 tasks for this column. Offset is the loaded
							// count rounded down to a multiple of 10, for example 9 tasks give 0,
							// 19 give 10 and 25 give 20.
							val body = BaseParams(pageSize = 10,
								Offset = (kanbansItem.tasks?.size!!) / 10 * 10,
								ParamPaging = paging)
							// index tells onSuccessLoadMoreColumn which board column and which
							// listKanBan entry to append to.
							mPresenter.getTasksforKanban(body,
								index,
								project.projectID,
								kanbansItem.kanbanID)
						}
					}
				})
			}
		} catch (e: java.lang.Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * Returns true at the first name longer than 26 characters. A null name makes !! throw; the
	 * catch logs it and the method returns false.
	 */
	private fun checkLenghKanbanColumn(listKanban: List<KanbansItem>): Boolean {
		try {
			listKanban.forEach {
				if (it.columnName!!.length > 26) {
					return true
				}
			}
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
		return false
	}

	/**
	 * Builds one board column. It wraps each task with a fresh id, attaches the custom fields to
	 * show, creates the ItemAdapter with the assignee and date actions, and inflates a header that
	 * is either a real column or the add-column tile. The column is appended at the end of the
	 * board, so callers must add columns in listKanBan order.
	 */
	private fun addColumn(item: KanbansItem?, position: Int) {
		val list = ArrayList<Pair<Long, TaskDetailEntity>>()
        // Ids of the custom fields to show on cards, taken from the display setting; null when
        // that setting is not checked.
        val customFieldKanBan = customFieldDisplaySettingKanban?.listCustomfieldID?.split(";")
        val listCustomField = arrayListOf<CustomField>()
        if (item?.tasks.isNullOrEmpty() == false) {
            item?.tasks?.forEach {
                // Only tasks that have custom-field JSON are touched, and only when the setting is
                // on. Other tasks keep whatever customFieldDisplayList they had.
                if (!customFieldKanBan.isNullOrEmpty() && !it?.customFieldValue.isNullOrEmpty()) {
                    val valueCustomField = it?.customFieldValue ?: ""
                    val customField: List<CustomField>? = MISACommon.convertJsonToList(
                        valueCustomField,
                        object : TypeToken<ArrayList<CustomField>>() {}.type
                    )
                    // listCustomField is shared across tasks, so it is cleared first. Each task's
                    // display list then receives a copy through addAll, not the shared list
                    // itself.
                    listCustomField.clear()
                    // Fields follow the order of the setting's id list. Empty ids, such as the one
                    // after a trailing ";", are skipped, and toInt throws on a non-numeric id.
                    customFieldKanBan.forEach { customFieldID ->
                        if (customFieldID.isNotEmpty()) {
                            val listCustomFieldCheckView = arrayListOf<CustomField>()
                            customField?.forEach { customFieldItem ->
                                if (customFieldItem.customFieldID == customFieldID.toInt()
                                    && MISACommon.checkPerViewCustomFieldInTask(project, customFieldItem, it, projectCustomFieldFilter)) {
                                    listCustomFieldCheckView.add(customFieldItem)
                                }
                            }
                            listCustomField.addAll(listCustomFieldCheckView)
                        }
                    }
                    // customSetting is copied from the project definition with the same id, or set
                    // to null when there is none.
                    listCustomField.forEach {customField ->
                        customField.customSetting =
                            projectCustomFieldFilter?.firstOrNull { it.customFieldID == customField.customFieldID }?.customSetting
                    }
                    it?.customFieldDisplayList = arrayListOf()
                    it?.customFieldDisplayList?.addAll(listCustomField)
                }
                // An id is used up even for a null task, so ids can skip numbers. That is
                // harmless, since they only need to be unique.
                val itemId = sCreatedItems++.toLong()
                if (it != null) {
                    list.add(Pair(itemId, it))
                }
            }
        }

        // A column with a null name, the placeholder, always gets an empty list, whatever tasks
        // were passed in.
        val adapter = ItemAdapter(
            context, parentFragmentManager,
            if (item?.columnName == null) ArrayList<Pair<Long, TaskDetailEntity>>() else list,
            if (mGridLayout) R.layout.grid_item else R.layout.column_item, R.id.item_layout, true,
            { mFragmentManager, status, taskDetailEntity, _ ->
                when (status) {
                    0 -> TaskBusiness.getHasEditPermission(taskDetailEntity, mActivity) {
                        mActivity.requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        actionChooseAssignee(
                            mFragmentManager,
                            status,
                            taskDetailEntity,
                            position
                        )
                    }

                    1 -> TaskBusiness.getHasEditPermission(taskDetailEntity, mActivity) {
                        mActivity.requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        actionChooseCalendar(
                            mFragmentManager,
                            status,
                            taskDetailEntity,
                            position
                        )
                    }
                }
            }, TaskClickListener, position, listKanBan, isAddColumn, displaySettingKanbanList
        )

        // The adapter is stored before the header is built, and ColumnProperties below reads it
        // from the field.
        listAdapter = adapter
        val header = View.inflate(mActivity, R.layout.column_header, null)
        val mTitleView = header.findViewById<TextView>(R.id.text)
        val mIvOption = header.findViewById<AppCompatImageView>(R.id.ivOption)
        val mCardView = header.findViewById<CardView>(R.id.item_layout_cardview)
        val mIvIcon = header.findViewById<AppCompatImageView>(R.id.iv_icon)
        val mCountTask = header.findViewById<TextView>(R.id.item_count)
        // The options icon shows only on real columns, and only when the user holds EditProject.
        mIvOption.isVisible = item?.columnName != null
        mIvOption.isVisible = mIvOption.isVisible && MISACommon.hasProjectPermission(project.projectID, ProjectPermissionEnum.EditProject)
        mIvOption.setOnClickListener {
            val popupWindow = ColumnKanBanPopup(mActivity)
            popupWindow.setData(1)
            popupWindow.entity = item
            popupWindow.width = LinearLayout.LayoutParams.WRAP_CONTENT
            popupWindow.height = LinearLayout.LayoutParams.WRAP_CONTENT
            popupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    mActivity,
                    R.drawable.background_none
                )
            )
            // The popup's choice is handled by ColumnPopupClick, which is given this fragment.
            popupWindow.onClickPopup = ColumnPopupClick(this)
            popupWindow.showAsDropDown(header, header.width, 5, Gravity.BOTTOM)
        }
        if (item?.columnName != null) {
            /**
             * Column view
             * Lấy theo width của màn hình để set
             * */
            if (mCheckKanban) {
                mTitleView.setLines(2)
            }
            // parseColor throws on a null or malformed headerColor. addColumn has no catch of its
            // own, so resetBoard's catch stops the rebuild at this column.
            mCardView.setCardBackgroundColor(Color.parseColor(item.headerColor))
            Glide.with(header).load(item.icon?.let { MISACommon.getLinkIcon(it) })
                .into(mIvIcon)
            mIvIcon.setColorFilter(Color.WHITE)
            // Names of 26 or more characters get a title width of the screen width minus 150sdp.
            // Both branches set the same text.
            if ((item.columnName?.length ?: 0) >= 26) {
                mTitleView.maxWidth =
                    AppPreferences.getInt("CACHE_SCREEN_WIDTH") - mActivity.resources.getDimensionPixelOffset(
                        R.dimen._150sdp
                    )
                mTitleView.text = item.columnName
            } else mTitleView.text = item.columnName

            // A null task list hides the count. An empty list also hides it and narrows the title
            // to the screen width minus 120sdp.
            item.tasks.let {
                if (it == null) {
                    mCountTask.isVisible = false
                } else {
                    val countTask = item.tasks
                    if (countTask?.isEmpty() == true) {
                        /**
                         * Chỉnh width column view cho cột không có data
                         */
                        mTitleView.maxWidth =
                            AppPreferences.getInt("CACHE_SCREEN_WIDTH") - mActivity.resources.getDimensionPixelOffset(
                                R.dimen._120sdp
                            )
                        mCountTask.isVisible = false
                    }
                    val totalTask = item.totalTaskInKanban
                    // The count shows the server total, not the loaded cards, and is capped above
                    // 99; for example 250 shows "(99+)" and 7 shows "(7)".
                    mCountTask.text =
                        if (totalTask != null && totalTask.toString().toInt() > 99) "(99+)" else "($totalTask)"
                }
            }

        } else {
            /**
             * Add view
             * */
            if (mCheckKanban) {
                mTitleView.setLines(2)
            }
            mCardView.setCardBackgroundColor(Color.WHITE)
            mIvIcon.setImageResource(R.drawable.ic_add_white_24)
            mIvIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.textBlue))
            mTitleView.text = getString(R.string.add_column_kanban)
            mTitleView.setTextColor(ContextCompat.getColor(mActivity, R.color.textBlue))
        }

        // Only the placeholder header is enabled and reacts to clicks. It opens the add-column
        // sheet, whose save is handled by SaveColumnClick.
        header.isEnabled = item?.columnName == null
        header.setOnClickListener {
            if (item?.columnName == null) {
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                val addColumn = AddKanBanBottomSheet()
                // projectID!! throws when the id is null. The sheet also receives type 0 and the
                // current server columns.
                addColumn.projectId = project.projectID!!
                addColumn.type = 0
                addColumn.listKanBan = listKanBan
                addColumn.onClickSave = SaveColumnClick(this)
                addColumn.isOrientation = true
                addColumn.show(parentFragmentManager, addColumn.tag)
            }
        }
        // Each column needs its own layout manager. Fixed item size is off because cards vary in
        // height.
        val layoutManager = LinearLayoutManager(context)
        // The header is also the column's drag handle, so a long press on it drags the whole
        // column through ColumnDragItem.
        val columnProperties =
            ColumnProperties.Builder.newBuilder(listAdapter)
                .setLayoutManager(layoutManager)
                .setHasFixedItemSize(false)
                .setColumnBackgroundColor(Color.TRANSPARENT)
                .setItemsSectionBackgroundColor(Color.TRANSPARENT)
                .setHeader(header)
                .setColumnDragView(header)
                .build()

        requireView().findViewById<BoardView>(R.id.mBoardView).addColumn(columnProperties)

        mColumns++
    }

	/**
	 * Opens the date dialog only when the user holds EditEndDate on this task; otherwise it shows
	 * the no-permission toast. DateConsumer receives the column index so the right column can be
	 * refreshed afterwards.
	 */
	private fun actionChooseCalendar(
		mFragmentManager: FragmentManager?,
		status: Int,
		taskDetailEntity: TaskDetailEntity?,
		mPosition: Int
	) {
		try {
			if (MISACommon.hasTaskPermissionV2(taskDetailEntity, TaskPermissionEnum.EditEndDate, context)) {
				val dialog =
					FormDateDialog().setTaskDetail(taskDetailEntity)
						.setCurrentTimeSelected(taskDetailEntity?.timeRange)
						.setConsumer(
                                DateConsumer(mFragmentManager, taskDetailEntity, this, mPosition)
                        )
				dialog.setOption(true)
				dialog.setOrientation(true)
				dialog.show(parentFragmentManager)
			} else {
				showToastError(getString(R.string.no_permission))
			}
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * Opens the implementer picker seeded with the task's current assignee, its related people and
	 * this project, when the user holds EditAssignee on the task; otherwise it shows the
	 * no-permission toast.
	 */
	private fun actionChooseAssignee(
		mFragmentManager: FragmentManager?,
		status: Int,
		taskDetailEntity: TaskDetailEntity?,
		mPosition: Int
	) {
		try {
			if (MISACommon.hasTaskPermissionV2(taskDetailEntity, TaskPermissionEnum.EditAssignee, context)) {
				val dialog =
					ImplementAndRelateDialog()
				dialog.setTaskDetail(taskDetailEntity)
				dialog.setChooseImplementerMode(true)
				val currentMem = Member(
					assigneeID = taskDetailEntity?.assigneeID,
					fullName = taskDetailEntity?.assigneeName
				)
				dialog.setCurrentMember(currentMem)
				dialog.setProjectId(project.projectID)
				dialog.setRelatePeopleList(taskDetailEntity?.peopleRelate)
				// ImplementerConsumer receives the column index, like DateConsumer, so the change
				// can be applied to the right column.
				dialog.setSelectImplementerConsumer(ImplementerConsumer(taskDetailEntity, this, mPosition))
				// The related-people consumer is set only for a non-null task; for a null task
				// null is passed.
				dialog.setSelectRelatePeopleConsumer(taskDetailEntity?.let { RelatePeopleConsumer(it) })
				// A batch choice first asks for confirmation. The list size fills both
				// placeholders of the warning text, and DialogConfirmAction also receives the
				// picker dialog.
				dialog.setSelectBatchDeliveryConsumer { listTask ->
					val fragmentDialog = DialogConfimrMessage.newInstance(
						null,
						getString(R.string.popup_warning_batch_delivery, listTask?.size.toString(), listTask?.size.toString()),
						getString(R.string.accept),
						getString(R.string.cancel_button),
						DialogConfirmAction(this, taskDetailEntity, listTask, dialog),
						colorTextAccept = R.drawable.bg_accept_blue_selector
					)
					// No confirmation appears when the adapter passed a null fragment manager.
					mFragmentManager?.let { fragmentDialog.show(it) }
				}
				dialog.isOrientation = true
				dialog.show(parentFragmentManager)
			} else {
				showToastError(getString(R.string.no_permission))
			}
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * The presenter's success path for getData and for the implementer filter: hide the loading
	 * dialog, then rebuild the board.
	 */
	override fun onSuccessGetProjectData(data: DataDetailKanBanProject?) {
		try {
			hideDialogLoading()
			resetBoard(data)
		} catch (ex: Exception) {
			MISACommon.handleException(ex)
		}
	}

	/**
	 * A failure only hides the dialog; the board keeps its previous columns.
	 */
	override fun onFailGetProjectData(msg: String?) {
		try {
			hideDialogLoading()
		} catch (ex: Exception) {
			MISACommon.handleException(ex)
		}
	}

	/**
	 * A null reply counts as unlocked.
	 */
	override fun onSuccessGetAutomationLockSetting(isAutomationLock: Boolean?) {
		this.isAutomationLock = isAutomationLock ?: false
	}

	/**
	 * Appends one page of tasks to one column. Any task id already in that column's list is
	 * skipped, so a page that is fetched again adds nothing twice.
	 */
	override fun onSuccessLoadMoreColumn(
		taskDetailKanbanEntity: ArrayList<TaskDetailEntity>?,
		indexColumn: Int?
	) {
		try {
			val list = ArrayList<Pair<Long, TaskDetailEntity>>()
			// Local counter that continues from sCreatedItems and is written back after each added
			// task.
			var id = sCreatedItems
			taskDetailKanbanEntity?.forEach {
				if (listKanBan[indexColumn ?: 0].tasks?.firstOrNull { task ->
						task?.taskID == it.taskID
					} == null) {
					list.add(Pair(id++.toLong(), it))
					sCreatedItems = id
				}
			}
			// The board adapter is filled first and the model list second, with the same id check.
			// This order matters: the second loop adds to the list the first loop checks, so
			// running it first would make the board skip every new task.
			requireView().findViewById<BoardView>(R.id.mBoardView)
				.getAdapter(indexColumn ?: 0).itemList.addAll(list)
			taskDetailKanbanEntity?.forEach {
				if (listKanBan[indexColumn ?: 0].tasks?.firstOrNull { task ->
						task?.taskID == it.taskID
					} == null) {
					listKanBan[indexColumn ?: 0].tasks?.add(it)
				}
			}

			// A page of 10 or more tasks advances pageIndex, with null counted as 1, so null
			// becomes 2 and 2 becomes 3.
			listKanBan.forEach {
				if ((taskDetailKanbanEntity?.size ?: 0) >= 10) {
					val indexPage = it.pageIndex
					it.pageIndex = (indexPage ?: 1) + 1
				}
				requireView().findViewById<BoardView>(R.id.mBoardView)
					.getAdapter(indexColumn ?: 0).notifyDataSetChanged()
			}
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * Runs after a task has moved to another column. It copies the server's fields onto the card
	 * object already at toRow in the target column, recounts both headers from the board and
	 * redraws both columns.
	 */
	override fun onSuccessUpdateKanBanForTask(
		data: TaskDetailEntity?,
		position: Int,
		toRow: Int,
		oldColumn: Int
	) {
		try {
			val mBoardView = requireView().findViewById<BoardView>(R.id.mBoardView)
            ((mBoardView.getAdapter(position).itemList[toRow] as Pair<*, *>).second as TaskDetailEntity?).apply {
                this?.taskChilds = data?.taskChilds
                this?.statusEnum = data?.statusEnum
                this?.status = data?.status
                this?.childTasks = data?.childTasks
                this?.approvals = data?.approvals
                this?.approvalsDetail = data?.approvalsDetail
                this?.assigneeEmail = data?.assigneeEmail
                this?.assignee = data?.assignee
                this?.assigneeID = data?.assigneeID
                this?.assignerName = data?.assignerName
                this?.tags = data?.tags
                this?.tagIDs = data?.tagIDs
                this?.tagNames = data?.tagNames
                this?.process = data?.process
                this?.commentQuantity = data?.commentQuantity
                this?.level1ChildTaskQuantity = data?.level1ChildTaskQuantity
                this?.level1ChildTaskCompleteQuantity = data?.level1ChildTaskCompleteQuantity
                this?.finishDate = data?.finishDate
                this?.endDate = data?.endDate
                this?.isSelectEndTime = data?.isSelectEndTime
                this?.isSelectStartTime = data?.isSelectStartTime
                this?.isSelectStartTime = data?.isSelectStartTime
            }
			// These header counts use the cards loaded on the board, for example 3 cards show
			// "(3)", and an emptied column shows no text. addColumn uses the server total instead.
			if (mBoardView.getItemCount(position) > 0) {
				mBoardView.getHeaderView(position).findViewById<TextView>(R.id.item_count).text =
					"(" + mBoardView.getItemCount(position) + ")"
			} else mBoardView.getHeaderView(position).findViewById<TextView>(R.id.item_count).text =
				""

			if (mBoardView.getItemCount(oldColumn) > 0) {
				mBoardView.getHeaderView(oldColumn).findViewById<TextView>(R.id.item_count).text =
					"(" + mBoardView.getItemCount(oldColumn) + ")"
			} else mBoardView.getHeaderView(oldColumn).findViewById<TextView>(R.id.item_count).text =
				""
            mBoardView.getAdapter(position).notifyDataSetChanged()
            mBoardView.getAdapter(oldColumn).notifyDataSetChanged()

			// Other screens are asked to reload the project after the move.
			EventBus.getDefault().post(ReloadProjectEvent())
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	override fun onFailUpdateOrderInColumn(msg: String?) {
		msg?.let {
			try {
				MISACommon.showToastError(mActivity, it, 0)
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}
	}

	override fun onSuccessUpdateOrderInColumn(data: Any?) {

	}

	override fun onSuccessTaskSortOrderOutKanban(data: Any?) {

	}

	/**
	 * Only a non-null message is shown; a null one fails silently.
	 */
	override fun onFailTaskSortOrderOutKanban(msg: String?) {
		msg?.let { MISACommon.showToastError(mActivity, it, 0) }
	}

	/**
	 * While loading, shows the shimmer placeholder over a hidden board. A hide call acts only if
	 * the shimmer is visible, so repeated hide calls leave the board as it is.
	 */
	@SuppressLint("Range")
	override fun setShimmerLoading(isShow: Boolean) {
		try {
			if (isShow) {
                	requireView().findViewById<BoardView>(R.id.mBoardView).visibility = View.INVISIBLE
                	requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.VISIBLE
			        requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).startShimmer()
			} else {
				if (requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility == View.VISIBLE) {
					requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).stopShimmer()
					requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.INVISIBLE
					requireView().findViewById<BoardView>(R.id.mBoardView).visibility = View.VISIBLE
				}
			}

		} catch (e: java.lang.Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * Only a successful result re-runs the setup and reloads with shimmer; false does nothing.
	 */
	fun reinitView(success: Boolean) {
		if (success) {
			try {
				isCallApiSuccess = true
				initViewKanban()
                        getData(true)
			} catch (ex: Exception) {
				MISACommon.handleException(ex)
			}
		}
	}

	/**
	 * Multi-assignee, child-task and non-approval additions reload the board quietly. An approval
	 * task is put at the top of its column directly, without a server round trip.
	 */
	@Subscribe
	fun OnAddTaskSuccessEvent(event: OnAddTaskSuccess) {
		try {
			if (event.isMultiAssignee) {
				getData(false)
			} else if (event.isTaskChild) {
				getData(false)
			} else {
				if (event.isApproval) {
					val size = listKanBan.size
					if (size >= 0) {
						for (i in 0 until size) {
							// The column is matched by kanbanID and the loop stops at the first
							// match. A task with a parentID is not shown, and with no matching
							// column nothing happens.
							if (listKanBan[i].kanbanID == event.entity.kanbanID) {
								if (event.entity.parentID == null) {
									requireView().findViewById<BoardView>(R.id.mBoardView)
										.getAdapter(i).addItem(0, Pair(sCreatedItems++.toLong(), event.entity))
									// After the insert the header count is rewritten from the
									// cards loaded on the board, as in
									// onSuccessUpdateKanBanForTask.
									requireView().findViewById<BoardView>(R.id.mBoardView)
										.getAdapter(i).notifyDataSetChanged()
									(requireView().findViewById<BoardView>(R.id.mBoardView)
										.getHeaderView(i).findViewById<View>(R.id.item_count) as TextView).text =
										"(" + requireView().findViewById<BoardView>(R.id.mBoardView)
											.getItemCount(i) + ")"
								}

								break
							}
						}
					}
				} else {
					getData(false)
				}
			}
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	@Subscribe
	fun OnAddColumnKanBanEvent(event: AddColumnKanBanEvent) {
		try {
			// The add-column sheet posts this event. Any loading dialog is hidden before the
			// request goes out.
			hideDialogLoading()
			callServiceAddColumn(event.body)
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	@Subscribe
	fun ReloadDeleteKanban(event: ReloadDeleteKanban) {
		// A deleted kanban triggers a full reload with shimmer.
		getData(true)
	}

	/**
	 * Nhận dữ liệu từ màn chi tiết
	 * */
	@Subscribe
	fun onChangeUpdateTaskDetail(event: TaskDetailUpdateEvent) {
		try {
			// Reloads quietly, without shimmer, using the current filters.
			getData()
		} catch (ex: Exception) {
			MISACommon.handleException(ex)
		}
	}

	@Subscribe
	fun OnFilterImplementerKanban(implementerKanban: FilterImplementerKanban) {
		try {
			// The event's filter replaces currentFilter, and isFilter stays true from now on, so
			// later getData calls send it too.
			currentFilter = implementerKanban.currentFilter
			isFilter = true
			showDialogLoading()
			val param = MISACommon.bodyParamFilter(false, project.projectID, this.currentFilter, isFilter = isFilter)
			val listCustomFieldFilter = arrayListOf<CustomFieldFilterParam>()
			// Unlike getData, the conditions come from the event's customFieldFilterList, not from
			// currentFilter. The conversion of each type is the same.
			implementerKanban.customFieldFilterList?.forEach {
				val customFieldFilterParam = CustomFieldFilterParam(
					it?.customFieldID,
					it?.customFieldName,
					it?.dataType,
					it?.condition?.operator
				)
				when (it?.dataType) {
					EnumCustomFieldDataType.ORGANIZATION_STRUCTURE.value -> {
						val list = arrayListOf<OrganizationFilterEntity>()
						it.organizationList?.forEach { item ->
							list.add(OrganizationFilterEntity(
								item.organizationUnitID,
								item.organizationUnitName)
							)
						}
						customFieldFilterParam.value = Gson().toJson(list)
					}
					EnumCustomFieldDataType.DATE.value -> {
						if (it.condition == EnumFilterCondition.FROM_TO_DATE) {
							customFieldFilterParam.fromDate = it.fromDate
							customFieldFilterParam.toDate = it.toDate
						} else {
							customFieldFilterParam.fromDate = it.fromDate
							customFieldFilterParam.toDate = null
						}
					}
					EnumCustomFieldDataType.MUTIL_SELECT.value -> {
						customFieldFilterParam.value = multiSelectNames(it)
					}
					else -> {
						customFieldFilterParam.value = it?.filterValue
					}
				}
				listCustomFieldFilter.add(customFieldFilterParam)
			}
			param.CustomParam = CustomParam(selectFilter.value, listCustomFieldFilter)
			// The reply goes to onSuccessGetProjectData, like getData, and projectID!! throws on a
			// null id.
			mPresenter.getProjectData(param, project.projectID!!, true)
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	override fun onSuccessAddColumnKanBan(data: DataAddColumnEntity?) {
		try {
			/**
			 * Gọi event eventBus sang màn
			 * */
			EventBus.getDefault().post(ReloadProjectEvent())
			// The board is cleared at once, so the old columns disappear before the quiet reload
			// brings the new column.
			requireView().findViewById<BoardView>(R.id.mBoardView).clearBoard()
			getData()
			hideDialogLoading()
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	override fun onFailAddColumnKanBan(msg: String?) {
		try {
			hideDialogLoading()
			msg?.let { MISACommon.showToastError(mActivity, it, 0) }
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	override fun onSuccessEditColumnKanBan(data: DataAddColumnEntity?) {
		try {
			EventBus.getDefault().post(ReloadProjectEvent())
			requireView().findViewById<BoardView>(R.id.mBoardView).clearBoard()
			// Same as after an add, but the reload shows the shimmer.
			getData(true)
			hideDialogLoading()
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	override fun onFailEditColumnKanBan(msg: String?) {
		try {
			// Other screens are asked to reload even when the edit failed.
			EventBus.getDefault().post(ReloadProjectEvent())
			hideDialogLoading()
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	override fun onErrorDeleteKanBan(msg: String?) {
		msg?.let {
			try {
				MISACommon.showToastError(mActivity, it, 0)
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}
	}

	override fun onSuccessDeleteKanBan() {
		try {
			// After a delete, other screens reload and this board reloads quietly.
			EventBus.getDefault().post(ReloadProjectEvent())
			getData()
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * Sends the add request. The result arrives in onSuccessAddColumnKanBan or
	 * onFailAddColumnKanBan.
	 */
	fun callServiceAddColumn(
		body: AddColumnParam
	) {
		try {
			mPresenter.addColumn(body)
		} catch (ex: Exception) {
			MISACommon.handleException(ex)
		}
	}

	/**
	 * Draws the floating copy of a whole column while it is dragged. It copies the header text and
	 * count, then rebuilds a simplified card for each visible row of the column's RecyclerView,
	 * with its status band worked out again from the task.
	 */
	class ColumnDragItem(context: Context, layoutId: Int) : DragItem(context, layoutId) {
		override fun onBindDragView(clickedView: View, dragView: View) {
			try {
				// Expects the clicked column to be a LinearLayout whose child 0 is the header and
				// child 1 the RecyclerView. Any other shape throws a ClassCastException, which is
				// logged.
				val clickedColumn = clickedView as LinearLayout
				val clickedHeader = clickedColumn.getChildAt(0)
				val clickedRecycle = clickedColumn.getChildAt(1) as RecyclerView

				val dragHeader = dragView.findViewById<CardView>(R.id.drag_header)
				val dragScrollView = dragView.findViewById<ScrollView>(R.id.drag_scroll_view)
				val dragColumn = dragView.findViewById<LinearLayout>(R.id.drag_list)

				val background = clickedColumn.background
				if (background != null) {
					ViewCompat.setBackground(dragView, background)
				}
				val recycleBackground = clickedRecycle.background
				if (recycleBackground != null) {
					ViewCompat.setBackground(dragColumn, recycleBackground)
				}
				// Copies from the previous drag are removed so cards do not pile up.
				dragColumn.removeAllViews()
				(dragHeader.findViewById<View>(R.id.text) as TextView).text =
					(clickedHeader.findViewById<View>(R.id.text) as TextView).text
				(dragHeader.findViewById<View>(R.id.text) as TextView).setTextColor(
					(clickedHeader.findViewById<View>(R.id.text) as TextView).currentTextColor
				)
				(dragHeader.findViewById<View>(R.id.item_count) as TextView).text =
					(clickedHeader.findViewById<View>(R.id.item_count) as TextView).text
				// Only the rows the RecyclerView currently has laid out are copied, not every task
				// in the column.
				val childCount = clickedRecycle.childCount
				for (i in 0 until childCount) {
					val child: View = View.inflate(dragView.context, R.layout.column_item, null)
					(child.findViewById<View>(R.id.text) as TextView).text =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.text) as TextView).text
					// Each card's task is read from the tag on tvAssignName. A card without that
					// tag throws on the cast.
					val entity =
						(clickedRecycle.getChildAt(i).findViewById<View>(R.id.tvAssignName) as TextView).tag as TaskDetailEntity
					(child.findViewById<View>(R.id.text) as TextView).setTextColor(
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.text) as TextView).textColors
					)
					(child.findViewById<View>(R.id.tvAssignName) as TextView).text =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvAssignName) as TextView).text
					(child.findViewById<View>(R.id.tvAssignName) as TextView).paintFlags =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvAssignName) as TextView).paintFlags
					(child.findViewById<View>(R.id.tvChoosePerson) as TextView).text =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvChoosePerson) as TextView).text
					(child.findViewById<View>(R.id.tvChooseCalendar) as TextView).text =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvChooseCalendar) as TextView).text
					(child.findViewById<View>(R.id.tvChooseCalendar) as TextView).setTextColor(
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvChooseCalendar) as TextView).currentTextColor
					)
					(child.findViewById<View>(R.id.ivImage) as RoundedImageView).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.ivImage) as RoundedImageView).visibility
					(child.findViewById<View>(R.id.rlTitleKanban) as RelativeLayout).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.rlTitleKanban) as RelativeLayout).visibility
					(child.findViewById<View>(R.id.llFooter) as LinearLayout).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.llFooter) as LinearLayout).visibility
					(child.findViewById<View>(R.id.ivCommentQuantity) as AppCompatImageView).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.ivCommentQuantity) as AppCompatImageView).visibility
					(child.findViewById<View>(R.id.ivProgressQuantity) as AppCompatImageView).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.ivProgressQuantity) as AppCompatImageView).visibility
					(child.findViewById<View>(R.id.ivChildTask) as AppCompatImageView).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.ivChildTask) as AppCompatImageView).visibility
					(child.findViewById<View>(R.id.tvCommentQuantity) as TextView).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvCommentQuantity) as TextView).visibility
					(child.findViewById<View>(R.id.tvProgressQuantity) as TextView).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvProgressQuantity) as TextView).visibility
					(child.findViewById<View>(R.id.tvChildTask) as TextView).visibility =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvChildTask) as TextView).visibility

					(child.findViewById<View>(R.id.tvChildTask) as TextView).text =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvChildTask) as TextView).text

					(child.findViewById<View>(R.id.tvCommentQuantity) as TextView).text =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvCommentQuantity) as TextView).text

					(child.findViewById<View>(R.id.tvProgressQuantity) as TextView).text =
						(clickedRecycle.getChildAt(i)
							.findViewById<View>(R.id.tvProgressQuantity) as TextView).text
					// The avatar tag holds the avatar id used in the image URL. A null tag shows
					// the default assign icon.
					val avatar = (clickedRecycle.getChildAt(i)
						.findViewById<View>(R.id.ivChoosePerson) as AvatarView).tag
					if (avatar != null) {
						(child.findViewById<View>(R.id.ivChoosePerson) as AvatarView).setAvatarFromUrl(
							ServiceRetrofit.baseUrl + "/APIS/PlatformAPI/api/Avatar?avatarID=" + avatar + "&isScale=false&height=100&width=100"
						)
							.setTextAvatar(
								(clickedRecycle.getChildAt(i)
									.findViewById<View>(R.id.tvChoosePerson) as TextView).text.toString(),
								R.color.orangeTag
							)
					} else {
						(child.findViewById<View>(R.id.ivChoosePerson) as AvatarView).setImageResource(
							R.drawable.ic_select_assignto
						)
					}
					val iconStatus = (child.findViewById<View>(R.id.ivTitleStatus) as AppCompatImageView)
					val textStatus = (child.findViewById<View>(R.id.tvTitleStatus) as TextView)
					val layout = (child.findViewById<View>(R.id.rlTitleKanban) as RelativeLayout)

					// The band is visible for done and out-of-date tasks and starts hidden for the
					// rest. For an open task, the end date below decides whether it shows.
					val status = entity.status ?: 0
					layout.visibility =
						if (status == TaskStatusEnum.DONE.codeInt || status == TaskStatusEnum.OUT_DATE.codeInt) View.VISIBLE else View.GONE
					if (status == TaskStatusEnum.DONE.codeInt) {
						iconStatus.setImageResource(R.drawable.ic_complete_kanban)
						textStatus.text = TMSApplication.mInstance.getString(R.string.complete)
						layout.setBackgroundResource(R.drawable.border_top_title_kanban)
						textStatus.setTextColor(
							ContextCompat.getColor(
								TMSApplication.mInstance,
								R.color.primaryTextGreen
							)
						)
					} else if (status == TaskStatusEnum.OUT_DATE.codeInt) {
						iconStatus.setImageResource(R.drawable.ic_date_later)
						textStatus.text = TMSApplication.mInstance.getString(R.string.later)
						textStatus.setTextColor(
							ContextCompat.getColor(
								TMSApplication.mInstance,
								R.color.redTag
							)
						)
						layout.setBackgroundResource(R.drawable.border_top_title_kanban_orange)
					} else {
						if (entity.endDate != null) {
							// Days are compared as yyyyMMdd integers, where a later day is always
							// a larger number. A future end day keeps the band hidden.
							if (DateTimeUtils.convertDateToString(
									Calendar.getInstance().time,
									"yyyyMMdd"
								)?.toInt()!!
								< DateTimeUtils.convertDateTime(entity.endDate, "yyyyMMdd").toInt()
							) {
								textStatus.setTextColor(
									ContextCompat.getColor(
										TMSApplication.mInstance,
										R.color.textBlack
									)
								)
								iconStatus.setImageResource(R.drawable.ic_complete_kanban)
								textStatus.text = TMSApplication.mInstance.getString(R.string.complete)
								layout.setBackgroundResource(R.drawable.border_top_title_kanban)
								layout.visibility = View.GONE
							} else if (DateTimeUtils.convertDateToString(
									Calendar.getInstance().time,
									"yyyyMMdd"
								)?.toInt()!!
								== DateTimeUtils.convertDateTime(entity.endDate, "yyyyMMdd").toInt()
							) {
									// An end date of today sets the due look but keeps the band
									// hidden in this copy.
									iconStatus.setImageResource(R.drawable.ic_date_selected)
									textStatus.text = TMSApplication.mInstance.getString(R.string.due)
									textStatus.setTextColor(
										ContextCompat.getColor(
											TMSApplication.mInstance,
											R.color.orangeTag
										)
									)
									layout.setBackgroundResource(R.drawable.border_top_title_kanban_orange)
									layout.visibility = View.GONE
							} else {
                                        // An end day before today is the only open-task case where
                                        // the band is shown, in red.
                                        iconStatus.setImageResource(R.drawable.ic_date_later)
                                        textStatus.text = TMSApplication.mInstance.getString(R.string.later)
                                        textStatus.setTextColor(
                                            ContextCompat.getColor(
                                                TMSApplication.mInstance,
                                                R.color.redTag
                                            )
                                        )
                                        layout.setBackgroundResource(R.drawable.border_top_title_kanban_red)
                                        layout.visibility = View.VISIBLE
							}
						} else {
							textStatus.setTextColor(
								ContextCompat.getColor(
									TMSApplication.mInstance,
									R.color.textBlack
								)
							)
							// With no end date the band stays hidden.
							iconStatus.setImageResource(R.drawable.ic_complete_kanban)
							textStatus.text = TMSApplication.mInstance.getString(R.string.complete)
							layout.setBackgroundResource(R.drawable.border_top_title_kanban)
						}
					}
					dragColumn.addView(child)
					// When the first row is partly scrolled off, its top is negative, for example
					// -40, so the copy scrolls down 40 to line up with what is on screen.
					if (i == 0) {
						dragScrollView.scrollY = -clickedRecycle.getChildAt(i).top
					}
				}
				// The pivot sits at the top centre, so the 0.9 scale in onStartDragAnimation
				// shrinks the column toward its top edge.
				dragView.setPivotY(0f)
				dragView.setPivotX((clickedView.measuredWidth / 2).toFloat())
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

		init {
			try {
				// Snapping to touch is off for column drags, while the board turns it on for card
				// drags.
				setSnapToTouch(false)
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

		/**
		 * Shrinks the column copy to 90% when the drag starts; onEndDragAnimation restores it to
		 * full size.
		 */
		override fun onStartDragAnimation(dragView: View) {
			super.onStartDragAnimation(dragView)
			try {
				dragView.animate().scaleX(0.9f).scaleY(0.9f).start()
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

		override fun onEndDragAnimation(dragView: View) {
			super.onEndDragAnimation(dragView)
			try {
				dragView.animate().scaleX(1f).scaleY(1f).start()
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}
	}

	/**
	 * Draws the floating copy of a single card. It copies texts and visibilities from the clicked
	 * card, then works out the status band, attachment image, tags and approval icon again from
	 * the task stored in the tvAssignName tag.
	 */
	class MyDragItem(context: Context, layoutId: Int) : DragItem(context, layoutId) {

		override fun onBindDragView(clickedView: View, dragView: View) {
			try {
				val dragCard = dragView.findViewById<CardView>(R.id.card)
				val clickedCard = clickedView.findViewById<CardView>(R.id.card)
				// The avatar id is read from the clicked card's avatar tag; null shows the default
				// assign icon below.
				val avatar = clickedCard.findViewById<AvatarView>(R.id.ivChoosePerson).tag
				// The maximum elevation is raised to 40 so the elevation animation in
				// onStartDragAnimation can reach it.
				dragCard.maxCardElevation = 40f
				dragCard.cardElevation = clickedCard.cardElevation
				val entity =
					(clickedView.findViewById<View>(R.id.tvAssignName) as TextView).tag as TaskDetailEntity
				// The Context is read from the flexboxTag view's tag; any other tag throws on the
				// cast. It is used for the strings, colors, Glide and inflation below.
				val context =
					(clickedView.findViewById<View>(R.id.flexboxTag) as FlexboxLayout).tag as Context
				(dragView.findViewById<View>(R.id.tvAssignName) as TextView).text =
					(clickedView.findViewById<View>(R.id.tvAssignName) as TextView).text

				(dragView.findViewById<View>(R.id.tvAssignName) as TextView).paintFlags =
					(clickedView.findViewById<View>(R.id.tvAssignName) as TextView).paintFlags
				(dragView.findViewById<View>(R.id.tvChoosePerson) as TextView).text =
					(clickedView.findViewById<View>(R.id.tvChoosePerson) as TextView).text
				(dragView.findViewById<View>(R.id.tvChooseCalendar) as TextView).text =
					(clickedView.findViewById<View>(R.id.tvChooseCalendar) as TextView).text
				(dragView.findViewById<View>(R.id.tvChooseCalendar) as TextView).setTextColor(
					(clickedView.findViewById<View>(R.id.tvChooseCalendar) as TextView).currentTextColor
				)
				(dragView.findViewById<View>(R.id.ivImage) as RoundedImageView).visibility =
					(clickedView.findViewById<View>(R.id.ivImage) as RoundedImageView).visibility
				(dragView.findViewById<View>(R.id.rlTitleKanban) as RelativeLayout).visibility =
					(clickedView.findViewById<View>(R.id.rlTitleKanban) as RelativeLayout).visibility
				(dragView.findViewById<View>(R.id.llFooter) as LinearLayout).visibility =
					(clickedView.findViewById<View>(R.id.llFooter) as LinearLayout).visibility
				(dragView.findViewById<View>(R.id.ivCommentQuantity) as AppCompatImageView).visibility =
					(clickedView.findViewById<View>(R.id.ivCommentQuantity) as AppCompatImageView).visibility
				(dragView.findViewById<View>(R.id.ivProgressQuantity) as AppCompatImageView).visibility =
					(clickedView.findViewById<View>(R.id.ivProgressQuantity) as AppCompatImageView).visibility
				(dragView.findViewById<View>(R.id.ivChildTask) as AppCompatImageView).visibility =
					(clickedView.findViewById<View>(R.id.ivChildTask) as AppCompatImageView).visibility
				(dragView.findViewById<View>(R.id.tvCommentQuantity) as TextView).visibility =
					(clickedView.findViewById<View>(R.id.tvCommentQuantity) as TextView).visibility
				(dragView.findViewById<View>(R.id.tvProgressQuantity) as TextView).visibility =
					(clickedView.findViewById<View>(R.id.tvProgressQuantity) as TextView).visibility
				(dragView.findViewById<View>(R.id.tvChildTask) as TextView).visibility =
					(clickedView.findViewById<View>(R.id.tvChildTask) as TextView).visibility

				(dragView.findViewById<View>(R.id.tvChildTask) as TextView).text =
					(clickedView.findViewById<View>(R.id.tvChildTask) as TextView).text

				(dragView.findViewById<View>(R.id.tvCommentQuantity) as TextView).text =
					(clickedView.findViewById<View>(R.id.tvCommentQuantity) as TextView).text

				(dragView.findViewById<View>(R.id.tvProgressQuantity) as TextView).text =
					(clickedView.findViewById<View>(R.id.tvProgressQuantity) as TextView).text
				if (avatar != null) {
					(dragView.findViewById<View>(R.id.ivChoosePerson) as AvatarView).setAvatarFromUrl(
						ServiceRetrofit.baseUrl + "/APIS/PlatformAPI/api/Avatar?avatarID=" + avatar + "&height=500&width=500"
					)
						.setTextAvatar(
							(clickedView.findViewById<View>(R.id.tvChoosePerson) as TextView).text.toString(),
							R.color.orangeTag
						)
				} else {
					(dragView.findViewById<View>(R.id.ivChoosePerson) as AvatarView).setImageResource(
						R.drawable.ic_select_assignto
					)
				}

				val iconStatus = (dragView.findViewById<View>(R.id.ivTitleStatus) as AppCompatImageView)
				val textStatus = (dragView.findViewById<View>(R.id.tvTitleStatus) as TextView)
				val layout = (dragView.findViewById<View>(R.id.rlTitleKanban) as RelativeLayout)
				val flexboxLayout = (dragView.findViewById<View>(R.id.flexboxTag) as FlexboxLayout)
				// A null status counts as 0, so the card falls through to the end-date checks.
				val status = entity.status ?: 0
				if (status == TaskStatusEnum.DONE.codeInt) {
					iconStatus.setImageResource(R.drawable.ic_complete_kanban)
					textStatus.text = context.getString(R.string.complete)
					layout.setBackgroundResource(R.drawable.border_top_title_kanban)
					textStatus.setTextColor(
						ContextCompat.getColor(
							context,
							R.color.primaryTextGreen
						)
					)
				} else if (status == TaskStatusEnum.OUT_DATE.codeInt) {
					iconStatus.setImageResource(R.drawable.ic_date_later)
					textStatus.text = context.getString(R.string.later)
					textStatus.setTextColor(
						ContextCompat.getColor(
							context,
							R.color.statusOutOfDate
						)
					)
					layout.setBackgroundResource(R.drawable.border_top_title_kanban_orange)
				} else {
					if (entity.endDate != null) {
						if (DateTimeUtils.convertDateToString(
								Calendar.getInstance().time,
								"yyyyMMdd"
							)?.toInt()!!
							< DateTimeUtils.convertDateTime(entity.endDate, "yyyyMMdd").toInt()
						) {
							iconStatus.setImageResource(R.drawable.ic_complete_kanban)
							textStatus.text = context.getString(R.string.complete)
							textStatus.setTextColor(
								ContextCompat.getColor(
									context,
									R.color.textBlack
								)
							)
							layout.setBackgroundResource(R.drawable.border_top_title_kanban)
						} else if (DateTimeUtils.convertDateToString(
								Calendar.getInstance().time,
								"yyyyMMdd"
							)?.toInt()!!
							== DateTimeUtils.convertDateTime(entity.endDate, "yyyyMMdd").toInt()
						) {
							// Without a selected end time the task is due for the whole day
							if (entity.isSelectEndTime == null || entity.isSelectEndTime == false) {
								iconStatus.setImageResource(R.drawable.ic_date_selected)
								textStatus.text = context.getString(R.string.due)
								textStatus.setTextColor(
									ContextCompat.getColor(
										context,
										R.color.statusDueDate
									)
								)
								layout.setBackgroundResource(R.drawable.border_top_title_kanban_orange)
							} else {
								// With an end time on today's date, times are compared as HHmm
								// integers. For example, now 1430 against an end of 1200 is late,
								// against 1600 it is still open, and the same minute shows due.
								if (DateTimeUtils.convertDateToString(
										Calendar.getInstance().time,
										"HHmm"
									)?.toInt()!!
									> DateTimeUtils.convertDateTime(entity.endDate, "HHmm").toInt()
								) {
									iconStatus.setImageResource(R.drawable.ic_date_later)
									textStatus.text = context.getString(R.string.later)
									textStatus.setTextColor(
										ContextCompat.getColor(
											context,
											R.color.statusOutOfDate
										)
									)
									layout.setBackgroundResource(R.drawable.border_top_title_kanban_red)
								} else if (DateTimeUtils.convertDateToString(
										Calendar.getInstance().time,
										"HHmm"
									)?.toInt()!!
									< DateTimeUtils.convertDateTime(entity.endDate, "HHmm").toInt()
								) {
									textStatus.setTextColor(
										ContextCompat.getColor(
											context,
											R.color.textBlack
										)
									)
									iconStatus.setImageResource(R.drawable.ic_complete_kanban)
									textStatus.text = context.getString(R.string.complete)
									layout.setBackgroundResource(R.drawable.border_top_title_kanban)
								} else {
									iconStatus.setImageResource(R.drawable.ic_date_selected)
									textStatus.text = context.getString(R.string.due)
									textStatus.setTextColor(
										ContextCompat.getColor(
											context,
											R.color.statusDueDate
										)
									)
									layout.setBackgroundResource(R.drawable.border_top_title_kanban_orange)
								}
							}
						} else {
							// An end day before today is late.
							iconStatus.setImageResource(R.drawable.ic_date_later)
							textStatus.text = context.getString(R.string.later)
							textStatus.setTextColor(
								ContextCompat.getColor(
									context,
									R.color.statusOutOfDate
								)
							)
							layout.setBackgroundResource(R.drawable.border_top_title_kanban_red)
						}
					} else {
						textStatus.setTextColor(
							ContextCompat.getColor(
								context,
								R.color.textBlack
							)
						)
						iconStatus.setImageResource(R.drawable.ic_complete_kanban)
						textStatus.text = context.getString(R.string.complete)
						layout.setBackgroundResource(R.drawable.border_top_title_kanban)
					}
				}
				val imageAttachmentID = (dragView.findViewById<View>(R.id.ivImage) as RoundedImageView)
				// A null attachment id hides the image; otherwise Glide loads it, with
				// GlideImageListener given the view.
				if (entity.imageAttachmentID == null) {
					imageAttachmentID.visibility = View.GONE
				} else {
					imageAttachmentID.visibility = View.VISIBLE
					Glide.with(context).load(
						MISACommon.getLinkImage(
							entity.imageAttachmentID
						)
					)
						.listener(GlideImageListener(imageAttachmentID)).into(imageAttachmentID)
				}

				// Tags come from the task's JSON. A null tags field, or JSON the parser turns into
				// null, leaves no chips.
				var listTag: List<TagKanBan>? =  ArrayList()
				if(entity.tags != null)
					listTag = MISACommon.convertJsonToList(entity.tags!!, object : TypeToken<ArrayList<TagKanBan>>(){}.type)
				flexboxLayout.flexDirection = FlexDirection.ROW
				flexboxLayout.removeAllViews()
				if (!listTag.isNullOrEmpty()) {
					for (tag in listTag) {
						val view = LayoutInflater.from(context).inflate(R.layout.item_tag, null)
						val textView = view.findViewById<TextView>(R.id.tvTag)
						val cardTag = view.findViewById<CardView>(R.id.cardTag)
						textView.text = tag.tagName
						val androidColors = context.resources.getIntArray(R.array.colorPickerColors)
						// A tag with no color, or one parseColor rejects, gets a random color from
						// the picker palette, so the same tag can change color from one drag to
						// the next.
						val colorDefault = androidColors[Random().nextInt(androidColors.size)]
						textView.setTextColor(Color.WHITE)
						try {
							cardTag.setCardBackgroundColor(
								if (tag.tagColor != null) Color.parseColor(tag.tagColor) else colorDefault
							)
						} catch (e: IllegalArgumentException) {
							cardTag.setCardBackgroundColor(colorDefault)
						}
						flexboxLayout.addView(view)
					}
				}
				val ivApproval = (dragView.findViewById<View>(R.id.ivApproval) as AppCompatImageView)
				val tvApproval = (dragView.findViewById<View>(R.id.tvApproval) as TextView)
				val itemApproval = entity.approvalsDetailJson
				// The approval icon is set only when the approval detail exists and counts at
				// least one person. isReject and isDone use !!, which throws when either is null.
				if (itemApproval != null) {
					val total = itemApproval.sumPeople ?: 0
					val isReject = (itemApproval.isReject)!!
					val isInitialized = (itemApproval.isDone)!!
					if (total > 0) {
						// Done and not rejected shows accepted in green, done and rejected shows
						// rejected in red, and anything not done shows the normal icon in gray.
						if (!isReject && isInitialized) {
							Glide.with(context).load(R.drawable.ic_approval_accept)
								.into(ivApproval)
							tvApproval.setTextColor(
								ContextCompat.getColor(
									context,
									R.color.primaryTextGreen
								)
							)
						} else if (isReject && isInitialized) {
							Glide.with(context).load(R.drawable.ic_approval_reject)
								.into(ivApproval)
							tvApproval.setTextColor(ContextCompat.getColor(context, R.color.textRed))
						} else {
							Glide.with(context).load(R.drawable.ic_approval_normal)
								.into(ivApproval)
							tvApproval.setTextColor(ContextCompat.getColor(context, R.color.textGray))
						}
					}
				}
				// The text and visibility always mirror the clicked card, whatever the icon branch
				// above did.
				tvApproval.text = (clickedView.findViewById<View>(R.id.tvApproval) as TextView).text
				tvApproval.visibility =
					(clickedView.findViewById<View>(R.id.tvApproval) as TextView).visibility
				ivApproval.visibility =
					(clickedView.findViewById<View>(R.id.ivApproval) as AppCompatImageView).visibility

			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

		/**
		 * Sizes the copy to the clicked card plus the difference in card padding, measured
		 * exactly. For example, a 300 by 120 card whose drag card has 8 more horizontal and 4 more
		 * vertical padding gives a 308 by 124 copy.
		 */
		override fun onMeasureDragView(clickedView: View, dragView: View) {
			try {
				val dragCard = dragView.findViewById<CardView>(R.id.card)
				val clickedCard = clickedView.findViewById<CardView>(R.id.card)
				val widthDiff =
					dragCard.paddingLeft - clickedCard.paddingLeft + dragCard.paddingRight - clickedCard.paddingRight
				val heightDiff =
					dragCard.paddingTop - clickedCard.paddingTop + dragCard.paddingBottom - clickedCard.paddingBottom
				val width = clickedView.measuredWidth + widthDiff
				val height = clickedView.measuredHeight + heightDiff
				dragView.layoutParams = FrameLayout.LayoutParams(width, height)
				val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
				dragView.measure(widthSpec, heightSpec)
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

		override fun onStartDragAnimation(dragView: View) {
			try {
				val dragCard = dragView.findViewById<CardView>(R.id.card)
				// Animates the card's elevation by property name from its current value up to 40,
				// over ADD_DURATION milliseconds.
				val anim = ObjectAnimator.ofFloat(
					dragCard, "CardElevation", dragCard.cardElevation, 40f
				)
				anim.interpolator = DecelerateInterpolator()
				anim.duration = ADD_DURATION.toLong()
				anim.start()
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

		override fun onEndDragAnimation(dragView: View) {
			try {
				val dragCard = dragView.findViewById<CardView>(R.id.card)
				// Lowers the elevation back to 6 when the card is released, with the same duration
				// and easing.
				val anim = ObjectAnimator.ofFloat(
					dragCard, "CardElevation", dragCard.cardElevation, 6f
				)
				anim.interpolator = DecelerateInterpolator()
				anim.duration = ADD_DURATION.toLong()
				anim.start()
			} catch (e: Exception) {
				MISACommon.handleException(e)
			}
		}

		companion object {
			private const val ADD_DURATION = 250
		}
	}

}
