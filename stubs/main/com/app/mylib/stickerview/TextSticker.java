// Stand-in for the maker's library com.app.mylib, which is not to be had: written from its callers here.
package com.app.mylib.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A sticker of text at a fixed size (24sp), drawn over an optional background drawable that fills
 * the sticker. resizeText() fits the sticker to the text plus padding; setTypeface does so too,
 * since a new face changes the text's width.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";
    private int textColor = Color.BLACK;
    private int alpha = 255;
    private Drawable drawable;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextSticker(Context context) {
        paint.setTextSize(24 * context.getResources().getDisplayMetrics().scaledDensity);
        padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        resizeText();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        resizeText();
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Opacity of the text, 0 to 255; the background keeps its own.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Lays the text out, one line per paragraph and centred, and sizes the sticker to it.
     */
    public void resizeText() {
        int textWidth = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
        layout = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        width = textWidth + 2 * padding;
        height = layout.getHeight() + 2 * padding;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        canvas.translate(padding, padding);
        paint.setColor(textColor);
        paint.setAlpha(alpha);
        layout.draw(canvas);
        canvas.restore();
    }
}
