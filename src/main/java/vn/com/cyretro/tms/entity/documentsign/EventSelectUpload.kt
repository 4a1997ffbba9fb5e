/*
 * Mutable holder of two nullable strings and a flag.
 */
package vn.com.cyretro.tms.entity.documentsign

import androidx.annotation.Keep

@Keep
class EventSelectUpload {
    var fileCloneList: String? = null
    var fileCloneSelectedList: String? = null
    /**
     * Starts false rather than null, though null can still be assigned.
     */
    var isFromUpload: Boolean? = false
}
