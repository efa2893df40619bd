package asd.myschedule.data.model.others.social;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of the asset jsons/social.json: {"socialItems": [SocialItem, ...]}, parsed with Gson.
 * The list is mutable: blog posts are appended to it after parsing.
 */
public class ScheduleifySocial {
    private List<SocialItem> socialItems = new ArrayList<>();

    public List<SocialItem> getSocialItems() {
        return socialItems;
    }
}
