/*
 * Shows up to three reaction icons for a news-feed post, ranked by how often each reaction type
 * occurs. Every constructor calls initView, which inflates the layout and binds the text and image
 * views. setData then recounts the four CountObject entries in listCount, sorts them by count, and
 * decides how many icons to show. setImage turns a reaction type into its drawable. Exceptions in
 * either step go to MISACommon.handleException instead of propagating.
 */
package vn.com.cyretro.tms.customview.reaction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.tasks.EReactionType
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity

class ReactionNewsFeedView : LinearLayout {

    lateinit var tvCount: TextView
    lateinit var ivAction1: AppCompatImageView
    lateinit var ivAction2: AppCompatImageView
    lateinit var ivAction3: AppCompatImageView

    var likeCount: CountObject = CountObject(EReactionType.LIKE.value, 0)
    var loveCount: CountObject = CountObject(EReactionType.LOVE.value, 0)
    var hahaCount: CountObject = CountObject(EReactionType.HAHA.value, 0)
    var wowCount: CountObject = CountObject(EReactionType.WOW.value, 0)
    /**
     * The list holds the same objects as the four fields. Resetting or incrementing a field
     * therefore updates its list entry. Sorting reorders only the list, and that order carries
     * over to the next setData call.
     */
    val listCount = arrayListOf(likeCount, loveCount, hahaCount, wowCount)

    constructor(context: Context) : super(context) {
        initView(null)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(attrs)
    }

    /**
     * Inflating with attach set to true adds the layout to this view and returns it, so the
     * lookups below search this view's children.
     */
    private fun initView(attrs: AttributeSet?) {
        try {
            val view =
                LayoutInflater.from(context).inflate(R.layout.view_reaction_news_feed, this, true)
            tvCount = view.findViewById(R.id.tvCount)
            ivAction1 = view.findViewById(R.id.ivAction1)
            ivAction2 = view.findViewById(R.id.ivAction2)
            ivAction3 = view.findViewById(R.id.ivAction3)
        } catch (e: Exception){
            MISACommon.handleException(e)
        }

    }

    /**
     * A type outside the four known values leaves the image as it was.
     */
    private fun setImage(imageView: AppCompatImageView, type: Int) {
        if (type == EReactionType.LIKE.value)
            imageView.setImageResource(R.drawable.ic_like_reaction)
        else if (type == EReactionType.LOVE.value)
            imageView.setImageResource(R.drawable.ic_love)
        else if (type == EReactionType.HAHA.value)
            imageView.setImageResource(R.drawable.ic_haha)
        else if (type == EReactionType.WOW.value)
            imageView.setImageResource(R.drawable.ic_wow)
    }

    /**
     * Counts are zeroed first so repeated calls don't add up. Entries with a null or unmatched
     * reactionType are not counted.
     */
    fun setData(listLike: ArrayList<PostLikeEntity>) {
        try {
            likeCount.count = 0
            loveCount.count = 0
            hahaCount.count = 0
            wowCount.count = 0
            listLike.forEach {
                if (it.reactionType != null) {
                    when (it.reactionType) {
                        EReactionType.LIKE.value -> {
                            likeCount.count += 1
                        }
                        EReactionType.LOVE.value -> {
                            loveCount.count += 1
                        }
                        EReactionType.HAHA.value -> {
                            hahaCount.count += 1
                        }
                        EReactionType.WOW.value -> {
                            wowCount.count += 1
                        }
                    }
                }
            }
            // A descending sort puts the most frequent type at index 0. Example: two LOVE and one
            // LIKE give [LOVE 2, LIKE 1, HAHA 0, WOW 0].
            if (listCount.size > 1) listCount.sortByDescending { reaction -> reaction.count }
            // The list is sorted, so a nonzero count at index 2 implies indices 0 and 1 are
            // nonzero too. In the example above, index 2 is 0 and index 1 is 1, so the next branch
            // shows LOVE in ivAction1 and LIKE in ivAction2.
            if (listCount[2].count > 0) {
                ivAction3.visibility = View.VISIBLE
                setImage(ivAction3, listCount[2].type)
                ivAction2.visibility = View.VISIBLE
                setImage(ivAction2, listCount[1].type)
                ivAction1.visibility = View.VISIBLE
                setImage(ivAction1, listCount[0].type)
            } else if (listCount[1].count > 0) {
                ivAction3.visibility = View.GONE
                ivAction2.visibility = View.VISIBLE
                setImage(ivAction2, listCount[1].type)
                ivAction1.visibility = View.VISIBLE
                setImage(ivAction1, listCount[0].type)
            } else {
                ivAction3.visibility = View.GONE
                ivAction2.visibility = View.GONE
                ivAction1.visibility = View.VISIBLE
                setImage(ivAction1, listCount[0].type)
            }
        }catch (e: Exception){
            MISACommon.handleException(e)
        }

    }

    /**
     * type holds an EReactionType value, and count is changed in place by setData.
     */
    data class CountObject(
        var type: Int,
        var count: Int,
        var icon: Int? = null
    )
}
