/*
 * Shows a list of categories, each with a name and an optional icon. Callers fill the list with
 * addCategories and reset it with clear. bindHolder sets the name, loads the icon only when a
 * stored setting allows it, and sends taps to the listener given to the constructor.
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

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating rows, loading icons and reading settings, instead of the parent view's
     * context.
     */
    private Context context;
    private List<Category> categories = new ArrayList<>();
    private CategoryViewHolder.CategoryClickListener clickListener;

    // Binds the item at the given position to its row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryViewHolder) holder, position);
    }

    // Creates a row holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryAdapter(Context context, CategoryViewHolder.CategoryClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Replaces the backing list with a new empty one and redraws.
     */
    public void clear(){
        categories = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Appends copies of the given categories after the existing ones and redraws all rows.
     */
    public void addCategories(List<Category> categories) {
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context and does not attach, because RecyclerView adds the row
        // itself.
        View v = LayoutInflater.from(context).inflate(R.layout.category_items_recyclerview, parent, false);
        return new CategoryViewHolder(v, clickListener);
    }

    public void bindHolder(CategoryViewHolder holder, int position) {

        // final so the click listener below can capture this row's category.
        final Category category = categories.get(position);

        holder.nameView.setText(category.getName());

        // The icon loads only when the CATEGORIES_SHOW_ICON setting is exactly the string "1".
        // When unset it defaults to "0", which hides the icon. The setting is read again on every
        // bind.
        if(new PrefStore(context).getString("CATEGORIES_SHOW_ICON", "0").equals("1"))
            Glide.with(context).load(category.getImage()).into(holder.icon);
        else
            holder.icon.setVisibility(View.GONE);

        // Each bind sets a new listener, so the tap reports the category now in this row.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                clickListener.onCategoryClick(category);
            }
        });
    }

    // Number of items
    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Holds the row's icon and name views for bindHolder, which reaches its private fields
     * directly from the enclosing class.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameView;
        private CategoryClickListener listener;

        public CategoryViewHolder(View view,CategoryClickListener listener) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.category_img);
            nameView = (TextView) view.findViewById(R.id.category_name);
            this.listener = listener;
        }

        /**
         * Implemented by the screen showing the list. It gets the tapped Category.
         */
        public interface CategoryClickListener{
            void onCategoryClick(Category category);
        }
    }

}
