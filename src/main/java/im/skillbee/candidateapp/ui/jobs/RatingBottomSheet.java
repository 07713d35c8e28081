/*
 * Shows a dismissible welcome bottom sheet that greets the user by name and shows an image, both
 * taken from the fragment's arguments. onCreateDialog applies the sheet style and defers full
 * expansion until the dialog is shown. onCreateView then inflates the layout, wires the button to
 * close the sheet and fills the text and image from the optional arguments.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.AppUtils;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.ui.customViews.CTAButton;
import im.skillbee.candidateapp.ui.customViews.SelectJobTitleAdapter;

import java.util.ArrayList;

public class RatingBottomSheet extends BottomSheetDialogFragment  {
    public TextView welcomeText;
    public BottomSheetBehavior<View> mBottomSheetBehavior;
    public SelectJobTitleAdapter adapter;
    public ImageView image;
    public CTAButton cta;
    public LinearLayoutManager layoutManager;
    ArrayList<String> skills= new ArrayList<>();


    // Expands the sheet to its full height once the dialog is shown.
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        AppUtils.setBottomSheetState(bottomSheet,BottomSheetBehavior.STATE_EXPANDED);
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The style has to be set before super.onCreateDialog builds the dialog, because the
        // dialog's theme is chosen at that point.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The bottom sheet container is looked up only once the dialog is shown, which is why
        // expansion happens in this listener rather than right after creation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setupFullHeight((BottomSheetDialog) dialog);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setStatusBarColor(Color.TRANSPARENT);
        View view = inflater.inflate(R.layout.ratings_sheet, container, false);
        welcomeText=view.findViewById(R.id.welcome_text);
        image=view.findViewById(R.id.image);

        cta= view.findViewById(R.id.cta);
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only closes the sheet; nothing is read from it or stored.
                dismiss();
            }
        });

        // Both keys are optional, and a missing one leaves the layout's default text or image in
        // place. For example, a title of T produces "Hi T," then a line break and "Welcome to
        // Skillbee!".
        if (getArguments()!=null){
            if (getArguments().containsKey("title")){
                welcomeText.setText("Hi "+getArguments().getString("title")+",\n"+"Welcome to Skillbee!");
            }
            if (getArguments().containsKey("image")){
                // The image string is passed unchanged to Glide, which loads it asynchronously
                // into the view.
                Glide.with(getContext()).load(getArguments().getString("image")).into(image);
            }
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
