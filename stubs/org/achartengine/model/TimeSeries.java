/*
 * Small replacement for the chart library, which no registry here serves: it keeps the data
 * given to it and draws it as a plain line chart.
 */
package org.achartengine.model;

/** A series whose x values are epoch milliseconds. */
public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }
}
