package one.way.girlfrndphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for GPUImage's OpenGL renderer, which Robolectric lacks: registered in
 * robolectric.properties, it keeps the filter it is given and returns an unfiltered copy of the
 * bitmap. The app itself runs the real gpuimage library.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    private GPUImageFilter filter;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The filter last set, for tests. */
    public GPUImageFilter getFilter() {
        return filter;
    }
}
