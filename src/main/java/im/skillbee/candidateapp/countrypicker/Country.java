/*
 * Immutable value for one picker entry. CurrencyPicker matches on its dial code, filters on its
 * name and currency, and shows its flag beside them.
 */
package im.skillbee.candidateapp.countrypicker;

/** A country the currency picker offers: its code, name, dial code, flag and currency. */
public class Country {
    private final String code;
    private final String name;
    private final String dialCode;
    /**
     * A drawable resource id, handed straight to ImageView.setImageResource.
     */
    private final int flag;
    private final String currency;

    public Country(String code, String name, String dialCode, int flag, String currency) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
        this.currency = currency;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }

    public String getCurrency() {
        return currency;
    }
}
