/*
 * An EditText that, when inflated from XML, takes its text size, font, text color and background
 * from the CustomTexView styleable, falling back to app resources where an attribute is missing.
 * Each constructor that receives an AttributeSet calls initDefault after super, so these values
 * replace what EditText set from the same attributes. The context-only constructor skips
 * initDefault. Errors go to MISACommon's handler, and steps already applied before the error stay
 * in effect.
 */
package vn.com.cyretro.tms.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import vn.com.cyretro.tms.R;
import vn.com.cyretro.tms.common.MISACommon;

public class CustomEdittext extends EditText {
    public CustomEdittext(Context context) {
        super(context);
    }
    public void initDefault(Context context, AttributeSet attrs) {
        try {
            // The indices read below (0, 1, 3, 4, 6) are positions in the CustomTexView styleable
            // array, so reordering that declaration changes which attribute each read returns.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTexView, 0, 0);
            // getDimension returns pixels, which are cast to int and divided by scaledDensity to
            // get sp again: 14sp at scaledDensity 3 is 42px and stays 14sp, but at 2.625 it is
            // 36.75px, truncated to 36, so about 13.71sp.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) typedArray.getDimension(0, context.getResources().getDimension(R.dimen.text_size_sm)) / context.getResources().getDisplayMetrics().scaledDensity);
            Typeface typeface;
            // Resources.getFont and TypedArray.getFont exist only from API 26, so older devices
            // resolve the font resource ID through ResourcesCompat; both paths fall back to
            // google_sans_medium.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = typedArray.getFont(6);
                if (typeface == null) {
                    typeface = context.getResources().getFont(R.font.google_sans_medium);
                }
            } else {
                int font = typedArray.getResourceId(6, -1);
                if (font != -1) {
                    typeface = ResourcesCompat.getFont(context, font);
                } else {
                    typeface = ResourcesCompat.getFont(context, R.font.google_sans_medium);
                }
            }
            setTypeface(typeface);
            int color = typedArray.getColor(1, context.getResources().getColor(R.color.color_text_black));
            setTextColor(color);
            typedArray.getInt(4, context.getResources().getInteger(R.integer.max_length_text));
            setEllipsize(TextUtils.TruncateAt.END);
            // -1 means no background attribute was given; the default background is then kept and
            // tinted with the ARGB int -1, which is opaque white.
            int background = typedArray.getResourceId(3, -1);
            if (background != -1) {
                setBackground(context.getResources().getDrawable(background));
            } else {
                setBackgroundTintList(ColorStateList.valueOf(-1));
            }
            typedArray.recycle();
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "CustomTexView initDefault");
        }
    }
    public CustomEdittext(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefault(context, attrs);
    }

    public CustomEdittext(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefault(context, attrs);
    }

    public CustomEdittext(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDefault(context, attrs);
    }
    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
