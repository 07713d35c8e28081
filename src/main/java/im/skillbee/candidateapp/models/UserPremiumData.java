/*
 * isUserPremium is boxed, so it is null when unknown, and testing it directly in an if throws
 * NullPointerException.
 */
package im.skillbee.candidateapp.models;

public class UserPremiumData {
    private Boolean isUserPremium;

    public Boolean getIsUserPremium() {
        return isUserPremium;
    }

    public void setIsUserPremium(Boolean isUserPremium) {
        this.isUserPremium = isUserPremium;
    }
}
