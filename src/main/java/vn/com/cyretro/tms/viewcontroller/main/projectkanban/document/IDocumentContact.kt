/*
 * Defines the contract between a document screen's presenter and its view. The view asks the
 * presenter to load, search, filter and upload documents, and the presenter reports results back
 * through the view's callbacks. Of the members declared here, only getDocuments and
 * uploadCommonDocument on the presenter and setShimmerLoading, getDocumentDone and
 * uploadDocumentDone on the view lack a default body, so implementers can skip the rest.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document

import java.util.ArrayList

import vn.com.cyretro.tms.base.IBasePresenter
import vn.com.cyretro.tms.base.IBaseView
import vn.com.cyretro.tms.entity.document.AttachmentByProjectIDTotalObj
import vn.com.cyretro.tms.entity.files.FileModel
import vn.com.cyretro.tms.entity.license.ResponseLicenseEntity
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse

interface IDocumentContact {
    interface IDocumentPresenter : IBasePresenter {
        /**
         * These filter setters default to doing nothing, so a presenter that does not keep filter
         * state needs no override.
         */
        fun setStartDateParam(startDate: String?) {}
        fun setEndDateParam(endDate: String?) {}
        fun setListMember(listMember: ArrayList<Member>?) {}
        /**
         * keySearch defaults to null, so a plain load without a search term can omit it.
         */
        fun getDocuments(projectID: Int, isShowShimmer: Boolean, keySearch: String? = null)
        fun uploadCommonDocument(item: FileModel?, projectID: Int)
        /**
         * The filter arguments default to null, so callers pass only the ones they use; offset and
         * isFirstLoad select which page is requested.
         */
        fun getCommonDocument(
            projectID: Int,
            offset: Int,
            isFirstLoad: Boolean,
            keySearch: String,
            members: ArrayList<Member>? = null,
            startDateParam: String? = null,
            endDateParam: String? = null
        ) {}

        fun getAttachmentByProjectIDTotal(projectID: Int, keySearch: String) {}

        fun getDocumentInProject(
            projectID: Int,
            offset: Int,
            isFirstLoad: Boolean,
            keySearch: String,
            members: ArrayList<Member>? = null,
            startDateParam: String? = null,
            endDateParam: String? = null
        ) {}

        /**
         * The result comes back through consumer rather than a return value, and it may be null.
         */
        fun getToken(
            param: TokenDownloadPublicMultipleParam,
            consumer: ((TokenDownloadPublicMultipleResponse?) -> Unit)
        ) {}
    }

    interface IDocumentView : IBaseView {
        fun setShimmerLoading(isVisible: Boolean)
        fun getDocumentDone()
        fun uploadDocumentDone(isSuccess:Boolean)
        /**
         * The offset is passed back with the list so the view can tell which page the items belong
         * to.
         */
        fun getCommonDocumentSuccess(response: ArrayList<FileModel>, offset: Int) {}
        fun onSuccessLicenseUpload(responseLicense: ResponseLicenseEntity) {}
        fun getAttachmentByProjectIDTotalSuccess(response: AttachmentByProjectIDTotalObj?){}
    }
}
