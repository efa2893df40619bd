package asd.myschedule.data.model.others.social;

import java.io.Serializable;

/**
 * One card of the social/help screen. tags holds a single tag; each distinct value is one tab.
 * description may contain HTML. Button 1 opens url1 and button 2 opens url2 unless the label is
 * a special action ("Email Us", "Mark As Finished").
 */
public class SocialItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String largeImageUrl;
    private String tags;
    private String title;
    private String description;
    private String actionButton1;
    private String actionButton2;
    private String url1;
    private String url2;

    public SocialItem() {
    }

    public SocialItem(String largeImageUrl, String tags, String title, String description,
                      String actionButton1, String actionButton2, String url1, String url2) {
        this.largeImageUrl = largeImageUrl;
        this.tags = tags;
        this.title = title;
        this.description = description;
        this.actionButton1 = actionButton1;
        this.actionButton2 = actionButton2;
        this.url1 = url1;
        this.url2 = url2;
    }

    /**
     * Shallow copy; all fields are Strings.
     */
    @Override
    public SocialItem clone() {
        try {
            return (SocialItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getActionButton1() {
        return actionButton1;
    }

    public String getActionButton2() {
        return actionButton2;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }
}
