// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts: keeps the data, the description, the legend, the tapped entry and the
 * marker, draws them, and turns taps into selections for the listener.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    protected Highlight mHighlight;
    protected final RectF mContent = new RectF();
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private OnChartValueSelectedListener selectionListener;
    private IMarker marker;
    private String noDataText = "No chart data available.";
    private final GestureDetector gestureDetector;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return onDrag(e2, distanceX, distanceY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onDoubleTapped(e);
            }
        });
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    /** Recomputes the extents from the current data and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.calcMinMax();
            calcMinMax();
        }
        invalidate();
    }

    /**
     * Empty in this stub, while the library's Chart declares calcMinMax abstract, so here a
     * subclass may leave it out.
     */
    protected void calcMinMax() {
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTap;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    /** Highlights the entry of h (none for null) without telling the listener. */
    public void highlightValue(Highlight h) {
        highlightValue(h, false);
    }

    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || mData == null ? null : getEntryForHighlight(h);
        mHighlight = e == null ? null : h;
        if (callListener && selectionListener != null) {
            if (mHighlight == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, mHighlight);
            }
        }
        invalidate();
    }

    /** The entry a highlight points at, or null. */
    public Entry getEntryForHighlight(Highlight h) {
        // Takes the first entry whose x equals the highlight's x exactly and ignores its y. The
        // library's data instead looks up the entry closest to the highlight's x and y, so a near
        // miss still finds an entry there.
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e != null && e.getX() == h.getX()) return e;
        }
        return null;
    }

    /** The entry under a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where the marker of a highlight is drawn, in pixels. */
    protected abstract float[] getMarkerPosition(Highlight h);

    protected abstract void drawChart(Canvas canvas);

    protected void performTap(float x, float y) {
        if (!highlightPerTap || mData == null || !mData.isHighlightEnabled()) return;
        Highlight h = getHighlightByTouchPoint(x, y);
        if (h == null || h.equalTo(mHighlight)) {
            highlightValue(null, true);
        } else {
            highlightValue(h, true);
        }
    }

    protected boolean onDrag(MotionEvent e, float distanceX, float distanceY) {
        return false;
    }

    protected boolean onDoubleTapped(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || isEmpty()) return super.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        mContent.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - legendHeight());
        drawChart(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        if (marker != null && mHighlight != null) {
            Entry e = getEntryForHighlight(mHighlight);
            if (e != null) {
                float[] pos = getMarkerPosition(mHighlight);
                mHighlight.setDraw(pos[0], pos[1]);
                marker.refreshContent(e, mHighlight);
                marker.draw(canvas, pos[0], pos[1]);
            }
        }
    }

    private float legendHeight() {
        if (!legend.isEnabled() || legendItems().isEmpty()) return 0f;
        return dp(legend.getTextSize()) + dp(10f);
    }

    /** Colour and label of each legend item: a slice of a pie, else a data set. */
    private List<Object[]> legendItems() {
        List<Object[]> items = new ArrayList<>();
        if (mData == null) return items;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set instanceof PieDataSet) {
                PieDataSet pie = (PieDataSet) set;
                for (int i = 0; i < pie.getEntryCount(); i++) {
                    PieEntry e = pie.getEntryForIndex(i);
                    if (e != null && e.getLabel() != null) items.add(new Object[]{pie.getColor(i), e.getLabel()});
                }
            } else if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                items.add(new Object[]{set.getColor(), set.getLabel()});
            }
        }
        return items;
    }

    /**
     * Draws every item in one row from the bottom-left and never wraps. The library's legend
     * renderer instead follows the legend's alignment, orientation, form and word-wrap settings.
     */
    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        float textSize = dp(legend.getTextSize());
        float box = textSize * 0.8f;
        float x = getPaddingLeft() + dp(4f);
        float baseline = getHeight() - getPaddingBottom() - dp(5f);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (Object[] item : legendItems()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor((Integer) item[0]);
            canvas.drawRect(x, baseline - box, x + box, baseline, mRenderPaint);
            x += box + dp(4f);
            mTextPaint.setColor(legend.getTextColor());
            String label = (String) item[1];
            canvas.drawText(label, x, baseline, mTextPaint);
            x += mTextPaint.measureText(label) + dp(10f);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || !description.isEnabled() || description.getText().isEmpty()) return;
        mTextPaint.setTextSize(dp(description.getTextSize()));
        mTextPaint.setColor(description.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5f),
                getHeight() - getPaddingBottom() - dp(5f), mTextPaint);
    }
}
