/*
 * Keeps the ArrayList<PeopleInvolvedParams> type past erasure for Gson list deserialization.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class TaskDetailPeopleInvolvedParamsListType : TypeToken<ArrayList<PeopleInvolvedParams>>()
