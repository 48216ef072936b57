package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import one.way.girlfrndphotoeditor.R;

/**
 * Bitmap work for the editor: blurring, a working copy, and saving into the album folder.
 */
public class BitmapUtils {

    /**
     * Returns a new ARGB_8888 bitmap, src scaled by scale and box-blurred: each channel of each
     * pixel becomes the mean over a square of side 2 * radius + 1, edge pixels repeated outside
     * the image (one horizontal, then one vertical pass). A radius below 1 returns the scaled copy.
     */
    public static Bitmap blur(Bitmap src, float scale, int radius) {
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        boxPass(pixels, temp, h, w, w, 1, radius);
        boxPass(temp, pixels, w, h, 1, w, radius);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs lines of length len (count lines, lineStep apart, pixels step apart) from in to out
     * with a running sum per channel.
     */
    private static void boxPass(int[] in, int[] out, int lines, int len, int lineStep, int step, int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[base + clamp(i, len) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
                add(sum, in[base + clamp(i - radius, len) * step], -1);
                add(sum, in[base + clamp(i + radius + 1, len) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 255);
        sum[2] += sign * (color >> 8 & 255);
        sum[3] += sign * (color & 255);
    }

    private static int clamp(int i, int len) {
        return Math.max(0, Math.min(len - 1, i));
    }

    /** A mutable ARGB_8888 copy to edit without touching the source. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Saves bitmap as a JPEG named name_time.jpg in the folder named app_name at the root of
     * external storage (the folder My Album lists), makes it known to the MediaStore and returns
     * its path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        dir.mkdirs();
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }
}
