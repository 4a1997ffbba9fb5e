package vn.com.cyretro.tms.utils.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.math.roundToInt

/**
 * Tells whether the soft keyboard is open, judged by how much of the window it covers.
 */
object KeyboardVisibilityEvent {

    // The keyboard takes at least this share of the screen; smaller changes are bars and insets.
    private const val KEYBOARD_MIN_HEIGHT_RATIO = 0.15

    /**
     * Calls listener with the new state each time the keyboard opens or closes, starting with the
     * current state. Nothing happens without an activity.
     */
    @JvmStatic
    fun setEventListener(activity: Activity?, listener: (isOpen: Boolean) -> Unit): Unregistrar? {
        if (activity == null) return null
        val root = getActivityRoot(activity)
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private var wasOpened = isKeyboardVisible(activity)

            init {
                listener(wasOpened)
            }

            override fun onGlobalLayout() {
                val isOpen = isKeyboardVisible(activity)
                if (isOpen == wasOpened) return
                wasOpened = isOpen
                listener(isOpen)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        return SimpleUnregistrar(activity, layoutListener)
    }

    @JvmStatic
    fun isKeyboardVisible(activity: Activity): Boolean {
        val root = getActivityRoot(activity)
        val visibleFrame = Rect()
        root.getWindowVisibleDisplayFrame(visibleFrame)
        val screenHeight = root.rootView.height
        if (screenHeight <= 0) return false
        val keyboardHeight = screenHeight - visibleFrame.bottom
        return keyboardHeight > (screenHeight * KEYBOARD_MIN_HEIGHT_RATIO).roundToInt()
    }

    /**
     * The activity's own content view (the first child of android.R.id.content).
     */
    @JvmStatic
    fun getActivityRoot(activity: Activity): View {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return content.getChildAt(0) ?: content
    }
}
