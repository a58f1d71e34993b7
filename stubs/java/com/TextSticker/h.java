/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * the list adapter of the font dialog.
 */
package com.TextSticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Shows each font name of g in its own typeface. */
public class h extends ArrayAdapter<String> {
    private final g fonts;

    public h(Context context, List<String> names, g fonts) {
        super(context, android.R.layout.simple_list_item_1, names);
        this.fonts = fonts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(fonts.typeface(getItem(position)));
        return view;
    }
}
