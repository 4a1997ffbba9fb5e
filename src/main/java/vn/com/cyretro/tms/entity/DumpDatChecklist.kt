/*
 * Provides a fixed two-item checklist list by parsing an embedded JSON literal into
 * CheckListProportionEntity objects through MISACommon.convertJsonToList. The data is not read
 * from any input, and each call to get parses the string again and returns a new list.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.reflect.TypeToken

import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.checklist.CheckListProportionEntity

class DumpDatChecklist {

    companion object {
        fun get(): java.util.ArrayList<CheckListProportionEntity> {
            // The anonymous TypeToken subclass keeps the generic element type, which erasure would
            // otherwise drop before the list is parsed.
            val itemType = object : TypeToken<java.util.ArrayList<CheckListProportionEntity>>() {}.type
            // The !! throws NullPointerException if the conversion returns null, so callers never
            // receive a null list.
            return MISACommon.convertJsonToList(
                "[{\"UserID\": \"a1015034-89ce-45db-b1e4-cca57d9eb281\", " +
                        "\"Weight\": 1, \"FullName\": \"Trần Văn An\", \"IsChecked\": true, " +
                        "\"SortOrder\": 1, \"UpdateDate\": \"2021-08-20T06:57:06.732Z\", \"ContentChecklist\": \"cv1\"}, " +
                        "{\"UserID\": \"a1015034-89ce-45db-b1e4-cca57d9eb281\", " +
                        "\"Weight\": 3, \"FullName\": \"Trần Văn An\", \"IsChecked\": true, " +
                        "\"SortOrder\": 2, \"UpdateDate\": \"2021-08-20T06:57:10.942Z\", \"ContentChecklist\": \"cv2\"}]", itemType
            )!!
        }
    }
}
