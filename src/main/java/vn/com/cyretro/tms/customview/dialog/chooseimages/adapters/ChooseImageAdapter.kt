/*
 * Fills a grid with files to pick from. It supplies the row layout and view holder to
 * ExtRecyclerViewAdapter, and forwards a tapped file and its position to consumer. Each bind loads
 * the file's thumbnail; for videos it also reads the duration from the file and shows it as
 * minutes and seconds. typeChooser decides how selection is drawn: a check mark in SINGLE mode, or
 * the file's order number in MULTIPLE mode. Any exception during a bind is passed to
 * MISACommon.handleException and does not propagate.
 */
package vn.com.cyretro.tms.customview.dialog.chooseimages.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaMetadataRetriever
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import java.io.FileInputStream
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.item_choose_multi_image.view.*
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.com.cyretro.tms.customview.recyclerviews.ExtRecyclerViewHolder
import vn.com.cyretro.tms.entity.files.EFileType
import vn.com.cyretro.tms.entity.files.FileModel

class ChooseImageAdapter(
    context: Context,
    items: ArrayList<FileModel>?,
    spanCount: Int,
    val consumer: (FileModel, Int) -> Unit
) :
    ExtRecyclerViewAdapter<FileModel, ChooseImageAdapter.ViewHolder>(context, items) {

    /**
     * The width of one grid cell in pixels, found by integer division: for example, a width of
     * 1080 px with spanCount 3 gives 360. A spanCount of 0 throws ArithmeticException when the
     * adapter is built.
     */
    val sizeImage: Int = context.resources.displayMetrics.widthPixels.div(spanCount)
    /**
     * This is read on every bind, so a change only shows on rows as they are rebound.
     */
    var typeChooser = EChooseImageType.MULTIPLE
    override fun getLayoutContentId(): Int = R.layout.item_choose_multi_image

    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        holder.bindData(context, data, sizeImage, typeChooser)
        holder.itemView.setOnClickListener { data?.apply { consumer(this, position) } }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {
        @SuppressLint("DefaultLocale")
        fun bindData(
            context: Context, data: FileModel?, sizeImage: Int, typeChooser: EChooseImageType
        ) {
            // If one step fails, the steps after it in this bind are skipped, so the row keeps
            // whatever those views showed before.
            try {
                itemView.apply {
                    Glide.with(context).load(data?.file).transform(CenterCrop()).into(ivContent)
                    if (data?.fileType == EFileType.VIDEO.code) {
                        // The retriever is released in the finally block even when opening or
                        // reading the file fails.
                        val mmr = MediaMetadataRetriever()
                        try {
                        // The stream is closed by use right after setDataSource has taken its
                        // descriptor.
                        FileInputStream(data.path).use { mmr.setDataSource(it.fd) }
                        val time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        // Seconds left over after the whole minutes of the duration
                        val sec = time?.toLongOrNull()?.let {
                            // Subtracts the whole minutes from the total seconds. For example,
                            // 125000 ms gives 125 − 120 = 5. A missing or non-numeric duration
                            // gives 0.
                            TimeUnit.MILLISECONDS.toSeconds(it) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(time.toLongOrNull()!!)
                            )
                        } ?: 0L
                        // Only the seconds are padded to two digits, so 125000 ms shows as "2:05"
                        // and 725000 ms as "12:05".
                        tvTimeVideo.text = String.format(
                            "%s:%s",
                            if (time!=null && time.toLongOrNull() != null) TimeUnit.MILLISECONDS.toMinutes(
                                time.toLongOrNull()!!
                            ) else null,
                            if (sec < 10) "0$sec" else sec.toString()
                        )
                        } finally {
                            mmr.release()
                        }
                        tvTimeVideo.visibility = View.VISIBLE
                    } else {
                        tvTimeVideo.visibility = View.GONE
                    }
                    // In SINGLE mode the order label is hidden and the row shows only a check icon
                    // and an overlay.
                    if (typeChooser == EChooseImageType.SINGLE) {
                        tvSelect.visibility = View.GONE
                        if (data?.isSelected == true) {
                            ivSelect.setImageResource(R.drawable.ic_check_b_16_white)
                            vSelected.visibility = View.VISIBLE
                            ivSelect.setBackgroundResource(R.drawable.bg_square_radius)
                        } else {
                            // Resource id 0 clears the check icon, leaving only the unselected
                            // background.
                            ivSelect.setImageResource(0)
                            vSelected.visibility = View.INVISIBLE
                            ivSelect.setBackgroundResource(R.drawable.ic_unselect_image)
                        }
                    } else {
                        // In MULTIPLE mode, an order number above -1 marks the file as selected; a
                        // null file or order number counts as -1.
                        if ((data?.orderNumber ?: -1) > -1) {
                            tvSelect.visibility = View.VISIBLE
                            vSelected.visibility = View.VISIBLE
                        } else {
                            tvSelect.visibility = View.INVISIBLE
                            vSelected.visibility = View.INVISIBLE
                        }
                        // The text is set even when the label is hidden, so it is current once the
                        // label becomes visible.
                        tvSelect.text = (data?.orderNumber).toString()
                    }
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

}
