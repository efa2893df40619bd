package asd.myschedule.data.model.others.medium;

import java.util.ArrayList;
import java.util.List;

/**
 * A Medium blog feed as JSON (the RSS feed converted to JSON: a feed header and the posts),
 * parsed with Gson: {"feed": {"image": ...}, "items": [{"title", "description", "link"}, ...]}.
 */
public class MediumFeed {
    private Feed feed;
    private List<Item> items = new ArrayList<>();

    public Feed getFeed() {
        return feed;
    }

    public List<Item> getItems() {
        return items;
    }
}
