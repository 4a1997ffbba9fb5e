// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Labels, grid lines and limits of one axis. */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private boolean gridDashed;
    private int gridColor = Color.LTGRAY;
    private int axisLineColor = Color.GRAY;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;
    private boolean customMinimum;
    private boolean customMaximum;
    private float axisMinimum;
    private float axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /**
     * Unlike the library's enableGridDashedLine, which takes line length, space length and phase
     * and builds a dash effect, this stub takes no arguments and only sets a flag.
     */
    public void enableGridDashedLine() {
        gridDashed = true;
    }

    public void disableGridDashedLine() {
        gridDashed = false;
    }

    public boolean isGridDashedLineEnabled() {
        return gridDashed;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public float getGranularity() {
        return granularity;
    }

    /** The smallest step between two labels; setting it turns granularity on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, Math.min(25, count));
    }

    /**
     * Returns null while no formatter is set, whereas the library's getter supplies a default
     * number formatter instead.
     */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The label of an axis value: from the formatter, else the number itself. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            String text = valueFormatter.getFormattedValue(value, this);
            return text == null ? "" : text;
        }
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.valueOf(Math.round(value * 100f) / 100f);
    }

    public boolean isAxisMinCustom() {
        return customMinimum;
    }

    public boolean isAxisMaxCustom() {
        return customMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public void resetAxisMinimum() {
        customMinimum = false;
    }

    public void resetAxisMaximum() {
        customMaximum = false;
    }

    /** Sets the range used for drawing from the data, unless the caller fixed it. */
    public void calculate(float dataMin, float dataMax) {
        // Each free end is padded by a tenth of the range, so data 0 to 50 gives -5 to 55, whereas
        // the library pads by its own space settings.
        float min = customMinimum ? axisMinimum : dataMin;
        float max = customMaximum ? axisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            if (!customMinimum) min = min - 1f;
            range = Math.abs(max - min);
        }
        if (!customMinimum) min = min - range * 0.1f;
        if (!customMaximum) max = max + range * 0.1f;
        axisMinimum = min;
        axisMaximum = max;
    }
}
