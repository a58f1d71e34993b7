package com.telrania.istyles.presenter;

/**
 * A StickerImageViewOne was touched; position is its index.
 */
public interface StickerTouchListener {
    void onTouch(int position);
}
