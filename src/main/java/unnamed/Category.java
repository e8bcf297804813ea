/*
 * Holds one category as saveCategories writes it and the category readers rebuild it; readers fill
 * only id, name, image and parent, leaving count, slug, description, last and link at their
 * defaults.
 */
package unnamed;

public class Category {
    private int id;
    private String image;
    private String name;
    private int count;
    /**
     * cat_id of the enclosing category, stored as text; getCategoriesWithAll treats rows under "0"
     * as the top level.
     */
    private int parent;
    private String slug;
    private String description;
    /**
     * Written by saveCategories but not set by any reader.
     */
    private int last;
    private String link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
