package medium;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import app.sync.FeedSource;
import asd.myschedule.data.model.others.medium.MediumFeed;
import utils.JsonUtils;

/**
 * The blog feed as JSON (the feed's image and its items), read from the URL held in the setting
 * myschedule.feed.url (system property), so a run can point it at a file or server on this
 * machine. With no URL set, read fails and the caller keeps its own items.
 */
public class MediumSource implements FeedSource {
    public static final String FEED_URL_SETTING = "myschedule.feed.url";

    @Override
    public Callable<MediumFeed> getFeedReader() {
        return () -> {
            String url = System.getProperty(FEED_URL_SETTING);
            if (url == null) throw new IllegalStateException("no feed URL set in " + FEED_URL_SETTING);
            try (InputStream in = new URL(url).openStream()) {
                return JsonUtils.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), MediumFeed.class);
            }
        };
    }
}
