/*
 * Shows one column of places and passes choices to a host through RegionSelectListener rather than
 * navigating itself. After setListener, the host hears onViewReady each time the view is created
 * and fills the list with loadRegions or loadSubRegions. A tap looks up the place's children to
 * report it as a leaf or a parent, and the back button is forwarded.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbetor.app.R;

import java.util.ArrayList;
import java.util.List;

public class RegionSelectFragment extends Fragment implements
        RegionListAdapter.RegionViewHolder.RegionClickListener {

    AppDatabaseHelper regionRepository;

    List<Place> regions = new ArrayList<>();
    Place selectedRegion;
    RecyclerView recyclerView;
    RegionListAdapter adapter;
    ImageView backButton;


    int selectedRegionId = 0;
    private RegionSelectListener listener;
    /**
     * Inflated once and kept, so initViews runs only on the first onCreateView.
     */
    private View rootView;

    public void setListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_region_select, container, false);
            initViews();
        }
        // Fires on every onCreateView, whether the view was just inflated or cached.
        if (listener != null) {
            listener.onViewReady();
        }
        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_region_select_recycler_view);
        regionRepository = new AppDatabaseHelper(getActivity());
        backButton = (ImageView) rootView.findViewById(R.id.iv_fragment_region_select_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
    }

    /**
     * recyclerView and regionRepository are set in initViews, so this works only after
     * onCreateView. Each call replaces the layout manager and adapter.
     */
    public void loadRegions(String parent) {
        regions = regionRepository.getPlacesByParent(parent);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new RegionListAdapter(getActivity(), this);
        adapter.addItems(regions);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Like loadRegions, but the list comes from getPlacesWithAll.
     */
    public void loadSubRegions(String parent,String regionId) {
        regions = regionRepository.getPlacesWithAll(parent);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new RegionListAdapter(getActivity(), this);
        adapter.addItems(regions);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRegionClick(Place region) {
        selectedRegion = region;
        // Used only to choose leaf or parent; the list on screen stays unchanged.
        regions = regionRepository.getPlacesByParent(String.valueOf(region.getId()));
        // Stores the parent id of the tapped place, not its own id.
        selectedRegionId = region.getParent();
        // A region without children is a final choice
        if (regions.isEmpty()) {
            if (listener != null) {
                listener.onLeafSelected(region);
            }
        } else {
            if (listener != null) {
                listener.onParentSelected(region);
            }
        }
    }

    /**
     * Host callbacks; each is skipped while no listener is set.
     */
    public interface RegionSelectListener {
        void onViewReady();
        void onLeafSelected(Place region);
        void onBackClicked();
        void onParentSelected(Place region);
    }

}
