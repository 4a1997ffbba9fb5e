/*
 * Captures the generic type ArrayList<String?> so Gson can deserialize JSON lists.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.remindtask

import com.google.gson.reflect.TypeToken

internal class ExpiresRemindListTypeToken : TypeToken<ArrayList<String?>>()
