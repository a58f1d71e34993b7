/*
 * Binds BannerPOJO items to item_banner rows. Each bind has Picasso load the banner's image URL
 * into the row's ImageView and sets its name text. Each tap reports that banner's app id to the
 * RvBannerResponseListener. The adapter keeps the caller's list object itself, so the caller must
 * notify the adapter after changing that list.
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
import com.telrania.istyles.pojos.BannerPOJO;
import com.telrania.istyles.presenter.RvBannerResponseListener;

import java.util.ArrayList;

/**
 * List of app banners (item_banner: image and name); a tap hands the app id to the listener.
 */
public class RvBannerAdapter extends RecyclerView.Adapter<RvBannerAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private final ArrayList<BannerPOJO> mBanners;
    private final RvBannerResponseListener mListener;
    private final Context mContext;

    public RvBannerAdapter(LayoutInflater inflater, ArrayList<BannerPOJO> banners, RvBannerResponseListener listener, Context context) {
        mInflater = inflater;
        mBanners = banners;
        mListener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Picasso's into() replaces any earlier request on this ImageView, so a recycled row does
        // not end up showing the image of the item it held before.
        BannerPOJO banner = mBanners.get(position);
        Picasso.with(mContext).load(banner.getImage()).into(holder.mIvBanner);
        holder.mTvName.setText(banner.getName());
        // The listener is set again on every bind, replacing the one left from the holder's
        // previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not taken from the bind, so the right banner
                // is chosen even after items above it moved.
                mListener.onRvBannerItemClick(mBanners.get(holder.getAdapterPosition()).getAppId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBanners.size();
    }

    /**
     * Holds the two child views so each bind skips the view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvBanner;
        private final TextView mTvName;

        ViewHolder(View itemView) {
            super(itemView);
            mIvBanner = itemView.findViewById(R.id.iv_banner);
            mTvName = itemView.findViewById(R.id.tv_banner_name);
        }
    }
}
