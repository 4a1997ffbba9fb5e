// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Slices sized by their share of the total, from the top clockwise, with a hole that shows the
 * centre text. A tapped slice is pulled out; dragging turns the pie when rotation is on.
 */
public class PieChart extends Chart<PieData> {

    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private float dragStartAngle = Float.NaN;
    private final RectF oval = new RectF();
    private final TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
        invalidate();
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    /** Older name of setDrawEntryLabels. */
    public void setDrawSliceText(boolean enabled) {
        setDrawEntryLabels(enabled);
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = (angle % 360f + 360f) % 360f;
        invalidate();
    }

    private float shift() {
        return dp(12f);
    }

    private float radius() {
        return Math.max(0f, Math.min(mContent.width(), mContent.height()) / 2f - shift());
    }

    private float sweepOf(PieDataSet set, int index) {
        float total = set.getYValueSum();
        return total <= 0f ? 0f : Math.abs(set.getEntryForIndex(index).getY()) / total * 360f;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        if (set == null) return;
        float cx = mContent.centerX();
        float cy = mContent.centerY();
        float r = radius();
        float angle = rotationAngle;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set, i);
            if (sweep > 0f) {
                boolean selected = mHighlight != null && (int) mHighlight.getX() == i;
                float sliceR = selected ? r + shift() : r;
                oval.set(cx - sliceR, cy - sliceR, cx + sliceR, cy + sliceR);
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, mRenderPaint);
            }
            angle += sweep;
        }
        if (transparentCircleRadius > holeRadius) {
            mRenderPaint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, mRenderPaint);
        }
        if (holeRadius > 0f) {
            mRenderPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, mRenderPaint);
        }
        drawSliceTexts(canvas, set, cx, cy, r);
        drawCenterText(canvas, cx, cy, r);
    }

    private void drawSliceTexts(Canvas canvas, PieDataSet set, float cx, float cy, float r) {
        float angle = rotationAngle;
        float textR = holeRadius > 0f ? r * (1f + holeRadius / 100f) / 2f : r * 0.6f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set, i);
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textR;
            float y = cy + (float) Math.sin(mid) * textR;
            PieEntry e = set.getEntryForIndex(i);
            if (sweep > 0f && drawEntryLabels && e.getLabel() != null) {
                mTextPaint.setTextSize(dp(10f));
                mTextPaint.setColor(Color.WHITE);
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
                y += dp(12f);
            }
            if (sweep > 0f && set.isDrawValuesEnabled()) {
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                float v = e.getY();
                // Formats the value itself, as a whole number or with one decimal in the default
                // locale. The library passes it through the value formatter of the data set or
                // data instead.
                canvas.drawText(v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v), x, y, mTextPaint);
            }
            angle += sweep;
        }
    }

    private void drawCenterText(Canvas canvas, float cx, float cy, float r) {
        if (centerText.length() == 0) return;
        float inner = holeRadius > 0f ? r * holeRadius / 100f : r;
        int width = Math.max(1, (int) (inner * 2f * 0.9f));
        centerPaint.setTextSize(dp(centerTextSize));
        centerPaint.setColor(Color.BLACK);
        StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), centerPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        int saveId = canvas.save();
        canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /** Angle of a point around the centre, 0 to 360, clockwise from 3 o'clock. */
    private float angleOf(float x, float y) {
        double deg = Math.toDegrees(Math.atan2(y - mContent.centerY(), x - mContent.centerX()));
        return (float) ((deg + 360.0) % 360.0);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData.getDataSet();
        if (set == null) return null;
        float dx = x - mContent.centerX();
        float dy = y - mContent.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > radius() + shift()) return null;
        float a = (angleOf(x, y) - rotationAngle + 720f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set, i);
            if (sweep > 0f && a >= start && a < start + sweep) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
            start += sweep;
        }
        return null;
    }

    /** For a pie, a highlight's x is the index of its slice. */
    @Override
    public Entry getEntryForHighlight(Highlight h) {
        PieDataSet set = mData.getDataSet();
        int index = (int) h.getX();
        return set == null || index < 0 || index >= set.getEntryCount() ? null : set.getEntryForIndex(index);
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        PieDataSet set = mData.getDataSet();
        float angle = rotationAngle;
        for (int i = 0; i < (int) h.getX() && i < set.getEntryCount(); i++) angle += sweepOf(set, i);
        double mid = Math.toRadians(angle + sweepOf(set, (int) h.getX()) / 2f);
        // Puts the marker at three quarters of the radius whatever the hole size. The library
        // places it midway across the ring, which comes to three quarters only for a 50 percent
        // hole.
        float r = radius() * 0.75f;
        return new float[]{mContent.centerX() + (float) Math.cos(mid) * r, mContent.centerY() + (float) Math.sin(mid) * r};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rotationEnabled && !isEmpty()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragStartAngle = angleOf(event.getX(), event.getY()) - rotationAngle;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragStartAngle = Float.NaN;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean onDrag(MotionEvent e, float distanceX, float distanceY) {
        if (!rotationEnabled || Float.isNaN(dragStartAngle)) return false;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        // The pie only follows the finger. Unlike the library with its default drag deceleration,
        // it stops as soon as the finger is lifted instead of spinning on after a fling.
        setRotationAngle(angleOf(e.getX(), e.getY()) - dragStartAngle);
        return true;
    }
}
