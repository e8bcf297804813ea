/*
 * Shows one column of categories and reports choices to a host through CategorySelectListener
 * instead of navigating itself. The host registers with setListener and is told by onViewReady
 * each time the view is created. It then fills the list with loadCategories or loadSubCategories.
 * A tap looks up the tapped category's children and reports it as a leaf or a parent; the back
 * button is only forwarded.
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

public class CategorySelectFragment extends Fragment implements
        CategoryFragmentAdapter.CategoryFragmentViewHolder.CategoryFragmentClickListener {

    AppDatabaseHelper categoryRepository;

    List<Category> categories = new ArrayList<>();
    Category selectedCategory;
    RecyclerView recyclerView;
    CategoryFragmentAdapter adapter;
    ImageView backButton;


    int selectedCategoryId = 0;
    private CategorySelectListener listener;
    /**
     * Inflated once and kept, so the views and repository are set up only on the first
     * onCreateView even if the view is created again.
     */
    private View rootView;

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category_select, container, false);
            initViews();
        }
        // Called on every onCreateView, including when the cached view is returned.
        if (listener != null) {
            listener.onViewReady();
        }
        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_category_select_recycler_view);
        categoryRepository = new AppDatabaseHelper(getActivity());
        backButton = (ImageView) rootView.findViewById(R.id.iv_fragment_category_select_back);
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
     * Works only after onCreateView, since recyclerView and categoryRepository are null until
     * initViews runs. Each call builds a new layout manager and adapter, replacing what was shown.
     */
    public void loadCategories(String parent) {
        categories = categoryRepository.getSubCategories(parent);
        // One column, vertical orientation, not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new CategoryFragmentAdapter(getActivity(), this);
        adapter.addCategories(categories);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Same as loadCategories except the list comes from getCategoriesWithAll.
     */
    public void loadSubCategories(String parent,String categoryId) {
        categories = categoryRepository.getCategoriesWithAll(parent);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new CategoryFragmentAdapter(getActivity(), this);
        adapter.addCategories(categories);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCategoryClick(Category category) {
        selectedCategory = category;
        // Fetched only to decide leaf or parent: the list on screen is left as is, and the host
        // decides what to load next.
        categories = categoryRepository.getSubCategories(String.valueOf(category.getId()));
        // Holds the tapped category's parent id, not its own id.
        selectedCategoryId = category.getParent();
        // A category without children is a final choice
        if (categories.isEmpty()) {
            if (listener != null) {
                listener.onLeafSelected(category);
            }
        } else {
            if (listener != null) {
                listener.onParentSelected(category);
            }
        }
    }

    /**
     * Implemented by the host; each call is skipped while no listener is set.
     */
    public interface CategorySelectListener {
        void onViewReady();
        void onLeafSelected(Category category);
        void onBackClicked();
        void onParentSelected(Category category);
    }

}
