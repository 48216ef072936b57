/*
 * Robolectric tests of MyAlbumActivity, MyPhotoActivity and MyPhotoGalleryActivity over PNGs
 * written into the "Girlfriend Photo Editor" folder on mounted external storage. setUp writes four
 * files named Prefix_N_x with distinct widths. album() builds the album list and drains the
 * looper; openAlbum() taps a row and builds MyPhotoActivity from the intent that tap started.
 * Deletes are checked through the statements the shadow content resolver records. The tests read
 * the activities' listView, gridView and emptyView and the static MyPhotoActivity.photoPaths.
 */
package one.way.girlfrndphotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import one.way.girlfrndphotoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** My Album, My Photo and the gallery as the app joins them, on files made in the app folder. */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumTest {
    File dir;

    @Before
    public void setUp() throws Exception {
        // Storage is reported mounted before any activity is built; the last test switches it to
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "Girlfriend Photo Editor");
        dir.mkdirs();
        // Widths 30 to 60 differ so the gallery test can tell which file is shown from its
        // bitmap's width; with these files the album list is expected to hold only Editor (two
        // photos) and Collage (one).
        photo("Editor_1_a.png", 30);
        photo("Editor_1_b.png", 40);
        photo("Collage_2_c.png", 50);
        photo("Sticker_1_d.png", 60);
    }

    void photo(String name, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    String path(String name) {
        return new File(dir, name).getPath();
    }

    /**
     * Deletes are recorded with canonical paths, while path() gives the form the album puts in its
     * intents.
     */
    String canonical(String name) throws Exception {
        return new File(dir, name).getCanonicalPath();
    }

    static HashSet<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    /** The paths the app's MediaStore deletes named, as the host recorded them. */
    static List<String> deleted(Activity activity) {
        // Each recorded delete must target MediaStore's external Files URI, and its first
        // selection argument is taken as the deleted file's path.
        List<String> paths = new ArrayList<>();
        for (ShadowContentResolver.DeleteStatement delete : shadowOf(activity.getContentResolver()).getDeleteStatements()) {
            assertEquals(MediaStore.Files.getContentUri("external"), delete.getUri());
            paths.add(delete.getSelectionArgs()[0]);
        }
        return paths;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog, then drains the looper so the work it
     * posts has run.
     */
    static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for a view showing the text; this is how the delete
        // confirmations are detected.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    MyAlbumActivity album() {
        MyAlbumActivity activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps an album row and opens My Photo with the intent that tap started. */
    MyPhotoActivity openAlbum(int row) {
        MyAlbumActivity album = album();
        // Passes the row's own view, position row and id row, as a real tap would.
        album.listView.performItemClick(album.listView.getChildAt(row), row, row);
        Intent intent = shadowOf(album).getNextStartedActivity();
        // The tap's intent is fed to a fresh MyPhotoActivity, so its extras arrive as the album
        // built them.
        MyPhotoActivity photos = Robolectric.buildActivity(MyPhotoActivity.class, intent).setup().get();
        idle();
        return photos;
    }

    @Test
    public void albumsAreGroupedAndCountedAndRebuiltOnResume() throws Exception {
        // A fifth file, PIP with number 5, still leaves two rows, as the asserts below expect.
        photo("PIP_5_e.png", 70);
        ActivityController<MyAlbumActivity> controller = Robolectric.buildActivity(MyAlbumActivity.class).setup();
        idle();
        ListView list = controller.get().listView;
        assertEquals(2, list.getCount());
        assertEquals("Editor", text(list.getChildAt(0), R.id.albumTitle));
        assertEquals("(2 photos)", text(list.getChildAt(0), R.id.totalImage));
        assertEquals("Collage", text(list.getChildAt(1), R.id.albumTitle));
        assertEquals("(1 photos)", text(list.getChildAt(1), R.id.totalImage));

        photo("PIP_3_f.png", 80);
        // Pause then resume is enough for the same ListView to pick up PIP_3_f, as a third row
        // titled PIP.
        controller.pause().resume();
        idle();
        assertEquals(3, list.getCount());
        assertEquals("PIP", text(list.getChildAt(2), R.id.albumTitle));
    }

    @Test
    public void albumTapOpensMyPhotoWithTheGroupsPaths() {
        MyPhotoActivity photos = openAlbum(0);
        // Row 0 is the Editor album; its intent carries both Editor paths, compared as a set so
        // their order is not tested.
        assertEquals(set(path("Editor_1_a.png"), path("Editor_1_b.png")),
                new HashSet<>(photos.getIntent().getStringArrayListExtra(Constants.KEY_IMAGE_PATHS)));
        assertEquals("Editor", ((TextView) photos.findViewById(R.id.txtToolbarTitle)).getText().toString());
        assertEquals(2, photos.gridView.getCount());
    }

    @Test
    public void albumDeleteRemovesGroupFromMediaStoreAndRow() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>(); // of the background deletes
        // Exceptions thrown on other threads are collected instead of lost, and the list must
        // still be empty once the handler is reset at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        MyAlbumActivity activity = album();
        ListView list = activity.listView;
        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        clickYes();
        // Polls up to 250 times at 20 ms, about five seconds, until both Editor files have a
        // recorded delete.
        for (int i = 0; i < 250 && deleted(activity).size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(set(canonical("Editor_1_a.png"), canonical("Editor_1_b.png")), new HashSet<>(deleted(activity)));
        // The row goes at once, without a resume, and Collage moves up to row 0.
        assertEquals(1, list.getCount());
        assertEquals("Collage", text(list.getChildAt(0), R.id.albumTitle));
        assertTrue(shows(activity, "Album deleted"));

        // Deleting the last album empties the list and shows emptyView; this round checks no
        // delete statements.
        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        clickYes();
        assertEquals(0, list.getCount());
        assertTrue(activity.emptyView.isShown());
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Arrays.asList(), crashes);
    }

    @Test
    public void photoDeleteRemovesFromMediaStoreAndGrid() throws Exception {
        MyPhotoActivity photos = openAlbum(0);
        // photoPaths is static and follows grid order, so index 0 names the file behind grid child
        // 0.
        String first = MyPhotoActivity.photoPaths.get(0);
        photos.gridView.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        clickYes();
        // Exactly one delete is recorded, for the canonical path of that file.
        assertEquals(Arrays.asList(new File(first).getCanonicalPath()), deleted(photos));
        assertEquals(1, photos.gridView.getCount());
        assertTrue(shows(photos, "Photo deleted"));

        // Deleting the remaining photo leaves the grid empty and shows emptyView.
        photos.gridView.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        clickYes();
        assertTrue(photos.emptyView.isShown());
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() {
        // Row 1 is Collage, whose only photo is Collage_2_c.png.
        MyPhotoActivity photos = openAlbum(1);
        photos.gridView.getChildAt(0).findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(photos.getString(R.string.share_msg) + com.app.mylib.util.ShareInfo.SHARE_SUFFIX,
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider authority, not a file URI; its
        // decoded path is /external/ plus the folder and file name, space included.
        assertEquals("content://one.way.girlfrndphotoeditor.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals("/external/Girlfriend Photo Editor/Collage_2_c.png", uri.getPath());
    }

    @Test
    public void galleryShowsTheTappedPhotoAndBackFinishes() {
        MyPhotoActivity photos = openAlbum(0);
        // Grid child 1 is photoPaths index 1; tapping its image finishes My Photo as it opens the
        // gallery.
        String tapped = MyPhotoActivity.photoPaths.get(1);
        photos.gridView.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertTrue(photos.isFinishing());
        Intent intent = shadowOf(photos).getNextStartedActivity();
        MyPhotoGalleryActivity gallery = Robolectric.buildActivity(MyPhotoGalleryActivity.class, intent).setup().get();
        idle();
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        // The pager opens on the tapped index, 1.
        assertEquals(1, pager.getCurrentItem());
        ImageView shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = (ImageView) pager.getChildAt(i);
            }
        }
        // Each file has its own width, so equal widths show that the tapped file is the one
        // displayed.
        assertEquals(BitmapFactory.decodeFile(tapped).getWidth(),
                ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void storageNotMountedShowsErrorAndOkFinishes() {
        // With storage reported removed before the album is built, the album shows the
        // sdcard_error dialog, and that dialog's positive button finishes the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MyAlbumActivity activity = album();
        assertEquals(activity.getString(R.string.sdcard_error),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        clickYes();
        assertTrue(activity.isFinishing());
    }
}
