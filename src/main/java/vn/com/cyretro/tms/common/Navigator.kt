/*
 * Wraps an AppCompatActivity, reached directly or through a Fragment, to start and finish
 * activities and to add, replace and pop fragments with chosen animations. Activity calls funnel
 * into startActivity, startActivityForResult or finishActivity, which then apply an
 * ActivityTransition. Fragment calls build a transaction on the activity's supportFragmentManager
 * and apply a NavigateAnim before committing. The child-fragment methods use mFragment, which only
 * the Fragment constructor sets.
 */
package vn.com.cyretro.tms.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import androidx.annotation.IdRes
import androidx.annotation.IntDef
import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import vn.com.cyretro.tms.R

class Navigator {

    private var mActivity: AppCompatActivity
    /**
     * Uninitialized when built from an activity. In that case popChildFragment throws, while
     * popToChildFragment swallows the error and does nothing.
     */
    lateinit var mFragment: Fragment

    constructor(activity: AppCompatActivity) {
        mActivity = activity
    }

    constructor(fragment: Fragment) {
        mFragment = fragment
        // The fragment must already be attached to an AppCompatActivity when this runs, or the
        // cast fails.
        mActivity = fragment.activity as AppCompatActivity
    }

    fun startActivity(intent: Intent) {
        mActivity.startActivity(intent)
        setActivityTransactionAnimation(ActivityTransition.START)
    }

    fun startActivityAtRoot(@NonNull clazz: Class<out Activity>) {
        val intent = Intent(mActivity, clazz)
        // Together the flags start the activity in a fresh task with every earlier activity of
        // that task removed, so it becomes the only activity on the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    fun startActivityForResult(intent: Intent, requestCode: Int) {
        mActivity.startActivityForResult(intent, requestCode)
        setActivityTransactionAnimation(ActivityTransition.START)
    }

    /**
     * Here anim is an ActivityTransition value, not a NavigateAnim; NONE or any other value leaves
     * the default transition.
     */
    fun startActivity(@NonNull intent: Intent, anim: Int) {
        mActivity.startActivity(intent)
        setActivityTransactionAnimation(anim)
    }

    fun finishActivity() {
        mActivity.finish()
        setActivityTransactionAnimation(ActivityTransition.FINISH)
    }

    fun startActivityForResult(clazz: Class<out Activity>, args: Bundle, requestCode: Int) {
        val intent = Intent(mActivity, clazz)
        intent.putExtras(args)
        startActivityForResult(intent, requestCode)
    }

    fun startActivity(@NonNull clazz: Class<out Activity>) {
        startActivity(Intent(mActivity, clazz))
    }

    fun startActivity(@NonNull clazz: Class<out Activity>, anim: Int) {
        startActivity(Intent(mActivity, clazz), anim)
    }

    fun startActivity(@NonNull clazz: Class<out Activity>, args: Bundle) {
        val intent = Intent(mActivity, clazz)
        intent.putExtras(args)
        startActivity(intent)
    }

    /**
     * The result is set before finishing so that it is delivered to the caller.
     */
    fun finishActivityWithResult(intent: Intent, resultCode: Int) {
        mActivity.setResult(resultCode, intent)
        finishActivity()
    }

    /**
     * The back-stack entry is always named after the fragment's simple class name, even when a
     * custom tag is passed, and popToFragment matches against that name.
     */
    fun addFragment(
        @IdRes containerViewId: Int,
        fragment: Fragment,
        addToBackStack: Boolean = true,
        animation: Int = NavigateAnim.RIGHT_LEFT,
        tag: String = fragment.javaClass.simpleName
    ) {
        val transaction = mActivity.supportFragmentManager.beginTransaction()
        setFragmentTransactionAnimation(transaction, animation)
        if (addToBackStack) {
            transaction.addToBackStack(fragment::class.java.simpleName)
        }
        transaction.add(containerViewId, fragment, tag)
        transaction.commit()
    }

    fun replaceFragment(
        @IdRes containerViewId: Int,
        fragment: Fragment,
        addToBackStack: Boolean = true,
        animation: Int = NavigateAnim.RIGHT_LEFT,
        tag: String = fragment.javaClass.simpleName
    ) {
        val transaction = mActivity.supportFragmentManager.beginTransaction()
        setFragmentTransactionAnimation(transaction, animation)
        if (addToBackStack) {
            transaction.addToBackStack(fragment::class.java.simpleName)
        }
        transaction.replace(containerViewId, fragment, tag)
        transaction.commit()
    }

    /**
     * With an empty back stack there is nothing to pop, so the whole activity is finished instead.
     */
    fun popFragment() {
        val fragmentManager = mActivity.supportFragmentManager
        if (fragmentManager.backStackEntryCount == 0) {
            mActivity.finish()
        } else {
            fragmentManager.popBackStack()
        }
    }

    /**
     * Pops the fragment's own child back stack first. It falls back to the activity level, which
     * may finish the activity, only when that stack is empty.
     */
    fun popChildFragment() {
        val fragmentManager = mFragment.childFragmentManager
        if (fragmentManager.backStackEntryCount == 0) {
            popFragment()
        } else {
            fragmentManager.popBackStack()
        }
    }

    /**
     * The four resources are enter, exit, pop-enter and pop-exit, so each pop animation mirrors
     * the forward one. NONE or an unknown value sets no custom animation.
     */
    private fun setFragmentTransactionAnimation(transaction: FragmentTransaction, @NavigateAnim animation: Int) {
        when (animation) {
            NavigateAnim.RIGHT_LEFT -> transaction.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )

            NavigateAnim.BOTTOM_UP -> transaction.setCustomAnimations(
                R.anim.slide_bottom_in,
                R.anim.slide_top_out,
                R.anim.slide_top_in,
                R.anim.slide_bottom_out
            )

            NavigateAnim.FADED -> transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )

            NavigateAnim.LEFT_RIGHT -> transaction.setCustomAnimations(
                R.anim.slide_left_in,
                R.anim.slide_right_out,
                R.anim.slide_right_in,
                R.anim.slide_left_out
            )
        }
    }

    /**
     * START applies translate_left and translate_still as enter and exit animations, and FINISH
     * applies translate_still and translate_right. NONE or any other value leaves the default
     * transition.
     */
    private fun setActivityTransactionAnimation(@ActivityTransition animation: Int) {
        when (animation) {
            ActivityTransition.START -> mActivity.overridePendingTransition(
                R.anim.translate_left,
                R.anim.translate_still
            )
            ActivityTransition.FINISH -> mActivity.overridePendingTransition(
                R.anim.translate_still,
                R.anim.translate_right
            )
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(ActivityTransition.NONE, ActivityTransition.START, ActivityTransition.FINISH)
    annotation class ActivityTransition {
        companion object {
            const val NONE = 0
            const val START = 1
            const val FINISH = 2
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(NavigateAnim.NONE, NavigateAnim.RIGHT_LEFT, NavigateAnim.BOTTOM_UP, NavigateAnim.FADED, NavigateAnim.LEFT_RIGHT)
    annotation class NavigateAnim {
        companion object {
            const val NONE = 0
            const val RIGHT_LEFT = 1
            const val BOTTOM_UP = 2
            const val FADED = 3
            const val LEFT_RIGHT = 4
        }
    }

    /**
     * Opens only strings that match Patterns.WEB_URL; an empty or non-matching string is ignored
     * without notice.
     */
    fun openUrl(url: String) {
        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
            val httpIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
            startActivity(httpIntent)
        }
    }

    /**
     * Same pop-until-name walk as popToFragment, but over mFragment's child back stack.
     */
    fun popToChildFragment(fragmentName: String) {
        try {
            val fragmentManager = mFragment.childFragmentManager
            if (fragmentManager.backStackEntryCount > 0) {
                for (i in fragmentManager.backStackEntryCount - 1 downTo 0) {
                    if (!fragmentManager.getBackStackEntryAt(i).name.equals(fragmentName, true)) {
                        fragmentManager.popBackStack()
                    } else {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            //do not thing
        }

    }

    /**
     * popBackStack is asynchronous, so entry indices stay fixed during the loop and each
     * non-matching entry from the top queues one pop. For a stack A, B, C and the name "a", C and
     * B are popped, and A matches ignoring case and stays. If no entry matches, the whole stack is
     * popped. Exceptions are ignored.
     */
    fun popToFragment(fragmentName: String) {
        try {
            val fragmentManager = mActivity.supportFragmentManager
            if (fragmentManager.backStackEntryCount > 0) {
                for (i in fragmentManager.backStackEntryCount - 1 downTo 0) {
                    if (!fragmentManager.getBackStackEntryAt(i).name.equals(fragmentName, true)) {
                        fragmentManager.popBackStack()
                    } else {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            //do not thing
        }
    }
}
