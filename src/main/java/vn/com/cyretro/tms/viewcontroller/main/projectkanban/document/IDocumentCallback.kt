package vn.com.cyretro.tms.viewcontroller.main.projectkanban.document

import java.util.ArrayList

import vn.com.cyretro.tms.entity.files.FileModel

/**
 * Lets a document list tab hand its events to the screen that hosts the tabs.
 */
interface IDocumentCallback {
    /**
     * Pull to refresh: the host reloads every tab.
     */
    fun refresh()

    /**
     * A document was tapped; listItem holds the documents shown beside it.
     */
    fun select(item: FileModel, listItem: ArrayList<FileModel>?)

    /**
     * A search gave itemCount documents on the tab of typeScreen.
     */
    fun search(typeScreen: EDocumentScreenType, itemCount: Int)
}
