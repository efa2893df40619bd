package app.sync;

import java.util.concurrent.Callable;

import asd.myschedule.data.model.others.medium.MediumFeed;

/**
 * The network part of the data service: the reader of the blog feed.
 */
public interface FeedSource {
    Callable<MediumFeed> getFeedReader();
}
