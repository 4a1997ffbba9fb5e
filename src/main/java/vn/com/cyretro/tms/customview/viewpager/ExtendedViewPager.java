package vn.com.cyretro.tms.customview.viewpager;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A ViewPager that handles scrolling differently based on if a child
 * ImageViewTouch can still scroll.
 */
public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *
     * @param imageViewTouch the image view touch
     * @param direction the direction
     * @return whether the user has dragged beyond the bounds of the imageViewTouch
     */
    private boolean imageViewTouchCanScroll(ImageViewTouch imageViewTouch, int direction) {
        // get the actual position of the image
        final RectF rect = imageViewTouch.getBitmapRect();

        // get the position of the ImageViewTouch
        Rect componentRect = new Rect();
        getGlobalVisibleRect(componentRect);

        // detect if the image has moved all the way to the edge.
        final float ERROR = 1.0f;

        // A null bitmap rect means no image, so the pager takes the swipe. Edges within 1px count
        // as reached: rect.right 1080.5 against 1080 gives 0.5, so the pager pages.
        if (rect == null) return false;
        else if (direction < 0) return Math.abs(rect.right - componentRect.right) > ERROR;
        else return Math.abs(rect.left - componentRect.left) > ERROR;
    }


    /**
     * Returning true keeps the drag inside the child; returning false lets the pager change page.
     */
    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            final ImageViewTouch imageViewTouch = (ImageViewTouch) v;
            // if the image is not zoomed, do default behavior
            if (imageViewTouch.getScale() == imageViewTouch.getMinScale()) {
                return super.canScroll(v, checkV, dx, x, y);
            } else {
                // When zoomed, the image pans until its edge meets the pager's visible edge;
                // negative dx checks right edges, otherwise left edges.
                return imageViewTouchCanScroll(imageViewTouch, dx);
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
