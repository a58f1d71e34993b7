/*
 * Binds MoreAppsPOJO items to an item layout chosen by the caller. Each bind has Picasso load the
 * app icon and sets the name. A tap reports that app's URL, which LoadMoreApps builds as appUrl
 * plus appId, to the RvMoreAppsResponseListener. The adapter keeps the caller's list object
 * itself, so the caller must notify the adapter after changing that list.
 */
package com.telrania.istyles.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telrania.istyles.R;
import com.telrania.istyles.pojos.MoreAppsPOJO;
import com.telrania.istyles.presenter.RvMoreAppsResponseListener;

import java.util.ArrayList;

/**
 * Grid of more apps in the given item layout, which holds iv_more_app_icon and
 * tv_more_app_name; a tap hands the app's full URL to the listener.
 */
public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Layout resource id that is inflated for every item, so one adapter class can serve grids
     * with different item layouts.
     */
    private final int mItemLayout;
    private final ArrayList<MoreAppsPOJO> mApps;
    private final RvMoreAppsResponseListener mListener;
    private final Context mContext;

    public RvMoreAppsAdapter(LayoutInflater inflater, int itemLayout, ArrayList<MoreAppsPOJO> apps, RvMoreAppsResponseListener listener, Context context) {
        mInflater = inflater;
        mItemLayout = itemLayout;
        mApps = apps;
        mListener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(mItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MoreAppsPOJO app = mApps.get(position);
        // Picasso's into() replaces any earlier request on this ImageView, so a recycled cell does
        // not end up showing another app's icon.
        Picasso.with(mContext).load(app.getIcon()).into(holder.mIvIcon);
        holder.mTvName.setText(app.getName());
        // The listener is set again on every bind, replacing the one left from the holder's
        // previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so the URL matches the app now in that cell.
                mListener.onRvMoreAppsItemClick(mApps.get(holder.getAdapterPosition()).getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvIcon;
        private final TextView mTvName;

        ViewHolder(View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_more_app_icon);
            mTvName = itemView.findViewById(R.id.tv_more_app_name);
        }
    }
}
