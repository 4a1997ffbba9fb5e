// Stand-in for the points programme library's main screen (vn.com.cyretro.misapoint), written from the app's calls.
package vn.com.cyretro.misapoint.screens.main

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import vn.com.cyretro.misapoint.data.ErrorObject

/**
 * The points programme page. The library itself is not available, so this screen only shows
 * whose session it holds. Without an access token it asks the host for one (onNeedRefreshToken)
 * and reports the missing session through onErrorCallback; refreshData hands it the new token.
 */
class MainFragment : Fragment() {

    private var cookie: String = ""
    private var accessToken: String = ""
    private var clientKey: String = ""
    private var clientCode: String = ""
    private var onErrorCallback: ((ErrorObject) -> Unit)? = null
    private var onNeedRefreshToken: (() -> Unit)? = null
    private var tvStatus: TextView? = null

    companion object {
        const val ERROR_NO_TOKEN = 401

        fun newInstance(
            cookie: String,
            accessToken: String,
            onErrorCallback: (ErrorObject) -> Unit,
            onNeedRefreshToken: () -> Unit,
            clientKey: String,
            clientCode: String
        ): MainFragment {
            val fragment = MainFragment()
            fragment.cookie = cookie
            fragment.accessToken = accessToken
            fragment.onErrorCallback = onErrorCallback
            fragment.onNeedRefreshToken = onNeedRefreshToken
            fragment.clientKey = clientKey
            fragment.clientCode = clientCode
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics
        ).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setPadding(padding, padding, padding, padding)
        root.setBackgroundColor(0xFFFFFFFF.toInt())
        val tvTitle = TextView(context)
        tvTitle.text = "Points programme"
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        tvTitle.setTextColor(0xFF212121.toInt())
        root.addView(tvTitle)
        val status = TextView(context)
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        status.setTextColor(0xFF757575.toInt())
        status.setPadding(0, padding, 0, 0)
        root.addView(status)
        tvStatus = status
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showSession()
        if (accessToken.isEmpty()) {
            onErrorCallback?.invoke(ErrorObject(ERROR_NO_TOKEN, "No access token"))
            onNeedRefreshToken?.invoke()
        }
    }

    /**
     * Takes a fresh access token from the host after onNeedRefreshToken.
     */
    fun refreshData(token: String) {
        accessToken = token
        showSession()
    }

    private fun showSession() {
        tvStatus?.text = if (accessToken.isEmpty()) {
            "Signing in to the points programme ($clientKey, $cookie)…"
        } else {
            "Signed in to the points programme ($clientKey, $cookie)."
        }
    }
}
