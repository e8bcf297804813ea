/*
 * Fills a list of menu entries from IdNamePair items, showing each item's name beside an image.
 * getView builds each row from the given layout resource and sets the text and image for that
 * position.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetor.app.R;

import java.util.ArrayList;

public class MenuListAdapter extends ArrayAdapter {
    public Activity activity;
    public ArrayList<IdNamePair> items;
    public int layoutResId;

    /**
     * The raw list goes to ArrayAdapter and is also kept as a list of IdNamePair. Its elements
     * must be IdNamePair, or getView fails on the cast.
     */
    public MenuListAdapter(Activity activity, int layoutResId, ArrayList items) {
        super(activity, layoutResId, items);
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call without a parent, whatever convertView holds.
        View row = inflater.inflate(layoutResId, null);

        ImageView img = (ImageView) row.findViewById(R.id.iv_menu_list_item_img);
        TextView txt = (TextView) row.findViewById(R.id.tv_menu_list_item_title);

        IdNamePair item = items.get(position);
        txt.setText(item.name);
        // id is used as a drawable resource id, so each pair must carry a valid resource.
        img.setImageResource(item.id);

        return row;
    }


}
