/*
 * Small replacement for the chart library, which no registry here serves: it keeps the data
 * given to it and draws it as a plain line chart.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChartFactory {

    /** A line chart whose x values are epoch milliseconds, labelled in the given date format. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, new SimpleDateFormat(format, Locale.getDefault()));
    }
}
