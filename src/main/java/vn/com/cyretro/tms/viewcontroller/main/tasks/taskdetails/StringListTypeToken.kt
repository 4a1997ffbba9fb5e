package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.reflect.TypeToken

/**
 * Holds the generic type ArrayList<String> so that Gson can deserialize lists of strings.
 */
internal class StringListTypeToken : TypeToken<ArrayList<String>>()
