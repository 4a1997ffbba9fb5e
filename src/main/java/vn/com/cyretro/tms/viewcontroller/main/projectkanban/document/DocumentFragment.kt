/*
 * Shows a project's documents in two tabs, general documents and task documents, each a
 * DocumentListFragment fed from the presenter's lists. Users can search, filter, switch between
 * list and grid layout, open or download files, and upload new general documents from the camera,
 * the gallery or a file picker. Loading goes through getData, which asks the presenter for the tab
 * totals and the document lists. The presenter answers through getDocumentDone and
 * getAttachmentByProjectIDTotalSuccess, which push the data into both pages and the tab titles.
 * project must be set, as newInstance does, before initView runs, and EventBus events arrive only
 * between onAttach and onDetach.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager.widget.ViewPager
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.material.tabs.TabLayout
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import kotlinx.android.synthetic.main.fragment_document.*
import java.io.File
import java.util.Date
import java.util.UUID
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.FileUtility
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.dialog.DialogMessageAlertLicense
import vn.com.cyretro.tms.customview.dialog.chooseimages.ChooseImageDialogFragment
import vn.com.cyretro.tms.customview.dialog.chooseimages.adapters.EChooseImageType
import vn.com.cyretro.tms.entity.document.AttachmentByProjectIDTotalObj
import vn.com.cyretro.tms.entity.document.DocumentTypeEntity
import vn.com.cyretro.tms.entity.enums.FileMimeTypeEnum
import vn.com.cyretro.tms.entity.enums.FileUpLoadEnum
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.filter.document.DocumentFilterObject
import vn.com.cyretro.tms.entity.filter.document.EDocumentFilter
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.eventbus.CloneTaskEvent
import vn.com.cyretro.tms.eventbus.OnAddTaskSuccess
import vn.com.cyretro.tms.eventbus.TaskDeleteEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.utils.StringUtility
import vn.com.cyretro.tms.viewcontroller.viewimagefulls.ViewImageFullActivity

class DocumentFragment : BaseFragment<DocumentPresenter>(), IDocumentContact.IDocumentView {

    /**
     * Set in initView from the external path helper and stays null if there is no context then.
     * Opened files are looked up under it by fileId, and downloads are written into it.
     */
    private var dirPath: String? = null
    /**
     * Created just before the camera is launched and read back in the result callbacks, so it must
     * hold the same file from launch until the result arrives.
     */
    var captureImageFile: File? = null
    /**
     * Loaded from the "CACHE_VIEW_TYPE_DOCUMENT" preference in getDataBundle, defaulting to false
     * (list). It is written back to that preference each time the toggle is tapped.
     */
    private var isViewTypeGrid = false
    /**
     * Page 0 of the pager. searchDocument and changeTitleTabCount rely on index 0 being this
     * fragment and index 1 being mTaskDocFragment.
     */
    private var mCommonDocFragment: DocumentListFragment? = null
    private var mTaskDocFragment: DocumentListFragment? = null
    /**
     * Set by newInstance. initView loads documents with the shimmer straight away only when this
     * equals 3.
     */
    var mCurrentScreenIndex: Int = 0
    /**
     * Read by almost every method. Touching it before it is assigned throws
     * UninitializedPropertyAccessException, which the try blocks here pass to the exception
     * handler.
     */
    lateinit var project: Project
    /**
     * Cleared when getData starts a reload and set again by getDocumentDone and initViewPager.
     * While it is false, searchDocument ignores non-empty keywords.
     */
    private var searchAble = false
    /**
     * Set to true each time getData starts a request; nothing in this fragment sets it back to
     * false.
     */
    var isCallApiSuccess = false

    /**
     * Shared by both list fragments, which call back here to reload everything, to open an item,
     * or to report how many items a search returned.
     */
    private val documentCallback = object : IDocumentCallback {
        override fun refresh() {
            getData()
        }

        // Picks one of three routes. Items whose masterType is 18 open their webViewLink with
        // ACTION_VIEW. Images and videos open in the full-screen viewer. Any other file opens from
        // local storage if present, otherwise it is downloaded first.
        override fun select(item: FileModel, listItem: ArrayList<FileModel>?) {
            if (item.masterType == 18) {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(item.attachmentInformation?.webViewLink)))
                return
            }
            if (item.fileMimeType == FileMimeTypeEnum.IMAGE
                || item.fileMimeType == FileMimeTypeEnum.VIDEO
            ) {
                // Overwrites masterType on the same object the list holds, so the list sees the
                // new value afterwards.
                item.masterType = 1

                // Passes a one-element list at position 0, so the viewer shows only this item. The
                // task detail is sent as JSON built from the item's task id, its uploader id and
                // the project id.
                ViewImageFullActivity.start(
                    context = mActivity,
                    itemModel = item,
                    images = arrayListOf(item),
                    position = 0,
                    taskId = item.taskID ?: 0,
                    taskDetailEntity = MISACommon.convertObjectToJson(
                        TaskDetailEntity(
                            ID = item.taskID,
                            createdUserID = item.userID,
                            projectID = project.projectID
                        )
                    ),
                    isViewDocument = true
                )
                return
            }

            // A previously fetched file is expected at dirPath/fileId. If it exists it opens at
            // once with no network call.
            val filePathUrl = File("$dirPath/${item.fileId}")
            if (MISACommon.isFileExist(filePathUrl)) {
                startActivity(
                    MISACommon.getIntentViewFile(
                        mActivity,
                        filePathUrl
                    )
                )
            } else {
                try {
                    // requestPermissions only shows the system prompt and returns at once.
                    // startDownload on the next step runs without waiting for the user's answer.
                    if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            mActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            ViewImageFullActivity.REQUEST_DOWNLOAD
                        )
                    }
                    startDownload(item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Asks the presenter for a download token, builds the public download URL from the token
        // and file name it returns, and then downloads into dirPath. When the download completes,
        // the file opens.
        private fun startDownload(item: FileModel) {
            try {
                mPresenter.getToken(
                    TokenDownloadPublicMultipleParam(
                        fileId = item.fileId,
                        tenantCode = AppPreferences.cacheUser.tenantCode
                    )
                ) {
                    val fileUrl =
                        "${ServiceRetrofit.baseUrl}/APIS/TaskAPI/api/download/filepublic/50/${it?.fileName}?token=${it?.token}"
                    // A millisecond timestamp plus a "yyyy-MM-dd" date string are appended to the
                    // local name, so repeated downloads of the same document get different names.
                    val time = Date().time
                    val date = DateTimeUtils.convertServerTime(Date(), "yyyy-MM-dd")
                    var fileNameExtension = ""
                    // Example: "report.v2.pdf" splits into three parts, so the extension is "pdf"
                    // and the name becomes "report.v2_<date><millis>.pdf". A name with no dot,
                    // such as "notes", becomes "<millis>notes". A null name becomes just
                    // "<millis>".
                    val nameToCheckExtension = item.fileName?.split(".")
                    val newFileName: String =
                        if ((nameToCheckExtension?.size ?: 0) > 1) {
                            val newFileNameWithoutExtension = item.fileName?.replace(
                                ".${nameToCheckExtension?.lastOrNull() ?: ""}",
                                ""
                            )
                            fileNameExtension = nameToCheckExtension?.lastOrNull() ?: ""
                            "${newFileNameWithoutExtension}_${date}${time}.$fileNameExtension"
                        } else {
                            "${time}${item.fileName ?: ""}"
                        }
                    // The loading dialog is shown on start or resume. The pause, cancel and
                    // progress listeners do nothing.
                    PRDownloader.download(fileUrl, dirPath, newFileName).build()
                        .setOnStartOrResumeListener {
                            showDialogLoading()
                        }
                        .setOnPauseListener { // on Pause listener
                        }
                        .setOnCancelListener { // on Cancel listener
                        }
                        .setOnProgressListener {
                            // on Progress listener
                        }
                        .start(object : OnDownloadListener {
                            // Opens the file from the same dirPath/newFileName pair that the
                            // download was written to.
                            override fun onDownloadComplete() {
                                hideDialogLoading()
                                val file =
                                    File("$dirPath/$newFileName")
                                val intent =
                                    MISACommon.getIntentViewFile(
                                        mActivity,
                                        file
                                    )
                                startActivity(intent)
                            }

                            // Any download error hides the dialog and shows the generic
                            // application error toast.
                            override fun onError(error: com.downloader.Error) {
                                hideDialogLoading()
                                showToastError(getString(R.string.ApplicationError))
                            }
                        })
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }

        // Called by a list fragment after a search. COMMON updates tab 0, and every other screen
        // type updates tab 1.
        override fun search(typeScreen: EDocumentScreenType, itemCount: Int) {
            if (typeScreen == EDocumentScreenType.COMMON)
                changeTitleTabCount(0, itemCount)
            else
                changeTitleTabCount(1, itemCount)
        }
    }

    /**
     * Holds the page fragments and their title entities in matching index order. titles is a
     * public, mutable list that changeTitleTabCount updates in place.
     */
    inner class FragmentViewPagerAdapter(
        fm: FragmentManager,
        private var fragments: ArrayList<Fragment>,
        var titles: ArrayList<DocumentTypeEntity>
    ) :
        FragmentStatePagerAdapter(fm) {
        /**
         * Each tab view built by getTabView is appended here.
         */
        private var views: MutableList<View> = arrayListOf()

        override fun getCount(): Int {
            return fragments.size

        }

        /**
         * Returns only the bare title. The count is added when the tab's text is formatted in
         * getTabView and in the tab listeners.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return titles[position].title
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        @SuppressLint("InflateParams")
        fun getTabView(position: Int, isSelected: Boolean): View {
            val tab =
                LayoutInflater.from(context).inflate(R.layout.item_tab_document, null)
            if (isSelected) {
                tab.findViewById<TextView>(R.id.tvTextName)
                    .setTextColor(ContextCompat.getColor(context!!, R.color.textBlue))
            } else {
                tab.findViewById<TextView>(R.id.tvTextName)
                    .setTextColor(ContextCompat.getColor(context!!, R.color.textBlack))
            }
            tab.findViewById<TextView>(R.id.tvTextName).text = String.format(
                getString(R.string.fomat_tab_document_title),
                getPageTitle(position).toString(),
                titles[position].count
            )
            views.add(tab)
            return tab
        }
    }

    override fun getPresenter(): DocumentPresenter {
        // The presenter shares the fragment's compositeDisposable, so its requests follow the base
        // fragment's disposal.
        return DocumentPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_document
    }

    /**
     * Order matters: dirPath and the cached view type must be ready before the pager and pages are
     * built, and listeners are wired before the first totals request. Only the tab totals are
     * requested here; document lists come from getData.
     */
    override fun initView(view: View) {
        try {
            dirPath = context?.let { MISACommon.getExternalPath(it) }
            getDataBundle()
            initView()
            initEvents()
            // Sends the current search text, which is normally empty at this point, so the totals
            // cover the whole project.
            mPresenter.getAttachmentByProjectIDTotal(project.projectID ?: 0, etSearch.text.toString())
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * quản lý button
     */
    private fun initEvents() {
        try {
            // Flips between grid and list, saves the choice so the next opening starts the same
            // way, and applies it to the icon and the pages.
            rlChangeViewType.setOnClickListener {
                MISACommon.disableView(it)
                isViewTypeGrid = !isViewTypeGrid
                AppPreferences.setBoolean("CACHE_VIEW_TYPE_DOCUMENT", isViewTypeGrid)
                setViewType()
            }
            // The upload button is visible only on tab 0, so uploads always go to general
            // documents.
            lnUploadDocument.setOnClickListener {
                MISACommon.disableView(it)
                showUpLoadOption()
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Sự kiện khi cập nhật task
     */
    @Subscribe
    fun onChangeUpdateTaskDetail(event: TaskDetailUpdateEvent) {
        try {
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * quản lý chuyển đổi danh sách
     */
    private fun setViewType() {
        // Updates the toggle icon, then every page whose index is below the pager's current child
        // view count. Pages created later get the layout through newInstance.
        ivChangeViewType.setImageResource(if (isViewTypeGrid) R.drawable.ic_gridview else R.drawable.ic_listview)
        for (i in 0 until vpDocument.childCount) {
            val fragment =
                (vpDocument.adapter as? FragmentViewPagerAdapter)?.getItem(i) as? DocumentListFragment
            fragment?.setViewDocType(isViewTypeGrid)
        }
    }

    /**
     * Khởi tạo view
     */
    private fun initView() {
        try {
            setUpSearchView()
            initViewPager()
            setViewType()
            // Only screen index 3 loads at once with the shimmer. Other callers must call getData
            // themselves.
            if (mCurrentScreenIndex == 3) {
                getData(true)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * thiết lập tìm kiếm
     */
    private fun setUpSearchView() {
        try {
            ivClear.setOnClickListener {
                onClickClear()
            }
            etSearch.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    ivClear.visibility =
                        if (StringUtility.isNullOrEmpty(s.toString())) View.GONE else View.VISIBLE
                    // This runs on every keystroke. searchDocument skips the request when the page
                    // already holds the same keyword.
                    searchDocument(s.toString())
                }
            })
            etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    var handled = false
                    // A hardware Enter key counts as a search even when the IME sends no search or
                    // done action.
                    val isEnterPressed = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || isEnterPressed
                    ) {
                        // context!! throws if the fragment has been detached.
                        MISACommon.hideKeyBoard(context!!)
                        searchDocument(etSearch.text.toString())
                        handled = true
                    }
                    return handled
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * xóa nội dung tìm kiếm
     */
    private fun onClickClear() {
        // Clearing the text also fires onTextChanged, which calls searchDocument with an empty
        // keyword as well.
        etSearch.setText("")
        searchDocument("")
    }

    /**
     * tìm kiếm tài liệu
     */
    private fun searchDocument(keyWord: String) {
        if (keyWord.isEmpty()) {
            getData()
            return
        }
        if (searchAble) {
            val vpTaskAdapter = vpDocument.adapter
            if (vpTaskAdapter is FragmentViewPagerAdapter) {
            }
            when (vpDocument.currentItem) {
                0 -> {
                    // Comparing with the page's keySearch avoids repeating a search when the same
                    // keyword arrives twice, for example from a keystroke and then the search key.
                    if (mCommonDocFragment?.keySearch != keyWord) {
                        mPresenter.getAttachmentByProjectIDTotal(project.projectID ?: 0, keyWord)
                        mCommonDocFragment?.searchFile(
                            keyWord,
                            mPresenter.members,
                            mPresenter.startDate,
                            mPresenter.endDate
                        )
                    }
                }
                else -> {
                    if (mTaskDocFragment?.keySearch != keyWord) {
                        mPresenter.getAttachmentByProjectIDTotal(project.projectID ?: 0, keyWord)
                        mTaskDocFragment?.searchFile(
                            keyWord,
                            mPresenter.members,
                            mPresenter.startDate,
                            mPresenter.endDate
                        )
                    }
                }
            }
        }

    }


    /**
     * khởi tạo viewpager
     */
    private fun initViewPager() {
        try {
            val titles = arrayListOf<DocumentTypeEntity>()
            val fragments = arrayListOf<Fragment>()
            // The layout toggle stays unclickable while the pages are created and is made
            // clickable again at the end of the try block.
            rlChangeViewType.isClickable = false
            // Set to true so a search typed right after the pager is built is not ignored.
            searchAble = true
            mCommonDocFragment = DocumentListFragment.newInstance(
                project.projectID ?: 0,
                EDocumentScreenType.COMMON, isViewTypeGrid,
                mPresenter.convertFileModel(mPresenter.commonDocument),
                etSearch.text.toString(), documentCallback
            )
            mCommonDocFragment?.let { fragments.add(it) }
            mTaskDocFragment = DocumentListFragment.newInstance(
                project.projectID ?: 0,
                EDocumentScreenType.TASK, isViewTypeGrid,
                mPresenter.convertFileModel(mPresenter.taskDocument),
                etSearch.text.toString(),
                documentCallback
            )
            mTaskDocFragment?.let { fragments.add(it) }
            // Counts start from the presenter's totals, or 0 before any load.
            // getAttachmentByProjectIDTotalSuccess and the search callback overwrite them later.
            titles.add(
                DocumentTypeEntity(
                    getString(R.string.general_doc),
                    mPresenter.commonDocument?.Total ?: 0
                )
            )
            titles.add(
                DocumentTypeEntity(
                    getString(R.string.task_doc),
                    mPresenter.taskDocument?.Total ?: 0
                )
            )
            val adapter =

                FragmentViewPagerAdapter(childFragmentManager, fragments, titles)
            vpDocument.adapter = adapter
            // With the limit equal to the page count, both pages stay alive, so mCommonDocFragment
            // and mTaskDocFragment stay usable after a swipe.
            vpDocument.offscreenPageLimit = fragments.size
            vpDocument.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }


                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Runs the current keyword on the newly shown page. If the box is empty, this
                // triggers a full reload through getData.
                override fun onPageSelected(position: Int) {
                    searchDocument(etSearch.text.toString())
                }
            })
            // setupWithViewPager rebuilds the tabs from the adapter's titles, so the custom views
            // must be set after this call.
            tlTabDocument.setupWithViewPager(vpDocument)
            // Only the tab that is selected at this moment, normally 0, starts with blue text.
            for (i in 0 until fragments.size) {
                tlTabDocument.getTabAt(i)?.customView =
                    adapter.getTabView(i, i == tlTabDocument.selectedTabPosition)
            }
            // Extends the pager-aware listener so the super calls keep the pager in step with the
            // tabs. The text is reformatted from the same titles list the adapter holds, so counts
            // set by changeTitleTabCount show up here.
            tlTabDocument.addOnTabSelectedListener(object :
                TabLayout.ViewPagerOnTabSelectedListener(vpDocument) {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    super.onTabSelected(tab)
                    val tabView = tab.customView
                    if (tabView != null) {
                        tabView.findViewById<TextView>(R.id.tvTextName).setTextColor(
                            ContextCompat.getColor(
                                tabView.context, R.color.textBlue
                            )
                        )
                        tabView.findViewById<TextView>(R.id.tvTextName).text =
                            String.format(
                                getString(R.string.fomat_tab_document_title),
                                titles[tab.position].title,
                                titles[tab.position].count
                            )
                    }
                    // The upload button appears only on the general documents tab, since the only
                    // upload call here is uploadCommonDocument.
                    if (tab.position == 0) {
                        lnUploadDocument.visibility = View.VISIBLE
                    } else {
                        lnUploadDocument.visibility = View.GONE
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    super.onTabUnselected(tab)
                    val tabView = tab.customView
                    if (tabView != null) {
                        tabView.findViewById<TextView>(R.id.tvTextName).setTextColor(
                            ContextCompat.getColor(
                                tabView.context, R.color.textBlack
                            )
                        )
                        tabView.findViewById<TextView>(R.id.tvTextName).text =
                            String.format(
                                getString(R.string.fomat_tab_document_title),
                                titles[tab.position].title,
                                titles[tab.position].count
                            )
                    }
                }
            })
            rlChangeViewType.isClickable = true
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     *thay đổi số lượng title tab
     */
    private fun changeTitleTabCount(position: Int, itemCount: Int) {
        try {
            val vpTaskAdapter = vpDocument.adapter
            if (vpTaskAdapter is FragmentViewPagerAdapter) {
                val entity = vpTaskAdapter.titles[position]
                entity.count = itemCount
                tlTabDocument.getTabAt(position)?.customView?.findViewById<TextView>(R.id.tvTextName)?.text =
                    String.format(
                        getString(R.string.fomat_tab_document_title),
                        entity.title,
                        entity.count
                    )
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    /**
     * Sự kiện lấy đối tượng trả về khi tao/câp nhật task thành công
     */
    @Subscribe
    fun OnAddTaskSuccessEvent(event: OnAddTaskSuccess) {
        try {
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Cloning a task reloads the totals and the lists in the same way.
     */
    @Subscribe
    fun OnCloneTaskEvent(event: CloneTaskEvent) {
        try {
            getData()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * khởi tạo dữ liệu được truyền từ mà hình trước
     */
    private fun getDataBundle() {
        try {
            isViewTypeGrid = AppPreferences.getBoolean("CACHE_VIEW_TYPE_DOCUMENT", false)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Clears searchAble, then asks for the tab totals and the document lists, both filtered by the
     * current search text. isShowShimmer is passed on to the presenter, which may call
     * setShimmerLoading.
     */
    fun getData(isShowShimmer: Boolean = false) {
        try {
            isCallApiSuccess = true
            // Non-empty searches are ignored from here until the presenter calls getDocumentDone.
            searchAble = false
            mPresenter.getAttachmentByProjectIDTotal(
                project.projectID ?: 0,
                etSearch.text.toString()
            )
            mPresenter.getDocuments(
                project.projectID ?: 0,
                isShowShimmer,
                etSearch.text.toString()
            )
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * lấy tài liệu thành công
     */
    override fun getDocumentDone() {
        try {
            searchAble = true
            mCommonDocFragment?.setItems(
                mPresenter.convertFileModel(mPresenter.commonDocument),
                etSearch.text.toString(),
                mPresenter.members,
                mPresenter.startDate,
                mPresenter.endDate
            )
            mCommonDocFragment?.loadmore = (mPresenter.convertFileModel(mPresenter.commonDocument)?.size
                    ?: 0) >= 10
            mTaskDocFragment?.setItems(
                mPresenter.convertFileModel(mPresenter.taskDocument),
                etSearch.text.toString(),
                mPresenter.members,
                mPresenter.startDate,
                mPresenter.endDate
            )
            mTaskDocFragment?.loadmore = (mPresenter.convertFileModel(mPresenter.taskDocument)?.size
                    ?: 0) >= 10
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * A null response sets both tab counts to 0.
     */
    override fun getAttachmentByProjectIDTotalSuccess(response: AttachmentByProjectIDTotalObj?) {
        try {
            changeTitleTabCount(0, response?.countByProject ?: 0)
            changeTitleTabCount(1, response?.countByTask ?: 0)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Sự kiện khi xóa task con thành công
     */
    @Subscribe
    fun onDeleteChildTask(event: TaskDeleteEvent) {
        getData()
    }

    /**
     * lọc tài liệu
     */
    fun clickFilter(items: ArrayList<DocumentFilterObject>?) {
        try {
            // Example: [UPLOADER with member null, a date filter with a range] clears members and
            // sets startDate and endDate from that range.
            items?.forEach {filter ->
                if (filter.type == EDocumentFilter.UPLOADER) {
                    if (filter.member == null) {
                        mPresenter.members = null
                    } else {
                        mPresenter.members = filter.member
                    }
                } else {
                    if (filter.date == null) {
                        mPresenter.startDate = null
                        mPresenter.endDate = null
                    } else {
                        mPresenter.startDate = filter.date?.startDate
                        mPresenter.endDate = filter.date?.endDate
                    }
                }
            }
            val currentTaskDocFragment = mTaskDocFragment
            if (currentTaskDocFragment != null) {
                currentTaskDocFragment.mPresenter.setListMember(
                    mPresenter.members
                )
            }
            val currentTaskDocFragment2 = mTaskDocFragment
            if (currentTaskDocFragment2 != null) {
                currentTaskDocFragment2.mPresenter.setStartDateParam(
                    mPresenter.startDate
                )
            }
            val currentTaskDocFragment3 = mTaskDocFragment
            if (currentTaskDocFragment3 != null) {
                currentTaskDocFragment3.mPresenter.setEndDateParam(
                    mPresenter.endDate
                )
            }

            val currentCommonDocFragment = mCommonDocFragment
            if (currentCommonDocFragment != null) {
                currentCommonDocFragment.mPresenter.setListMember(
                    mPresenter.members
                )
            }
            val currentCommonDocFragment2 = mCommonDocFragment
            if (currentCommonDocFragment2 != null) {
                currentCommonDocFragment2.mPresenter.setStartDateParam(
                    mPresenter.startDate
                )
            }

            val currentCommonDocFragment3 = mCommonDocFragment
            if (currentCommonDocFragment3 != null) {
                currentCommonDocFragment3.mPresenter.setEndDateParam(
                    mPresenter.endDate
                )
            }
            // The reload uses the presenter's updated members and dates together with the current
            // search text.
            getData(true)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Each option runs only after requestPermissionCamerasOrFile calls its block. Camera results
     * come back through startForResult, document picks through startForResultFile, and gallery
     * picks through onChooseImageDone.
     */
    private fun showUpLoadOption() {
        val dialog = DialogFileUpload().setConsumer { fule ->
            when (fule) {
                FileUpLoadEnum.CAMERA -> {
                    MISACommon.hideSoftKeyboard(this.mActivity)
                    this.mActivity.requestPermissionCamerasOrFile {
                        // The camera writes into captureImageFile, because its FileProvider URI is
                        // passed as EXTRA_OUTPUT. The result callback then reads that same file.
                        captureImageFile = MISACommon.getImageUrlPng()
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        val uri = context?.let {
                            MISACommon.getUriFromFileProvider(
                                it,
                                captureImageFile!!
                            )
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        startForResult.launch(intent)
                    }
                }
                FileUpLoadEnum.GALLERY -> {
                    this.mActivity.requestPermissionCamerasOrFile {
                        // Single-choice picker shown on the parent fragment manager. The chosen
                        // image goes to onChooseImageDone.
                        ChooseImageDialogFragment.newInstance(arrayListOf(), EChooseImageType.SINGLE)
                            .setDoneConsumer(this::onChooseImageDone)
                            .show(parentFragmentManager, null)
                    }
                }
                FileUpLoadEnum.DOCUMENT -> {
                    this.mActivity.requestPermissionCamerasOrFile {
                        // If launching the chooser fails, for example because no app can handle
                        // the intent, the error is only printed.
                        val intent = MISACommon.createIntentChooseFile()
                        try {
                            startForResultFile.launch(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                else -> {
                }
            }
        }
        dialog.show(childFragmentManager)
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * created, as the Activity Result API requires. A successful capture becomes a CAMERA_IMAGE
     * model with a random UUID ".jpg" name. If bitmapImage is not null, that bitmap is written out
     * as the file.
     */
    val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val fileModel = FileModel()
                fileModel.fileName = UUID.randomUUID().toString() + ".jpg"
                fileModel.file = captureImageFile
                fileModel.fileType = EFileType.CAMERA_IMAGE.code
                val bitmap = fileModel.bitmapImage
                if (bitmap != null) {
                    fileModel.file = FileUtility.bitmapToImageFile(bitmap, fileModel.fileName ?: "")
                }

                uploadFile(fileModel)
            }
        }

    /**
     * A null or empty name stops here silently. Otherwise isValidateFile checks the name: a valid
     * name is uploaded as a general document of this project, and an invalid one shows the
     * invalid_file toast.
     */
    private fun uploadFile(fileModel: FileModel) {
        if (fileModel.fileName.isNullOrEmpty()) return
        if (MISACommon.isValidateFile(fileModel.fileName!!))
            mPresenter.uploadCommonDocument(fileModel, project.projectID ?: 0)
        else
            MISACommon.showToastError(
                this.mActivity,
                this.mActivity.resources.getString(R.string.invalid_file),
                0
            )
    }

    /**
     * Uploads only the first chosen image and goes straight to the presenter, without the name
     * check that uploadFile applies. An empty list does nothing.
     */
    fun onChooseImageDone(listImages: ArrayList<FileModel>) {
        try {
            if (listImages.size > 0) {
                val fileModel = listImages[0]
                if (fileModel != null) {
                    mPresenter.uploadCommonDocument(fileModel, project.projectID ?: 0)
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Copies the picked URI into a local File. If the display name has no dot, the copied file's
     * own name is used instead. For example, "contract" falls back to the local file's name, while
     * "contract.docx" is kept. A result with no URI leaves the name empty, so uploadFile returns.
     */
    val startForResultFile =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val fileModel = FileModel()
                val uri = result.data?.data
                if (uri != null) {
                    var réalPath: File? = null
                    try {
                        réalPath = FileUtility.getFile(mActivity, uri)
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }

                    if (réalPath != null)
                        fileModel.file = réalPath

                    if (!FileUtility.getFileName(uri, mActivity)
                            .contains(".")
                    )
                        fileModel.fileName = réalPath?.name
                    else
                        fileModel.fileName =
                            FileUtility.getFileName(uri, mActivity)

                    fileModel.fileType = EFileType.FILE.code

                }
                uploadFile(fileModel)
            }
        }

    /**
     * Sets project and the screen index on the new instance directly instead of through a Bundle.
     */
    companion object {
        fun newInstance(project: Project, currentScreenIndex: Int): DocumentFragment {
            val args = DocumentFragment()
            args.project = project
            args.mCurrentScreenIndex = currentScreenIndex
            return args
        }
    }

    /**
     * On success, shows the upload_success message and reloads so the new document and counts
     * appear. On failure, shows upload_fail only.
     */
    override fun uploadDocumentDone(isSuccess: Boolean) {
        if (isSuccess) {
            showToastError(getString(R.string.upload_success))
            getData()
        } else {
            showToastError(getString(R.string.upload_fail))
        }
    }

    override fun getCommonDocumentSuccess(list: ArrayList<FileModel>, total: Int) {
        super.getCommonDocumentSuccess(list, total)
    }

    /**
     * The listener returns false, so touches are not consumed and the clear icon's click listener
     * still runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivClear.setOnTouchListener { v, event ->
            false
        }
    }

    /**
     * Showing hides the data with INVISIBLE, which keeps its layout space, and starts the shimmer.
     * Hiding acts only when the shimmer is visible, so repeated hide calls do nothing.
     */
    override fun setShimmerLoading(isShow: Boolean) {
        try {
            if (isShow) {
                lnDocumentData.visibility = View.INVISIBLE
                sflShimmer.visibility = View.VISIBLE
                sflShimmer.startShimmer()
            } else {
                if (sflShimmer.visibility == View.VISIBLE) {
                    sflShimmer.stopShimmer()
                    sflShimmer.visibility = View.INVISIBLE
                    lnDocumentData.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Handles results delivered through onActivityResult with request code 100 (picked file) or
     * 300 (camera image). Any other code leaves the name empty and returns before uploading. Valid
     * names are then uploaded the same way as in uploadFile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                val fileModel = FileModel()
                val uri = data?.data
                when (requestCode) {
                    100 -> {
                        if (uri != null) {
                            var réalPath: File? = null
                            try {
                                réalPath = FileUtility.getFile(mActivity, uri)
                            } catch (e: Exception) {
                                MISACommon.handleException(e)
                            }

                            if (réalPath != null)
                                fileModel.file = réalPath
                            fileModel.fileName =
                                FileUtility.getFileName(uri, mActivity)
                            // Both branches set the FILE type. An image name also gets a decoded
                            // bitmap, and the stream opened by use is closed afterwards.
                            if (FileUtility.isImageType(fileModel.fileName ?: "")) {
                                fileModel.fileType = EFileType.FILE.code
                                fileModel.bitmapImage = mActivity.contentResolver.openInputStream(uri)?.use {
                                    BitmapFactory.decodeStream(it)
                                }
                            } else {
                                fileModel.fileType = EFileType.FILE.code
                            }
                        }
                    }
                    300 -> {
                        fileModel.fileName = UUID.randomUUID().toString() + ".jpg"
                        fileModel.file = captureImageFile
                        fileModel.fileType = EFileType.CAMERA_IMAGE.code
                        val bitmap = fileModel.bitmapImage
                        if (bitmap != null) {
                            fileModel.file = FileUtility.bitmapToImageFile(
                                bitmap,
                                fileModel.fileName ?: ""
                            )
                        }
                    }

                    else ->{

                    }
                }
                if (fileModel.fileName.isNullOrEmpty()) return
                if (MISACommon.isValidateFile(fileModel.fileName!!))
                    mPresenter.uploadCommonDocument(fileModel, project.projectID ?: 0)
                else
                    MISACommon.showToastError(
                        this.mActivity,
                        this.mActivity.resources.getString(R.string.invalid_file),
                        0
                    )
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }
    /**
     * Shows the license alert only when the response carries data. A null data value returns
     * before any dialog is built.
     */
    override fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {
        super.onSuccessLicenseUpload(responseLicense)
        try {
            DialogMessageAlertLicense.newInstance(responseLicense.data ?: return)
                .show(parentFragmentManager)
        }catch (ex: Exception){
            MISACommon.handleException(ex)
        }

    }

}
