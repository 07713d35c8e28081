/*
 * Both values are strings, so numeric use of callCredits needs parsing, which throws
 * NumberFormatException on non-digits.
 */
package im.skillbee.candidateapp.models.Upay;

/** Remote Config prescreening_configs. */
public class PreScreenConfigs {
    private String callCredits;
    private String callCreditsCopy;

    public String getCallCredits() {
        return callCredits;
    }

    public String getCallCreditsCopy() {
        return callCreditsCopy;
    }
}
