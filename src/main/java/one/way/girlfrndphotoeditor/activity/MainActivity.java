/*
 * Launcher screen. On creation it asks for storage access if needed, then wires its two buttons to
 * open the photo picker or the album. It keeps no state of its own, and each tap starts a fresh
 * activity on top of this one.
 */
package one.way.girlfrndphotoeditor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import one.way.girlfrndphotoeditor.R;

/**
 * The launcher: one button starts the photo flow (pick, free crop, editor), the other opens My
 * Album. Storage permissions are asked for once, at start.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Order matters: onCreate checks only index 0, but it requests the whole array.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // If read access to external storage is already granted, nothing is requested, even when
        // the other two permissions are still missing.
        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            // All three permissions are asked for together under request code 1. The dialog runs
            // while the buttons below are already wired and usable.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        findViewById(R.id.btnEditPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves MainActivity on the back stack, so finishing the photo flow returns here.
                startActivity(new Intent(MainActivity.this, ImageSelectionActivity.class));
            }
        });
        findViewById(R.id.btnMyAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyAlbumActivity.class));
            }
        });
    }
}
