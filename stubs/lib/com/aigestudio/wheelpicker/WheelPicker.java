// Stand-in for WheelPicker (com.aigestudio.wheelpicker), written from the app's calls.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items. The item in the middle is the current one; dragging or flinging
 * turns the wheel, which then settles on an item and reports it as selected.
 */
public class WheelPicker extends View {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    /** Told as the wheel turns and when it settles on an item. */
    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    /**
     * Fixed at five in this stub, whereas the library lets the number of visible items be set with
     * setVisibleItemCount.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<?> data = new ArrayList<>();
    private int selectedItemPosition;
    private int currentItemPosition;
    private OnWheelChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /** Scroll in pixels: item i is in the middle at i * itemHeight. */
    private int scrollOffset;
    private float lastY;
    private float downY;
    private boolean dragging;
    private int scrollState = SCROLL_STATE_IDLE;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is fixed at 18sp here, and the custom attributes in attrs are ignored,
        // whereas the library takes the size from setItemTextSize or the layout's attributes.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, getResources().getDisplayMetrics()));
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        // A null list becomes an empty one in this stub, whereas the library's WheelPicker throws
        // a NullPointerException for null data.
        this.data = data == null ? new ArrayList<>() : data;
        int max = Math.max(0, this.data.size() - 1);
        selectedItemPosition = Math.min(selectedItemPosition, max);
        currentItemPosition = selectedItemPosition;
        scroller.forceFinished(true);
        scrollOffset = selectedItemPosition * itemHeight();
        requestLayout();
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /** Moves the wheel straight to position, which becomes the selected and current item. */
    public void setSelectedItemPosition(int position) {
        int max = Math.max(0, data.size() - 1);
        position = Math.max(0, Math.min(position, max));
        selectedItemPosition = position;
        currentItemPosition = position;
        scroller.forceFinished(true);
        scrollOffset = position * itemHeight();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        return (int) (paint.getTextSize() * 2.2f);
    }

    private int maxOffset() {
        return Math.max(0, data.size() - 1) * itemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = paint.measureText("00");
        for (Object item : data) widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + itemHeight();
        int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2f);
        // Both divider lines are always drawn in this stub, whereas in the library the indicator
        // lines are an option, switched with setIndicator.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        int first = Math.max(0, scrollOffset / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(data.size() - 1, scrollOffset / itemHeight + VISIBLE_ITEMS / 2 + 1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            float distance = Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f));
            if (distance >= 1f) continue;
            boolean current = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setColor(current ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * (1f - distance * 0.7f)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baselineShift, paint);
        }
        paint.setAlpha(255);
    }

    private void setScrollState(int state) {
        if (scrollState == state) return;
        scrollState = state;
        if (listener != null) listener.onWheelScrollStateChanged(state);
    }

    private void scrollToOffset(int offset) {
        // The wheel stops at the first and last item in this stub, whereas the library's cyclic
        // mode (setCyclic) wraps from the end back to the start.
        int clamped = Math.max(0, Math.min(offset, maxOffset()));
        if (clamped == scrollOffset) return;
        scrollOffset = clamped;
        int itemHeight = itemHeight();
        currentItemPosition = Math.max(0, Math.min(data.size() - 1, (scrollOffset + itemHeight / 2) / itemHeight));
        if (listener != null) listener.onWheelScrolled(scrollOffset);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastY = event.getY();
                downY = lastY;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) scrollToOffset(scrollOffset + (int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap above or below the middle turns the wheel to the tapped item.
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    settle(scrollOffset + steps * itemHeight());
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    setScrollState(SCROLL_STATE_SCROLLING);
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    postInvalidateOnAnimation();
                } else {
                    settle(scrollOffset);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Turns smoothly to the item nearest to offset. */
    private void settle(int offset) {
        int itemHeight = itemHeight();
        int target = Math.max(0, Math.min(maxOffset(), Math.round(offset / (float) itemHeight) * itemHeight));
        if (target == scrollOffset) {
            onSettled();
            return;
        }
        setScrollState(SCROLL_STATE_SCROLLING);
        scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 250);
        postInvalidateOnAnimation();
    }

    private void onSettled() {
        int itemHeight = itemHeight();
        int position = Math.max(0, Math.min(data.size() - 1, Math.round(scrollOffset / (float) itemHeight)));
        currentItemPosition = position;
        selectedItemPosition = position;
        setScrollState(SCROLL_STATE_IDLE);
        if (listener != null) listener.onWheelSelected(position);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrY());
            if (scroller.isFinished()) {
                int itemHeight = itemHeight();
                if (scrollOffset % itemHeight != 0) settle(scrollOffset); else onSettled();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
