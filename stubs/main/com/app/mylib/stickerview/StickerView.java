// Stand-in for the maker's library com.app.mylib, which is not to be had: written from its callers here.
package com.app.mylib.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws its stickers over its children. Unless locked, the selected sticker
 * has a frame with a delete handle (top left) and a zoom handle (bottom right). Only touches that
 * start on a sticker or on a handle are taken; all others go on to the children.
 */
public class StickerView extends FrameLayout {
    /** Set by the editor once it has added a text sticker. */
    public static boolean textStickerAdded;

    private static final int NONE = 0, DRAG = 1, ZOOM = 2, PINCH = 3, DELETE = 4, IDLE = 5;
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final float handleRadius;
    private final int touchSlop;
    private Sticker current;
    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener listener;
    private int mode = NONE;
    private float downX, downY, pinchDistance;
    private boolean moved, doubleTap;
    private Sticker lastTapped;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFF3949AB);
        handlePaint.setStrokeWidth(2 * density);
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);
        void onStickerDeleted(Sticker sticker);
        void onStickerDragFinished(Sticker sticker);
        void onStickerZoomFinished(Sticker sticker);
        void onStickerDoubleTapped(Sticker sticker);
        void onStickerUnselected(Sticker sticker);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Places the sticker in the centre of the view and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        current = sticker;
        invalidate();
        listener.onStickerAdded(sticker);
    }

    public void remove(Sticker sticker) {
        stickers.remove(sticker);
        if (current == sticker) {
            current = null;
        }
        invalidate();
    }

    /** Locked: no frame is drawn and no touch is handled, as for a capture. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Constrained: a moved or zoomed sticker is shifted back inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || current == null) {
            return;
        }
        float[] c = current.getMappedCorners();
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        float r = handleRadius / 2;
        drawHandle(canvas, c[0], c[1], 0xFFE53935);
        canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, handlePaint);
        drawHandle(canvas, c[4], c[5], 0xFF1E88E5);
        canvas.drawLine(c[4] + r, c[5] + r, c[4], c[5] + r, handlePaint);
        canvas.drawLine(c[4] + r, c[5] + r, c[4] + r, c[5], handlePaint);
    }

    /** A filled circle with a white diagonal; the caller adds the rest of the symbol. */
    private void drawHandle(Canvas canvas, float x, float y, int color) {
        float r = handleRadius / 2;
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        handlePaint.setColor(Color.WHITE);
        canvas.drawLine(x - r, y - r, x + r, y + r, handlePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && startGesture(ev);
    }

    /**
     * Decides what a DOWN works on: a handle of the selected sticker, else the topmost sticker
     * under it (selected). A DOWN on nothing unselects and is left to the children.
     */
    private boolean startGesture(MotionEvent ev) {
        mode = NONE;
        if (locked) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        if (current != null) {
            float[] c = current.getMappedCorners();
            mode = near(c[0], c[1], x, y) ? DELETE : near(c[4], c[5], x, y) ? ZOOM : NONE;
        }
        if (mode == NONE) {
            Sticker hit = null;
            for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                hit = stickers.get(i).contains(x, y) ? stickers.get(i) : null;
            }
            if (hit == null) {
                if (current != null) {
                    Sticker old = current;
                    current = null;
                    invalidate();
                    listener.onStickerUnselected(old);
                }
                return false;
            }
            doubleTap = hit == lastTapped && ev.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
            current = hit;
            mode = DRAG;
            invalidate();
        }
        downX = x;
        downY = y;
        moved = false;
        downMatrix.set(current.getMatrix());
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == NONE) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if ((mode == DRAG || mode == ZOOM) && spacing(ev) > touchSlop) {
                    mode = PINCH;
                    downMatrix.set(current.getMatrix());
                    pinchDistance = spacing(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (mode == DRAG) {
                    current.getMatrix().set(downMatrix);
                    current.getMatrix().postTranslate(x - downX, y - downY);
                    constrain();
                } else if (mode == ZOOM || mode == PINCH && ev.getPointerCount() > 1) {
                    // About the centre: by the finger's distance from it, or the fingers' spacing.
                    RectF box = mappedBox(downMatrix);
                    float cx = box.centerX();
                    float cy = box.centerY();
                    scale(mode == PINCH ? spacing(ev) / pinchDistance
                            : (float) (Math.hypot(x - cx, y - cy) / Math.hypot(downX - cx, downY - cy)), box);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    mode = IDLE;
                    listener.onStickerZoomFinished(current);
                }
                break;
            case MotionEvent.ACTION_UP:
                finishGesture(x, y, ev.getEventTime());
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * Reports the gesture that ends here. A tap without movement is remembered, so a second tap
     * on the same sticker within the double-tap timeout reports a double tap. A delete also
     * reports the sticker unselected.
     */
    private void finishGesture(float x, float y, long time) {
        Sticker sticker = current;
        if (mode == DELETE) {
            float[] c = sticker.getMappedCorners();
            if (near(c[0], c[1], x, y)) {
                // A deleted sticker is no longer selected either.
                current = null;
                listener.onStickerDeleted(sticker);
                listener.onStickerUnselected(sticker);
            }
        } else if (mode == ZOOM) {
            listener.onStickerZoomFinished(sticker);
        } else if (mode == DRAG) {
            if (moved) {
                lastTapped = null;
                listener.onStickerDragFinished(sticker);
            } else if (doubleTap) {
                lastTapped = null;
                listener.onStickerDoubleTapped(sticker);
            } else {
                lastTapped = sticker;
                lastTapTime = time;
            }
        }
    }

    /**
     * Sets the current sticker to its matrix at the DOWN (whose box is given) scaled by factor
     * about the box's centre, keeping it at least 0.3 of its own size.
     */
    private void scale(float factor, RectF box) {
        float s = Math.max(factor, 0.3f * current.getWidth() / box.width());
        current.getMatrix().set(downMatrix);
        current.getMatrix().postScale(s, s, box.centerX(), box.centerY());
        constrain();
    }

    private void constrain() {
        if (!constrained) {
            return;
        }
        RectF box = mappedBox(current.getMatrix());
        // Inside: no shift. Out on one side: shifted in. Larger than the view: left/top aligned.
        current.getMatrix().postTranslate(Math.max(-box.left, Math.min(0, getWidth() - box.right)),
                Math.max(-box.top, Math.min(0, getHeight() - box.bottom)));
    }

    private RectF mappedBox(Matrix matrix) {
        RectF box = new RectF(0, 0, current.getWidth(), current.getHeight());
        matrix.mapRect(box);
        return box;
    }

    private boolean near(float hx, float hy, float x, float y) {
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    private static float spacing(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }
}
