// Stand-in for AREditor (com.chinalwb.are, the rich-text editor fork the app uses), written from the app's calls.
package com.chinalwb.are.styles.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinalwb.are.AREditText;

/**
 * The editor's toolbar: buttons for bold, italic, underline and strikethrough. useNormalStyle
 * also shows the app's attach, sub-task and related-people buttons (ivAttach, ivSubTask,
 * ivPeopleRelate), whose clicks the screen sets.
 */
public class ARE_Toolbar extends LinearLayout {

    public final ImageView ivAttach;
    public final ImageView ivSubTask;
    public final ImageView ivPeopleRelate;
    private final LinearLayout styleGroup;
    private AREditText editText;

    public ARE_Toolbar(Context context) {
        this(context, null);
    }

    public ARE_Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        styleGroup = new LinearLayout(context);
        styleGroup.setOrientation(HORIZONTAL);
        addView(styleGroup, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ivAttach = addIcon(android.R.drawable.ic_menu_upload, "Attach");
        ivSubTask = addIcon(android.R.drawable.ic_menu_agenda, "Sub-task");
        ivPeopleRelate = addIcon(android.R.drawable.ic_menu_myplaces, "Related people");
        addStyleButtons();
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }

    public AREditText getEditText() {
        return editText;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private ImageView addIcon(int drawable, String description) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(drawable);
        view.setContentDescription(description);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        view.setVisibility(GONE);
        addView(view, new LayoutParams(dp(40), dp(40)));
        return view;
    }

    /** The plain character styles, with the app's buttons beside them. */
    public void useNormalStyle() {
        addStyleButtons();
        ivAttach.setVisibility(VISIBLE);
        ivSubTask.setVisibility(VISIBLE);
        ivPeopleRelate.setVisibility(VISIBLE);
    }

    private void addStyleButtons() {
        // Only these four character styles are offered here, whereas the library's toolbar also
        // has items such as font size, font color, alignment, lists and images.
        styleGroup.removeAllViews();
        addStyleButton("B", AREditText.Style.BOLD);
        addStyleButton("I", AREditText.Style.ITALIC);
        addStyleButton("U", AREditText.Style.UNDERLINE);
        addStyleButton("S", AREditText.Style.STRIKETHROUGH);
    }

    private void addStyleButton(String label, final AREditText.Style style) {
        final TextView button = new TextView(getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        button.setTextColor(Color.DKGRAY);
        button.setContentDescription(style.name().toLowerCase());
        switch (style) {
            case BOLD:
                button.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case ITALIC:
                button.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                break;
            case UNDERLINE:
                button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            default:
                button.setPaintFlags(button.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText == null) return;
                boolean on = editText.toggleStyle(style);
                // The highlight changes only on a click, whereas the library also updates its
                // style buttons when the cursor or selection moves into styled text.
                button.setBackgroundColor(on ? Color.LTGRAY : Color.TRANSPARENT);
            }
        });
        styleGroup.addView(button, new LayoutParams(dp(40), dp(40)));
    }

    /** Shows or hides the style buttons; the app's own buttons stay. */
    public void showStyle(boolean show) {
        styleGroup.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
