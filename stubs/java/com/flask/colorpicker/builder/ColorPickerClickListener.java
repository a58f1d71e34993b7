// Stand-in for the flask colour picker, which no registry serves: a dialog where the user picks a
// colour from a grid of swatches.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** Hears the colour chosen when the dialog's positive button is pressed. */
public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
