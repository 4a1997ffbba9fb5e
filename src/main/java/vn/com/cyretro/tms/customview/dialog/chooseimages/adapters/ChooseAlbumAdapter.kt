/*
 * Shows each album as a list row in a RecyclerView, supplying the row layout and view holder to
 * ExtRecyclerViewAdapter. On each bind the holder shows the album's first image as a rounded
 * thumbnail, its name, its image count and a selected mark. A tap on the row passes the bound
 * album and its position to consumer, which leaves it to the caller to react.
 */
package vn.com.cyretro.tms.customview.dialog.chooseimages.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlinx.android.synthetic.main.item_choose_album.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.files.AlbumModel

/**
 * consumer receives the tapped album together with the adapter position it was bound at.
 */
class ChooseAlbumAdapter(context: Context, items: ArrayList<AlbumModel>?, val consumer: (AlbumModel, Int) -> Unit) :
    ExtRecyclerViewAdapter<AlbumModel, ChooseAlbumAdapter.ViewHolder>(context, items) {
    override fun getLayoutContentId(): Int = R.layout.item_choose_album

    override fun onBindContentViewHolder(holder: ViewHolder, data: AlbumModel?, position: Int) {
        holder.bindData(context, data, context.resources.getDimensionPixelSize(R.dimen.album_image_size))
        // The listener is replaced on every bind because holders are recycled, so the captured
        // data and position always belong to the row's current album; a null album makes the tap
        // do nothing.
        holder.itemView.setOnClickListener {
            data?.apply {
                consumer(this, position)
            }
        }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(context: Context, data: AlbumModel?, sizeImage: Int) {
            itemView.apply {
                // The thumbnail comes from the first image's file; CenterInside runs before
                // RoundedCorners, so the corners are rounded on the already scaled bitmap.
                Glide.with(context)
                    .load(data?.images?.firstOrNull()?.file)
                    .transform(
                        *arrayOf<Transformation<Bitmap>>(
                            CenterInside(),
                            RoundedCorners(
                                context.resources
                                    .getDimensionPixelSize(R.dimen.radius_medium)
                            )
                        )
                    )
                    .into(ivImage)

                tvAlbumName.text = data?.name
                tvQuantity.text = (data?.images?.size).toString()
                // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected
                // rows keep the same layout.
                ivSelected.visibility = if (data?.isSelected == true) View.VISIBLE else View.INVISIBLE
            }
        }
    }


}
