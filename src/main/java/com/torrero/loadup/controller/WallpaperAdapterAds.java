/*
 * Shows the hits of a PixaData result as image rows with a tag caption and mixes native ad rows
 * into the list. getItemViewType picks which positions hold ads, getItemCount adds those rows to
 * the number of hits, and hitIndex maps a wallpaper position back to its hit, so the three must
 * change together. Images load through Picasso at bind time. A tap on a wallpaper row passes its
 * hit to the WallpaperItemClick given to the constructor.
 */
package com.torrero.loadup.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.torrero.loadup.R;
import com.torrero.loadup.models.Hits;
import com.torrero.loadup.models.PixaData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WallpaperAdapterAds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<Hits> hits ;
    private WallpaperItemClick itemClickListener;

    public WallpaperAdapterAds(Context context, PixaData items , WallpaperItemClick itemClickListener ) {
        try{
        // If getting the hits throws, as on a null PixaData, the error is printed and hits stays
        // null, which makes the list empty.
        hits = items.getHits();}catch (Exception e){e.printStackTrace();}
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // every eighth row (after the first two) shows a native ad
        boolean isAdRow = position > 1 && (position % 8) == 0;
        // Type 2 is an ad row and type 1 a wallpaper row; with this test positions 8, 16, 24 and
        // so on are ads, and position 0 is kept out by the first check.
        return isAdRow ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root;
        switch (viewType) {

            case 2:
                root = inflater.inflate(R.layout.item_native_ad, parent, false);
                holder = new NativeAdViewHolder(root);
                break;
            // Any type other than 2 gets a wallpaper row.
            default:
                root = inflater.inflate(R.layout.item_recycler, parent, false);
                 holder = new MyViewHolder(root);
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows need no binding; their ad is requested when the holder is made.
        if (holder instanceof MyViewHolder){
            Hits item = hits.get(hitIndex(position));
            MyViewHolder tmpholder = (MyViewHolder) holder;
            tmpholder.text.setText(item.getTags());
            // The old bitmap is cleared first so a recycled row does not show a previous image
            // while Picasso loads the new one.
            tmpholder.image.setImageBitmap(null);
            Picasso.with(context).load(item.getPreviewURL()).into(tmpholder.image);
        }

    }

    /**
     * Example: 16 hits give 16 + 14 / 7 = 18 rows with ads at positions 8 and 16, and 8 hits give
     * 8 + 6 / 7 = 8 rows with no ad.
     */
    @Override
    public int getItemCount() {
        // After the first eight hits, an ad row comes before every seven more.
        return (hits == null) ? 0 : hits.size() + (hits.size() - 2) / 7;
    }

    /**
     * The hit shown at a wallpaper row: each ad row before the position shifts the hits down by
     * one.
     */
    private static int hitIndex(int position) {
        // Example: position 9 gives 9 - 8 / 8 = 8, the hit after the first ad; position 17 gives
        // 17 - 2 = 15; positions 0 to 7 map to themselves. The result is meaningful only for
        // wallpaper positions.
        return position - (position - 1) / 8;
    }

    /**
     * Receives the hit behind a tapped wallpaper row.
     */
    public interface WallpaperItemClick {
        void onWallpaperClick(Hits item);
    }
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private final NativeExpressAdView adView;
        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.nativeAd);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (itemClickListener != null){}
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (itemClickListener != null){}
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (itemClickListener != null){}
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (itemClickListener != null){}
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (itemClickListener != null){}
                }
            });
            // Each ad holder loads its ad once, when created; binding never reloads it, so a
            // recycled ad row keeps the ad it already has.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView image ;
        public TextView text ;

        public MyViewHolder(View v) {
            super(v);
            v = itemView;
            image = v.findViewById(R.id.wallpaper_image);
            text = v.findViewById(R.id.wallpaper_name);
            // The holder listens for taps on the whole row.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position goes through hitIndex so the ad rows before it are skipped when
            // picking the hit.
            int position = getAdapterPosition();
            itemClickListener.onWallpaperClick(hits.get(hitIndex(position)));
        }

    }
}
