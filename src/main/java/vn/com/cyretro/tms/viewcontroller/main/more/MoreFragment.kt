/*
 * Drives the account and settings screen: it shows the cached user's avatar, name and email, the
 * current language label, an optional company switcher, a background-use toggle and an NPS
 * fake-data entry, and routes taps to other screens. MorePresenter, built with this fragment as
 * its view, handles device registration and removal and answers through the IMoreView callbacks.
 * Logging out asks for confirmation, asks the presenter to unregister the device, then resets
 * preferences and restarts at IntroActivity. While attached, the fragment listens on the default
 * EventBus so that a user-info event can rebind the header. Most steps run inside try/catch blocks
 * that pass failures to MISACommon.handleException.
 */
package vn.com.cyretro.tms.viewcontroller.main.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import butterknife.OnClick
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.avatars.AvatarView
import vn.com.cyretro.tms.customview.dialog.DialogConfimrMessage
import vn.com.cyretro.tms.entity.project.member.ObjectPopup
import vn.com.cyretro.tms.eventbus.OnSuccessUserInfo
import vn.com.cyretro.tms.extension.gone
import vn.com.cyretro.tms.extension.onClick
import vn.com.cyretro.tms.extension.visible
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheLanguage
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity
import vn.com.cyretro.tms.viewcontroller.login.popup.LanguagePopup
import vn.com.cyretro.tms.viewcontroller.main.more.choosecompany.ChooseCompanyFragment
import vn.com.cyretro.tms.viewcontroller.main.more.infoapp.InfoApplicationActivity
import vn.com.cyretro.tms.viewcontroller.main.more.misapoint.PointActivity
import vn.com.cyretro.tms.viewcontroller.nps.NPSFakeDataActivity

class MoreFragment : BaseFragment<MorePresenter>(), IMoreView {

    companion object {
        fun newInstance() = MoreFragment()
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_more
    override fun getPresenter(): MorePresenter =
        MorePresenter(this, compositeDisposable)

    /**
     * Fills the header from the cached user. The email line falls back to email only when
     * misaidEmail is null, so an empty misaidEmail is still shown.
     */
    private fun bindUserInfo() {
        requireView().findViewById<AvatarView>(R.id.ivAvatar)
            .setAvatarFromUrl(MISACommon.getLinkAvatar())
        requireView().findViewById<TextView>(R.id.tvFullName).text = MISACommon.getCacheUser().fullName
        requireView().findViewById<TextView>(R.id.tvEmail).text =
            MISACommon.getCacheUser().misaidEmail ?: MISACommon.getCacheUser().email
    }

    override fun initView(view: View) {
        try {
            when {
                // Matches by substring and checks en before de, so a cached value such as "en-US"
                // picks English, and anything without either code, including null, falls back to
                // Vietnamese. setCurrentLanguage also writes the short code back to the cache.
                MISACommon.getCacheLanguage()?.contains("en") == true -> setCurrentLanguage("en")
                MISACommon.getCacheLanguage()?.contains("de") == true -> setCurrentLanguage("de")
                else -> setCurrentLanguage("vi")
            }
            bindUserInfo()
            // The company row shows only when the login response has isMultiTenants set to true; a
            // missing response or data counts as false.
            requireView().findViewById<RelativeLayout>(R.id.rlBackgroundCompany).isVisible =
                (MISACommon.getResponseLogin()?.data?.isMultiTenants == true)
            requireView().findViewById<TextView>(R.id.tvCompany)
                .text = AppPreferences.getString("COMPANY_NAME")
            requireView().findViewById<RelativeLayout>(R.id.rlBackgroundCompany)
                .setOnClickListener {
                    disableView(view)
                    AloneFragmentActivity
                        .with(requireContext())
                        .start(ChooseCompanyFragment::class.java)
                }
            // The toggle starts on when USING_BACKGROUND has never been stored.
            requireView().findViewById<SwitchCompat>(R.id.swUsingBackground).isChecked =
                MISACache.getInstance().getBoolean("USING_BACKGROUND", true)
            requireView().findViewById<SwitchCompat>(R.id.swUsingBackground).onClick {
                // isChecked is read inside the click handler, after the switch has already
                // toggled, so the stored value is the new state.
                MISACache.getInstance().putBoolean("USING_BACKGROUND",
                    requireView().findViewById<SwitchCompat>(R.id.swUsingBackground).isChecked)
                // The value is saved before this line, so it persists even when there is no
                // activity and the layout refresh is skipped.
                MISACommon.refreshLayout(activity ?: return@onClick)
            }
            // The row follows the static mIsUseFakeData flag as it was when the view was set up;
            // later changes show only when initView runs again.
            if (NPSFakeDataActivity.mIsUseFakeData) {
                requireView().findViewById<LinearLayout>(R.id.lnFakeDataNPS).visible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnFakeDataNPS).gone()
            }
        }catch (ex : Exception){
            // A failure at any step skips the remaining setup steps, so the widgets after it keep
            // their layout defaults.
            MISACommon.handleException(ex)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here and unregistering in onDetach keeps the subscriber live for the whole
        // attached span, which can be longer than the view's lifetime.
        EventBus.getDefault().register(this);
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this);
    }

    /**
     * On failure the user sees the error, the app logs in again, and the push-token registration
     * is checked again.
     */
    override fun onFailRemoveDevice(error: String?) {
        try {
            showToastError(error)
            // This step is skipped without notice when the fragment has no context. Because the
            // callback is empty, nothing is chained on the result of reLogin.
            context?.let { LoginModel().reLogin(it) { } }
            // Runs as soon as reLogin returns, not after its callback.
            checkRegisterDevice()
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }
    }

    /**
     * Ends the session: it flags the device for registration, opens IntroActivity without the
     * account suggestion, finishes the host activity, then resets preferences while keeping the
     * CACHE_MISA_ID value.
     */
    override fun onSuccessRemoveDevice()
    {
        try {
            AppPreferences.setBoolean("NEED_REGISTER_DEVICE", true)
            // Read before clear() so that the id can be written back afterwards.
            val misaId = AppPreferences.getStringDecrypt("CACHE_MISA_ID")
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra("DONT_SHOW_ACCOUNT_SUGGEST", true)
            startActivity(intent)
            // Finishing the activity does not stop this method; the preference reset below still
            // runs.
            activity?.finish()
            AppPreferences.clear()
            AppPreferences.clearByKey("CACHE_FILTER_REPORT_EMPLOYEE_1")
            // Clears the permission entity held by TMSApplication.
            TMSApplication.setPermissionItemEntity(null)
            // Restores the id read above, encrypted again with AppPreferences.encrypt.
            AppPreferences.setString("CACHE_MISA_ID", AppPreferences.encrypt(misaId))
            AppPreferences.setString("CACHE_FILTER_REPORT_EMPLOYEE_1",null)
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }

    }

    /**
     * Kiểm tra đăng ký device
     */
    private fun checkRegisterDevice(){
        // Registers the current Firebase instance-id token with the presenter only when the token
        // is non-empty and NEED_REGISTER_DEVICE is set. That flag counts as true when it is
        // absent.
        try {
            context?.let { FirebaseApp.initializeApp(it) }
            // The token can be null while Firebase has not generated one yet; the check below
            // skips registration in that case.
            val token = FirebaseInstanceId.getInstance().token
            val isNeedReregister = AppPreferences.getBoolean("NEED_REGISTER_DEVICE", true)
            if(!MISACommon.isNullOrEmpty(token) && isNeedReregister){
                // The elvis return turns the nullable token into the non-null String that
                // registerDevice takes; a null token ends the method.
                mPresenter.registerDevice(token ?: return)
            }
        }
        catch (e : Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * Điều hướng đến màn hình framework
     */
    private fun navigateToFrameWorkMisaPoint() {
        // Any exception thrown while starting PointActivity goes to handleException instead of
        // propagating.
        try {
            startActivity(
                Intent(
                    context,
                    PointActivity::class.java
                )
            )
        }
        catch (e : Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * Đặt ngôn ngữ theo lựa chọn
     */
    private fun setCurrentLanguage(lng: String) {
        try {
            // Each branch stores the code under CACHE_LANGUAGE and shows the matching label. An
            // unknown code is stored and shown as Vietnamese, so "fr" becomes "vi". The app locale
            // itself is not changed here.
            when (lng) {
                "vi" -> {
                    CacheLanguage.setString("CACHE_LANGUAGE", "vi")
                    requireView().findViewById<TextView>(R.id.tvLanguage).text =
                        getString(R.string.vietnamese)
                }
                "en" -> {
                    CacheLanguage.setString("CACHE_LANGUAGE", "en")
                    requireView().findViewById<TextView>(R.id.tvLanguage).text =
                        getString(R.string.english)
                }
                "de" -> {
                    CacheLanguage.setString("CACHE_LANGUAGE", "de")
                    requireView().findViewById<TextView>(R.id.tvLanguage).text =
                        getString(R.string.german)
                }
                else -> {
                    CacheLanguage.setString("CACHE_LANGUAGE", "vi")
                    requireView().findViewById<TextView>(R.id.tvLanguage).text =
                        getString(R.string.vietnamese)
                }
            }
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }

    }

    private fun showPopupLanguage() {
        try {
            // Without a context, both data and the popup are null, and nothing is configured or
            // shown.
            val data = context?.let { MISACommon.getDataLanguage(it) }
            val language = context?.let { LanguagePopup(it) }
            language?.let {
                it.width = LinearLayout.LayoutParams.WRAP_CONTENT
                it.height = LinearLayout.LayoutParams.WRAP_CONTENT
                data?.forEach {
                    // Marks the entry whose option equals the cached language exactly, unlike the
                    // substring match in initView, so a cached value that only contains a code
                    // selects nothing.
                    it.isSelected = it.option == MISACommon.getCacheLanguage()
                }

                data?.let { it1 -> it.setData(it1) }
                it.setOnClickItem(object : LanguagePopup.OnClickItem {
                    override fun onClickItem(entity: ObjectPopup) {
                        // Picking the language already stored under CACHE_LANGUAGE only dismisses
                        // the popup.
                        if (entity.option != CacheLanguage.getString("CACHE_LANGUAGE")) {
                            // An unknown option sets the label and cache to English, while
                            // setLocale below still receives the original option.
                            when (entity.option) {
                                "vi" -> setCurrentLanguage("vi")
                                "en" -> setCurrentLanguage("en")
                                "de" -> setCurrentLanguage("de")
                                else -> setCurrentLanguage("en")
                            }
                            MISACommon.setLocale(entity.option, resources)
                            // Applies the new locale first, then asks MISACommon to refresh the
                            // host activity.
                            activity?.let { it1 -> MISACommon.refreshLayout(it1) }
                        }
                        it.dismiss()
                    }
                })
            }
            // Anchors the popup below tvLanguage, shifted left by 50sdp and down by 10sdp.
            language?.showAsDropDown(
                requireView().findViewById(R.id.tvLanguage),
                -resources.getDimensionPixelOffset(R.dimen._50sdp),
                resources.getDimensionPixelOffset(R.dimen._10sdp),
                Gravity.BOTTOM
            )
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }

    }

    /**
     * Delivered while the fragment is attached. requireView throws if the view has not been
     * created yet or is already destroyed; that exception is caught and passed to handleException.
     */
    @Subscribe
    fun OnSuccessUserInfoEvent(event: OnSuccessUserInfo) {
        try {
            requireView().findViewById<AvatarView>(R.id.ivAvatar)
                .setAvatarFromUrl(MISACommon.getLinkAvatar())
            bindUserInfo()
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }

    }

    /**
     * Taps on these six rows come here through ButterKnife; the company row and the background
     * switch are wired in initView instead.
     */
    @OnClick(R.id.lnAbout, R.id.lnLanguage, R.id.lnLogout, R.id.lnMisaPoint, R.id.lnRate, R.id.lnFakeDataNPS)
    fun onclick(view : View){
        try {
            when(view.id){
                R.id.lnAbout -> {
                    startActivity(Intent(context,InfoApplicationActivity::class.java))
                }
                R.id.lnLanguage -> {
                    showPopupLanguage()
                }
                R.id.lnMisaPoint -> {
                    navigateToFrameWorkMisaPoint()
                }
                R.id.lnRate -> {
                    val packageName = context?.packageName
                    val uri = "market://details?id=$packageName"
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                    } catch (anfe: ActivityNotFoundException) {
                        val link = "http://play.google.com/store/apps/details?id=$packageName"
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    }
                }
                R.id.lnLogout -> {
                    DialogConfimrMessage.newInstance(
                        null,
                        message = getString(R.string.are_you_sure_log_out),
                        acceptText = getString(R.string.yes),
                        declineText = getString(R.string.no),
                        acceptConsumer = {
                            Handler(Looper.getMainLooper()).postDelayed({
                                // Runs on the main thread 500 ms after the user accepts. The
                                // unregister request is only started, and onSuccessRemoveDevice
                                // runs right away, so logout goes ahead whatever that request
                                // returns.
                                mPresenter.unRegisterDevice()
                                onSuccessRemoveDevice()
                            }, 500)
                        }
                    ).show(parentFragmentManager)
                }
                R.id.lnFakeDataNPS -> {
                    // Uses mActivity from BaseFragment rather than context.
                    startActivity(Intent(mActivity, NPSFakeDataActivity::class.java))
                }
            }
        }
        catch (e: Exception){
            MISACommon.handleException(e)
        }
    }

    /**
     * Does the same binding as bindUserInfo but is public and has no try/catch, so calling it when
     * the view does not exist throws IllegalStateException to the caller.
     */
    fun setDisplayUser()
    {
        requireView().findViewById<AvatarView>(R.id.ivAvatar)
            .setAvatarFromUrl(MISACommon.getLinkAvatar())
        requireView().findViewById<TextView>(R.id.tvFullName).text = MISACommon.getCacheUser().fullName
        requireView().findViewById<TextView>(R.id.tvEmail).text =
            MISACommon.getCacheUser().misaidEmail ?: MISACommon.getCacheUser().email
    }
}
