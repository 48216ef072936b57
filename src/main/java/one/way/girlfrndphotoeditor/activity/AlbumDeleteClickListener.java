/*
 * Asks the user to confirm deleting one album row. On Yes, it removes the MediaStore entries of
 * those files in fileItems whose group matches the album's and that still exist on disk, then
 * drops the row from the adapter. The click listener only builds a dialog that cannot be
 * cancelled; the inner confirm listener does the work. That listener reads fileItems and emptyView
 * from the hosting MyAlbumActivity, so the adapter's activity must be that class. Each file is
 * handed to AlbumFileDeleteTask on AsyncTask's background executor, while the list and UI change
 * at once in the dialog callback.
 */
package one.way.girlfrndphotoeditor.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import one.way.girlfrndphotoeditor.R;

class AlbumDeleteClickListener implements View.OnClickListener {
    final MyAlbumActivity.AlbumAdapter adapter;
    /**
     * Row index captured when getView built this listener; getView runs again after
     * notifyDataSetChanged, so rows keep current indexes after a removal.
     */
    final int position;

    AlbumDeleteClickListener(MyAlbumActivity.AlbumAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.activity);
        alertDialog.setMessage("Are you sure want to delete this album?");
        alertDialog.setPositiveButton("Yes", new AlbumDeleteConfirmListener());
        alertDialog.setNegativeButton("No", new AlbumDeleteCancelListener());
        // Not cancelable, so only Yes or No can close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @SuppressLint({"WrongConstant", "ResourceType"})
    class AlbumDeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            for (int j = 0; j < ((MyAlbumActivity) adapter.activity).fileItems.size(); j++) {
                int group = ((MyAlbumActivity) adapter.activity).fileItems.get(j).getGroup();
                if (group == adapter.albums.get(position).getGroup()) {
                    File file = new File(((MyAlbumActivity) adapter.activity).fileItems.get(j).getPath());
                    if (file.exists()) {
                        AsyncTask.execute(new AlbumFileDeleteTask(adapter, file));
                    }
                }
            }

            adapter.albums.remove(position);
            adapter.notifyDataSetChanged();
            if (adapter.albums.size() == 0) {
                ((MyAlbumActivity) adapter.activity).emptyView.setVisibility(View.VISIBLE);
            }
            Snackbar.make(((MyAlbumActivity) adapter.activity).findViewById(android.R.id.content), adapter.activity.getString(R.string.album_delete), Snackbar.LENGTH_SHORT).show();
        }
    }

    class AlbumDeleteCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
