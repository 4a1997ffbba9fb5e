/*
 * Shows or hides the image view it was given, depending on how each Glide load ends.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.kanban

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Hides the card's cover image when it cannot be loaded, so a broken picture leaves no gap.
 */
class GlideImageListener(private val imageView: View) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        imageView.visibility = View.GONE
        // Returning false lets Glide go on with its usual failure handling.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // The view is shown again because an earlier failed load may have hidden it. Returning
        // false lets Glide set the image.
        imageView.visibility = View.VISIBLE
        return false
    }
}
