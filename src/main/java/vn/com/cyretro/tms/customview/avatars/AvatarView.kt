package vn.com.cyretro.tms.customview.avatars

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.image.CircleImageView
import vn.com.cyretro.tms.utils.AppPreferences

/**
 * A person's round avatar: the initials of the name on a coloured circle (tvTextAvatar), covered
 * by the person's picture (ivImageAvatar) once it has loaded, with an optional small badge in the
 * bottom corner (setImageCheck). The setters return the view so calls can be chained.
 */
class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val tvTextAvatar: TextView = TextView(context)
    val ivImageAvatar: CircleImageView = CircleImageView(context)
    private val ivCheck: AppCompatImageView = AppCompatImageView(context)
    private val circle = GradientDrawable()
    private var customTextSize = false
    /** The picture asked for last; a late answer for an older one is ignored. */
    private var currentUrl: String? = null

    init {
        circle.shape = GradientDrawable.OVAL
        circle.setColor(Color.GRAY)
        tvTextAvatar.background = circle
        tvTextAvatar.gravity = Gravity.CENTER
        tvTextAvatar.setTextColor(Color.WHITE)
        tvTextAvatar.typeface = Typeface.DEFAULT_BOLD
        tvTextAvatar.maxLines = 1
        tvTextAvatar.includeFontPadding = false
        addView(tvTextAvatar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        ivImageAvatar.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
        ivImageAvatar.visibility = View.GONE
        addView(ivImageAvatar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        ivCheck.visibility = View.GONE
        addView(ivCheck, LayoutParams(0, 0, Gravity.BOTTOM or Gravity.END))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val side = Math.min(w, h)
        if (!customTextSize && side > 0) {
            tvTextAvatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, side * 0.38f)
        }
        val badge = Math.round(side * 0.4f)
        ivCheck.layoutParams = LayoutParams(badge, badge, Gravity.BOTTOM or Gravity.END)
    }

    /** Shows the initials of name (first letters of the first and last words) on color. */
    fun setTextAvatar(name: String?, color: Int): AvatarView {
        tvTextAvatar.text = getInitials(name)
        circle.setColor(color)
        tvTextAvatar.background = circle
        tvTextAvatar.visibility = View.VISIBLE
        return this
    }

    /** As setTextAvatar with a colour written like "#1E88E5"; a bad or empty one gets a colour of its own. */
    fun setTextAvatar(name: String?, color: String?): AvatarView {
        return setTextAvatar(name, MISACommon.parseColor(color))
    }

    /**
     * As setTextAvatar(name, color); with isGetInitials false the text is shown as given instead
     * of its initials (e.g. "+3").
     */
    fun setTextAvatar(text: String?, color: Int, isGetInitials: Boolean): AvatarView {
        setTextAvatar(text, color)
        if (!isGetInitials) tvTextAvatar.text = text ?: ""
        return this
    }

    fun setTextAvatar(text: String?, color: String?, isGetInitials: Boolean): AvatarView {
        return setTextAvatar(text, MISACommon.parseColor(color), isGetInitials)
    }

    /** Back to a blank avatar: no picture, badge, text or tag, for a row that is used again. */
    fun resetState(): AvatarView {
        tag = null
        clearPicture()
        setImageCheck(null)
        tvTextAvatar.text = ""
        tvTextAvatar.visibility = View.VISIBLE
        return this
    }

    private fun getInitials(name: String?): String {
        val words = name?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() } ?: return ""
        return when {
            words.isEmpty() -> ""
            words.size == 1 -> words[0].take(2)
            else -> "${words.first().first()}${words.last().first()}"
        }.uppercase()
    }

    /** The initials' text size, from a dimension resource. */
    fun setTextSizeTextAvatar(dimenRes: Int): AvatarView {
        customTextSize = true
        tvTextAvatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimenRes))
        return this
    }

    /** Loads the picture of the user with this id; the initials stay until it arrives. */
    fun setAvatarFromId(userID: String?): AvatarView {
        if (userID.isNullOrEmpty()) {
            clearPicture()
            return this
        }
        return setAvatarFromUrl(MISACommon.getLinkAvatar(userID, AppPreferences.getCacheUser()))
    }

    /** Loads a picture from url (sent with the session); the initials stay until it arrives. */
    fun setAvatarFromUrl(url: String?): AvatarView {
        clearPicture()
        if (url.isNullOrEmpty()) return this
        currentUrl = url
        ivImageAvatar.visibility = View.INVISIBLE
        try {
            val glideUrl = GlideUrl(
                url,
                LazyHeaders.Builder().addHeader("x-sessionid", AppPreferences.getStringDecrypt("COOKIE")).build()
            )
            Glide.with(context).load(glideUrl).circleCrop()
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
                    ): Boolean {
                        if (currentUrl == url) ivImageAvatar.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable, model: Any, target: Target<Drawable>?,
                        dataSource: DataSource, isFirstResource: Boolean
                    ): Boolean {
                        if (currentUrl == url) ivImageAvatar.visibility = View.VISIBLE
                        return false
                    }
                })
                .into(ivImageAvatar)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        return this
    }

    private fun clearPicture() {
        currentUrl = null
        try {
            Glide.with(context).clear(ivImageAvatar)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
        ivImageAvatar.setImageDrawable(null)
        ivImageAvatar.visibility = View.GONE
    }

    /** Shows an image (e.g. an icon) instead of the initials. */
    fun setImageResource(resId: Int) {
        clearPicture()
        ivImageAvatar.setImageResource(resId)
        ivImageAvatar.visibility = View.VISIBLE
        tvTextAvatar.visibility = View.INVISIBLE
    }

    /** Shows a drawable instead of the initials; null brings the initials back. */
    fun setImageDrawable(drawable: Drawable?) {
        clearPicture()
        ivImageAvatar.setImageDrawable(drawable)
        ivImageAvatar.visibility = if (drawable == null) View.GONE else View.VISIBLE
        tvTextAvatar.visibility = if (drawable == null) View.VISIBLE else View.INVISIBLE
    }

    /** A small badge in the bottom corner, e.g. approved or rejected; null hides it. */
    fun setImageCheck(resId: Int?): AvatarView {
        if (resId == null) {
            ivCheck.setImageDrawable(null)
            ivCheck.visibility = View.GONE
        } else {
            ivCheck.setImageResource(resId)
            ivCheck.visibility = View.VISIBLE
        }
        return this
    }
}
