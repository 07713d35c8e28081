/*
 * A plain Fragment that shares the host activity's JobDetailViewModel, loads a job's comments when
 * its view is made and redraws the list from each answer on commentsLiveData. A send sets posting
 * and calls postComment. The next successful answer counts as that send's, so the host adds one
 * instead of taking the count from the JSON.
 */
package im.skillbee.candidateapp.ui.customViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.ui.jobs.JobDetailViewModel;

/**
 * A job's comments over its details screen: lists them and adds one. The host hears the count when
 * they load, each comment added, and when the sheet closes.
 */
public class CommentsBottomSheet extends Fragment {
    /**
     * A plain field, so it resets to false whenever the fragment is recreated.
     */
    private boolean posting;

    public interface CallBackToParent {
        void incrementCommentCount();

        void refreshCommentsCount(int count);

        void enableSwipe();
    }

    /**
     * The ids travel in the arguments Bundle, so a recreated fragment still finds them in
     * onCreateView.
     */
    public static CommentsBottomSheet newInstance(String jobRoleId, String jobId) {
        CommentsBottomSheet sheet = new CommentsBottomSheet();
        Bundle args = new Bundle();
        args.putString("jobRoleId", jobRoleId);
        args.putString("jobId", jobId);
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comments_sheet, container, false);
        String jobRoleId = requireArguments().getString("jobRoleId");
        String jobId = requireArguments().getString("jobId");
        // The host activity must implement CallBackToParent or this cast throws
        // ClassCastException.
        CallBackToParent parent = (CallBackToParent) requireActivity();
        // the host's view model: the host made it with the factory
        JobDetailViewModel viewModel = new ViewModelProvider(requireActivity()).get(JobDetailViewModel.class);
        LinearLayout list = view.findViewById(R.id.comments);
        EditText input = view.findViewById(R.id.comment_input);
        // Observing with the view's lifecycle stops updates once the view is gone. LiveData
        // replays its latest value at once, so comments left from an earlier sheet in the same
        // activity are drawn, and their count sent, before getComments answers.
        viewModel.commentsLiveData.observe(getViewLifecycleOwner(), response -> {
            // Null, refused or empty answers leave the list and the host's count untouched.
            if (response == null || !response.isSuccess() || response.getData() == null) {
                return;
            }
            list.removeAllViews();
            // Data must hold a comments array whose objects have string userName and text; a
            // missing key throws.
            for (JsonElement element : response.getData().getAsJsonArray("comments")) {
                JsonObject comment = element.getAsJsonObject();
                // The row layout's root must be a TextView for this cast to hold.
                TextView row = (TextView) inflater.inflate(R.layout.item_job_title, list, false);
                row.setText(comment.get("userName").getAsString() + ": " + comment.get("text").getAsString());
                list.addView(row);
            }
            // With 5 comments shown, a send makes the next answer raise the host to 6 rather than
            // read count, while an ordinary load passes the JSON count as it is.
            if (posting) {
                posting = false;
                parent.incrementCommentCount();
            } else {
                parent.refreshCommentsCount(response.getData().get("count").getAsInt());
            }
        });
        view.findViewById(R.id.send).setOnClickListener(v -> {
            // Trimmed first, so a comment of only spaces is never sent.
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                posting = true;
                input.setText("");
                viewModel.postComment(jobRoleId, jobId, text);
            }
        });
        // Closes the sheet only if it was added with addToBackStack.
        view.findViewById(R.id.close_comments).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        // Requested after the observer is set, so the answer arrives through it.
        viewModel.getComments(jobRoleId, jobId);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, including rotation, so the host's swipe is re-enabled each
        // time.
        super.onDestroyView();
        ((CallBackToParent) requireActivity()).enableSwipe();
    }
}
