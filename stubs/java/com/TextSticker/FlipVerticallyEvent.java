/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * the vertical flip icon event.
 */
package com.TextSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker top to bottom when the icon is released. */
public class FlipVerticallyEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker(false);
    }
}
