// Stand-in for the maker's library com.app.mylib, which is not to be had: written from its callers here.
package com.app.mylib.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something a StickerView draws over its children. Its own box is (0, 0, getWidth(), getHeight());
 * the matrix places that box in the view.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The four corners of the box in view coordinates, clockwise from the top left, as x, y pairs.
     */
    public float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * Whether the view point (x, y) falls on the sticker, found by mapping it back into the box.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
