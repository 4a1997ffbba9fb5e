/*
 * Builds and edits a fake NPS settings response kept in companion state. Preset buttons replace
 * mFakeDataObj with a canned response from fakeDataByType and close the screen. Date buttons open
 * DialogChooseSingleDate, whose DateSelectedCallback writes the picked time into mFakeDataObj.data
 * and onto a label. CancelCountWatcher copies the count field in, and remove buttons delete single
 * keys. On open, initView makes sure data exists and then fills the four time labels from it. Keys
 * carry the app code as a suffix, except NPS_LastFinishTime.
 */
package vn.com.cyretro.tms.viewcontroller.nps

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseEmptyPresenter
import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.dialogs.DialogChooseSingleDate

/**
 * Uses BaseEmptyPresenter, so all behaviour lives in initView and the listeners it sets.
 */
class NPSFakeDataActivity : BaseActivity<IBasePresenter>() {

    companion object {
        var mIsUseFakeData = false
        /**
         * Records the scenario number of the last preset passed to fakeDataByType; manual edits do
         * not change it.
         */
        var typeFake = 0
        /**
         * App code appended to most keys; initView sets it to "Task", giving keys such as
         * FirstAccess_Task.
         */
        var mAppFake = ""
        /**
         * Edited in place by the watcher, the date callback and the remove buttons; as companion
         * state it outlives each activity instance and is shown again on the next open.
         */
        var mFakeDataObj = BaseAppResponse<JsonObject>()
    }

    // Builds a canned NPS settings response for the given test scenario
    private fun fakeDataByType(appcode: String, type: Int): BaseAppResponse<JsonObject> {
        // Each call builds a new response, so choosing a preset discards earlier edits rather than
        // merging into them.
        val baseAppResponse = BaseAppResponse<JsonObject>()
        baseAppResponse.apply {
            success = true
            serverTime = "2024-01-18T11:21:11.037+07:00"
        }
        // typeFake is recorded even for numbers with no branch below, which leave data unassigned.
        typeFake = type
        // Key sets: 1 has all five keys; 2 has first access, cancel time and a count of 3; 4 and 8
        // lack only the finish time; 5 and 9 have first access, cancel time and a count of 1; 3, 6
        // and 7 hold only first access. Scenarios that share a key set differ only in their times.
        when (type) {
            1 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_FinishTime_$appcode", "2024-02-22T08:12:53.000+07:00")
                // NPS_LastFinishTime is not scoped by the app code.
                data.addProperty("NPS_LastFinishTime", "2024-02-22T08:12:53.000+07:00")
                data.addProperty("NPS_CancelTime_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_CancelCount_$appcode", 1)
                baseAppResponse.data = data
            }

            2 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_CancelTime_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_CancelCount_$appcode", 3)
                baseAppResponse.data = data
            }

            3 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2024-02-25T08:12:53.000+07:00")
                baseAppResponse.data = data
            }

            4 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_LastFinishTime", "2024-02-22T08:12:53.000+07:00")
                data.addProperty("NPS_CancelTime_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_CancelCount_$appcode", 1)
                baseAppResponse.data = data
            }

            5 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_CancelTime_$appcode", "2024-02-22T08:12:53.000+07:00")
                data.addProperty("NPS_CancelCount_$appcode", 1)
                baseAppResponse.data = data
            }

            6 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2023-08-28T08:12:53.000+07:00")
                baseAppResponse.data = data
            }

            7 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2024-11-27T08:12:53.000+07:00")
                baseAppResponse.data = data
            }

            8 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_LastFinishTime", "2024-02-02T08:12:53.000+07:00")
                data.addProperty("NPS_CancelTime_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_CancelCount_$appcode", 1)
                baseAppResponse.data = data
            }

            9 -> {
                val data = JsonObject()
                data.addProperty("FirstAccess_$appcode", "2023-08-28T08:12:53.000+07:00")
                data.addProperty("NPS_CancelTime_$appcode", "2024-02-07T08:12:53.000+07:00")
                data.addProperty("NPS_CancelCount_$appcode", 1)
                baseAppResponse.data = data
            }
        }

        return baseAppResponse
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_nps_fake_data
    }

    override fun getPresenter(): IBasePresenter {
        return BaseEmptyPresenter(this, CompositeDisposable())
    }

    override fun initView() {
        try {
            // Set before any listener or label lookup below, since every key built in this method
            // embeds it.
            mAppFake = "Task"

            findViewById<TextView>(R.id.tvFake1).setOnClickListener {
                // Replaces the whole shared object and closes the screen at once; the preset
                // buttons differ only in the scenario number.
                mFakeDataObj = fakeDataByType(mAppFake, 1)
                onBackPressed()
            }

            findViewById<TextView>(R.id.tvFake2).setOnClickListener {
                mFakeDataObj = fakeDataByType(mAppFake, 2)
                onBackPressed()
            }

            findViewById<TextView>(R.id.tvFake3).setOnClickListener {
                mFakeDataObj = fakeDataByType(mAppFake, 3)
                onBackPressed()
            }

            findViewById<TextView>(R.id.tvFake4).setOnClickListener {
                mFakeDataObj = fakeDataByType(mAppFake, 4)
                onBackPressed()
            }

            findViewById<TextView>(R.id.tvFake5).setOnClickListener {
                mFakeDataObj = fakeDataByType(mAppFake, 5)
                onBackPressed()
            }

            findViewById<AppCompatImageView>(R.id.ivFakeNPSBack).setOnClickListener {
                onBackPressed()
            }

            findViewById<TextView>(R.id.tvFake6).setOnClickListener {
                mFakeDataObj = fakeDataByType(mAppFake, 6)
                onBackPressed()
            }

            findViewById<TextView>(R.id.tvFake7).setOnClickListener {
                mFakeDataObj = fakeDataByType(mAppFake, 7)
                onBackPressed()
            }

            findViewById<TextView>(R.id.tvFake8).setOnClickListener {
                mFakeDataObj = fakeDataByType(mAppFake, 8)
                onBackPressed()
            }

            findViewById<TextView>(R.id.tvFake9).setOnClickListener {
                mFakeDataObj = fakeDataByType(mAppFake, 9)
                onBackPressed()
            }


            // The numbers match the cases in DateSelectedCallback: 1 first access, 2 finish time,
            // 3 cancel time, 4 last finish time.
            findViewById<TextView>(R.id.btnChooseTime1).setOnClickListener {
                showDate(1, mAppFake)
            }

            findViewById<TextView>(R.id.btnChooseTime2).setOnClickListener {
                showDate(2, mAppFake)
            }

            findViewById<TextView>(R.id.btnChooseTime3).setOnClickListener {
                showDate(3, mAppFake)
            }

            findViewById<TextView>(R.id.btnChooseTime4).setOnClickListener {
                showDate(4, mAppFake)
            }

            findViewById<LinearLayout>(R.id.lnOptionFake).visible()
            // A fresh empty object is needed because every later write goes through data?. and
            // would do nothing on null; an existing object is kept so earlier edits show up again.
            if (mFakeDataObj.data == null) {
                mFakeDataObj.data = JsonObject()
            } else {
                // An absent key clears the label, so leftover text never stands for a missing
                // value.
                mFakeDataObj.data?.get("FirstAccess_$mAppFake")?.let {
                    findViewById<TextView>(R.id.tvChooseTime1).text =
                        DateTimeUtil.convertDateTime(
                            it.asString,
                            "dd/MM/yyyy HH:mm"
                        )
                } ?: run {
                    findViewById<TextView>(R.id.tvChooseTime1).text = ""
                }

                mFakeDataObj.data?.get("NPS_FinishTime_$mAppFake")?.let {
                    findViewById<TextView>(R.id.tvChooseTime2).text =
                        DateTimeUtil.convertDateTime(
                            it.asString,
                            "dd/MM/yyyy HH:mm"
                        )
                } ?: run {
                    findViewById<TextView>(R.id.tvChooseTime2).text = ""
                }

                mFakeDataObj.data?.get("NPS_CancelTime_$mAppFake")?.let {
                    findViewById<TextView>(R.id.tvChooseTime3).text =
                        DateTimeUtil.convertDateTime(
                            it.asString,
                            "dd/MM/yyyy HH:mm"
                        )
                } ?: run {
                    findViewById<TextView>(R.id.tvChooseTime3).text = ""
                }

                mFakeDataObj.data?.get("NPS_LastFinishTime")?.let {
                    findViewById<TextView>(R.id.tvChooseTime4).text =
                        DateTimeUtil.convertDateTime(
                            it.asString,
                            "dd/MM/yyyy HH:mm"
                        )
                } ?: run {
                    findViewById<TextView>(R.id.tvChooseTime4).text = ""
                }
            }

            // Only edits made after this point reach the data; the field is not filled from the
            // stored count here.
            findViewById<EditText>(R.id.edtCancelCount).addTextChangedListener(
                CancelCountWatcher()
            )

            // Each remove button deletes one key and blanks its view; the keys follow the same
            // suffix rule as the writers.
            findViewById<TextView>(R.id.btnRemoveChooseTime1).setOnClickListener {
                mFakeDataObj.data?.remove("FirstAccess_$mAppFake")
                findViewById<TextView>(R.id.tvChooseTime1).text = ""
            }

            findViewById<TextView>(R.id.btnRemoveChooseTime2).setOnClickListener {
                mFakeDataObj.data?.remove("NPS_FinishTime_$mAppFake")
                findViewById<TextView>(R.id.tvChooseTime2).text = ""
            }

            findViewById<TextView>(R.id.btnRemoveChooseTime3).setOnClickListener {
                mFakeDataObj.data?.remove("NPS_CancelTime_$mAppFake")
                findViewById<TextView>(R.id.tvChooseTime3).text = ""
            }

            findViewById<TextView>(R.id.btnRemoveChooseTime4).setOnClickListener {
                mFakeDataObj.data?.remove("NPS_LastFinishTime")
                findViewById<TextView>(R.id.tvChooseTime4).text = ""
            }

            findViewById<TextView>(R.id.btnRemoveChooseTime5).setOnClickListener {
                mFakeDataObj.data?.remove("NPS_CancelCount_$mAppFake")
                // setText fires CancelCountWatcher with empty text, which writes the key back
                // holding an empty string.
                findViewById<EditText>(R.id.edtCancelCount).setText("")
            }

            // Edits are already in mFakeDataObj, so saving only needs to close the screen.
            findViewById<TextView>(R.id.tvNPSSave).setOnClickListener {
                onBackPressed()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * The dialog opens on the current time; the picked Calendar goes to a DateSelectedCallback
     * bound to this type and app code.
     */
    private fun showDate(type: Int, appcode: String) {
        DialogChooseSingleDate()
            .setCurrentDate(Date())
            .setConsumer(DateSelectedCallback(type, appcode, this))
            .show(supportFragmentManager)
    }
}
