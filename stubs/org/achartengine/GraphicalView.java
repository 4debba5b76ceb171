/*
 * Small replacement for the chart library, which no registry here serves: it keeps the data
 * given to it and draws it as a plain line chart.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Draws each series of the dataset with its renderer: points joined by lines, scaled to the
 * view, with the chart title, the axis titles, the ends of both axes and a legend.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final DateFormat xFormat;
    private final DecimalFormat yFormat = new DecimalFormat("0.##");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The plot area and the data's ranges as last drawn, to map touches back to points. */
    private final RectF plot = new RectF();
    private double minX, maxX, minY, maxY;
    private float touchX = -1, touchY = -1;

    /**
     * Package-private and given the dataset and renderer directly, where the library's view is
     * built from a chart object; here only ChartFactory creates it.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  DateFormat xFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.xFormat = xFormat;
    }

    public void repaint() {
        postInvalidate();
    }

    /**
     * The series and point index of the drawn point nearest the last touch and within the
     * renderer's selectable buffer, or null when clicks are off or no point is that near.
     */
    public int[] getCurrentSeriesAndPoint() {
        // Returns {series, point index} rather than the library's selection object, which also
        // carries the point's x and y values.
        if (!renderer.isClickEnabled()) {
            return null;
        }
        int[] nearest = null;
        double best = renderer.getSelectableBuffer();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double d = Math.hypot(screenX(series.getX(i)) - touchX, screenY(series.getY(i)) - touchY);
                if (d <= best) {
                    best = d;
                    nearest = new int[]{s, i};
                }
            }
        }
        return nearest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only records the touch for selection; the library's view also pans and zooms on touch
        // when those are enabled.
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int[] m = renderer.getMargins();
        float titleSize = renderer.getChartTitleTextSize();
        float axisSize = renderer.getAxisTitleTextSize();
        float labelSize = renderer.getLabelsTextSize();
        float legendSize = renderer.getLegendTextSize();
        plot.set(m[1] + axisSize * 2, m[0] + titleSize * 2, getWidth() - m[3] - 8,
                getHeight() - m[2] - labelSize - axisSize - legendSize - 24);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(titleSize);
        canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, m[0] + titleSize, paint);
        paint.setTextSize(axisSize);
        canvas.drawText(renderer.getXTitle(), plot.centerX(), plot.bottom + labelSize + axisSize + 12, paint);
        canvas.save();
        canvas.rotate(-90, m[1] + axisSize, plot.centerY());
        canvas.drawText(renderer.getYTitle(), m[1] + axisSize, plot.centerY(), paint);
        canvas.restore();

        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(legendSize);
        float legendX = plot.left;
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            String title = dataset.getSeriesAt(s).getTitle();
            canvas.drawText(title, legendX, getHeight() - m[2] - 4, paint);
            legendX += paint.measureText(title) + legendSize;
        }

        if (!findRanges()) {
            return;
        }
        // Only the two ends of each axis are labelled, where the library spaces several labels
        // along each axis and can draw a grid.
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(labelSize);
        canvas.drawText(xFormat.format(new Date((long) minX)), plot.left, plot.bottom + labelSize + 4, paint);
        canvas.drawText(yFormat.format(maxY), plot.left + 4, plot.top + labelSize, paint);
        canvas.drawText(yFormat.format(minY), plot.left + 4, plot.bottom - 4, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(xFormat.format(new Date((long) maxX)), plot.right, plot.bottom + labelSize + 4, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s));
        }
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        Path line = new Path();
        for (int i = 0; i < series.getItemCount(); i++) {
            if (i == 0) {
                line.moveTo(screenX(series.getX(i)), screenY(series.getY(i)));
            } else {
                line.lineTo(screenX(series.getX(i)), screenY(series.getY(i)));
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(line, paint);

        float size = renderer.getPointSize();
        float lastValueX = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = screenX(series.getX(i));
            float y = screenY(series.getY(i));
            if (seriesRenderer.getPointStyle() != null) {
                Path diamond = new Path();
                diamond.moveTo(x, y - size);
                diamond.lineTo(x + size, y);
                diamond.lineTo(x, y + size);
                diamond.lineTo(x - size, y);
                diamond.close();
                paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawPath(diamond, paint);
            }
            if (seriesRenderer.isDisplayChartValues()
                    && seriesRenderer.getDisplayChartValuesDistance() <= x - lastValueX) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(yFormat.format(series.getY(i)), x, y - size - 4, paint);
                lastValueX = x;
            }
        }
    }

    /** Takes the ranges from all points; false when there is none. One value gets a unit span. */
    private boolean findRanges() {
        // Ranges come from the data alone here; the library uses any axis minimum or maximum set
        // on its renderer.
        minX = minY = Double.POSITIVE_INFINITY;
        maxX = maxY = Double.NEGATIVE_INFINITY;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            return false;
        }
        if (minX == maxX) {
            minX -= 1;
            maxX += 1;
        }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
        return true;
    }

    private float screenX(double x) {
        return (float) (plot.left + (x - minX) / (maxX - minX) * plot.width());
    }

    private float screenY(double y) {
        return (float) (plot.bottom - (y - minY) / (maxY - minY) * plot.height());
    }
}
