// Stand-in for AREditor (com.chinalwb.are, the rich-text editor fork the app uses), written from the app's calls.
package com.chinalwb.are;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.chinalwb.are.android.inner.Html;

import java.util.EnumSet;

/**
 * The editing field of AREditor. Its text is kept with style spans; getHtml gives it as HTML.
 * A style switched on with nothing selected applies to the text typed next.
 */
public class AREditText extends AppCompatEditText {

    /** The character styles the toolbar offers. */
    public enum Style {
        BOLD,
        ITALIC,
        UNDERLINE,
        STRIKETHROUGH
    }

    private final EnumSet<Style> typingStyles = EnumSet.noneOf(Style.class);

    public AREditText(Context context) {
        this(context, null);
    }

    public AREditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (count <= 0) return;
                for (Style style : typingStyles) {
                    s.setSpan(newSpan(style), start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                count = 0;
            }
        });
    }

    public String getHtml() {
        Editable text = getEditableText();
        return text == null ? "" : Html.toHtml(text);
    }

    public void fromHtml(String html) {
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    /** Switches a style on or off for the selection, or for the text typed next. */
    public boolean toggleStyle(Style style) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        Editable text = getEditableText();
        if (text == null || start < 0 || start == end) {
            if (!typingStyles.remove(style)) typingStyles.add(style);
            return typingStyles.contains(style);
        }
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        boolean had = false;
        for (CharacterStyle span : text.getSpans(from, to, CharacterStyle.class)) {
            if (!isStyle(span, style)) continue;
            had = true;
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < from) text.setSpan(newSpan(style), spanStart, from, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spanEnd > to) text.setSpan(newSpan(style), to, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!had) text.setSpan(newSpan(style), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return !had;
    }

    private static boolean isStyle(CharacterStyle span, Style style) {
        switch (style) {
            case BOLD:
                return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD;
            case ITALIC:
                return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.ITALIC;
            case UNDERLINE:
                return span instanceof UnderlineSpan;
            default:
                return span instanceof StrikethroughSpan;
        }
    }

    private static CharacterStyle newSpan(Style style) {
        switch (style) {
            case BOLD:
                return new StyleSpan(Typeface.BOLD);
            case ITALIC:
                return new StyleSpan(Typeface.ITALIC);
            case UNDERLINE:
                return new UnderlineSpan();
            default:
                return new StrikethroughSpan();
        }
    }
}
