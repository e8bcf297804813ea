/*
 * Shows a fixed list of form fields as rows, each with a title, a subtitle and an optional
 * divider. The list given to the constructor is kept as is and read on every bind and count. This
 * adapter never changes the list itself, so any change must come from the caller, followed by a
 * notify call.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetor.app.R;

import java.util.List;

public class FieldListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Same list object the caller passed in. It is not copied, so the caller's edits show after a
     * notify call.
     */
    private List<FormField> fields;

    // Binds the item at the given position to its row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FieldListViewHolder) holder, position);
    }

    // Creates a row holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * fields must not be null, because getItemCount calls size on it.
     */
    public FieldListAdapter(Context context, List<FormField> fields) {
        this.context = context;
        this.fields = fields;
    }

    public FieldListViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.field_list_item, parent, false);
        return new FieldListViewHolder(v);
    }

    /**
     * Reads the field at this position for the title and the subtitle.
     */
    public void bindHolder(FieldListViewHolder holder, int position) {
        holder.titleView.setText(fields.get(position).getTitle());
        holder.subtitleView.setText(fields.get(position).getSubtitle());
        // A showDivider of 0 hides the divider and frees its space. Any other value shows it.
        if(fields.get(position).getShowDivider() == 0)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
    }

    // Number of items
    @Override
    public int getItemCount() {
        return fields.size();
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter. It caches the title,
     * subtitle and divider views.
     */
    public class FieldListViewHolder extends RecyclerView.ViewHolder {
        private TextView subtitleView;
        private TextView titleView;
        private View divider;

        public FieldListViewHolder(View view) {
            super(view);
            subtitleView = (TextView) view.findViewById(R.id.tv_field_list_item_title2);
            titleView = (TextView) view.findViewById(R.id.tv_field_list_item_title);
            divider = view.findViewById(R.id.view_field_list_item_diver);

        }

    }

}
