// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart on x and y axes. It shows a window of the x range (all of it unless limited by
 * setVisibleXRangeMaximum or zoomed); dragging moves the window, pinching or a double tap zooms.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean doubleTapToZoom = true;
    /**
     * The grid background is on by default in this stub, unlike MPAndroidChart, where it is off
     * until setDrawGridBackground(true).
     */
    private boolean drawGridBackground = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** Full x extent of the data and the visible window of it. */
    protected float mXChartMin;
    protected float mXChartMax;
    protected float mViewXMin;
    protected float mViewRange = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pinching changes only the visible x range in this stub, and nothing ever zooms y, unlike
        // MPAndroidChart, which can also scale the y axis.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomX(detector.getScaleFactor(), detector.getFocusX());
                return true;
            }
        });
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * The pinch-zoom flag is stored but never read in this stub, because y never scales here; in
     * MPAndroidChart it decides whether x and y scale together.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleEnabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** At most this many x units are shown at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
        fitViewport();
        invalidate();
    }

    /** x extent the data needs, e.g. widened by half a bar. */
    protected float[] getXExtents() {
        return new float[]{mData.getXMin(), mData.getXMax()};
    }

    @Override
    protected void calcMinMax() {
        float[] ext = getXExtents();
        mXChartMin = ext[0];
        mXChartMax = ext[1];
        if (mXChartMax - mXChartMin <= 0f) {
            mXChartMin -= 0.5f;
            mXChartMax += 0.5f;
        }
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        mViewRange = Float.MAX_VALUE;
        mViewXMin = mXChartMin;
        fitViewport();
    }

    private void fitViewport() {
        float full = mXChartMax - mXChartMin;
        if (full <= 0f) return;
        mViewRange = Math.max(Math.min(full, 1f), Math.min(mViewRange, Math.min(full, visibleXRangeMaximum)));
        mViewXMin = Math.max(mXChartMin, Math.min(mViewXMin, mXChartMax - mViewRange));
    }

    private void zoomX(float factor, float focusPx) {
        if (factor <= 0f || mContent.width() <= 0f) return;
        float focusX = pxToX(focusPx);
        float oldRange = mViewRange;
        mViewRange = mViewRange / factor;
        fitViewport();
        mViewXMin = focusX - (focusX - mViewXMin) * mViewRange / oldRange;
        fitViewport();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleEnabled && !isEmpty()) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean onDrag(MotionEvent e, float distanceX, float distanceY) {
        if (mViewRange >= mXChartMax - mXChartMin || mContent.width() <= 0f) return false;
        if (Math.abs(distanceX) < Math.abs(distanceY)) return false;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        mViewXMin += distanceX / mContent.width() * mViewRange;
        fitViewport();
        invalidate();
        return true;
    }

    @Override
    protected boolean onDoubleTapped(MotionEvent e) {
        if (!doubleTapToZoom || !scaleEnabled) return false;
        // A double tap zooms only x by 1.4 here, unlike MPAndroidChart, which also zooms y by 1.4
        // when y scaling is enabled.
        zoomX(1.4f, e.getX());
        return true;
    }

    protected float xToPx(float x) {
        return mContent.left + (x - mViewXMin) / mViewRange * mContent.width();
    }

    protected float pxToX(float px) {
        return mViewXMin + (px - mContent.left) / mContent.width() * mViewRange;
    }

    /**
     * All values map through the left axis in this stub, whatever axis a data set depends on,
     * unlike MPAndroidChart, which maps each data set with the axis its AxisDependency names.
     */
    protected float yToPx(float y) {
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        if (range == 0f) range = 1f;
        return mContent.bottom - (y - mAxisLeft.getAxisMinimum()) / range * mContent.height();
    }

    protected float pxToY(float py) {
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        return mAxisLeft.getAxisMinimum() + (mContent.bottom - py) / mContent.height() * range;
    }

    /** Values at which labels and grid lines of an axis stand between min and max. */
    private List<Float> axisValues(AxisBase axis, float min, float max, int count) {
        List<Float> values = new ArrayList<>();
        float range = max - min;
        if (range <= 0f || count < 2) return values;
        double raw = range / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double nice = normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10;
        double step = nice * magnitude;
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) step = axis.getGranularity();
        double first = Math.ceil(min / step) * step;
        for (double v = first; v <= max + step * 1e-4 && values.size() < 200; v += step) {
            values.add((float) (Math.abs(v) < step * 1e-6 ? 0 : v));
        }
        return values;
    }

    private float maxLabelWidth(YAxis axis) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : axisValues(axis, axis.getAxisMinimum(), axis.getAxisMaximum(), axis.getLabelCount())) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width;
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float xLabelHeight = showsLabels(mXAxis) ? dp(mXAxis.getTextSize()) + dp(6f) : 0f;
        float left = showsLabels(mAxisLeft) ? maxLabelWidth(mAxisLeft) + dp(8f) : dp(8f);
        float right = showsLabels(mAxisRight) ? maxLabelWidth(mAxisRight) + dp(8f) : dp(8f);
        boolean xAtTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mContent.set(mContent.left + left, mContent.top + dp(8f) + (xAtTop ? xLabelHeight : 0f),
                mContent.right - right, mContent.bottom - (xAtTop ? dp(4f) : xLabelHeight));
        if (mContent.width() <= 0f || mContent.height() <= 0f) return;

        if (drawGridBackground) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mRenderPaint);
        }
        List<Float> yValues = axisValues(mAxisLeft, mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum(),
                mAxisLeft.getLabelCount());
        List<Float> xValues = xLabelValues();

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp(0.75f));
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            gridPaint.setColor(mAxisLeft.getGridColor());
            gridPaint.setPathEffect(mAxisLeft.isGridDashedLineEnabled() ? new DashPathEffect(new float[]{10f, 10f}, 0f) : null);
            for (float v : yValues) canvas.drawLine(mContent.left, yToPx(v), mContent.right, yToPx(v), gridPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            gridPaint.setColor(mXAxis.getGridColor());
            gridPaint.setPathEffect(mXAxis.isGridDashedLineEnabled() ? new DashPathEffect(new float[]{10f, 10f}, 0f) : null);
            for (float v : xValues) canvas.drawLine(xToPx(v), mContent.top, xToPx(v), mContent.bottom, gridPaint);
        }
        gridPaint.setPathEffect(null);

        int saveId = canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        if (mHighlight != null) drawHighlight(canvas, mHighlight);
        canvas.restoreToCount(saveId);

        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            gridPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, gridPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            gridPaint.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, gridPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            gridPaint.setColor(mXAxis.getAxisLineColor());
            float y = xAtTop ? mContent.top : mContent.bottom;
            canvas.drawLine(mContent.left, y, mContent.right, y, gridPaint);
        }

        if (showsLabels(mAxisLeft)) {
            drawYLabels(canvas, mAxisLeft, yValues, mContent.left - dp(4f), Paint.Align.RIGHT);
        }
        if (showsLabels(mAxisRight)) {
            // Right-axis labels stand at the left axis's values in this stub, unlike
            // MPAndroidChart, which computes the right axis's own values from its own range.
            drawYLabels(canvas, mAxisRight, yValues, mContent.right + dp(4f), Paint.Align.LEFT);
        }
        if (showsLabels(mXAxis)) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = xAtTop ? mContent.top - dp(4f) : mContent.bottom + dp(mXAxis.getTextSize()) + dp(2f);
            for (float v : xValues) {
                String label = mXAxis.getFormattedLabel(v);
                if (!label.isEmpty()) canvas.drawText(label, xToPx(v), baseline, mTextPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, List<Float> values, float x, Paint.Align align) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(align);
        float half = dp(axis.getTextSize()) / 3f;
        for (float v : values) canvas.drawText(axis.getFormattedLabel(v), x, yToPx(v) + half, mTextPaint);
    }

    /** x positions of the labels in the visible window, spaced so the labels do not overlap. */
    private List<Float> xLabelValues() {
        float viewMax = mViewXMin + mViewRange;
        List<Float> values;
        if (mXAxis.isGranularityEnabled()) {
            values = new ArrayList<>();
            float step = Math.max(mXAxis.getGranularity(), 1e-3f);
            for (double v = Math.ceil(mViewXMin / step) * step; v <= viewMax && values.size() < 500; v += step) {
                values.add((float) v);
            }
        } else {
            values = axisValues(mXAxis, mViewXMin, viewMax, mXAxis.getLabelCount());
        }
        if (values.size() < 2 || !showsLabels(mXAxis)) return values;
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float widest = 0f;
        for (float v : values) widest = Math.max(widest, mTextPaint.measureText(mXAxis.getFormattedLabel(v)));
        int every = 1;
        float spacing = (xToPx(values.get(1)) - xToPx(values.get(0)));
        while (spacing * every < widest + dp(4f) && every < values.size()) every++;
        if (every == 1) return values;
        List<Float> thinned = new ArrayList<>();
        for (int i = 0; i < values.size(); i += every) thinned.add(values.get(i));
        return thinned;
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawHighlight(Canvas canvas, Highlight h);

    /** Draws a value above a point when its data set shows values. */
    protected void drawValueText(Canvas canvas, IDataSet<? extends Entry> set, float value, float x, float y) {
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // This stub prints whole values without decimals and other values as Java's float text,
        // unlike MPAndroidChart, which formats them through the data set's value formatter.
        String text = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        canvas.drawText(text, x, y - dp(4f), mTextPaint);
    }
}
