/*
 * Checks the position on every scroll, and when the last visible row is within three of the item
 * count it calls onLoadMore with a page number that starts at 1.
 */
package im.skillbee.candidateapp.ui.jobV2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Asks for the next page when the list is scrolled near its end, once per page. */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 3;
    private final LinearLayoutManager layoutManager;
    private int page = 0;
    /**
     * Item count when the last load was asked for; a new load needs the count to grow past it, so
     * continued scrolling asks only once per page.
     */
    private int requestedAtCount = -1;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // With 20 items, reaching row 17 gives 17 + 3 >= 20, so page 1 is asked for; nothing more
        // happens until the count goes above 20. An empty list also triggers a load, because -1 +
        // 3 >= 0.
        if (total > requestedAtCount && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            requestedAtCount = total;
            page++;
            onLoadMore(page, total, view);
        }
    }
}
