/*
 * Inflates two buttons whose clicks call the host activity with true for the camera and false for
 * the gallery. The sheet never dismisses itself, so the host must close it.
 */
package im.skillbee.candidateapp.ui.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.skillbee.candidateapp.R;

/** Asks whether the photo comes from the camera or the gallery; the host activity hears the choice. */
public class CameraOrGalleryPickerBottomSheet extends BottomSheetDialogFragment {

    public interface CallBackToParent {
        void onCTAClick(boolean openCamera);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_gallery_picker_sheet, container, false);
        // The host activity must implement CallBackToParent or the click throws
        // ClassCastException; requireActivity also throws once the sheet is detached.
        view.findViewById(R.id.camera).setOnClickListener(v -> ((CallBackToParent) requireActivity()).onCTAClick(true));
        view.findViewById(R.id.gallery).setOnClickListener(v -> ((CallBackToParent) requireActivity()).onCTAClick(false));
        return view;
    }
}
