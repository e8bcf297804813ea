/*
 * Lists categories like the plain category list. In addition, each row shows a marker when the
 * category has sub-categories in the local database. Categories are appended with addCategories.
 * bindHolder sets the name and icon, wires the tap listener, then queries the database helper for
 * this category's children to decide whether the marker shows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.obbetor.app.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragmentAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Category> categories = new ArrayList<>();
    private CategoryFragmentViewHolder.CategoryFragmentClickListener clickListener;
    /**
     * Holds only the sub-categories found for the most recently bound row, because each bind
     * overwrites it.
     */
    List<Category> subCategories = new ArrayList<>();
    /**
     * Created in the constructor and queried on every bind.
     */
    AppDatabaseHelper repository;

    // Binds the item at the given position to its row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryFragmentViewHolder) holder, position);
    }

    // Creates a row holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryFragmentAdapter(Context context, CategoryFragmentViewHolder.CategoryFragmentClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // One database helper per adapter, built from the same context as the rows.
        repository = new AppDatabaseHelper(context);
    }

    /**
     * Appends copies of the given categories and redraws all rows. It does not remove earlier
     * entries.
     */
    public void addCategories(List<Category> categories) {
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public CategoryFragmentViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.category_fragment_items_recyclerview, parent, false);
        return new CategoryFragmentViewHolder(v, clickListener);
    }

    public void bindHolder(CategoryFragmentViewHolder holder, int position) {

        // final so the click listener can capture the category of this row.
        final Category category = categories.get(position);

        holder.nameView.setText(category.getName());

        // Icons load only when the CATEGORIES_SHOW_ICON setting equals "1". The default "0" hides
        // them.
        if(new PrefStore(context).getString("CATEGORIES_SHOW_ICON", "0").equals("1"))
            Glide.with(context).load(category.getImage()).into(holder.icon);
        else
            holder.icon.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                clickListener.onCategoryClick(category);
            }
        });

        // Looks up this category's children by its id, converted to a string. The lookup runs on
        // the calling thread once per bind.
        subCategories = repository.getSubCategories(String.valueOf(category.getId()));

        // The marker is shown only when at least one sub-category exists. Both branches set
        // visibility, so a recycled row does not keep the old state.
        if(subCategories.isEmpty())
            holder.parentIcon.setVisibility(View.GONE);
        else
            holder.parentIcon.setVisibility(View.VISIBLE);
    }

    // Number of items
    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Caches the marker, icon and name views, which bindHolder reads directly.
     */
    public static class CategoryFragmentViewHolder extends RecyclerView.ViewHolder {
        private ImageView parentIcon;
        private ImageView icon;
        private TextView nameView;
        private CategoryFragmentClickListener listener;

        public CategoryFragmentViewHolder(View view,CategoryFragmentClickListener listener) {
            super(view);
            parentIcon = (ImageView) view.findViewById(R.id.category_fragment_category_parent);
            icon = (ImageView) view.findViewById(R.id.category_fragment_category_img);
            nameView = (TextView) view.findViewById(R.id.category_fragment_category_name);
            this.listener = listener;
        }

        public interface CategoryFragmentClickListener {
            void onCategoryClick(Category category);
        }
    }

}
