// Stand-in for the flask colour picker, which no registry serves, under the names its callers
// use: a dialog where the user picks a colour from a grid of swatches.
package com.flask.colorpicker.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;

/**
 * Builds the colour picker dialog: a(context) starts it, a(title), a(initialColor),
 * a(wheelType), b(density), a(text, a_2) for the positive button, a(text, OnClickListener) for the
 * negative one, and d() gives the dialog.
 */
public class b {

    private final Context mContext;
    private String mTitle;
    private int mInitialColor;
    private int mDensity;
    private String mPositiveText;
    private a_2 mPositiveListener;
    private String mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;

    private b(Context context) {
        mContext = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        mTitle = title;
        return this;
    }

    public b a(int initialColor) {
        mInitialColor = initialColor;
        return this;
    }

    /** The shape of the swatches: CIRCLE, the only one, so nothing to keep. */
    public b a(ColorPickerView.a_2 wheelType) {
        return this;
    }

    /** The number of swatches per row and per column. */
    public b b(int density) {
        mDensity = density;
        return this;
    }

    public b a(String text, a_2 listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    /** The dialog. Its positive button hands the chosen colour to the a_2 listener. */
    public AlertDialog d() {
        final ColorPickerView pickerView = new ColorPickerView(mContext, mDensity, mInitialColor);
        return new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(pickerView)
                .setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = pickerView.getSelectedColor();
                        mPositiveListener.onClick(dialog, color, new Integer[]{color});
                    }
                })
                .setNegativeButton(mNegativeText, mNegativeListener)
                .create();
    }
}
