/*
 * Lists the reasons it is given, one text row per reason. Its button dismisses the sheet and calls
 * seeAnotherJob on the host activity. The reasons travel in the fragment arguments through
 * newInstance, so they survive recreation. The host must implement CallBackToActivity, or the cast
 * in the click handler throws.
 */
package im.skillbee.candidateapp.ui.tagging;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.taggingModels.EligibilityV2Model;

/** Why the user can't apply to this job, with a way on to other jobs. */
public class EligibilityBottomSheet extends BottomSheetDialogFragment {

    public interface CallBackToActivity {
        void seeAnotherJob();
    }

    public static EligibilityBottomSheet newInstance(ArrayList<? extends Parcelable> reasons) {
        EligibilityBottomSheet sheet = new EligibilityBottomSheet();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList that the Bundle accepts; its items must be
        // EligibilityV2Model.Reason, because onCreateView reads them back as that type.
        args.putParcelableArrayList("reasons", new ArrayList<>(reasons));
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eligibility_sheet, container, false);
        LinearLayout list = view.findViewById(R.id.reasons);
        ArrayList<EligibilityV2Model.Reason> reasons = requireArguments().getParcelableArrayList("reasons");
        for (EligibilityV2Model.Reason reason : reasons) {
            // Each reason row reuses the item_job_title layout, whose root must be a TextView for
            // this cast.
            TextView row = (TextView) inflater.inflate(R.layout.item_job_title, list, false);
            row.setText(reason.getText());
            list.addView(row);
        }
        // The sheet dismisses itself first, then hands control to the activity.
        view.findViewById(R.id.cta).setOnClickListener(v -> {
            dismiss();
            ((CallBackToActivity) requireActivity()).seeAnotherJob();
        });
        return view;
    }
}
