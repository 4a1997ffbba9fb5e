/*
 * Groups FileModel images under a name with a selection flag; count is stored separately, not
 * derived from images.
 */
package vn.com.cyretro.tms.entity.files

import java.util.ArrayList

import vn.com.cyretro.tms.customview.recyclerviews.Model

class AlbumModel(
    var name: String? = null,
    var images: ArrayList<FileModel>? = ArrayList(),
    var count: Int = 0,
    var isSelected: Boolean = false
) : Model(){
}
