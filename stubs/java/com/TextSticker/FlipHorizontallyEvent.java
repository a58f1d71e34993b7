/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * the horizontal flip icon event.
 */
package com.TextSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker left to right when the icon is released. */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker(true);
    }
}
