/*
 * Robolectric test of the free-crop screen. It writes a two-colour PNG, points the shared
 * selected-image path at it, and drives the crop view with touches mapped from photo coordinates
 * to view coordinates. It then checks Done's static outputs and the next started activity. The
 * static fields are reset in setup so each test starts clean.
 */
package one.way.girlfrndphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import one.way.girlfrndphotoeditor.activity.EditorActivity;

import utils.Constants;

/**
 * Tracing an outline over a 200x100 photo, blue on the left half and red on the right, and
 * cutting it out with Done.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCropTest {
    /**
     * Creates a fresh folder for each test and deletes it afterwards, photo included.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    FreeCropActivity activity;
    View cropView;

    @Before
    public void openPhoto() throws IOException {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        // Fills the whole photo red; the clip that follows limits the blue fill to columns 0 to
        // 99, leaving columns 100 to 199 red.
        canvas.drawColor(Color.RED);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.BLUE);
        File file = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Must be set before the activity is built, since that is where it picks the photo up.
        Constants.selectedImagePath = file.getAbsolutePath();
        // Cleared so a bitmap left by an earlier test cannot satisfy the null check in
        // doneWithoutOutlineStaysPut.
        FreeCropActivity.croppedBitmap = null;

        activity = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        // Runs posted work so the crop view is laid out and has a size before touches are
        // computed.
        shadowOf(Looper.getMainLooper()).idle();
        cropView = ((ViewGroup) activity.findViewById(R.id.crop_container)).getChildAt(0);
        // A zero-size view would make the scale in touch() zero and collapse every touch onto one
        // point.
        assertTrue(cropView.getWidth() > 0 && cropView.getHeight() > 0);
    }

    /** Sends one touch event at photo point (x, y), placed where the fitted photo shows it. */
    void touch(int action, float x, float y) {
        // Fit-centre mapping. For a 400x300 view, scale = min(2, 3) = 2, and the photo is drawn
        // 400x200 at left 0, top 50. Photo point (90, 20) then lands at view (180, 90).
        float scale = Math.min(cropView.getWidth() / 200f, cropView.getHeight() / 100f);
        float left = (cropView.getWidth() - 200 * scale) / 2;
        float top = (cropView.getHeight() - 100 * scale) / 2;
        long now = SystemClock.uptimeMillis();
        // The last argument is metaState; no modifier keys are pressed.
        MotionEvent event = MotionEvent.obtain(now, now, action, left + x * scale, top + y * scale, 0);
        cropView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doneCutsTheTracedDiamondAndOpensEditor() {
        // A first stroke elsewhere, replaced by the diamond.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // The up event below ends the stroke, so the next down starts a new outline that must
        // replace this one.
        touch(MotionEvent.ACTION_MOVE, 10, 90);
        touch(MotionEvent.ACTION_UP, 10, 90);
        // Diamond with corners (90,20), (140,50), (90,80), (40,50): 100x60 photo pixels.
        touch(MotionEvent.ACTION_DOWN, 90, 20);
        touch(MotionEvent.ACTION_MOVE, 140, 50);
        touch(MotionEvent.ACTION_MOVE, 90, 80);
        touch(MotionEvent.ACTION_MOVE, 40, 50);
        touch(MotionEvent.ACTION_UP, 40, 50);

        activity.findViewById(R.id.btn_done).performClick();

        Bitmap cut = FreeCropActivity.croppedBitmap;
        // The one-pixel tolerance absorbs rounding between view and photo coordinates.
        assertEquals(100f, cut.getWidth(), 1f);
        assertEquals(60f, cut.getHeight(), 1f);
        // Each corner of the bounding box lies outside the diamond, so it must be fully
        // transparent.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 1, 0)));
        assertEquals(0, Color.alpha(cut.getPixel(0, cut.getHeight() - 1)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 1, cut.getHeight() - 1)));
        // Cut-out (10, 30) is photo (50, 50). It is inside the diamond (|50-90|/50 + 0 = 0.8 ≤ 1)
        // and left of x = 100, so it is blue.
        assertEquals(Color.BLUE, cut.getPixel(10, 30));
        // Cut-out (90, 30) is photo (130, 50): inside the diamond (0.8 again) and right of x =
        // 100, so it is red.
        assertEquals(Color.RED, cut.getPixel(90, 30));
        assertEquals(Constants.selectedImagePath, FreeCropActivity.croppedImagePath);
        // Robolectric records started intents instead of launching them, so this reads what Done
        // asked to open.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void doneWithoutOutlineStaysPut() {
        // No stroke was drawn, so Done must neither set a bitmap nor start the editor.
        activity.findViewById(R.id.btn_done).performClick();

        assertNull(FreeCropActivity.croppedBitmap);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
