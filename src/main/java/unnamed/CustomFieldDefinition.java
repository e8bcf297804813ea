/*
 * A mutable holder with one getter and setter for each column, filled and read one property at a
 * time.
 */
package unnamed;

/**
 * One custom field row. Every value is a String and goes unchanged into the matching TEXT column
 * of the fields table.
 */
public class CustomFieldDefinition {

    private String fieldId;
    private String name;
    private String type;
    /**
     * Held as one string; nothing in this class splits it into choices.
     */
    private String options;
    /**
     * Text like every other field; nothing here turns required or searchable into a boolean.
     */
    private String required;
    private String searchable;
    /**
     * A text id, unlike the numeric ids of the ad models.
     */
    private String categoryId;
    /**
     * Also text, so a string comparison of sort values puts "10" before "9".
     */
    private String sort;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getSearchable() {
        return searchable;
    }

    public void setSearchable(String searchable) {
        this.searchable = searchable;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
