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

/** Shows each font name of the FontProvider in its own typeface. */
public class FontsAdapter extends ArrayAdapter<String> {
    private final FontProvider fonts;

    public FontsAdapter(Context context, List<String> names, FontProvider fonts) {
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
