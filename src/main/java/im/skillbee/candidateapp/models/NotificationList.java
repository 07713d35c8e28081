/*
 * Holds one page of notifications from getNotifications, so items.size() can be smaller than
 * count; an absent key leaves items null and count 0.
 */
package im.skillbee.candidateapp.models;

import java.util.List;

/** A page of the user's notifications and how many there are in all. */
public class NotificationList {
    private List<Item> items;
    private int count;

    public List<Item> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }
}
