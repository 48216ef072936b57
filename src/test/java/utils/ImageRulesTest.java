/*
 * Checks BitmapUtils.blur and the ImageAdjustment setters against hand-worked pixel values under
 * Robolectric. The blur test traces a five-pixel line, while the adjustment test sets one filter
 * after another on a single ImageView and reads each back by drawing a fixed pixel through it in
 * assertPixel.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The blur and colour rules the editor's panels rest on, on known pixels. */
@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

    @Test
    public void blurAveragesOverTheRadiusRepeatingEdges() {
        Bitmap line = Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888);
        line.eraseColor(Color.BLACK);
        line.setPixel(0, 0, Color.WHITE);
        // With radius 1 and repeated edges, x=0 averages white, white, black: (255+255+0)/3 = 170;
        // x=1 averages 255, 0, 0 = 85; the rest see only black.
        int[] expected = {170, 85, 0, 0, 0};
        Bitmap blurred = BitmapUtils.blur(line, 1f, 1);
        for (int x = 0; x < 5; x++) {
            assertEquals(Color.rgb(expected[x], expected[x], expected[x]), blurred.getPixel(x, 0));
        }
        assertTrue(BitmapUtils.blur(line, 1f, 0).sameAs(line));
        // A 0.5 scale halves the width, 20 to 10.
        assertEquals(10, BitmapUtils.blur(Bitmap.createBitmap(20, 8, Bitmap.Config.ARGB_8888), 0.5f, 2).getWidth());
    }

    @Test
    public void adjustmentsMapKnownPixelsAndStartNearlyUnchanged() {
        ImageAdjustment.setBrightness(view, 20);
        assertPixel(120, 170, 220, 1);
        // 95 rather than 115 shows each setter replaces the view's filter instead of stacking on
        // the previous one.
        ImageAdjustment.setBrightness(view, -5);
        assertPixel(95, 145, 195, 1);
        ImageAdjustment.setContrast(view, 50);
        // Matches a 1.5 stretch about 128: (100-128)*1.5+128 = 86.
        assertPixel(86, 161, 236, 1);
        ImageAdjustment.setWarmth(view, 30);
        assertPixel(130, 150, 170, 1);
        ImageAdjustment.setSaturation(view, 100);
        assertPixel(57, 157, 255, 1);
        // Small values must leave the pixel within 4 of the source.
        ImageAdjustment.setContrast(view, 5);
        assertPixel(100, 150, 200, 4);
        ImageAdjustment.setSaturation(view, 5);
        assertPixel(100, 150, 200, 4);
    }

    /** Draws rgb(100, 150, 200) through the view's colour filter. */
    private void assertPixel(int r, int g, int b, int tolerance) {
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(100, 150, 200));
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // Read from the view on each call, so it sees the filter set by the latest setter.
        paint.setColorFilter(view.getColorFilter());
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        int pixel = out.getPixel(0, 0);
        assertEquals(r, Color.red(pixel), tolerance);
        assertEquals(g, Color.green(pixel), tolerance);
        assertEquals(b, Color.blue(pixel), tolerance);
    }
}
