// Stand-in for AREditor (com.chinalwb.are, the rich-text editor fork the app uses), written from the app's calls.
package com.chinalwb.are.android.inner;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import org.xml.sax.XMLReader;

/** HTML to styled text and back, done by android.text.Html. */
public class Html {

    public static final int FROM_HTML_MODE_LEGACY = android.text.Html.FROM_HTML_MODE_LEGACY;
    public static final int FROM_HTML_MODE_COMPACT = android.text.Html.FROM_HTML_MODE_COMPACT;

    /** Supplies the picture of an img tag. */
    public interface ImageGetter {
        Drawable getDrawable(String source);
    }

    /** Handles a tag that HTML parsing does not know. */
    public interface TagHandler {
        void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
    }

    private Html() {
    }

    public static Spanned fromHtml(String source) {
        return fromHtml(source, FROM_HTML_MODE_LEGACY, null, null);
    }

    public static Spanned fromHtml(String source, int flags) {
        return fromHtml(source, flags, null, null);
    }

    public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler) {
        return fromHtml(source, FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    }

    public static Spanned fromHtml(String source, int flags, final ImageGetter imageGetter, final TagHandler tagHandler) {
        android.text.Html.ImageGetter getter = imageGetter == null ? null : new android.text.Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                return imageGetter.getDrawable(s);
            }
        };
        android.text.Html.TagHandler handler = tagHandler == null ? null : new android.text.Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                tagHandler.handleTag(opening, tag, output, xmlReader);
            }
        };
        // A null source gives empty text here, whereas android.text.Html throws on a null source.
        return android.text.Html.fromHtml(source == null ? "" : source, flags, getter, handler);
    }

    public static String toHtml(Spanned text) {
        // Only the spans that android.text.Html knows are written out, so spans defined by the
        // editor library itself are lost in this stub's HTML.
        return android.text.Html.toHtml(text, android.text.Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }
}
