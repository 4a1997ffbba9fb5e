/*
 * Gson type token keeping the ArrayList<CustomFieldItemInList> element type when parsing JSON.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.drafttask

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class CustomFieldItemListDataToken : TypeToken<ArrayList<CustomFieldItemInList>>()
