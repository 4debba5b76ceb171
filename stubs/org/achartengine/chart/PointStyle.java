/*
 * Small replacement for the chart library, which no registry here serves: it keeps the data
 * given to it and draws it as a plain line chart.
 */
package org.achartengine.chart;

public enum PointStyle {
    DIAMOND
}
