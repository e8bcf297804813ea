/*
 * Shows a two-column grid of categories read from AppDatabaseHelper and lets the user walk down
 * the category tree, starting from the categories whose parent is "0". A tap on a category with no
 * children opens CategoryAdsActivity. A tap on a category with children replaces the grid with
 * them and shows a card that opens all ads of that category. The back key, caught by a listener on
 * the root view, redraws the level above using currentParentId and isTopLevel. onCategoryClick
 * sets both, and the listener updates them. All navigation reuses the one CategoryAdapter, cleared
 * and refilled.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetor.app.R;
import com.obbetor.app.modules.category.activity.CategoryAdsActivity;

import java.util.ArrayList;
import java.util.List;

public class AllCategoriesFragment extends Fragment implements CategoryAdapter.CategoryViewHolder.CategoryClickListener {

    AppDatabaseHelper categoryRepository;
    CategoryAdapter categoryAdapter;
    RecyclerView recyclerView;
    Category selectedCategory;
    /**
     * True while the root level is shown; only then does the back key pass to the activity.
     */
    Boolean isTopLevel = true;
    CardView allCategoryCard;
    TextView allCategoryText;
    List<Category> items = new ArrayList<>();
    int depth = 0;
    /**
     * Id whose children the back key shows next; 0 means back returns to the root level.
     */
    int currentParentId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_2_recyclerview, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_2_recycler_view);
        allCategoryCard = (CardView) v.findViewById(R.id.cv_fragment_2_all_category);
        allCategoryText = (TextView) v.findViewById(R.id.tv_fragment_2_all_category_name);
        isTopLevel = true;
        // The root view must hold focus to receive key events, touch mode included; otherwise the
        // listener never sees the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // The back key moves one level up in the category tree
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-ups and other keys return false, so only a back key-down is acted on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Already at the top level, the key goes on to the activity. Below it,
                        // the level above is redrawn and the key-down is consumed.
                        if (isTopLevel) {
                            return false;
                        } else if (currentParentId == 0) {
                            // Parent 0 leads back to the root list: the card is hidden and
                            // isTopLevel is set, so the next back leaves the fragment.
                            isTopLevel = true;
                            allCategoryCard.setVisibility(View.GONE);
                            items = categoryRepository.getSubCategories("0");
                            categoryAdapter.clear();
                            categoryAdapter.addCategories(items);
                            recyclerView.setAdapter(categoryAdapter);
                        } else {
                            // Trace: a tap on C, whose parent is P and P's parent Q, set
                            // currentParentId to P. Back then shows P's children, sets
                            // currentParentId to Q and shows P's card, so the next back shows Q's
                            // children. A looked-up id of 0 resets it to 0, and the next back
                            // returns to the root.
                            items = categoryRepository.getSubCategories(String.valueOf(currentParentId));
                            Category category = categoryRepository.getCategoryById(String.valueOf(currentParentId));
                            if (category.getId() != 0) {
                                currentParentId = category.getParent();
                            } else {
                                currentParentId = 0;
                            }
                            showAllCategoriesCard(category);
                            categoryAdapter.clear();
                            categoryAdapter.addCategories(items);
                            recyclerView.setAdapter(categoryAdapter);
                        }
                        // Consumes the back key-down so the activity does not also act on it.
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        // Hidden at the root level; showAllCategoriesCard shows it once a category with children
        // is opened.
        allCategoryCard.setVisibility(View.GONE);
        // The repository is created after the key listener is set, which is fine because the
        // listener reads it only when a key arrives.
        categoryRepository = new AppDatabaseHelper(getActivity());
        items = categoryRepository.getSubCategories("0");
        // Two columns, vertical orientation, not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        categoryAdapter = new CategoryAdapter(getActivity(), this);
        categoryAdapter.addCategories(items);
        recyclerView.setAdapter(categoryAdapter);
        return v;
    }

    public static AllCategoriesFragment newInstance() {
        Bundle args = new Bundle();
        AllCategoriesFragment fragment = new AllCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCategoryClick(Category category) {
        selectedCategory = category;
        // The children of the tapped category decide the case: none means a leaf.
        items = categoryRepository.getSubCategories(String.valueOf(category.getId()));
        // Leaf: open its ads. The grid stays as it is, and so does the level back returns to.
        if (items.isEmpty()) {
            Intent intent = new Intent(getActivity(), CategoryAdsActivity.class);
            intent.putExtra("category_id", String.valueOf(category.getId()));
            intent.putExtra("category_name", String.valueOf(category.getName()));
            startActivity(intent);
        } else {
            // Stores the tapped category's parent, not its id, so back returns to the level the
            // tap came from. That level includes the tapped category.
            currentParentId = category.getParent();
            isTopLevel = false;
            showAllCategoriesCard(category);
            categoryAdapter.clear();
            categoryAdapter.addCategories(items);
        }
    }

    public void showAllCategoriesCard(final Category category) {
        allCategoryCard.setVisibility(View.VISIBLE);
        // The card text is a fixed prefix followed by the category name.
        allCategoryText.setText("همه آگهی های دسته بندی " + category.getName());
        // A new handler replaces the previous one on each call, so the card opens the category
        // passed last.
        allCategoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as the leaf case in onCategoryClick, so CategoryAdsActivity gets the
                // id and name as strings either way.
                Intent intent = new Intent(getActivity(), CategoryAdsActivity.class);
                intent.putExtra("category_id", String.valueOf(category.getId()));
                intent.putExtra("category_name", String.valueOf(category.getName()));
                startActivity(intent);
            }
        });
    }
}
