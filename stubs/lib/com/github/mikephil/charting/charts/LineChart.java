// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Lines through each data set's points, with circles, an optional fill and a highlight line. */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    private void buildLine(ILineDataSet set) {
        path.reset();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xToPx(e.getX());
            float y = yToPx(e.getY());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                // Only STEPPED changes the path. The cubic and horizontal bezier modes come out as
                // straight segments here, where the library draws them as curves.
                if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(x, yToPx(set.getEntryForIndex(i - 1).getY()));
                }
                path.lineTo(x, y);
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) continue;
            if (set.isDrawFilledEnabled()) {
                float fillY = set.getFillFormatter() != null
                        ? set.getFillFormatter().getFillLinePosition(set, this)
                        : Math.max(0f, mAxisLeft.getAxisMinimum());
                buildLine(set);
                path.lineTo(xToPx(set.getEntryForIndex(count - 1).getX()), yToPx(fillY));
                path.lineTo(xToPx(set.getEntryForIndex(0).getX()), yToPx(fillY));
                path.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setPathEffect(null);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, mRenderPaint);
            }
            buildLine(set);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
            mRenderPaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, mRenderPaint);
            mRenderPaint.setPathEffect(null);

            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPx(e.getX());
                float y = yToPx(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    mRenderPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), mRenderPaint);
                    if (set.getCircleHoleRadius() < set.getCircleRadius()) {
                        mRenderPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), mRenderPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) drawValueText(canvas, set, e.getY(), x, y);
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight h) {
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return;
        float x = xToPx(h.getX());
        float y = yToPx(h.getY());
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dp(0.5f));
        // Uses the library's default highlight colour and width, but ignores any highlight colour,
        // line width or horizontal/vertical indicator setting made on the data set, which the
        // library honours.
        mRenderPaint.setColor(Color.rgb(255, 187, 115));
        mRenderPaint.setPathEffect(set.getDashPathEffectHighlight());
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mRenderPaint);
        canvas.drawLine(mContent.left, y, mContent.right, y, mRenderPaint);
        mRenderPaint.setPathEffect(null);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float px, float py) {
        if (mContent.width() <= 0f) return null;
        float x = pxToX(px);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) continue;
            Entry nearest = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
            }
            if (nearest == null) continue;
            float distance = Math.abs(yToPx(nearest.getY()) - py) + Math.abs(xToPx(nearest.getX()) - px);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(nearest.getX(), nearest.getY(), s);
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        return new float[]{xToPx(h.getX()), yToPx(h.getY())};
    }
}
