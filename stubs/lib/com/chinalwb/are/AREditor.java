// Stand-in for AREditor (com.chinalwb.are, the rich-text editor fork the app uses), written from the app's calls.
package com.chinalwb.are;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chinalwb.are.styles.toolbar.ARE_Toolbar;

/**
 * A rich-text editor: the editing field (mAre) and its toolbar. The toolbar is made with the
 * editor but not placed; the caller adds it where the screen wants it (getmToolbar).
 */
public class AREditor extends LinearLayout {

    public AREditText mAre;
    private final ARE_Toolbar mToolbar;

    public AREditor(Context context) {
        this(context, null);
    }

    public AREditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AREditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mAre = new AREditText(context);
        addView(mAre, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mToolbar = new ARE_Toolbar(context);
        mToolbar.setEditText(mAre);
    }

    public AREditText getARE() {
        return mAre;
    }

    public ARE_Toolbar getmToolbar() {
        return mToolbar;
    }

    public String getHtml() {
        return mAre.getHtml();
    }

    public void fromHtml(String html) {
        mAre.fromHtml(html);
    }
}
