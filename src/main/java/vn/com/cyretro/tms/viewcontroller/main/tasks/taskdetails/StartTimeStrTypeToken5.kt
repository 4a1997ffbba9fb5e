/*
 * Captures the generic type ArrayList<String> for Gson, which erasure would hide.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.reflect.TypeToken

class StartTimeStrTypeToken5 : TypeToken<ArrayList<String>>() {
}
