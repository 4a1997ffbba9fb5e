/*
 * Builds a toolbar row by inflating the toolbar_custom layout into this LinearLayout and keeping
 * references to its child views. Every constructor calls init. When XML attributes are present,
 * init reads resource IDs and flags from the CustomToolbar styleable to set the icons, texts, note
 * line and color scheme. After construction, callers change those same views through the setters
 * and getters. Click listeners go on the left and right container layouts, not on the icons or
 * labels themselves. Any exception in init goes to MISACommon.INSTANCE.handleException, and views
 * set before the failure stay as they are.
 */
package vn.com.cyretro.tms.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import vn.com.cyretro.tms.R;
import vn.com.cyretro.tms.common.MISACommon;

public class ToolbarCustom extends LinearLayout {
    /**
     * References to the inflated children, bound in init; every other method assumes init has
     * already assigned them.
     */
    ImageView ivLeftToolbar,
            ivRightToolbar;
    CustomTexView tvRight,
            tvLeft;
    CustomTexView tvCenterToolbar, ctvNote;
    RelativeLayout rnRight;
    RelativeLayout rnLeft;
    RelativeLayout rlToolbar;


    public ToolbarCustom(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Runs from each constructor and is meant to run once, since each call inflates the layout
     * into this view again.
     */
    public void init(Context context, AttributeSet attrs) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // attachToRoot is true, so the inflated children become children of this view;
            // findViewById below depends on that.
            layoutInflater.inflate(R.layout.toolbar_custom, this, true);

            ivLeftToolbar = findViewById(R.id.ivLeftToolbar);
            tvLeft = findViewById(R.id.tvLeft);
            rnRight = findViewById(R.id.rnRight);
            rnLeft = findViewById(R.id.rnLeft);
            tvRight = findViewById(R.id.tvRightToolbar);
            tvCenterToolbar = findViewById(R.id.tvCenterToolbar);
            ctvNote = findViewById(R.id.ctvNote);
            ivRightToolbar = findViewById(R.id.ivRightToolbar);
            rlToolbar = findViewById(R.id.rlToolbar);

            // Only the one-argument constructor passes null here; the views then keep the layout's
            // own defaults for images, texts and colors.
            if (attrs != null) {
                // Indices refer to attributes of the CustomToolbar styleable
                TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomToolbar, 0, 0);

                // getResourceId returns the default -1 when the attribute is missing, so the image
                // is shown only for a real drawable. Otherwise it is made INVISIBLE and keeps its
                // space, while the right image below uses GONE and gives its space up.
                int leftID = typedArray.getResourceId(9, -1);
                if (leftID > 0) {
                    ivLeftToolbar.setVisibility(View.VISIBLE);
                    ivLeftToolbar.setImageDrawable(context.getResources().getDrawable(leftID));
                } else {
                    ivLeftToolbar.setVisibility(View.INVISIBLE);
                }
                // Chooses white text on a transparent background or black text on white. This runs
                // before the right-text color is read, so a color at index 23 overrides the one
                // set here for tvRight.
                boolean isTransparentColor = typedArray.getBoolean(8, false);
                if (isTransparentColor) {
                    tvCenterToolbar.setTextColor(context.getResources().getColor(R.color.white));
                    tvLeft.setTextColor(context.getResources().getColor(R.color.white));
                    tvRight.setTextColor(context.getResources().getColor(R.color.white));
                    rlToolbar.setBackgroundColor(context.getResources().getColor(R.color.space_transparent));

                } else {
                    tvCenterToolbar.setTextColor(context.getResources().getColor(R.color.color_text_black));
                    tvLeft.setTextColor(context.getResources().getColor(R.color.color_text_black));
                    tvRight.setTextColor(context.getResources().getColor(R.color.color_text_black));
                    rlToolbar.setBackgroundColor(context.getResources().getColor(R.color.white));
                }


                int rightID = typedArray.getResourceId(10, -1);
                if (rightID > 0) {
                    ivRightToolbar.setVisibility(View.VISIBLE);
                    ivRightToolbar.setImageDrawable(context.getResources().getDrawable(rightID));
                } else {
                    ivRightToolbar.setVisibility(View.GONE);
                }

                // A missing attribute gives -1, so the title is cleared to "" rather than keeping
                // any text from the layout.
                int centerID = typedArray.getResourceId(19, -1);
                if (centerID > 0) {
                    tvCenterToolbar.setText(centerID);
                } else {
                    tvCenterToolbar.setText("");
                }

                int rightTextID = typedArray.getResourceId(22, -1);
                int rightColor = typedArray.getResourceId(23, -1);
                // The right label is forced visible only when it has text; without text it is
                // cleared but its visibility stays as the layout set it.
                if (rightTextID > 0) {
                    setVisibleTextRight(true);
                    tvRight.setText(rightTextID);
                    // The custom color applies only when a color resource was given; otherwise the
                    // scheme color chosen above remains.
                    if (rightColor != -1) {
                        tvRight.setTextColor(context.getResources().getColor(rightColor));
                    }
                } else {
                    tvRight.setText("");
                }
                int leftTextID = typedArray.getResourceId(20, -1);
                if (leftTextID > 0) {
                    tvLeft.setText(leftTextID);
                } else {
                    tvLeft.setText("");
                }
                int noteTetID = typedArray.getResourceId(21, -1);
                if (noteTetID > 0) {
                    ctvNote.setVisibility(VISIBLE);
                    ctvNote.setText(noteTetID);
                } else {
                    ctvNote.setVisibility(GONE);
                }
                // Releases the TypedArray, so it must come after every read above.
                typedArray.recycle();
            }
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "ToolbarCustom.java - init method");
        }

    }

    /**
     * A hidden image ignores this call; show it first with setVisibleImageLeft, or the new
     * drawable is dropped.
     */
    public void setImageDrawableLeftImage(Context context, int res) {
        if (ivLeftToolbar.getVisibility() == View.VISIBLE) {
            ivLeftToolbar.setImageDrawable(context.getResources().getDrawable(res));
        }
    }

    public void setImageDrawableRightImage(Context context, int res) {
        if (ivRightToolbar.getVisibility() == View.VISIBLE) {
            ivRightToolbar.setImageDrawable(context.getResources().getDrawable(res));
        }
    }

    /**
     * When isNullOrEmpty reports the content as empty, the note is removed with GONE instead of
     * showing an empty line.
     */
    public void setNote(String content) {
        if (!MISACommon.INSTANCE.isNullOrEmpty(content)) {
            ctvNote.setVisibility(VISIBLE);
            ctvNote.setText(content);
        } else {
            ctvNote.setVisibility(GONE);
        }
    }

    /**
     * The listener goes on the rnLeft container, so this method and setOnClickLeftTextView set the
     * same listener, and the later call replaces the earlier. It is attached only while the
     * container is visible.
     */
    public void setOnClickLeftImage(OnClickListener listener) {
        if (rnLeft.getVisibility() == View.VISIBLE) {
            rnLeft.setOnClickListener(listener);
        }
    }

    public void setOnClickLeftTextView(OnClickListener listener) {
        if (rnLeft.getVisibility() == View.VISIBLE) {
            rnLeft.setOnClickListener(listener);
        }
    }

    /**
     * Same as the left side but on rnRight; after setVisibleRnRight(false) the listener is
     * dropped, so set visibility before listeners.
     */
    public void setOnClickRightImage(OnClickListener listener) {
        if (rnRight.getVisibility() == View.VISIBLE) {
            rnRight.setOnClickListener(listener);
        }
    }

    public void setOnClickRightTextView(OnClickListener listener) {
        if (rnRight.getVisibility() == View.VISIBLE) {
            rnRight.setOnClickListener(listener);
        }
    }

    public void setTvRight(String content) {
        if (tvRight != null) {
            tvRight.setText(content);
        }
    }


    /**
     * Hiding uses INVISIBLE, which keeps the layout space, unlike setVisibleImageRight, which uses
     * GONE.
     */
    public void setVisibleImageLeft(boolean isVisible) {
        if (isVisible) {
            ivLeftToolbar.setVisibility(View.VISIBLE);
        } else {
            ivLeftToolbar.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisibleImageRight(boolean isVisible) {
        if (isVisible) {
            ivRightToolbar.setVisibility(View.VISIBLE);
        } else {
            ivRightToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole right container, icon and label together.
     */
    public void setVisibleRnRight(boolean isVisible) {
        if (isVisible) {
            rnRight.setVisibility(View.VISIBLE);
        } else {
            rnRight.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE; setGoneTextRight removes the label's space instead.
     */
    public void setVisibleTextRight(boolean isVisible) {
        if (isVisible) {
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.INVISIBLE);
        }
    }

    public ToolbarCustom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ToolbarCustom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolbarCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * Returns the inflated view itself; changes made through it skip the visibility checks in the
     * setters.
     */
    public ImageView getIvRight() {
        return ivRightToolbar;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setGoneTextRight() {
        tvRight.setVisibility(GONE);
    }

    /**
     * A null title is ignored and the current text stays; an empty string clears it.
     */
    public void setTitle(String title){
        if (title!=null)
            tvCenterToolbar.setText(title);
    }

}
