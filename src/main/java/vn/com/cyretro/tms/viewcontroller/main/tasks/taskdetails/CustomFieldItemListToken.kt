/*
 * Subclassing TypeToken keeps the ArrayList<CustomFieldItemInList> element type visible to Gson at
 * runtime.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class CustomFieldItemListToken : TypeToken<ArrayList<CustomFieldItemInList>>()
