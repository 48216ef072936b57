/*
 * Shows one album's image paths, received as an intent extra from MyAlbumActivity, in a grid where
 * each cell opens the gallery, shares the image or deletes it. The path list is kept in the public
 * static photoPaths and the tapped index in selectedPosition. MyPhotoGalleryActivity is started
 * with no extras, and these static values stay reachable after this activity finishes.
 * PhotoAdapter holds the same list object as photoPaths, so removals made by
 * PhotoDeleteClickListener change both.
 */
package one.way.girlfrndphotoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import constants.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import one.way.girlfrndphotoeditor.R;

public class MyPhotoActivity extends AppCompatActivity {
    GridView gridView;
    TextView emptyView;
    PhotoAdapter adapter;
    Activity activity = this;
    /**
     * Public and static so other classes can read the current album's paths; reassigned on every
     * onCreate.
     */
    public static ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Index of the cell tapped last, written just before MyPhotoGalleryActivity is started.
     */
    public static int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);

        setupToolbar();
        initViews();
    }

    private void initViews() {
        gridView = findViewById(R.id.gridView);
        emptyView = findViewById(R.id.no_data);
        // Requires the KEY_IMAGE_PATHS extra that MyAlbumActivity puts; getExtras() returns null
        // for an intent without extras. The same list goes into the adapter, so photoPaths and
        // adapter.photoPaths are one object.
        photoPaths = getIntent().getExtras().getStringArrayList(Constants.KEY_IMAGE_PATHS);
        adapter = new PhotoAdapter(activity, photoPaths);
        gridView.setAdapter(adapter);
        // With no paths, the empty view shows instead of the grid.
        gridView.setEmptyView(emptyView);
    }

    public class PhotoAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<String> photoPaths;
        LayoutInflater inflater;

        public PhotoAdapter(Activity activity, ArrayList<String> paths) {
            this.activity = activity;
            photoPaths = paths;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and ignores convertView; the listeners below capture
            // this position.
            convertView = inflater.inflate(R.layout.adapter_myphoto, null, false);
            PhotoViewHolder holder = new PhotoViewHolder();
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.deleteButton = convertView.findViewById(R.id.imgDelete);
            holder.shareButton = convertView.findViewById(R.id.imgShare);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
            Glide.with(activity).load(photoPaths.get(position)).apply(requestOptions).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before startActivity; this screen then finishes, so it is gone from
                    // the back stack when the gallery closes.
                    selectedPosition = position;
                    activity.startActivity(new Intent(activity, MyPhotoGalleryActivity.class));
                    finish();
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    // The message is the share_msg string plus a suffix from the ShareInfo library
                    // class.
                    String shareBody = getResources().getString(R.string.share_msg) + com.app.mylib.util.ShareInfo.SHARE_SUFFIX;
                    File imgPath = new File(photoPaths.get(position));
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sharingIntent.setData(Uri.parse(""));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("image/*");
                    // FileProvider needs this authority to match a provider declared for the app,
                    // and getUriForFile throws IllegalArgumentException if the file lies outside
                    // that provider's configured paths.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "one.way.girlfrndphotoeditor.provider", imgPath));
                    activity.startActivity(sharingIntent);
                }
            });

            holder.deleteButton.setOnClickListener(new PhotoDeleteClickListener(this, position));
            return convertView;
        }

        public class PhotoViewHolder {
            ImageView imageView, deleteButton, shareButton;
        }

        // Removes the file's MediaStore entry, trying the canonical path first
        public void deleteMediaFile(ContentResolver contentResolver, File file) {
            String absolutePath;
            try {
                absolutePath = file.getCanonicalPath();
            } catch (IOException e) {
                absolutePath = file.getAbsolutePath();
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            // Matches on DATA; the absolute path is tried only if the canonical one removed no row
            // and differs from it.
            if (contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{absolutePath}) == 0 && !file.getAbsolutePath().equals(absolutePath)) {
                contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        // The title is the album's type name, which MyAlbumActivity sends as the "Name" extra.
        txtToolbarTitle.setText(getIntent().getExtras().getString("Name"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
