/*
 * Shows Place items as RecyclerView rows, each with its name and an indicator. The indicator is
 * visible only when regionStore.getPlacesByParent returns places for that row's id. Rows are added
 * through addItems. A tap hands the row's Place to the RegionClickListener given at construction.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RegionListAdapter extends RecyclerView.Adapter<RegionListAdapter.RegionViewHolder> {
    private Context context;
    private RegionViewHolder.RegionClickListener clickListener;

    /**
     * Overwritten on every bind with the current row's query result. Only whether it is empty is
     * used.
     */
    List<Place> subRegions = new ArrayList<>();
    private List<Place> items = new ArrayList<>();

    AppDatabaseHelper regionStore;


    public RegionListAdapter(Context c, RegionViewHolder.RegionClickListener itemListener) {
        this.context = c;
        this.clickListener = itemListener;
        regionStore = new AppDatabaseHelper(c);
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each place twice.
     * notifyDataSetChanged rebinds every row.
     */
    public void addItems(List<Place> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.obbetor.app.R.layout.region_fragment_items_recyclerview, parent, false);
        return new RegionViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(final RegionViewHolder holder, int position) {
        final Place place = items.get(position);
        holder.nameView.setText(place.getName());
        // A new listener is set on each bind, so a recycled view reports the Place now bound to it
        // rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onRegionClick(place);
            }
        });
        // One lookup runs per bind, keyed by the id as text. For example, a place with id 12 is
        // queried with "12".
        subRegions = regionStore.getPlacesByParent(String.valueOf(place.getId()));

        // the parent indicator is shown only for regions that have sub-regions
        if (subRegions.isEmpty()) {
            holder.parentIcon.setVisibility(View.GONE);
        } else {
            holder.parentIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class RegionViewHolder extends RecyclerView.ViewHolder {

        private ImageView parentIcon;
        private TextView nameView;
        private RegionClickListener clickListener;

        public RegionViewHolder(View itemView, RegionClickListener clickListener) {
            super(itemView);
            parentIcon = (ImageView) itemView.findViewById(com.obbetor.app.R.id.region_fragment_category_parent);
            nameView = (TextView) itemView.findViewById(com.obbetor.app.R.id.region_fragment_category_name);
            this.clickListener = clickListener;
        }

        public interface RegionClickListener {
            void onRegionClick(Place region);
        }
    }
}
