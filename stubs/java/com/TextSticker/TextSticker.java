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

/** A text sticker. Its size follows its text and text size; resizeText() lays it out again. */
public class TextSticker extends Sticker {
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
    public TextSticker(Context context) {
        paint.setTextSize(100f);
        applyColor();
        resizeText();
    }

    /** The text. */
    public String getText() {
        return text;
    }

    /** Sets the text; resizeText() lays it out. */
    public void setText(String text) {
        this.text = text;
    }

    /** Sets the background drawn behind the text (stretched to the sticker). */
    public void setDrawable(Drawable drawable) {
        background = drawable.mutate();
    }

    /** Sets the text colour (ARGB). */
    public void setTextColor(int color) {
        this.color = color;
        applyColor();
    }

    /** Sets the alignment of the lines; resizeText() lays them out. */
    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** Sets the typeface; resizeText() lays it out. */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /** Sets the text size in pixels and lays the text out again. */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        resizeText();
    }

    /** Sets the opacity of text and background, 0..255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        applyColor();
    }

    /** Sets the text shadow radius in pixels; 0 removes the shadow. */
    public void setShadow(int radius) {
        if (radius <= 0) {
            paint.clearShadowLayer();
        } else {
            paint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.DKGRAY);
        }
    }

    /** Sets bold text and lays the text out again. */
    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
        resizeText();
    }

    /** Sets the italic slant (text skew, e.g. -0.25) and lays the text out again. */
    public void setItalic(float skew) {
        paint.setTextSkewX(skew);
        resizeText();
    }

    /** Sets underlined text. */
    public void setUnderline(boolean underline) {
        paint.setUnderlineText(underline);
    }

    /** Lays the text out again and resizes the sticker to it, keeping its centre in place. */
    public void resizeText() {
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
    public float getHeight() {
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
