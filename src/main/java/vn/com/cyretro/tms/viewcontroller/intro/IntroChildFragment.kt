package vn.com.cyretro.tms.viewcontroller.intro

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.airbnb.lottie.LottieAnimationView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon

/**
 * One intro page showing a title, a description and a Lottie animation loaded by asset name.
 */
class IntroChildFragment : BaseFragment<IntroPresenter>() {
    /**
     * Read from the arguments that newInstance sets, so a page the system re-creates (after a
     * rotation or a process restore) shows the same title, text and animation.
     */
    private val nameImage: String get() = requireArguments().getString(NAME_IMAGE, "")
    private val title: String get() = requireArguments().getString(TITLE, "")
    private val body: String get() = requireArguments().getString(BODY, "")

    override fun getPresenter(): IntroPresenter {
        return IntroPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_intro_child
    }

    override fun initView(view: View) {
        try {
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
            requireView().findViewById<TextView>(R.id.tvDescription).text = body
            // nameImage is a Lottie asset file name, for example "intro1.json".
            requireView().findViewById<LottieAnimationView>(R.id.lavLottieAnimationView)
                .setAnimation(nameImage)
            requireView().findViewById<LottieAnimationView>(R.id.lavLottieAnimationView)
                .playAnimation()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    companion object {
        private const val NAME_IMAGE = "NAME_IMAGE"
        private const val TITLE = "TITLE"
        private const val BODY = "BODY"

        /**
         * Khởi tạo instance mới của fragment
         *
         * @param nameImage tên file hình ảnh
         * @param title     tiêu đề
         * @param body      nội dung
         * @return fragment mới
         */
        fun newInstance(
            nameImage: String,
            title: String,
            body: String
        ): IntroChildFragment {
            val introChildFragment = IntroChildFragment()
            introChildFragment.arguments = bundleOf(NAME_IMAGE to nameImage, TITLE to title, BODY to body)
            return introChildFragment
        }

    }

}
