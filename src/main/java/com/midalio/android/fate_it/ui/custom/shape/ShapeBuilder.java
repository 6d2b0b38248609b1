/*
 * Wraps one GradientDrawable and configures it through chained setters that each return the
 * builder, with applyTo as the final step that sets the drawable as a view's background.
 */
package com.midalio.android.fate_it.ui.custom.shape;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Builds a GradientDrawable background (shape, stroke, fill, corner radius) and sets it on a
 * view. setShape takes GradientDrawable's shape values (0 = rectangle).
 */
public class ShapeBuilder {

    /**
     * Every setter edits this same drawable, and applyTo sets it without copying it, so setter
     * calls made after applyTo still change what that background shows.
     */
    private final GradientDrawable drawable = new GradientDrawable();

    public static ShapeBuilder create() {
        return new ShapeBuilder();
    }

    public ShapeBuilder setShape(int shape) {
        drawable.setShape(shape);
        return this;
    }

    public ShapeBuilder setStroke(int widthPx, int color) {
        drawable.setStroke(widthPx, color);
        return this;
    }

    public ShapeBuilder setSolidColor(int color) {
        drawable.setColor(color);
        return this;
    }

    public ShapeBuilder setCornerRadius(float radiusPx) {
        drawable.setCornerRadius(radiusPx);
        return this;
    }

    public void applyTo(TextView view) {
        view.setBackground(drawable);
    }
}
