/*
 * Scans two public folders recursively on the main thread in onCreate and collects image paths
 * into photoPaths. That list backs both the grid adapter and the tap handler. A tap writes the
 * chosen path into a shared static, then the launching intent decides the next step. The list is
 * built once, so files added later appear only when the activity is created again.
 */
package one.way.girlfrndphotoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import one.way.girlfrndphotoeditor.FreeCropActivity;
import one.way.girlfrndphotoeditor.R;

import utils.Constants;

/**
 * Grid of the jpg, jpeg and png files found under DCIM and Pictures. A tap stores the path in
 * Constants.selectedImagePath, then either returns RESULT_OK (extra "secondarySelection", the
 * editor's blur background) or opens FreeCropActivity.
 */
public class ImageSelectionActivity extends AppCompatActivity {
    /**
     * Grid positions index straight into this list, which holds DCIM entries first and then
     * Pictures.
     */
    ArrayList<String> photoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(R.string.image_selection_title);

        // The two scans run in order, which fixes the grid order: DCIM photos before Pictures.
        addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        GridView gridView = findViewById(R.id.gridView);
        // Shown in place of the grid when no image files were found.
        gridView.setEmptyView(findViewById(R.id.no_data));
        gridView.setAdapter(new PhotoAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path is stored before branching, so both the caller receiving RESULT_OK and
                // FreeCropActivity read it from this static.
                Constants.selectedImagePath = photoPaths.get(position);
                // The extra defaults to false, so a plain launch goes on to cropping.
                if (getIntent().getBooleanExtra("secondarySelection", false)) {
                    // No data intent is set; the caller learns only the result code and reads the
                    // path from Constants.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    startActivity(new Intent(ImageSelectionActivity.this, FreeCropActivity.class));
                }
            }
        });
    }

    /** Adds the photos in dir and its subfolders; a missing or unreadable folder adds nothing. */
    private void addPhotos(File dir) {
        // listFiles returns null for a missing or unreadable folder, which the check below turns
        // into an early return.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so extensions match in any case, e.g. IMG_01.JPG.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                // Recursion depth follows the folder nesting.
                addPhotos(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photoPaths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Square thumbnails, loaded by Glide. */
    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A given convertView is reused as is; only newly made views get their scale type and
            // size set.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageSelectionActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = getResources().getDimensionPixelSize(R.dimen.photo_thumb_size);
                // Width fills the grid column; the height comes from photo_thumb_size.
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            // Glide loads off the main thread and replaces any earlier load on a reused view.
            Glide.with(ImageSelectionActivity.this).load(photoPaths.get(position)).into(imageView);
            return imageView;
        }
    }
}
