/*
 * Preview and share screen for a saved image. It builds a File from the path in its launching
 * intent, shows that file decoded, and on the share button sends it to another app through a
 * FileProvider content URI with read permission granted. Every part depends on the "storePath"
 * extra being present.
 */
package one.way.girlfrndphotoeditor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;

import one.way.girlfrndphotoeditor.R;

/**
 * Shows the image the editor saved (extra "storePath") and shares it as My Photo does.
 */
public class ShareActivity extends AppCompatActivity {
    /**
     * Set once in onCreate and read later by the share click.
     */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Share");

        // A missing "storePath" extra passes null to the File constructor, which throws a
        // NullPointerException.
        imageFile = new File(getIntent().getStringExtra("storePath"));
        ((ImageView) findViewById(R.id.imgShare)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // A generic image type lets any image-accepting app appear in the chooser.
                intent.setType("image/*");
                // The message is the share_msg string followed directly by the suffix, with no
                // separator added here.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg) + com.app.mylib.util.ShareInfo.SHARE_SUFFIX);
                // The authority must match a FileProvider the app declares, and the file must sit
                // under a path that provider exposes; otherwise getUriForFile throws
                // IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, "one.way.girlfrndphotoeditor.provider", imageFile));
                // Without this flag the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
