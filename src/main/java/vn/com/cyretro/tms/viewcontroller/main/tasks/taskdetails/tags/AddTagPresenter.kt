/*
 * Drives a tag picker for one task. It loads every tag from the server, merges them with the tags
 * stored as JSON on the task, and splits the result into selected and unselected lists that the
 * view redraws after each change. Selecting, unselecting, searching and creating a tag all work on
 * these shared lists. For a task that is not a draft, each selection change also writes the whole
 * selection back into the task and sends it to the server. The merge reads the task's stored tags,
 * so taskDetail needs to be set before getAllTag returns.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable

import de.greenrobot.event.EventBus

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.BasePresenter
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.UpdateTagParams
import vn.com.cyretro.tms.entity.tasks.TagResponse
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagResponse
import vn.com.cyretro.tms.eventbus.ReloadTaskEvent
import vn.com.cyretro.tms.eventbus.TaskDetailUpdateEvent
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse

class AddTagPresenter(view: IAddTagView, compositeDisposable: CompositeDisposable) : BasePresenter<IAddTagView, AddTagModel>(view, compositeDisposable), IAddTagPresenter {
    var taskDetail: TaskDetailEntity? = null
    /**
     * selectedTags and unSelectTags are the two lists the view shows. A search narrows them to
     * matching tags, while tags keeps the full set.
     */
    var selectedTags: ArrayList<TaskTagEntity> = arrayListOf()
    var unSelectTags: ArrayList<TaskTagEntity> = arrayListOf()
    var tags: ArrayList<TaskTagEntity> = arrayListOf()
    /**
     * Reused buffer that holds at most one tag, the one just selected or created. It is sent as
     * JSON with each update.
     */
    var updateTag = arrayListOf<TaskTagEntity>()
    /**
     * Set to selectedTags.size after every select, unselect, load and failed save. A non-empty
     * search does not update it.
     */
    var tagSelectedCount: Int = 0

    /**
     * Server updates are sent only when this is exactly false; null is treated like a draft.
     */
    var isDraftTask: Boolean? = false

    override fun createModel(): AddTagModel {
        return AddTagModel()
    }

    override fun getAllTag() {
        try {
            // Requests one page of up to 1000 tags with an empty filter. Exceptions thrown while
            // building the call go to MISACommon.handleException and never reach the view.
            model?.async(this, apiService.getAllTag(BaseParams(pageSize = 1000, filter = "", pageIndex = 1)), object : ICallbackResponse<TaskTagResponse> {
                override fun onStart() {
                    view.setVisibleShimmer(true)
                }

                override fun onSuccess(response: TaskTagResponse?) {
                    // A null pageData leaves tags as they are and only splits them again by their
                    // flags.
                    initTags(response?.pageData)
                    view.changeTagSuccess(true, null)
                }

                override fun onFinish() {
                    view.setVisibleShimmer(false)
                }

                override fun onFail(data: String?) {
                    view.getTagFail()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.getTagFail()
                }
            })
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun selectTag(item: TaskTagEntity?) {
        item?.let {
            // Taps are ignored until tags have loaded. The item is passed to updateTag so the
            // server receives it as the changed tag.
            if (tags.isNotEmpty()) {
                selectedTags.add(it)
                unSelectTags.remove(it)
                item.isSelected = true
                taskDetail?.let {
                    if (isDraftTask == false) {
                        updateTag(item)
                    }
                }
                tagSelectedCount = selectedTags.size
                view.changeTagSuccess(true, item)
            }
        }
    }

    override fun UnSelectTag(item: TaskTagEntity?) {
        item?.let {
            if (tags.isNotEmpty()) {
                selectedTags.remove(it)
                unSelectTags.add(it)
                item.isSelected = false
                taskDetail?.let {
                    if (isDraftTask == false) {
                        // No tag is passed, so the request carries an empty change list along with
                        // the reduced selection.
                        updateTag()
                    }
                }
                tagSelectedCount = selectedTags.size
                view.changeTagSuccess(false, item)
            }
        }
    }

    override fun onSearch(data: String) {
        if (MISACommon.isNullOrEmpty(data)) {
            initTags(null)
        } else {
            // Both lists are rebuilt only from tags and keep each tag's isSelected flag. Clearing
            // the search therefore brings back the full split without losing choices. A tag
            // matches when its name, passed through stripAcents and lowercased, contains the query
            // treated the same way.
            unSelectTags.clear()
            selectedTags.clear()
            // Falls back to the raw query when stripAcents returns null.
            val lowerData: String = (MISACommon.stripAcents(data) ?: data).toLowerCase()
            tags.forEach {
                val value: String? = MISACommon.stripAcents(it?.tagName)
                if (value?.toLowerCase()?.contains(lowerData) == true) {
                    if (it?.isSelected == true) {
                        selectedTags.add(it)
                    } else {
                        unSelectTags.add(it)
                    }
                }
            }
        }

        view.changeTagSuccess(true, null)
    }

    private fun initTags(tagsResponse: ArrayList<TaskTagEntity>?) {
        unSelectTags.clear()
        selectedTags.clear()
        var list = try {
            // A missing or malformed tags JSON on the task gives null, so only the server tags are
            // used.
            Gson().fromJson<ArrayList<TaskTagEntity>>(taskDetail?.tags, object : TypeToken<ArrayList<TaskTagEntity>>() {}.type)
        } catch (e: Exception) {
            null
        }
        tagsResponse?.let {
            // Example: the server returns A, B and C, and the task holds B and D. The result is A,
            // the task's B, C and an appended D. B and D are selected, A and C are not, and the
            // count is 2.
            tags.clear()
            tags.addAll(it)
            tags.forEach {
                it?.let {
                    it.isSelected = false
                }
            }
            list?.forEach { newItem ->
                newItem?.let {
                    newItem.isSelected = true
                }
                // Replace the matching tag from the task, or append it when it is not in the list
                var isExist = false
                for (i in 0..tags.size - 1) {
                    if (tags[i]?.tagID == newItem?.tagID) {
                        tags[i] = newItem
                        isExist = true
                        break
                    }
                }
                if (!isExist) {
                    tags.add(newItem)
                }
            }
        }

        // Runs even when tagsResponse is null, splitting the current tags by their flags.
        tags.forEach {
            if (it?.isSelected == true) selectedTags.add(it) else unSelectTags.add(it)
        }
        tagSelectedCount = selectedTags.size
    }

    override fun saveTag(newTag: TaskTagEntity) {
        model?.async(this, apiService.saveTag(newTag), object : ICallbackResponse<TaskTagEntity> {
            override fun onSuccess(data: TaskTagEntity?) {
                // The new tag takes its ID from the server and state 0. For a non-draft task it is
                // then sent as the changed tag.
                newTag.tagID = data?.tagID
                newTag.state = 0
                taskDetail?.let {
                    if (isDraftTask == false) {
                        updateTag(newTag)
                    }
                }
            }

            // The tag was not stored: the one already shown as selected is taken back off the
            // screen and the task. Its placeholder ID goes first, as a stored tag may carry it.
            override fun onFail(data: String?) {
                tags.remove(newTag)
                selectedTags.remove(newTag)
                tagSelectedCount = selectedTags.size
                newTag.tagID = null
                view.changeTagSuccess(false, newTag)
                view.showToastError(mContext.getString(R.string.ServiceError))
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                onFail(e.message)
            }
        })
    }

    fun updateTag(newTag: TaskTagEntity? = null) {
        // Joins selectedTags with any tag flagged selected, which brings back selected tags hidden
        // by a search. distinct() drops repeats by equals. Tag IDs 5 and 9 become "5;9".
        val allSelected = ArrayList((selectedTags + tags.filter { it?.isSelected == true }).distinct())
        val tagIDs = allSelected.map { it?.tagID }.joinToString(";")
        // The task fields change before the request, so they hold the new selection even if the
        // request fails; the user is then told that it was not saved.
        taskDetail?.tags = Gson().toJson(allSelected)
        taskDetail?.tagIDs = tagIDs
        updateTag.clear()
        newTag?.let {
            updateTag.add(it)
        }
        // When there is no task, the task ID falls back to 0 and the tag fields fall back to empty
        // strings.
        model?.async(this, apiService.updateTag(UpdateTagParams(taskDetail?.tagIDs ?: "", taskDetail?.tags
                ?: "",
                Gson().toJson(updateTag), taskDetail?.taskID ?: 0)),
                object : ICallbackResponse<TagResponse> {
                    override fun onSuccess(data: TagResponse?) {
                        // Other screens are told to refresh only when the server sets isReload;
                        // otherwise nothing is posted.
                        if (data?.isReload == true) {
                            EventBus.getDefault().post(ReloadTaskEvent())
                            EventBus.getDefault().post(TaskDetailUpdateEvent())
                        }
                    }

                    override fun onFail(data: String?) {
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view.showToastError(mContext.getString(R.string.ServiceError))
                    }
                })
    }

}
