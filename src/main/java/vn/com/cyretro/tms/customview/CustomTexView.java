/*
 * A TextView that, when inflated from XML, takes its text size and font from the CustomTexView
 * styleable, falling back to text_size_sm and google_sans_regular, and ends overflowing text with
 * an ellipsis. Only the constructors that take an AttributeSet call initDefault, after super, so
 * views built in code keep TextView's defaults. Errors go to MISACommon's handler, and the finally
 * block recycles the TypedArray whether or not an error occurred.
 */
package vn.com.cyretro.tms.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import vn.com.cyretro.tms.R;
import vn.com.cyretro.tms.common.MISACommon;

@SuppressLint("AppCompatCustomView")
public class CustomTexView extends TextView {

    public CustomTexView(Context context) {
        super(context);
    }
    public void initDefault(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTexView, 0,0);
            // The pixel size at index 0 is truncated to int and then divided by scaledDensity to
            // get sp: 14sp at scaledDensity 2 is 28px and stays 14sp, but a 13.5px size loses its
            // fraction and becomes 13px first.
            int textSize = (int)typedArray.getDimension(0, context.getResources().getDimension(R.dimen.text_size_sm));
            float _size=textSize / context.getResources().getDisplayMetrics().scaledDensity;
            setTextSize(TypedValue.COMPLEX_UNIT_SP,_size);
            Typeface typeface;
            // TypedArray.getFont needs API 26. Below that, the font resource ID at index 6 is
            // resolved through ResourcesCompat, where -1 means none was given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                typeface=typedArray.getFont(6);
                if(typeface==null)
                {
                    typeface =context.getResources().getFont(R.font.google_sans_regular);
                }
            }else
            {
                int font =typedArray.getResourceId(6,-1);
                if(font!=-1)
                {
                    typeface=ResourcesCompat.getFont(context, font);
                }else
                {
                    typeface=ResourcesCompat.getFont(context, R.font.google_sans_regular);
                }
            }
            setTypeface(typeface);
            setEllipsize(TextUtils.TruncateAt.END);
        }catch (Exception ex)
        {
            MISACommon.INSTANCE.handleException(ex,"CustomTexView initDefault");
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }
    public CustomTexView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefault(context,attrs);
    }

    public CustomTexView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefault(context,attrs);
    }

    public CustomTexView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDefault(context,attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
