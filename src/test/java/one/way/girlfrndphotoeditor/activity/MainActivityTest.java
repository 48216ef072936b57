/*
 * Robolectric test that builds MainActivity, clicks its two buttons in turn and checks which
 * activity each started intent targets.
 */
package one.way.girlfrndphotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import one.way.girlfrndphotoeditor.R;

/**
 * Starts the app as its launcher does; the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonStartsItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnEditPhoto).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the album click
        // sees only the album intent.
        Intent photoFlow = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), photoFlow.getComponent().getClassName());

        activity.findViewById(R.id.btnMyAlbum).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAlbumActivity.class.getName(), album.getComponent().getClassName());
    }
}
