/*
 * Runs the intro screen: four pages in a ViewPager that advance every three seconds, radio-button
 * indicators that follow the selected page, and a login button that opens LoginActivity. initView
 * wires these up, starts the timer and then queries three named providers through loaders. Each
 * decrypted account row goes to checkDialogShowAccount, which shows LoginAccountOptionDialog for
 * the first account and refreshes it with a deduplicated list for later ones. initView also resets
 * the task widget's stored values and broadcasts an update to TaskToDoWidget. handler, timeTask
 * and onDestroy share the timer, which has to be removed in onDestroy to stop its reposting.
 */
package vn.com.cyretro.tms.viewcontroller.intro

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.base.fragment.BaseFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.viewpager.widget.ViewPager
import butterknife.OnClick
import unnamed.StringEqualityUtil
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.activitites.BaseActivity
import vn.com.cyretro.tms.base.adapter.ViewPagerBaseAdapter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.extension.toJson
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity
import vn.com.cyretro.tms.viewcontroller.widget.tasktodo.TaskToDoWidget

class IntroActivity : BaseActivity<IntroPresenter>() {

    /**
     * Indicators indexed like the pager pages; initView fills them before the pager listener is
     * attached, because onPageSelected checks radioButtonList[position].
     */
    private val radioButtonList = ArrayList<RadioButton>()
    /**
     * Index of the page the timer last moved to. Swipes do not update it, so the next tick
     * continues from the timer's own count.
     */
    private var currentIntro: Int = 0
    /**
     * Created while the activity is being constructed, so it posts to that thread's looper;
     * timeTask reposts itself through it.
     */
    private var handler = Handler()
    private val TIME_REFRESH: Long = 3000
    /**
     * Filled on each loadAccountLoginList call. A provider's position in this list is also the
     * loader id passed to loadUserLogin.
     */
    private val providerName = ArrayList<String>()
    /**
     * Every account read from any provider, kept in arrival order and with duplicates. The dialog
     * is created from this list and later refreshed with getUserValid's filtered copy.
     */
    private val mLoginList = ArrayList<User>()

    /**
     * Null until the first account arrives; later arrivals update it only when it exists.
     */
    private var dialogAccount: LoginAccountOptionDialog? = null

    companion object {
        /**
         * Intent extra: when it is true, loadAccountLoginList skips the provider queries, so no
         * account dialog appears.
         */
        const val EXTRAS_DONT_SHOW_ACCOUNT_SUGGEST = "DONT_SHOW_ACCOUNT_SUGGEST"
    }

    /**
     * Reposts itself every TIME_REFRESH (3000 ms), so it keeps running until its callbacks are
     * removed from handler. currentIntro cycles 1, 2, 3, 0, 1, …
     */
    private val timeTask = object : Runnable {
        override fun run() {
            currentIntro++
            if (currentIntro > 3) {
                currentIntro = 0
            }
            findViewById<ViewPager>(R.id.viewPager).currentItem = currentIntro
            handler.postDelayed(this, TIME_REFRESH)
        }
    }

    /**
     * Called once per decoded row. The first account makes the list non-empty, so
     * showLoginAccountOption creates the dialog from mLoginList itself. Each later account is
     * appended, and the dialog receives a fresh deduplicated list.
     */
    private fun checkDialogShowAccount(user: User) {
        if (mLoginList.size == 0) {
            mLoginList.add(user)
            showLoginAccountOption()
            // Marks only index 0 as selected; with one entry, this sets selected = true on it.
            for (i in 0 until mLoginList.size) {
                mLoginList[i].selected = i == 0
            }
            onResume()
        } else {
            mLoginList.add(user)
            if (dialogAccount != null) {
                dialogAccount?.setDataForLoginAccountAdapter(getUserValid(mLoginList))
            }
        }
    }

    /**
     * Keeps the first of each group of matching users, in input order. Two users match when both
     * emails are non-empty and equal per StringEqualityUtil.equals with true. Failing that, they
     * match when at least one email is empty and both mobiles are non-empty and equal. Example:
     * [A(e1, m1), B('', m1), C(e1, m2)] gives [A], because B matches A by mobile and C matches A
     * by email. Users with different non-empty emails never match, even if their mobiles are
     * equal. On an exception, the list built so far is returned.
     */
    private fun getUserValid(listRoot: ArrayList<User>): ArrayList<User> {
        var listData = ArrayList<User>()

        try {
            for (item in listRoot) {
                var isExist = false
                for (item1 in listData) {
                    if (!item.email.isNullOrEmpty() && !item1.email.isNullOrEmpty()
                        && StringEqualityUtil.equals(item.email, item1.email, true)
                    ) {
                        isExist = true
                        break
                    } else if ((item.email.isNullOrEmpty() || item1.email.isNullOrEmpty())
                        && !item.mobile.isNullOrEmpty() && !item1.mobile.isNullOrEmpty()) {
                        if (StringEqualityUtil.equals(item.mobile, item1.mobile, true)) {
                            isExist = true
                            break
                        }
                    }
                }
                if (!isExist) {
                    listData.add(item)
                }
            }
            listData.sortedBy { it.email }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return listData
    }

    /**
     * Keeps the indicator in step with the pager for both timer-driven and swiped page changes.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            try {
                // A position without a matching indicator throws; the exception is caught and
                // handled.
                radioButtonList[position].isChecked = true
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    override fun getPresenter(): IntroPresenter {
        return IntroPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_intro
    }

    /**
     * Builds four pages whose order fixes the indices used by the timer (0–3) and by
     * radioButtonList. Each page gets a Lottie asset name plus its title and description strings.
     */
    private fun initViewPager() {
        try {
            val introChildFragment1 = IntroChildFragment.newInstance(
                "intro1.json",
                getString(R.string.intro_title_1),
                getString(R.string.intro_description_1)
            )
            val introChildFragment2 = IntroChildFragment.newInstance(
                "intro2.json",
                getString(R.string.intro_title_2),
                getString(R.string.intro_description_2)
            )
            val introChildFragment3 = IntroChildFragment.newInstance(
                "intro3.json",
                getString(R.string.intro_title_3),
                getString(R.string.intro_description_3)
            )
            val introChildFragment4 = IntroChildFragment.newInstance(
                "intro4.json",
                getString(R.string.intro_title_4),
                getString(R.string.intro_description_4)
            )
            val listFragment: ArrayList<BaseFragment<*>> = ArrayList()
            listFragment.add(introChildFragment1)
            listFragment.add(introChildFragment2)
            listFragment.add(introChildFragment3)
            listFragment.add(introChildFragment4)
            val adapter = supportFragmentManager?.let {
                ViewPagerBaseAdapter(
                    it,
                    listFragment
                )
            }
            findViewById<ViewPager>(R.id.viewPager).adapter = adapter
            findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(pageChangeListener)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Unless the extra is true, adds the three provider names and schedules one loadUserLogin per
     * provider 200 ms later, with loader ids 0, 1 and 2. A null intent also skips the queries.
     */
    private fun loadAccountLoginList() {
        try {
            var intent = this.intent;
            if (intent != null && !intent.getBooleanExtra(
                    EXTRAS_DONT_SHOW_ACCOUNT_SUGGEST,
                    false
                )
            ) {
                providerName.add("com.cyretro.amis.platform.SharedProvider")
                providerName.add("com.cyretro.amis.recruitment.SharedProvider")
                providerName.add("com.cyretro.amis.roombooking.SharedProvider")
                var itemCount = providerName.size
                for (i in 0 until itemCount) {
                    // Each lambda captures its own i, so each provider stays paired with its
                    // loader id.
                    Handler().postDelayed({
                        loadUserLogin(providerName[i], i)
                    }, 200)
                }
            }

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Starts or reuses loader number i for the given provider; the cursor's rows arrive in
     * onLoadFinished on the main thread.
     */
    private fun loadUserLogin(provider: String, i: Int) {
        var bundle = Bundle()
        bundle.putString("keyProvider", provider)
        // initLoader reuses an existing loader with the same id instead of creating a new one, so
        // each id must belong to only one provider.
        supportLoaderManager.initLoader(i, null, object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onCreateLoader(p0: Int, p1: Bundle?): Loader<Cursor> {
                var uri = Uri.parse(MISACommon.buildUriSharedProvider(provider))
                return CursorLoader(this@IntroActivity, uri, null, null, null, null)
            }

            // Walks every row. Each non-empty LoginAccount value is decrypted, parsed as User JSON
            // and passed to checkDialogShowAccount. A null cursor is ignored.
            override fun onLoadFinished(p0: Loader<Cursor>, cur: Cursor?) {
                if (cur != null) {
                    try {
                        //Nhảy lên bản ghi đầu tiên.
                        cur.moveToFirst()
                        //Duyệt qua hết bản ghi
                        while (!cur.isAfterLast) {
                            // Per-row try: a row that fails to read, decrypt or parse is handled,
                            // and the walk moves on to the next row.
                            try {
                                // Lấy về account của user theo từng bản ghi.
                                var userJson = cur.getString(cur.getColumnIndex("LoginAccount"))
                                // nếu userjson != rỗng thì kïểm tra dialog account đã hiển thị chưa
                                if (userJson.isNotEmpty()) {
                                    var user = MISACommon.convertJsonToObject(
                                        MISACommon.decrypt(
                                            userJson
                                        ), User::class.java
                                    )
                                    checkDialogShowAccount(user)
                                }
                            } catch (e: Exception) {
                                MISACommon.handleException(e)
                            }
                            cur.moveToNext()
                        }

                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
            }

            override fun onLoaderReset(p0: Loader<Cursor>) {
            }
        })

    }


    /**
     * Creates a dialog only when there is at least one account; the dialog shows the live
     * mLoginList, not the deduplicated copy.
     */
    private fun showLoginAccountOption() {
        try {
            if (mLoginList.size > 0) {
                dialogAccount = LoginAccountOptionDialog.newInstance(mLoginList)
                dialogAccount?.show(supportFragmentManager)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Disables the tapped view before opening LoginActivity; this activity is not finished here.
     */
    @OnClick(R.id.btnLogin)
    fun OnClickView(view: View) {
        try {
            MISACommon.disableView(view)
            var intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Order matters: the indicators must be in radioButtonList before initViewPager attaches the
     * listener, and the pager has its adapter before the first timer tick 3000 ms later.
     */
    override fun initView() {
        try {
            val window = window
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // finally change the color
            window.statusBarColor = ContextCompat.getColor(this, R.color.white)

            radioButtonList.add(findViewById(R.id.indicator1))
            radioButtonList.add(findViewById(R.id.indicator2))
            radioButtonList.add(findViewById(R.id.indicator3))
            radioButtonList.add(findViewById(R.id.indicator4))
            initViewPager()
            // The first advance comes after TIME_REFRESH; timeTask then keeps reposting itself.
            handler.postDelayed(timeTask, TIME_REFRESH)
            loadAccountLoginList()
            // Resets the task widget to an empty state: the stored flag becomes false, the list
            // empty and the count 0. It then broadcasts ACTION_APPWIDGET_UPDATE carrying the same
            // empty values.
            var intent = Intent(this, TaskToDoWidget::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            var ids = AppWidgetManager.getInstance(this).getAppWidgetIds(
                ComponentName(
                    this,
                    TaskToDoWidget::class.java!!
                )
            )
            // Cập nhật lại dữ liệu của widget
            AppPreferences.setBoolean("IS_LOGIN_WIDGET", false)
            AppPreferences.setString("LIST_TASK_WIDGET", "")
            AppPreferences.setInt("NUMBER_TASK_WIDGET", 0)
            intent.putExtra(
                "LIST_TASK_WIDGET",
                ArrayList<Any>().toJson()
            )
            intent.putExtra(
                "NUMBER_TASK_WIDGET",
                0
            )
            // ids comes from AppWidgetManager for TaskToDoWidget's component and is empty when no
            // such widget is placed.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            this?.sendBroadcast(intent)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDataScreen(false)
    }

    override fun onDestroy() {
        // Removes the pending timeTask; without this it would keep reposting and setting the
        // ViewPager page after the activity is destroyed.
        handler.removeCallbacks(timeTask)
        super.onDestroy()
    }
}
