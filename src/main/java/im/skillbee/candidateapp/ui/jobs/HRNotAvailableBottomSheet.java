/*
 * A bottom sheet that shows two texts given at creation, one in hindi_text and one in text, and
 * closes when its cta button is tapped. newInstance is the only place that fills the arguments
 * Bundle, and onCreateView reads them back with requireArguments. The sheet must therefore be
 * created through newInstance, because requireArguments throws when no arguments were set.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.Phone;
import im.skillbee.candidateapp.models.UserDetailModel;

/** Tells that HR can't be reached now, in Hindi and English, with the hours from the country's config. */
public class HRNotAvailableBottomSheet extends BottomSheetDialogFragment {

    public static HRNotAvailableBottomSheet newInstance(ArrayList<Phone> phones, boolean call, boolean whatsapp,
                                                        String hindiText, String text, UserDetailModel user) {
        HRNotAvailableBottomSheet sheet = new HRNotAvailableBottomSheet();
        // The texts travel in the fragment arguments rather than in fields, so they are restored
        // when the system recreates the sheet.
        Bundle args = new Bundle();
        args.putString("hindiText", hindiText);
        args.putString("text", text);
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hr_not_available_sheet, container, false);
        ((TextView) view.findViewById(R.id.hindi_text)).setText(requireArguments().getString("hindiText"));
        ((TextView) view.findViewById(R.id.text)).setText(requireArguments().getString("text"));
        // Tapping the button only dismisses the sheet; no result goes back to the caller.
        view.findViewById(R.id.cta).setOnClickListener(v -> dismiss());
        return view;
    }
}
