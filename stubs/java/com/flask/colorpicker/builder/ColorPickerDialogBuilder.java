// Stand-in for the flask colour picker, which no registry serves: a dialog where the user picks a
// colour from a grid of swatches.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;

/**
 * Builds the colour picker dialog: with(context) starts it, then setTitle, initialColor,
 * wheelType, density, setPositiveButton, setNegativeButton, and build() gives the dialog.
 */
public class ColorPickerDialogBuilder {

    private final Context mContext;
    private String mTitle;
    private int mInitialColor;
    private int mDensity;
    private String mPositiveText;
    private ColorPickerClickListener mPositiveListener;
    private String mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;

    private ColorPickerDialogBuilder(Context context) {
        mContext = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        mInitialColor = initialColor;
        return this;
    }

    /** The shape of the swatches: CIRCLE, the only one, so nothing to keep. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** The number of swatches per row and per column. */
    public ColorPickerDialogBuilder density(int density) {
        mDensity = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    /** The dialog. Its positive button hands the chosen colour to the click listener. */
    public AlertDialog build() {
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
