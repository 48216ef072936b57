/*
 * Robolectric tests of EditorActivity's text panel and the TextSticker objects it places on
 * stickerView. Before each test, a 300x300 green crop is written to the cache folder and put in
 * FreeCropActivity's statics, TextFragment's statics are reset, and the editor is built. The
 * helpers open the panel through the control titled Text, switch pages with the SmartTabLayout
 * tabs, press swatches in a row by child index, type text and press Done, and send touches with
 * rising timestamps to stickerView. The tests then check TextFragment's statics, addTxtEditText's
 * look, and which sticker selectedTextSticker and newTextSticker hold.
 */
package one.way.girlfrndphotoeditor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.app.mylib.stickerview.TextSticker;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;

import fragments.TextFragment;
import one.way.girlfrndphotoeditor.FreeCropActivity;
import one.way.girlfrndphotoeditor.R;

/** The text panel, its pages and text stickers, through the editor as the crop starts it. */
@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {
    private EditorActivity activity;
    private InputMethodManager imm;
    /**
     * Event clock in ms; each touch adds 50, so a tap's down and up are 50 ms apart and two taps
     * start 100 ms apart, within the platform's double-tap timeout.
     */
    private long time = 1000;

    @Before
    public void startEditor() throws IOException {
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the editor is built, as the crop step would leave them.
        FreeCropActivity.croppedBitmap = photo;
        FreeCropActivity.croppedImagePath = file.getPath();
        // The statics outlive an editor, so each test starts from the app's first values.
        TextFragment.typeface = null;
        TextFragment.textColorType = 1;
        TextFragment.textOpacity = 100;
        TextFragment.backgroundOpacity = 100;
        TextFragment.backgroundEnabled = false;
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // The soft keyboard's visibility is read from this manager's shadow.
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        idle();
    }

    @Test
    public void typedTextBecomesStickerWithChosenColourAndBackground() {
        openTextPanel();
        // Opening the panel shows the keyboard and puts the pages on screen.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(activity.textViewPager.getGlobalVisibleRect(new Rect()));
        typeAndDone(""); // adds nothing, but closes the panel
        assertEquals(View.GONE, activity.textFullLayout.getVisibility());
        assertNull(activity.selectedTextSticker);

        openTextPanel();
        showPage(2);
        // Page 2 holds text colours and page 3 background colours; clickColour returns the
        // swatch's ColorDrawable colour, so the sticker can be compared against it.
        int textColour = clickColour(R.id.textColorRow, 2);
        showPage(3);
        int backgroundColour = clickColour(R.id.backgroundColorRow, 6);
        TextSticker coloured = typeAndDone("Hello there");
        assertEquals("Hello there", coloured.getText());
        assertEquals(textColour, coloured.getTextColor());
        // The chosen background colour shows in the sticker's top padding on the drawn picture.
        assertEquals(backgroundColour, backgroundPixel(coloured));

        tap(2, 2); // off the sticker: unselects it, so the next Done makes a new one
        openTextPanel();
        showPage(3);
        // Choosing a pattern replaces the colour background with a bitmap drawable.
        click(R.id.backgroundPatternRow, 0);
        TextSticker patterned = typeAndDone("Dots");
        assertNotSame(coloured, patterned);
        Bitmap dots = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pattern_dots);
        assertEquals(dots.getPixel(1, 1), ((BitmapDrawable) patterned.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void doubleTapLoadsStickerIntoPanelAndDoneUpdatesIt() {
        // Statics set before typing feed the new sticker: type 0 uses textColor, and opacity 40
        // gives alpha 255 × 40 / 100 = 102, checked at the end.
        TextFragment.typeface = Typeface.SERIF;
        TextFragment.textColor = Color.BLUE;
        TextFragment.textColorType = 0;
        TextFragment.textOpacity = 40;
        openTextPanel();
        TextSticker sticker = typeAndDone("Hello there");
        // The field is changed by hand so that the double tap's reload can be seen.
        activity.addTxtEditText.setText("other");
        activity.addTxtEditText.setTextColor(Color.BLACK);

        float[] c = sticker.getMappedCorners();
        // Two taps 100 ms apart, at a point midway between the first and third mapped corners,
        // make a double tap on the sticker.
        tap((c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
        tap((c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
        assertEquals(View.VISIBLE, activity.textFullLayout.getVisibility());
        assertEquals("Hello there", activity.addTxtEditText.getText().toString());
        // The panel takes the sticker's colour and typeface, not the black set above.
        assertEquals(Color.BLUE, activity.addTxtEditText.getCurrentTextColor());
        assertSame(Typeface.SERIF, activity.addTxtEditText.getTypeface());

        Rect panel = new Rect(), pages = new Rect(), picture = new Rect();
        activity.textFullLayout.getGlobalVisibleRect(panel);
        activity.textViewPager.getGlobalVisibleRect(pages);
        assertEquals(panel.bottom, pages.bottom); // the pages fill the panel
        activity.stickerView.getGlobalVisibleRect(picture); // a tap on the panel over the picture stays in the panel
        // Down and up go to the decor view at 5 px in from the picture's bottom-left corner, where
        // the panel covers the picture; the selection must be unchanged afterwards.
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, picture.left + 5, picture.bottom - 5);
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_UP, picture.left + 5, picture.bottom - 5);
        assertSame(sticker, activity.selectedTextSticker);
        activity.addTxtEditText.setText("Changed");
        done();
        // Done updated the existing sticker instead of making a new one.
        assertSame(sticker, activity.newTextSticker);
        assertEquals("Changed", sticker.getText());
        assertEquals(102, sticker.getAlpha());
    }

    @Test
    public void stickerMovesAndIsDeletedByItsHandle() {
        // Background type 0 treats backgroundValue as a colour, here an opaque purple.
        TextFragment.backgroundEnabled = true;
        TextFragment.backgroundType = 0;
        TextFragment.backgroundValue = 0xFF8E24AA;
        openTextPanel();
        TextSticker sticker = typeAndDone("Hello there");
        float[] c = sticker.getMappedCorners();
        // Pressed 20 px left of and below the second corner, then moved to (c[2], c[3] + 35): a
        // shift of (+20, +15), which the first corner must follow within half a pixel.
        touch(MotionEvent.ACTION_DOWN, c[2] - 20, c[3] + 20);
        touch(MotionEvent.ACTION_MOVE, c[2], c[3] + 35);
        touch(MotionEvent.ACTION_UP, c[2], c[3] + 35);
        float[] moved = sticker.getMappedCorners();
        assertEquals(c[0] + 20, moved[0], 0.5f);
        assertEquals(c[1] + 15, moved[1], 0.5f);
        assertEquals(0xFF8E24AA, backgroundPixel(sticker));

        // A tap on the first corner, where the delete handle sits, removes the sticker, so the
        // purple is no longer drawn there.
        tap(moved[0], moved[1]);
        assertNotEquals(0xFF8E24AA, backgroundPixel(sticker));
        openTextPanel(); // the deleted sticker is no longer the one Done updates
        assertNotSame(sticker, typeAndDone("Next"));
    }

    @Test
    public void eachPageSetsTheStaticsFromItsControls() {
        openTextPanel();
        showPage(0);
        // Page 0 shows the keyboard and page 1, the font list, hides it.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        showPage(1);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        ListView fonts = activity.findViewById(R.id.fontList);
        // Font row 3 is Typeface.SERIF; choosing it updates both the static and the edit field.
        fonts.performItemClick(fonts.getChildAt(3), 3, 3);
        assertSame(Typeface.SERIF, TextFragment.typeface);
        assertSame(Typeface.SERIF, activity.addTxtEditText.getTypeface());

        showPage(2);
        int textColour = clickColour(R.id.textColorRow, 5);
        // Picking a swatch sets textColorType to 0 and copies the swatch's colour into textColor.
        assertEquals(0, TextFragment.textColorType);
        assertEquals(textColour, TextFragment.textColor);
        assertEquals(textColour, activity.addTxtEditText.getCurrentTextColor());

        showPage(3);
        ((SeekBar) activity.findViewById(R.id.textOpacitySeek)).setProgress(40);
        assertEquals(40, TextFragment.textOpacity);
        assertEquals(102, activity.addTxtEditText.getPaint().getAlpha());
        ((SeekBar) activity.findViewById(R.id.shadowSeek)).setProgress(6);
        assertEquals(6f, TextFragment.shadowRadius, 0f);
        assertEquals(6f, activity.addTxtEditText.getShadowRadius(), 0f);
        ((SeekBar) activity.findViewById(R.id.backgroundOpacitySeek)).setProgress(30);
        assertEquals(30, TextFragment.backgroundOpacity);
        // For type 1, backgroundValue holds a drawable resource id, here pattern_stripes, rather
        // than a colour.
        click(R.id.backgroundPatternRow, 1);
        assertTrue(TextFragment.backgroundEnabled);
        assertEquals(1, TextFragment.backgroundType);
        assertEquals(R.drawable.pattern_stripes, TextFragment.backgroundValue);
        // The switch turns the background off; picking a colour turns it back on as type 0.
        activity.findViewById(R.id.backgroundSwitch).performClick();
        assertFalse(TextFragment.backgroundEnabled);
        int backgroundColour = clickColour(R.id.backgroundColorRow, 3);
        assertTrue(TextFragment.backgroundEnabled);
        assertEquals(0, TextFragment.backgroundType);
        assertEquals(backgroundColour, TextFragment.backgroundValue);
    }

    /** Opens the panel as the Text control does, and lets it lay out. */
    private void openTextPanel() {
        // Every control titled Text is clicked, since the loop does not stop at the first match.
        for (int i = 0; i < activity.controlItems.size(); i++) {
            if (activity.controlItems.get(i).getTitle().equals("Text")) {
                activity.onControlClick(i);
            }
        }
        idle();
    }

    private void showPage(int page) {
        ((SmartTabLayout) activity.findViewById(R.id.viewpagertextsticker)).getTabAt(page).performClick();
        idle();
    }

    private View click(int rowId, int index) {
        View swatch = ((ViewGroup) activity.findViewById(rowId)).getChildAt(index);
        swatch.performClick();
        return swatch;
    }

    private int clickColour(int rowId, int index) {
        return ((ColorDrawable) click(rowId, index).getBackground()).getColor();
    }

    /** Types the text and presses Done; returns the sticker Done made or updated. */
    private TextSticker typeAndDone(String text) {
        activity.addTxtEditText.setText(text);
        done();
        return activity.selectedTextSticker;
    }

    private void done() {
        ((ViewGroup) activity.addTxtEditText.getParent()).getChildAt(1).performClick();
        idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        touch(activity.stickerView, action, x, y);
    }

    private void touch(View target, int action, float x, float y) {
        time += 50;
        // Down time and event time both come from the running clock, so gesture detection sees
        // real gaps between events.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** The picture's pixel in the sticker's top padding, mid-width: its background, if shown. */
    private int backgroundPixel(TextSticker sticker) {
        View view = activity.stickerView;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // c[0] to c[2] span the sticker's first edge; the sample sits halfway along it, 5 px below
        // the first corner's y.
        float[] c = sticker.getMappedCorners();
        return shot.getPixel(Math.round((c[0] + c[2]) / 2), Math.round(c[1]) + 5);
    }

    private void idle() {
        // Runs only the tasks already due on the main looper; the clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
