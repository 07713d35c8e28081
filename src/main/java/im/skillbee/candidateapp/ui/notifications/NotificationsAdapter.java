/*
 * Renders one list of Items as three kinds of row, chosen by cardType: dateCard gives a date
 * header, loaderCard a loading row, and anything else a notification. A notification row shows its
 * title and age, bold on a tinted background while unread. A tap passes the item and its current
 * position to the listener. The list belongs to the caller, so new pages and loaders are added by
 * changing that list and notifying the adapter.
 */
package im.skillbee.candidateapp.ui.notifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.Item;

/** Notification rows (unread ones bold on a tinted background), date rows and loader rows. */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int NOTIFICATION = 0;
    private static final int DATE = 1;
    private static final int LOADER = 2;
    private final Context context;
    private final ArrayList<Item> items;
    private final OnClickTitle listener;

    public interface OnClickTitle {
        void onNotificationTap(Item item, int position);
    }

    public NotificationsAdapter(Context context, ArrayList<Item> items, OnClickTitle listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** Shows the row at this position as read. */
    public void notifyUpdateReadUnReadStatus(int position) {
        // Sets the flag on the shared Item and rebinds only this row, so it turns plain on white
        // without reloading the list.
        items.get(position).setRead(true);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        String cardType = items.get(position).getCardType();
        if ("dateCard".equals(cardType)) {
            return DATE;
        }
        // A null or unknown cardType falls through to NOTIFICATION.
        return "loaderCard".equals(cardType) ? LOADER : NOTIFICATION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type maps directly to a layout; holders are plain anonymous ViewHolders, so
        // binding looks up the views each time.
        int layout = viewType == NOTIFICATION ? R.layout.item_notification
                : viewType == DATE ? R.layout.item_notification_date : R.layout.item_notification_loader;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        int type = getItemViewType(position);
        // A date row's layout root is cast to TextView and shows the item's ago text; loader rows
        // bind nothing.
        if (type == DATE) {
            ((TextView) holder.itemView).setText(item.getAgo());
        } else if (type == NOTIFICATION) {
            TextView title = holder.itemView.findViewById(R.id.title);
            title.setText(item.getTitle());
            // Typeface and background are set for both read and unread, because a recycled holder
            // keeps whatever the last item left.
            title.setTypeface(null, item.getRead() ? Typeface.NORMAL : Typeface.BOLD);
            ((TextView) holder.itemView.findViewById(R.id.ago)).setText(item.getAgo());
            holder.itemView.setBackgroundColor(item.getRead() ? Color.WHITE : Color.parseColor("#E8F0FB"));
            // getAdapterPosition is read at tap time, so the listener gets the current position
            // even after rows were inserted above.
            holder.itemView.setOnClickListener(v -> listener.onNotificationTap(item, holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
