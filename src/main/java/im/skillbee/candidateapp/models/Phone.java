/*
 * Holds one employer contact inside Phones. The two flags are primitives, so a flag the JSON
 * leaves out reads false.
 */
package im.skillbee.candidateapp.models;

/** An HR phone number of a job. */
public class Phone extends JsonParcelable {
    private String countryCode;
    private String phone;
    private boolean isWhatsappEnabled;
    private boolean isCallEnabled;

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getIsWhatsappEnabled() {
        return isWhatsappEnabled;
    }

    public boolean getIsCallEnabled() {
        return isCallEnabled;
    }

    /**
     * Static fields are not overridden, so each JsonParcelable subclass declares its own CREATOR
     * built for its own class.
     */
    public static final Creator<Phone> CREATOR = JsonParcelable.creator(Phone.class);
}
