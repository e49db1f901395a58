package com.amazon.gloria.graphiq.widget.chart.series;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.amazon.gloria.graphiq.widget.chart.axes.ChartAxes;
import com.amazon.gloria.graphiq.widget.chart.core.ChartDataPoint;
import com.amazon.gloria.graphiq.widget.chart.core.ChartFieldConfig;

/**
 * Draws an optional gradient fill under a line, then the line itself with a shadow layer.
 */
public class ThemedLineDrawer implements LineDrawer {

    private int mGradientStart;
    private int mGradientEnd;
    private float mShadowRadius;
    private float mShadowDx, mShadowDy;
    private int mShadowColor;

    /**
     * Instances are created only through Builder.
     */
    private ThemedLineDrawer() {
    }

    public static class Builder {
        /**
         * build returns this same instance on every call.
         */
        ThemedLineDrawer mDrawer = new ThemedLineDrawer();

        public Builder setGradient(int startColor, int endColor) {
            mDrawer.mGradientStart = startColor;
            mDrawer.mGradientEnd = endColor;
            return this;
        }

        public Builder setShadowLayer(float radius, float dx, float dy, int color) {
            mDrawer.mShadowRadius = radius;
            mDrawer.mShadowDx = dx;
            mDrawer.mShadowDy = dy;
            mDrawer.mShadowColor = color;
            return this;
        }

        public ThemedLineDrawer build() {
            return mDrawer;
        }

    }

    @Override
    public void draw(Path path, Canvas canvas, Paint linePaint, ChartAxes axes, Series series) {
        // The fill is drawn first so the line sits on top of it.
        drawGradient(path, canvas, linePaint, axes, series);
        // This changes the caller's paint, and the shadow stays set after this method returns.
        linePaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
        canvas.drawPath(path, linePaint);
    }

    private void drawGradient(Path path, Canvas canvas, Paint linePaint, ChartAxes axes, Series series) {

        // Both ends are transparent by default in Series, and in that case no fill is drawn.
        if (mGradientStart != Color.TRANSPARENT || mGradientEnd != Color.TRANSPARENT) {
            // The fill is built from the path being drawn, so it follows each frame and layout.
            Path fillPath = new Path(path);
            ChartDataPoint[] data = series.getData();
            // The line runs left to right, so its bounds give the x of its first and last point.
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Integer[] xExtremes = axes.getPrimaryAxisPixelExtent();
            Integer[] yExtremes = axes.getValueAxisPixelExtent();

            // Close the line path along the bottom of the value axis from the last point to the first
            fillPath.lineTo(bounds.right, yExtremes[0]);
            fillPath.lineTo(bounds.left, yExtremes[0]);
            fillPath.close();

            // Each gradient int is used as an alpha value, and the hue comes from the line
            // paint.
            int startColor = changeColorAlpha(mGradientStart, linePaint.getColor());
            int endColor = changeColorAlpha(mGradientEnd, linePaint.getColor());

            // Create a linear gradient
            Paint gradientPaint = new Paint(linePaint);
            // getMaxYFromSeries needs at least one data point
            int maxY = (data.length == 0) ? yExtremes[1] : getMaxYFromSeries(axes, series);

            // Linear gradient from the bottom of the value axis up to the highest point of the series
            Shader gradient = new LinearGradient(
                    xExtremes[0], yExtremes[0],  // bottom position
                    xExtremes[0], maxY,   // top position
                    endColor, startColor,  // bottom color, top color
                    Shader.TileMode.CLAMP
            );
            // CLAMP keeps the end colours beyond the gradient's range.
            gradientPaint.setShader(gradient);
            gradientPaint.setStyle(Paint.Style.FILL);

            canvas.drawPath(fillPath, gradientPaint);
        }
    }

    /**
     * alpha is expected in 0 to 255. For example, alpha 128 with base 0xFF3366CC gives 0x803366CC.
     */
    private int changeColorAlpha(int alpha, int baseColor) {
        int red = Color.red(baseColor);
        int blue = Color.blue(baseColor);
        int green = Color.green(baseColor);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Returns the topmost (smallest) pixel Y value the series reaches.
     * @param axes The {@link ChartAxes} object
     * @param series The {@link Series} object
     * @return The Max Y value of series in pixel units
     */
    private int getMaxYFromSeries(ChartAxes axes, Series series) {
        ChartDataPoint[] data = series.getData();
        ChartFieldConfig value =  series.getValueField();
        // The search is seeded from the first point, so the series needs at least one point.
        int maxY = axes.toPixelCoordinate(value, data[0]);

        for(ChartDataPoint datum: data) {
            int currY = axes.toPixelCoordinate(value, datum);
            // Pixel y grows downward, so a smaller value is higher on screen.
            if (currY < maxY) {
                maxY = currY;
            }
        }
        return maxY;
    }
}
