/*
 * Holds one place row for savePlaces and the place readers; the readers fill only id and name, so
 * count, parent, slug and link are set only on objects built before saving.
 */
package unnamed;

public class Place {
    private int id;
    private String name;
    private int count;
    /**
     * Stored as text; getPlacesWithAll treats rows under "0" as the top level.
     */
    private int parent;
    private String slug;
    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
