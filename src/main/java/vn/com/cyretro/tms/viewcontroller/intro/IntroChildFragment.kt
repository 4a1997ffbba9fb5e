package vn.com.cyretro.tms.viewcontroller.intro

import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon

/**
 * One intro page showing a title, a description and a Lottie animation loaded by asset name.
 */
class IntroChildFragment : BaseFragment<IntroPresenter>() {
    /**
     * These fields are set only by newInstance. They are plain fields rather than arguments, so
     * they hold values only on the instance newInstance built. Access before assignment throws,
     * and initView catches it.
     */
    private lateinit var nameImage: String
    private lateinit var title: String
    private lateinit var body: String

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
            introChildFragment.nameImage = nameImage
            introChildFragment.title = title
            introChildFragment.body = body
            return introChildFragment
        }

    }

}
