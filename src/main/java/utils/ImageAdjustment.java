package utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour adjustments set as the view's colour filter, each replacing the previous one. Values
 * come from seekbars of 0 to 100; 0 leaves the image unchanged and the starting 5 nearly so.
 */
public class ImageAdjustment {

    /** Adds value (of 255) to red, green and blue; a negative value darkens (fade). */
    public static void setBrightness(ImageView view, float value) {
        set(view, new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0}));
    }

    /** Scales each channel around mid-grey (128) by 1 + value / 100. */
    public static void setContrast(ImageView view, int value) {
        float scale = 1 + value / 100f;
        float shift = 128 * (1 - scale);
        set(view, new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0}));
    }

    /** Adds value to red and takes it from blue. */
    public static void setWarmth(ImageView view, float value) {
        set(view, new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, -value,
                0, 0, 0, 1, 0}));
    }

    /** Saturation 1 + value / 100, as ColorMatrix.setSaturation defines it. */
    public static void setSaturation(ImageView view, float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + value / 100f);
        set(view, matrix);
    }

    private static void set(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
