/*
 * A compound menu item that inflates item_swip_menu into itself and shows an optional icon above
 * an optional title, both set from CustomItemMenuSwip attributes. Each constructor runs init after
 * super: it inflates the layout, caches the three child views, then applies text size, text color,
 * icon and title text. Background setters go to the inner container rather than this view. setIcon
 * and setText update the cached children later.
 */
package vn.com.cyretro.tms.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import vn.com.cyretro.tms.R;
import vn.com.cyretro.tms.common.MISACommon;

public class ItemSwipMenu extends LinearLayout {
    private LinearLayout lnContainer;
    private ImageView ivTop;
    private CustomTexView ctvTitle;

    public ItemSwipMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomItemMenuSwip, 0, 0);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaching the layout to this view makes its children descendants, so the
            // findViewById calls below find them. The setters rely on the fields cached here.
            inflater.inflate(R.layout.item_swip_menu, this, true);
            ivTop = findViewById(R.id.ivTop);
            ctvTitle = findViewById(R.id.ctvTitle);
            lnContainer = findViewById(R.id.lnContainer);

            // set the textsize
            int textSize = (int)typedArray.getDimension(0, context.getResources().getDimension(R.dimen.text_size_sm));
            // Converts the pixel dimension back to sp, since setTextSize would scale it again:
            // 42px at scaledDensity 3 gives 14sp.
            float scaledDensity = (float)context.getResources().getDisplayMetrics().scaledDensity;
            float finalSize = (float)textSize / scaledDensity;
            ctvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,finalSize);
            // set the color of text
            int color=typedArray.getColor(1, -1);
            // -1 means the color attribute was not set; the title then keeps the color from the
            // layout.
            if(color!=-1){
                ctvTitle.setTextColor(color);
            }
            // set icon
            int icon=typedArray.getResourceId(2,-1);
            // A missing icon or title is hidden with GONE so it takes no space. setIcon and
            // setText later do not make it visible again.
            if(icon!=-1){
                ivTop.setVisibility(VISIBLE);
                ivTop.setImageResource(icon);
            }else{
                ivTop.setVisibility(GONE);
            }
            // set the text
            int text=typedArray.getResourceId(3,-1);
            if(text!=-1){
                ctvTitle.setVisibility(VISIBLE);
                ctvTitle.setText(text);
            }else{
                ctvTitle.setVisibility(GONE);
            }
        }catch (Exception ex){
            MISACommon.INSTANCE.handleException(ex,"ItemSwipMenu init");
        }finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

    }

    /**
     * View's constructor calls setBackground for a background attribute before init runs, while
     * lnContainer is still null, so that background is dropped. Later calls color the inner
     * container instead of this view.
     */
    @Override
    public void setBackground(Drawable background) {
        try {
            if (lnContainer!=null){
                lnContainer.setBackground(background);
            }
        }catch (Exception e){
            MISACommon.INSTANCE.handleException(e," setIcon");
        }

    }

    public void setIcon(int icon){
        try {
            ivTop.setImageResource(icon);
        }catch (Exception e){
            MISACommon.INSTANCE.handleException(e," setIcon");
        }
    }

    public void setText(String text){
        try {
            ctvTitle.setText(text);
        }catch (Exception e){
            MISACommon.INSTANCE.handleException(e," setIcon");
        }
    }

    public ItemSwipMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * An overload, not an override: it applies a color int to the container and does nothing
     * before init has cached it.
     */
    public void setBackground(int color) {
        try {
            if (lnContainer!=null){
                lnContainer.setBackgroundColor(color);
            }
        }catch (Exception e){
            MISACommon.INSTANCE.handleException(e," setIcon");
        }

    }

    public ItemSwipMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }
}
