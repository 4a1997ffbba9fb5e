/*
 * Keeps the full generic list type, so Gson can parse lists of CustomFieldItemInList.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list

import com.google.gson.reflect.TypeToken
import vn.com.cyretro.tms.entity.tasks.CustomFieldItemInList

class CustomFieldItemListTypeToken : TypeToken<ArrayList<CustomFieldItemInList>>()
