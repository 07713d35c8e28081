/*
 * Notification list entry. Gson fills the backend fields, and the setters let the list mark rows
 * read, attach the relative-time text and tag date or loader rows. Fields of such added rows may
 * be null.
 */
package im.skillbee.candidateapp.models;

/** A notification row, or a date or loader row that the list adds (cardType "dateCard" / "loaderCard"). */
public class Item {
    private String id;
    private String title;
    private String type;
    private String deeplinkUri;
    private String actionType;
    private long createdAt;
    /**
     * Primitive, so false when the reply omits it.
     */
    private boolean read;
    private ItemMeta meta;
    /**
     * Gson fills this only if the reply has an ago key; setAgo can replace it.
     */
    private String ago;
    private String cardType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDeeplinkUri() {
        return deeplinkUri;
    }

    public String getActionType() {
        return actionType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public ItemMeta getMeta() {
        return meta;
    }

    public String getAgo() {
        return ago;
    }

    public void setAgo(String ago) {
        this.ago = ago;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * getMeta returns null when the reply has no meta object, so reading commentId needs a null
     * check first.
     */
    public static class ItemMeta {
        private String commentId;

        public String getCommentId() {
            return commentId;
        }
    }
}
