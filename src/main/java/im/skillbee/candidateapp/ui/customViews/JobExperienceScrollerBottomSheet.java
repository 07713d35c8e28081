/*
 * Sets up a number wheel limited to 0 through 30, and a tap on the cta reports the chosen value to
 * the listener given in setListener and closes the sheet.
 */
package im.skillbee.candidateapp.ui.customViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.skillbee.candidateapp.R;

/** Picks years of experience (0 to 30). */
public class JobExperienceScrollerBottomSheet extends BottomSheetDialogFragment {
    /**
     * Must be set before the cta is tapped, because the click handler calls it without a null
     * check.
     */
    private Callback listener;

    public interface Callback {
        void onExperienceselected(int years, int pos);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.experience_sheet, container, false);
        NumberPicker years = view.findViewById(R.id.years);
        years.setMinValue(0);
        years.setMaxValue(30);
        view.findViewById(R.id.cta).setOnClickListener(v -> {
            // Both arguments get the wheel value, which equals the number of years because the
            // range starts at 0.
            listener.onExperienceselected(years.getValue(), years.getValue());
            dismiss();
        });
        return view;
    }
}
