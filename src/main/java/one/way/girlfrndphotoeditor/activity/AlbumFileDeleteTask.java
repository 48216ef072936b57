/*
 * Runnable that removes one file's MediaStore entry through the album adapter's deleteMediaFile,
 * so the query runs off the main thread.
 */
package one.way.girlfrndphotoeditor.activity;

import java.io.File;

class AlbumFileDeleteTask implements Runnable {
    final MyAlbumActivity.AlbumAdapter adapter;
    final File file;

    AlbumFileDeleteTask(MyAlbumActivity.AlbumAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void run() {
        adapter.deleteMediaFile(adapter.activity.getContentResolver(), file);
    }
}
