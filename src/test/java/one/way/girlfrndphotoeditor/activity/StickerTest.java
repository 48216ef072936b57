package one.way.girlfrndphotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import one.way.girlfrndphotoeditor.FreeCropActivity;
import one.way.girlfrndphotoeditor.R;
import one.way.girlfrndphotoeditor.StickerItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Image stickers through EditorActivity: the Sticker control, the grid, and touches on the
 * stickers in captureLayout. A sticker starts centred, its side half the view's smaller side.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /** The delete handle's colour; it is drawn only in edit. */
    private static final int DELETE_RED = 0xFFE53935;
    private EditorActivity activity;
    private float x;
    private float y;
    private float half;

    @Before
    public void setUp() throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FreeCropActivity.croppedBitmap = photo;
        FreeCropActivity.croppedImagePath = file.getPath();
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idle();
    }

    @Test
    public void stickerControlAddsTappedStickerInEditAndHidesGrid() {
        StickerItemView sticker = addSticker(1);
        assertEquals(View.GONE, activity.stickerList.getVisibility());
        assertEquals(sticker, activity.stickerViews.get(0));
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), R.drawable.stikerg02);
        assertEquals(art.getPixel(48, 48), draw(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        assertTrue(handleAt(sticker, x - half, y - half));
    }

    @Test
    public void stickerMovesTurnsAndGoesByItsDeleteHandle() {
        StickerItemView sticker = addSticker(0);
        drag(x, y, x - half / 2, y + half / 2);
        x -= half / 2;
        y += half / 2;
        assertTrue(handleAt(sticker, x - half, y - half));
        assertFalse(handleAt(sticker, x - half / 2, y - 1.5f * half));

        // Scale/rotate handle from (+half, +half) to (-1.5 half, +1.5 half) of the centre: 1.5
        // times the size and a quarter turn, so the top-left corner goes to the top right.
        drag(x + half, y + half, x - 1.5f * half, y + 1.5f * half);
        assertTrue(handleAt(sticker, x + 1.5f * half, y - 1.5f * half));

        touch(MotionEvent.ACTION_DOWN, x + 1.5f * half, y - 1.5f * half);
        assertNull(sticker.getParent());
        assertTrue(activity.stickerViews.isEmpty());
    }

    @Test
    public void touchingOneStickerTakesTheOtherOutOfEdit() {
        StickerItemView first = addSticker(1);
        StickerItemView second = addSticker(2);
        assertFalse(handleAt(first, x - half, y - half));
        assertTrue(handleAt(second, x - half, y - half));

        // The second (on top) dragged a side away, a touch at the centre reaches the first.
        drag(x, y, x + 2 * half, y);
        drag(x, y, x, y); // a tap

        assertSame(first, activity.currentSticker);
        assertTrue(handleAt(first, x - half, y - half));
        assertFalse(handleAt(second, x + half, y - half));
        assertSame(first, activity.stickerViews.get(1));
    }

    /**
     * Opens the grid by the Sticker control and taps item index; returns the sticker added, with
     * x, y its centre in captureLayout and half half its side.
     */
    private StickerItemView addSticker(int index) {
        int control = 0;
        while (!activity.controlItems.get(control).getTitle().equals("Sticker")) {
            control++;
        }
        activity.onControlClick(control);
        idle();
        assertEquals(View.VISIBLE, activity.stickerList.getVisibility());
        assertEquals(22, activity.stickerList.getAdapter().getItemCount());
        activity.stickerList.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
        View sticker = activity.captureLayout.getChildAt(activity.captureLayout.getChildCount() - 1);
        x = (sticker.getLeft() + sticker.getRight()) / 2f;
        y = (sticker.getTop() + sticker.getBottom()) / 2f;
        half = Math.min(sticker.getWidth(), sticker.getHeight()) / 4f;
        return (StickerItemView) sticker;
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** A touch at (x, y) of captureLayout, sent through it. */
    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.captureLayout.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Bitmap draw(StickerItemView sticker) {
        Bitmap bitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the sticker draws its red delete handle centred at (x, y) of captureLayout. */
    private static boolean handleAt(StickerItemView sticker, float x, float y) {
        float radius = 12 * sticker.getResources().getDisplayMetrics().density;
        int px = Math.round(x - radius / 2 - sticker.getLeft());
        return draw(sticker).getPixel(px, Math.round(y - sticker.getTop())) == DELETE_RED;
    }
}
