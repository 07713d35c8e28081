/*
 * onCreateView keeps the three state views, and the host then calls showSuccess or showError to
 * replace the progress view with the outcome. The next button dismisses the sheet and then calls
 * moveToNext on the activity, which must implement CallBackToActivity, while close only dismisses.
 */
package im.skillbee.candidateapp.ui.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.skillbee.candidateapp.R;

/** The referral post's upload: in progress, then posted (Continue moves on) or failed (Close). */
public class FeedUploadBottomSheet extends BottomSheetDialogFragment {
    /**
     * Null until onCreateView runs; show checks it to tell whether the views exist yet.
     */
    private View progress;
    private View success;
    private View error;

    public interface CallBackToActivity {
        void moveToNext();

        void shareItem();
    }

    public static FeedUploadBottomSheet newInstance(boolean uploading) {
        return new FeedUploadBottomSheet();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_upload_sheet, container, false);
        progress = view.findViewById(R.id.upload_progress);
        success = view.findViewById(R.id.upload_success);
        error = view.findViewById(R.id.upload_error);
        view.findViewById(R.id.next).setOnClickListener(v -> {
            dismiss();
            ((CallBackToActivity) requireActivity()).moveToNext();
        });
        view.findViewById(R.id.close_upload).setOnClickListener(v -> dismiss());
        return view;
    }

    public void showSuccess() {
        show(success);
    }

    public void showError() {
        show(error);
    }

    private void show(View state) {
        // A showSuccess or showError call made before the views exist is dropped, not kept for
        // later, so a sheet created afterwards still shows progress.
        if (progress == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        // Exactly one of success and error ends up visible, and progress is always hidden once an
        // outcome arrives.
        success.setVisibility(state == success ? View.VISIBLE : View.GONE);
        error.setVisibility(state == error ? View.VISIBLE : View.GONE);
    }
}
