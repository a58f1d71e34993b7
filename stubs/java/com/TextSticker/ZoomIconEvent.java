/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * the zoom icon event.
 */
package com.TextSticker;

import android.view.MotionEvent;

/** Dragging the icon scales the current sticker about its centre. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.zoomFinished();
    }
}
