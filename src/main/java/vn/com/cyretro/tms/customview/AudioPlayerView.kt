/*
 * Plays one downloaded audio clip inline with a play/pause button, a display-only seek bar and a
 * time label. setAudioData stores a model and a start position; play() downloads the model's file,
 * gives it to a new MediaPlayer and, once prepared, seeks, starts and begins a 500 ms progress
 * ticker. All instances share one MediaPlayer in the companion object, and each view keeps the
 * player it created in ownPlayer so identity checks tell whether it is the one playing. A
 * file-level observer list lets the view that starts playing reset every other attached view's
 * button and ticker.
 */
package vn.com.cyretro.tms.customview

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

/**
 * Holds one observer per attached view; views add theirs in onAttachedToWindow and remove it in
 * onDetachedFromWindow.
 */
private val listAudioPlayerObserver = ArrayList<(Any) -> Unit>()

@SuppressLint("ClickableViewAccessibility")
class AudioPlayerView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    // Set by setAudioData and read by play(); its linkDownload picks the file and its
    // isAudioStopped flag is cleared on prepare and set on stopAll.
    private var prepareAudioData: AudioModel? = null
    // Position to seek to once the player is prepared; setAudioData defaults it to 0.
    private var preparePlaybackPositionMs: Int? = null
    // The player this view created in play(), compared by identity with the shared mediaPlayer.
    private var ownPlayer: MediaPlayer? = null
    var onCompleted: (() -> Unit)? = null
    var onStart: (() -> Unit)? = null
    var onStop: (() -> Unit)? = null
    // Only resets this view's UI and ticker; the shared player is released by the play() call in
    // the view that sent the broadcast.
    private val observer: (Any) -> Unit = {
        if (it == "stopAll") {
            prepareAudioData?.isAudioStopped = true
            playPauseButton.setImageResource(R.drawable.ic_play_audio)
            removeCallbacks(onTimeChanged)
            onStop?.invoke()
        }
    }

    private val playPauseButton: ImageView
    private val seekBar: SeekBar
    private val bufferingIndicator: ProgressBar
    private val tvTimeProgress: TextView

    // Re-posts itself, so it runs every 500 ms until a stop path calls removeCallbacks with it.
    private val onTimeChanged = object : Runnable {
        override fun run() {
            bindDurationInfo()
            postDelayed(
                    this,
                    500
            ) // Gọi lại method này sau khoảng thời gian (miliseconds,500ms = 0.5s)
        }
    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.view_audio_player, this, true)

        playPauseButton = view.findViewById(R.id.play_pause_button)
        seekBar = view.findViewById(R.id.seek_bar)
        // Consuming every touch makes the seek bar display-only, so the user cannot drag the
        // position.
        seekBar.setOnTouchListener { _, _ -> true }

        bufferingIndicator = view.findViewById(R.id.buffering_indicator)
        tvTimeProgress = view.findViewById(R.id.tv_time_progress)

        playPauseButton.setImageResource(R.drawable.ic_play_audio)
        playPauseButton.setOnClickListener {
            try {
                // If another view's player is playing, this click starts this view's audio, and
                // play() releases the other player.
                if (mediaPlayer?.isPlaying == true && mediaPlayer === ownPlayer) {
                    stop()
                } else {
                    play()
                }
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindDurationInfo() {
        try {
            // Skips the update when another view owns the shared player, so this view never shows
            // another view's position.
            mediaPlayer?.takeIf { it === ownPlayer }?.let {
                val currentPosition = it.currentPosition
                seekBar.progress = currentPosition
                tvTimeProgress.text = formatTime(
                        currentPosition
                ) + " / " + formatTime(seekBar.max)
            }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("DefaultLocale")
    private fun formatTime(miliseconds: Int): String {
        // Minutes are total minutes and seconds the remainder: 125000 ms gives 2 and 125 - 120 =
        // 5, so 02:05; hours are not split out, so 3725000 ms gives 62:05.
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(
                        miliseconds.toLong()
                ),
                TimeUnit.MILLISECONDS.toSeconds(
                        miliseconds.toLong()
                ) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(
                                miliseconds.toLong()
                        )
                ),
        )
    }

    private fun notifyStopAllAudioPlayer() {
        // Skips this view's own observer so the caller's UI is not reset.
        listAudioPlayerObserver.forEach { if (it != observer) it.invoke("stopAll") }
    }

    @SuppressLint("SetTextI18n")
    private fun onPrepared(player: MediaPlayer) {
        seekBar.max = player.duration
        tvTimeProgress.text = "00:00 / " + formatTime(player.duration)

        bufferingIndicator.visibility = INVISIBLE
        playPauseButton.visibility = VISIBLE
        playPauseButton.setImageResource(R.drawable.ic_pause_audio)
    }

    @SuppressLint("SetTextI18n")
    private fun resetMediaPlayer() {
        try {
            removeCallbacks(onTimeChanged)
            // Releases the shared player whichever view created it, so this also ends another
            // view's playback.
            release()
            seekBar.progress = 0
            tvTimeProgress.text = "00:00 / 00:00"
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun stop() {
        onStop?.invoke()
        playPauseButton.setImageResource(R.drawable.ic_play_audio)
        resetMediaPlayer()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        listAudioPlayerObserver.add(observer)
        // Restarts the ticker removed in onDetachedFromWindow if this view's player is still the
        // shared one.
        if (mediaPlayer != null && mediaPlayer === ownPlayer) post(onTimeChanged)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        try {
            // Only the observer and ticker are removed; the shared player keeps playing after the
            // view detaches.
            listAudioPlayerObserver.remove(observer)
            removeCallbacks(onTimeChanged)
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)

            try {
                // Acts on the shared player; if it is null, both calls are skipped.
                if (state.wasPlaying) {
                    mediaPlayer?.start()
                    playPauseButton.setImageResource(R.drawable.ic_pause_audio)
                }
                mediaPlayer?.seekTo(state.playbackPositionMs)
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)

        // With no shared player this saves not playing at position 0.
        savedState.wasPlaying = mediaPlayer?.isPlaying ?: false
        savedState.playbackPositionMs = mediaPlayer?.currentPosition ?: 0

        return savedState
    }

    fun play() {
        // Other views reset their UI first; the shared player itself is released by
        // resetMediaPlayer below.
        notifyStopAllAudioPlayer()

        try {
            playPauseButton.setImageResource(R.drawable.ic_pause_audio)

            resetMediaPlayer()

            val player = MediaPlayer()
            try {
                // Shows the spinner instead of the button while buffering is below 100 percent.
                player.setOnBufferingUpdateListener { _, percent ->
                    if (percent < 100) {
                        bufferingIndicator.visibility = VISIBLE
                        playPauseButton.visibility = INVISIBLE
                    } else {
                        bufferingIndicator.visibility = INVISIBLE
                        playPauseButton.visibility = VISIBLE
                    }
                }
                // Seeking before start makes playback begin at the position from setAudioData, and
                // the ticker is posted only once playback has started.
                player.setOnPreparedListener {
                    try {
                        prepareAudioData?.isAudioStopped = false
                        onStart?.invoke()
                        onPrepared(player)
                        preparePlaybackPositionMs?.let { player.seekTo(it) }
                        player.start()
                        post(onTimeChanged)
                    } catch (e: Exception) {
                        MISACommon.handleException(e)
                    }
                }
                // Binds once more so the bar shows the final position, then stops ticking; the
                // player is not released here.
                player.setOnCompletionListener {
                    playPauseButton.setImageResource(R.drawable.ic_play_audio)
                    bindDurationInfo()
                    removeCallbacks(onTimeChanged)
                    onCompleted?.invoke()
                }
                // The lambda's last expression, the Boolean from removeCallbacks, is what
                // MediaPlayer receives as whether the error was handled.
                player.setOnErrorListener { mediaPlayer: MediaPlayer?, what: Int, extra: Int ->
                    playPauseButton.setImageResource(R.drawable.ic_play_audio)
                    bindDurationInfo()
                    removeCallbacks(onTimeChanged)
                }
                val linkDownload = prepareAudioData?.linkDownload
                // Without a link no download runs and the new player never gets a data source, so
                // it never prepares.
                if (linkDownload != null) {
                    // Passes a null position so AudioSourcePreparer does not seek; the seek to
                    // preparePlaybackPositionMs happens in the prepared listener.
                    DownloadFile(linkDownload, onDownloadSucceed = AudioSourcePreparer(player, null)).download()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The identity checks elsewhere rely on these two references pointing to the same
            // player.
            mediaPlayer = player
            ownPlayer = player
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    // Only stores the model and position; nothing plays until play() is called.
    fun setAudioData(data: AudioModel, playbackPositionMs: Int = 0) {
        this.prepareAudioData = data
        this.preparePlaybackPositionMs = playbackPositionMs
    }

    // Called with the downloaded file; it sets the player's data source to the file's path and
    // starts asynchronous preparation, which ends in the prepared listener set in play().
    private class AudioSourcePreparer(private val player: MediaPlayer, private val playbackPositionMs: Int?) :
            (File) -> Unit {
        override fun invoke(file: File) {
            player.apply {
                setDataSource(file.path)
                prepareAsync()

                // Applies the given position; null means no seek.
                playbackPositionMs?.let { seekTo(it) }
            }
        }
    }

    // Writes wasPlaying as 1 or 0 and then the position, and the Parcel constructor reads the two
    // ints back in that order, so a new field must be added at the same place in both.
    class SavedState : BaseSavedState {
        var wasPlaying = false
        var playbackPositionMs = 0

        constructor(superState: Parcelable?) : super(
                superState
        )

        constructor(source: Parcel) : super(source) {
            wasPlaying = source.readInt() == 1
            playbackPositionMs = source.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(if (wasPlaying) 1 else 0)
            out.writeInt(playbackPositionMs)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                    object : Parcelable.Creator<SavedState> {
                        override fun createFromParcel(source: Parcel): SavedState {
                            return SavedState(
                                    source
                            )
                        }

                        override fun newArray(size: Int): Array<SavedState?> {
                            return arrayOfNulls(
                                    size
                            )
                        }
                    }
        }
    }

    companion object {
        /**
         * One player shared by all AudioPlayerView instances, so at most one of them plays at a
         * time.
         */
        private var mediaPlayer: MediaPlayer? = null

        /**
         * Public, so callers can end playback without going through a view, but no view's icon or
         * ticker is updated by this.
         */
        fun release() {
            try {
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }
}
