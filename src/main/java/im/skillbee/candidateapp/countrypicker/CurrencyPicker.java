/*
 * Builds and shows a bottom-sheet picker over a fixed list of five countries. Builder sets the
 * listener and the search flag on one picker. showBottomSheet inflates the sheet, wires the search
 * box and calls fill, which rebuilds the rows whenever the query changes. Tapping a row reports
 * the country to the listener and closes the sheet held in dialog.
 */
package im.skillbee.candidateapp.countrypicker;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;
import java.util.List;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.countrypicker.listeners.OnCountryPickerListener;

/** A searchable bottom-sheet list of countries with their flag and currency. */
public class CurrencyPicker {
    /**
     * Rows appear in this order. Arrays.asList gives a fixed-size list, so entries can't be added
     * or removed at run time.
     */
    static final List<Country> COUNTRIES = Arrays.asList(
            new Country("IN", "India", "+91", R.drawable.flag_in, "INR"),
            new Country("AE", "United Arab Emirates", "+971", R.drawable.flag_ae, "AED"),
            new Country("SA", "Saudi Arabia", "+966", R.drawable.flag_sa, "SAR"),
            new Country("QA", "Qatar", "+974", R.drawable.flag_qa, "QAR"),
            new Country("KW", "Kuwait", "+965", R.drawable.flag_kw, "KWD"));
    private OnCountryPickerListener listener;
    private boolean canSearch;

    public BottomSheetDialog dialog;

    /**
     * Exact match on the full dial string, plus sign included: "+971" gives United Arab Emirates,
     * while "971" or an unknown code gives null.
     */
    public Country getCountryByDialCode(String dialCode) {
        for (Country country : COUNTRIES) {
            if (country.getDialCode().equals(dialCode)) {
                return country;
            }
        }
        return null;
    }

    public void showBottomSheet(AppCompatActivity activity) {
        dialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.currency_picker_sheet, null);
        LinearLayout list = view.findViewById(R.id.countries);
        EditText search = view.findViewById(R.id.search);
        // When search is hidden the watcher never fires, so the sheet keeps the full list from the
        // first fill.
        search.setVisibility(canSearch ? View.VISIBLE : View.GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the whole list from scratch using the current text.
                fill(activity, list, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        fill(activity, list, "");
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * A country stays if the trimmed, lower-cased query is a substring of its name or its currency
     * code; an empty or blank query keeps all five. For " kw" only Kuwait stays, through KWD
     * rather than its name. For "ar" the result is United Arab Emirates, Saudi Arabia and Qatar.
     */
    private void fill(Context context, LinearLayout list, String query) {
        list.removeAllViews();
        for (Country country : COUNTRIES) {
            if (!country.getName().toLowerCase().contains(query.trim().toLowerCase())
                    && !country.getCurrency().toLowerCase().contains(query.trim().toLowerCase())) {
                continue;
            }
            View row = LayoutInflater.from(context).inflate(R.layout.item_country, list, false);
            ((ImageView) row.findViewById(R.id.flag)).setImageResource(country.getFlag());
            ((TextView) row.findViewById(R.id.name)).setText(country.getName() + " (" + country.getCurrency() + ")");
            // The listener is told first, then the sheet closes. dialog is the field, so this
            // refers to the sheet from the latest showBottomSheet call.
            row.setOnClickListener(v -> {
                listener.onSelectCountry(country);
                dialog.dismiss();
            });
            list.addView(row);
        }
    }

    /**
     * Each Builder owns exactly one picker, and build returns that same instance every time, so
     * setters called after build still change it.
     */
    public static class Builder {
        private final CurrencyPicker picker = new CurrencyPicker();

        public Builder with(Context context) {
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder theme(int theme) {
            return this;
        }

        public Builder canSearch(boolean canSearch) {
            picker.canSearch = canSearch;
            return this;
        }

        public CurrencyPicker build() {
            return picker;
        }
    }
}
