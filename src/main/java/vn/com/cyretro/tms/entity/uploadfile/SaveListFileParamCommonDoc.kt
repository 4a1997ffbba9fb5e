package vn.com.cyretro.tms.entity.uploadfile

/**
 * Body of saveListFileCommon: shared documents of a project.
 */
data class SaveListFileParamCommonDoc(
    var listSaveFiles: ArrayList<SaveFileObject?>? = null,
    var projectID: Int? = null,
)
