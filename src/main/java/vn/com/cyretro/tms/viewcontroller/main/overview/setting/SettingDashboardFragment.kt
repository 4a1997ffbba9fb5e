/*
 * Settings screen with four switches, each stored as a boolean in AppPreferences under its own
 * key. Each switch's listener writes its key whenever the checked state changes. Tapping the
 * surrounding card flips the switch in code, so card taps are saved through that same listener.
 * Stored values are restored only after the listeners are attached, defaulting to true. When the
 * view is destroyed, a SettingDashboardEvent is posted on the default EventBus.
 */
package vn.com.cyretro.tms.viewcontroller.main.overview.setting

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.suke.widget.SwitchButton
import de.greenrobot.event.EventBus
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.eventbus.SettingDashboardEvent
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.utils.AppPreferences

class SettingDashboardFragment : BaseFragment<BaseEmptyPresenter>() {
    override fun getPresenter() = BaseEmptyPresenter(this, compositeDisposable)

    override fun getLayoutId() = R.layout.fragment_setting_dashboard
    override fun initView(view: View) {
        try {
            val ivBack = requireView().findViewById<AppCompatImageView>(R.id.ivBack)
            ivBack.onClick {
                mActivity.onBackPressed()
            }
            val swNeedTask = requireView().findViewById<SwitchButton>(R.id.swNeedTask)
            val swStatusTask = requireView().findViewById<SwitchButton>(R.id.swStatusTask)
            val swCountTaskToDay = requireView().findViewById<SwitchButton>(R.id.swCountTaskToDay)
            val swCountTaskByEmployee = requireView().findViewById<SwitchButton>(R.id.swCountTaskByEmployee)
            // The listener saves every change, including the ones made in code by card taps and by
            // the restore step below.
            swNeedTask.setOnCheckedChangeListener { view, isChecked ->
                AppPreferences.setBoolean("SAVE_CACHE_SETTING_NEED_TASK", isChecked)
            }
            swStatusTask.setOnCheckedChangeListener { view, isChecked ->
                AppPreferences.setBoolean("SAVE_CACHE_SETTING_STATUS_TASK", isChecked)
            }
            swCountTaskToDay.setOnCheckedChangeListener { view, isChecked ->
                AppPreferences.setBoolean("SAVE_CACHE_SETTING_TODAY", isChecked)
            }
            swCountTaskByEmployee.setOnCheckedChangeListener { view, isChecked ->
                AppPreferences.setBoolean("SAVE_CACHE_COUNT_TASK_BY_EMPLOYEE", isChecked)
            }

            val cardCountTaskToDay = requireView().findViewById<CardView>(R.id.cardCountTaskToDay)
            // The card tap only flips the switch; saving to preferences happens in the switch's
            // listener, not here.
            cardCountTaskToDay.onClick {
                swCountTaskToDay.isChecked = !swCountTaskToDay.isChecked
            }

            val cardStatusTask = requireView().findViewById<CardView>(R.id.cardStatusTask)
            cardStatusTask.onClick {
                swStatusTask.isChecked = !swStatusTask.isChecked
            }

            val cardListNeedTask = requireView().findViewById<CardView>(R.id.cardListNeedTask)
            cardListNeedTask.onClick {
                swNeedTask.isChecked = !swNeedTask.isChecked
            }

            val cardCountTaskEmployee = requireView().findViewById<CardView>(R.id.cardCountTaskByEmployee)
            cardCountTaskEmployee.onClick {
                swCountTaskByEmployee.isChecked = !swCountTaskByEmployee.isChecked
            }

            // A missing key defaults to true, so on first use all four switches start on; if the
            // library fires listeners on changes made in code, this restore just writes the same
            // values back.
            swNeedTask.isChecked = AppPreferences.getBoolean("SAVE_CACHE_SETTING_NEED_TASK", true)
            swStatusTask.isChecked = AppPreferences.getBoolean("SAVE_CACHE_SETTING_STATUS_TASK", true)
            swCountTaskToDay.isChecked = AppPreferences.getBoolean("SAVE_CACHE_SETTING_TODAY", true)
            swCountTaskByEmployee.isChecked = AppPreferences.getBoolean("SAVE_CACHE_COUNT_TASK_BY_EMPLOYEE", true)
        } catch (e: Exception) {
            // Any failure here, such as a missing view id, goes to handleException, and every step
            // after the failing one is skipped.
            MISACommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Posted after the base teardown, each time the view is destroyed; the event carries no
        // fields, so the chosen values are only available from AppPreferences.
        EventBus.getDefault().post(SettingDashboardEvent())
    }
}
