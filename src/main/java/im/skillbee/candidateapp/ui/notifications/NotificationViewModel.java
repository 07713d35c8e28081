/*
 * Pages through the user's notifications, with each page's answer replacing the value in
 * notificationList, and marks a notification read without keeping the answer.
 */
package im.skillbee.candidateapp.ui.notifications;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.NotificationList;
import im.skillbee.candidateapp.network.ApiService;

/** The user's notifications, page by page, and marking one read. */
public class NotificationViewModel extends ViewModel {
    private final ApiService api;
    public final MutableLiveData<BaseResponse<NotificationList>> notificationList = new MutableLiveData<>();

    @Inject
    public NotificationViewModel(ApiService api) {
        this.api = api;
    }

    /**
     * offset and limit pass straight to the request; for pages of ten, the third page is offset
     * 20, limit 10.
     */
    public void pagedFetch(int offset, int limit) {
        ApiService.post(api.getNotifications(offset, limit), notificationList);
    }

    public void updateReadUnreadStatus(String id) {
        // The answer goes to a LiveData that is not kept, so nothing here learns whether the mark
        // succeeded.
        ApiService.post(api.markNotificationRead(id), new MutableLiveData<>());
    }
}
