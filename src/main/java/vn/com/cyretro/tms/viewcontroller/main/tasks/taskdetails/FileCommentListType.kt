/*
 * Gson TypeToken that keeps the generic ArrayList<FileComment> type for deserializing lists.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.com.cyretro.tms.entity.files.FileComment

class FileCommentListType : TypeToken<ArrayList<FileComment>>()
