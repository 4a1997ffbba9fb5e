/*
 * Gson type token for reading a nullable list of nullable CustomFieldItemInList entries.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class GetDataCustomFieldTypeToken : TypeToken<ArrayList<CustomFieldItemInList?>?>()
