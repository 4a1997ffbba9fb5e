/*
 * Shows a bottom-sheet survey that asks for a score from 1 to 10. A score of 1 to 6 then collects
 * a reason tag, a comment and possibly a phone number, and a score of 7 to 10 collects free
 * feedback; the answers are then posted to the server. onViewCreated wires every view: the score
 * buttons call pickScoreReview to switch panels, the reason tags and phone field call
 * validateSubmit to gate the submit button, and the submit button runs submitReview to build and
 * send the payload. Score, reasonType and phoneNumber are the shared state these steps read and
 * write. Closing the sheet while the completed panel is hidden also sends a cancel request through
 * closeNPS.
 */
package vn.com.cyretro.tms.viewcontroller.main.nps

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.chinalwb.are.android.inner.Html
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.bottom_sheet_nps_review.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.ItemAddTagSelected
import vn.com.cyretro.tms.entity.SubmitSurvey
import vn.com.cyretro.tms.entity.SubmitSurveyParam
import vn.com.cyretro.tms.entity.TagItem
import vn.com.cyretro.tms.entity.enums.ReasonTypeEnum
import vn.com.cyretro.tms.extension.hideKeyboard
import vn.com.cyretro.tms.service.ServiceRetrofit

/**
 * The survey id passed in is sent back unchanged as the first argument of SubmitSurveyParam when
 * the answers are submitted.
 */
class BottomSheetNPSRating(var serveyCustomID: String?) : BottomSheetDialogFragment() {
    /**
     * Starts at 1 and is overwritten by whichever score button is tapped. The ranges 1..6 and
     * 7..10 decide which panel, which text field and which payload items are used.
     */
    var Score = 1
    var Content: String =""
    /**
     * Reset to -1 when the score is changed again; no other step in this class reads it.
     */
    var positionSelected = -1
    /**
     * -1 means no reason tag is chosen. Any other value blocks nothing for a low score, so
     * validateSubmit and tvUpdateScore both depend on this sentinel.
     */
    var reasonType: Int? = -1
    var reasonTag: ArrayList<TagItem> = arrayListOf()
    /**
     * Filled from the cached user or from the server lookup. If it stays empty, a low score also
     * shows the phone field and requires it to be filled.
     */
    var phoneNumber : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.BottomSheetDialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.bottom_sheet_nps_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A missing cached mobile becomes an empty string, so the emptiness check below covers
            // both null and blank.
            phoneNumber = MISACommon.cacheUser.mobile ?: ""
            if (MISACommon.isNullOrEmpty(phoneNumber)){
                // The lookup runs on the io scheduler and delivers on the main thread, so
                // phoneNumber stays empty until the reply arrives. A low score picked before then
                // still shows the phone field. Failures are ignored and leave the number empty.
                ServiceRetrofit.newInstance().getPhoneNumber()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(object : Observer<BaseAppResponse<Any>> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: BaseAppResponse<Any>) {
                            phoneNumber = t.data.toString()
                        }

                        override fun onError(e: Throwable) {

                        }

                        override fun onComplete() {

                        }

                    })

            }
            // Back presses and outside touches do not dismiss the sheet, so it closes only through
            // ivClose or tvClose, and ivClose is where the cancel is reported.
            this.isCancelable = false
            etRejectContent.addTextChangedListener(object :TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    if (s?.isNotEmpty() == true){
                        // The reject clear button uses INVISIBLE rather than GONE, so the layout
                        // keeps its space while the field is empty.
                        lnClearRejectContent.visibility = View.VISIBLE
                    }else {
                        lnClearRejectContent.visibility = View.INVISIBLE
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            etPhone.addTextChangedListener(object :TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    if (s?.isNotEmpty() == true){
                        lnClearPhone.visibility = View.VISIBLE
                    }else {
                        lnClearPhone.visibility = View.INVISIBLE
                    }
                    // Typing a phone number can satisfy the low-score requirement, so the submit
                    // state is recomputed on every change.
                    validateSubmit()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            etFeedbackContent.addTextChangedListener(object :TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    if (s?.isNotEmpty() == true){
                        lnClearFeedbackContent.visibility = View.VISIBLE
                    }else {
                        lnClearFeedbackContent.visibility = View.GONE
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            etFeedbackContent.imeOptions = EditorInfo.IME_ACTION_DONE
            etRejectContent.imeOptions = EditorInfo.IME_ACTION_DONE
            etFeedbackContent.setOnEditorActionListener(editorActionListener)
            etRejectContent.setOnEditorActionListener(editorActionListener)
            // The title strings contain HTML markup, which is rendered here in compact mode.
            tvTitleNPS.setText(Html.fromHtml(getString(R.string.invite_amis_task),Html.FROM_HTML_MODE_COMPACT))
            tvTitleReject.setText(Html.fromHtml(getString(R.string.reason_reject_review),Html.FROM_HTML_MODE_COMPACT))

            lnClearFeedbackContent.setOnClickListener {
                // Hiding the button first is followed by setText, which triggers the watcher above
                // and hides it again on the now empty text.
                lnClearFeedbackContent.visibility = View.GONE
                etFeedbackContent.setText("")
            }
            lnClearRejectContent.setOnClickListener {
                lnClearRejectContent.visibility = View.GONE
                etRejectContent.setText("")
            }
            lnClearPhone.setOnClickListener {
                lnClearPhone.visibility = View.GONE
                // Clearing the phone also fires its watcher, which calls validateSubmit, so a low
                // score becomes unsendable again unless a phone number is already known.
                etPhone.setText("")
            }
            ctvNumber1.setOnClickListener {
                run {
                    // Scores 1 to 6 pass false and open the reject panel. Scores 7 to 10 pass true
                    // and open the feedback panel.
                    Score = 1
                    pickScoreReview(false)
                }
            }
            ctvNumber2.setOnClickListener {
                run {
                    Score = 2
                    pickScoreReview(false)
                }
            }
            ctvNumber3.setOnClickListener {
                run {
                    Score = 3
                    pickScoreReview(false)
                }
            }
            ctvNumber4.setOnClickListener {
                run {
                    Score = 4
                    pickScoreReview(false)
                }
            }
            ctvNumber5.setOnClickListener {
                run {
                    Score = 5
                    pickScoreReview(false)
                }
            }
            ctvNumber6.setOnClickListener {
                run {
                    Score = 6
                    pickScoreReview(false)
                }
            }
            ctvNumber7.setOnClickListener {
                run {
                    Score = 7
                    pickScoreReview(true)
                }
            }
            ctvNumber8.setOnClickListener {
                run {
                    Score = 8
                    pickScoreReview(true)
                }
            }
            ctvNumber9.setOnClickListener {
                run {
                    Score = 9
                    pickScoreReview(true)
                }
            }
            ctvNumber10.setOnClickListener {
                run {
                    Score = 10
                    pickScoreReview(true)
                }
            }
            ivClose.setOnClickListener {
                // The keyboard is hidden 200 ms later on the main looper, after dismiss below has
                // already been called.
                Handler().postDelayed({
                    hideKeyboard(it)
                }, 200)
                this.dismiss()
                // The completed panel is GONE only while nothing has been submitted, so only a
                // close without a submit sends the cancel request.
                if(lnCompletedReview.visibility == View.GONE){
                    closeNPS()
                }
            }
            tvClose.setOnClickListener {
                Handler().postDelayed({
                    hideKeyboard(it)
                }, 200)
               // Unlike ivClose, this button never calls closeNPS, so closing here reports nothing
               // to the server.
               this.dismiss()
            }
            tvSubmitReview.setOnClickListener {
                run {
                    Handler().postDelayed({
                        hideKeyboard(it)
                    }, 200)
                    // When the network check fails, submitReview is not called and nothing changes
                    // on screen.
                    if (MISACommon.checkNetworkWithToast(requireContext())) {
                        submitReview()
                    }
                }
            }
            tvUpdateScore.setOnClickListener {
                Handler().postDelayed({
                    hideKeyboard(it)
                }, 200)
                // Returns to the score row and clears the reason choice. The submit button is
                // disabled until a new score is picked, because pickScoreReview sets its state
                // again.
                lnRating.visibility = View.VISIBLE
                lnFeedback.visibility = View.GONE
                lnSubmitReview.visibility = View.GONE
                lnReject.visibility = View.GONE
                tvRequiredPhone.visibility = View.GONE
                lnPhone.visibility = View.GONE
                positionSelected = -1
                reasonType = -1
                tvSubmitReview.alpha = 0.5f
                tvSubmitReview.isEnabled = false
                // Repaints every tag whose type is not -1 in the unselected style, so a previously
                // chosen tag is no longer highlighted.
                selectedTag(reasonType)
            }
            // The tags are added after the listeners are set. Any exception thrown earlier in this
            // block skips the tag setup and everything after the failing step.
            initReasonTags()
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }
    // Hides the keyboard shortly after the Done action without consuming the event
    private val editorActionListener = TextView.OnEditorActionListener { textView, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Handler().postDelayed({
                hideKeyboard(textView)
            }, 200)
        }
        return@OnEditorActionListener false
    }

    /**
     * The list is cleared first so that a second call does not duplicate the in-memory entries.
     * The views already added to flTag are not removed.
     */
    private fun initReasonTags(){
        try {
            reasonTag.clear()
            reasonTag.add(TagItem(getString(ReasonTypeEnum.ProductError.resource),ReasonTypeEnum.ProductError.value))
            reasonTag.add(TagItem(getString(ReasonTypeEnum.SlowProcessingSpeed.resource),ReasonTypeEnum.SlowProcessingSpeed.value))
            reasonTag.add(TagItem(getString(ReasonTypeEnum.SecurityNotGood.resource),ReasonTypeEnum.SecurityNotGood.value))
            reasonTag.add(TagItem(getString(ReasonTypeEnum.ProductNotGood.resource),ReasonTypeEnum.ProductNotGood.value))
            reasonTag.add(TagItem(getString(ReasonTypeEnum.UseConvenient.resource),ReasonTypeEnum.UseConvenient.value))
            reasonTag.add(TagItem(getString(ReasonTypeEnum.SupportServiceNotGood.resource),ReasonTypeEnum.SupportServiceNotGood.value))
            reasonTag.add(TagItem(getString(ReasonTypeEnum.HighPrice.resource),ReasonTypeEnum.HighPrice.value))
            // The order of these calls is the order the tags appear in the flex layout.
            reasonTag.add(TagItem(getString(ReasonTypeEnum.ReasonOther.resource),ReasonTypeEnum.ReasonOther.value))

            reasonTag.forEach {
                addTag(it)
            }
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }
    private fun addTag(info: TagItem) {
        try {
            // With no activity attached, view is null and the addView call below receives null.
            val view = activity?.let { fragmentActivity ->
                ItemAddTagSelected(fragmentActivity, info) {
                    // The tag callback stores the chosen type, repaints all tags and then
                    // re-checks the submit button, in that order, so validateSubmit sees the new
                    // reasonType.
                    reasonType = it?.tagType
                    selectedTag(it?.tagType)
                    validateSubmit()
                }
            }
            flTag.addView(view)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * isReview true shows the feedback panel. False shows the reject panel and also shows the
     * phone field when no number is known yet. Example: tapping 4 with an empty phoneNumber shows
     * the reject panel and the phone field, with submit disabled.
     */
    private fun pickScoreReview(isReview: Boolean) {
        try {
            if(isReview){
                lnRating.visibility = View.GONE
                lnCompletedReview.visibility = View.GONE
                lnFeedback.visibility = View.VISIBLE
                lnSubmitReview.visibility = View.VISIBLE
                tvRequiredPhone.visibility = View.GONE
                lnPhone.visibility = View.GONE
            }else{
                lnRating.visibility = View.GONE
                lnCompletedReview.visibility = View.GONE
                lnFeedback.visibility = View.GONE
                lnReject.visibility = View.VISIBLE
                lnSubmitReview.visibility = View.VISIBLE
                if(MISACommon.isNullOrEmpty(phoneNumber)){
                    tvRequiredPhone.visibility = View.VISIBLE
                    lnPhone.visibility = View.VISIBLE
                    tvRequiredPhone.setText(Html.fromHtml(getString(R.string.phone_support_nps_required)))
                }

            }
            // A low score always starts disabled, because it still lacks a reason. Only
            // validateSubmit, run from a tag tap or a phone edit, can enable it.
            if (Score in 1..6) {
                tvSubmitReview.isEnabled = false
                tvSubmitReview.alpha = 0.5f
            } else {
                tvSubmitReview.isEnabled = true
                tvSubmitReview.alpha = 1f
            }
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }
    /**
     * Every flex child is cast to ItemAddTagSelected, so flTag must hold only views added by
     * addTag. A cast failure is printed and stops the repaint.
     */
    private fun selectedTag(reasonType: Int?) {
        try {
            for (i in 0 until flTag.flexItemCount){
                val itemClick = (flTag.getFlexItemAt(i) as ItemAddTagSelected)
                // The tag matching reasonType gets the blue border with white text; all the others
                // get the light gray border with black text.
                if (itemClick.entity?.tagType == reasonType){
                    itemClick.findViewById<LinearLayout>(R.id.lnTag)
                        .setBackgroundResource(R.drawable.selector_boder_blue_16dp)
                    context?.resources?.getColor(R.color.white)?.let { color ->
                        itemClick.findViewById<TextView>(R.id.tvContent).setTextColor(
                            color
                        )
                    }
                }else{
                    itemClick.findViewById<LinearLayout>(R.id.lnTag)
                        .setBackgroundResource(R.drawable.selector_boder_gray_light_16dp)
                    context?.resources?.getColor(R.color.textBlack)?.let { color ->
                        itemClick.findViewById<TextView>(R.id.tvContent).setTextColor(
                            color
                        )
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    private fun submitReview() {
        try {
            // The comment is taken from the field of the panel that the score opened, so text
            // typed into the other panel is not sent.
            this.Content = if (Score in 1..6) {
                etRejectContent.text.toString()
            } else {
                etFeedbackContent.text.toString()
            }
            val listSubmitItem = ArrayList<SubmitSurvey>()
            // Only the main question carries QuestionTypeID, and its answer is the score as text.
            val mainQuestion = SubmitSurvey(
                Content = "Bạn có sẵn sàng giới thiệu AMIS Công việc cho bạn bè, đồng nghiệp sử dụng không?",
                Answer = Score.toString(),
                QuestionTypeID = 1
            )
            val childQuestion = SubmitSurvey(
                Content = "Ý kiến đóng góp thêm (nếu có)?",
                Answer =  "[Mobile] ${Content}",
            )
            val questionReason = SubmitSurvey(
                Content = "Loại lý do?",
                Answer = reasonType.toString()
            )
            listSubmitItem.add(mainQuestion)
            listSubmitItem.add(childQuestion)
            // The reason is added only for low scores. Score 3 with reasonType 2 sends three items
            // with answers "3", "[Mobile] …" and "2". Score 9 sends only the first two.
            if (Score in 1..6) {
                listSubmitItem.add(questionReason)
            }
            if (MISACommon.isNullOrEmpty(phoneNumber)){
                // A number typed by the user is used only when none was known, and it is kept in
                // the field for later submits.
                phoneNumber = etPhone.text.toString()
            }
            // The answer list is serialized to a JSON string with Gson and sent as one parameter
            // next to the survey id and phone.
            val params = SubmitSurveyParam(serveyCustomID,Gson().toJson(listSubmitItem), phoneNumber)
            ServiceRetrofit.newInstance().submitNPS(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Any) {

                    }

                    override fun onError(e: Throwable) {
                        try {
                            // The reply can arrive after the sheet is closed. Touching the views
                            // only when view is non-null avoids working on a destroyed layout.
                            if (view != null) {
                                MISACommon.showToastError(requireActivity(), getString(R.string.ApplicationError))
                                lnCompletedReview.visibility = View.GONE
                                lnSubmitReview.visibility = View.VISIBLE
                                // Restores whichever input panel matches the current score, so the
                                // user's text is still there to resend.
                                if (Score in 1..6) {
                                    lnReject.visibility = View.VISIBLE
                                } else {
                                    lnFeedback.visibility = View.VISIBLE
                                }
                            }
                        } catch (ex: Exception) {
                            MISACommon.handleException(ex)
                        }
                    }

                    override fun onComplete() {

                    }

                })
            // The completed panel is shown as soon as the request is started. A failed reply
            // brings the submit panel back so the rating can be sent again.
            lnCompletedReview.visibility = View.VISIBLE
            lnFeedback.visibility = View.GONE
            lnRating.visibility = View.GONE
            lnSubmitReview.visibility = View.GONE
            lnReject.visibility = View.GONE
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    // A low score needs a reason and a phone number, either known already or typed in
    private fun validateSubmit() {
        // Example: score 5, reason chosen, no known phone and an empty field leaves submit
        // disabled. Typing any digit enables it. Scores 7 to 10 always enable it.
        if (Score in 1..6) {
            if(reasonType != -1 && (!MISACommon.isNullOrEmpty(phoneNumber) || !MISACommon.isNullOrEmpty(etPhone.text.toString()))){
                tvSubmitReview.alpha = 1f
                tvSubmitReview.isEnabled = true
            } else{
                tvSubmitReview.alpha = 0.5f
                tvSubmitReview.isEnabled = false
            }
        }else{
            tvSubmitReview.alpha = 1f
            tvSubmitReview.isEnabled = true
        }
    }
    /**
     * Fire-and-forget request with every callback empty, so its result is not shown to the user or
     * acted on.
     */
    private fun closeNPS(){
        try {
            ServiceRetrofit.newInstance().cancelNPS()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Any) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                })
        }catch (e:Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
