package one.way.girlfrndphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import one.way.girlfrndphotoeditor.activity.EditorActivity;

import utils.Constants;

/**
 * Shows the photo at Constants.selectedImagePath; the user traces an outline around the person
 * and Done cuts it out into croppedBitmap, then opens the editor.
 */
public class FreeCropActivity extends AppCompatActivity {
    /** The photo the cut-out came from; the editor blurs it for the background. */
    public static String croppedImagePath;
    /** The cut-out: photo pixels inside the outline, transparent outside, at the photo's scale. */
    public static Bitmap croppedBitmap;
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(R.string.free_crop_title);

        cropView = new CropView(this, decodePhoto(Constants.selectedImagePath));
        FrameLayout container = findViewById(R.id.crop_container);
        container.addView(cropView);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cut = cropView.cut();
                if (cut == null) {
                    Toast.makeText(FreeCropActivity.this, R.string.crop_no_outline, Toast.LENGTH_SHORT).show();
                    return;
                }
                croppedBitmap = cut;
                croppedImagePath = Constants.selectedImagePath;
                startActivity(new Intent(FreeCropActivity.this, EditorActivity.class));
            }
        });
    }

    /** Decodes the photo, halving its size until the longer side is at most 2048 pixels. */
    private static Bitmap decodePhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Draws the photo fitted and centred, and the outline traced over it in view coordinates. */
    static class CropView extends View {
        final Bitmap photo;
        final Matrix fit = new Matrix();
        final Path outline = new Path();
        final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CropView(Context context, Bitmap photo) {
            super(context);
            this.photo = photo;
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            linePaint.setColor(Color.YELLOW);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min((float) w / photo.getWidth(), (float) h / photo.getHeight());
            fit.setScale(scale, scale);
            fit.postTranslate((w - photo.getWidth() * scale) / 2, (h - photo.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(photo, fit, null);
            canvas.drawPath(outline, linePaint);
        }

        /** One finger traces the outline; a new stroke replaces the last, and lifting closes it. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    outline.reset();
                    outline.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    outline.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    outline.close();
                    break;
                default:
                    return true;
            }
            invalidate();
            return true;
        }

        /**
         * The photo's pixels inside the outline, mapped back to photo coordinates, cut to the
         * outline's bounds within the photo. Null when nothing of the photo lies inside.
         */
        Bitmap cut() {
            Matrix toPhoto = new Matrix();
            fit.invert(toPhoto);
            Path photoOutline = new Path();
            outline.transform(toPhoto, photoOutline);
            RectF bounds = new RectF();
            photoOutline.computeBounds(bounds, true);
            Rect rect = new Rect();
            bounds.roundOut(rect);
            if (bounds.isEmpty() || !rect.intersect(0, 0, photo.getWidth(), photo.getHeight())) {
                return null;
            }
            Bitmap cut = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cut);
            canvas.translate(-rect.left, -rect.top);
            canvas.clipPath(photoOutline);
            canvas.drawBitmap(photo, 0, 0, null);
            return cut;
        }
    }
}
