package asd.myschedule.data.model.others.medium;

/**
 * One post of a Medium feed. description is HTML.
 */
public class Item {
    private String title;
    private String description;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
