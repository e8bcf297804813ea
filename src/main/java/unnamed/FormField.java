/*
 * Holds a row's title, subtitle and divider flag, set once by the constructor and afterwards only
 * read.
 */
package unnamed;

/**
 * One title and value row of a field list. showDivider 0 hides the row's divider.
 */
public class FormField {
    private String title;
    private String subtitle;
    private int showDivider;

    public FormField(String title, String subtitle, int type, int showDivider) {
        this.title = title;
        this.subtitle = subtitle;
        this.showDivider = showDivider;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getShowDivider() {
        return showDivider;
    }
}
