/*
 * Starts fetching titles in its constructor, so each instance loads once, and a rotation that
 * keeps the view model does not reload. editUserCatTitle sends the user and posts the answer to
 * editUserLiveData.
 */
package im.skillbee.candidateapp.ui.auth;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.JobTitleList;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.network.ApiService;

/** All job titles (loaded on creation) and saving the user's chosen title. */
public class SearchTitlesViewModel extends ViewModel {
    private final ApiService api;
    private final MutableLiveData<BaseResponse<JobTitleList>> liveData = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<UserDetailModel>> editUserLiveData = new MutableLiveData<>();

    @Inject
    public SearchTitlesViewModel(ApiService api) {
        this.api = api;
        ApiService.post(api.getTitles(), liveData);
    }

    public LiveData<BaseResponse<JobTitleList>> getLiveData() {
        return liveData;
    }

    public void editUserCatTitle(UserDetailModel user) {
        // The model passed goes whole as the PUT body.
        ApiService.post(api.editUser(user), editUserLiveData);
    }
}
