/*
 * Supplies ad rows to a RecyclerView. Callers append Ads through addItems. onCreateViewHolder
 * inflates a row and gives it the click listener passed to the constructor, and onBindViewHolder
 * hands the Ads at that position to the holder's bind. bind fills the text, badges, background and
 * image. A tap on a row returns the bound Ads to that same listener.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.obbetor.app.R;
import com.obbetor.app.datamodel.Ads;

import java.util.ArrayList;
import java.util.List;

public class AdsActivityAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order. getItemCount and bindHolder both read this list, so it should change
     * only inside methods that then call notifyDataSetChanged.
     */
    private List<Ads> items = new ArrayList<>();
    /**
     * Shared by every holder this adapter creates. It is handed over when a row is inflated, not
     * on each bind.
     */
    private AdsActivityViewHolder.AdClickListener clickListener;

    // Binds the item at the given position to its row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AdsActivityViewHolder) holder, position);
    }

    // Creates a row holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AdsActivityAdapter(AdsActivityViewHolder.AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies the given elements onto the end of the current list, then redraws all rows. Passing
     * the same ads twice shows them twice, and later changes to the caller's list do not reach the
     * adapter.
     */
    public void addItems(List<Ads> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public AdsActivityViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so the row's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ads_item_recyclerview, parent, false);
        return new AdsActivityViewHolder(v, clickListener);
    }

    /**
     * position comes from RecyclerView and must be below getItemCount, or List.get throws.
     */
    public void bindHolder(AdsActivityViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    // Number of items
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Static nested holder, so it keeps no reference to the adapter. It looks up the row's child
     * views once, so bind only sets values.
     */
    public static class AdsActivityViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView ladderIcon;
        private TextView titleView;
        private TextView dateView;
        private TextView priceView;
        private TextView locationView;
        private TextView typeView;
        private AdClickListener listener;
        private LinearLayout container;

        public AdsActivityViewHolder(View view, AdClickListener listener) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_ads_item_img);
            ladderIcon = (ImageView) view.findViewById(R.id.iv_ads_item_ladder);
            titleView = (TextView) view.findViewById(R.id.tv_ads_item_title);
            dateView = (TextView) view.findViewById(R.id.tv_ads_item_date);
            priceView = (TextView) view.findViewById(R.id.tv_ads_item_price);
            locationView = (TextView) view.findViewById(R.id.tv_ads_item_location);
            typeView = (TextView) view.findViewById(R.id.tv_ads_item_type);
            container = (LinearLayout) view.findViewById(R.id.ll_ads_item_linearLayout);

            this.listener = listener;
        }

        /**
         * Sets every view on each call, in both branches of each flag, because a recycled row
         * still shows whatever the previous ad left on it.
         */
        public void bind(final Ads ads) {
            titleView.setText(ads.getTitle());
            dateView.setText(ads.getHumanTime());
            priceView.setText(ads.getPrice());
            // Region first, then city, joined by a single separator character with no space.
            locationView.setText(ads.getRegion() + "،" + ads.getCity());

            // Only the value 1 shows the ladder icon. Any other number hides it with GONE, so it
            // also frees its space.
            if (ads.getGotop() == 1) {
                ladderIcon.setVisibility(View.VISIBLE);
            } else {
                ladderIcon.setVisibility(View.GONE);
            }

            // Premium rows swap the date for the type label, so exactly one of the two is visible.
            if (ads.getPremium() == 1) {
                typeView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.GONE);
            } else {
                typeView.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
            }
            // Highlighted rows take the HIGHLIGHT_BACKGROUND_COLOR setting (yellow when unset), all
            // others white. An unparseable stored value makes Color.parseColor throw.
            if (ads.getHighlight() == 1) {
                String highlightBackgroundColor = new PrefStore(itemView.getContext()).getString("HIGHLIGHT_BACKGROUND_COLOR", "#fff000");
                container.setBackgroundColor(Color.parseColor(highlightBackgroundColor));
            } else {
                String highlightBackgroundColor = "#ffffff";
                container.setBackgroundColor(Color.parseColor(highlightBackgroundColor));
            }

            // Uses the ad's first image when it has any. With an empty image list it uses the
            // URL_DEFAULT_ADS_PIC setting, which falls back to an empty string.
            String url;
            if (ads.getImg().isEmpty()) {
                PrefStore store = new PrefStore(itemView.getContext());
                url = store.getString("URL_DEFAULT_ADS_PIC", "");
            } else {
                url = ads.getImg().get(0).getUrl();
            }
            // Loading into the same ImageView makes Glide replace any request that a recycled row
            // still has running.
            Glide.with(itemView.getContext()).load(url).into(imageView);

            // A new listener is set on every bind, so a tap reports the ad bound now and not one
            // from the row's earlier use.
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAdClick(ads);
                }
            });
        }

        /**
         * Implemented by the owner of the list. It receives the Ads object of the tapped row.
         */
        public interface AdClickListener {
            void onAdClick(Ads ads);
        }
    }

}
