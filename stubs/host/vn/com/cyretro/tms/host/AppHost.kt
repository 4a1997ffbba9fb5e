package vn.com.cyretro.tms.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.FileOutputStream

/**
 * The host the app runs in on this machine. Robolectric stands in for Android: this object plays the
 * part of its activity manager (the app's process is started with its content providers before its
 * first activity, an activity the app starts is created and shown, the one it finishes is
 * destroyed), lets the main looper and the app's background work run, and reads the screen back
 * (its texts, a PNG). Used by the start command and by the tests.
 */
object AppHost {
    private val controllers = ArrayList<ActivityController<out Activity>>()

    /** Every intent the app started an activity with, in order (pickers, share sheets and the app's own screens). */
    val started = ArrayList<Intent>()

    /** For each activity the app started, the activity on top when it did (it gets the result back). */
    private val callers = HashMap<Activity, Activity>()

    /** The application whose process was started (each test has a new one). */
    private var startedApp: Application? = null

    /** Starts [cls] as the launcher would and runs until the app settles. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        startProcess()
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        controller.setup()
        settle()
        return controller.get()
    }

    /**
     * What Android does when the app's process starts, before any activity: the phone's shared
     * storage is in place (its root holds the public folders, Download, Pictures, ..., which
     * Robolectric keeps apart; file providers read their roots from it), and each content provider
     * of the manifest (the app's and those the libraries bring: Picasso's, androidx.startup's,
     * Firebase's, ...) is created once, attached with its ProviderInfo, higher initOrder first.
     */
    private fun startProcess() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        if (startedApp === app) return
        startedApp = app
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        val providers = app.packageManager.getPackageInfo(app.packageName, flags).providers ?: return
        for (info in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
    }

    /** The activity on top (the last started one that is not finished). */
    fun top(): Activity = controllers.map { it.get() }.last { !it.isFinishing && !it.isDestroyed }

    /**
     * Runs the main looper and waits for background work for [millis] of real time, or until [until]
     * holds; activities that the app starts meanwhile are created, finished ones destroyed.
     */
    fun settle(millis: Long = 1500, until: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            followStartedActivities()
            if (until()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Waits (up to [millis]) until [until] holds; fails with [what] if it never does. */
    fun await(what: String, millis: Long = 10000, until: () -> Boolean) {
        if (!settle(millis, until)) throw AssertionError("Timed out waiting for: $what\nScreen:\n" + screenText())
    }

    private fun followStartedActivities() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            started.add(intent)
            val component = intent.component ?: continue
            val cls = try {
                Class.forName(component.className)
            } catch (e: ClassNotFoundException) {
                continue
            }
            if (!Activity::class.java.isAssignableFrom(cls)) continue
            val caller = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(cls as Class<Activity>, intent)
            controllers.add(controller)
            caller?.let { callers[controller.get()] = it }
            controller.setup()
        }
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach {
            it.pause().stop().destroy()
            deliverResult(it.get())
        }
    }

    /** A finished activity that was started for a result hands it to the activity that started it. */
    private fun deliverResult(finished: Activity) {
        val caller = callers.remove(finished)?.takeIf { !it.isDestroyed } ?: return
        val result = shadowOf(finished)
        try {
            shadowOf(caller).receiveResult(finished.intent, result.resultCode, result.resultIntent)
        } catch (e: NullPointerException) {
            // not started for a result
        }
    }

    /** The windows shown now: the top activity's, then its dialogs (dialog fragments and plain dialogs) and popup. */
    fun windows(): List<View> {
        val result = ArrayList<View>()
        val activity = top()
        result.add(activity.window.decorView)
        if (activity is FragmentActivity) {
            fun collect(fragments: List<Fragment>) {
                for (f in fragments) {
                    if (f is DialogFragment) f.dialog?.takeIf { it.isShowing }?.window?.decorView?.let { result.add(it) }
                    if (f.isAdded) collect(f.childFragmentManager.fragments)
                }
            }
            collect(activity.supportFragmentManager.fragments)
        }
        val latest: Dialog? = ShadowDialog.getLatestDialog()
        latest?.takeIf { it.isShowing }?.window?.decorView?.let { if (it !in result) result.add(it) }
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        popup?.takeIf { it.isShowing }?.contentView?.let { if (it !in result) result.add(it) }
        return result
    }

    /** The texts that are shown, window by window, in layout order. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) {
                val hidden = v.transformationMethod is android.text.method.PasswordTransformationMethod
                out.add(if (hidden) "•".repeat(v.text.length) else v.text.toString().trim())
            }
            else if (v is TextView && !v.hint.isNullOrBlank()) out.add("[" + v.hint.toString().trim() + "]")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    fun screenText(): String = windows().joinToString("\n---\n") { texts(it).joinToString("\n") }

    /** All visible views under the shown windows that match [predicate]. */
    fun <T : View> find(type: Class<T>, predicate: (T) -> Boolean = { true }): List<T> {
        val out = ArrayList<T>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (type.isInstance(v) && predicate(type.cast(v)!!)) out.add(type.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        windows().forEach { walk(it) }
        return out
    }

    /** The shown view whose text is [text] (or its nearest clickable parent), clicked once it shows (up to 10 s); only in the window [within] when given. */
    fun click(text: String, within: View? = null) {
        fun shown() = find(TextView::class.java) { it.text.toString().trim() == text && (within == null || it.rootView === within) }.lastOrNull()
        if (shown() == null) settle(10000) { shown() != null }
        val view = shown()
            ?: throw AssertionError("No view shows \"$text\"\nScreen:\n" + screenText())
        var v: View = view
        while (!v.isClickable && v.parent is View) v = v.parent as View
        (if (v.isClickable) v else view).performClick()
        settle(300)
    }

    /** Draws [view] as it is laid out now into a PNG. */
    fun png(view: View, file: File) {
        val width = view.width.coerceAtLeast(1)
        val height = view.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Google Play services on this device, as far as push needs it: installed, and handing the app
     * [token] as its registration token when the app's Firebase instance id asks for one (the
     * messenger service that Firebase binds to; the reply carries the token under "registration_id").
     */
    fun googlePlayServices(token: String) {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val info = android.content.pm.PackageInfo()
        info.packageName = "com.google.android.gms"
        info.longVersionCode = 23_000_000L
        info.applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.google.android.gms" }
        shadowOf(app.packageManager).installPackage(info)
        val messenger = android.os.Messenger(android.os.Handler(Looper.getMainLooper()) { request ->
            val reply = android.os.Message.obtain()
            reply.arg1 = request.arg1
            reply.data = android.os.Bundle().apply {
                putBundle("data", android.os.Bundle().apply { putString("registration_id", token) })
            }
            request.replyTo.send(reply)
            true
        })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms"),
            android.content.ComponentName("com.google.android.gms", "com.google.android.gms.gcm.GcmService"),
            messenger.binder
        )
    }

    /** Ends every activity, for the next test. */
    fun reset() {
        // Runs what the last test left queued (e.g. a click listener waiting to be enabled again).
        try {
            shadowOf(Looper.getMainLooper()).idle()
        } catch (e: Exception) {
            // the app's own error, already reported by the test
        }
        callers.clear()
        controllers.reversed().forEach { c ->
            try {
                if (!c.get().isDestroyed) c.pause().stop().destroy()
            } catch (e: Exception) {
                // already gone
            }
        }
        controllers.clear()
        started.clear()
    }
}
