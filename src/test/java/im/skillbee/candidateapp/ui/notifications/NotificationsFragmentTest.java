/*
 * Exercises the notifications fragment shown first in the main activity, backed by the test
 * backend and its notifications data. The home helper signs in a user, builds the main activity
 * and waits until either a page has loaded or the empty state is visible. Tests count real
 * notification rows, which have no card type, apart from the date and loader placeholder rows.
 * They drive paging by scrolling and tap notifications through onNotificationTap to check the
 * screen each one opens. They also read the backend's stored JSON to confirm read updates.
 */
package im.skillbee.candidateapp.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.models.Item;
import im.skillbee.candidateapp.ui.feed.CommentReplyActivity;
import im.skillbee.candidateapp.ui.feed.FeedPostActivtiyV2;
import im.skillbee.candidateapp.ui.jobV2.JobDetailsActivtiy;
import im.skillbee.candidateapp.ui.payments.CongratulationsScreen;
import im.skillbee.candidateapp.ui.payments.PaymentsActivity;
import im.skillbee.candidateapp.ui.profile.UserProfileActivity;
import im.skillbee.candidateapp.ui.tagging.UploadDocumentsGalleryView;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    private NotificationsFragment home(String userId) {
        TestBackend.signIn(userId);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationsFragment fragment = (NotificationsFragment) home.getSupportFragmentManager().getFragments().get(0);
        // The wait accepts either outcome, so the same helper serves the user who has
        // notifications and the user who has none.
        TestBackend.await(() -> fragment.previousItemCount > 0 || fragment.noNotificationLayout.getVisibility() == View.VISIBLE);
        return fragment;
    }

    /**
     * Counts only rows whose card type is null, skipping date and loader cards; a first page of
     * ten notifications with a date card first and a loader card last gives 10 while items holds
     * more.
     */
    private static int real(NotificationsFragment fragment) {
        int count = 0;
        for (Item item : fragment.items) {
            count += item.getCardType() == null ? 1 : 0;
        }
        return count;
    }

    private static void layout(RecyclerView list) {
        // EXACTLY specs give the list a fixed 1000 by 1000 viewport, so only rows inside it are
        // bound, and a scroll requested in between is applied by the next layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
    }

    @Test
    public void pagesLoadOnScrollUntilTheCountWithDateRows() {
        NotificationsFragment fragment = home("u-india");
        assertEquals(10, real(fragment));
        assertEquals("dateCard", fragment.items.get(0).getCardType());
        assertEquals("loaderCard", fragment.items.get(fragment.items.size() - 1).getCardType());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.cross).getVisibility());

        RecyclerView list = fragment.recyclerView;
        // The count starts at the adapter's current size and then changes only through insert and
        // remove notifications; the one-element array lets the anonymous observer update it.
        int[] notified = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notified[0] -= itemCount;
            }
        });
        layout(list);
        // The first layout gives the list its size and the second applies the scroll to the last
        // row, the loader card, which is where the test expects the next page to load.
        list.scrollToPosition(fragment.items.size() - 1);
        layout(list);
        // Thirteen real rows means the first ten plus three more, after which allItemsLoaded must
        // be set and the last row must be a real notification rather than the loader.
        TestBackend.await(() -> real(fragment) == 13);
        layout(list);
        assertTrue(fragment.allItemsLoaded);
        // Every row added or removed, placeholders included, must have been announced to the
        // adapter, so the tracked count equals items exactly.
        assertEquals("rows the adapter was told of", fragment.items.size(), notified[0]);
        assertEquals(null, fragment.items.get(fragment.items.size() - 1).getCardType());
        // The layout manager reads its count from the adapter, so this confirms that the list and
        // the items field agree after the last layout.
        assertEquals(fragment.items.size(), list.getLayoutManager().getItemCount());
    }

    @Test
    public void emptyListShowsTheEmptyState() {
        NotificationsFragment fragment = home("u-uae");
        assertEquals(View.VISIBLE, fragment.noNotificationLayout.getVisibility());
        // A user with no notifications must also lose the placeholder rows the fragment adds while
        // loading, leaving items empty.
        assertEquals("no placeholder rows left", 0, fragment.items.size());
    }

    @Test
    public void aRecreatedViewStartsAgainFromTheFirstPage() {
        NotificationsFragment fragment = home("u-india");
        RecyclerView list = fragment.recyclerView;
        layout(list);
        list.scrollToPosition(fragment.items.size() - 1);
        layout(list);
        TestBackend.await(() -> real(fragment) == 13);

        // Detaching and attaching tears down and rebuilds the fragment's view but keeps the same
        // instance and fields; paging is expected to restart at ten real rows with a new date card
        // and loader card.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestBackend.await(() -> fragment.previousItemCount > 0);
        assertEquals(10, real(fragment));
        assertEquals("dateCard", fragment.items.get(0).getCardType());
        assertEquals("loaderCard", fragment.items.get(fragment.items.size() - 1).getCardType());
    }

    private Item item(NotificationsFragment fragment, String id) {
        for (Item item : fragment.items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        throw new AssertionError(id);
    }

    /** Taps the notification and returns the screen it opens. */
    private Intent tap(NotificationsFragment fragment, String id) {
        Item item = item(fragment, id);
        // Passes the item's own index and reads back the activity the tap started, or null when it
        // started none.
        fragment.onNotificationTap(item, fragment.items.indexOf(item));
        return shadowOf(fragment.requireActivity()).getNextStartedActivity();
    }

    @Test
    public void unreadTapIsMarkedReadAndOpensItsScreen() {
        NotificationsFragment fragment = home("u-india");
        Intent profile = tap(fragment, "n1");
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // n1 points at another user's profile, so the extra carries that user's id; the item is
        // read locally at once, and the backend copy follows asynchronously.
        assertEquals("u-uae", profile.getStringExtra("userId"));
        assertTrue(item(fragment, "n1").getRead());
        TestBackend.await(() -> notification("n1").get("read").getAsBoolean());
    }

    @Test
    public void eachDeepLinkOpensItsScreen() {
        NotificationsFragment fragment = home("u-india");
        Intent job = tap(fragment, "n2");
        assertEquals(JobDetailsActivtiy.class.getName(), job.getComponent().getClassName());
        assertEquals("j1", job.getStringExtra("jobId"));
        assertEquals("101", job.getStringExtra("jobRoleId"));

        Intent feed = tap(fragment, "n3");
        assertEquals(FeedPostActivtiyV2.class.getName(), feed.getComponent().getClassName());
        assertEquals("f1", feed.getStringExtra("feedId"));
        assertEquals("c1", feed.getStringExtra("blinkPos"));
        assertTrue(feed.getBooleanExtra("scrollToComments", false));

        assertEquals(UploadDocumentsGalleryView.class.getName(), tap(fragment, "n4").getComponent().getClassName());

        Intent reply = tap(fragment, "n7");
        assertEquals(CommentReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("c1", reply.getStringExtra("commentId"));
        assertEquals("r1", reply.getStringExtra("replyId"));

        // n8 opens no screen, so nothing is started.
        assertNull(tap(fragment, "n8"));
    }

    @Test
    public void paymentsLinksDependOnPremium() {
        NotificationsFragment fragment = home("u-india");
        Intent pay = tap(fragment, "n5");
        assertEquals(PaymentsActivity.class.getName(), pay.getComponent().getClassName());
        // Building the payments activity from the tap's intent confirms that the intent carries
        // what the screen needs to stay open.
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class, pay).setup().get();
        assertFalse(payments.isFinishing());
        Intent refer = tap(fragment, "n6");
        assertTrue(refer.hasExtra("openReferalPage"));

        // Signing in as the other user changes whose premium state the fragment sees at tap time,
        // so the same two links now open the congratulations screen.
        TestBackend.signIn("u-uae");
        assertEquals(CongratulationsScreen.class.getName(), tap(fragment, "n5").getComponent().getClassName());
        assertEquals(CongratulationsScreen.class.getName(), tap(fragment, "n6").getComponent().getClassName());
    }

    @Test
    public void alreadyReadTapSendsNoUpdate() {
        NotificationsFragment fragment = home("u-india");
        // The fragment's n2 item is already read while its backend copy is set unread here, so any
        // update sent on tap would flip it; the trivial wait gives such a request time to arrive
        // before the check.
        notification("n2").addProperty("read", false);
        tap(fragment, "n2");
        TestBackend.await(() -> true);
        assertFalse(notification("n2").get("read").getAsBoolean());
    }

    /**
     * Looks up a notification by id in the backend's live JSON data, so changes the app makes
     * through the backend show here; a missing id fails the test.
     */
    private JsonObject notification(String id) {
        for (com.google.gson.JsonElement n : backend.data("notifications").getAsJsonArray()) {
            if (n.getAsJsonObject().get("id").getAsString().equals(id)) {
                return n.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }
}
