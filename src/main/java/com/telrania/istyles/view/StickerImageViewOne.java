package com.telrania.istyles.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.telrania.istyles.activities.BackgroundsActivity;
import com.telrania.istyles.presenter.StickerDeleteListener;
import com.telrania.istyles.presenter.StickerTouchListener;

/**
 * Sticker of BackgroundsActivity: a StickerView whose delete control shows only while enabled.
 * Its index is its place in its parent (flSticker), which BackgroundsActivity fills in the order
 * of its sticker list, so it is the index in that list.
 */
public class StickerImageViewOne extends StickerView {

    /**
     * A touch makes this sticker BackgroundsActivity.sPosition and calls onTouch; the delete
     * control removes it from its parent and calls onDelete, both with its index.
     */
    public StickerImageViewOne(Context context, final StickerDeleteListener deleteListener, final StickerTouchListener touchListener) {
        super(context);
        setOperationListener(new OperationListener() {
            @Override
            public void onDeleteClick(StickerView stickerView) {
                int index = getIndex();
                ((ViewGroup) getParent()).removeView(StickerImageViewOne.this);
                deleteListener.onDelete(index);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                BackgroundsActivity.sPosition = getIndex();
                touchListener.onTouch(BackgroundsActivity.sPosition);
            }

            @Override
            public void onTop(StickerView stickerView) {
            }
        });
    }

    public void enable() {
        drawBorders(true);
    }

    public void disable() {
        drawBorders(false);
    }

    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    private int getIndex() {
        return ((ViewGroup) getParent()).indexOfChild(this);
    }
}
