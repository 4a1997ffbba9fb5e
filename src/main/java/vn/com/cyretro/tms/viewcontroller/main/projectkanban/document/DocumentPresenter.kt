/*
 * Drives the project document screen: it loads two document lists, common documents and documents
 * in the project, plus a total, and uploads a file as a common document. The member, date range
 * and keyword filters live in fields, so the setters and get methods change what every later
 * request sends. On a first load, both lists are stored in commonDocument and taskDocument rather
 * than pushed to the view, and callServiceCount keeps the view's shimmer on until both requests
 * have finished. Later pages go straight to the view with their offset. An upload runs in two
 * steps: the file is sent as multipart, then the returned metadata is saved against the project,
 * with the loading dialog kept open across both.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document

import com.google.gson.JsonObject
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.joda.time.DateTime
import vn.com.cyretro.tms.base.BaseModel
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.document.AttachmentByProjectIDTotalObj
import vn.com.cyretro.tms.entity.document.DocumentEntity
import vn.com.cyretro.tms.entity.document.DocumentResponse
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.ResponseUploadFile
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParamCommonDoc
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.utils.DateTimeUtil

/**
 * The view and the CompositeDisposable go to BasePresenter, and the same disposable is also kept
 * as uploadDisposable.
 */
class DocumentPresenter(view: IDocumentContact.IDocumentView, disposable: CompositeDisposable) :
    BasePresenter<IDocumentContact.IDocumentView, BaseModel>(view, disposable),
    IDocumentContact.IDocumentPresenter {

    // Counts finished first-load requests; loading ends once both lists have returned
    private var callServiceCount = 0

    // Shared with the owner, so uploads still running are disposed along with the screen
    private val uploadDisposable: CompositeDisposable = disposable

    /**
     * Member filter that getMemberUpload reads; when it is null or empty, no OwnerID is sent.
     */
    var members: ArrayList<Member>? = null
    /**
     * Date filters as raw strings: requests send only the text before the first "T" plus a fixed
     * time, so any time part stored here is ignored.
     */
    var startDate: String? = null
    var endDate: String? = null

    /**
     * Hold the first page of each list after a first load; if that load errors or fails, the field
     * becomes null rather than an empty response.
     */
    var taskDocument: DocumentResponse? = null
    var commonDocument: DocumentResponse? = null

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Joins the members' userIDs with ";". An empty list gives null, while a null list gives an
     * empty string, because nothing is appended and dropLast(1) on "" stays "". Callers test with
     * isNullOrEmpty, so both cases mean "no owner filter".
     */
    private fun getMemberUpload(): String? {
        if (members?.isEmpty() == true) {
            return null
        }
        val builder = StringBuilder()
        members?.forEach {
            builder.append(it?.userID).append(";")
        }
        // dropLast removes the trailing separator; for example, IDs 5 and 7 build "5;7;" and
        // return "5;7".
        return builder.toString().dropLast(1)
    }

    /**
     * Builds a nested array filter on CreatedDate, and on UserID when members are set. As a side
     * effect it rewrites startDate and endDate into full timestamp strings.
     */
    private fun getFilterDocument(): String {
        // With both dates blank, the range becomes a fixed earliest start up to the end time of
        // the current day.
        if (startDate.isNullOrEmpty() && endDate.isNullOrEmpty()) {
            this.startDate = "1900-01-01T00:00:00.000Z"
            val endDateTime = DateTimeUtil.convertDateToString(
                DateTime.now().toDate(),
                "yyyy-MM-dd"
            ) + "T16:59:59.135Z"
            this.endDate = endDateTime
        } else {
            // Only one of the two needs to be set to reach this branch; a null side becomes just
            // the time suffix, e.g. a null startDate turns into "T00:00:00.000Z".
            val stringStartDate = (startDate?.split("T")?.get(0) ?: "") + "T00:00:00.000Z"
            startDate = stringStartDate
            val endDateTime = (endDate?.split("T")
                ?.get(0) ?: "") + "T16:59:59.135Z"
            endDate = endDateTime
        }
        // getMemberUpload is evaluated again for the string itself, so the member list is read
        // twice.
        return if (getMemberUpload().isNullOrEmpty()) {
            "[[[\"CreatedDate\",\">=\",\"$startDate\"]," +
                    "\"AND\",[\"CreatedDate\",\"<=\",\"$endDate\"]]]"
        } else {
            "[[[\"CreatedDate\",\">=\",\"$startDate\"]," +
                    "\"AND\",[\"CreatedDate\",\"<=\",\"$endDate\"]," +
                    "\"AND\",[\"UserID\",\"IN\",\"" + getMemberUpload() + "\"]]]"
        }
    }

    /**
     * Never returns null, even though the type allows it: a null response or null pageData gives
     * an empty list. Null entries are left out.
     */
    fun convertFileModel(documentResponse: DocumentResponse?): ArrayList<FileModel>? {
        val list = arrayListOf<FileModel>()
        documentResponse?.pageData?.forEach {
            it?.toFileModel()?.let { file -> list.add(file) }
        }
        return list
    }

    /**
     * Requests the total for the project using the current filters. Blank dates, members and
     * keyword are sent as null, so the server applies no filter for them. Unlike the list loads,
     * it leaves the stored filters unchanged.
     */
    override fun getAttachmentByProjectIDTotal(projectID: Int, keySearch: String) {
        try {
            val baseParam =
                BaseParams(
                    ProjectID = projectID,
                    FromDate = if (startDate.isNullOrEmpty()) {
                        null
                    } else {
                        "${startDate?.split("T")?.get(0) ?: ""}T00:00:00.000Z"
                    },
                    ToDate = if (endDate.isNullOrEmpty()) {
                        null
                    } else {
                        "${endDate?.split("T")?.get(0) ?: ""}T16:59:59.135Z"
                    },
                    OwnerID = if (getMemberUpload().isNullOrEmpty()) {
                        null
                    } else {
                        getMemberUpload()
                    },
                    Keyword = if (keySearch.isEmpty()) {
                        null
                    } else {
                        keySearch
                    }
                )

            model?.async(
                this,
                apiService.getAttachmentByProjectIDTotal(baseParam),
                object : ICallbackResponse<AttachmentByProjectIDTotalObj> {
                    override fun onSuccess(response: AttachmentByProjectIDTotalObj?) {
                        view?.getAttachmentByProjectIDTotalSuccess(response)
                    }

                    // Errors and failures both report an empty AttachmentByProjectIDTotalObj
                    // through the success callback, so the view gets an object on every reported
                    // outcome.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.getAttachmentByProjectIDTotalSuccess(
                            AttachmentByProjectIDTotalObj()
                        )
                    }

                    override fun onFail(error: String?) {
                        view?.getAttachmentByProjectIDTotalSuccess(
                            AttachmentByProjectIDTotalObj()
                        )
                    }
                }
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Starts a fresh first load: the counter goes back to 0 before either request is sent, so the
     * two onFinish calls for this load can reach 2. A null keySearch is sent as "".
     */
    override fun getDocuments(projectID: Int, isShowShimmer: Boolean, keySearch: String?) {
        try {
            callServiceCount = 0
            view?.setShimmerLoading(isShowShimmer)
            // Member and date arguments come from the interface's defaults; inside each call,
            // those defaults replace the stored filters only under that method's update rules.
            getCommonDocument(projectID, 0, true, keySearch ?: "")
            getDocumentInProject(projectID, 0, true, keySearch ?: "")
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Asks for download tokens for a single param and hands the consumer the first entry of the
     * response, or null when the list is null or empty.
     */
    override fun getToken(
        param: TokenDownloadPublicMultipleParam,
        consumer: (TokenDownloadPublicMultipleResponse?) -> Unit
    ) {
        model?.async(this, apiService.getToken(arrayListOf(param)), object : ICallbackResponse<ArrayList<TokenDownloadPublicMultipleResponse>> {
            override fun onSuccess(response: ArrayList<TokenDownloadPublicMultipleResponse>?) {
                consumer.invoke(response?.firstOrNull())
            }

            // A failure also calls the consumer with null, so the caller cannot tell a failure
            // from an empty result.
            override fun onFail(error: String?) {
                consumer.invoke(null)
            }

        })
    }

    /**
     * Uploads only when the item has a local file, otherwise it does nothing. Success, SubCode 0
     * and non-empty data lead to the metadata save in the private overload, which reports the
     * final result. Other answers end here with uploadDocumentDone(false), onSuccessLicenseUpload,
     * or just the dialog closing.
     */
    override fun uploadCommonDocument(item: FileModel?, projectID: Int) {
        if (item?.file != null) {
            val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), item.file!!)
            // The multipart file name falls back from fileName to bucketName and then to a random
            // UUID, so a name is always sent.
            var imageName = item.fileName
            if (imageName == null) {
                imageName = item.bucketName ?: UUID.randomUUID().toString()
            }
            // The part name gets a random UUID suffix, so each upload uses a different form field
            // name.
            val name = "file" + UUID.randomUUID()
            val body = MultipartBody.Part.createFormData(name, imageName, requestFile)
            // A local container per upload. It is added to the shared uploadDisposable in
            // onSubscribe, so tearing down the owner cancels an upload still in progress, and it
            // is disposed in onComplete once this upload ends.
            val compositeDisposable = CompositeDisposable()
            view?.showDialogLoading()
            apiService.uploadFile(50, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<JsonObject> {
                    // True once the metadata save has started. onComplete then leaves the dialog
                    // to that save step, which shows and hides its own dialog.
                    private var isSaving = false

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                        uploadDisposable.add(compositeDisposable)
                    }

                    override fun onNext(t: JsonObject) {
                        // Success and SubCode are read directly from the JSON; any combination not
                        // handled below only gets the dialog closed in onComplete.
                        val isSuccess = t["Success"].asBoolean
                        val subCode = t["SubCode"].asInt
                        if (isSuccess == true) {
                            when (subCode) {
                                0 -> {
                                    val item = MISACommon.convertJsonToObject(
                                        t.toString(),
                                        ResponseUploadFile::class.java
                                    )
                                    // Success with no data reports failure. isSaving stays false,
                                    // so onComplete still hides the dialog.
                                    if (item.data.isNullOrEmpty()) {
                                        view?.uploadDocumentDone(false)
                                    } else {
                                        isSaving = true
                                        // Calls the private overload, not this method again,
                                        // because the argument is a list of DataUploadFileEntity.
                                        uploadCommonDocument(item.data, projectID)
                                    }
                                }
                                // SubCode 2 is parsed as a license response and passed to the view
                                // instead of the upload result.
                                2 -> {
                                    val dept = MISACommon.convertJsonToObject(
                                        t.toString(),
                                        ResponseLicenseEntity::class.java
                                    )
                                    view?.onSuccessLicenseUpload(dept)
                                }
                            }
                        } else {
                            view?.hideDialogLoading()
                            view?.uploadDocumentDone(false)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideDialogLoading()
                        view?.uploadDocumentDone(false)
                    }

                    // Runs after onNext. The loading dialog is hidden here unless the save step
                    // has taken over.
                    override fun onComplete() {
                        if (!isSaving) {
                            view?.hideDialogLoading()
                        }
                        compositeDisposable.dispose()
                    }
                })
        }
    }

    /**
     * Stored members, like the stored dates below, apply to every later request until they are
     * replaced.
     */
    override fun setListMember(listMember: ArrayList<Member>?) {
        members = listMember
    }

    override fun setStartDateParam(startDate: String?) {
        this.startDate = startDate
    }

    override fun setEndDateParam(endDate: String?) {
        this.endDate = endDate
    }

    /**
     * Loads one page of 10 documents in the project, with offset sent as pageIndex. A first load
     * stores the page in taskDocument for the view to read after getDocumentDone. Any other load
     * passes the page to the view right away, through the same callback the common list uses.
     */
    override fun getDocumentInProject(
        projectID: Int,
        offset: Int,
        isFirstLoad: Boolean,
        keySearch: String,
        listMember: ArrayList<Member>?,
        startDateParam: String?,
        endDateParam: String?
    ) {
        try {
            // A null or empty listMember keeps the current filter, unless no filter is stored yet.
            // For example, a stored [A] plus an empty list stays [A], while a stored null plus an
            // empty list becomes the empty list.
            if (members == null || !listMember.isNullOrEmpty()) {
                this.members = listMember
            }
            // The same rule holds for the dates: a null or "" argument keeps a stored value, and
            // it only fills the field when that field is still null.
            if (this.startDate == null || startDateParam?.isNotEmpty() == true) {
                this.startDate = startDateParam
            }
            if (this.endDate == null || endDateParam?.isNotEmpty() == true) {
                this.endDate = endDateParam
            }
            val baseParam =
                BaseParams(
                    ProjectID = projectID,
                    FromDate =if (startDate.isNullOrEmpty()) {
                        null
                    } else {
                        "${startDate?.split("T")?.get(0) ?: ""}T00:00:00.000Z"
                    },
                    ToDate =if (endDate.isNullOrEmpty()) {
                        null
                    } else {
                        "${endDate?.split("T")?.get(0) ?: ""}T16:59:59.135Z"
                    },
                    pageIndex = offset,
                    pageSize = 10,
                    OwnerID = if (getMemberUpload().isNullOrEmpty()) {
                        null
                    } else {
                        getMemberUpload()
                    },
                    Keyword = if (keySearch.isEmpty()) {
                        null
                    } else {
                        keySearch
                    },
                )

            model?.async(
                this,
                apiService.getAttachmentByProjectID(baseParam),
                object : ICallbackResponse<ArrayList<DocumentEntity>> {
                    override fun onSuccess(response: ArrayList<DocumentEntity>?) {
                        // A first load only stores the page; the view learns of it through
                        // getDocumentDone, which is called once both first-load requests have
                        // finished.
                        if (isFirstLoad) {
                            taskDocument = DocumentResponse(pageData = response)
                        } else {
                            view?.getCommonDocumentSuccess(
                                convertFileModel(
                                    DocumentResponse(
                                        pageData = response
                                    )
                                ) ?: arrayListOf(), offset
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // On a failed first load the field becomes null, while a failed later page
                        // sends an empty list with its offset, so the view can stop paging.
                        if (isFirstLoad) {
                            taskDocument = null
                        } else {
                            view?.getCommonDocumentSuccess(arrayListOf(), offset)
                        }
                    }

                    override fun onFail(error: String?) {
                        if (isFirstLoad) {
                            taskDocument = null
                        } else {
                            view?.getCommonDocumentSuccess(arrayListOf(), offset)
                        }
                    }

                    // Only first loads count. The second one to finish, whichever list it belongs
                    // to, turns the shimmer off and signals getDocumentDone.
                    override fun onFinish() {
                        super.onFinish()
                        if (isFirstLoad) {
                            callServiceCount += 1
                            if (callServiceCount == 2) {
                                view?.setShimmerLoading(false)
                                view?.getDocumentDone()
                            }
                        }
                    }
                }
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Works like getDocumentInProject, with the same filter update rules, page size and counting,
     * but calls the common attachment endpoint and stores a first page in commonDocument.
     */
    override fun getCommonDocument(
        projectID: Int,
        offset: Int,
        isFirstLoad: Boolean,
        keySearch: String,
        listMember: ArrayList<Member>?,
        startDateParam: String?,
        endDateParam: String?
    ) {
        try {
            // This writes to the same shared filter fields as getDocumentInProject, so a call to
            // either one changes the filters the other sends.
            if (members == null || !listMember.isNullOrEmpty()) {
                this.members = listMember
            }
            if (this.startDate == null || startDateParam?.isNotEmpty() == true) {
                this.startDate = startDateParam
            }
            if (this.endDate == null || endDateParam?.isNotEmpty() == true) {
                this.endDate = endDateParam
            }
            val baseParam =
                BaseParams(
                    ProjectID = projectID,
                    FromDate =if (startDate.isNullOrEmpty()) {
                        null
                    } else {
                        "${startDate?.split("T")?.get(0) ?: ""}T00:00:00.000Z"
                    },
                    ToDate =if (endDate.isNullOrEmpty()) {
                        null
                    } else {
                        "${endDate?.split("T")?.get(0) ?: ""}T16:59:59.135Z"
                    },
                    pageIndex = offset,
                    pageSize = 10,
                    OwnerID = if (getMemberUpload().isNullOrEmpty()) {
                        null
                    } else {
                        getMemberUpload()
                    },
                    Keyword = if (keySearch.isEmpty()) {
                        null
                    } else {
                        keySearch
                    },
                )

            model?.async(
                this,
                apiService.getCommonAttachmentByProjectID(baseParam),
                object : ICallbackResponse<ArrayList<DocumentEntity>> {
                    override fun onSuccess(response: ArrayList<DocumentEntity>?) {
                        // Pages after the first go to the same view callback as project documents,
                        // with the offset telling them apart.
                        if (isFirstLoad) {
                            commonDocument = DocumentResponse(pageData = response)
                        } else {
                            view?.getCommonDocumentSuccess(
                                convertFileModel(
                                    DocumentResponse(
                                        pageData = response
                                    )
                                ) ?: arrayListOf(), offset
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (isFirstLoad) {
                            commonDocument = null
                        } else {
                            view?.getCommonDocumentSuccess(arrayListOf(), offset)
                        }
                    }

                    override fun onFail(error: String?) {
                        if (isFirstLoad) {
                            commonDocument = null
                        } else {
                            view?.getCommonDocumentSuccess(arrayListOf(), offset)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // This shares callServiceCount with getDocumentInProject, which is why the
                        // check is for 2 and not for 1.
                        if (isFirstLoad) {
                            callServiceCount += 1
                            if (callServiceCount == 2) {
                                view?.setShimmerLoading(false)
                                view?.getDocumentDone()
                            }
                        }
                    }
                }
            )

        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * Saves metadata for the first uploaded file only; the caller has already checked that data is
     * not empty. The file's ID is used as both bucketName and fileID, and the project ID as both
     * the object type and object ID. createdBy takes the cached user's full name, while modifiedBy
     * takes the user's ID.
     */
    private fun uploadCommonDocument(data: List<DataUploadFileEntity?>, projectID: Int) {
        try {
            val cacheUser = MISACommon.getCacheUser()
            val item = data[0]
            model?.async(this, apiService.saveListFileCommon(
                SaveListFileParamCommonDoc(
                    arrayListOf(
                        SaveFileObject(
                            bucketName = item?.fileID,
                            fileName = item?.fileName,
                            fileType = item?.fileType,
                            fileSize = item?.fileSize,
                            dbObjectTypeID = projectID,
                            attachmentType = 1,
                            createdBy = cacheUser.fullName,
                            state = 1,
                            dbObjectID = projectID,
                            modifiedBy = cacheUser.userID,
                            applicationID = 2,
                            publibUrl = item?.applicationCode,
                            lastView = item?.lastDownloadDate,
                            uploaderName = item?.uploader,
                            lastUpload = item?.uploadDate,
                            fileID = item?.fileID,
                            isDeleted = 0,
                        )
                    ),
                    3
                )
            ), object : ICallbackResponse<ArrayList<SaveFileObject>> {
                override fun onSuccess(response: ArrayList<SaveFileObject>?) {
                    // An empty or null list means nothing was saved, so only a non-empty response
                    // counts as a successful upload.
                    if (response.isNullOrEmpty()) {
                        view?.uploadDocumentDone(false)
                    } else {
                        view?.uploadDocumentDone(true)
                    }
                }

                override fun onFail(error: String?) {
                    view?.uploadDocumentDone(false)
                }

                // This dialog replaces the one the upload step left open because isSaving was set,
                // and onFinish closes it.
                override fun onStart() {
                    super.onStart()
                    view?.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}
