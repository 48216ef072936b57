/*
 * Full-screen pager over an album. It reads MyPhotoActivity's static list and position, so those
 * must be filled before this activity starts and must not shrink while it is shown. Each page
 * decodes its file only when the pager creates it and drops the view when the pager discards it.
 */
package one.way.girlfrndphotoeditor.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import one.way.girlfrndphotoeditor.R;

/**
 * Shows an album's photos full size, one page each, starting at the one tapped in the grid.
 * MyPhotoActivity hands over the album through its static photoPaths and selectedPosition.
 */
public class MyPhotoGalleryActivity extends AppCompatActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_gallery);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);

        viewPager = findViewById(R.id.viewPager);
        // The adapter must be set before setCurrentItem, because the pager uses the adapter's
        // count to place the start page.
        viewPager.setAdapter(new GalleryAdapter());
        // false jumps straight to the tapped photo without a scroll animation. For example,
        // position 3 in a list of 10 opens on the fourth photo.
        viewPager.setCurrentItem(MyPhotoActivity.selectedPosition, false);
    }

    /**
     * One ImageView per photo, decoded from its file when the page is made.
     */
    class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Read live from the shared list on every call, so the page count always matches the
            // list's current size.
            return MyPhotoActivity.photoPaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // Decodes the whole file at full size on the main thread. An unreadable path makes
            // decodeFile return null, which leaves the page blank rather than failing.
            imageView.setImageBitmap(BitmapFactory.decodeFile(MyPhotoActivity.photoPaths.get(position)));
            container.addView(imageView);
            // The view itself is the page's key, which is why isViewFromObject can compare by
            // identity.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages that scroll out of the pager's kept range are removed here and decoded again
            // when revisited.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled; any other item returns false so the framework
        // can process it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
