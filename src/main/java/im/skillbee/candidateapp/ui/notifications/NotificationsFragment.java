/*
 * Shows the user's notifications as a paged list, groups them under day headers, and routes a tap
 * to the screen its deep link names. onViewCreated fills the list with loader placeholders, resets
 * paging, asks the view model for the first page and then observes its notificationList LiveData.
 * observeNotificationFetch merges each page into the items list, which the adapter shares, and
 * attaches a scroll listener that advances offset to request later pages. onNotificationTap marks
 * an unread item read and, for "native" items, opens a profile, job, feed post, documents,
 * payments or comment-reply screen. The cross button removes the fragment.
 */
package im.skillbee.candidateapp.ui.notifications;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.AppUtils;

import dagger.android.support.DaggerFragment;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.Item;
import im.skillbee.candidateapp.models.NotificationList;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.ui.feed.CommentReplyActivity;
import im.skillbee.candidateapp.ui.feed.FeedPostActivtiyV2;
import im.skillbee.candidateapp.ui.jobV2.EndlessRecyclerViewScrollListener;
import im.skillbee.candidateapp.ui.jobV2.JobDetailsActivtiy;
import im.skillbee.candidateapp.ui.payments.CongratulationsScreen;
import im.skillbee.candidateapp.ui.payments.PaymentsActivity;
import im.skillbee.candidateapp.ui.profile.UserProfileActivity;
import im.skillbee.candidateapp.ui.tagging.UploadDocumentsGalleryView;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class NotificationsFragment extends DaggerFragment implements NotificationsAdapter.OnClickTitle {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public NotificationsAdapter adapter;
    public NotificationViewModel viewModel;
    public String mParam1;
    public String mParam2;

    /**
     * The same list object the adapter renders. Any change to it must be followed by a matching
     * notify call, or the RecyclerView falls out of step with its data.
     */
    public ArrayList<Item> items;
    public RecyclerView recyclerView;
    public RelativeLayout noNotificationLayout;
    public UserDetailModel user;
    public LinearLayoutManager manager;
    /**
     * Recomputed from each non-empty page. Once true, the scroll listener stops asking for more
     * pages and no loader row is appended.
     */
    public boolean allItemsLoaded = false;
    /**
     * Index of the first item of the most recently requested page. It is reset to 0 whenever the
     * view is recreated.
     */
    public int offset = 0;
    public int pageSize = 10;
    /**
     * Value read from Firebase Remote Config. When it equals 1, the close cross is hidden.
     */
    public long showFeed;


    @Inject
    public ViewModelProviderFactory viewModelFactory;


    @Inject
    public SharedPreferences preferences;

    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;
    /**
     * Day label of the last date card added. It is kept across pages, so a page that continues the
     * previous page's day does not repeat the header.
     */
    public String lastRelativeDate = "";

    /**
     * List size after the last page was merged. It is used as the start index for the next insert
     * notice.
     */
    public int previousItemCount = 0;

    public NotificationsFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotificationsFragment.
     */
    public static NotificationsFragment newInstance(String param1, String param2) {
        // The values travel in the arguments Bundle rather than in fields, so the framework can
        // restore them when it recreates the fragment.
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Day resolution makes every time within the same day produce the same text. Date cards are
     * inserted wherever this text changes between consecutive items.
     */
    public String findRelativeDate(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    public void observeNotificationFetch() {

        viewModel.notificationList.observe(getViewLifecycleOwner(), new Observer<BaseResponse<NotificationList>>() {
            @Override
            public void onChanged(BaseResponse<NotificationList> notificationListBaseResponse) {
                // A null value is ignored. onViewCreated posts null to drop an old page, so the
                // first delivery after view recreation does nothing.
                if (notificationListBaseResponse != null)
                    if (notificationListBaseResponse.isSuccess() && notificationListBaseResponse.getData() != null) {
                        // An empty page shows the empty-state layout; an empty first page also
                        // clears the placeholder loader cards.
                        if (notificationListBaseResponse.getData().getItems().size() > 0) {
                            Log.e("offset", AppUtils.newBuilderWith("offset ").append(offset).append(" ").append(notificationListBaseResponse.getData().getCount()).toString());
                            noNotificationLayout.setVisibility(View.GONE);
                            // Example: a count of 25 with offset 20 and a page of 5 gives 25 >=
                            // 25, so the list is complete. With offset 10 and a page of 10 it
                            // gives 20 < 25, so more pages remain.
                            if (notificationListBaseResponse.getData().getItems().size() + offset >= notificationListBaseResponse.getData().getCount()) {
                                Log.e("offset", AppUtils.newBuilderWith("offset last").append(offset).toString());

                                allItemsLoaded = true;
                            } else {
                                allItemsLoaded = false;
                            }
                            // On the first page the five loader placeholders are cleared, paging
                            // is attached and a leading date card is seeded.
                            if (offset == 0) {
                                items.clear();
                                adapter.notifyDataSetChanged();
                                recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
                                    @Override
                                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                                        if (!allItemsLoaded) {
                                            // Steps by pageSize, so requests start at 0, 10, 20
                                            // and each page begins where the last one ended.
                                            offset += pageSize;
                                            viewModel.pagedFetch(offset, pageSize);
                                        }
                                    }
                                });

                                //set first Date card
                                long startTime = notificationListBaseResponse.getData().getItems().get(0).getCreatedAt();
                                // Seeding lastRelativeDate with the first item's day keeps the
                                // loop below from adding a second header before that same item.
                                lastRelativeDate = findRelativeDate(startTime);
                                Item firstDateItem = new Item();
                                firstDateItem.setAgo(findRelativeDate(startTime));
                                firstDateItem.setCreatedAt(startTime);
                                firstDateItem.setCardType("dateCard");
                                items.add(firstDateItem);
                            } else if (offset > 0) {
                                // With offset above 0, this page was requested from onLoadMore,
                                // which only fires while allItemsLoaded was false. The previous
                                // page therefore ended with a loader row, which is dropped here.
                                // After the removal, items.size() equals the index the row
                                // occupied.
                                items.remove(items.size() - 1);
                                adapter.notifyItemRemoved(items.size());
                                previousItemCount = items.size();
                            }

                            // Walks the page in order and inserts a date card whenever the day
                            // text changes. Example: with lastRelativeDate "Today" and items dated
                            // today, today and yesterday, one header is added before the third
                            // item.
                            for (int i = 0; i < notificationListBaseResponse.getData().getItems().size(); i++) {
                                // Current time is taken fresh for each item and used as the
                                // reference point for that item's "ago" text.
                                long time = System.currentTimeMillis();
                                String currentRelativeDate = findRelativeDate(notificationListBaseResponse.getData().getItems().get(i).getCreatedAt());

                                if (!lastRelativeDate.equalsIgnoreCase(currentRelativeDate)) {
                                    //set a date card
                                    lastRelativeDate = currentRelativeDate;
                                    Item dateItem = new Item();
                                    dateItem.setCreatedAt(notificationListBaseResponse.getData().getItems().get(i).getCreatedAt());
                                    dateItem.setCardType("dateCard");
                                    dateItem.setAgo(findRelativeDate(dateItem.getCreatedAt()));
                                    items.add(dateItem);

                                }
                                // Uses minute resolution for each item's own "ago" text, while
                                // date cards group by day.
                                CharSequence ago = DateUtils.getRelativeTimeSpanString(notificationListBaseResponse.getData().getItems().get(i).getCreatedAt(), time, DateUtils.MINUTE_IN_MILLIS);
                                notificationListBaseResponse.getData().getItems().get(i).setAgo(ago.toString());
                                items.add(notificationListBaseResponse.getData().getItems().get(i));
                            }
                            // The trailing loader row marks that more pages exist. The next page's
                            // offset > 0 branch removes it again.
                            if (!allItemsLoaded) {
                                Item item = new Item();
                                item.setCardType("loaderCard");
                                items.add(item);
                            }
                            // previousItemCount is the list size before this page (without the removed
                            // loader row), so the insert notice covers just the rows added after it.
                            adapter.notifyItemRangeInserted(previousItemCount,items.size() - previousItemCount);
                            // Records the new size so the next page's insert notice starts after
                            // these rows.
                            previousItemCount=items.size();
                        } else {
                            // The empty-state layout appears for any empty page. The list itself
                            // is reset only when the empty page is the first one.
                            noNotificationLayout.setVisibility(View.VISIBLE);
                            if (offset == 0) {
                                items.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onNotificationTap(Item item, int position) {
        // Only an unread item triggers the status update, so tapping an already-read notification
        // sends nothing. The adapter refreshes just the row at position.
        if (!item.getRead()) {
            viewModel.updateReadUnreadStatus(item.getId());
            adapter.notifyUpdateReadUnReadStatus(position);
        }
        // Items of any other type do nothing beyond the read-status update.
        if (item.getType().equalsIgnoreCase("native")) {
            // Path checks run in order and the first match wins. For example, a path containing
            // "/feed" is handled as a feed post even if it also contains "reply".
            Uri deepLink = Uri.parse(item.getDeeplinkUri().trim());
            if (deepLink.getPath() != null && deepLink.getPath().contains("/user")) {
                // Expects a path shaped like /user/<id>, so segment 1 is the user id.
                List<String> data = deepLink.getPathSegments();
                Intent in = new Intent(getContext(), UserProfileActivity.class);
                in.putExtra("userId", data.get(1));
                in.putExtra("deepLinkType", "user");
                in.putExtra("isFromDeeplink", true);
                startActivity(in);
            } else if (deepLink.getPath() != null && deepLink.getPath().contains("/job")) {
                List<String> data = deepLink.getPathSegments();
                // Expects /job/<jobId>/<jobRoleId>, read from segments 1 and 2.
                Intent in = new Intent(getContext(), JobDetailsActivtiy.class);
                in.putExtra("jobId", data.get(1));
                in.putExtra("jobRoleId", data.get(2));
                in.putExtra("deepLinkType", "job");
                in.putExtra("isFromDeeplink", true);
                startActivity(in);
            } else if (deepLink.getPath() != null && deepLink.getPath().contains("/feed")) {
                List<String> data = deepLink.getPathSegments();
                // Expects /feed/<feedId>. The comment id from the item's meta is passed as
                // blinkPos when meta is present.
                Intent in = new Intent(getContext(), FeedPostActivtiyV2.class);
                in.putExtra("feedId", data.get(1));
                in.putExtra("position", 0);
                if (item.getMeta() != null)
                    in.putExtra("blinkPos", item.getMeta().getCommentId());

                // For comment notifications, the post opens scrolled to its comments.
                if (item.getActionType().equalsIgnoreCase("FEED_COMMENT") || item.getActionType().equalsIgnoreCase("FEED_COMMENT_ALL_COMMENTERS")) {
                    in.putExtra("scrollToComments", true);
                }
                startActivity(in);
            } else if (deepLink.getPath() != null && deepLink.getPath().contains("/documents")) {
                Intent in = new Intent(getContext(), UploadDocumentsGalleryView.class);
                startActivity(in);
                // This branch returns before the transition below, as do the payments, reply and
                // fallback branches. Only the user, job and feed screens get the custom enter/exit
                // animation.
                return;
            }else if (deepLink.getPath() != null && deepLink.getPath().contains("/payments")) {
                // The user is reloaded from preferences at tap time, so the premium check sees the
                // currently stored state rather than the copy taken when the view was created.
                user = onBoardingStatusHelper.getUser(preferences);
                // Premium users reach CongratulationsScreen on both paths. For non-premium users,
                // "/refer" differs only in asking PaymentsActivity to open its referral page.
                if (deepLink.getPath().contains("/refer")) {
                    if (user.getUserPremium() != null && AppUtils.isUserPremium(user)) {
                        Intent in = new Intent(getContext(), CongratulationsScreen.class);
                        startActivity(in);
                    } else {
                        Intent in = new Intent(getContext(), PaymentsActivity.class);
                        in.putExtra("openReferalPage", true);
                        startActivity(in);
                    }
                } else {
                    if (user.getUserPremium() != null && AppUtils.isUserPremium(user)) {
                        Intent in = new Intent(getContext(), CongratulationsScreen.class);
                        startActivity(in);
                    } else {
                        Intent in = new Intent(getContext(), PaymentsActivity.class);
                        startActivity(in);
                    }
                }
                return;

            }else if (deepLink.getPath() != null && deepLink.getPath().contains("reply")) {
                // Expects /<segment>/<feedId>/<commentId>/<replyId>, read from segments 1, 2 and
                // 3. The screen is started for a result with request code 349.
                Intent intent=new Intent(getContext(), CommentReplyActivity.class);
                intent.putExtra("commentId",deepLink.getPathSegments().get(2));
                intent.putExtra("feedId",deepLink.getPathSegments().get(1));
                intent.putExtra("shouldBlink",true);
                intent.putExtra("replyId",deepLink.getPathSegments().get(3));
                startActivityForResult(intent,349);
                return;
            } else {
                return;
            }
            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider is scoped to the fragment, so the view model and its notificationList
        // outlive a view recreation.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(NotificationViewModel.class);

        recyclerView = view.findViewById(R.id.notification_recycler);
        // A fresh list is made for each view, and the new adapter is bound to it.
        items = new ArrayList<>();


        adapter = new NotificationsAdapter(getContext(), items, this);
        manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        noNotificationLayout = view.findViewById(R.id.no_notification);
        user = onBoardingStatusHelper.getUser(preferences);

        recyclerView.setAdapter(adapter);
        // Five loader placeholders show until the first page arrives and clears them.
        for(int i=0;i<5;i++){
            Item item = new Item();
            item.setCardType("loaderCard");
            items.add(item);
        }
        adapter.notifyDataSetChanged();

        // A recreated view starts a fresh list, so paging starts again from the first page, and
        // the last page of the old view is not handed to the new observer.
        offset = 0;
        previousItemCount = 0;
        viewModel.notificationList.setValue(null);
        viewModel.pagedFetch(offset, pageSize);
        // Read once per view creation, so a changed remote value takes effect on the next view.
        showFeed = FirebaseRemoteConfig.getInstance().getLong("feed_abc_flow");
        if (showFeed == 1) {
            view.findViewById(R.id.cross).setVisibility(View.GONE);
        }
        view.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, instead of throwing.
                getActivity().getSupportFragmentManager().beginTransaction().remove(NotificationsFragment.this).commitAllowingStateLoss();
            }
        });

        // The answer to pagedFetch arrives later on the main thread, so observing after it still
        // receives the first page.
        observeNotificationFetch();

    }
}
