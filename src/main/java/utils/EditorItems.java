/*
 * Static tables for the editor's bottom controls and filter list. getFilters supplies the labels
 * and getFilter turns a tapped position into a fresh GPUImage filter, so both lists must stay
 * aligned by position.
 */
package utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import models.ControlItem;
import one.way.girlfrndphotoeditor.R;

/**
 * The editor's controls and filters. Filter names and getFilter share one index order.
 */
public class EditorItems {

    /** Titles must match the ones EditorActivity.onControlClick switches on. */
    public static ArrayList<ControlItem> getControlItems() {
        // List position is the adapter position the editor reports. The tests press positions 0 to
        // 5 expecting Background through Rotate in this order.
        ArrayList<ControlItem> items = new ArrayList<>();
        items.add(new ControlItem("Background", R.drawable.ic_background));
        items.add(new ControlItem("Sticker", R.drawable.ic_sticker));
        items.add(new ControlItem("Text", R.drawable.ic_text));
        items.add(new ControlItem("Adjust", R.drawable.ic_adjust));
        items.add(new ControlItem("Filter", R.drawable.ic_filter));
        items.add(new ControlItem("Rotate", R.drawable.ic_rotate));
        // A new list is built on each call, so callers may change it freely.
        return items;
    }

    public static ArrayList<String> getFilters() {
        // Position i names what getFilter(i) builds. For example, index 2, "Sepia", yields
        // GPUImageSepiaToneFilter. A new name needs a matching case at the same index.
        return new ArrayList<>(Arrays.asList("Original", "Grayscale", "Sepia", "Invert", "Sketch", "Toon", "Vignette", "Posterize"));
    }

    /** Filter number index of getFilters(); 0 ("Original") and unknown indexes draw the image as it is. */
    public static GPUImageFilter getFilter(Context context, int index) {
        // Each call creates a new filter with the library's default parameters; nothing is cached
        // or shared between calls.
        switch (index) {
            case 1:
                return new GPUImageGrayscaleFilter();
            case 2:
                return new GPUImageSepiaToneFilter();
            case 3:
                return new GPUImageColorInvertFilter();
            case 4:
                return new GPUImageSketchFilter();
            case 5:
                return new GPUImageToonFilter();
            case 6:
                return new GPUImageVignetteFilter();
            case 7:
                return new GPUImagePosterizeFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
