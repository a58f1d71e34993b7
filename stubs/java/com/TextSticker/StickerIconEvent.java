/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * what an icon does when it is dragged or released.
 */
package com.TextSticker;

import android.view.MotionEvent;

/** An icon event: acts on the view's current sticker. */
public interface StickerIconEvent {
    /** The touch that started on the icon moves. */
    void onActionMove(StickerView view, MotionEvent event);

    /** The touch that started on the icon ends. */
    void onActionUp(StickerView view, MotionEvent event);
}
