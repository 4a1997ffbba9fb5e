/*
 * Hosts the app's main screen: a five-page ViewPager driven by a custom bottom bar, a user
 * background image with a blurred copy, and the entry points for launches from push notifications,
 * deep links, home-screen widgets and intent flags. initView runs the startup work and registers
 * with EventBus, which onDestroy undoes, and it spaces out later steps with delayed handlers.
 * MainPresenter makes the network calls and answers through the IMainView callbacks. Those
 * callbacks broadcast task lists to TaskToDoWidget or start update checks. Bus events reload the
 * user background, open projects and raise the notification badge. The badge lives on bottom-bar
 * item 3 and is copied to the launcher icon through ShortcutBadger.
 */
package vn.com.cyretro.tms.viewcontroller

import android.Manifest
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.RemoteViews
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.zentanex.service_agreement.CheckServiceAgreement
import de.greenrobot.event.EventBus
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_main.*
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.Subscribe
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.base.adapter.ViewPagerBaseAdapter
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.CheckUpdateRunnable
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.twofactorwebview.ForceTwoFactorActivity
import vn.com.cyretro.tms.customview.bottomnavigation.CustomBottomNavigation
import vn.com.cyretro.tms.customview.bottomnavigation.NavigationObject
import vn.com.cyretro.tms.entity.DeepLinkEntity
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.overview.sumtasktoday.ESumTaskToday
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.push.PushDataEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskToDoAndPendingEntity
import vn.com.cyretro.tms.eventbus.EventInCreateNotificationCount
import vn.com.cyretro.tms.eventbus.OnSuccessUserInfo
import vn.com.cyretro.tms.eventbus.ReloadProjectEvent
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.EventForceTwoFactor
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheLanguage
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity
import vn.com.cyretro.tms.viewcontroller.main.MainPresenter
import vn.com.cyretro.tms.viewcontroller.main.more.MoreFragment
import vn.com.cyretro.tms.viewcontroller.main.notifications.NotificationFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.TabOverviewFragment
import vn.com.cyretro.tms.viewcontroller.main.overview.tabreport.sumtasktoday.SumTaskTodayFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.projects.ProjectFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.TaskFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.DialogAddTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import vn.com.cyretro.tms.viewcontroller.widget.tasktodo.TaskToDoWidget
import vn.com.cyretro.tms.viewcontroller.widget.tasktodo.TaskToDoWidgetService
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity<MainPresenter>(), IMainContract.IMainView {

    private val layoutId = R.layout.activity_main
    /**
     * Counts back presses inside the 2.5-second window used by onBackPressed; a delayed post after
     * a press that does not exit sets it back to 0.
     */
    private var mBackCount: Int = 0
    /**
     * Kept as a field so push handling can call refreshData on the same instance the ViewPager
     * shows at page 3.
     */
    private val mNotificationFragment = NotificationFragment()
    /**
     * Reassigned in initViewPager with TabOverviewFragment.newInstance; the pager and the tab-0
     * tooltip call both use the instance assigned there.
     */
    private var tabOverviewFragment = TabOverviewFragment()
    /**
     * Shared with onSuccessUserInfoEvent, which refreshes the user shown on this page at pager
     * index 4.
     */
    private val moreFragment = MoreFragment.newInstance()
    /**
     * Request code for the open-by-default settings screen; onActivityResult matches it to switch
     * off the preference that opens that screen.
     */
    val PERMISSION_CODE_DEEP_LINK = 2707

    companion object {
        /**
         * Index of the last tab tapped in the bottom bar; because it is in the companion, it is
         * one value shared by every MainActivity instance.
         */
        var currentIndex = 0
    }

    override fun initView() {
        // Every step below runs inside this one try, so an exception in any step goes to
        // handleException and the remaining steps of initView do not run.
        try {
            MISACommon.checkShowStopUpdateApp(this)
            AppPreferences.setBoolean("IS_LOGIN_WIDGET", true)
            // Schedules the service agreement check two seconds from now on a background executor;
            // see showAgreementService.
            showAgreementService()
            // The POST_NOTIFICATIONS runtime permission exists only from API 33, which is why
            // checkNotificationPermission carries RequiresApi for that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkNotificationPermission()
            }
            MISACommon.setHeightStatusBar(this, heightStatusBar)
            // USING_BACKGROUND defaults to true, so a user who never set it gets the image theme:
            // sharp and blurred copies of the user background, a cover colour, a status-bar spacer
            // and the colorNav bar. Otherwise the plain light theme applies, with a white bar and
            // no spacer. getDataDummyTabBottom reads the same key to pick white or blue selected
            // icons.
            if (MISACache.getInstance().getBoolean("USING_BACKGROUND", true)) {
                MISACommon.getProjectOfUser()
                Glide.with(this)
                    .load(MISACommon.getLinkBackgroundUser())
                    .placeholder(R.drawable.bg)
                    .error(R.drawable.bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivBackgroundUser)
                // Same image again, blurred with BlurTransformation at radius 15 and sampling 3;
                // setCurrentTabSelect hides this view once any tab is selected.
                Glide.with(this)
                    .load(MISACommon.getLinkBackgroundUser())
                    .placeholder(R.drawable.bg)
                    .error(R.drawable.bg)
                    .apply(
                        RequestOptions.bitmapTransform(
                            BlurTransformation(
                                15,
                                3
                            )
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivBlurBackground)
                ivBackgroundUser.visibility = View.VISIBLE
                vBackground.setBackgroundColor(getColor(R.color.colorCover))
                heightStatusBar.visible()
                MISACommon.setFullStatusBar(this)
                bottomBar.setBackgroundColor(getColor(R.color.colorNav))
            } else {
                vBackground.setBackgroundColor(getColor(R.color.background_v2))
                heightStatusBar.gone()
                MISACommon.setFullStatusBarLight(this)
                bottomBar.setBackgroundColor(getColor(R.color.white))
            }
            // Opens the "open by default" settings until the user has been there once
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (AppPreferences.getBoolean(
                        "PERMISSION_CODE_DEEP_LINK",
                        true
                    )
                ) {

                    // The answer comes back through onActivityResult with
                    // PERMISSION_CODE_DEEP_LINK, which turns the preference off and schedules the
                    // agreement check a second time.
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS,
                            "package:${packageName}".toUri()
                        ), PERMISSION_CODE_DEEP_LINK
                    )

                }
            }
            // Copies the company name, code and tax code stored in preferences into Firebase
            // Analytics user properties.
            FirebaseAnalytics.getInstance(this)
                .setUserProperty("COMPANY_NAME", AppPreferences.getString("COMPANY_NAME"))
            FirebaseAnalytics.getInstance(this)
                .setUserProperty("COMPANY_CODE", AppPreferences.getString("COMPANY_CODE"))
            FirebaseAnalytics.getInstance(this)
                .setUserProperty(
                    "COMPANY_TAX_CODE",
                    AppPreferences.getString("COMPANY_TAX_CODE")
                )
            // Paired with unregister in onDestroy; while registered, this bus delivers
            // OnSuccessUserInfo, ReloadProjectEvent and EventInCreateNotificationCount to the
            // methods carrying its own Subscribe annotation.
            EventBus.getDefault().register(this)
            MISACommon.getServiceUserInfo()
            MISACommon.getAllPermission(this)
            // Hardware acceleration is set on every API level except 24.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N)
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            // The bottom bar is set up before the pager; its click handler moves the pager, which
            // initViewPager fills right after.
            initBottomBar()
            initViewPager()
            // Later steps are spaced out: the overview-flag intent at 0.5 s, push data at 1.5 s,
            // device registration at 2 s and the update check at 2.5 s. Deep links, TaskID, widget
            // data and widget actions run at once. Handler() with no argument uses the calling
            // thread's looper.
            Handler().postDelayed({ checkUpdateIfNeeded() }, 2500)
            Handler().postDelayed({ checkRegisterDevice() }, 2000)
            Handler().postDelayed({ processIntentFromPush() }, 1500)
            processDeepLink()
            // A nonzero TaskID extra opens that task's detail; 0 is the default and means no task.
            if (intent.getIntExtra("TaskID", 0) != 0) {
                TaskBusiness.navigateToTaskDetail(
                    this,
                    taskID = intent.getIntExtra("TaskID", 0)
                ) {}
            }
            getDataForWidget()
            processWidgetAction()

            Handler(Looper.getMainLooper()).postDelayed({
                processIntentFromAmisApp()
            }, 500)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Opens the summary of tasks due (ESumTaskToday.TotalTaskDue, passed as JSON) in its own host
     * activity when the launch intent has IS_CLICK_TASK_NEWSFEED_OVERVIEW set to true; a missing
     * extra or a null intent counts as false.
     */
    private fun processIntentFromAmisApp() {
        try {
            if (intent?.getBooleanExtra("IS_CLICK_TASK_NEWSFEED_OVERVIEW", false) == true) {
                AloneFragmentActivity
                    .with(this)
                    .parameters(SumTaskTodayFragment.newBundle(MISACommon.convertObjectToJson(ESumTaskToday.TotalTaskDue)))
                    .start(SumTaskTodayFragment::class.java)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    /**
     * On API 28+ the widget list is fetched directly when the permission is already granted,
     * otherwise from the permission callback, whichever answer the user gives. Below 28 it is
     * fetched directly.
     */
    private fun getDataForWidget() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.FOREGROUND_SERVICE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // When the system reports that a rationale should be shown, no request is launched
                // and the list is not fetched in this call.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.FOREGROUND_SERVICE
                    )
                ) {
                    // Requesting the permission using ActivityResultLauncher
                    requestForegroundPermission.launch(Manifest.permission.FOREGROUND_SERVICE)
                }
            } else {
                mPresenter.getListTaskTodoAndPending()
            }
        } else {
            mPresenter.getListTaskTodoAndPending()
        }
    }

    /**
     * Widget launches: ADD_TASK_WIDGET opens the add-task dialog, and a nonzero ITEM_TASK_WIDGET
     * opens that task's detail. Each opens one second later on its own single-thread scheduled
     * executor, and both can fire for one intent.
     */
    private fun processWidgetAction() {
        val isAdd = intent.getBooleanExtra("ADD_TASK_WIDGET", false)
        if (isAdd) {
            val executor = Executors.newSingleThreadScheduledExecutor()
            executor.schedule({
                AloneFragmentActivity
                    .with(this)
                    .start(DialogAddTask::class.java)
            }, 1, TimeUnit.SECONDS)
            // shutdown does not cancel the delayed task: by default a scheduled executor still
            // runs delayed tasks queued before shutdown, then lets its thread end.
            executor.shutdown()
        }
        val idTask = intent.getIntExtra("ITEM_TASK_WIDGET", 0)
        if (idTask != 0) {
            val executor = Executors.newSingleThreadScheduledExecutor()
            executor.schedule({
                AloneFragmentActivity
                    .with(this)
                    .parameters(TaskDetailFragment.newBundle(idTask, null))
                    .start(TaskDetailFragment::class.java)
            }, 1, TimeUnit.SECONDS)
            executor.shutdown()
        }
    }

    /**
     * Sends the Firebase instance token to the server through the presenter while
     * NEED_REGISTER_DEVICE is true. The key defaults to true, and the force-logout path sets it to
     * true as well.
     */
    private fun checkRegisterDevice() {
        try {
            val needRegisterDevice =
                AppPreferences.getBoolean(
                    "NEED_REGISTER_DEVICE",
                    true
                )
            // The listener is bound to this activity, so the Tasks API removes it if the activity
            // stops before the token arrives.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(
                this
            ) { instanceIdResult ->
                val deviceToken = instanceIdResult.token
                // needRegisterDevice was read once before the token request, so a change made
                // while the request is pending is not seen here; an empty token is not sent.
                if (!MISACommon.isNullOrEmpty(deviceToken) && needRegisterDevice) {
                    mPresenter.registerDevice(deviceToken)
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }
    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Builds a MainPresenter bound to this view and to the compositeDisposable held by
     * BaseActivity.
     */
    override fun getPresenter(): MainPresenter {
        return MainPresenter(this, compositeDisposable)
    }

    /**
     * Page order must match the bottom bar: 0 overview, 1 my tasks, 2 projects, 3 notifications, 4
     * more. setCurrentTabSelect uses one position for both, and index 3 holds the badge count.
     */
    private fun initViewPager() {
        try {
            tabOverviewFragment = TabOverviewFragment.newInstance {}
            val list: ArrayList<BaseFragment<*>> =
                arrayListOf(
                    tabOverviewFragment,
                    TaskFragment(),
                    ProjectFragment(),
                    mNotificationFragment,
                    moreFragment
                )
            val adapter = ViewPagerBaseAdapter(supportFragmentManager, list)
            viewPager.adapter = adapter
            // A limit equal to the page count keeps all five fragments alive, so switching tabs
            // does not recreate them.
            viewPager.offscreenPageLimit = list.size
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // The projects page loads its data when it is selected; the as? cast yields
                    // null and skips the call if page 2 is not a ProjectFragment.
                    if (position == 2) {
                        (list[position] as? ProjectFragment)?.initializeFragmentData()
                    }
                }
            })
        } catch (exception: Exception) {
            MISACommon.handleException(exception)
        }
    }

    /**
     * Widget-list failure: clears the cached list and count, then broadcasts an update with an
     * empty JSON list and 0 to every TaskToDoWidget id, so widgets show no tasks instead of old
     * ones.
     */
    override fun onFailGetListTaskData() {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val intent = Intent(this, TaskToDoWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // getAppWidgetIds returns every placed TaskToDoWidget instance; with none placed, the
        // broadcast carries an empty array.
        val ids: IntArray =
            appWidgetManager.getAppWidgetIds(ComponentName(this, TaskToDoWidget::class.java))
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        AppPreferences.setString("LIST_TASK_WIDGET", "")
        AppPreferences.setInt("NUMBER_TASK_WIDGET", 0)
        intent.putExtra(
            "LIST_TASK_WIDGET",
            arrayListOf<TaskDetailEntity>().toJson()
        )
        intent.putExtra("NUMBER_TASK_WIDGET", 0)
        sendBroadcast(intent)
    }

    /**
     * Asks the server about required updates at most once per 4 hours (14,400,000 ms). Example:
     * with the last check stored at 1,000,000 and now at 20,000,000, the gap is 19,000,000, above
     * the limit, so now is stored and checkRequireUpdate runs. With nothing stored, 0 is used and
     * the first call checks.
     */
    private fun checkUpdateIfNeeded() {
        try {
            val timeLastUpdate =
                AppPreferences.getLong("CACHE_CHECK_UPDATE", 0L)
            val calendar = Calendar.getInstance()
            val nowTime = calendar.timeInMillis
            val timeCheckUpdate = nowTime - timeLastUpdate
            if (timeCheckUpdate > 4L * 60L * 60L * 1000L) {
                // The timestamp is written before the request, so a failed request still waits the
                // full 4 hours before the next try.
                AppPreferences.setLong(
                    "CACHE_CHECK_UPDATE",
                    calendar.timeInMillis
                )
                mPresenter.checkRequireUpdate()
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Lowers the badge on bottom-bar item 3 by one, never below 0, and copies it to the launcher
     * icon. For example, 1 becomes 0 and removeCount is called; 0 stays 0; 5 becomes 4 and
     * applyCount gets 4.
     */
    fun decreaseNotificationCount() {
        try {
            var count =
                (bottomBar.adapter?.getItem(3) as? NavigationObject)?.count ?: 0
            if (count >= 1)
                count--
            if (count == 0) {
                ShortcutBadger.removeCount(this)
            } else {
                ShortcutBadger.applyCount(this, count)
            }
            (bottomBar.adapter?.getItem(3) as? NavigationObject)?.count = count
            bottomBar.adapter?.notifyItemChanged(3)
            ShortcutBadger.applyCount(this, count)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * A tab tap stores the position in currentIndex and moves the bar and pager through
     * setCurrentTabSelect. Tapping the overview tab also asks the overview fragment, 500 ms later,
     * whether to show its NPS tooltip.
     */
    private fun initBottomBar() {
        try {
            bottomBar.setData(getDataDummyTabBottom())
            bottomBar.setClickBottomBar(object : CustomBottomNavigation.ClickBottomBar {
                override fun onClickBottomBar(
                    navigationObject: NavigationObject,
                    navigationObjects: List<NavigationObject>?, position: Int
                ) {
                    try {
                        currentIndex = position
                        if (currentIndex == 0) {
                            Handler().postDelayed({
                                tabOverviewFragment.checkShowTooltipNPS()
                            }, 500)
                        }
                        setCurrentTabSelect(position)
                    } catch (ex: Exception) {
                        MISACommon.handleException(ex)
                    }

                }
            })
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Builds the five bottom-bar entries in pager order, with all counts 0 and only the first
     * marked selected (last argument true). The two branches differ only in the selected icons
     * (white in the image theme, blue in the plain one) and the notification tab's unselected
     * icon.
     */
    private fun getDataDummyTabBottom(): List<NavigationObject> {
        val navigationObjects = arrayListOf<NavigationObject>()
        if (MISACache.getInstance().getBoolean("USING_BACKGROUND", true)) {
            navigationObjects.add(
                NavigationObject(
                    getString(R.string.tab_overview),
                    R.drawable.ic_chart_gray,
                    R.drawable.ic_chart_white,
                    0,
                    true
                )
            )
            navigationObjects.add(
                NavigationObject(
                    getString(R.string.tab_my_task),
                    R.drawable.ic_mytask_gray,
                    R.drawable.ic_mytask_white,
                    0,
                    false
                )
            )
            // CACHE_LANGUAGE defaults to "de", and any value containing "de" picks project_menu:
            // unset or "de" gives project_menu, "en" gives tab_project.
            val isDeLanguage =
                CacheLanguage.getString("CACHE_LANGUAGE", "de")?.contains("de") == true
            val navigationProject = NavigationObject(
                if (isDeLanguage) getString(R.string.project_menu) else getString(R.string.tab_project),
                R.drawable.ic_kanban_gray,
                R.drawable.ic_kanban_white,
                0,
                false
            )
            navigationObjects.add(navigationProject)
            navigationObjects.add(
                NavigationObject(
                    getString(R.string.tab_notification),
                    R.drawable.ic_notification_default,
                    R.drawable.ic_notification_white,
                    0,
                    false
                )
            )
            navigationObjects.add(
                NavigationObject(
                    getString(R.string.tab_more),
                    R.drawable.ic_menu_gray,
                    R.drawable.ic_menu_white,
                    0,
                    false
                )
            )
        } else {
            navigationObjects.add(
                NavigationObject(
                    getString(R.string.tab_overview),
                    R.drawable.ic_chart_gray,
                    R.drawable.ic_chart_blue,
                    0,
                    true
                )
            )
            navigationObjects.add(
                NavigationObject(
                    getString(R.string.tab_my_task),
                    R.drawable.ic_mytask_gray,
                    R.drawable.ic_mytask_blue,
                    0,
                    false
                )
            )
            val isDeLanguage =
                CacheLanguage.getString("CACHE_LANGUAGE", "de")?.contains("de") == true
            val navigationProject = NavigationObject(
                if (isDeLanguage) getString(R.string.project_menu) else getString(R.string.tab_project),
                R.drawable.ic_kanban_gray,
                R.drawable.ic_kanban_blue,
                0,
                false
            )
            navigationObjects.add(navigationProject)
            navigationObjects.add(
                NavigationObject(
                    getString(R.string.tab_notification),
                    R.drawable.ic_notification_gray,
                    R.drawable.ic_notification_blue,
                    0,
                    false
                )
            )
            navigationObjects.add(
                NavigationObject(
                    getString(R.string.tab_more),
                    R.drawable.ic_menu_gray,
                    R.drawable.ic_menu_blue,
                    0,
                    false
                )
            )
        }
        return navigationObjects
    }

    /**
     * Registered when the activity is constructed, as the activity result API requires
     * registration before the activity starts; whatever the user answers, the callback fetches the
     * widget task list.
     */
    private val requestForegroundPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            mPresenter.getListTaskTodoAndPending()
        }

    /**
     * The result is ignored; the request only brings up the system notification prompt.
     */
    private val requestNotificationPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        }

    /**
     * Prompts only when the permission is not granted and the system does not ask for a rationale;
     * in the rationale case nothing is shown.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                requestNotificationPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }


    /**
     * On an OnSuccessUserInfo event, reloads both background images and the user shown on the more
     * page so they reflect the newly fetched user info.
     */
    @MainThread
    @de.greenrobot.event.Subscribe
    fun onSuccessUserInfoEvent(event: OnSuccessUserInfo) {
        try {
            MISACommon.getProjectOfUser()
            Glide.with(this)
                .load(MISACommon.getLinkBackgroundUser())
                .placeholder(R.drawable.bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivBackgroundUser)
            Glide.with(this)
                .load(MISACommon.getLinkBackgroundUser())
                .placeholder(R.drawable.bg)
                .apply(
                    RequestOptions.bitmapTransform(
                        BlurTransformation(
                            15,
                            3
                        )
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivBlurBackground)
            moreFragment.setDisplayUser()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Moves the bar highlight and the pager together and hides the blurred background; nothing
     * changes until the bottom bar has an adapter. Only NullPointerException is caught here, and
     * other exceptions go to the caller.
     */
    fun setCurrentTabSelect(position: Int) {
        try {
            if (bottomBar.adapter != null) {
                bottomBar.adapter?.setSelectedTab(position)
                ivBlurBackground.visibility = View.GONE
                viewPager.currentItem = position
            }
        } catch (n: NullPointerException) {
            MISACommon.handleException(n)
        }
    }

    /**
     * On a project reload event, refreshes the user's projects and permissions, then opens the
     * kanban board for event.response when it is non-null.
     */
    @de.greenrobot.event.Subscribe
    fun onReloadProject(event: ReloadProjectEvent) {
        try {
            MISACommon.getProjectOfUser()
            MISACommon.getAllPermission(this)
            event.response?.let {
                AloneFragmentActivity
                    .with(this)
                    .parameters(ProjectKanBanFragment.newBundle(it))
                    .start(ProjectKanBanFragment::class.java)
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Two presses within 2.5 s exit. The first raises mBackCount to 1, shows the quit toast and
     * schedules a reset to 0; a second press before the reset reaches 2 and calls super. Example:
     * presses at 0 s and 1 s exit, while at 0 s and 3 s the second only shows the toast again.
     */
    override fun onBackPressed() {
        mBackCount++
        if (mBackCount == 2) {
            super.onBackPressed()
        } else {
            MISACommon.showToastError(this, resources.getString(R.string.confirm_quit_app), 0)
            Handler().postDelayed({ mBackCount = 0 }, 2500)
        }
    }

    /**
     * Passes the presenter's answer unchanged to CheckUpdateRunnable, along with a handler on the
     * current thread's looper.
     */
    override fun checkRequireUpdateSuccess(isRequireUpdate: Boolean) {
        try {
            val checkUpdateRunnable =
                CheckUpdateRunnable(this, Handler(), isRequireUpdate)
            checkUpdateRunnable.start()
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * checkShowNotifyError runs after super.onCreate, once the base activity's creation is done.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MISACommon.checkShowNotifyError(this)
    }

    /**
     * Reads the DEEP_LINK extra as DeepLinkEntity JSON and returns without action when it is
     * absent, empty or parses to null. If the company code differs from the stored one, or the
     * task ID is null or empty, it shows the no-permission toast. Otherwise it opens that task,
     * converting the string ID with toInt.
     */
    private fun processDeepLink() {
        if (intent.getStringExtra("DEEP_LINK").isNullOrEmpty()) {
            return
        } else {
            val deepLinkEntity = intent.getStringExtra("DEEP_LINK")?.let {
                MISACommon.convertJsonToObject(it, DeepLinkEntity::class.java)
            } ?: return
            if (deepLinkEntity.companyCode == AppPreferences.getString("COMPANY_CODE")) {
                if (deepLinkEntity.taskID == null || deepLinkEntity.taskID?.isEmpty() == true)
                    showToastError(getString(R.string.not_permision_view_task))
                else {
                    TaskBusiness.navigateToTaskDetail(
                        this@MainActivity,
                        taskID = deepLinkEntity.taskID?.toInt(),
                    ) {}
                }

            } else {
                showToastError(getString(R.string.not_permision_view_task))
            }
        }
    }

    /**
     * When TMS FROM_PUSH is true, the PUSH_DATA FROM_PUSH extra is added to
     * TMSApplication.listPush and routed by its first non-empty ID in the order department,
     * project, task. A notification ID also marks it viewed, lowers the badge and refreshes the
     * notification page.
     */
    private fun processIntentFromPush() {
        try {
            // Skipped while TMSApplication.isShowServiceAgreement is true.
            // ServiceAgreementCallback sets that flag, but this runs at 1.5 s and this launch's
            // agreement check starts at 2 s, so the value read is the one held before that check
            // reports.
            if (TMSApplication.isShowServiceAgreement) {
                return
            }
            if (intent != null && intent.getBooleanExtra("TMS FROM_PUSH", false)) {
                val pushData =
                    intent.getSerializableExtra("PUSH_DATA FROM_PUSH") as PushDataEntity
                TMSApplication.listPush.add(pushData)
                if (!MISACommon.isNullOrEmpty(pushData.departmentID)) {
                    AloneFragmentActivity
                        .with(this)
                        .parameters(
                            DepartmentFragment.newBundle(
                                DataDepartmentEntity(departmentID = pushData.departmentID?.toInt())
                            )
                        )
                        .start(DepartmentFragment::class.java)
                } else if (!MISACommon.isNullOrEmpty(pushData.projectID)) {
                    AloneFragmentActivity.with(this).parameters(
                        ProjectKanBanFragment.newBundle(
                            Project(
                                projectID = pushData.projectID?.toInt()
                            )
                        )
                    ).start(ProjectKanBanFragment::class.java)
                } else if (!MISACommon.isNullOrEmpty(pushData.taskID)) {
                    // For tasks, actionType is used when present and action is the fallback.
                    TaskBusiness.navigateToTaskDetail(
                        this,
                        taskID = pushData.taskID?.toInt(),
                        action = pushData.actionType ?: pushData.action
                    ) {}
                }
                if (!MISACommon.isNullOrEmpty(pushData.notificationID)) {
                    // The !! relies on the isNullOrEmpty check just above.
                    mPresenter.updateNotificationIsViewedByPush(pushData.notificationID!!)
                    this.decreaseNotificationCount()
                    mNotificationFragment.refreshData()
                }
            }
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Two seconds later, on a one-thread scheduled executor, builds a CheckServiceAgreement on
     * supportFragmentManager unless the base URL contains the fixed marker. It passes a fixed app
     * code and language, the decrypted COOKIE as session and ServiceAgreementCallback as listener.
     */
    private fun showAgreementService() {
        val executor = Executors.newSingleThreadScheduledExecutor()
        executor.schedule({
            if (!ServiceRetrofit.baseUrl.contains("examplecorp")) {
                CheckServiceAgreement.Builder()
                    .setAppCode("Launcher")
                    .setLang("vi")
                    .setBaseUrl(ServiceRetrofit.baseUrl)
                    .setSessionID(AppPreferences.getStringDecrypt("COOKIE"))
                    .setListener(ServiceAgreementCallback.instance)
                    .build(supportFragmentManager)
            }
        }, 2, TimeUnit.SECONDS)
        executor.shutdown()

    }

    /**
     * The settings screen returns here whatever its result; the preference is switched off so
     * initView will not open it again, and the agreement check is scheduled once more.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PERMISSION_CODE_DEEP_LINK) {
            AppPreferences.setBoolean("PERMISSION_CODE_DEEP_LINK", false)
            showAgreementService()
        }
    }

    /**
     * Ends the bus registration made in initView, so no event reaches a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * CHOOSE_WIDGET_TASK_TODO (default true) picks the to-do tasks and their total, and otherwise
     * the approval tasks and their total. The list is cached as JSON with its count and broadcast
     * as an update to every TaskToDoWidget id. A null dataTask or list gives an empty list, and
     * the cached count falls back to 0.
     */
    override fun onSuccessGetListTaskToday(dataTask: TaskToDoAndPendingEntity?) {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val intent = Intent(this, TaskToDoWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val ids: IntArray =
            appWidgetManager.getAppWidgetIds(ComponentName(this, TaskToDoWidget::class.java))
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        val listData = arrayListOf<TaskDetailEntity>()
        val isTaskToDo =
            AppPreferences.getBoolean("CHOOSE_WIDGET_TASK_TODO", true)
        if (isTaskToDo) {
            // mapTo with the identity lambda copies each element into listData.
            dataTask?.listTaskTodo?.mapTo(listData) {
                it
            }
        } else {
            dataTask?.listTaskApproval?.mapTo(listData) {
                it
            }
        }

        val intentServiceWidget = Intent(this, TaskToDoWidgetService::class.java)
        val remoteViews: RemoteViews
        remoteViews = RemoteViews(packageName, R.layout.widget_task_todo)
        remoteViews.setRemoteAdapter(R.id.rvDataWidget, intentServiceWidget)
        remoteViews.setPendingIntentTemplate(
            R.id.rvDataWidget,
            PendingIntent.getBroadcast(
                this,
                0,
                Intent(this, TaskToDoWidget::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        AppPreferences.setString("LIST_TASK_WIDGET", listData.toJson())
        intent.putExtra("LIST_TASK_WIDGET", listData.toJson())
        if (isTaskToDo) {
            AppPreferences.setInt(
                "NUMBER_TASK_WIDGET",
                dataTask?.totalTaskToDo ?: 0
            )
            intent.putExtra("NUMBER_TASK_WIDGET", dataTask?.totalTaskToDo)
        } else {
            AppPreferences.setInt(
                "NUMBER_TASK_WIDGET",
                dataTask?.totalTaskApproval ?: 0
            )
            intent.putExtra("NUMBER_TASK_WIDGET", dataTask?.totalTaskApproval)
        }
        sendBroadcast(intent)
    }

    /**
     * Each EventInCreateNotificationCount event raises the badge by one.
     */
    @de.greenrobot.event.Subscribe
    fun onInCreateNotificationCount(event: EventInCreateNotificationCount) {
        increaseNotificationCount()
    }

    /**
     * Adds one to the count on bottom-bar item 3, starting from 0 if the item is missing, and
     * copies the new value to the launcher icon; for example, 2 becomes 3.
     */
    private fun increaseNotificationCount() {
        try {
            var count = (bottomBar.adapter?.getItem(3) as? NavigationObject)?.count ?: 0
            count++
            (bottomBar.adapter?.getItem(3) as? NavigationObject)?.count = count
            bottomBar.adapter?.notifyItemChanged(3)
            ShortcutBadger.applyCount(this, count)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Sets the badge count outright on the bottom bar and the launcher icon; the value is used as
     * given, without a range check.
     */
    fun displayNotificationCount(count: Int) {
        try {
            (bottomBar.adapter?.getItem(3) as? NavigationObject)?.count = count
            bottomBar.adapter?.notifyItemChanged(3)
            ShortcutBadger.applyCount(this, count)
        } catch (ex: Exception) {
            MISACommon.handleException(ex)
        }
    }

    /**
     * Handles the ForceTwoFactorActivity result, but only when the result code is RESULT_OK.
     * KEY_2FA_SUCCESS logs in again with the continueToken of the event stored by
     * onForceTwoFactor; otherwise KEY_FORCE_LOGOUT signs the user out.
     */
    val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            val is2FASuccess = it.data?.getBooleanExtra("KEY_2FA_SUCCESS", false)
            val isForceLogout = it.data?.getBooleanExtra("KEY_FORCE_LOGOUT", false)
            if (is2FASuccess == true) {
                mPresenter.eventForceTwoFactor?.continueToken?.let { it1 ->
                    mPresenter.reLoginByToken(it1) {}
                }
            } else if (isForceLogout == true){
                AppPreferences.setBoolean("NEED_REGISTER_DEVICE", true)
                // CACHE_MISA_ID is read decrypted before the clear and stored encrypted again
                // afterwards, so its value is kept across the logout.
                val cokie =
                    AppPreferences.getStringDecrypt("CACHE_MISA_ID")
                AppPreferences.clear()
                AppPreferences.clearByKey("CACHE_FILTER_REPORT_EMPLOYEE_1")
                // The cached permissions held by TMSApplication are dropped as well.
                TMSApplication.permissionItemEntity = null
                AppPreferences.setString(
                    "CACHE_MISA_ID",
                    AppPreferences.encrypt(
                        cokie
                    )
                )
                AppPreferences.setString("CACHE_FILTER_REPORT_EMPLOYEE_1", null)
                // Starts the login screen and finishes this activity, so back does not return
                // here.
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Stores the event on the presenter before launching, because startForResult reads its
     * continueToken when the two-factor screen returns; with a null or empty URL, only the event
     * is stored.
     */
    @Subscribe
    fun onForceTwoFactor(eventForceTwoFactor: EventForceTwoFactor) {
        mPresenter.eventForceTwoFactor = eventForceTwoFactor
        if (!eventForceTwoFactor.url.isNullOrEmpty()) {
            startForResult.launch(
                Intent(
                    this,
                    ForceTwoFactorActivity::class.java
                ).apply { putExtra("LINK_URL", eventForceTwoFactor.url) }
            )
        }
    }
}
