package vn.com.cyretro.tms.viewcontroller.viewimagefulls.mediaviewer

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

/**
 * Class dùng để xem chi tiết các link video
 */
class VideoViewer : FrameLayout, Player.Listener {
    constructor(context: Context) : super(context) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initUI()
    }

    /**
     * View hiển thị video
     */
    private val playerView: PlayerView by lazy { findViewById(R.id.playerView) }

    /**
     * Dùng để hiển thị trạng thái đang load
     */
    private val bufferingView: View by lazy { findViewById(R.id.bufferingView) }

    /**
     * Dùng để phát video
     */
    private var exoPlayer: ExoPlayer? = null
    private var videoUrl: String = ""

    private var prepareVideoUrl: String? = null
    private var preparePlaybackPositionMs: Long? = null

    /*
    *  Khởi tạo view
    * */
    @SuppressLint("UnsafeOptInUsageError")
    private fun initUI() {
        // Inflating must come first, because the lazy playerView lookup below runs on first access
        // and would find nothing before the layout is added.
        inflate(context, R.layout.video_viewer, this)

        /**
         * xử lý click nút bật tắt âm thanh
         */
        val volumeIcon = playerView.findViewById<ImageView>(R.id.ivVolume)
        volumeIcon.setOnClickListener {
            try {
                exoPlayer?.apply {
                    // Any volume above zero mutes; mute restores full volume 1.0.
                    this.volume = if (this.volume > 0.0f) 0.0f else 1.0f
                }
                // The icon follows the volume after the toggle; with no player it counts as 0 and
                // shows the muted icon.
                volumeIcon.setImageResource(
                    if ((exoPlayer?.volume ?: 0.0f) > 0.0f)
                        R.drawable.ic_volume
                    else R.drawable.ic_volume_off
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Được gọi khi view được gắn vào window
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // Any player left from an earlier attach is released before a new one replaces it.
            exoPlayer?.release()
            exoPlayer = ExoPlayer.Builder(context).build()
            exoPlayer?.addListener(this)
            // Attaching never starts playback by itself; play() has to be called.
            exoPlayer?.playWhenReady = false
            playerView.player = exoPlayer
            /*
            * Nạp lại video đã được đặt trước khi có player
            */
            val preparePlaybackPositionMs = this.preparePlaybackPositionMs
            val prepareVideoUrl = this.prepareVideoUrl
            if (prepareVideoUrl != null) {
                // The pending URL is cleared so it is loaded only once, by the first attach after
                // it was set.
                this.prepareVideoUrl = null
                exoPlayer?.setMediaItem(MediaItem.fromUri(Uri.parse(prepareVideoUrl)))
                exoPlayer?.prepare()
                if (preparePlaybackPositionMs != null) {
                    exoPlayer?.seekTo(preparePlaybackPositionMs)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Được gọi khi view bị gỡ khỏi window
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            exoPlayer?.pause()
            // The current video and position are queued so the next attach reloads them.
            exoPlayer?.let {
                if (videoUrl.isNotEmpty()) {
                    prepareVideoUrl = videoUrl
                    preparePlaybackPositionMs = it.currentPosition
                }
            }
            // Releasing frees the player's decoders; setting it to null makes setVideoUrl queue
            // the URL until the next attach.
            exoPlayer?.release()
            exoPlayer = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Chọn kiểu co giãn video theo hướng của view
     */
    @SuppressLint("UnsafeOptInUsageError")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        /*
        * Check nếu customView nằm ngang
        * */
        if (width > height) {
            // When the view is wider than tall, the video fills the height; square or portrait
            // views fill the width.
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        } else {
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Only BUFFERING and READY change the loading view; IDLE and ENDED leave it as it is.
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                bufferingView.visibility = View.VISIBLE
            }

            Player.STATE_READY -> {
                bufferingView.visibility = View.GONE
            }
        }
    }

    /**
     * Được gọi khi có lỗi xảy ra
     */
    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super.onPlayerErrorChanged(error)
        /*
        * Hiển thị toast thông báo người dùng không xem được video này
        * */
        error?.let {
            // This range check relies on the decoder error codes lying between these two
            // constants; other errors, such as network errors, show no toast.
            if (error.errorCode >= PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
                && error.errorCode <= PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED
            ) {
                MISACommon.showToastError(
                    context,
                    context.getString(R.string.can_not_preview_this_video)
                )
            }
        }
    }

    /*
    * Dùng để khôi phục các trạng thái đã lưu
    * */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is PlayerSavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        // The saved position is applied directly when a player exists; otherwise setVideoUrl
        // queues the URL together with the saved position.
        super.onRestoreInstanceState(state.superState)
        setVideoUrl(state.videoUrl, state.playbackPositionMs)
        exoPlayer?.seekTo(state.playbackPositionMs)
    }

    /**
     * Dùng để lưu các trạng thái cần thiết
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // State is saved only while a player exists; otherwise only the parent state is kept.
        exoPlayer?.let {
            return PlayerSavedState(superState, videoUrl, it.currentPosition)
        }
        return superState
    }

    /**
     * Dùng để tự động play video
     */
    fun play() {
        try {
            // With no player, this call does nothing.
            exoPlayer?.playWhenReady = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Dùng để tự động pause video
     */
    fun pause() {
        try {
            exoPlayer?.playWhenReady = false
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Dùng để load video từ url
     */
    fun setVideoUrl(url: String, playbackPositionMs: Long = 0) {
        videoUrl = url
        val exoPlayer = exoPlayer
        if (exoPlayer != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
            exoPlayer.prepare()
            exoPlayer.seekTo(playbackPositionMs)
        } else {
            prepareVideoUrl = url
            preparePlaybackPositionMs = playbackPositionMs
        }
    }

    /*
    Class dùng để lưu trạng thái của player
     */
    class PlayerSavedState : BaseSavedState {
        var videoUrl = ""
        var playbackPositionMs: Long = 0

        constructor(superState: Parcelable?, videoUrl: String, playbackPositionMs: Long) : super(
            superState
        ) {
            this.videoUrl = videoUrl
            this.playbackPositionMs = playbackPositionMs
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // The Parcel constructor below must read fields in this same order, string then long.
            out.writeString(videoUrl)
            out.writeLong(playbackPositionMs)
        }

        private constructor(source: Parcel) : super(source) {
            // A null string read from the parcel becomes an empty URL.
            videoUrl = source.readString() ?: ""
            playbackPositionMs = source.readLong()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PlayerSavedState?> =
                object : Parcelable.Creator<PlayerSavedState?> {
                    override fun createFromParcel(source: Parcel): PlayerSavedState {
                        return PlayerSavedState(source)
                    }

                    override fun newArray(size: Int): Array<PlayerSavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
