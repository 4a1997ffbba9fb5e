/*
 * Gson type token that keeps ArrayList<CustomFieldItemInList>'s element type despite erasure.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.addtask

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class MutiSelectItemListDataTypeToken : TypeToken<ArrayList<CustomFieldItemInList>>() {


}
