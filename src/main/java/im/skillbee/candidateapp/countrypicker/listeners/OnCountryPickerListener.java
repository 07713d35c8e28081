/*
 * Callback that CurrencyPicker invokes with the tapped country just before it dismisses its sheet.
 */
package im.skillbee.candidateapp.countrypicker.listeners;

import im.skillbee.candidateapp.countrypicker.Country;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
