/*
 * Shows a fixed list of effect names, one item_rv_effects row each, and reports a tap only as its
 * adapter position to the RvEffectsClickedListener. The item count comes from NAMES, so every
 * position a tap can report has a name.
 */
package com.telrania.istyles.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrania.istyles.R;
import com.telrania.istyles.presenter.RvEffectsClickedListener;

/**
 * The effects list: position 0 is no effect, 1 to 24 the tone curves in the order of the
 * activities' mArrFilterTypes. A tap reports its position.
 */
public class RvEffectsAdapter extends RecyclerView.Adapter<RvEffectsAdapter.ViewHolder> {

    /**
     * 25 entries: "None" and then 24 curve names. A tap reports only its index, so reordering
     * these names changes which effect a label selects unless the filter order changes with it.
     */
    private static final String[] NAMES = {"None",
            "Fugu", "Danhuang", "Danlan", "Aimei", "Gaoleng", "Huaijiu",
            "Jiaopian", "Keai", "Lomo", "Morenjiaqiang", "Nuanxin", "Qingxin",
            "Rixi", "Wennuan", "Curves 1", "Curves 2", "Curves 3", "Aqua",
            "Arrow", "Berry", "Green", "Mixed", "Yellow", "Zeebra"};

    private final LayoutInflater mInflater;
    private final RvEffectsClickedListener mListener;

    public RvEffectsAdapter(LayoutInflater inflater, RvEffectsClickedListener listener) {
        mInflater = inflater;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_rv_effects, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the text is bound here, because the click listener is set once when the holder is
        // created.
        holder.mTextName.setText(NAMES[position]);
    }

    @Override
    public int getItemCount() {
        return NAMES.length;
    }

    /**
     * Inner (not static) so the click listener can reach mListener. Because getAdapterPosition is
     * read at tap time, a recycled holder reports its current position without rebinding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextName;

        ViewHolder(View itemView) {
            super(itemView);
            mTextName = (TextView) itemView.findViewById(R.id.text_item_effects);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onRvEffectsClick(getAdapterPosition());
                }
            });
        }
    }
}
