/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * the delete icon event.
 */
package com.TextSticker;

import android.view.MotionEvent;

/** Deletes the current sticker when the icon is released. */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
