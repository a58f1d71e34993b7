package com.telrania.istyles;

/**
 * Touch listener for the background photo in BackgroundsActivity: it drags and pinch-scales the
 * photo exactly as MultiTouchListener does.
 */
public class MultiTouchListenerBG extends MultiTouchListener {
}
