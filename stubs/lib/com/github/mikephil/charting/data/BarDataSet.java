// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Bars; a stacked bar takes one colour per stack slot. */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** The most stack slots of any entry (1 for plain bars). */
    public int getStackSize() {
        int size = 1;
        for (BarEntry e : mValues) {
            if (e != null && e.getYVals() != null) size = Math.max(size, e.getYVals().length);
        }
        return size;
    }

    public boolean isStacked() {
        return getStackSize() > 1;
    }
}
