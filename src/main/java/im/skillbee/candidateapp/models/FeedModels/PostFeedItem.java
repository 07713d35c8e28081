/*
 * Gson fills the single id field by name and ignores every other key in the reply.
 */
package im.skillbee.candidateapp.models.FeedModels;

/** A feed post as the backend answers its creation. */
public class PostFeedItem {
    private String id;
}
