/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * an icon drawn at a corner of the current sticker.
 */
package com.TextSticker;

import android.graphics.drawable.Drawable;

/** An icon: a drawable at a corner, and the event run when it is touched. */
public class StickerIcon {
    final Drawable drawable;
    /** The corner: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. */
    final int gravity;
    StickerIconEvent event;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    /** Sets the event run when the icon is touched. */
    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }
}
