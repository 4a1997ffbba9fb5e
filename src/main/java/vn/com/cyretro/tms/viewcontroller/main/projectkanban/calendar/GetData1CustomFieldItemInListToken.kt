/*
 * Gson type token that keeps the ArrayList<CustomFieldItemInList> element type for generic list
 * deserialization.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class GetData1CustomFieldItemInListToken : TypeToken<ArrayList<CustomFieldItemInList>>()
