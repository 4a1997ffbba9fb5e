// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.0.x API), written from the app's calls.
package com.github.mikephil.charting.components;

/** The row under the chart that names each data set (or slice) beside its colour. */
public class Legend extends ComponentBase {
}
