/*
 * Gson type token that keeps the ArrayList<CustomFieldItemInList> element type, so a JSON array
 * deserializes into those items.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters

import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class CustomFieldItemInListType:TypeToken<ArrayList<CustomFieldItemInList>>() {

}
