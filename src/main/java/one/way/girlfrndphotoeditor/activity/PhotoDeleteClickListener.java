/*
 * Asks the user to confirm deleting one photo in the grid. On Yes, it removes the photo's
 * MediaStore entry, drops its path from the adapter list and shows a snackbar. Unlike the album
 * delete, the MediaStore delete runs synchronously in the dialog callback. emptyView is read from
 * the hosting MyPhotoActivity, so the adapter's activity must be that class.
 */
package one.way.girlfrndphotoeditor.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import one.way.girlfrndphotoeditor.R;

class PhotoDeleteClickListener implements View.OnClickListener {
    final MyPhotoActivity.PhotoAdapter adapter;
    /**
     * Index the cell had when getView ran; it stays current because notifyDataSetChanged rebuilds
     * every cell after a removal.
     */
    final int position;

    PhotoDeleteClickListener(MyPhotoActivity.PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.activity);
        alertDialog.setMessage("Are you sure want to delete this photo?");
        alertDialog.setPositiveButton("Yes", new PhotoDeleteConfirmListener());
        alertDialog.setNegativeButton("No", new PhotoDeleteCancelListener());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @SuppressLint({"WrongConstant", "ResourceType"})
    class PhotoDeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            File file = new File(adapter.photoPaths.get(position));
            if (file.exists()) {
                adapter.deleteMediaFile(adapter.activity.getContentResolver(), file);
            }
            // Removing from adapter.photoPaths also shortens MyPhotoActivity.photoPaths, which is
            // the same list.
            adapter.photoPaths.remove(position);
            adapter.notifyDataSetChanged();
            if (adapter.photoPaths.size() == 0) {
                ((MyPhotoActivity) adapter.activity).emptyView.setVisibility(View.VISIBLE);
            }
            Snackbar.make(((MyPhotoActivity) adapter.activity).findViewById(android.R.id.content), adapter.activity.getString(R.string.photo_delete), Snackbar.LENGTH_SHORT).show();
        }
    }

    class PhotoDeleteCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
