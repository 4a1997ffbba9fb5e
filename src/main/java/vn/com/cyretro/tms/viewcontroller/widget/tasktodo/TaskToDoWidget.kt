/*
 * AppWidgetProvider whose own broadcasts all come back to onReceive: row taps carry
 * EXTRA_ITEM_TASK, header buttons carry an action string, and each one leads to openApp,
 * changeList or reloadData. buildViews draws the header from AppPreferences (IS_LOGIN_WIDGET,
 * CHOOSE_WIDGET_TASK_TODO, NUMBER_TASK_WIDGET) and binds the list to TaskToDoWidgetService. A
 * refresh follows a fixed order: saveData writes the list and its total, updateAll redraws every
 * placed widget, and onUpdate then tells the rows to re-read. reloadData runs the network call
 * under goAsync, so the broadcast stays alive until the callback's onFinish.
 */
package vn.com.cyretro.tms.viewcontroller.widget.tasktodo

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import io.reactivex.disposables.CompositeDisposable
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.SplashActivity
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.common.AmisConstant
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskToDoAndPendingEntity
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences

/**
 * Home-screen widget listing the user's tasks to do or tasks to approve. The rows come from
 * TaskToDoWidgetService, which reads the list that the app caches in LIST_TASK_WIDGET. Every tap
 * opens the app through SplashActivity, which checks the session first: a row opens its task,
 * "+" opens the new-task screen.
 */
class TaskToDoWidget : AppWidgetProvider() {

    /**
     * Rebuilds the whole RemoteViews for each widget id; updateAll calls this on a fresh instance
     * whenever preferences change.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId))
        }
        // The factory re-reads LIST_TASK_WIDGET on every data change.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.rvDataWidget)
    }

    /**
     * The row-tap check comes before the action switch because the row template intent carries no
     * action; a missing extra reads as 0 and counts as no row tap.
     */
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // A row tap: the row's fill-in intent carries the task id.
            val taskID = intent.getIntExtra(EXTRA_ITEM_TASK, 0)
            if (taskID != 0) {
                openApp(context, Intent().putExtra(AmisConstant.ITEM_TASK_WIDGET, taskID))
                return
            }
            // Broadcasts not sent by this widget, such as the system's update request, go to
            // super, which dispatches them to onUpdate.
            when (intent.action) {
                AmisConstant.ACTION_ADD_TASK_WIDGET -> openApp(
                    context,
                    Intent().putExtra(AmisConstant.ACTION_ADD_TASK_WIDGET, true)
                )
                // Both the title and the login button only open the app; SplashActivity decides
                // where the user lands.
                AmisConstant.ACTION_OPEN_APP_WIDGET, AmisConstant.ACTION_LOGIN_TASK_WIDGET ->
                    openApp(context, Intent())
                AmisConstant.ACTION_CHANGE_WIDGET_TODO -> changeList(context, true)
                AmisConstant.ACTION_CHANGE_WIDGET_APPROVAL -> changeList(context, false)
                AmisConstant.ACTION_RELOAD_TASK_TO_DO_WIDGET -> reloadData(context)
                else -> super.onReceive(context, intent)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The title and login clicks are bound before the login check, so both work while signed out
     * as well.
     */
    private fun buildViews(context: Context, appWidgetId: Int): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_task_todo)
        val isLogin = AppPreferences.getBoolean(AmisConstant.IS_LOGIN_WIDGET, false)
        val isTaskToDo = AppPreferences.getBoolean(AmisConstant.CHOOSE_WIDGET_TASK_TODO, true)

        views.setOnClickPendingIntent(
            R.id.tvWidgetTitle,
            actionIntent(context, AmisConstant.ACTION_OPEN_APP_WIDGET)
        )
        views.setOnClickPendingIntent(
            R.id.tvWidgetLogin,
            actionIntent(context, AmisConstant.ACTION_LOGIN_TASK_WIDGET)
        )
        // Signed out: only the login button is shown, and the list adapter and the other click
        // intents are never bound.
        if (!isLogin) {
            views.setViewVisibility(R.id.tvWidgetLogin, View.VISIBLE)
            views.setViewVisibility(R.id.lnWidgetTabs, View.GONE)
            views.setViewVisibility(R.id.tvWidgetCount, View.GONE)
            views.setViewVisibility(R.id.ivWidgetAdd, View.GONE)
            views.setViewVisibility(R.id.ivWidgetReload, View.GONE)
            return views
        }
        views.setViewVisibility(R.id.tvWidgetLogin, View.GONE)
        views.setViewVisibility(R.id.lnWidgetTabs, View.VISIBLE)
        views.setViewVisibility(R.id.tvWidgetCount, View.VISIBLE)
        views.setViewVisibility(R.id.ivWidgetAdd, View.VISIBLE)
        views.setViewVisibility(R.id.ivWidgetReload, View.VISIBLE)

        val selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
        val normalColor = ContextCompat.getColor(context, R.color.textGray)
        // The chosen tab is coloured colorPrimary and the other textGray, both from the same
        // preference.
        views.setTextColor(R.id.tvWidgetTodo, if (isTaskToDo) selectedColor else normalColor)
        views.setTextColor(R.id.tvWidgetApproval, if (isTaskToDo) normalColor else selectedColor)
        // Total written by saveData for the chosen list; it is 0 before anything has been saved.
        val count = AppPreferences.getInt(AmisConstant.NUMBER_TASK_WIDGET, 0)
        views.setTextViewText(
            R.id.tvWidgetCount,
            context.getString(
                if (isTaskToDo) R.string.widget_count_todo else R.string.widget_count_approval,
                count
            )
        )

        views.setOnClickPendingIntent(
            R.id.tvWidgetTodo,
            actionIntent(context, AmisConstant.ACTION_CHANGE_WIDGET_TODO)
        )
        views.setOnClickPendingIntent(
            R.id.tvWidgetApproval,
            actionIntent(context, AmisConstant.ACTION_CHANGE_WIDGET_APPROVAL)
        )
        views.setOnClickPendingIntent(
            R.id.ivWidgetReload,
            actionIntent(context, AmisConstant.ACTION_RELOAD_TASK_TO_DO_WIDGET)
        )
        views.setOnClickPendingIntent(
            R.id.ivWidgetAdd,
            actionIntent(context, AmisConstant.ACTION_ADD_TASK_WIDGET)
        )

        // One adapter intent per widget; the data part keeps the intents apart.
        val serviceIntent = Intent(context, TaskToDoWidgetService::class.java)
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
        views.setRemoteAdapter(R.id.rvDataWidget, serviceIntent)
        views.setEmptyView(R.id.rvDataWidget, R.id.tvWidgetEmpty)
        // Rows fill in their task id; the broadcast comes back to onReceive.
        views.setPendingIntentTemplate(
            R.id.rvDataWidget,
            PendingIntent.getBroadcast(
                context,
                REQUEST_ITEM_CLICK,
                Intent(context, TaskToDoWidget::class.java),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        return views
    }

    /**
     * One broadcast intent per action, with a request code derived from the action string.
     * FLAG_UPDATE_CURRENT refreshes an existing intent in place, and FLAG_IMMUTABLE fits because
     * nothing is filled into these intents.
     */
    private fun actionIntent(context: Context, action: String): PendingIntent {
        val intent = Intent(context, TaskToDoWidget::class.java)
        intent.action = action
        return PendingIntent.getBroadcast(
            context,
            action.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Copies the extras (a task id or the add flag) onto a SplashActivity intent.
     * FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an activity.
     */
    private fun openApp(context: Context, extras: Intent) {
        val intent = Intent(context, SplashActivity::class.java)
        intent.putExtras(extras)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    /**
     * Switches between tasks to do and tasks to approve, then fetches the chosen list.
     */
    private fun changeList(context: Context, isTaskToDo: Boolean) {
        // Written before reloadData, because saveData reads this flag to decide which list to
        // store.
        AppPreferences.setBoolean(AmisConstant.CHOOSE_WIDGET_TASK_TODO, isTaskToDo)
        // Redraws the tabs in their new colours at once, while the old rows stay until the fetch
        // returns.
        updateAll(context)
        reloadData(context)
    }

    /**
     * Fetches the user's tasks again and caches the chosen list as the app does after start.
     */
    private fun reloadData(context: Context) {
        // Signed out: nothing is fetched, and the redraw shows the login state.
        if (!AppPreferences.getBoolean(AmisConstant.IS_LOGIN_WIDGET, false)) {
            updateAll(context)
            return
        }
        // goAsync lets the fetch outlive onReceive; the result is finished in onFinish, after
        // success or failure.
        val pendingResult = goAsync()
        // The callbacks may run after onReceive has returned, so they use the application context
        // instead of the receiver's.
        val appContext = context.applicationContext
        BaseModel().async(
            CompositeDisposable(),
            ServiceRetrofit.newInstance().getListTaskTodoAndPending(),
            object : ICallbackResponse<TaskToDoAndPendingEntity> {
                override fun onSuccess(response: TaskToDoAndPendingEntity?) {
                    // Saves before redrawing, so onUpdate's data-change notice makes the rows read
                    // the new list.
                    saveData(response)
                    updateAll(appContext)
                }

                override fun onFail(error: String?) {
                    // On failure, the widget is redrawn from the data already cached.
                    updateAll(appContext)
                }

                override fun onFinish() {
                    pendingResult?.finish()
                }
            })
    }

    companion object {
        const val EXTRA_ITEM_TASK = "vn.com.cyretro.tms.ITEM_TASK"

        /**
         * The rows' pending intent must stay mutable to receive each row's task id, so it gets a
         * request code of its own.
         */
        private const val REQUEST_ITEM_CLICK = 1

        /**
         * Stores the chosen list and its total where TaskToDoWidgetService and the header read
         * them.
         */
        fun saveData(dataTask: TaskToDoAndPendingEntity?) {
            // Only the chosen list is stored. With approval chosen, for example, listTaskApproval
            // and totalTaskApproval are saved and the to-do data is dropped; a null response
            // stores an empty list and 0.
            val isTaskToDo = AppPreferences.getBoolean(AmisConstant.CHOOSE_WIDGET_TASK_TODO, true)
            val listData = arrayListOf<TaskDetailEntity>()
            if (isTaskToDo) {
                dataTask?.listTaskTodo?.let { listData.addAll(it) }
                AppPreferences.setInt(AmisConstant.NUMBER_TASK_WIDGET, dataTask?.totalTaskToDo ?: 0)
            } else {
                dataTask?.listTaskApproval?.let { listData.addAll(it) }
                AppPreferences.setInt(
                    AmisConstant.NUMBER_TASK_WIDGET,
                    dataTask?.totalTaskApproval ?: 0
                )
            }
            AppPreferences.setString(AmisConstant.LIST_TASK_WIDGET, listData.toJson())
        }

        /**
         * Redraws every placed instance of this widget through a new provider instance, and does
         * nothing when none is placed.
         */
        fun updateAll(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, TaskToDoWidget::class.java))
            if (ids.isNotEmpty()) {
                TaskToDoWidget().onUpdate(context, appWidgetManager, ids)
            }
        }
    }
}
