/*
 * Wires three buttons to one callback that reports each button's index and leaves the host
 * activity to act on it. The sheet never dismisses itself.
 */
package im.skillbee.candidateapp.ui.crowdSourcing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.skillbee.candidateapp.R;

/** Where the CV comes from: 0 the camera, 1 a document, 2 view the current one. The host activity hears the choice. */
public class CameraOrGalleryPickerCrowdSourcing extends BottomSheetDialogFragment {

    public interface CallBackToParent {
        void onCTAClick(int position);
    }

    public static CameraOrGalleryPickerCrowdSourcing newInstance(boolean fromGallery) {
        return new CameraOrGalleryPickerCrowdSourcing();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cv_picker_sheet, container, false);
        // Array order fixes the positions camera 0, document 1 and view_cv 2, so reordering it
        // changes what the host receives.
        int[] options = {R.id.camera, R.id.document, R.id.view_cv};
        for (int i = 0; i < options.length; i++) {
            // A per-iteration copy is needed because a lambda captures only effectively final
            // locals; the third button's listener reports 2.
            int position = i;
            view.findViewById(options[i]).setOnClickListener(v -> ((CallBackToParent) requireActivity()).onCTAClick(position));
        }
        return view;
    }
}
