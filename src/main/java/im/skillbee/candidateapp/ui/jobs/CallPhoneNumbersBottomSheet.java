/*
 * newInstance puts the phones, the mode, the heading text and the job title in the arguments, so
 * they survive when the fragment is recreated. onCreateView adds one row for each number that
 * allows the chosen mode. A tap builds either a WhatsApp link with a prefilled message or a dial
 * intent for that number.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.Phone;
import im.skillbee.candidateapp.models.UserDetailModel;

/** The HR numbers of a job that take calls (or WhatsApp messages); a tap dials (or opens WhatsApp with) that number. */
public class CallPhoneNumbersBottomSheet extends BottomSheetDialogFragment {

    /**
     * whatsapp chooses the mode: true lists numbers with WhatsApp enabled, false lists those with
     * calls enabled.
     */
    public static CallPhoneNumbersBottomSheet newInstance(ArrayList<Phone> phones, boolean call, boolean whatsapp,
                                                          String text, UserDetailModel user, String jobTitle) {
        CallPhoneNumbersBottomSheet sheet = new CallPhoneNumbersBottomSheet();
        Bundle args = new Bundle();
        args.putParcelableArrayList("phones", phones);
        args.putBoolean("whatsapp", whatsapp);
        args.putString("text", text);
        args.putString("jobTitle", jobTitle);
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_numbers_sheet, container, false);
        boolean whatsapp = requireArguments().getBoolean("whatsapp");
        ((TextView) view.findViewById(R.id.text)).setText(requireArguments().getString("text"));
        LinearLayout numbers = view.findViewById(R.id.numbers);
        // The list stored under phones in newInstance; an empty list leaves the numbers layout
        // without rows.
        ArrayList<Phone> phones = requireArguments().getParcelableArrayList("phones");
        for (Phone phone : phones) {
            // A phone enabled for both shows up in either mode.
            if (whatsapp ? !phone.getIsWhatsappEnabled() : !phone.getIsCallEnabled()) {
                continue;
            }
            // Reuses the job title row layout, whose root must be a TextView for this cast.
            TextView row = (TextView) inflater.inflate(R.layout.item_job_title, numbers, false);
            // For example, country code 44 and phone 123 are shown as "+44 123".
            row.setText("+" + phone.getCountryCode() + " " + phone.getPhone());
            row.setOnClickListener(v -> {
                // The same example becomes "44123" here, with no plus or space, which is the
                // digits-only form that both wa.me and tel: links take.
                String number = phone.getCountryCode() + phone.getPhone();
                // Uri.encode escapes the spaces and punctuation in the greeting so it stays whole
                // as the text query parameter.
                Intent intent = whatsapp
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number + "?text="
                        + Uri.encode("Hello HR manager, I want to apply to the " + requireArguments().getString("jobTitle") + " job.")))
                        : new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                // startActivity throws ActivityNotFoundException when no app can handle the
                // intent; it is caught so the sheet stays open and a toast appears instead.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Whatsapp not installed on device", Toast.LENGTH_SHORT).show();
                }
            });
            numbers.addView(row);
        }
        return view;
    }
}
