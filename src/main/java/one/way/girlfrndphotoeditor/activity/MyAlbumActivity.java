/*
 * Lists the app's saved images as albums, one per group number, and opens a group's photos in
 * MyPhotoActivity when a row is tapped. loadAlbums runs on every onResume, so the list is rebuilt
 * from the folder each time the screen returns. It fills fileItems with one entry per matching
 * file, then folds them into albums, which AlbumAdapter shows as rows with a Glide thumbnail,
 * title, count and delete button. fileItems and albums are shared with AlbumDeleteClickListener
 * and the item click listener, which both look files up by group. When external storage isn't
 * mounted, a dialog offers only a way to close the screen.
 */
package one.way.girlfrndphotoeditor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import constants.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import model.AlbumItem;

import one.way.girlfrndphotoeditor.AdManager;
import one.way.girlfrndphotoeditor.R;

public class MyAlbumActivity extends AppCompatActivity {
    Activity activity = this;
    ArrayList<AlbumItem> albums = new ArrayList<>();
    AlbumAdapter adapter;
    File albumDir;
    ListView listView;
    TextView emptyView;
    String[] filePaths;
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * One entry per recognised file in the folder, with its type prefix as name and its group
     * number; rebuilt by each loadAlbums call.
     */
    ArrayList<AlbumItem> fileItems = new ArrayList<>();
    /**
     * Scratch list reused for each group while albums are built.
     */
    ArrayList<AlbumItem> folderItems = new ArrayList<>();
    int totalFolder;
    LinearLayout adContainer;
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list whenever the screen comes back,
        // for example after photos were deleted in MyPhotoActivity; onCreate has already set
        // listView by then.
        loadAlbums();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);

        setupToolbar();
        initViews();
        setListeners();

        adContainer = findViewById(R.id.ll_ad_container);
        AdManager.loadBanner(this, adContainer);
    }

    private void initViews() {
        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.no_data);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getResources().getString(R.string.MyAlbumActivity_Title));
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AlbumItemClickListener());
    }

    private void loadAlbums() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // All three lists are cleared before the rescan so repeated onResume calls don't
            // duplicate rows.
            fileItems.clear();
            folderItems.clear();
            albums.clear();
            // The folder is named after the app_name string and sits directly under the external
            // storage root.
            albumDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name));
            if (albumDir.isDirectory()) {
                File[] listFiles = albumDir.listFiles();
                // listFiles gives null when the folder can't be read; it then lists as empty.
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                filePaths = new String[listFiles.length];
                for (int i = 0; i < listFiles.length; i++) {
                    filePaths[i] = listFiles[i].getAbsolutePath();
                    // File names are split at '_': the first part is the album type, the second its group number
                    String[] separated = filePaths[i].substring(filePaths[i].lastIndexOf("/") + 1, filePaths[i].length()).split("_");
                    // Only the Collage, Editor and PIP prefixes count; for example
                    // "Editor_4_x.jpg" splits into ["Editor", "4", "x.jpg"] and gives group 4. A
                    // matching prefix with no '_' after it, or a non-numeric second part, makes
                    // the index or parseInt throw.
                    if (separated[0].equals("Collage") || separated[0].equals("Editor") || separated[0].equals("PIP")) {
                        fileItems.add(new AlbumItem(separated[0], filePaths[i], Integer.parseInt(separated[1]), 0));
                    }
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getResources().getString(R.string.sdcard_error));
            builder.setPositiveButton("Ok", new FinishOnClickListener());
            builder.setCancelable(false);
            builder.show();
        }

        // One album per group, shown with its last file and the number of files in it
        totalFolder = Integer.parseInt(getResources().getString(R.string.total_folder));
        // Groups 1 to total_folder are visited in order, so albums are sorted by group and files
        // of other groups never appear. Example: group 2 holding Editor_2_a then Editor_2_b, in
        // listing order, yields one album whose path is Editor_2_b and whose fourth argument is 2.
        for (int i = 1; i <= totalFolder; i++) {
            if (fileItems.size() != 0) {
                for (int j = 0; j < fileItems.size(); j++) {
                    if (fileItems.get(j).getGroup() == i) {
                        folderItems.add(new AlbumItem(fileItems.get(j).getName(), fileItems.get(j).getPath(), fileItems.get(j).getGroup(), 0));
                    }
                }
                if (folderItems.size() != 0) {
                    albums.add(new AlbumItem(folderItems.get(folderItems.size() - 1).getName(), folderItems.get(folderItems.size() - 1).getPath(), folderItems.get(folderItems.size() - 1).getGroup(), folderItems.size()));
                    // Clearing here keeps the next group's count from including this group's
                    // files.
                    folderItems.clear();
                }
            }
        }
        // A new adapter is set on each load; it holds the albums list itself, so removals made by
        // the delete listener show after notifyDataSetChanged.
        adapter = new AlbumAdapter(activity, albums);
        listView.setAdapter(adapter);

        // The list view switches to this view on its own whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
    }

    public class AlbumAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<AlbumItem> albums;
        LayoutInflater inflater;

        public AlbumAdapter(Activity activity, ArrayList<AlbumItem> items) {
            this.activity = activity;
            albums = items;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the AlbumItem; code here reads albums directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so each row
            // gets its own holder and a delete listener bound to this position.
            convertView = inflater.inflate(R.layout.adapter_myalbum, null, false);
            AlbumViewHolder holder = new AlbumViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.imageView);
            holder.deleteButton = convertView.findViewById(R.id.imgDelete);
            holder.title = convertView.findViewById(R.id.albumTitle);
            holder.countText = convertView.findViewById(R.id.totalImage);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
            // Glide loads the album's representative file; the placeholder shows while loading and
            // when the image fails to load.
            Glide.with(activity).load(albums.get(position).getPath()).apply(requestOptions).into(holder.thumbnail);
            holder.title.setText(albums.get(position).getName());
            holder.countText.setText("(" + albums.get(position).getCount() + " photos)");

            holder.deleteButton.setOnClickListener(new AlbumDeleteClickListener(this, position));
            return convertView;
        }

        public class AlbumViewHolder {
            ImageView thumbnail, deleteButton;
            TextView title, countText;
        }

        // Removes the file's MediaStore entry, trying the canonical path first
        public void deleteMediaFile(ContentResolver contentResolver, File file) {
            String absolutePath;
            try {
                // getCanonicalPath resolves symlinks and "."/".." and can differ from the absolute
                // path; on IOException the absolute path is used instead.
                absolutePath = file.getCanonicalPath();
            } catch (IOException e) {
                absolutePath = file.getAbsolutePath();
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            // Rows are matched on the DATA column; the second delete runs only when the first
            // removed nothing and the two paths differ, so the same query is never repeated.
            if (contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{absolutePath}) == 0 && !file.getAbsolutePath().equals(absolutePath)) {
                contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        // Other menu items are left unhandled.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Paths from the previous tap are cleared. Then each file whose group equals the
            // tapped album's is added in fileItems order, and albumName ends as the type prefix of
            // the last match, e.g. "Editor". Both travel as extras that MyPhotoActivity reads in
            // initViews and setupToolbar.
            selectedPaths.clear();
            for (int i = 0; i < fileItems.size(); i++) {
                if (albums.get(position).getGroup() == fileItems.get(i).getGroup()) {
                    selectedPaths.add(fileItems.get(i).getPath());
                    albumName = fileItems.get(i).getName();
                }
            }
            Intent selectedIntent = new Intent(getApplicationContext(), MyPhotoActivity.class);
            selectedIntent.putStringArrayListExtra(Constants.KEY_IMAGE_PATHS, selectedPaths);
            selectedIntent.putExtra("Name", albumName);
            startActivity(selectedIntent);
        }
    }

    /**
     * Only set by AlbumItemClickListener before it starts MyPhotoActivity.
     */
    String albumName;

    class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the screen when storage isn't mounted, since there is nothing to list.
            finish();
        }
    }
}
