package com.zentanex.service_agreement.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.zentanex.service_agreement.R
import com.zentanex.service_agreement.data.Data

/**
 * Shows the agreement text (HTML with links to the documents) until the user confirms. It cannot
 * be dismissed without confirming; confirming runs onConfirm, which saves the agreement.
 */
class ServiceAgreementDialog : DialogFragment() {

    private var title: String = ""
    private var htmlContent: String = ""
    private var data: Data? = null
    private var onConfirm: (() -> Unit)? = null

    companion object {
        fun newInstance(
            title: String,
            htmlContent: String,
            data: Data,
            onConfirm: () -> Unit
        ): ServiceAgreementDialog {
            val dialog = ServiceAgreementDialog()
            dialog.title = title
            dialog.htmlContent = htmlContent
            dialog.data = data
            dialog.onConfirm = onConfirm
            dialog.isCancelable = false
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_service_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without its content: nothing to confirm.
        if (onConfirm == null) {
            dismissAllowingStateLoss()
            return
        }
        view.findViewById<TextView>(R.id.tvAgreementTitle).text = title
        val tvContent = view.findViewById<TextView>(R.id.tvAgreementContent)
        tvContent.text = HtmlCompat.fromHtml(htmlContent, HtmlCompat.FROM_HTML_MODE_COMPACT)
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.tvAgreementConfirm).setOnClickListener {
            onConfirm?.invoke()
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
