/*
 * Shows a list of Ads in a RecyclerView, one row per ad built from the
 * fragment_1_item_recyclerview layout. The adapter owns the list and passes each row's ad to
 * AdsItemViewHolder.bind. bind fills the texts, toggles the ladder icon, premium label and date,
 * paints the highlight background and loads the first image with Glide. The click listener given
 * to the constructor goes to every holder, and each tap reports the ad last bound to that row.
 * Callers fill the list with addAds and empty it with clear.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.obbetor.app.R;
import com.obbetor.app.datamodel.Ads;

import java.util.ArrayList;
import java.util.List;

public class AdsItemAdapter extends RecyclerView.Adapter<AdsItemAdapter.AdsItemViewHolder> {
    /**
     * Owned by the adapter: addAds copies the caller's elements in, so later changes to the
     * caller's list are not seen here.
     */
    private List<Ads> ads = new ArrayList<>();
    private AdsItemViewHolder.AdsItemClickListener listener;

    public AdsItemAdapter(AdsItemViewHolder.AdsItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends rather than replaces, so a later page goes after the rows already shown.
     * notifyDataSetChanged redraws every row because no changed range is reported.
     */
    public void addAds(List<Ads> ads) {
        this.ads.addAll(ads);
        notifyDataSetChanged();
    }
    /**
     * Swaps in a fresh empty list instead of emptying the old one, so getItemCount returns 0 at
     * the redraw.
     */
    public void clear() {

        this.ads = new ArrayList<>();
        notifyDataSetChanged();
    }
    @Override
    public AdsItemAdapter.AdsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_1_item_recyclerview, parent, false);
        // Every holder shares the one listener held by the adapter.
        AdsItemViewHolder vh = new AdsItemViewHolder(inflatedView, listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdsItemAdapter.AdsItemViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, so it always indexes ads.
        holder.bind(ads.get(position));
    }
    @Override
    public int getItemCount() {
        return ads.size();
    }
    /**
     * Looks up the row's views once per holder, so a recycled row only needs its values set in
     * bind.
     */
    public static class AdsItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView ladderIcon;
        private TextView titleText;
        private TextView dateText;
        private TextView priceText;
        private TextView locationText;
        private TextView typeText;
        private RelativeLayout highlightLayout;
        private AdsItemClickListener listener;

        public AdsItemViewHolder(View v, AdsItemClickListener listener) {
            super(v);
            image = (ImageView) v.findViewById(R.id.iv_fragment_1_item_img);
            ladderIcon = (ImageView) v.findViewById(R.id.iv_fragment_1_item_ladder);
            titleText = (TextView) v.findViewById(R.id.tv_fragment_1_item_title);
            dateText = (TextView) v.findViewById(R.id.tv_fragment_1_item_date);
            priceText = (TextView) v.findViewById(R.id.tv_fragment_1_item_price);
            locationText = (TextView) v.findViewById(R.id.tv_fragment_1_item_location);
            typeText = (TextView) v.findViewById(R.id.tv_fragment_1_item_type);
            highlightLayout = (RelativeLayout) v.findViewById(R.id.rl_fragment_1_item_relativeLayout);
            this.listener = listener;
        }


        /**
         * Each visibility and background is set in both branches because holders are recycled.
         * Otherwise a row that showed a premium or highlighted ad would keep that look for the
         * next ad bound to it.
         */
        public void bind(final Ads ads) {
            titleText.setText(ads.getTitle());
            dateText.setText(ads.getHumanTime());
            priceText.setText(ads.getPrice());
            // Region and city are joined by an Arabic comma with no space, e.g. region A and city
            // B show as A،B.
            locationText.setText(ads.getRegion() + "،" + ads.getCity());
            if (ads.getGotop() == 1) {
                ladderIcon.setVisibility(View.VISIBLE);
            } else {
                ladderIcon.setVisibility(View.GONE);
            }
            // Premium rows swap the date for the type label, so only one of the two is visible.
            if (ads.getPremium() == 1) {
                typeText.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.GONE);
            } else {
                typeText.setVisibility(View.GONE);
                dateText.setVisibility(View.VISIBLE);
            }
            // Highlighted rows take the HIGHLIGHT_BACKGROUND_COLOR setting (yellow when unset), all
            // others white. Color.parseColor throws IllegalArgumentException on a string it cannot
            // parse.
            if (ads.getHighlight() == 1) {
                String color = new PrefStore(itemView.getContext()).getString("HIGHLIGHT_BACKGROUND_COLOR", "#fff000");
                highlightLayout.setBackgroundColor(Color.parseColor(color));
            } else {
                String color = "#ffffff";
                highlightLayout.setBackgroundColor(Color.parseColor(color));
            }
            // An ad with an empty image list falls back to the URL_DEFAULT_ADS_PIC setting.
            // Otherwise only the first image's URL is used.
            String imageUrl = ads.getImg().isEmpty() ? new PrefStore(itemView.getContext()).getString("URL_DEFAULT_ADS_PIC", "") : ads.getImg().get(0).getUrl();
            Glide.with(itemView.getContext()).load(imageUrl).into(image);
            // Set again on every bind, so a tap reports the ad now in this row and not one bound
            // to it earlier.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(ads);
                }
            });
        }

        /**
         * Receives the ad behind a tapped row.
         */
        public static interface AdsItemClickListener {
            void onItemClick(Ads ads);
        }
    }
}
