/*
 * Lists ads with a status badge and delete, edit and upgrade buttons, one row per ad from the
 * ads_list_item_recyclerview layout. The adapter keeps its own list, filled by addAds and emptied
 * by clear. AdsViewHolder.bind turns each ad into the row's texts, badge colour, icons, highlight
 * background and Glide image. The AdsActionListener given to the constructor is shared by every
 * holder. bind wires the row and its three buttons to it, so each tap reports the ad currently
 * shown in that row.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.obbetor.app.R;
import com.obbetor.app.datamodel.Ads;

import java.util.ArrayList;
import java.util.List;

public class AdsListAdapter extends RecyclerView.Adapter<AdsListAdapter.AdsViewHolder> {
    /**
     * Owned by the adapter; addAds copies the caller's elements into it, so the caller's list can
     * change without affecting the rows.
     */
    private List<Ads> ads = new ArrayList<>();
    private AdsViewHolder.AdsActionListener listener;

    public AdsListAdapter(AdsViewHolder.AdsActionListener listener) {
        this.listener = listener;
    }

    /**
     * Appends, so a later page lands after the rows already shown. Every row is redrawn because no
     * changed range is reported.
     */
    public void addAds(List<Ads> ads) {
        this.ads.addAll(ads);
        notifyDataSetChanged();
    }
    /**
     * Replaces the list with a new empty one, which leaves getItemCount at 0 for the redraw.
     */
    public void clear() {

        this.ads = new ArrayList<>();
        notifyDataSetChanged();
    }
    @Override
    public AdsListAdapter.AdsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_list_item_recyclerview, parent, false);
        // The one listener held by the adapter goes to every holder it creates.
        AdsViewHolder vh = new AdsViewHolder(inflatedView, listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdsListAdapter.AdsViewHolder holder, int position) {
        // position is always below getItemCount(), so get stays in range.
        holder.bind(ads.get(position));
    }
    @Override
    public int getItemCount() {
        return ads.size();
    }
    /**
     * Finds the row's views once when the holder is created, so bind only sets values on them.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView ladderIcon;
        private TextView titleText;
        private TextView dateText;
        private TextView statusText;
        private TextView typeText;
        private RelativeLayout highlightLayout;
        private LinearLayout deleteButton;
        private LinearLayout editButton;
        private LinearLayout upgradeButton;
        private AdsViewHolder.AdsActionListener listener;

        public AdsViewHolder(View v, AdsActionListener listener) {
            super(v);
            image = (ImageView) v.findViewById(R.id.iv_ads_list_item_img);
            ladderIcon = (ImageView) v.findViewById(R.id.iv_ads_list_item_ladder);
            titleText = (TextView) v.findViewById(R.id.tv_ads_list_item_title);
            dateText = (TextView) v.findViewById(R.id.tv_ads_list_item_date);
            statusText = (TextView) v.findViewById(R.id.tv_ads_list_item_status);
            typeText = (TextView) v.findViewById(R.id.tv_ads_list_item_type);
            highlightLayout = (RelativeLayout) v.findViewById(R.id.rl_ads_list_item_relativeLayout);
            deleteButton = (LinearLayout) v.findViewById(R.id.ll_ads_list_item_delete);
            editButton = (LinearLayout) v.findViewById(R.id.ll_ads_list_item_edit);
            upgradeButton = (LinearLayout) v.findViewById(R.id.ll_ads_list_item_upgrade);
            this.listener = listener;
        }


        /**
         * Each property is set in every branch because holders are recycled. This way a row never
         * keeps the badge colour, icons or background of the ad bound to it before.
         */
        public void bind(final Ads ads) {
            titleText.setText(ads.getTitle());
            dateText.setText(ads.getHumanTime());
            statusText.setText(ads.getStatusName());
            // Status picks the badge colour resource: 0 gives c_yellow, 1 my_panel_green, 2
            // my_panel_red, and any other value background. For example, status 3 falls to the
            // last branch.
            if (ads.getStatus() == 0) {
                statusText.setBackgroundResource(R.color.c_yellow);
            } else if (ads.getStatus() == 1) {
                statusText.setBackgroundResource(R.color.my_panel_green);
            } else if (ads.getStatus() == 2) {
                statusText.setBackgroundResource(R.color.my_panel_red);
            }else{
                statusText.setBackgroundResource(R.color.background);
            }
            if (ads.getGotop() == 1) {
                ladderIcon.setVisibility(View.VISIBLE);
            } else {
                ladderIcon.setVisibility(View.GONE);
            }
            // Unlike AdsItemAdapter, the date stays visible for premium ads; only the type label
            // toggles.
            if (ads.getPremium() == 1) {
                typeText.setVisibility(View.VISIBLE);
            } else {
                typeText.setVisibility(View.GONE);
            }
            // Highlighted rows take the HIGHLIGHT_BACKGROUND_COLOR setting (yellow when unset), all
            // others white. Color.parseColor throws IllegalArgumentException if the stored string
            // is not a colour it can parse.
            if (ads.getHighlight() == 1) {
                String color = new PrefStore(itemView.getContext()).getString("HIGHLIGHT_BACKGROUND_COLOR", "#fff000");
                highlightLayout.setBackgroundColor(Color.parseColor(color));
            } else {
                String color = "#ffffff";
                highlightLayout.setBackgroundColor(Color.parseColor(color));
            }
            // With no images, the URL_DEFAULT_ADS_PIC setting is used. Otherwise only the first
            // image's URL is loaded.
            String imageUrl = ads.getImg().isEmpty() ? new PrefStore(itemView.getContext()).getString("URL_DEFAULT_ADS_PIC", "") : ads.getImg().get(0).getUrl();
            Glide.with(itemView.getContext()).load(imageUrl).into(image);
            // All four handlers are set again on every bind and capture this call's ads, so a tap
            // always reports the ad now in the row rather than one from an earlier bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(ads);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(ads);
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditClick(ads);
                }
            });
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUpgradeClick(ads);
                }
            });
        }

        /**
         * Receives the ad for a row tap and for each of the row's three buttons.
         */
        public static interface AdsActionListener {
            void onItemClick(Ads ads);
            void onDeleteClick(Ads ads);
            void onEditClick(Ads ads);
            void onUpgradeClick(Ads ads);
        }
    }
}
