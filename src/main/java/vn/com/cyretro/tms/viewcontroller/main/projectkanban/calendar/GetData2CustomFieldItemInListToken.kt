/*
 * Gson type token capturing ArrayList<CustomFieldItemInList>, so a JSON list deserializes with
 * typed elements.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.calendar

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class GetData2CustomFieldItemInListToken : TypeToken<ArrayList<CustomFieldItemInList>>()
