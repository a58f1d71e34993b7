/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * a layout that draws movable, zoomable, flippable stickers over its children.
 */
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers. A touch selects the sticker under it (the current one) and a drag moves
 * it; the icons sit at the current sticker's corners and act on it; a second tap soon after the
 * first is a double tap.
 */
public class StickerView extends FrameLayout {

    /** Listener of the sticker events. */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        /** A touch fell on no sticker; the current sticker is cleared first. */
        void onStickerNotClicked();
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;
    private Sticker current;
    private StickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    private boolean moved;
    private float downX;
    private float downY;
    private float midX;
    private float midY;
    private float oldDistance;
    private Sticker lastClicked;
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(density);
    }

    /** The selected sticker, or null. */
    public Sticker getCurrentSticker() {
        return current;
    }

    /** Sets the icons drawn at the current sticker's corners. */
    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** Locks the stickers: no border or icons are drawn and touches are ignored. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Keeps a dragged sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Sets the listener of the sticker events. */
    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds a sticker at the centre (shrunk to fit the view if larger) and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.matrix.reset();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            float scale = Math.min(1f, Math.min(viewWidth / sticker.width(), viewHeight / sticker.height()));
            sticker.matrix.postScale(scale, scale);
            sticker.matrix.postTranslate((viewWidth - sticker.width() * scale) / 2f,
                    (viewHeight - sticker.height() * scale) / 2f);
        }
        stickers.add(sticker);
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (locked || current == null) {
            return;
        }
        float[] p = current.corners();
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
        for (StickerIcon icon : icons) {
            float x = p[corner(icon)];
            float y = p[corner(icon) + 1];
            icon.drawable.setBounds(Math.round(x - iconRadius), Math.round(y - iconRadius),
                    Math.round(x + iconRadius), Math.round(y + iconRadius));
            icon.drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(x, y);
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        current.matrix.set(downMatrix);
                        current.matrix.postTranslate(x - downX, y - downY);
                        if (constrained) {
                            keepInside(current);
                        }
                        invalidate();
                    }
                } else if (mode == ICON) {
                    currentIcon.event.onActionMove(this, event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == ICON) {
                    currentIcon.event.onActionUp(this, event);
                } else if (mode == DRAG) {
                    onUp(event.getDownTime(), event.getEventTime());
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(float x, float y) {
        downX = x;
        downY = y;
        moved = false;
        currentIcon = findIcon(x, y);
        if (currentIcon != null) {
            mode = ICON;
            downMatrix.set(current.matrix);
            float[] center = current.center();
            midX = center[0];
            midY = center[1];
            oldDistance = (float) Math.hypot(x - midX, y - midY);
            return true;
        }
        Sticker touched = null;
        for (int index = stickers.size() - 1; index >= 0 && touched == null; index--) {
            if (stickers.get(index).contains(x, y)) {
                touched = stickers.get(index);
            }
        }
        if (touched == null) {
            mode = NONE;
            current = null;
            invalidate();
            if (listener != null) {
                listener.onStickerNotClicked();
            }
            return false;
        }
        mode = DRAG;
        current = touched;
        downMatrix.set(touched.matrix);
        invalidate();
        if (listener != null) {
            listener.onStickerTouchedDown(touched);
        }
        return true;
    }

    private void onUp(long downTime, long upTime) {
        if (listener == null) {
            return;
        }
        if (moved) {
            listener.onStickerDragFinished(current);
            return;
        }
        listener.onStickerClicked(current);
        if (current == lastClicked && downTime - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastClicked = null;
            listener.onStickerDoubleTapped(current);
        } else {
            lastClicked = current;
            lastClickTime = upTime;
        }
    }

    /** The icon of the current sticker under (x, y), or null. */
    private StickerIcon findIcon(float x, float y) {
        if (current == null) {
            return null;
        }
        float[] p = current.corners();
        for (StickerIcon icon : icons) {
            if (Math.hypot(x - p[corner(icon)], y - p[corner(icon) + 1]) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** Index in corners() of the icon's corner x. */
    private static int corner(StickerIcon icon) {
        return Math.max(0, Math.min(3, icon.gravity)) * 2;
    }

    private void keepInside(Sticker sticker) {
        float[] center = sticker.center();
        float x = Math.max(0, Math.min(getWidth(), center[0]));
        float y = Math.max(0, Math.min(getHeight(), center[1]));
        sticker.matrix.postTranslate(x - center[0], y - center[1]);
    }

    /** Zoom icon drag: scales the current sticker about its centre. */
    void zoomCurrentSticker(MotionEvent event) {
        float dx = event.getX() - midX;
        float dy = event.getY() - midY;
        float distance = (float) Math.hypot(dx, dy);
        if (current == null || oldDistance < 1 || distance < 1) {
            return;
        }
        float scale = distance / oldDistance;
        current.matrix.set(downMatrix);
        current.matrix.postScale(scale, scale, midX, midY);
        invalidate();
    }

    void zoomFinished() {
        if (current != null && listener != null) {
            listener.onStickerZoomFinished(current);
        }
    }

    /** Mirrors the current sticker left to right (horizontal) or top to bottom. */
    void flipCurrentSticker(boolean horizontal) {
        if (current == null) {
            return;
        }
        current.matrix.preScale(horizontal ? -1 : 1, horizontal ? 1 : -1,
                current.width() / 2f, current.height() / 2f);
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(current);
        }
    }

    /** Removes the current sticker. */
    void removeCurrentSticker() {
        Sticker removed = current;
        if (removed == null) {
            return;
        }
        stickers.remove(removed);
        current = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
    }
}
