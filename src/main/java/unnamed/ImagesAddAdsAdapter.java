/*
 * Shows images picked for a new ad as a row of thumbnails, each with a delete button and an upload
 * status. Callers append ImageItems with addImages and reset with clear. bindHolder draws either
 * the item's bitmap or a Glide load of its description string, then shows a progress wheel or a
 * done icon depending on the subtitle. Delete taps report the row's adapter position to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.obbetor.app.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class ImagesAddAdsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Thumbnails in display order. The position reported on delete indexes into this list.
     */
    private List<ImageItem> images = new ArrayList<>();
    private ImagesAddAdsViewHolder.ImageActionListener listener;

    // Binds the item at the given position to its row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImagesAddAdsViewHolder) holder, position);
    }

    // Creates a row holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImagesAddAdsAdapter(Context context, ImagesAddAdsViewHolder.ImageActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the list with a new empty one and redraws, removing every thumbnail.
     */
    public void clear(){
        images = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Appends after the images already shown.
     */
    public void addImages(List<ImageItem> images) {
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public ImagesAddAdsViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.images_add_ads_items_recyclerview, parent, false);
        return new ImagesAddAdsViewHolder(v, listener);
    }

    /**
     * position must be below getItemCount, or List.get throws.
     */
    public void bindHolder(ImagesAddAdsViewHolder holder, int position) {

        final ImageItem image = images.get(position);

        // An empty description means only the bitmap is shown. Otherwise the description string is
        // passed to Glide and the bitmap is not used.
        if(image.getDescription().equals(""))
            holder.imageView.setImageBitmap(image.getImage());
        else
            Glide.with(context).load(image.getDescription()).into(holder.imageView);

        // Only the exact subtitle "ok" counts as done: the wheel hides and the tick shows. Any
        // other value, including a different letter case, keeps the wheel visible.
        if(image.getSubtitle().equals("ok"))
        {
            holder.progressWheel.setVisibility(View.GONE);
            holder.okIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.okIcon.setVisibility(View.GONE);
        }
    }

    // Number of items
    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Holds the image, delete, progress and done views. The delete handler is set once here
     * instead of on each bind.
     */
    public static class ImagesAddAdsViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView deleteButton;
        private ProgressWheel progressWheel;
        private ImageView okIcon;

        /**
         * listener is final so the anonymous click handler can use it.
         */
        public ImagesAddAdsViewHolder(View view, final ImageActionListener listener) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_images_add_ads_img);
            deleteButton = (ImageView) view.findViewById(R.id.iv_images_add_ads_delete);
            progressWheel = (ProgressWheel) view.findViewById(R.id.images_add_ads_progress);
            okIcon = (ImageView) view.findViewById(R.id.iv_images_add_ads_ok);

            deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so it follows the row's current
                    // index. It returns RecyclerView.NO_POSITION (-1) while the row has no bound
                    // position.
                    listener.onImageRemoved(getAdapterPosition());
                }
            });
        }

        /**
         * Receives the adapter position of the thumbnail whose delete button was tapped.
         */
        public interface ImageActionListener {
            void onImageRemoved(int pos);
        }
    }

}
