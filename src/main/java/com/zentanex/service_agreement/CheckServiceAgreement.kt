/*
 * Fetches an app's service-agreement state and, when the server reports terms still to accept,
 * shows a confirmation dialog and posts the acceptance back. Callers configure a
 * CheckServiceAgreement through its Builder, whose setters fill one shared instance. build() then
 * starts a background request and returns that instance at once. The response is passed on the
 * main thread to processData, which picks a title and HTML body, shows ServiceAgreementDialog and,
 * on confirmation, saves the acceptance. The listener hears true when the dialog is shown and
 * false after a successful save, while every failure is only logged.
 */
package com.zentanex.service_agreement

import android.util.Log
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.zentanex.service_agreement.data.Data
import com.zentanex.service_agreement.data.EAgreeType
import com.zentanex.service_agreement.data.PersonalAgreementParams
import com.zentanex.service_agreement.data.TermsOfServiceAccepts
import com.zentanex.service_agreement.dialog.ServiceAgreementDialog
import com.zentanex.service_agreement.helper.IApiService
import com.zentanex.service_agreement.helper.RetrofitHelper
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the settings read by Builder.build and the listener callback; all fields are public and
 * mutable, and Builder writes them directly.
 */
class CheckServiceAgreement {
    var baseUrl: String? = null
    var sessionID: String? = null
    var lang: String? = null
    var appCode: String? = null
    /**
     * Receives true just before the agreement dialog is shown and false once the acceptance is
     * saved; it is not called when nothing needs accepting or a request fails.
     */
    var consumer: ((Boolean) -> Unit)? = null

    class Builder {
        /**
         * The single instance every setter writes into and build returns; build reads the
         * connection settings at once, while the listener is read only when the response arrives.
         */
        var checkServiceAgreement = CheckServiceAgreement()

        fun setBaseUrl(url: String): Builder {
            checkServiceAgreement.baseUrl = url
            return this
        }

        fun setSessionID(sessionID: String): Builder {
            checkServiceAgreement.sessionID = sessionID
            return this
        }

        fun setLang(lang: String): Builder {
            checkServiceAgreement.lang = lang
            return this
        }

        fun setAppCode(appCode: String): Builder {
            checkServiceAgreement.appCode = appCode
            return this
        }

        /**
         * Chooses the dialog wording from which parts of data are present. Five if blocks cover a
         * privacy URI with no, one or several terms, and no privacy with one or several terms.
         * Their conditions are disjoint, so at most one sets title. If privacy exists but its uri
         * is null, or both parts are absent, title stays empty and no dialog appears.
         */
        private fun processData(data: Data?, fragmentManager: FragmentManager, apiService: IApiService) {
            var title = ""
            var htmlContent = ""
            // A missing data payload ends processing silently, with no dialog and no listener
            // call.
            if (data == null) return

            // Links to each product's terms, separated by blank lines
            val stringBuilder = StringBuilder()
            // Separators go between items only: three terms give link, two br tags, link, two br
            // tags, link. Only the several-terms templates embed this HTML.
            data.listTermsOfService?.forEachIndexed { index, item ->
                stringBuilder.append("<a style=\"text-decoration:none\" target=\"_blank\" href=\"${item.uri}\"><font color=\"2196f3\">${item.productName}</font></a>")
                if (data.listTermsOfService?.size != (index + 1)) {
                    stringBuilder.append("<br>")
                    stringBuilder.append("<br>")
                }

            }

            val listTermsOfServiceUpdate =
                data.listTermsOfService?.filter { it.agreetype == EAgreeType.UPDATE.value }
            // Update wording is chosen if at least one term has the UPDATE agree type; types ADD
            // and UPDATE give update wording, while a null or all-ADD list gives add wording.
            val typeAgree =
                if (listTermsOfServiceUpdate.isNullOrEmpty()) "bổ sung" else "cập nhật"

            // Only an ADD privacy type gets add wording; any other value, including a null
            // privacy, gives update wording, which is used only where a privacy URI exists.
            val privacyTypeAgree =
                if (data.privacy?.agreetype == EAgreeType.ADD.value) "bổ sung" else "cập nhật"
            if (data.privacy?.uri != null && data.listTermsOfService.isNullOrEmpty()) {
                // With privacy alone, the add and update variants differ in title, and only the
                // update variant embeds the change set text.
                if (data.privacy?.agreetype == EAgreeType.ADD.value) {
                    title = "Xác nhận Chính sách quyền riêng tư"
                    htmlContent = """<div  apui-template>    <p>Theo quy định của pháp luật Việt Nam, MISA bổ sung <a style="text-decoration:none" style="text-decoration:none" target='_blank' href='${data.privacy?.uri}'>Chính sách quyền riêng tư</a>.</p>    <p>Bằng việc nhấn Xác nhận, Quý khách đã đồng ý với các điều khoản trong Chính sách quyền riêng tư của chúng tôi.</p></div>"""
                } else {
                    title = "Cập nhật Chính sách quyền riêng tư"
                    htmlContent =
                        """<div  apui-template>    <p>Theo quy định của pháp luật Việt Nam, MISA cập nhật <a style="text-decoration:none" target='_blank' href='${data.privacy?.uri}'>Chính sách quyền riêng tư</a>.</p>   <p>Nội dung thay đổi:</p>    <p>${data.privacy?.changeset}</p>    <p>Bằng việc nhấn Xác nhận, Quý khách đã đồng ý với các điều khoản trong Chính sách quyền riêng tư của chúng tôi.</p></div>"""
                }
            }

            if (data.privacy?.uri != null && data.listTermsOfService?.size == 1) {
                title =
                    "Xác nhận Chính sách quyền riêng tư và Thỏa thuận sử dụng phần mềm "
                htmlContent =
                    """<div  apui-template>    <p>Theo quy định của pháp luật Việt Nam, MISA $privacyTypeAgree <a style="text-decoration:none" href="${data.privacy?.uri}" target="_blank"><font color="2196f3">Chính sách quyền riêng tư</font></a> và $typeAgree <a style="text-decoration:none" href="${data.listTermsOfService?.firstOrNull()?.uri}" target="_blank"><font color="2196f3">Thỏa thuận sử dụng phần mềm</font></a> sản phẩm ${data.listTermsOfService?.firstOrNull()?.productName}.</p>    <p>Bằng việc nhấn Xác nhận, Quý khách đã đồng ý với các điều khoản trong Chính sách quyền riêng tư và Thỏa thuận sử dụng phần mềm của chúng tôi.</p></div>"""
            }

            // The elvis operator binds tighter than the comparison, so a null list counts as size
            // 0 and this branch is skipped.
            if (data.privacy?.uri != null && data.listTermsOfService?.size ?: 0 > 1) {
                title =
                    "Xác nhận Chính sách quyền riêng tư và Thỏa thuận sử dụng phần mềm "
                htmlContent =
                    """<div  apui-template>    <p>Theo quy định của pháp luật Việt Nam, MISA $privacyTypeAgree <a style="text-decoration:none" href="${data.privacy?.uri}" target="_blank"><font color="2196f3">Chính sách quyền riêng tư</font></a> và $typeAgree Thỏa thuận sử dụng cho các ứng dụng trên nền tảng MISA AMIS:</p>    <div class='misa-popup-personalagreement-list'>        <div class="misa-personalagreement-listapps">            $stringBuilder        </div>    </div>    <p>Bằng việc nhấn Xác nhận, Quý khách đã đồng ý với các điều khoản trong Chính sách quyền riêng tư và Thỏa thuận sử dụng phần mềm các ứng dụng trên nền tảng MISA AMIS.</p></div>"""
            }

            if (data.privacy == null && data.listTermsOfService?.size == 1) {
                title =
                    "Xác nhận Thỏa thuận sử dụng phần mềm"
                // For a single term without privacy, the term's own agree type picks the variant;
                // anything other than ADD is treated as an update and shows its change set.
                htmlContent =
                    if (data.listTermsOfService?.firstOrNull()?.agreetype == EAgreeType.ADD.value) {
                        """<div  apui-template>    <p>Theo quy định của pháp luật Việt Nam, MISA bổ sung <a style="text-decoration:none" href="${data.listTermsOfService?.firstOrNull()?.uri}" target="_blank"><font color="2196f3">Thỏa thuận sử dụng phần mềm</font></a> sản phẩm ${data.listTermsOfService?.firstOrNull()?.productName}.</p>    <p>Bằng việc nhấn Xác nhận, Quý khách đã đồng ý với các điều khoản trong Thỏa thuận sử dụng phần mềm của chúng tôi.</p></div>"""
                    } else {
                        """<div apui-template>    <p>Theo quy định của pháp luật Việt Nam, MISA cập nhật <a style="text-decoration:none" href="${data.listTermsOfService?.firstOrNull()?.uri}" target="_blank"><font color="2196f3">Thỏa thuận sử dụng phần mềm</font></a> sản phẩm ${data.listTermsOfService?.firstOrNull()?.productName}.</p>    <p>Nội dung thay đổi:</p>    <p>${data.listTermsOfService?.firstOrNull()?.changeset}</p>    <p>Bằng việc nhấn Xác nhận, Quý khách đã đồng ý với các điều khoản trong Thỏa thuận sử dụng phần mềm của chúng tôi.</p></div>"""
                    }
            }

            if (data.privacy == null && data.listTermsOfService?.size ?: 0 > 1) {
                title =
                    "Xác nhận Thỏa thuận sử dụng phần mềm"

                htmlContent =
                    """<div  apui-template>    <p>Theo quy định của pháp luật Việt Nam, MISA $typeAgree Thỏa thuận sử dụng phần mềm cho các ứng dụng trên nền tảng MISA        AMIS:</p>    <div class='misa-popup-personalagreement-list'>        <div class="misa-personalagreement-listapps">            $stringBuilder        </div>    </div>    <p>Bằng việc nhấn Xác nhận, Quý khách đã đồng ý với các điều khoản trong Thỏa thuận sử dụng phần mềm các ứng dụng        nền tảng MISA AMIS.</p></div>"""
            }

            // Every branch sets both strings together, so this holds exactly when one branch
            // matched.
            if (title.isNotEmpty() && htmlContent.isNotEmpty()) {
                checkServiceAgreement.consumer?.invoke(true)
                // The lambda runs when the user confirms; it reuses the same apiService, so the
                // save goes to the base URL and session ID given to build.
                ServiceAgreementDialog.newInstance(title, htmlContent, data) {
                    CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
                        // Each term is acknowledged by its id and product code; a null or empty
                        // list sends an empty list alongside the privacy id, which may itself be
                        // null.
                        val list = arrayListOf<TermsOfServiceAccepts>()
                        data.listTermsOfService?.forEach {
                            list.add(
                                TermsOfServiceAccepts(
                                    it.id,
                                    it.productCode
                                )
                            )
                        }

                        val param = PersonalAgreementParams(data.privacy?.id, list)
                        val response = apiService.saveAgreement(param)
                        // Switching to Main keeps the listener call on the UI thread; a failed
                        // save is only logged, so the listener gets no false in that case.
                        withContext(Dispatchers.Main) {
                            if (response.isSuccessful) {
                                Log.e("Success SaveAgreement", Gson().toJson(response.body()))
                                checkServiceAgreement.consumer?.invoke(false)
                            } else {
                                onError("Error SaveAgreement: ${response.message()}")
                            }
                        }
                    }
                }.show(fragmentManager, null)
            }
        }

        /**
         * Starts the agreement check and returns without waiting. Null baseUrl, sessionID, lang or
         * appCode are sent as empty strings. The request runs on the IO dispatcher and its result
         * moves to Main before processData, because processData shows a dialog through
         * fragmentManager.
         */
        fun build(fragmentManager: FragmentManager): CheckServiceAgreement {

            val apiService =
                RetrofitHelper.getInstance(checkServiceAgreement.baseUrl ?: "", checkServiceAgreement.sessionID ?: "")

            CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
                val response = apiService.getServiceAgreement(
                    checkServiceAgreement.lang ?: "",
                    checkServiceAgreement.appCode ?: ""
                )
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        // A successful HTTP response can still carry a body whose success is not
                        // true; that case logs the body code and shows nothing.
                        if (response.body()?.success == true) {
                            processData(response.body()?.data, fragmentManager, apiService)
                        } else {
                            onError("Success fail : ${response.body()?.code}")
                        }
                    } else {
                        onError("Error : ${response.message()}")
                    }
                }
            }
            return checkServiceAgreement
        }

        /**
         * The callback is read only when the response is processed, so setting it before build
         * avoids missing the true call.
         */
        fun setListener(consumer: (Boolean) -> Unit): Builder {
            checkServiceAgreement.consumer = consumer
            return this
        }

        /**
         * Every failure path ends here; it only writes to the log and never notifies the listener.
         */
        private fun onError(message: String) {
            Log.e("onError", message)
        }

        /**
         * Catches exceptions thrown inside the launched coroutines, such as one from the suspend
         * API calls, and logs them instead of passing them to the thread's default
         * uncaught-exception handler. Although declared after the methods, it is a property
         * initialised with the Builder, so it exists before build or processData use it.
         */
        private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                onError("Exception handled " + exception.localizedMessage)
            }
        }

    }
}
