/*
 * Adds plain-text list layout while HTML is parsed: each opening li tag starts a new tabbed bullet
 * line, and each closing ul tag appends a newline.
 */
package vn.com.cyretro.tms.utils

import android.text.Editable
import com.chinalwb.are.android.inner.Html
import org.xml.sax.XMLReader

class UlTagHandler : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {
        if (tag.equals("ul") && !opening && output != null) {
            output.append("\n")
        }
        if (tag.equals("li") && opening && output != null) {
            output.append("\n\t\u2022")
        }

    }
}
