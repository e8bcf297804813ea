/*
 * Plain holder for one displayable item: text for url, title, subtitle, description and code, plus
 * an in-memory Bitmap; nothing here links the url to the bitmap, so each is set on its own.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageItem {

    private String url;
    private String description;
    /**
     * A decoded Bitmap, so any instance holding one keeps its pixel memory reachable.
     */
    private Bitmap image;

    private String title;
    private String subtitle;
    private String code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
