/*
 * Robolectric tests of ImageSelectionActivity's photo grid. makeFile writes tiny PNGs under the
 * public external folders, and setup() builds the activity. grid() then drains the main looper
 * before the GridView and its adapter are read. The tests compare the adapter's items with the
 * written paths and check the empty-state view. They also follow a tap either to FreeCropActivity
 * or, with the secondary-selection extras, back to the caller as a result; both tap paths leave
 * the chosen path in the static Constants.selectedImagePath.
 */
package one.way.girlfrndphotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import one.way.girlfrndphotoeditor.FreeCropActivity;
import one.way.girlfrndphotoeditor.R;

import utils.Constants;

/**
 * The photo picker: what it lists, and where a tap leads.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectionTest {
    /** Writes a small PNG (or any file) at dir/name and returns its path. */
    static String makeFile(String dir, String name) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        File file = new File(folder, name);
        // Nested names such as "Camera/a.jpg" need their own subfolder, so the file's parent is
        // created, not just the public folder.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Every file gets the same 4x4 PNG bytes whatever its extension, so which files the grid
        // lists can depend only on name and folder.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    static GridView grid(Activity activity) {
        // Work the activity has queued on the main looper runs first, so the adapter is filled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.gridView);
    }

    @Test
    public void listsPhotosUnderDcimAndPicturesOnly() throws IOException {
        String camera = makeFile(Environment.DIRECTORY_DCIM, "Camera/a.jpg");
        String upper = makeFile(Environment.DIRECTORY_PICTURES, "b.JPEG");
        String png = makeFile(Environment.DIRECTORY_PICTURES, "c.png");
        // These three hold the same PNG bytes yet must stay out: a non-image extension, a GIF
        // extension, and a folder outside DCIM and Pictures.
        makeFile(Environment.DIRECTORY_PICTURES, "notes.txt");
        makeFile(Environment.DIRECTORY_PICTURES, "anim.gif");
        makeFile(Environment.DIRECTORY_DOWNLOADS, "d.jpg");

        GridView gridView = grid(Robolectric.buildActivity(ImageSelectionActivity.class).setup().get());

        Set<Object> listed = new HashSet<>();
        for (int i = 0; i < gridView.getAdapter().getCount(); i++) {
            listed.add(gridView.getAdapter().getItem(i));
        }
        // Compared as sets, so grid order is not tested; b.JPEG shows an upper-case extension is
        // accepted.
        assertEquals(new HashSet<Object>(Arrays.asList(camera, upper, png)), listed);
    }

    @Test
    public void showsEmptyMessageWithoutPhotos() {
        Activity activity = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();

        // With no files written the adapter is empty and the no_data view is shown instead.
        assertEquals(0, grid(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void tapOpensFreeCrop() throws IOException {
        String path = makeFile(Environment.DIRECTORY_PICTURES, "p.jpg");
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();

        // A null view, position 0 and id 0; the single photo sits at position 0.
        grid(activity).performItemClick(null, 0, 0);

        assertEquals(path, Constants.selectedImagePath);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void secondarySelectionReturnsThePhoto() throws IOException {
        String path = makeFile(Environment.DIRECTORY_DCIM, "q.png");
        // The count goes in as the String "1", not an int; with secondarySelection set, the tap
        // hands the path back instead of opening the crop screen.
        Intent intent = new Intent().putExtra("noOfImage", "1").putExtra("secondarySelection", true);
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup().get();

        grid(activity).performItemClick(null, 0, 0);

        assertEquals(path, Constants.selectedImagePath);
        // The result is RESULT_OK and the picker finishes without starting any screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
