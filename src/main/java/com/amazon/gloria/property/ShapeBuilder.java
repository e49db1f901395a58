/*
 * Collects shape settings through setters and applies them in toDrawable. Every call builds a
 * fresh GradientDrawable from the current settings, so later setter calls affect only drawables
 * built afterwards. The builder passes id 0 to DrawableBuilder, so getId reports 0 and the
 * resource path is never used.
 */
package com.amazon.gloria.property;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A shape given by a template, built into a new GradientDrawable. What is not set keeps the
 * GradientDrawable's default.
 */
public class ShapeBuilder extends DrawableBuilder {
    /**
     * Indexed by angle / 45, as in a shape's XML: 0 is left to right, 90 bottom to top.
     */
    private static final GradientDrawable.Orientation[] sOrientations = {
            GradientDrawable.Orientation.LEFT_RIGHT,
            GradientDrawable.Orientation.BL_TR,
            GradientDrawable.Orientation.BOTTOM_TOP,
            GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.RIGHT_LEFT,
            GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.TOP_BOTTOM,
            GradientDrawable.Orientation.TL_BR,
    };

    private final int mShape;
    private ColorStateList mColor;
    private float mRadius;
    private float[] mRadii;
    /**
     * When setSize is never called, -1 goes to GradientDrawable.setSize, which reports no
     * intrinsic width or height.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private int mStrokeWidth;
    private ColorStateList mStrokeColor;
    private float mDashGap;
    private float mDashWidth;
    private int[] mGradientColors;
    /**
     * Degrees; toDrawable brings any value, negative or above 359, into 0 to 359 before picking an
     * orientation.
     */
    private int mAngle;
    private float mCenterX;
    private float mCenterY;
    private int mGradientType;
    private float mGradientRadius;

    public ShapeBuilder(int shape) {
        super(0);
        mShape = shape;
    }

    public void setColor(ColorStateList color) {
        mColor = color;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    /**
     * Eight values, two per corner: top-left, top-right, bottom-right, bottom-left.
     */
    public void setRadii(float[] radii) {
        mRadii = radii;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setStroke(int width, ColorStateList color, float dashGap, float dashWidth) {
        mStrokeWidth = width;
        mStrokeColor = color;
        mDashGap = dashGap;
        mDashWidth = dashWidth;
    }

    /**
     * The center color is used only when hasCenterColor is true. A gradient replaces the color.
     */
    public void setGradient(int angle, float centerX, float centerY, int startColor, int centerColor,
                            boolean hasCenterColor, int endColor, int type, float gradientRadius) {
        mAngle = angle;
        mCenterX = centerX;
        mCenterY = centerY;
        // Colors run start to end, with the center color between them when present.
        mGradientColors = hasCenterColor ? new int[] {startColor, centerColor, endColor}
                : new int[] {startColor, endColor};
        mGradientType = type;
        mGradientRadius = gradientRadius;
    }

    @Override
    public Drawable toDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(mShape);
        if (mColor != null) {
            drawable.setColor(mColor);
        }
        // Per-corner radii take precedence; without them the single radius is used, and that is 0
        // unless set.
        if (mRadii != null) {
            drawable.setCornerRadii(mRadii);
        } else {
            drawable.setCornerRadius(mRadius);
        }
        drawable.setSize(mWidth, mHeight);
        // The stroke is applied only when a stroke color is set, so a width given with a null
        // color is dropped. GradientDrawable.setStroke takes the dash width before the dash gap,
        // the reverse of this class's setter.
        if (mStrokeColor != null) {
            drawable.setStroke(mStrokeWidth, mStrokeColor, mDashWidth, mDashGap);
        }
        if (mGradientColors != null) {
            // Reduces the angle to 0 to 359, then divides it down to a multiple of 45. An angle of
            // -45 gives 315, which is index 7 (TL_BR). An angle of 100 gives index 2 (BOTTOM_TOP),
            // and 720 gives index 0.
            drawable.setOrientation(sOrientations[((mAngle % 360 + 360) % 360) / 45]);
            drawable.setGradientCenter(mCenterX, mCenterY);
            drawable.setGradientType(mGradientType);
            drawable.setGradientRadius(mGradientRadius);
            drawable.setColors(mGradientColors);
        }
        return drawable;
    }
}
