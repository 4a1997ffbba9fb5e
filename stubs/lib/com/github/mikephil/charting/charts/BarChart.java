// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/** Bars from 0 to each entry's value; a stacked entry stacks its values, one colour per slot. */
public class BarChart extends BarLineChartBase<BarData> {

    private final RectF barRect = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This stub always widens the x range by half a bar on each side, unlike MPAndroidChart, which
     * does this only after setFitBars(true).
     */
    @Override
    protected float[] getXExtents() {
        float half = mData.getBarWidth() / 2f;
        return new float[]{mData.getXMin() - half, mData.getXMax() + half};
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        // Stacks of negative values reach below the entry's sum; bars always start at 0.
        float min = Math.min(0f, mData.getYMin());
        float max = Math.max(0f, mData.getYMax());
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                if (e == null || e.getYVals() == null) continue;
                float neg = 0f;
                float pos = 0f;
                for (float v : e.getYVals()) {
                    if (v < 0f) neg += v; else pos += v;
                }
                min = Math.min(min, neg);
                max = Math.max(max, pos);
            }
        }
        mAxisLeft.calculate(min, max);
        mAxisRight.calculate(min, max);
    }

    /** The bar (or stack slot) rectangles of one entry, in pixels, with their colours. */
    private void forEachSlot(BarDataSet set, BarEntry e, int index, SlotVisitor visitor) {
        float half = mData.getBarWidth() / 2f;
        float left = xToPx(e.getX() - half);
        float right = xToPx(e.getX() + half);
        float[] vals = e.getYVals();
        if (vals == null) {
            barRect.set(left, Math.min(yToPx(0f), yToPx(e.getY())), right, Math.max(yToPx(0f), yToPx(e.getY())));
            visitor.visit(barRect, set.getColor(index), -1);
            return;
        }
        float pos = 0f;
        float neg = 0f;
        for (int k = 0; k < vals.length; k++) {
            float from;
            float to;
            if (vals[k] < 0f) {
                from = neg;
                neg += vals[k];
                to = neg;
            } else {
                from = pos;
                pos += vals[k];
                to = pos;
            }
            barRect.set(left, Math.min(yToPx(from), yToPx(to)), right, Math.max(yToPx(from), yToPx(to)));
            visitor.visit(barRect, set.getColor(k), k);
        }
    }

    private interface SlotVisitor {
        void visit(RectF rect, int color, int stackIndex);
    }

    @Override
    protected void drawData(final Canvas canvas) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e == null) continue;
                forEachSlot(set, e, i, new SlotVisitor() {
                    @Override
                    public void visit(RectF rect, int color, int stackIndex) {
                        if (rect.height() <= 0f) return;
                        mRenderPaint.setColor(color);
                        canvas.drawRect(rect, mRenderPaint);
                    }
                });
                if (set.isDrawValuesEnabled()) drawValueText(canvas, set, e.getY(), xToPx(e.getX()), yToPx(e.getY()));
            }
        }
    }

    @Override
    protected void drawHighlight(final Canvas canvas, final Highlight h) {
        BarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        BarEntry e = (BarEntry) getEntryForHighlight(h);
        if (set == null || e == null) return;
        mRenderPaint.setStyle(Paint.Style.FILL);
        // This stub always shades the highlighted bar in translucent black, unlike MPAndroidChart,
        // which uses the data set's highlight colour at its highlight alpha.
        mRenderPaint.setColor(Color.argb(120, 0, 0, 0));
        forEachSlot(set, e, set.getEntryIndex(e), new SlotVisitor() {
            @Override
            public void visit(RectF rect, int color, int stackIndex) {
                if (h.getStackIndex() < 0 || h.getStackIndex() == stackIndex) canvas.drawRect(rect, mRenderPaint);
            }
        });
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float px, float py) {
        if (mContent.width() <= 0f || !mContent.contains(px, py)) return null;
        float x = pxToX(px);
        float half = mData.getBarWidth() / 2f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) continue;
            for (BarEntry e : set.getValues()) {
                if (e == null || Math.abs(e.getX() - x) > half) continue;
                int stack = -1;
                if (e.getYVals() != null) {
                    float y = pxToY(py);
                    float acc = 0f;
                    // Only positive stack values add to the running sum here, so a touch on a
                    // negative slot is not matched to that slot, unlike MPAndroidChart, whose
                    // highlighter also matches negative stack ranges.
                    for (int k = 0; k < e.getYVals().length; k++) {
                        acc += Math.max(0f, e.getYVals()[k]);
                        stack = k;
                        if (y <= acc) break;
                    }
                }
                return new Highlight(e.getX(), e.getY(), s, stack);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        return new float[]{xToPx(h.getX()), yToPx(h.getY())};
    }
}
