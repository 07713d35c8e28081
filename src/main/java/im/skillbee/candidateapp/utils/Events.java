/*
 * Plain message objects that screens post on the EventBus. FragmentActivityMessage carries a
 * message and, depending on the constructor, either a flow or a status with a deep link.
 * FeedFragmentMessages carries a message together with a feed item and its id.
 */
package im.skillbee.candidateapp.utils;

import im.skillbee.candidateapp.models.FeedModels.PostFeedItem;

/** EventBus messages between screens. */
public class Events {

    public static class FragmentActivityMessage {
        private final String message;
        /**
         * Starts as an empty string, so getStatus returns "" rather than null for the one- and
         * two-argument constructors.
         */
        private String status = "";
        public String flow;
        public String deeplink;

        public FragmentActivityMessage(String message) {
            this.message = message;
        }

        public FragmentActivityMessage(String message, String flow) {
            this.message = message;
            this.flow = flow;
        }

        public FragmentActivityMessage(String message, String status, String deeplink) {
            this.message = message;
            this.status = status;
            this.deeplink = deeplink;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }
    }

    public static class FeedFragmentMessages {
        private final String message;
        private final long id;
        private final PostFeedItem item;

        public FeedFragmentMessages(String message, long id, PostFeedItem item) {
            this.message = message;
            this.id = id;
            this.item = item;
        }
    }
}
