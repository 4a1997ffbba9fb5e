// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/** The chart that draws line data, as handed to an IFillFormatter. */
public interface LineDataProvider {

    LineData getLineData();

    YAxis getAxisLeft();
}
