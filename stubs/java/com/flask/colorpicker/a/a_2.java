// Stand-in for the flask colour picker, which no registry serves, under the names its callers
// use: a dialog where the user picks a colour from a grid of swatches.
package com.flask.colorpicker.a;

import android.content.DialogInterface;

/** Hears the colour chosen when the dialog's positive button is pressed. */
public interface a_2 {

    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
