/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * a text sticker, its text laid out by a StaticLayout on an optional drawable background.
 */
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** A text sticker. Its size follows its text and text size; b() lays it out again. */
public class l extends i {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Drawable background;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private int color = Color.BLACK;
    private int alpha = 255;
    private StaticLayout layout;
    private int width;
    private int height;

    /** An empty black text of 100 px. */
    public l(Context context) {
        paint.setTextSize(100f);
        applyColor();
        b();
    }

    /** The text. */
    public String a() {
        return text;
    }

    /** Sets the text; b() lays it out. */
    public void a(String text) {
        this.text = text;
    }

    /** Sets the background drawn behind the text (stretched to the sticker). */
    public void a(Drawable drawable) {
        background = drawable.mutate();
    }

    /** Sets the text colour (ARGB). */
    public void c(int color) {
        this.color = color;
        applyColor();
    }

    /** Sets the alignment of the lines; b() lays them out. */
    public void a(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** Sets the typeface; b() lays it out. */
    public void a(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /** Sets the text size in pixels and lays the text out again. */
    public void a(float size) {
        paint.setTextSize(size);
        b();
    }

    /** Sets the opacity of text and background, 0..255. */
    public void a(int alpha) {
        this.alpha = alpha;
        applyColor();
    }

    /** Sets the text shadow radius in pixels; 0 removes the shadow. */
    public void b(int radius) {
        if (radius <= 0) {
            paint.clearShadowLayer();
        } else {
            paint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.DKGRAY);
        }
    }

    /** Sets bold text and lays the text out again. */
    public void b(Boolean bold) {
        paint.setFakeBoldText(bold);
        b();
    }

    /** Sets the italic slant (text skew, e.g. -0.25) and lays the text out again. */
    public void a(Float skew) {
        paint.setTextSkewX(skew);
        b();
    }

    /** Sets underlined text. */
    public void a(Boolean underline) {
        paint.setUnderlineText(underline);
    }

    /** Lays the text out again and resizes the sticker to it, keeping its centre in place. */
    public void b() {
        int oldWidth = width;
        int oldHeight = height;
        int textWidth = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
        layout = new StaticLayout(text, paint, textWidth, alignment, 1f, 0f, false);
        int pad = padding();
        width = textWidth + 2 * pad;
        height = layout.getHeight() + 2 * pad;
        if (oldWidth > 0) {
            matrix.preTranslate((oldWidth - width) / 2f, (oldHeight - height) / 2f);
        }
    }

    /** The height of the sticker in pixels. */
    public float g() {
        return height;
    }

    @Override
    int width() {
        return width;
    }

    @Override
    int height() {
        return height;
    }

    @Override
    void draw(Canvas canvas) {
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.setAlpha(alpha);
            background.draw(canvas);
        }
        int pad = padding();
        canvas.save();
        canvas.translate(pad, pad);
        layout.draw(canvas);
        canvas.restore();
    }

    /** Room around the text for slant and shadow. */
    private int padding() {
        return (int) Math.ceil(paint.getTextSize() / 4f);
    }

    private void applyColor() {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }
}
