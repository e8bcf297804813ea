/*
 * Supplies ad rows to a RecyclerView through the same flow as the activity list, with a different
 * row layout. Ads are appended through addItems and shown by each holder's bind, and clear empties
 * the list. Here bind treats a null gotop, premium or highlight flag, or a null image list, as off
 * or empty instead of reading it directly. Taps go to the listener given to the constructor.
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

public class AdsFragmentAdapter extends RecyclerView.Adapter {

    /**
     * Backing rows in display order. clear replaces the list instead of emptying it, so any
     * reference held elsewhere keeps the old rows.
     */
    private List<Ads> items = new ArrayList<>();
    private AdsFragmentViewHolder.AdClickListener clickListener;

    // Binds the item at the given position to its row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AdsFragmentViewHolder) holder, position);
    }

    // Creates a row holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AdsFragmentAdapter(AdsFragmentViewHolder.AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Appends copies of the given elements after the current rows and redraws the whole list. It
     * does no de-duplication, so a page loaded twice appears twice.
     */
    public void addItems(List<Ads> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    /**
     * Drops all rows and redraws. Call it before addItems to replace the contents rather than
     * extend them.
     */
    public void clear(){
        items = new ArrayList<>();
        notifyDataSetChanged();
    }


    public AdsFragmentViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates the row without attaching it, because RecyclerView adds it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_1_item_recyclerview, parent, false);
        return new AdsFragmentViewHolder(v, clickListener);
    }

    /**
     * position must be below getItemCount, or List.get throws.
     */
    public void bindHolder(AdsFragmentViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    // Number of items
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Caches the row's child views once at creation, so bind only assigns values.
     */
    public static class AdsFragmentViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView ladderIcon;
        private TextView titleView;
        private TextView dateView;
        private TextView priceView;
        private TextView locationView;
        private TextView typeView;
        private AdClickListener listener;
        private RelativeLayout container;

        public AdsFragmentViewHolder(View view, AdClickListener listener) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_fragment_1_item_img);
            ladderIcon = (ImageView) view.findViewById(R.id.iv_fragment_1_item_ladder);
            titleView = (TextView) view.findViewById(R.id.tv_fragment_1_item_title);
            dateView = (TextView) view.findViewById(R.id.tv_fragment_1_item_date);
            priceView = (TextView) view.findViewById(R.id.tv_fragment_1_item_price);
            locationView = (TextView) view.findViewById(R.id.tv_fragment_1_item_location);
            typeView = (TextView) view.findViewById(R.id.tv_fragment_1_item_type);
            container = (RelativeLayout) view.findViewById(R.id.rl_fragment_1_item_relativeLayout);
            this.listener = listener;
        }

        /**
         * Every view is set in both branches of each check, because holders are reused and would
         * otherwise keep the previous ad's state.
         */
        public void bind(final Ads ads) {
            titleView.setText(ads.getTitle());
            dateView.setText(ads.getHumanTime());
            priceView.setText(ads.getPrice());
            // Region, then city, separated by a single character and no space.
            locationView.setText(ads.getRegion() + "،" + ads.getCity());

            // The null check comes first, so a missing flag hides the icon instead of failing to
            // unbox. Only 1 shows it.
            if (ads.getGotop() != null && ads.getGotop() == 1) {
                ladderIcon.setVisibility(View.VISIBLE);
            } else {
                ladderIcon.setVisibility(View.GONE);
            }

            // Premium rows show the type label in place of the date. A null or non-1 value shows
            // the date instead.
            if (ads.getPremium() != null && ads.getPremium() == 1) {
                typeView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.GONE);
            } else {
                typeView.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
            }
            // Highlighted rows take the HIGHLIGHT_BACKGROUND_COLOR setting (yellow when unset), all
            // others white. Color.parseColor throws IllegalArgumentException if the stored value is
            // not a valid color.
            if (ads.getHighlight() != null && ads.getHighlight() == 1) {
                String highlightBackgroundColor = new PrefStore(itemView.getContext()).getString("HIGHLIGHT_BACKGROUND_COLOR", "#fff000");
                container.setBackgroundColor(Color.parseColor(highlightBackgroundColor));
            } else {
                String highlightBackgroundColor = "#ffffff";
                container.setBackgroundColor(Color.parseColor(highlightBackgroundColor));
            }
            // A null or empty image list falls back to the URL_DEFAULT_ADS_PIC setting, or to an
            // empty string when that is unset. Otherwise it uses the first image's URL.
            String url;
            if (ads.getImg() == null || ads.getImg().isEmpty()) {
                PrefStore store = new PrefStore(itemView.getContext());
                url = store.getString("URL_DEFAULT_ADS_PIC", "");
            } else {
                url = ads.getImg().get(0).getUrl();
            }
            // Glide binds the load to the row's context and replaces any earlier request on this
            // ImageView, so a recycled row does not show a stale picture.
            Glide.with(itemView.getContext()).load(url).into(imageView);

            // The listener is set again on each bind so that it captures the ad bound now.
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAdClick(ads);
                }
            });
        }

        /**
         * Receives the ad of the tapped row.
         */
        public interface AdClickListener {
            void onAdClick(Ads ads);
        }
    }

}
