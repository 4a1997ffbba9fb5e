package vn.com.cyretro.tms.entity.uploadfile

/**
 * Body of saveListFileCommon: shared documents of a project. entityType is the kind of owner the
 * files belong to (3, a project, as SaveFileObject.entityType); each file names the project.
 */
data class SaveListFileParamCommonDoc(
    var listSaveFiles: ArrayList<SaveFileObject?>? = null,
    var entityType: Int? = null,
)
