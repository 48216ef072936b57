/*
 * Drives the editor under Robolectric. Inputs are planted in FreeCropActivity's static fields,
 * AsyncTask work runs inline, and the main looper is idled by hand after each click. Assertions
 * then read the activity's package-visible fields for panels, bitmaps, colour matrices, transforms
 * and started intents. Helpers press controls by adapter position and top-menu buttons by their
 * text, so the EditorItems order and the "Close", "Apply" and "Photo" labels are relied on. Each
 * panel test also checks that Close reverts to the state of the last Apply.
 */
package one.way.girlfrndphotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import one.way.girlfrndphotoeditor.FreeCropActivity;
import one.way.girlfrndphotoeditor.R;
import one.way.girlfrndphotoeditor.ShadowGPUImage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import utils.BitmapUtils;
import utils.Constants;

/**
 * The editor as the photo flow opens it: a photo file and its cut-out, whose left half is red and
 * right half blue, so a mirror shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class EditorActivityTest {
    /**
     * Rebuilt before each test, so no editor state carries over between tests.
     */
    private EditorActivity activity;
    /**
     * The view showing the cut-out; the background is the separate backImage.
     */
    private ImageView photo;

    @Before
    public void setUp() throws Exception {
        // Background tasks run synchronously on submission; their results still post to the main
        // looper, which the helpers idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The activity reads both static fields at creation, so they must be set before it is
        // built.
        FreeCropActivity.croppedImagePath = writePhoto("photo.jpg", 120, 80).getPath();
        // A 40x40 cut-out with columns 0 to 19 red and 20 to 39 blue.
        FreeCropActivity.croppedBitmap = halves(40, 40);
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Past the start timer that puts b1 back after a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo = activity.findViewById(R.id.img_photo);
    }

    @Test
    public void eachControlOpensItsPanel() {
        // Positions follow EditorItems: 0 Background, 1 Sticker, 2 Text, 3 Adjust, 4 Filter, 5
        // Rotate. Opening any one panel must hide the others.
        control(0);
        assertShown(activity.backgroundLayout, activity.filterLayout, activity.adjustLayout, activity.rotateLayout);
        control(1);
        assertEquals(View.VISIBLE, activity.stickerList.getVisibility());
        control(2);
        assertEquals(View.VISIBLE, activity.textFullLayout.getVisibility());
        control(3);
        assertShown(activity.adjustLayout, activity.filterLayout, activity.rotateLayout, activity.backgroundLayout);
        control(4);
        assertShown(activity.filterLayout, activity.adjustLayout, activity.rotateLayout, activity.backgroundLayout);
        control(5);
        assertShown(activity.rotateLayout, activity.filterLayout, activity.adjustLayout, activity.backgroundLayout);
        // The sticker list opened at position 1 must be hidden once another panel opens.
        assertEquals(View.GONE, activity.stickerList.getVisibility());
    }

    @Test
    public void backgroundShowsThumbnailBlurAndPickedPhoto() throws Exception {
        control(0);
        RecyclerView thumbnails = activity.colorList;
        // The third thumbnail is expected to set b3 as the background and tint its row with the
        // selected colour.
        tap(thumbnails, thumbnails.getChildAt(2));
        idle();
        int b3 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.b3).getPixel(0, 0);
        assertEquals(b3, ((BitmapDrawable) activity.backImage.getBackground()).getBitmap().getPixel(1, 1));
        assertEquals(activity.getColor(R.color.selected), ((ColorDrawable) thumbnails.getChildAt(2).getBackground()).getColor());
        close();
        assertNotNull(shown(activity.backImage));

        // Moving the seekbar only updates the label; the blur is applied when blurImageBG is
        // tapped.
        activity.blurSeekbar.setProgress(4);
        idle();
        assertEquals("4", activity.txtBlurPercentage.getText().toString());
        assertFalse(activity.progressDialog.isShowing());
        activity.blurImageBG.performClick();
        // With scale 1 and radius 4, the shown background must match BitmapUtils.blur pixel for
        // pixel.
        assertTrue(shown(activity.backImage).sameAs(BitmapUtils.blur(activity.originalBitmap, 1f, 4)));
        ((View) activity.blurImageOnOff.getParent()).performClick();
        // The on/off toggle hides the background and disables the blur seekbar together.
        assertEquals(View.GONE, activity.backImage.getVisibility());
        assertFalse(activity.blurSeekbar.isEnabled());

        clickText("Photo");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), picker.getComponent().getClassName());
        Constants.selectedImagePath = writePhoto("picked.jpg", 90, 60).getPath();
        // Returns RESULT_OK with no data; the editor reads the new path from Constants, which is
        // set just above.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        // 600 ms covers the delayed reload of the picked photo, which is checked as shown with a
        // radius-10 blur.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, activity.backImage.getVisibility());
        assertEquals(90, activity.originalBitmap.getWidth());
        assertTrue(shown(activity.backImage).sameAs(BitmapUtils.blur(activity.originalBitmap, 1f, 10)));
    }

    @Test
    public void filterTapSetsThatFilterAndCloseRestoresTheSaved() {
        control(4);
        // Position 2 is "Sepia" in getFilters. The shown bitmap stays the unfiltered cut-out
        // because the filter lives in gpuImage.
        activity.filterList.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(filter() instanceof GPUImageSepiaToneFilter);
        assertTrue(shown(photo).sameAs(FreeCropActivity.croppedBitmap));
        close();
        assertEquals(GPUImageFilter.class, filter().getClass());
    }

    @Test
    public void adjustmentFiltersViewsAndCloseRestoresTheSaved() {
        control(3);
        ((View) activity.contrastI.getParent()).performClick();
        activity.contrastSeekbar.setProgress(50);
        assertEquals(1.5f, matrix(photo)[0], 0.001f);
        assertEquals(-64f, matrix(activity.backImage)[4], 0.001f);
        close();
        float[] restored = matrix(photo);
        assertEquals(1f, restored[0], 0.001f);
        // Close restores the saved brightness adjustment of 5: scale 1 with offset 5.
        assertEquals(5f, restored[4], 0.001f);

        control(3);
        activity.contrastSeekbar.setProgress(50);
        apply();
        control(3);
        activity.contrastSeekbar.setProgress(80);
        close();
        // After Apply at 50, a later Close reverts to 1.5 rather than to the initial state.
        assertEquals(1.5f, matrix(photo)[0], 0.001f);
    }

    @Test
    public void rotatePanelFlipsTurnsTiltsZoomsAndCloseUndoes() {
        control(5);
        ((View) activity.flipRI.getParent()).performClick();
        // The cut-out's left half is red, so blue at (0, 0) shows the horizontal flip.
        assertEquals(Color.BLUE, shown(photo).getPixel(0, 0));
        ((View) activity.rotateRI.getParent()).performClick();
        assertEquals(90f, activity.backImage.getRotation(), 0f);
        ((View) activity.angleRI.getParent()).performClick();
        activity.angleSeekbar.setProgress(200);
        // The angle is progress − 180, so 200 gives 20°. Zoom below is progress / 100, giving 1.5
        // from 150, while its label shows 25.
        assertEquals(20f, photo.getRotation(), 0f);
        assertEquals("20", activity.angleTxtSeekbar.getText().toString());
        ((View) activity.zoomRI.getParent()).performClick();
        activity.zoomSeekbar.setProgress(150);
        assertEquals(1.5f, activity.originalImage.getScaleX(), 0f);
        assertEquals("25", activity.zoomTxtSeekbar.getText().toString());
        close();
        assertEquals(Color.RED, shown(photo).getPixel(0, 0));
        assertEquals(0f, photo.getRotation(), 0f);
        assertEquals(1f, photo.getScaleX(), 0f);

        control(5);
        ((View) activity.angleRI.getParent()).performClick();
        activity.angleSeekbar.setProgress(270);
        apply();
        control(5);
        activity.angleSeekbar.setProgress(180);
        close();
        // Progress 270 is 90°, which Apply saves; the later 180 (0°) is undone by Close.
        assertEquals(90f, photo.getRotation(), 0f);
    }

    /**
     * Fingers start horizontal at distance 100 and move to vertical at distance 120, giving scale
     * 1.2 and a 90° turn. Sending the same move twice must still yield 1.2 and 90, not 1.44 and
     * 180.
     */
    @Test
    public void pinchScalesAndTurnsTheCutOutOnceWhileTheFingersHold() {
        ViewGroup parent = (ViewGroup) photo.getParent();
        float x = photo.getLeft() + photo.getWidth() / 2f;
        float y = photo.getTop() + photo.getHeight() / 2f;
        touch(parent, MotionEvent.ACTION_DOWN, x + 50, y);
        // The second pointer goes down as pointer index 1, encoded in the action's index bits.
        touch(parent, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 50, y, x - 50, y);
        for (int i = 0; i < 2; i++) {
            touch(parent, MotionEvent.ACTION_MOVE, x, y + 60, x, y - 60);
        }
        assertEquals(1.2f, photo.getScaleX(), 0.001f);
        assertEquals(90f, photo.getRotation(), 0.01f);
    }

    @Test
    public void saveWritesAnAlbumFileAndOpensShare() {
        activity.txtSave.performClick();
        File saved = new File(activity.savedPath);
        File album = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        assertEquals(album, saved.getParentFile());
        // The expected name pattern is Editor_2_<millis>.jpg, and the decoded file must be 1000
        // pixels wide.
        assertTrue(saved.getName().matches("Editor_2_\\d+\\.jpg"));
        assertEquals(1000, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getPath(), share.getStringExtra("storePath"));
        // Saving closes the editor, so back from Share does not return here.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPromptYesLeaves() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The back prompt alone must not finish the activity; only its positive button does.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private void control(int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so this relies on
        // all six controls being on screen at the configured size.
        activity.controlList.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void close() {
        clickText("Close");
    }

    private void apply() {
        clickText("Apply");
    }

    private void clickText(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matches views inside topMenu whose text contains the string, ignoring case; the first
        // match is clicked.
        activity.topMenu.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private void assertShown(View open, View... closed) {
        assertEquals(View.VISIBLE, activity.topMenu.getVisibility());
        assertEquals(View.VISIBLE, open.getVisibility());
        for (View view : closed) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    private GPUImageFilter filter() {
        // The shadow records the filter last given to the GPUImage, which the real view would not
        // expose.
        return ((ShadowGPUImage) Shadow.extract(activity.gpuImage)).getFilter();
    }

    private static float[] matrix(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down/up pair is needed because the thumbnail list reacts through its touch
        // listener's gesture detector, not through performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Sends through the parent, which hands the photo the event in its own turned and scaled frame. */
    private static void touch(ViewGroup parent, int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Arguments after the coordinates: meta state 0, button state 0, precision 1 × 1, device
        // 0, edge flags 0, source 0, flags 0.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Blue starts at width / 2, rounded down, so an odd width such as 5 paints columns 2 to 4
        // blue.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    private static File writePhoto(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG can shift the exact colours, so pixel-exact checks use the in-memory cut-out or
            // a blur of the decoded bitmap, never fixed colours from these files.
            halves(width, height).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
