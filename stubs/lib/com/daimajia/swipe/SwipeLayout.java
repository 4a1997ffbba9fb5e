// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), written from the app's calls.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that slides aside. Its last child is the surface; the child before it is the bottom view,
 * laid at the right edge and revealed when the surface is dragged to the left.
 */
public class SwipeLayout extends FrameLayout {

    /** Told as the surface moves, opens and closes. */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public enum Status {
        Middle,
        Open,
        Close
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean swipeEnabled = true;
    /** How far the surface is moved left, in pixels. */
    private int offset;
    private Status lastStatus = Status.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return swipeEnabled && child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Only a drag to the left, revealing one view at the right edge, is handled here,
                // whereas the library also offers other drag edges (setDragEdge) and show modes
                // (setShowMode).
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                int old = offset;
                offset = -left;
                layoutBottom();
                dispatchChange(old);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(SwipeLayout.this, xvel, yvel);
                boolean open = xvel < -dragHelper.getMinVelocity()
                        || (xvel <= dragHelper.getMinVelocity() && offset > getDragDistance() / 2);
                dragHelper.settleCapturedViewAt(open ? -getDragDistance() : 0, 0);
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        });
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public Status getOpenStatus() {
        if (offset == 0) return Status.Close;
        return offset >= getDragDistance() && getDragDistance() > 0 ? Status.Open : Status.Middle;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveTo(getDragDistance(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    private void moveTo(int target, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) return;
        if (smooth && isLaidOut()) {
            if (dragHelper.smoothSlideViewTo(surface, -target, surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            int old = offset;
            offset = target;
            requestLayout();
            dispatchChange(old);
        }
    }

    private void dispatchChange(int oldOffset) {
        if (oldOffset == offset) return;
        List<SwipeListener> copy = new ArrayList<>(listeners);
        if (oldOffset == 0) {
            for (SwipeListener l : copy) l.onStartOpen(this);
        } else if (lastStatus == Status.Open && offset < oldOffset) {
            for (SwipeListener l : copy) l.onStartClose(this);
        }
        for (SwipeListener l : copy) l.onUpdate(this, -offset, 0);
        Status status = getOpenStatus();
        if (status != Status.Middle && status != lastStatus) {
            for (SwipeListener l : copy) {
                if (status == Status.Open) l.onOpen(this); else l.onClose(this);
            }
        }
        if (status != Status.Middle) lastStatus = status;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        offset = Math.min(offset, getDragDistance());
        View surface = getSurfaceView();
        if (surface != null) surface.offsetLeftAndRight(-offset - surface.getLeft() + getPaddingLeft());
        layoutBottom();
    }

    /** Keeps the bottom view at the right edge, uncovered as the surface moves. */
    private void layoutBottom() {
        View bottomView = getBottomView();
        if (bottomView == null) return;
        int right = getWidth() - getPaddingRight();
        bottomView.layout(right - bottomView.getMeasuredWidth(), bottomView.getTop(), right, bottomView.getBottom());
        bottomView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && offset > 0) {
            View surface = getSurfaceView();
            // A tap on the surface of an open row closes it.
            if (surface != null && ev.getX() >= surface.getLeft() && ev.getX() < surface.getRight()) {
                dragHelper.processTouchEvent(ev);
                return true;
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                && offset > 0) {
            // In this stub a tap on an open row always closes it while swiping is enabled, whereas
            // the library closes a row on a tap only after setClickToClose(true).
            close();
        }
        return true;
    }
}
