package one.way.girlfrndphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image sticker laid over the whole capture area. The image is placed by a Matrix; while in
 * edit a frame is drawn round it with a delete handle (top-left) and a scale/rotate handle
 * (bottom-right). Touches outside the image are left to the views below.
 */
public class StickerItemView extends View {

    /**
     * Told when the sticker asks to be deleted, is touched, and comes to the front.
     */
    public interface OperationListener {
        void onDelete();

        void onSelected(StickerItemView sticker);

        void onBringToFront(StickerItemView sticker);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int TURN = 2;

    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    /** Corners of the image on screen: top-left, top-right, bottom-right, bottom-left. */
    private final float[] corners = new float[8];
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX;
    private float lastY;

    public StickerItemView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(handleRadius / 6);
        framePaint.setColor(0xFFFF4081);
        markPaint.setStrokeWidth(handleRadius / 5);
        markPaint.setColor(Color.WHITE);
    }

    /**
     * Decodes the drawable as the sticker's image; it is centred once the view has a size.
     */
    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * On the first size, scales the image to half the smaller side and centres it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            float scale = Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        updateCorners();
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
        }
        float r = handleRadius / 2;
        // delete handle: red circle with an X
        float x = corners[0];
        float y = corners[1];
        handlePaint.setColor(0xFFE53935);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        canvas.drawLine(x - r, y - r, x + r, y + r, markPaint);
        canvas.drawLine(x - r, y + r, x + r, y - r, markPaint);
        // scale/rotate handle: blue circle with a two-headed diagonal arrow
        x = corners[4];
        y = corners[5];
        handlePaint.setColor(0xFF1E88E5);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        canvas.drawLines(new float[]{x - r, y - r, x + r, y + r,
                x - r, y - r, x, y - r, x - r, y - r, x - r, y,
                x + r, y + r, x, y + r, x + r, y + r, x + r, y}, markPaint);
    }

    /**
     * DOWN on a handle (in edit) deletes or starts a scale/turn about the image centre; DOWN on
     * the image selects the sticker, brings it to the front and starts a drag. Anything else is
     * not handled, so it reaches the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateCorners();
                if (inEdit && onHandle(x, y, corners[0], corners[1])) {
                    operationListener.onDelete();
                    return true;
                }
                if (inEdit && onHandle(x, y, corners[4], corners[5])) {
                    mode = TURN;
                } else if (onImage(x, y)) {
                    mode = DRAG;
                    bringToFront();
                    operationListener.onSelected(this);
                    operationListener.onBringToFront(this);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TURN) {
                    turn(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Scales by the ratio of the finger's distances from the image centre and rotates by the
     * change of its angle, from the last point to (x, y). The image never gets smaller than the
     * handles.
     */
    private void turn(float x, float y) {
        updateCorners();
        float cx = (corners[0] + corners[4]) / 2;
        float cy = (corners[1] + corners[5]) / 2;
        float lastDistance = (float) Math.hypot(lastX - cx, lastY - cy);
        float distance = (float) Math.hypot(x - cx, y - cy);
        if (lastDistance > 0 && distance > 2 * handleRadius) {
            matrix.postScale(distance / lastDistance, distance / lastDistance, cx, cy);
        }
        double angle = Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx);
        matrix.postRotate((float) Math.toDegrees(angle), cx, cy);
    }

    private void updateCorners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners, src);
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    private boolean onImage(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
