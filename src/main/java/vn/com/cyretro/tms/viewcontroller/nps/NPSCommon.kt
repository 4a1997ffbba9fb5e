package vn.com.cyretro.tms.viewcontroller.nps

import androidx.fragment.app.FragmentManager

import com.google.gson.JsonObject

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.DateTimeUtil
import vn.com.cyretro.tms.viewcontroller.main.nps.BottomSheetNPSRating

class NPSCommon {
    companion object {
        private fun calculateDayOfUsingApp(firstAccess: String?): Long {
            var diff: Long = 0
            try {

                // A null or empty value returns 0, not 1, and 0 is below the 90-day threshold, so
                // an empty FirstAccess hides the survey.
                if (firstAccess.isNullOrEmpty()) {
                    return diff
                }
                val currentCalendar = Calendar.getInstance()
                currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
                currentCalendar.set(Calendar.MINUTE, 0)
                currentCalendar.set(Calendar.MILLISECOND, 0)
                currentCalendar.set(Calendar.SECOND, 0)
                val startCalendar = DateTimeUtil.convertStringToCalendar(firstAccess)
                startCalendar?.set(Calendar.SECOND, 0)
                startCalendar?.set(Calendar.HOUR_OF_DAY, 0)
                startCalendar?.set(Calendar.MINUTE, 0)
                startCalendar?.set(Calendar.MILLISECOND, 0)
                // If parsing gives null, the difference is taken from epoch 0, so the day count
                // comes out very large.
                val diffMs = currentCalendar.timeInMillis - (startCalendar?.timeInMillis ?: 0)
                diff = DateTimeUtil.convertMillisecondToDay(diffMs)
                // Phải cộng thêm 1 để nếu user acess app vào ngày hiện tại thì hiển thị số ngày sử dụng là 1
                diff += 1
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            return diff
        }

        private fun calculateDaySentSurvey(lastFinishTime: String?): Long {
            var diff: Long = 0
            try {
                // The 100 exceeds both the 10-day and 15-day thresholds, so a missing timestamp
                // never blocks the survey.
                if (lastFinishTime.isNullOrEmpty()) {
                    // Nếu người dùng chưa tham gia vào lần nào trước đó
                    // Thì trả về số ngày cách lần hiển thị cuối là 100 =)))
                    return 100
                }
                val currentCalendar = Calendar.getInstance()
                currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
                currentCalendar.set(Calendar.MINUTE, 0)
                currentCalendar.set(Calendar.MILLISECOND, 0)
                currentCalendar.set(Calendar.SECOND, 0)
                val startCalendar = DateTimeUtil.convertStringToCalendar(lastFinishTime)
                startCalendar?.set(Calendar.SECOND, 0)
                startCalendar?.set(Calendar.HOUR_OF_DAY, 0)
                startCalendar?.set(Calendar.MINUTE, 0)
                startCalendar?.set(Calendar.MILLISECOND, 0)
                val diffMs = currentCalendar.timeInMillis - (startCalendar?.timeInMillis ?: 0)
                diff = DateTimeUtil.convertMillisecondToDay(diffMs)
                // Phải cộng thêm 1 để nếu mốc thời gian là ngày hiện tại thì số ngày tính được là 1
                diff += 1
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            return diff
        }

        /**
         * Hiển thị BottomSheet khảo sát khi getMonitorPersonal thành công
         * */
        fun allowShowBottomSheetSurvey(response: BaseAppResponse<JsonObject>, appCode: String): Boolean {
            try {
                // Once a finish is recorded for this app, the bottom sheet is never offered again.
                if (response.data?.get("NPS_FinishTime_$appCode") != null) {
                    return false
                }

                if (response.data?.get("NPS_CancelCount_$appCode") != null) {
                    // 2. Xem trường NPS_CancelCount có > =3 hay không. Nếu >=3 thì không cho hiển thị nữa
                    val cancelCount = response.data?.get("NPS_CancelCount_$appCode")?.asString?.toInt() ?: 0
                    if (cancelCount >= 3) {
                        return false
                    }
                }

                // 3. Xem trường "FirstAccess_{APP}". Nếu khoảng thời gian từ ngày FirstAccess đến ngày hiện tại < 90 ngày =>
                // không hiển thị. Nếu app lần đầu tiên mở thì bỏ qua tính năng này và cho hiển thị
                response.data?.get("FirstAccess_$appCode")?.let {
                    // For example, a first access 89 days ago counts as 90 and passes; 88 days ago
                    // counts as 89 and is hidden.
                    if (calculateDayOfUsingApp(it.asString) < 90) {
                        return false
                    }
                }

                // 4. lấy lên giá trị trường NPS_LastFinishTime. Nếu khoảng thời gian từ ngày NPS_LastFinishTime đến
                // ngày hiện tại < 10 ngày => không hiển thị
                response.data?.get("NPS_LastFinishTime")?.let {
                    if (calculateDaySentSurvey(it.asString) < 10) {
                        return false
                    }
                }

                response.data?.get("NPS_CancelTime_$appCode")?.let {
                    // 5. Trường hợp đã Hủy rồi nhưng chưa đủ 3 lần => Lấy trường NPS_CancelTime của {APP}. Nếu khoảng
                    // thời gian từ ngày NPS_CancelTime_{APP} đến ngày hiện tại < 15 ngày => không hiển thị
                    if (response.data?.get("NPS_CancelCount_$appCode") != null) {
                        // 2. Xem trường NPS_CancelCount có > =3 hay không. Nếu >=3 thì không cho hiển thị nữa
                        val cancelCount = response.data?.get("NPS_CancelCount_$appCode")?.asString?.toInt() ?: 0
                        // The 15-day wait after a cancel applies only while a cancel count is
                        // present and below 3; at 3 or more the earlier check has already returned
                        // false.
                        if (cancelCount < 3 && calculateDaySentSurvey(it.asString) < 15) {
                            return false
                        }
                    }
                }

                return true
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            // Any exception while reading the fields hides the survey.
            return false
        }

        /**
         * Hiển thị Button NPS khi getMonitorPersonal thành công
         * */
        fun allowShowButtonNPS(response: BaseAppResponse<JsonObject>, appCode: String): Boolean {
            try {
                // If the finish-time field is absent, let does not run and the null result is not
                // false, so this is true; any recorded finish yields false.
                return response.data?.get("NPS_FinishTime_$appCode")?.let { return@let false } != false
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            return false
        }

        fun getMonitorPersonalProcess(appCode: String = "Task", isShowBottomSheet: Boolean = false, fragmentManager: FragmentManager, consumer: ((Boolean) -> Unit)? = null) {
            try {

                ServiceRetrofit.newInstance().getMonitorPersonal(appCode = appCode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<JsonObject>> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(response: BaseAppResponse<JsonObject>) {
                            // When success is false, or when the request errors, the consumer is
                            // never invoked.
                            if (response.success) {
                                var currentResponse = response
                                // The fake data replaces the response only after the real response
                                // has reported success.
                                if (NPSFakeDataActivity.mIsUseFakeData) {
                                    currentResponse = NPSFakeDataActivity.mFakeDataObj
                                }

                                if (isShowBottomSheet) {
                                    // Khi muốn hiển thị BottomSheet thì kiểm tra các module BottomSheet phải không
                                    // Hiển thị rồi mới cho lấy SurveyID
                                    if (allowShowBottomSheetSurvey(currentResponse, appCode)) {
                                        getSurveyIDProcess(
                                            appCode = appCode,
                                            fragmentManager = fragmentManager,
                                            isShowBottomSheet = isShowBottomSheet,
                                            consumer = consumer
                                        )
                                    }
                                } else {
                                    // Khi muốn hiển thị Button Thì kiểm tra các module Button phải không
                                    // Hiển thị rồi mới cho lấy SurveyID

                                    // Một hoặc nhiều lần hủy
                                    if ((currentResponse.data?.get("NPS_CancelCount_$appCode")?.asString?.toIntOrNull() ?: 0) > 0) {
                                        if (allowShowButtonNPS(currentResponse, appCode)) {
                                            getSurveyIDProcess(
                                                appCode = appCode,
                                                fragmentManager = fragmentManager,
                                                isShowBottomSheet = isShowBottomSheet,
                                                consumer = consumer
                                            )
                                            // Returning here leaves the outcome to
                                            // getSurveyIDProcess, which reports through the
                                            // consumer.
                                            return
                                        }
                                    }
                                    consumer?.let {
                                        it.invoke(false)
                                    }
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }
                    })

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        /** Lấy SurveyID: hiển thị BottomSheet khảo sát hoặc báo kết quả qua consumer */
        fun getSurveyIDProcess(appCode: String = "Task", isShowBottomSheet: Boolean = false, fragmentManager: FragmentManager, consumer: ((Boolean) -> Unit)? = null): BottomSheetNPSRating? {
            var bottomSheetNPSRating: BottomSheetNPSRating? = null

            try {
                ServiceRetrofit.newInstance().getSurveyID(appCode = appCode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<JsonObject>> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: BaseAppResponse<JsonObject>) {
                            if (t.success) {
                                if (t.data?.get("ID") != null) {
                                    val surveyID = t.data?.get("ID")?.asString
                                    // A blank ID falls through to the false callback below.
                                    if (!surveyID.isNullOrEmpty()) {
                                        val surveyIDStr = t.data?.get("ID")?.asString

                                        if (isShowBottomSheet) {
                                            // Showing on a destroyed manager would throw, so the
                                            // sheet is skipped silently and the consumer is not
                                            // called.
                                            if (!fragmentManager.isDestroyed) {
                                                bottomSheetNPSRating = BottomSheetNPSRating(surveyIDStr).apply {
                                                    this.show(fragmentManager, null)
                                                }
                                            }
                                        } else {
                                            consumer?.let {
                                                it.invoke(true)
                                            }
                                        }
                                        // Returning prevents the false callback below from also
                                        // running after a valid ID.
                                        return
                                    }
                                }
                            }

                            consumer?.let {
                                it.invoke(false)
                            }
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }

                    })

            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
            // The request runs asynchronously, so this returns whatever the variable holds when
            // subscribe returns; the sheet is assigned later, inside onNext.
            return bottomSheetNPSRating
        }
    }
}
